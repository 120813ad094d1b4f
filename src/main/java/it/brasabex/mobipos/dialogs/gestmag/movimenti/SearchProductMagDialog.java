/*
 * Cloud product search specialised for warehouse movements. Each selected JSON result becomes a
 * MovMagProdotto with zero price and total. The dialog also decides whether the caller may add the
 * row at once or must open the edit dialog.
 */
package it.brasabex.mobipos.dialogs.gestmag.movimenti;

import android.content.Context;

import androidx.annotation.NonNull;

import it.brasabex.mobipos.dialogs.products.SearchProductOnCloudDialog;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.gestmag.magazzino.MovMagProdotto;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductMagDialog extends SearchProductOnCloudDialog<MovMagProdotto> {

    public SearchProductMagDialog(Context context, PuntoVendita pv, ActivationObject ao) {
        super(context, pv, ao, 0L);
    }

    public SearchProductMagDialog(Context context, PuntoVendita pv, ActivationObject ao, @NonNull String product) {
        super(context, pv, ao, product, 0L);
    }

    @Override
    public void selectProduct(JSONObject object, @NonNull String searchProd) throws JSONException {
        // Quantity defaults to 1 and the weight flag to 0 when the JSON lacks those keys. Missing
        // id, codice, descrizione, codiceUom or id_um makes the org.json getters throw
        // JSONException.
        product = new MovMagProdotto(object.getLong("id"), object.getString("codice"), object.getString("descrizione"),
                object.getString("codiceUom"), object.getInt("id_um"), object.has("qty") ? object.getInt("qty") : 1D,
                0D, 0D, object.has("a_peso") ? object.getInt("a_peso") : 0);
        // Auto-insert holds only when the search text matched neither the code nor the
        // description, ignoring case. Searching "ABC" and picking code "abc" gives false, so the
        // caller opens the edit dialog.
        autoInsert = !product.getCodice().equalsIgnoreCase(searchProd) && !product.getDescrizione().equalsIgnoreCase(searchProd);
    }

}
