/*
 * Specializes the cloud product edit dialog for warehouse movement rows. After the inherited form
 * fill, it also shows the row's unit of measure and its formatted total. On validation it writes
 * quantity, price and total back into the row from the form fields.
 */
package it.brasabex.mobipos.dialogs.gestmag.movimenti;

import android.content.Context;

import androidx.annotation.NonNull;

import it.brasabex.mobipos.dialogs.gestmag.NewEditProductCloudDialog;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.gestmag.magazzino.MovMagProdotto;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.utilslibrary.Utils;

public class NewEditProductMagDialog extends NewEditProductCloudDialog<MovMagProdotto> {

    public NewEditProductMagDialog(@NonNull Context context, Cassiere cassiere, MovMagProdotto p, PuntoCassa pc, boolean edit, boolean magazzino) {
        super(context, cassiere, p, pc, edit, magazzino);
    }

    @Override
    protected void updateProductForm() {
        super.updateProductForm();
        txtUomProdotto.setText(product.getUom());
        txtPrezzoTotaleProdotto.setText(Utils.decimalFormat(product.getTotale()));
    }

    @Override
    protected void validateProduct() {
        // A blank quantity or price field is stored as zero rather than failing, and the total is
        // set only after both are stored.
        product.setQty(Utils.zeroIfNullOrEmpty(txtQtyProdotto.getText().toString()));
        product.setPrice(Utils.zeroIfNullOrEmpty(txtPrezzoProdotto.getText().toString()));
        product.setTotale(calcolaPrezzoTotale());
    }

}
