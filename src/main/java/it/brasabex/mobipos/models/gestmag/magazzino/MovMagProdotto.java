/*
 * Product row of a warehouse movement that adds a unit of measure and a line total to
 * ProdottoBase. The sized getters pass a field through Utils.fixStringSf20 and then cut it with
 * Utils.substring to fit a printed column. toJsonObj sends only the identifying and numeric
 * fields.
 */
package it.brasabex.mobipos.models.gestmag.magazzino;

import it.brasabex.mobipos.models.products.ProdottoBase;
import it.brasabex.utilslibrary.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MovMagProdotto extends ProdottoBase {
    private final String uom;
    private double totale;

    public MovMagProdotto(long id, String codice, String descrizione, String uom, int iva, double prezzo, double qty, double total, int reparto) {
        // The final ProdottoBase argument is always null for movement rows.
        super(id, codice, descrizione, iva, reparto, prezzo, qty, null);
        this.uom = uom;
        this.totale = total;
    }

    public String getCodice(int size) {
        return Utils.substring(Utils.fixStringSf20(codice), size);
    }

    public String getDescrizione(int size) {
        return Utils.substring(Utils.fixStringSf20(getDescrizione()), size);
    }

    public String getUom() {
        return uom;
    }

    public String getUom(int size) {
        return Utils.substring(Utils.fixStringSf20(getUom()), size);
    }

    public double getTotale() {
        return totale;
    }

    public void setTotale(double totale) {
        this.totale = totale;
    }

    /**
     * Serializes only id, quantity, unit price and total; code, description and unit of measure
     * are left out of the payload.
     */
    public JSONObject toJsonObj() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("idProdotto", id);
        obj.put("qty", qty);
        obj.put("prezzo", price);
        obj.put("prezzoTotale", totale);
        return obj;
    }
}
