/*
 * Collects quantity, unit price and percentage discount for a product sold on a tiered price list,
 * where the unit price depends on the quantity. Typing a quantity looks up the tiered price and
 * writes it into the price field, and every change to price or discount recomputes the shown
 * total. The info label opens PriceListiniScalareDialog so a price can be forced by hand. After
 * dismissal the caller reads getQtySelect, getPrezzoSelect and getDiscountSelect, which are all -1
 * when the user cancelled.
 */
package it.brasabex.mobipos.dialogs.products;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import it.brasabex.guielementlibrary.EditDecimalText;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.PriceListiniScalareDialog;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.products.ProdottoBase;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;

public class InsertProductScalareDialog extends BasicDialog {
    private TextView textTotale, textProductScalare, txtPrezzoInfo;
    private EditDecimalText edtQty, edtPrezzo, edtSconto;
    private ImageButton editAnnulla, editSeleziona;
    /**
     * Results for the caller; qtySelect starts as the quantity passed in and seeds the quantity
     * field.
     */
    private double prezzoSelect, qtySelect, discountSelect;
    private final ProdottoBase prodotto;
    private final Listino listino;
    private final Cassiere cassiere;
    private EditText edtDescProd;
    private final DBHandler dbHandler;
    public InsertProductScalareDialog(Context context, Cassiere cassiere, ProdottoBase prodotto, Listino listino, double qty) {
        super(context);
        this.cassiere = cassiere;
        this.listino = listino;
        this.prodotto = prodotto;
        qtySelect = qty;
        dbHandler = DBHandler.getInstance(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_edit_venbanrow);

        View.OnClickListener onClickListener = view -> {
            switch (view.getId()) {
                case R.id.editAnnulla: {
                    // -1 in all three lets the caller tell a cancel apart from a confirmed zero.
                    qtySelect = prezzoSelect = discountSelect = -1;
                    dismiss();
                    break;
                }
                case R.id.editSeleziona: {
                    // Quantity is stored before the minimum check, so qtySelect already holds a
                    // rejected value while the warning is shown and the dialog stays open.
                    qtySelect = Utils.zeroIfNullOrEmpty(edtQty.getText().toString().trim());
                    // A minimum of 0 disables the check; with a minimum of 5, typing 3 warns while
                    // typing 5 passes.
                    if (prodotto != null && prodotto instanceof Prodotto && ((Prodotto) prodotto).getQtaMinVendita() > 0 && ((Prodotto) prodotto).getQtaMinVendita() > qtySelect) {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, getString(R.string.insertQtaMinProdotto, ((Prodotto) prodotto).getQtaMinVendita()));
                    } else {
                        // Price and discount are read from the fields as they stand, including a
                        // price forced through the info dialog.
                        prezzoSelect = Utils.zeroIfNullOrEmpty(edtPrezzo.getText().toString().trim());
                        discountSelect = Utils.zeroIfNullOrEmpty(edtSconto.getText().toString().trim());
                        dismiss();
                    }
                    break;
                }
                case R.id.txtPrezzoInfo: {
                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "APERTURA DIALOG LISTINO A SCALARE : " + prodotto.getDescrizione() +  "(INSERT)");
                    PriceListiniScalareDialog dialog = new PriceListiniScalareDialog(getMContext(), prodotto.getPriceDetails());
                    dialog.setOnDismissListener(dialogInterface -> {
                        // Only a positive chosen price replaces the field; writing it fires the
                        // price watcher so the total updates, but a later quantity change
                        // overwrites it with the tiered price again.
                        if (dialog.getPriceSelect() > 0) {
                            MainLogger.getInstance(getMContext()).writeLog(cassiere, "FORZATO LISTINO A SCALARE  EURO : " + dialog.getPriceSelect());
                            edtPrezzo.setText(Utils.customDecimalFormat(dialog.getPriceSelect(), listino.getDecimali()));
                        }
                    });
                    dialog.show();
                    break;
                }
            }
        };

        txtPrezzoInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_small,0,0,0);
        textProductScalare.setText(R.string.insertProduct);
        editAnnulla.setOnClickListener(onClickListener);
        editSeleziona.setOnClickListener(onClickListener);
        txtPrezzoInfo.setOnClickListener(onClickListener);
        edtDescProd.setText(prodotto.getDescrizione());
        // Puts the cursor at the end of the description.
        edtDescProd.setSelection(edtDescProd.getText().toString().trim().length());
        edtPrezzo.addTextChangedListener(new TextWatcher() {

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

        edtQty.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // updatePrezzo sets the price field, whose own watcher recomputes the total, and
                // then calls updateTotale itself too.
                updatePrezzo();
            }
        });

        // Deferred with post so it runs after the dialog is shown. The price details are loaded
        // here before the quantity text is set, because setting that text triggers updatePrezzo,
        // which dereferences them.
        edtQty.post(() -> {
            if(prodotto.getPriceDetails() == null){
                prodotto.setPriceDetails(dbHandler.getPriceDetails(listino, prodotto.getId()));
            }
            // The floor is at least 1 even when the minimum sale quantity is lower or the product
            // is not a Prodotto: passing 0.5 with minimum 0 shows 1.000, while passing 2.5 with
            // minimum 2 shows 2.500.
            double min = Math.max(prodotto instanceof Prodotto ? ((Prodotto) prodotto).getQtaMinVendita() : 1, 1);
            double tmp = qtySelect > min ? qtySelect : min;
            edtQty.setText(Utils.customDecimalFormat(tmp, 3));
            edtQty.setSelection(edtQty.getText().toString().trim().length());
            edtPrezzo.setSelection(edtPrezzo.getText().toString().trim().length());
        });

        edtSconto.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Above 100 a warning is shown, and the field is reset to 100 only when the
                // message is acknowledged; 100 does not exceed the limit, so the reset does not
                // warn again.
                if(Utils.zeroIfNullOrEmpty(s.toString().trim()) > 100.0){
                    MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.scontoCantOver100, view -> {
                        edtSconto.setText(Utils.decimalFormat(100));
                        edtSconto.setSelection(edtSconto.getText().toString().length());
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTotale();
            }
        });

        // Setting 0 fires the discount watcher, which computes the first total.
        edtSconto.setText(Utils.decimalFormat(0));
        // The discount can be edited only when the cashier's getScontoRigo is true.
        edtSconto.setEnabled(cassiere.getScontoRigo());
    }

    private void updateTotale() {
        double qty = Utils.zeroIfNullOrEmpty(edtQty.getText().toString().trim());
        double prezzo = Utils.zeroIfNullOrEmpty(edtPrezzo.getText().toString().trim());
        double sconto = Utils.zeroIfNullOrEmpty(edtSconto.getText().toString().trim());
        // The total is gross minus the discount percentage of gross, rounded half-up to 2
        // decimals: qty 2, price 5.00 and discount 10 give 10.00 - 1.00 = 9.00.
        double importo = Precision.round((qty * prezzo) - ((sconto * (qty * prezzo)) / 100),2, BigDecimal.ROUND_HALF_UP);
        textTotale.setText(Utils.decimalFormat(importo));
    }

    private void updatePrezzo() {
        double import1;
        double qty = Utils.zeroIfNullOrEmpty(edtQty.getText().toString().trim());
        // Looks up the tiered price for the typed quantity, reading an empty quantity as 0.
        import1 = prodotto.getPriceDetails().getPrezzo(qty);
        edtPrezzo.setText(Utils.customDecimalFormat(import1, listino.getDecimali()));
        updateTotale();
    }

    public double getPrezzoSelect() {
        return prezzoSelect;
    }

    public double getQtySelect() {
        return qtySelect;
    }

    public double getDiscountSelect() { return discountSelect; }

    @Override
    public void bindView() {
        textProductScalare = findViewById(R.id.textProductScalare);
        textTotale = findViewById(R.id.ed_TotaleProdotto);
        edtPrezzo = findViewById(R.id.ed_PrezzoProdotto);
        edtQty = findViewById(R.id.ed_QtyProdotto);
        edtSconto = findViewById(R.id.ed_ScontoProdotto);
        edtDescProd = findViewById(R.id.ed_descProdotto);
        editAnnulla = findViewById(R.id.editAnnulla);
        editSeleziona = findViewById(R.id.editSeleziona);
        txtPrezzoInfo = findViewById(R.id.txtPrezzoInfo);
        // Hides the llDescComanda section of the shared layout.
        findViewById(R.id.llDescComanda).setVisibility(View.GONE);
    }
}
