package it.brasabex.mobipos.models.gestmag.doc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Means of transport of a document; id 0 is a local entry (none).
 */
public class MezzoTrasportoDoc implements Serializable {
    private final int id;
    private final String descrizione;

    public MezzoTrasportoDoc(int id, String descrizione) {
        this.id = id;
        this.descrizione = descrizione;
    }

    public MezzoTrasportoDoc(String descrizione) {
        this(0, descrizione);
    }

    public MezzoTrasportoDoc(JSONObject json) throws JSONException {
        this(json.getInt("id"), json.getString("descrizione"));
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public static ArrayList<MezzoTrasportoDoc> parseArray(JSONArray arrayData) throws JSONException {
        ArrayList<MezzoTrasportoDoc> mezzi = new ArrayList<>();
        for (int i = 0; i < arrayData.length(); i++) {
            mezzi.add(new MezzoTrasportoDoc(arrayData.getJSONObject(i)));
        }
        return mezzi;
    }
}
