/*
 * Models one delivery destination of a customer, with its own id, a default flag, a label and
 * address parts. It is read from and written to the same JSON keys, with the label under
 * ragione_sociale and the city under city, so toJsonObj output can be parsed back by the JSON
 * constructor. The owning customer's id is supplied only when serialising, and every field except
 * the id can be changed through setters.
 */
package it.brasabex.mobipos.models.customer;

import it.brasabex.utilslibrary.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Destinazione implements Serializable {

    /**
     * Fixed at construction; the default entry that Cliente prepends uses id 0.
     */
    private final int id;
    private boolean predefinito;
    private String descrizione;
    private String indirizzo;
    private String cap;
    private String provincia;
    private String citta;
    private String note;

    public Destinazione(int id, boolean predefinito, String descrizione, String indirizzo, String cap, String provincia, String citta, String note) {
        this.id = id;
        this.predefinito = predefinito;
        this.descrizione = descrizione;
        this.indirizzo = indirizzo;
        this.cap = cap;
        this.provincia = provincia;
        this.citta = citta;
        this.note = note;
    }

    /**
     * Requires all eight keys and throws when any of them is missing; predefinito is true only for
     * the value 1.
     */
    public Destinazione(JSONObject obj) throws Exception {
        this(obj.getInt("id"), obj.getInt("predefinito") == 1, obj.getString("ragione_sociale"), obj.getString("indirizzo"), obj.getString("cap"), obj.getString("provincia"), obj.getString("city"), obj.getString("note"));
    }

    /**
     * Builds an entry marked as default with empty address fields, as Cliente does for its
     * prepended default choice; the empty fields make toPrint return an empty string.
     */
    public Destinazione(int id, String descrizione){
        this(id, true, descrizione, "", "", "", "", "");
    }

    public int getId() {
        return id;
    }

    public boolean isPredefinito() {
        return predefinito;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public String getCap() {
        return cap;
    }

    public String getProvincia() {
        return provincia;
    }

    public String getCitta() {
        return citta;
    }

    public String getNote() {
        return note;
    }

    /**
     * Writes the flag as 1 or 0 to match what the JSON constructor reads, and tags the entry with
     * the owning customer's id passed in by the caller.
     */
    public JSONObject toJsonObj(int id_cliente) throws JSONException {
        final JSONObject object = new JSONObject();
        object.put("id", this.id);
        object.put("id_cliente", id_cliente);
        object.put("ragione_sociale", this.getDescrizione());
        object.put("predefinito", this.predefinito ? 1 : 0);
        object.put("indirizzo", this.getIndirizzo());
        object.put("cap", this.getCap());
        object.put("provincia", this.getProvincia());
        object.put("city", this.getCitta());
        object.put("note", this.getNote());
        return object;
    }

    /**
     * Builds the address line the same way as Cliente.getIndirizzoInfo, with a newline after the
     * street only when print is true; the label is not included. Example with all parts present
     * and print false: Via A 1, 00100, Roma, RM.
     */
    public String toPrint(boolean print){
        StringBuilder sb = new StringBuilder();
        if (!this.getIndirizzo().trim().isEmpty()) sb.append(this.getIndirizzo()).append(print ? "\n" : ", ");
        if (!this.getCap().trim().isEmpty()) sb.append(this.getCap()).append(", ");
        if (!this.getCitta().trim().isEmpty()) sb.append(this.getCitta()).append(", ");
        if (!this.getProvincia().trim().isEmpty()) sb.append(this.getProvincia());
        // drop the trailing separator when the province is missing
        return sb.toString().trim().endsWith(",") ? Utils.substring(sb.toString().trim(), sb.toString().trim().length() - 1) : sb.toString().trim();
    }

    /**
     * Runs the same steps and gives the same result as toPrint; the label is left out here as
     * well.
     */
    public String toPrintNoRagione(boolean print){
        StringBuilder sb = new StringBuilder();
        if (!this.getIndirizzo().trim().isEmpty()) sb.append(this.getIndirizzo()).append(print ? "\n" : ", ");
        if (!this.getCap().trim().isEmpty()) sb.append(this.getCap()).append(", ");
        if (!this.getCitta().trim().isEmpty()) sb.append(this.getCitta()).append(", ");
        if (!this.getProvincia().trim().isEmpty()) sb.append(this.getProvincia());
        return sb.toString().trim().endsWith(",") ? Utils.substring(sb.toString().trim(), sb.toString().trim().length() - 1) : sb.toString().trim();
    }

    public void setPredefinito(boolean predefinito) {
        this.predefinito = predefinito;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public void setIndirizzo(String indirizzo) {
        this.indirizzo = indirizzo;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public void setCitta(String citta) {
        this.citta = citta;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
