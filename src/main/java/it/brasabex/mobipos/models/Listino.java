/*
 * Immutable, serializable price list with an id, a description, four discount values, an ivato
 * code, a decimals count, a currency id and a scalare flag. It is built either from a few
 * arguments with defaults or from a JSON object, and parseArray maps a JSONArray to a list in the
 * same order.
 */
package it.brasabex.mobipos.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Listino implements Serializable {
    private final int id, ivato, decimali, idValuta;
    private final String descrizione;
    private final double sconto1, sconto2, sconto3, sconto4;
    private final boolean isScalare;

    /**
     * A description-only list gets id 0, zero discounts, ivato 0, 2 decimals, currency 0 and is
     * not scalare.
     */
    public Listino(String descrizione) {
        this(0, descrizione, 0, 0, 0, 0, 0, 2, 0, 0);
    }

    public Listino(int id, String descrizione, int isScalare) {
        this(id, descrizione, 0, 0, 0, 0, 0, 2, 0, isScalare);
    }

    public Listino(int id, String descrizione, double sconto1, double sconto2, double sconto3, double sconto4, int ivato, int decimali, int idValuta, int isScalare){
        this.id = id;
        this.descrizione = descrizione;
        this.sconto1 = sconto1;
        this.sconto2 = sconto2;
        this.sconto3 = sconto3;
        this.sconto4 = sconto4;
        this.ivato = ivato;
        this.decimali = decimali;
        this.idValuta = idValuta;
        // Only the value 1 marks the list as scalare; any other integer gives false.
        this.isScalare = isScalare == 1;
    }

    public Listino(JSONObject obj) throws JSONException {
        // Every key except "listino_scalare" is required, and a missing one throws JSONException.
        // An absent "listino_scalare" becomes 0, so the list is not scalare.
        this(obj.getInt("id"), obj.getString("descrizione"), obj.getDouble("sconto1"), obj.getDouble("sconto2"), obj.getDouble("sconto3"),
                obj.getDouble("sconto4"), obj.getInt("ivato"), obj.getInt("decimali"), obj.getInt("id_valuta"),
                obj.has("listino_scalare") ? obj.getInt("listino_scalare") : 0);

    }

    public int getId() {
        return id;
    }

    public String getDescrizione(){
        return descrizione;
    }

    public double getSconto1(){
        return sconto1;
    }

    public double getSconto2(){
        return sconto2;
    }
    public double getSconto3(){
        return sconto3;
    }
    public double getSconto4(){
        return sconto4;
    }

    public int getIvato(){
        return ivato;
    }
    public int getDecimali(){
        return decimali;
    }

    public int getIdValuta() {
        return idValuta;
    }

    /**
     * Shows only the id, the description and the decimals count; the discounts and flags are left
     * out.
     */
    @Override
    public String toString() {
        return "Listino {id=" + id + ", descrizione='" + descrizione + '\'' +
                ", decimali=" + decimali + '}';
    }

    /**
     * Keeps the array order. An empty array gives an empty list, and one malformed element throws
     * JSONException so no list is returned.
     */
    public static ArrayList<Listino> parseArray(JSONArray array) throws JSONException {
        ArrayList<Listino> l = new ArrayList<>();
        for(int i = 0; i < array.length(); i++)
            l.add(new Listino(array.getJSONObject(i)));
        return l;
    }

    public boolean isScalare() {
        return isScalare;
    }
}
