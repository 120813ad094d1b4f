/*
 * Reads the weight or amount a cashier entered for a weighed product and turns it into a quantity,
 * a total price and a price per kg. The values are read back through the getters after the dialog
 * closes. The last constructor argument passes the negation of the product's
 * getCodiceBilanciaApeso() flag to the parent. The inherited aImporto flag decides whether the
 * typed value is treated as a money amount or as a weight. onLoad pre-fills the per-kg price from
 * the first price tier of a scalare price list.
 */
package it.brasabex.mobipos.dialogs.products;

import android.content.Context;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.cards.fidelity.FidelitySaleObject;
import it.brasabex.mobipos.models.products.PriceListino;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.products.PromozioneProdotto;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;

public class ProductPesoImportDialog extends ProductPesoImportAbstractDialog {
    private double qtyTot, prezzoTot, priceAkg;

    public ProductPesoImportDialog(Context context, Cassiere c, Prodotto p, PuntoCassa pc, PriceListino price, PromozioneProdotto ppsearch, FidelitySaleObject fidelityObject) {
        super(context, c, p, pc, price, ppsearch, fidelityObject, !p.getCodiceBilanciaApeso());
    }

    @Override
    public void completeOperation() {
        try {
            String importo = txtDigitDisplay.getText().toString();
            // An empty or zero entry shows a warning and returns before any field changes, so the
            // getters keep their earlier values.
            if (Utils.zeroIfNullOrEmpty(importo) == 0) {
                MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.insertImporto);
                return;
            }

            priceAkg = 0.0;
            // In amount mode the quantity comes from the total display, rounded to 5 decimals, and
            // the price is recomputed from it: 0.33333 kg at 3.00 gives 0.99999, which rounds to
            // 1.00.
            if (aImporto) {
                qtyTot = Precision.round(Utils.zeroIfNullOrEmpty(txtTotaleDisplay.getText().toString()), 5, BigDecimal.ROUND_HALF_UP);
                prezzoTot = Precision.round(qtyTot * p.getPrice(), 2, BigDecimal.ROUND_HALF_UP);
            } else {
                // In weight mode the typed value has its comma replaced before parsing, and
                // becomes the quantity rounded to 3 decimals; the total display supplies the
                // price.
                qtyTot = Precision.round(Double.parseDouble(Utils.replaceComma(importo)), 3, BigDecimal.ROUND_HALF_UP);
                prezzoTot = Precision.round(Utils.zeroIfNullOrEmpty(txtTotaleDisplay.getText().toString()), 2, BigDecimal.ROUND_HALF_UP);
            }

            priceAkg = Utils.zeroIfNullOrEmpty(txtPrezzoKg.getText().toString());

            // The dialog closes only on success; a parse or other exception is logged and shows an
            // error while the dialog stays open.
            dismiss();
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            showDialogWrongFunction();
        }
    }

    public double getQtyTot() {
        return qtyTot;
    }

    public double getPrezzoTot() {
        return prezzoTot;
    }

    public double getPriceAkg() {
        return priceAkg;
    }

    @Override
    public void onLoad() {
        if (price.getListino().isScalare()) {
            prezzoAlKg = price.getPrezzo(1);
            txtPrezzoKg.setText(Utils.customDecimalFormat(prezzoAlKg, price.getListino().getDecimali()));
        }
    }
}
