/*
 * Immutable payment method holding id, instalment count, frequency, bank id and description. It is
 * built from positional values, from a JSON record or from a description alone.
 */
package it.brasabex.mobipos.models.gestmag.doc;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagamentoDoc implements Serializable {
    private final int id, numRate, frequenza, idBanca;
    private final String descrizione;

    public PagamentoDoc(int id, int numRate, int frequenza, int idBanca, String descrizione) {
        this.id = id;
        this.numRate = numRate;
        this.frequenza = frequenza;
        this.idBanca = idBanca;
        this.descrizione = descrizione;
    }

    /**
     * optInt and optString fall back to 0 and the empty string, so missing keys never throw here.
     */
    public PagamentoDoc(JSONObject obj) {
        this(obj.optInt("id"), obj.optInt("num_rate"), obj.optInt("frequenza"), obj.optInt("id_banca"),
                obj.optString("descrizione"));
    }

    public int getNumRate() {
        return numRate;
    }

    public int getFrequenza() {
        return frequenza;
    }

    public int getIdBanca() {
        return idBanca;
    }

    /**
     * Description-only form with every id and count at 0. A header built this way sends
     * idMetodoDiPagamento 0.
     */
    public PagamentoDoc(String descrizione) {
        this(0, 0, 0, 0, descrizione);
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    /**
     * Adds one payment per array entry. A non-object entry makes getJSONObject throw and aborts
     * the whole list.
     */
    public static ArrayList<PagamentoDoc> parseArray(JSONArray obj) throws JSONException {
        ArrayList<PagamentoDoc> p = new ArrayList<>();

        for (int i = 0; i < obj.length(); i++) {
            p.add(new PagamentoDoc(obj.getJSONObject(i)));
        }
        return p;
    }
}
