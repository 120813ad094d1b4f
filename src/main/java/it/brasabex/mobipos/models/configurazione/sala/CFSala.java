/*
 * Configuration of one room and its tables, read from and written to JSON shaped as {idSala,
 * flag:{...}, tavoli:[...]}. The JSON constructor reads the flags and hands each table entry to
 * CFTavolo. parseSala goes the other way, asking each CFTavolo for its JSON through parseTavolo.
 * In between, setters edit the flags, image and table list in place, so a read-edit-write cycle
 * carries the changes back out, except the selected state.
 */
package it.brasabex.mobipos.models.configurazione.sala;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CFSala implements Serializable {

    private static final long serialVersionUID = 8897543378214978854L;

    /**
     * No setter touches this field, so the room id is fixed at construction.
     */
    private final int idSala;
    /**
     * These integer flags are copied as-is between JSON and fields; nothing here limits their
     * values.
     */
    private int flCoperti, flTotale, flUltimoOp, flApertura;
    private ArrayList<CFTavolo> cfTavoli;
    private int flConti;
    private String baseImg;
    private int flTurni;
    /**
     * Selection state for the UI. Neither constructor sets it, so it starts false, and parseSala
     * does not write it.
     */
    private boolean selected;

    /**
     * Every key except flTurni is required. A missing one makes getInt, getJSONObject, getString
     * or getJSONArray throw JSONException, and a malformed table entry throws the same from
     * CFTavolo.
     */
    public CFSala(JSONObject sala) throws JSONException {
        idSala = sala.getInt("idSala");
        JSONObject flags = sala.getJSONObject("flag");
        flCoperti = flags.getInt("flCoperti");
        flTotale = flags.getInt("flTotale");
        flUltimoOp = flags.getInt("flUltimoOp");
        flApertura = flags.getInt("flApertura");
        flConti = flags.getInt("flConti");
        // Data without flTurni reads as 1 instead of failing.
        flTurni = flags.has("flTurni") ? flags.getInt("flTurni") : 1;
        baseImg = flags.getString("imgBackground");
        JSONArray tavoli = sala.getJSONArray("tavoli");
        cfTavoli = new ArrayList<>();

        // Tables keep the order of the JSON array, and parseSala writes them back in that same
        // order.
        for(int i = 0; i < tavoli.length() ; i++) cfTavoli.add( new CFTavolo(tavoli.getJSONObject(i)));
    }

    /**
     * The given list is stored by reference, so later changes to it appear in this room.
     */
    public CFSala(int idSala, int flCoperti, int flTotale, int flUltimoOp, int flApertura, int flConti, int flTurni, String baseImg, ArrayList<CFTavolo> cfTavoli) {
        this.idSala = idSala;
        this.flCoperti = flCoperti;
        this.flTotale = flTotale;
        this.flUltimoOp = flUltimoOp;
        this.flApertura = flApertura;
        this.cfTavoli = cfTavoli;
        this.flConti = flConti;
        this.baseImg = baseImg;
        this.flTurni = flTurni;
    }

    /**
     * flTurni is always written, so JSON produced here never relies on the default of 1 when read
     * back. If cfTavoli was given as null, the loop throws NullPointerException.
     */
    public JSONObject parseSala() throws JSONException {
        JSONObject sala = new JSONObject();
        JSONObject flags = new JSONObject();
        JSONArray tavoli = new JSONArray();

        flags.put("flCoperti", flCoperti);
        flags.put("flTotale", flTotale);
        flags.put("flUltimoOp", flUltimoOp);
        flags.put("flApertura", flApertura);
        flags.put("flConti", flConti);
        flags.put("flTurni", flTurni);
        flags.put("imgBackground", baseImg);

        for(CFTavolo tavolo : cfTavoli)
            tavoli.put(tavolo.parseTavolo());

        sala.put("idSala", idSala);
        sala.put("flag", flags);
        sala.put("tavoli", tavoli);

        return sala;
    }

    public int getIdSala() {
        return idSala;
    }

    public int getFlCoperti() {
        return flCoperti;
    }

    public int getFlTotale() {
        return flTotale;
    }

    public int getFlUltimoOp() {
        return flUltimoOp;
    }

    public int getFlTurni() {
        return flTurni;
    }

    public int getFlApertura() {
        return flApertura;
    }

    public String getImg() {
        return baseImg;
    }

    public int getFlConti() {
        return flConti;
    }

    public void setFlConti(int flConti) {
        this.flConti = flConti;
    }

    public void setFlTurni(int flTurni) {
        this.flTurni = flTurni;
    }

    public void setFlCoperti(int flCoperti) {
        this.flCoperti = flCoperti;
    }

    public void setFlTotale(int flTotale) {
        this.flTotale = flTotale;
    }

    public void setFlUltimoOp(int flUltimoOp) {
        this.flUltimoOp = flUltimoOp;
    }

    public void setFlApertura(int flApertura) {
        this.flApertura = flApertura;
    }

    public void setCfTavoli(ArrayList<CFTavolo> cfTavoli) {
        this.cfTavoli = cfTavoli;
    }

    /**
     * Has the same effect as setBaseImg.
     */
    public void setUrlImg(String baseImg) {
        this.baseImg = baseImg;
    }

    public String getBaseImg() {
        return baseImg;
    }

    public void setBaseImg(String baseImg) {
        this.baseImg = baseImg;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<CFTavolo> getCfTavoli() {
        return cfTavoli;
    }
}
