/*
 * Takes payment for the current total from gift or prepaid cards. The user searches for a card and
 * picks it from a list dialog, then enters an amount in PayedCardImportoDialog, and the card is
 * added to a list whose saldoInConto values add up to what has been paid. The amount owed is fixed
 * in the constructor. After each add, edit or removal, updateTextTotali sends the amount still
 * owed back through IUpdateTotal. Cards removed from the list, or new cards still at zero when the
 * amount dialog closes, are unlocked with CheckLockCardWorker.
 */
package it.brasabex.mobipos.dialogs.cards.paycard;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.cards.payed.PayedCardPagamentoAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.evalue.CardOperazioneType;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.PFidelityType;
import it.brasabex.mobipos.interfaces.IUpdateTotal;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.filters.FilterPayCard;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.workers.cards.payed.CheckLockCardWorker;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PagamentoPayedCardDialog extends BasicDialog {
    /**
     * Amount owed before any card payment: the caller's current total plus what the cards passed
     * in already cover.
     */
    private final double importoDaSaldare;
    private final ArrayList<PayedCardBasic> payedCardBasics;
    private final Cassiere cassiere;
    private final IUpdateTotal iUpdateTotal;
    private final PFidelityType fidelityType;
    private EditText edtSearch;
    private RecyclerView listGift;
    private ImageButton btClose, btSearch;
    private TextView txtTotaleSaldato, txtCard;
    private PayedCardPagamentoAdapter adapter;

    public PagamentoPayedCardDialog(Context mContext, Cassiere cassiere, ArrayList<PayedCardBasic> inserted, IUpdateTotal iUpdateTotal, PFidelityType fidelityType) {
        super(mContext);

        this.cassiere = cassiere;
        this.iUpdateTotal = iUpdateTotal;
        this.payedCardBasics = inserted;
        // payedCardBasics must be assigned first, because getTotaleInserted reads it. For example,
        // a caller total of 30.00 and inserted cards covering 20.00 give 50.00. Rounding to two
        // decimals half-up removes floating-point leftovers from the sum.
        this.importoDaSaldare = Precision.round(iUpdateTotal.getCurrentTotale() + getTotaleInserted(), 2, BigDecimal.ROUND_HALF_UP);
        this.fidelityType = fidelityType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_pagamenti_gift_card);

        View.OnClickListener onClickListener = view -> {
            if (view.getId() == R.id.btsearch) {
                searchGift(edtSearch.getText().toString().trim());
            } else if (view.getId() == R.id.btClose) {
                dismiss();
            }
        };

        listGift.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));

        View.OnClickListener removeListener = view -> {
            // The row position travels in the view tag, and the confirm dialog reads it.
            ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), R.string.warning, R.string.sureToRemoveRow);

            confirmDialog.setPositiveButton(R.string.confirm, v -> {
                //sblocco la carta
                new CheckLockCardWorker(getMContext(), adapter.getItem((Integer) view.getTag()), CheckLockCardWorker.StatoType.SBLOCCA).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                adapter.removeItem((Integer) view.getTag());
                updateTextTotali();
            });

            confirmDialog.setNegativeButton(R.string.no, null);

            confirmDialog.show();
        };
        View.OnClickListener editListener = view -> {
            // Editing passes newCard as false, so on dismiss the list is only refreshed and the
            // card is not added a second time.
            addGiftAdapter(adapter.getItem((int) view.getTag()), false);
            barcodeRequestFocus();
        };

        adapter = new PayedCardPagamentoAdapter(getMContext(), payedCardBasics, removeListener, editListener);
        listGift.setAdapter(adapter);

        btClose.setOnClickListener(onClickListener);
        btSearch.setOnClickListener(onClickListener);
        // Enter runs the same search as the search button. Only ACTION_DOWN triggers it, so one
        // key press gives one search.
        edtSearch.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                searchGift(edtSearch.getText().toString().trim());
            }
            // Returning false leaves the key event to the default handling.
            return false;
        });


        updateTextTotali();

        // The field is cleared and focused 200 ms later rather than at once, so the search field
        // ends up empty and focused.
        edtSearch.postDelayed(this::barcodeRequestFocus, 200);
    }

    @Override
    protected void bindView() {
        this.btClose = findViewById(R.id.btClose);
        this.btSearch = findViewById(R.id.btsearch);
        this.edtSearch = findViewById(R.id.edtSearch);
        this.listGift = findViewById(R.id.listGift);
        this.txtTotaleSaldato = findViewById(R.id.txtSaldato);
        this.txtCard = findViewById(R.id.txtCard);
    }

    private void barcodeRequestFocus() {
        edtSearch.setText("");
        edtSearch.requestFocus();
    }

    public void searchGift(String text) {
        // Once the cards cover the whole amount, no further card can be looked up.
        if (checkTotale()) {
            //errore importo completato a 0
            MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.importoComplete);
        } else {
            // The list dialog is filtered by the typed text and by the card type this dialog was
            // opened for.
            PayedCardsListDialog dialog = new PayedCardsListDialog(getMContext(), cassiere, PayedCardsListDialog.Operation.PAGA, new FilterPayCard(text, fidelityType), 0);
            dialog.setOnDismissListener(dialogInterface -> {
                PayedCardBasic p = dialog.getSelected();
                if (p != null) {
                    // Cards are matched by card number. A card already in the list is edited, not
                    // added twice.
                    PayedCardBasic basic = adapter.searchItem(p.getNumCard());
                    if (basic == null) {
                        addGiftAdapter(dialog.getSelected(), true);
                    } else {
                        addGiftAdapter(basic, false);
                    }
                }

                // The search field is cleared and refocused whether or not a card was chosen.
                edtSearch.setText("");
                edtSearch.requestFocus();
            });

            dialog.show();
        }
    }

    public void updateTextTotali() {
        double totale = getTotaleInserted();

        txtTotaleSaldato.setText(Utils.decimalFormat(totale));

        adapter.notifyDataSetChanged();

        // For example, 50.00 owed and 20.00 inserted sends 30.00 to the caller.
        iUpdateTotal.update(Utils.substract(importoDaSaldare, totale));

        txtCard.setText(fidelityType.equals(PFidelityType.GIFT_CARD) ? "Gift card" : getString(R.string.prepagata));
    }

    public void addGiftAdapter(PayedCardBasic p, boolean newCard) {
        if (p != null) {
            // The remaining amount is passed as the ceiling, and the amount dialog adds this
            // card's own saldoInConto back to it.
            PayedCardImportoDialog payedCardImportoDialog = new PayedCardImportoDialog(getMContext(), p, currentDaSaldare(), false);

            payedCardImportoDialog.setOnDismissListener(dialogInterface -> {
                // A confirmed payment always leaves saldoInConto above zero. Closing the dialog
                // keeps the previous value, so a new card stays at zero and is unlocked, while an
                // edited card keeps its earlier amount.
                if (payedCardImportoDialog.getPayedCardBasic().getSaldoInConto() > 0) {
                    //possibile aggiunta in lista
                    if (newCard) {
                        // Only new cards are tagged as a payment and added to the adapter.
                        payedCardImportoDialog.getPayedCardBasic().setTypeOperazione(CardOperazioneType.PAGAMENTO);
                        adapter.addItem(payedCardImportoDialog.getPayedCardBasic());
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    updateTextTotali();
                } else {
                    //sblocco la carta
                    new CheckLockCardWorker(getMContext(), payedCardImportoDialog.getPayedCardBasic(), CheckLockCardWorker.StatoType.SBLOCCA).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });

            payedCardImportoDialog.show();
        }
    }

    public double currentDaSaldare() {
        // For example, 50.00 owed minus 35.00 inserted gives 15.00.
        return Utils.substract(importoDaSaldare, getTotaleInserted());
    }

    /**
     * Sums saldoInConto over the list that was also handed to the adapter. An empty list gives 0.
     */
    public double getTotaleInserted() {
        double totale = 0;

        for (PayedCardBasic p : payedCardBasics) {
            totale += p.getSaldoInConto();
        }

        return totale;
    }

    public boolean checkTotale() {
        // True also when the cards exceed the amount owed, for example 50.00 inserted against
        // 50.00 owed.
        return getTotaleInserted() >= importoDaSaldare;
    }

    public ArrayList<PayedCardBasic> getPayedCardBasics() {
        return payedCardBasics;
    }
}
