/*
 * Shows a searchable, paged list of gift or prepaid cards and lets the cashier pick one or run
 * card operations on it. The list is filled by ListGiftPrepagateWorker, which reads the shared
 * FilterPayCard and reports back through loadCard. A refresh resets the filter's row offset, and
 * scrolling to the bottom advances it by 15. A tap on a row stores the card in selected through
 * setSelectedPayed. Any action that commits to a card first goes through errorInCardSelected,
 * which checks the card and locks it on the server. In a selection mode the dialog closes on
 * success, and the caller then reads getSelected and the operation field.
 */
package it.brasabex.mobipos.dialogs.cards.paycard;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.cards.payed.PayedCardCustomAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.anagrafica.cards.NewOrEditPayedDialog;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.CardOperazioneType;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.PFidelityType;
import it.brasabex.mobipos.interfaces.IOperationProgress;
import it.brasabex.mobipos.interfaces.cards.IListCards;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.cards.payment.GiftCard;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.filters.FilterPayCard;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.workers.cards.payed.CheckLockCardWorker;
import it.brasabex.mobipos.workers.cards.payed.ListGiftPrepagateWorker;
import it.brasabex.mobipos.workers.cards.payed.NewOrEditCardWorker;
import it.brasabex.mobipos.workers.cards.payed.PrintTallonsGiftCard;
import it.brasabex.mobipos.workers.cards.payed.ReinviaWalletPayCardWorker;

import java.util.ArrayList;

