/*
 * Models a preparation container with a state, description, barcode, last preparation point and a
 * body of Riga rows, built either from JSON or from plain values. The state given at construction
 * is also stored as oldStato, which setStato never touches, so comparing the two shows whether the
 * state has changed since the object was built. Rows are read from a JSON array through Riga's
 * JSON constructor and written back with Riga.toJsonObj, using the same keys.
 */
package it.brasabex.mobipos.models.puntipreparazione;

import it.brasabex.mobipos.evalue.StatoPreparazioneType;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contenitore {

    private int idContenitore;
    private StatoPreparazioneType stato;
    private String descrizione;
    private String barcode;
    private final ArrayList<Riga> corpo;
    private String lastPuntoPreparazione;
    private boolean selected;
    private StatoPreparazioneType oldStato;

    public Contenitore(JSONObject contenitore) throws Exception {
        // Stato is an ordinal into StatoPreparazioneType.values(); an index outside the enum
        // throws ArrayIndexOutOfBoundsException, and a missing Stato, Descrizione or Barcode
        // throws JSONException. idContenitore is not read here and stays 0.
        this.stato = StatoPreparazioneType.values()[contenitore.getInt("Stato")];
        this.oldStato = this.stato;
        this.descrizione = contenitore.getString("Descrizione");
        this.barcode = contenitore.getString("Barcode");
        // PuntoPreparazione and Corpo are optional, defaulting to an empty string and an empty
        // list.
        this.lastPuntoPreparazione = contenitore.has("PuntoPreparazione") ? contenitore.getString("PuntoPreparazione") : "";
        this.corpo = contenitore.has("Corpo") ? traduceRighe(contenitore.getJSONArray("Corpo")) : new ArrayList<>();
        this.selected = false;
    }

    /**
     * stato is taken as an ordinal, with the same bounds rule as the JSON constructor.
     */
    public Contenitore(int idContenitore, int stato, String descrizione, String barcode, String lastPuntoPreparazione) {
        this(idContenitore, StatoPreparazioneType.values()[stato], descrizione, barcode, lastPuntoPreparazione);
    }

    public Contenitore(int idContenitore, StatoPreparazioneType stato, String descrizione, String barcode, String lastPuntoPreparazione) {
        this.idContenitore = idContenitore;
        this.stato = stato;
        this.oldStato = this.stato;
        this.descrizione = descrizione;
        this.barcode = barcode;
        this.lastPuntoPreparazione = lastPuntoPreparazione;
        this.corpo = new ArrayList<>();
        this.selected = false;
    }

    /**
     * The body is cleared before parsing. Because traduceRighe builds a separate list, a bad row
     * is logged and leaves the body empty rather than partly filled.
     */
    public void addAllRighe(JSONArray righe) {
        this.corpo.clear();
        try {
            this.corpo.addAll(traduceRighe(righe));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    private ArrayList<Riga> traduceRighe(JSONArray righe) throws JSONException {
        ArrayList<Riga> res = new ArrayList<>();
        for (int i = 0; i < righe.length(); i++)
            res.add(new Riga(righe.getJSONObject(i)));
        return res;
    }

    public ArrayList<Riga> getCorpo() {
        return corpo;
    }

    public JSONArray getCorpoJson() throws JSONException {
        JSONArray json = new JSONArray();
        for (Riga riga : getCorpo())
            json.put(riga.toJsonObj());

        return json;
    }

    public int getIdContenitore() {
        return idContenitore;
    }

    public StatoPreparazioneType getStato() {
        return stato;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getLastPuntoPreparazione() {
        return lastPuntoPreparazione;
    }

    public void setStato(StatoPreparazioneType stato) {
        this.stato = stato;
    }

    public void setLastPuntoPreparazione(String lastPuntoPreparazione) {
        this.lastPuntoPreparazione = lastPuntoPreparazione;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public StatoPreparazioneType getOldStato() {
        return oldStato;
    }
}
