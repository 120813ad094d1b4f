/*
 * Edits one order row: its description, kitchen description, quantity, price and discount, with a
 * total that updates live. Confirming validates the input and writes the new values into the same
 * editRow object. It then passes that row and a pre-edit copy to MobiposController.updateRow, logs
 * the change and records the change in quantity. Cancelling leaves newSelectedVenbanRow null. The
 * row's type decides which fields can be edited. For tiered price lists, an info icon next to the
 * price opens PriceListiniScalareDialog.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;

import it.brasabex.guielementlibrary.EditDecimalText;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

public class EditRowDialog extends BasicDialog {

    /**
     * Null after a cancel or when nothing was confirmed. After a confirm it is the same instance
     * as editRow, already changed.
     */
    private MovimentoRisto newSelectedVenbanRow;

    private LinearLayout llDescComanda;
    private EditText ed_DescrizioneProdotto, ed_descProdottoComand, ed_QtyProdotto, ed_ScontoProdotto;
    private EditDecimalText ed_PrezzoProdotto;
    private TextView ed_TotaleProdotto;
    private ImageButton ed_Annulla, ed_Seleziona;
    private TextView txtPrezzoInfo;

    private final MovimentoRisto editRow;
    private final Cassiere cassiere;
    private final Listino listino;
    private final Tavolo thisTavolo;
    private final Prodotto prodotto;

    /**
     * New quantity minus old quantity, set on confirm; for example, 3 changed to 5 gives 2. It
     * stays 0 after a cancel.
     */
    private double qtyEdited;

    public MovimentoRisto getNewSelectedVenbanRow() {
        return newSelectedVenbanRow;
    }

    public EditRowDialog(Context mContext, Cassiere cassiere, Tavolo thisTavolo, Listino listino, MovimentoRisto editRow) {
        super(mContext);
        this.cassiere = cassiere;
        this.listino = listino;
        this.editRow = editRow;
        this.thisTavolo = thisTavolo;
        // The product is looked up by the row's product id, the country and the price list, and it
        // may be null. The null checks further down guard against that, and the price-info click
        // is only wired when isCheckProdScalare has confirmed the product exists.
        this.prodotto = DBHandler.getInstance(getMContext()).getProductById(editRow.getIdProdotto(), MobiPOSApplication.getPv(mContext).getCountryId(), listino);
        // Price details are loaded only when missing, so the tiered-price dialog has tiers to
        // show.
        if(this.prodotto != null && prodotto.getPriceDetails() == null)
            prodotto.setPriceDetails(DBHandler.getInstance(getMContext()).getPriceDetails(listino, prodotto.getId()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_edit_venbanrow);

        // Limits the decimals that can be typed into the price field to the price list's decimals.
        ed_PrezzoProdotto.setMaxDecimali(listino.getDecimali());
        ed_DescrizioneProdotto.setText(editRow.getDescrizioneProdotto());
        ed_descProdottoComand.setText(editRow.getDescComanda());
        ed_QtyProdotto.setText(Utils.threeDecimalFormat(editRow.getQty()));
        ed_PrezzoProdotto.setText(Utils.customDecimalFormat(editRow.getPrezzo(), listino.getDecimali()));
        ed_ScontoProdotto.setText(Utils.decimalFormat(editRow.getSconto()));
        ed_TotaleProdotto.setText(Utils.decimalFormat(editRow.getTotale()));

        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.txtPrezzoInfo:
                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "APERTURA DIALOG LISTINO A SCALARE : " + prodotto.getDescrizione());
                    PriceListiniScalareDialog dialog = new PriceListiniScalareDialog(getMContext(), prodotto.getPriceDetails());
                    dialog.setOnDismissListener(p -> {
                        // Only a selected price above zero is applied; zero or less counts as no
                        // choice and the price is left unchanged.
                        if (dialog.getPriceSelect() > 0) {
                            MainLogger.getInstance(getMContext()).writeLog(cassiere, "FORZATO LISTINO A SCALARE  EURO : " + dialog.getPriceSelect());
                            ed_PrezzoProdotto.setText(Utils.customDecimalFormat(dialog.getPriceSelect(), listino.getDecimali()));
                        }
                    });
                    dialog.show();
                    break;
                case R.id.editAnnulla:
                    newSelectedVenbanRow = null;
                    dismiss();
                    break;
                case R.id.editSeleziona:
                    // Empty fields are first refilled with the row's original values, so the later
                    // parseDouble calls always have text to parse.
                    if (ed_QtyProdotto.getText().toString().trim().isEmpty())
                        ed_QtyProdotto.setText(Utils.threeDecimalFormat(editRow.getQty()));
                    if (ed_PrezzoProdotto.getText().toString().trim().isEmpty())
                        ed_PrezzoProdotto.setText(Utils.customDecimalFormat(editRow.getPrezzo(), listino.getDecimali()));
                    if (ed_ScontoProdotto.getText().toString().trim().isEmpty())
                        ed_ScontoProdotto.setText(Utils.decimalFormat(editRow.getSconto()));

                    // A discount is reset to 0 when the price is zero.
                    if (Double.compare(Utils.zeroIfNullOrEmpty(ed_ScontoProdotto.getText().toString().trim()), 0) != 0 && Utils.zeroIfNullOrEmpty(ed_PrezzoProdotto.getText().toString().trim()) == 0)
                        ed_ScontoProdotto.setText("0");

                    if (ed_DescrizioneProdotto.getText().toString().isEmpty()) {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.insertDescProdValid);
                        return;
                    }

                    // The quantity is rounded half-up to 3 decimals. The minimum sale quantity is
                    // checked only when the quantity goes down. For example, old 5, new 2 and
                    // minimum 3 shows a warning and keeps the dialog open. An increase is never
                    // checked.
                    double valueQty = Precision.round(Utils.zeroIfNullOrEmpty(ed_QtyProdotto.getText().toString().trim()), 3, BigDecimal.ROUND_HALF_UP);
                    double oldQty = editRow.getQty();
                    if (oldQty > valueQty) {
                        if (prodotto != null && prodotto.getQtaMinVendita() > 0) {
                            if (prodotto.getQtaMinVendita() > valueQty) {
                                MessageController.generateMessage(getMContext(), DialogType.WARNING, getString(R.string.insertQtaMinProdotto, prodotto.getQtaMinVendita()));
                                return;
                            }
                        }
                    }

                    // This snapshot must be taken before any setter runs, because
                    // newSelectedVenbanRow points to editRow itself. updateRow receives both the
                    // changed row and this pre-edit copy.
                    MovimentoRisto riga = (MovimentoRisto) editRow.copy();
                    newSelectedVenbanRow = editRow;

                    newSelectedVenbanRow.setDescrizioneProdotto(ed_DescrizioneProdotto.getText().toString());
                    newSelectedVenbanRow.setDescrizioneProdottoEcr(ed_DescrizioneProdotto.getText().toString());
                    newSelectedVenbanRow.setDescComanda(ed_descProdottoComand.getText().toString());
                    newSelectedVenbanRow.setQty(Precision.round(Double.parseDouble(Utils.replaceComma(ed_QtyProdotto.getText().toString().trim())), 3, BigDecimal.ROUND_HALF_UP));
                    newSelectedVenbanRow.setSconto(Double.parseDouble(Utils.replaceComma(ed_ScontoProdotto.getText().toString().trim())));

                    if (newSelectedVenbanRow.getSconto() > 0) {
                        // Discounted price = price minus price × discount / 100, using the price
                        // list's decimals. For example, 10.00 at 15 gives 1.50 off, so 8.50.
                        double scontoDifferenza = (Utils.zeroIfNullOrEmpty(ed_PrezzoProdotto.getText().toString().trim()) * newSelectedVenbanRow.getSconto()) / 100;
                        newSelectedVenbanRow.setPrezzoScontato(Utils.substract(Utils.zeroIfNullOrEmpty(ed_PrezzoProdotto.getText().toString().trim()), scontoDifferenza, listino.getDecimali()));
                    } else newSelectedVenbanRow.setPrezzoScontato(Precision.round(Utils.zeroIfNullOrEmpty(ed_PrezzoProdotto.getText().toString().trim()), listino.getDecimali(), BigDecimal.ROUND_HALF_UP));

                    newSelectedVenbanRow.setPrezzo(Precision.round(Utils.zeroIfNullOrEmpty(ed_PrezzoProdotto.getText().toString().trim()), listino.getDecimali(), BigDecimal.ROUND_HALF_UP));
                    // The row total is the discounted price times the quantity, rounded to 2
                    // decimals: 8.50 × 3 = 25.50.
                    newSelectedVenbanRow.setTotale(Precision.round(newSelectedVenbanRow.getPrezzoScontato() * newSelectedVenbanRow.getQty(), 2, BigDecimal.ROUND_HALF_UP));
                    qtyEdited = Utils.substract(newSelectedVenbanRow.getQty(), oldQty);

                    MobiposController.updateRow(getMContext(), thisTavolo, cassiere, newSelectedVenbanRow, riga);

                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "Modificato rigo : ID #" + newSelectedVenbanRow.getId() + " -  idProd -> " + newSelectedVenbanRow
                            .getIdProdotto() + ", desc -> " + newSelectedVenbanRow.getDescrizioneProdotto() + ", qty ->" + newSelectedVenbanRow.getQty() + ", przScontato -> " + newSelectedVenbanRow.getPrezzoScontato());
                    dismiss();
                    break;
            }
        };

        // The info icon and its click are set only for tiered lists with a product found and a row
        // of type P or VE.
        if (isCheckProdScalare()) {
            txtPrezzoInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_small, 0, 0, 0);
            txtPrezzoInfo.setOnClickListener(listener);
        }

        ed_Annulla.setOnClickListener(listener);
        ed_Seleziona.setOnClickListener(listener);

        ed_DescrizioneProdotto.setSelection(ed_DescrizioneProdotto.getText().toString().trim().length());
        ed_descProdottoComand.setSelection(ed_descProdottoComand.getText().toString().trim().length());
        ed_PrezzoProdotto.setSelection(ed_PrezzoProdotto.getText().toString().trim().length());
        ed_QtyProdotto.setSelection(ed_QtyProdotto.getText().toString().trim().length());
        ed_ScontoProdotto.setSelection(ed_ScontoProdotto.getText().toString().trim().length());

        ed_DescrizioneProdotto.setNextFocusDownId(ed_descProdottoComand.getText().toString().trim().length());
        ed_descProdottoComand.setNextFocusDownId(ed_PrezzoProdotto.getText().toString().trim().length());
        ed_PrezzoProdotto.setNextFocusDownId(ed_QtyProdotto.getText().toString().trim().length());
        ed_QtyProdotto.setNextFocusDownId(ed_ScontoProdotto.getText().toString().trim().length());

        // Each of the three watchers recalculates the total preview after every edit.
        ed_PrezzoProdotto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTotale();
            }
        });

        ed_QtyProdotto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTotale();
            }
        });

        ed_ScontoProdotto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A discount above 100 shows a warning, and dismissing it sets the field to 100.
                // That triggers this watcher again, but 100 does not exceed 100, so it does not
                // loop.
                if (Utils.zeroIfNullOrEmpty(s.toString().trim()) > 100) {
                    MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.scontoCantOver100, v -> {
                        ed_ScontoProdotto.setText(Utils.decimalFormat(100));
                        ed_ScontoProdotto.setSelection(ed_ScontoProdotto.getText().toString().length());
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTotale();
            }
        });

        // Whether the discount can be edited depends on the cashier's row-discount permission. The
        // type switch below can still disable it.
        ed_ScontoProdotto.setEnabled(cassiere.getScontoRigo());

        llDescComanda.setVisibility(MobiPOSApplication.getAo(getMContext()).isModuloRistorazione() ? View.VISIBLE : View.GONE);

        switch (editRow.getTipo()) {
            case "C":
            case "I":
            case "V":
                ed_QtyProdotto.setEnabled(false);
                ed_ScontoProdotto.setEnabled(false);
                ed_DescrizioneProdotto.setEnabled(false);
                llDescComanda.setVisibility(View.GONE);
                break;
            case "SRV":
                ed_QtyProdotto.setEnabled(false);
                llDescComanda.setVisibility(View.GONE);
                ed_ScontoProdotto.setEnabled(false);
            case "O":
                ed_DescrizioneProdotto.setEnabled(false);
                llDescComanda.setVisibility(View.GONE);
                break;
            default:
        }

        // The copy icon is added only when the kitchen description is visible.
        if (llDescComanda.getVisibility() == View.VISIBLE)
            addCopyDrawableRight(ed_descProdottoComand, ed_DescrizioneProdotto);

        // Focus is requested after a 200 ms delay rather than immediately.
        ed_DescrizioneProdotto.postDelayed(() -> ed_DescrizioneProdotto.requestFocus(), 200);
    }

    // touching the right drawable of ed1 copies the text of ed2 into it
    private void addCopyDrawableRight(EditText ed1, EditText ed2) {
        // The icon is drawn at its own size at the right end of ed1. The touch handler compares
        // the touch against these bounds.
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_update);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        ed1.setCompoundDrawables(null, null, drawable, null);

        ed1.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Rect bounds = drawable.getBounds();

                // Hit test: x is turned into an offset from the right edge minus 13, and y is
                // shifted up by 13. For example, width 300 and touch x 280 give 300 − 293 = 7,
                // which is then checked against the icon bounds. If the shifted y is not positive,
                // the raw y is used.
                int x = (int) event.getX();
                int y = (int) event.getY();

                int i = 13;
                y -= i;

                int leftOffset = ed1.getWidth() - (x+i);
                if (leftOffset <= 0) leftOffset += i;

                if (bounds.contains(leftOffset, y > 0 ? y : (int)event.getY())) {
                    ed1.setText(ed2.getText().toString().trim());
                    // Returns true to consume the touch only when the text is copied. Otherwise it
                    // returns false so normal editing still works.
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Empty fields count as zero. For example, qty 2, price 10 and discount 10 give 20 − 2 =
     * 18.00, rounded to 2 decimals.
     */
    private void updateTotale() {
        double qta = Utils.zeroIfNullOrEmpty(ed_QtyProdotto.getText().toString().trim());
        double prezzo = Utils.zeroIfNullOrEmpty(ed_PrezzoProdotto.getText().toString().trim());
        double scontoApplied = Utils.zeroIfNullOrEmpty(ed_ScontoProdotto.getText().toString().trim());

        double totale = qta * prezzo;
        double toPay = totale - ((scontoApplied * totale) / 100);
        ed_TotaleProdotto.setText(Utils.decimalFormat(Precision.round(toPay, 2, BigDecimal.ROUND_HALF_UP)));
    }

    public double getQtyEdited() {
        return qtyEdited;
    }

    /**
     * Tiered pricing applies only to a tiered list, an existing product and a row of type P or VE,
     * ignoring case.
     */
    private boolean isCheckProdScalare() {
        return listino.isScalare() && prodotto != null && (editRow.getTipo().equalsIgnoreCase("P")  || editRow.getTipo().equalsIgnoreCase("VE"));
    }

    @Override
    public void bindView() {
        ed_DescrizioneProdotto = findViewById(R.id.ed_descProdotto);
        ed_QtyProdotto = findViewById(R.id.ed_QtyProdotto);
        ed_PrezzoProdotto = findViewById(R.id.ed_PrezzoProdotto);
        ed_ScontoProdotto = findViewById(R.id.ed_ScontoProdotto);
        ed_TotaleProdotto = findViewById(R.id.ed_TotaleProdotto);
        ed_Annulla = findViewById(R.id.editAnnulla);
        ed_Seleziona = findViewById(R.id.editSeleziona);
        llDescComanda = findViewById(R.id.llDescComanda);
        txtPrezzoInfo = findViewById(R.id.txtPrezzoInfo);
        ed_descProdottoComand = findViewById(R.id.ed_descProdottoComand);
    }
}
