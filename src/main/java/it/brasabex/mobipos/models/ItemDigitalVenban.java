/*
 * Links a sale id to a unique id and an email, with an optional Venban object attached separately
 * through setVenban. toJsonObj serializes only the three scalar fields under fixed keys and leaves
 * the attached Venban out.
 */
package it.brasabex.mobipos.models;

import it.brasabex.mobipos.models.vendite.Venban;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemDigitalVenban {
    private long idVenban;
    private String uniqueId, email;
    private Venban venban;

    public ItemDigitalVenban(long idVenban, String uniqueId, String email) {
        this.idVenban = idVenban;
        this.uniqueId = uniqueId;
        this.email = email;
    }

    public long getIdVenban() {
        return idVenban;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getEmail() {
        return email;
    }

    public void setIdVenban(long idVenban) {
        this.idVenban = idVenban;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Keys match the field names exactly; a reader of this JSON depends on these spellings.
     */
    public JSONObject toJsonObj() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("idVenban", idVenban);
        obj.put("uniqueId", uniqueId);
        obj.put("email", email);
        return obj;
    }

    public void setVenban(Venban venban) {
        this.venban = venban;
    }

    public Venban getVenban() {
        return venban;
    }
}
