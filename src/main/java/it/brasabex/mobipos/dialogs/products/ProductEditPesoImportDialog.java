/*
 * Edits the quantity and amount of an existing weighed sale row, using the display fields and mode
 * flags of the weighing dialog it extends. onLoad copies the row into the displays for the current
 * mode. completeOperation reads those displays back and rounds them. It then writes the quantity,
 * the total and, for tiered lists in quantity mode, the per-kg price straight into the row object,
 * and dismisses with isEdited set.
 */
package it.brasabex.mobipos.dialogs.products;

import android.content.Context;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.cards.fidelity.FidelitySaleObject;
import it.brasabex.mobipos.models.products.PriceListino;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.products.PromozioneProdotto;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;

public class ProductEditPesoImportDialog extends ProductPesoImportAbstractDialog {
    private double prezzoTot, qtyTot;
    private final RigaVenditaAbstract movimentoRisto;

    public ProductEditPesoImportDialog(Context context, Cassiere cassiere, RigaVenditaAbstract mv, PuntoCassa pc, Prodotto p, PromozioneProdotto promozioneProdotto, FidelitySaleObject currentFidelitySaleObject, Listino listino) {
        // The price list is wrapped with the row's discounted price, and the last argument is the
        // negation of the product's getCodiceBilanciaApeso.
        super(context, cassiere, p, pc, new PriceListino(listino, mv.getPrezzoScontato()), promozioneProdotto, currentFidelitySaleObject, !(p.getCodiceBilanciaApeso()));
        this.movimentoRisto = mv;
    }

    @Override
    public void completeOperation() {
        try {
            String m = txtDigitDisplay.getText().toString();
            // A zero or empty entry shows an info message and keeps the dialog open.
            if (Utils.zeroIfNullOrEmpty(m) != 0.0) {
                // In amount mode the typed digits are the amount and the total display holds the
                // quantity, kept to 5 decimals. Otherwise the roles swap and the typed quantity is
                // kept to 3 decimals, so 0.7506 becomes 0.751.
                if (aImporto) {
                    qtyTot = Precision.round(Utils.zeroIfNullOrEmpty(txtTotaleDisplay.getText().toString()), 5, BigDecimal.ROUND_HALF_UP);
                    prezzoTot = Precision.round(Utils.zeroIfNullOrEmpty(m), price.getListino().getDecimali(), BigDecimal.ROUND_HALF_UP);
                } else {
                    // This parse throws on malformed text, and the catch below then shows the
                    // invalid-operation message.
                    qtyTot = Precision.round(Double.parseDouble(Utils.replaceComma(m)), 3, BigDecimal.ROUND_HALF_UP);
                    prezzoTot = Precision.round(Utils.zeroIfNullOrEmpty(txtTotaleDisplay.getText().toString()), price.getListino().getDecimali(), BigDecimal.ROUND_HALF_UP);
                    if (price.getListino().isScalare()) {
                        // List price and discounted price both take the per-kg value shown, so the
                        // two become equal on the row.
                        movimentoRisto.setPrezzo(Utils.zeroIfNullOrEmpty(txtPrezzoKg.getText().toString()));
                        movimentoRisto.setPrezzoScontato(Utils.zeroIfNullOrEmpty(txtPrezzoKg.getText().toString()));
                    }
                }
                movimentoRisto.setQty(qtyTot);
                movimentoRisto.setTotale(prezzoTot);
                isEdited = true;
                dismiss();
            } else {
                MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.insertImporto);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            showDialogWrongFunction();
        }
    }

    @Override
    public void onLoad() {
        // Mirrors completeOperation: each mode fills the display that completeOperation later
        // reads back for the same value.
        if (movimentoRisto != null) {
            if (aImporto) {
                txtDigitDisplay.setText(Utils.customDecimalFormat(movimentoRisto.getTotale(), price.getListino().getDecimali()));
                txtTotaleDisplay.setText(Utils.threeDecimalFormat(movimentoRisto.getQty()));
            } else {
                txtDigitDisplay.setText(Utils.threeDecimalFormat(movimentoRisto.getQty()));
                txtTotaleDisplay.setText(Utils.customDecimalFormat(movimentoRisto.getTotale(), price.getListino().getDecimali()));
                if (price.getListino().isScalare()) {
                    // Sets the inherited prezzoAlKg field as well as its display to the row's
                    // stored price.
                    prezzoAlKg = movimentoRisto.getPrezzo();
                    txtPrezzoKg.setText(Utils.customDecimalFormat(movimentoRisto.getPrezzo(), price.getListino().getDecimali()));
                }
            }
        }
    }
}
