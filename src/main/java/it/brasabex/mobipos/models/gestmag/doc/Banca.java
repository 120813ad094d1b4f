/*
 * Bank entry holding an id, a description and an IBAN. It is built directly or from a JSON object,
 * and parseArray turns a JSON array into a list in array order.
 */
package it.brasabex.mobipos.models.gestmag.doc;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Banca implements Serializable {
    private final int id;
    private final String descrizione;
    private final String iban;

    public Banca(String desc) {
        this(0, desc, "");
    }

    public Banca(int id, String descrizione, String iban) {
        this.id = id;
        this.descrizione = descrizione;
        this.iban = iban;
    }

    /**
     * optInt and optString do not throw on missing keys: an absent id becomes 0, and an absent
     * description or iban becomes an empty string.
     */
    public Banca(JSONObject json) {
        this(json.optInt("id"), json.optString("descrizione"), json.optString("iban"));
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getIban() {
        return iban;
    }

    /**
     * An empty array gives an empty list, and an element that is not a JSON object stops parsing
     * with JSONException.
     */
    public static ArrayList<Banca> parseArray(JSONArray data) throws JSONException {
        ArrayList<Banca> arrayBanche = new ArrayList<>();

        for (int i = 0; i < data.length(); i++) {
            arrayBanche.add(new Banca(data.getJSONObject(i)));
        }

        return arrayBanche;
    }
}
