/*
 * Warehouse movement header that adds a reason, a document type, product rows and two flags to the
 * shared cloud document header. It can be built from local values, from a description-only reason,
 * or from a JSON object; every constructor ends in the eleven-argument one, which hands the common
 * fields to HeaderDocCloud. The rows are turned back into JSON one by one through
 * MovMagProdotto.toJsonObj, and haveProductMoney starts false and changes only through its setter.
 */
package it.brasabex.mobipos.models.gestmag.magazzino;

import it.brasabex.mobipos.models.gestmag.HeaderDocCloud;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeaderMovMag extends HeaderDocCloud {
    private final CausaleMagazzino causaleMagazzino;
    private final int tipoDocumento;
    private final ArrayList<MovMagProdotto> prodotti;
    private final boolean canBeDeleted;
    /**
     * The only mutable field; every constructor sets it to false.
     */
    private boolean haveProductMoney;

    /**
     * Wraps the description in a reason with id 0 and movement type 0 and starts with an empty,
     * modifiable product list.
     */
    public HeaderMovMag(long id, String data, String descCausale, int tipoCausale, String dataDoc, String ndoc, String note, int store, String euser, boolean deleted) {
        this(id, data, new CausaleMagazzino(0, descCausale, 0), tipoCausale, dataDoc, ndoc, note, store, new ArrayList<>(), euser, deleted);
    }

    /**
     * Uses id -1 and canBeDeleted false; the caller supplies the product list, which is stored by
     * reference.
     */
    public HeaderMovMag(String data, CausaleMagazzino causale, int tipoCausale, String dataDoc, String ndoc, String note, int store, ArrayList<MovMagProdotto> prodotti, String euser) {
        this(-1, data, causale, tipoCausale, dataDoc, ndoc, note, store, prodotti, euser, false);
    }

    public HeaderMovMag(long id, String data, CausaleMagazzino causale, int tipoDoc, String dataDoc, String ndoc, String note, int store, ArrayList<MovMagProdotto> list, String cassiere, boolean delete) {
        super(id, data, dataDoc, ndoc, note, cassiere, store);
        this.causaleMagazzino = causale;
        this.tipoDocumento = tipoDoc;
        this.prodotti = list;
        this.canBeDeleted = delete;
        this.haveProductMoney = false;
    }

    /**
     * Returns true for the final flag only when both id_documento and id_ordine are 0. A null
     * data_documento becomes an empty string. Any other missing key makes the org.json getter
     * throw JSONException.
     */
    public HeaderMovMag(JSONObject obj) throws JSONException {
        this(obj.getLong("id"), obj.getString("data_registrazione"), obj.getString("causale"),
                obj.getInt("tipo_documento"),
                obj.isNull("data_documento") ? "" : obj.getString("data_documento"),
                obj.getString("serie"), obj.getString("note"), Utils.zeroIfNullOrEmptyToInt(obj.getString("numero")),
                obj.getString("euser"), obj.getInt("id_documento") == 0 && obj.getInt("id_ordine") == 0);
    }

    public CausaleMagazzino getCausaleMagazzino() {
        return causaleMagazzino;
    }

    public ArrayList<MovMagProdotto> getProdotti() {
        return prodotti;
    }

    /**
     * Builds a fresh array on each call, in list order; a JSONException from any row stops the
     * loop and propagates.
     */
    public JSONArray getJsonProdotti() throws JSONException {
        JSONArray array = new JSONArray();
        for (MovMagProdotto prodotto : prodotti)
            array.put(prodotto.toJsonObj());
        return array;
    }

    public boolean canDelete() {
        return canBeDeleted;
    }

    public boolean isHaveProductMoney() {
        return haveProductMoney;
    }

    public void setHaveProductMoney(boolean haveProductMoney) {
        this.haveProductMoney = haveProductMoney;
    }

    public int getTipoDocumento() {
        return tipoDocumento;
    }
}