public class PayedCardsListDialog extends BasicDialog {
    /**
     * Local database handle, used only to reload a card's stored operations before a recharge.
     */
    private final DBHandler dbHandler;
    private FilterPayCard filterPayCard;
    private Cassiere cassiere;
    private PayedCardCustomAdapter cardAdapter;
    /**
     * Total number of cards reported by the worker. It is kept across pages because a page that
     * reports 0 leaves it unchanged.
     */
    private int maxSize;
    /**
     * True while more pages can be fetched. The scroll listener checks it, refresh clears it, and
     * an error stops further paging.
     */
    private boolean canAddItem;
    private PuntoCassa pc;
    private ActivationObject ao;
    /**
     * The card the dialog returns. Close and every failed check reset it to null, so a caller can
     * treat null as "nothing chosen".
     */
    private PayedCardBasic selected;
    private TextView txtTitle, lbNoResult;
    private EditText edtSearch;
    private LinearLayout llOperation;
    private ImageButton btClose;
    private ImageButton btSeleziona;
    private Button btReinviaWallet;
    private Button btVisualizza;
    private Button btnRicaricaPrepagata;
    private Button btRistampaSaldo;
    private Button btBloccata;
    private Button btMovimenti;
    private Button btTrasferisci;
    private RecyclerView listGift;
    private ImageButton btSearch;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by the caller. ALL means browse mode, with the operations panel and no select button. It
     * is switched to RICARICA when a recharge completes.
     */
    private Operation operation;
    /**
     * Amount passed in by the caller. When it is non-zero, a recharge uses it directly instead of
     * asking for one, and each newly selected card has its saldoInConto set to it.
     */
    private final double importo;
    /**
     * One listener shared by every button, dispatched on the view id. The select, transfer and
     * recharge cases act only after errorInCardSelected reports result 0.
     */
    private final View.OnClickListener handler = v -> {
        switch (v.getId()) {
            case R.id.btClose:
                // Clearing the selection before dismissing makes getSelected return null, so the
                // caller sees a cancel rather than the last highlighted card.
                selected = null;
                dismiss();
                break;
            case R.id.btSeleziona:
                // In a selection mode, closes the dialog only when the card passes the checks and
                // the lock succeeds; otherwise the reason is shown and the dialog stays open.
                errorInCardSelected((dialog, result, message) -> {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    if (result == 0)
                        dismiss();
                    else
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, message);
                });
                break;
            case R.id.btReinviaWallet:
                if (selected == null) {
                    MessageController.generateMessage(
                            getMContext(),
                            DialogType.WARNING,
                            filterPayCard.getFidelityType().equals(PFidelityType.GIFT_CARD) ? R.string.selectGift : R.string.selectPrepagata
                    );
                    return;
                }
                // Resends the wallet pass for the selected card; the button is shown only for
                // cards with an email address.
                new ReinviaWalletPayCardWorker(getMContext(), selected).execute();
                break;
            case R.id.btTrasferisci:
                errorInCardSelected(new IOperationProgress() {
                    @Override
                    public void completeOperation(CustomProgressDialog dialog, int result, String message) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        if (result == 0) {
                            PayedCardTrasferisciImportoDialog importoDialog = new PayedCardTrasferisciImportoDialog(getMContext(), cassiere, selected, filterPayCard.getFidelityType());
                            // After a transfer the balances may have changed, so the list is
                            // reloaded and the selection and operations panel are cleared.
                            importoDialog.setOnDismissListener(dialogInterface -> {
                                refresh();
                                llOperation.setVisibility(View.GONE);
                                selected = null;
                            });
                            importoDialog.show();
                        } else {
                            MessageController.generateMessage(getMContext(), DialogType.WARNING, message);
                        }
                    }
                });
                break;
            case R.id.btnRicaricaPrepagata:
                errorInCardSelected(new IOperationProgress() {
                    @Override
                    public void completeOperation(CustomProgressDialog dialog, int result, String message) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        if (result == 0) {
                            // With a preset amount no input dialog is needed. The balance is first
                            // rebuilt from the locally stored operations, then the amount is added
                            // to both saldo and saldoInConto. Example: a rebuilt saldo of 20.0 and
                            // an importo of 10.0 give 30.0.
                            if (importo != 0) {
                                PayedCardBasic payedCard = selected;
                                payedCard.updateSaldo(dbHandler.getOperationiCard(payedCard.getId()));
                                payedCard.setSaldo(payedCard.getSaldo() + importo);
                                payedCard.setSaldoInConto(payedCard.getSaldoInConto() + importo);
                                payedCard.setTypeOperazione(CardOperazioneType.RICARICA);
                                operation = PayedCardsListDialog.Operation.RICARICA;
                                dismiss();
                            } else {
                                // With no preset amount, the amount dialog is opened starting at
                                // 0.0. Only if it returns a card does that card replace selected
                                // and close this dialog; otherwise the list stays open.
                                PayedCardImportoDialog importoDialog = new PayedCardImportoDialog(getMContext(), selected, 0.0, true);
                                importoDialog.setOnDismissListener(dialogInterface -> {
                                    if (importoDialog.getPayedCardBasic() != null) {
                                        selected = importoDialog.getPayedCardBasic();
                                        selected.setTypeOperazione(CardOperazioneType.RICARICA);
                                        operation = PayedCardsListDialog.Operation.RICARICA;
                                        dismiss();
                                    }
                                });
                                importoDialog.show();
                            }
                        } else {
                            MessageController.generateMessage(getMContext(), DialogType.WARNING, message);
                        }
                    }
                });
                break;
            case R.id.btBlocca:
                if (selected == null) {
                    MessageController.generateMessage(
                            getMContext(),
                            DialogType.WARNING,
                            filterPayCard.getFidelityType().equals(PFidelityType.GIFT_CARD) ? R.string.selectGift : R.string.selectPrepagata
                    );
                    return;
                }
                // Asks for confirmation, with the text and button label depending on the card's
                // current lock state.
                ConfirmDialog dialog = new ConfirmDialog(getMContext(), R.string.warning, selected.isLocked() ? R.string.unlockCard : R.string.lockCard);
                dialog.setPositiveButton(selected.isLocked() ? R.string.sblocca : R.string.blocca, v1 -> {
                    // The flag is toggled locally before the save. If the save fails, the error
                    // message's button triggers refresh, which reloads the card's state from the
                    // worker.
                    selected.setLocked(!selected.isLocked());
                    new NewOrEditCardWorker(getMContext(), selected, (result, message) -> {
                        // Only HTTP-style code 200 counts as success here. The log line and the
                        // button label then follow the new lock state.
                        if (result == 200) {
                            MainLogger.getInstance(getMContext()).writeLog(cassiere, "CARD " + selected.getId() + " - " + selected.getNumCard() + " " + (selected.isLocked() ? "BLOCCATA" : "SBLOCCATA") + " CORRETTAMENTE");
                            btBloccata.setText(selected.isLocked() ? R.string.sblocca : R.string.blocca);
                            cardAdapter.notifyItemSelected();
                        } else {
                            MessageController.generateMessage(getMContext(), DialogType.ERROR, getString(R.string.warning), message, (v2) -> refresh());
                        }
                    }).execute();
                });
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.show();
                break;
            case R.id.btVisualizza:
                if (selected == null) {
                    MessageController.generateMessage(
                            getMContext(),
                            DialogType.WARNING,
                            filterPayCard.getFidelityType().equals(PFidelityType.GIFT_CARD) ? R.string.selectGift : R.string.selectPrepagata
                    );
                    return;
                }
                NewOrEditPayedDialog cardDialog = new NewOrEditPayedDialog(getMContext(), cassiere, selected, filterPayCard.getFidelityType());
                // The edit dialog may change the card, so on dismiss the lock label and the
                // highlighted row are redrawn from selected.
                cardDialog.setOnDismissListener(dialogInterface -> {
                    btBloccata.setText(selected.isLocked() ? R.string.sblocca : R.string.blocca);
                    cardAdapter.notifyItemSelected();
                });
                cardDialog.show();
                break;
            case R.id.btMovimenti:
                MovimentiPayCardOnlineDialog movimentiDialog = new MovimentiPayCardOnlineDialog(getMContext(), ao, selected);
                movimentiDialog.show();
                break;
            case R.id.btRistampaSaldo:
                if (selected == null) {
                    MessageController.generateMessage(
                            getMContext(),
                            DialogType.WARNING,
                            filterPayCard.getFidelityType().equals(PFidelityType.GIFT_CARD) ? R.string.selectGift : R.string.selectPrepagata
                    );
                    return;
                }
                // The operation type is set to PAGAMENTO before printing the balance slip through
                // the configured ECR model.
                selected.setTypeOperazione(CardOperazioneType.PAGAMENTO);
                new PrintTallonsGiftCard(getMContext(), pc.getModelloEcr(), selected).execute();
                break;
            case R.id.searchButton:
                // Copies the typed text into the shared filter before reloading, so later pages
                // keep the same search.
                filterPayCard.setSearch(edtSearch.getText().toString());
                refresh();
                break;
            default:
                break;
        }
    };
    /**
     * Receives each page from ListGiftPrepagateWorker, from both refresh and the scroll paging.
     */
    private final IListCards loadCard = new IListCards() {
        @Override
        public void completeOperation(ArrayList<PayedCardBasic> cardList, int maxSize) {
            if (cardAdapter != null) {
                cardAdapter.addItem(cardList);
            }
            // An exact match on the card number when it is the only result is selected
            // automatically. Outside browse mode it is also checked and locked at once, so
            // scanning a card can close the dialog without extra taps.
            if (cardAdapter.getItemCount() == 1 && cardList.get(0).getNumCard().equals(filterPayCard.getSearch())) {
                cardAdapter.performSelected(0);
                setSelectedPayed(cardAdapter.getItemSelected());
                if (!operation.equals(Operation.ALL))
                    errorInCardSelected((dialog, result, message) -> {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        if (result == 0)
                            PayedCardsListDialog.this.dismiss();
                        else
                            MessageController.generateMessage(getMContext(), DialogType.WARNING, message);
                    });
            }
            if (maxSize > 0)
                PayedCardsListDialog.this.maxSize = maxSize;
            // Example: with maxSize 40 and 30 rows loaded, paging continues; once 45 are loaded,
            // canAddItem becomes false.
            canAddItem = PayedCardsListDialog.this.maxSize > cardAdapter.getItemCount();
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }

        // Any error stops paging and hides the list and the operations panel; the code picks how
        // the failure is shown.
        @Override
        public void errorResponse(int code, String message) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setVisibility(View.GONE);
            canAddItem = false;
            llOperation.setVisibility(View.GONE);
            // Code -4 with an empty list is shown inline as a "no result" text instead of a popup;
            // code -3 closes the whole dialog once the message is acknowledged.
            if (code == -4 && cardAdapter.getItemCount() == 0) {
                lbNoResult.setText(message);
                lbNoResult.setVisibility(View.VISIBLE);
                cardAdapter.clearItems();
            } else if (-3 == code) {
                MessageController.generateMessage(getContext(), DialogType.ERROR, message, v -> dismiss());
            } else {
                MessageController.generateMessage(getContext(), DialogType.ERROR, message, v -> cardAdapter.clearItems());
            }
        }
    };

    /**
     * Keeps the caller's filter object and mutates it: its search text and row offset change as
     * the user searches and scrolls.
     */
    public PayedCardsListDialog(Context context, Cassiere cs, Operation operation, FilterPayCard filter, double importo) {
        super(context);
        this.cassiere = cs;
        this.dbHandler = DBHandler.getInstance(context);
        this.filterPayCard = filter;
        this.pc = MobiPOSApplication.getPc(context);
        this.ao = MobiPOSApplication.getAo(context);
        this.operation = operation;
        this.importo = importo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view fields used below are assigned in bindView, so they must be bound before these
        // lines run.
        super.onCreate(savedInstanceState, R.layout.dialog_list_payed_card);
        txtTitle.setText(filterPayCard.getFidelityType().equals(PFidelityType.GIFT_CARD) ? R.string.searchGift : R.string.searchPrepagata);
        listGift.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // Row taps pass through this listener. It reads the adapter's current selection and
        // ignores taps while the list is empty.
        View.OnClickListener listener = view -> {
            if (cardAdapter == null || cardAdapter.getItemCount() <= 0)
                return;
            setSelectedPayed(cardAdapter.getItemSelected());
        };
        cardAdapter = new PayedCardCustomAdapter(getMContext(), new ArrayList<>(), ao.getIdPuntoCassa(), listener);
        listGift.setAdapter(cardAdapter);
        llOperation.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
        // Enter runs the same search as the search button. Returning false lets the EditText still
        // handle the key itself.
        edtSearch.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    filterPayCard.setSearch(edtSearch.getText().toString());
                    refresh();
                }
            }
            return false;
        });
        btClose.setOnClickListener(handler);
        btReinviaWallet.setOnClickListener(handler);
        btVisualizza.setOnClickListener(handler);
        btSearch.setOnClickListener(handler);
        btSeleziona.setOnClickListener(handler);
        btRistampaSaldo.setOnClickListener(handler);
        btMovimenti.setOnClickListener(handler);
        btnRicaricaPrepagata.setOnClickListener(handler);
        btBloccata.setOnClickListener(handler);
        btTrasferisci.setOnClickListener(handler);
        // The select button exists only in selection modes; browse mode uses the operations panel
        // instead.
        btSeleziona.setVisibility(!operation.equals(Operation.ALL) ? View.VISIBLE : View.GONE);
        // Balance reprinting is hidden unless the cashier has the reprint right for this card type
        // and an ECR model is configured.
        if ((filterPayCard.getFidelityType().equals(PFidelityType.GIFT_CARD) && !cassiere.getRistampaGift()) ||
                (filterPayCard.getFidelityType().equals(PFidelityType.PREPAGATA) && !cassiere.getRistampaPrepagata()) ||
                !pc.getModelloEcr().isConfigured())
            btRistampaSaldo.setVisibility(View.GONE);
        if ((filterPayCard.getFidelityType().equals(PFidelityType.GIFT_CARD) && !cassiere.getConsultaMovGift()) ||
                (filterPayCard.getFidelityType().equals(PFidelityType.PREPAGATA) && !cassiere.getConsultaMovPrepagate()))
            btMovimenti.setVisibility(View.GONE);
        if (filterPayCard.getFidelityType().equals(PFidelityType.PREPAGATA))
            btnRicaricaPrepagata.setVisibility(View.VISIBLE);
        // A preset search, or the PAGA mode, starts a search straight away by clicking the search
        // button, which copies the text into the filter and reloads.
        if (!filterPayCard.getSearch().isEmpty() || operation.equals(Operation.PAGA)) {
            edtSearch.setText(filterPayCard.getSearch());
            btSearch.performClick();
        }
        // Moves the cursor after the preset text so the cashier can keep typing.
        edtSearch.setSelection(edtSearch.getText().toString().trim().length());
        // Loads the next page of cards when the list reaches the bottom
        listGift.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads only when the list cannot scroll further down, more rows exist and no load
                // is already running, so one bottom reach triggers one request.
                if (!recyclerView.canScrollVertically(1) && canAddItem && !swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(true);
                    filterPayCard.incrementRow(15);
                    new ListGiftPrepagateWorker(getMContext(), filterPayCard, cassiere, loadCard).execute();
                }
            }
        });
        // Focus is requested after a short delay of 200 ms, once the dialog is laid out.
        edtSearch.postDelayed(() -> edtSearch.requestFocus(), 200);
        swipeRefreshLayout.setOnRefreshListener(PayedCardsListDialog.this::refresh);
    }

    @Override
    protected void bindView() {
        // Finds each view by id. btnRicaricaPrepagata starts hidden and is shown in onCreate only
        // for prepaid cards.
        btClose = this.findViewById(R.id.btClose);
        btSeleziona = this.findViewById(R.id.btSeleziona);
        btReinviaWallet = this.findViewById(R.id.btReinviaWallet);
        btVisualizza = this.findViewById(R.id.btVisualizza);
        btnRicaricaPrepagata = this.findViewById(R.id.btnRicaricaPrepagata);
        btnRicaricaPrepagata.setVisibility(View.GONE);
        btRistampaSaldo = this.findViewById(R.id.btRistampaSaldo);
        llOperation = this.findViewById(R.id.llOperation);
        btSearch = this.findViewById(R.id.searchButton);
        btMovimenti = this.findViewById(R.id.btMovimenti);
        btBloccata = this.findViewById(R.id.btBlocca);
        btTrasferisci = this.findViewById(R.id.btTrasferisci);
        listGift = this.findViewById(R.id.listGift);
        edtSearch = findViewById(R.id.edtSearch);
        txtTitle = this.findViewById(R.id.title);
        swipeRefreshLayout = this.findViewById(R.id.swiperefresh);
        lbNoResult = this.findViewById(R.id.lbNoResult);
    }

    /**
     * Records the tapped card and updates the lock label and the wallet button. The wallet button
     * needs an email and the cashier's reprint right for the card's type. The panel is shown only
     * in browse mode. Every non-null card gets saldoInConto set to importo.
     */
    private void setSelectedPayed(PayedCardBasic selectedPayedCardBasic) {
        selected = selectedPayedCardBasic;
        if (selectedPayedCardBasic != null) {
            btBloccata.setText(selectedPayedCardBasic.isLocked() ? R.string.sblocca : R.string.blocca);
            if (!selected.getEmail().isEmpty()) {
                btReinviaWallet.setVisibility(selected instanceof GiftCard ? cassiere.getRistampaGift() ? View.VISIBLE : View.GONE : cassiere.getRistampaPrepagata() ? View.VISIBLE : View.GONE);
            } else {
                btReinviaWallet.setVisibility(View.GONE);
            }
        }
        llOperation.setVisibility(!operation.equals(Operation.ALL) ? View.GONE : View.VISIBLE);
        if (selectedPayedCardBasic != null)
            selectedPayedCardBasic.setSaldoInConto(importo);
    }

    /**
     * Read by the caller after dismiss. It is null after close or after a failed check.
     */
    public PayedCardBasic getSelected() {
        return selected;
    }

    /**
     * Restarts the list from the first page. Paging is disabled and the adapter emptied first, so
     * the new result replaces the old rows instead of being appended.
     */
    public void refresh() {
        swipeRefreshLayout.setRefreshing(true);
        canAddItem = false;
        filterPayCard.resetLastRow();
        cardAdapter.clearItems();
        lbNoResult.setVisibility(View.GONE);
        new ListGiftPrepagateWorker(getMContext(), filterPayCard, cassiere, loadCard).execute();
    }

    // Checks that the selected card is usable and locks it, asking to force the unlock when it is already in use
    private void errorInCardSelected(IOperationProgress listener) {
        // Result -2 marks a check that failed locally, before any request. Locked and unusable
        // cards also clear the selection and the row highlight.
        if (selected == null) {
            listener.completeOperation(null, -2, getString(filterPayCard.getFidelityType().equals(PFidelityType.GIFT_CARD) ? R.string.selectGift : R.string.selectPrepagata));
        } else if (selected.isLocked()) {
            listener.completeOperation(null, -2, getString(R.string.cardIsLocked));
            selected = null;
            llOperation.setVisibility(View.GONE);
            cardAdapter.performSelected(-1);
        } else if (selected.cantUseCardWithCassiere(cassiere)) {
            listener.completeOperation(null, -2, getString(selected instanceof GiftCard ? R.string.expiredGift : R.string.expiredPrepagata));
            cardAdapter.performSelected(-1);
            llOperation.setVisibility(View.GONE);
            selected = null;
        } else {
            MainLogger.getInstance(getMContext()).writeLog(cassiere, "AVVIATA VERIFICA PER BLOCCO CARD " + selected.getId() + " - " + selected.getNumCard());
            // Asks the server to lock the card. Result 0 is passed on to the listener as success.
            // Other results, except 406, clear the selection before being passed on.
            new CheckLockCardWorker(getMContext(), selected, (dialog, result, message) -> {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                if (result != 0) {
                    // Result 406 means the card is already in use elsewhere. "Yes" retries with a
                    // forced lock and hands the result straight to the caller's listener. "No"
                    // clears the selection, and the listener is never called on that path.
                    if (result == 406) {
                        ConfirmDialog cdialog = new ConfirmDialog(getMContext(), getString(R.string.warning), message);
                        cdialog.setPositiveButton(R.string.yesSblocca, v -> {
                            MainLogger.getInstance(getMContext()).writeLog(cassiere, "AVVIATA RICHIESTA PER SBLOCCO CARD " + selected.getId() + " - " + selected.getNumCard());
                            new CheckLockCardWorker(getMContext(), selected, listener, CheckLockCardWorker.StatoType.BLOCCAFORZATO).execute();
                        });
                        cdialog.setNegativeButton(R.string.noRetryAfter, v -> {
                            MainLogger.getInstance(getMContext()).writeLog(cassiere, "NON E' STATA AVVIATA RICHIESTA PER SBLOCCO CARD " + selected.getId() + " - " + selected.getNumCard());
                            cardAdapter.performSelected(-1);
                            llOperation.setVisibility(View.GONE);
                            selected = null;
                        });
                        cdialog.show();
                        return;
                    } else {
                        cardAdapter.performSelected(-1);
                        llOperation.setVisibility(View.GONE);
                        selected = null;
                    }
                }
                listener.completeOperation(null, result, message);
            }, CheckLockCardWorker.StatoType.BLOCCA).execute();
        }
    }

    /**
     * The caller chooses the mode. Here only ALL and PAGA are tested directly, and every value
     * other than ALL behaves as a selection mode.
     */
    public enum Operation {
        ALL,
        PAGA,
        TRASFERISCI, RICARICA
    }
}
