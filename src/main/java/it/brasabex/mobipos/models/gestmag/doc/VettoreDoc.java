/*
 * Immutable carrier record with name, address and contact fields. It is read from a server JSON
 * object, or made from just a name and address, and formatted into one-line strings for documents.
 * getVettoreString puts the name in front of the address, while getPrint gives the address alone.
 */
package it.brasabex.mobipos.models.gestmag.doc;

import it.brasabex.utilslibrary.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VettoreDoc implements Serializable {
    private final int id;
    private final String ragioneSociale, indirizzo, cap, city, provincia, telefono, fax, email, webSite;

    /**
     * Uses getInt and getString, so every key must be present or JSONException is thrown. The
     * phone and website keys map to telefono and webSite.
     */
    public VettoreDoc(JSONObject obj) throws JSONException {
        this(obj.getInt("id"), obj.getString("ragione_sociale"), obj.getString("indirizzo"),
                obj.getString("cap"), obj.getString("city"), obj.getString("provincia"),
                obj.getString("phone"), obj.getString("fax"), obj.getString("email"), obj.getString("website"));
    }

    /**
     * Name and address only, with id 0 and every other field empty. HeaderDocumento calls it with
     * two empty strings when building shipping data from a summary record.
     */
    public VettoreDoc(String ragioneSociale, String indirizzo) {
        this(0, ragioneSociale, indirizzo, "", "", "", "", "", "", "");
    }

    public VettoreDoc(int id, String ragioneSociale, String indirizzo, String cap, String city, String provincia, String telefono, String fax, String email, String webSite) {
        this.id = id;
        this.ragioneSociale = ragioneSociale;
        this.indirizzo = indirizzo;
        this.cap = cap;
        this.city = city;
        this.provincia = provincia;
        this.telefono = telefono;
        this.fax = fax;
        this.email = email;
        this.webSite = webSite;
    }

    public int getId() {
        return id;
    }

    public String getRagioneSociale() {
        return ragioneSociale;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public String getCap() {
        return cap;
    }

    public String getCity() {
        return city;
    }

    public String getProvincia() {
        return provincia;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getFax() {
        return fax;
    }

    public String getEmail() {
        return email;
    }

    public String getWebSite() {
        return webSite;
    }

    /**
     * Appends each non-empty address part followed by ", ", then passes the length minus two to
     * Utils.substring to drop the final separator, and trims. Name "Alfa" with only city "Roma"
     * builds "Alfa - Roma, " and returns "Alfa - Roma". With no address parts, the same cut
     * removes the dangling " -", leaving just the name.
     */
    public String getVettoreString(){
        String h_vettore = getRagioneSociale() + " - ";
        if(!getIndirizzo().isEmpty() || !getCap().isEmpty() || !getCity().isEmpty() || !getProvincia().isEmpty()){
            if(!getIndirizzo().isEmpty())
                h_vettore += getIndirizzo()+", ";
            if(!getCap().isEmpty())
                h_vettore += getCap()+", ";
            if(!getCity().isEmpty())
                h_vettore += getCity() + ", ";
            if(!getProvincia().isEmpty())
                h_vettore += getProvincia() + ", ";
        }
        return Utils.substring(h_vettore, h_vettore.length()-2).trim();
    }

    /**
     * Same joining as getVettoreString without the name prefix: address and city alone give
     * "address, city".
     */
    public String getPrint(){
        String h_vettore = "";
        if(!getIndirizzo().isEmpty() || !getCap().isEmpty() || !getCity().isEmpty() || !getProvincia().isEmpty()){
            if(!getIndirizzo().isEmpty())
                h_vettore += getIndirizzo()+", ";
            if(!getCap().isEmpty())
                h_vettore += getCap()+", ";
            if(!getCity().isEmpty())
                h_vettore += getCity() + ", ";
            if(!getProvincia().isEmpty())
                h_vettore += getProvincia() + ", ";
        }
        return Utils.substring(h_vettore, h_vettore.length()-2).trim();
    }

    /**
     * Parses the entries in order. One malformed element aborts the whole list with JSONException.
     */
    public static ArrayList<VettoreDoc> parseArray(JSONArray obj) throws JSONException {
        ArrayList<VettoreDoc> v = new ArrayList<>();
        for(int i = 0;i < obj.length();i++){
            v.add(new VettoreDoc(obj.getJSONObject(i)));
        }
        return v;
    }
}
