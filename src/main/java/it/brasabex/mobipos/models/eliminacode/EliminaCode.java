/*
 * Holds an id, a description, an IP address and port, and a mutable list of PreparazioneCode
 * entries. The list is either replaced in one go or grown one entry at a time, and
 * getPreparazioneID turns just the ids of its current entries into a JSON object.
 */
package it.brasabex.mobipos.models.eliminacode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EliminaCode {
    private final long id;
    private final String descrizione;
    private final String ip;
    private final int port;
    /**
     * Created empty in the constructor and never reassigned; the getter returns this same list, so
     * a caller's changes to it show up here.
     */
    private final ArrayList<PreparazioneCode> preparazioneCodes;

    public EliminaCode(long id, String descrizione, String ip, int port) {
        this.id = id;
        this.descrizione = descrizione;
        this.ip = ip;
        this.port = port;
        preparazioneCodes = new ArrayList<>();
    }

    /**
     * Replaces the whole list: it clears first, then copies every given entry, so two calls leave
     * only the second batch. A null argument makes addAll throw after the clear, leaving the list
     * empty.
     */
    public void addPreparazione(ArrayList<PreparazioneCode> preparazioneCode) {
        preparazioneCodes.clear();
        preparazioneCodes.addAll(preparazioneCode);
    }

    public void clearPreparazione() {
        preparazioneCodes.clear();
    }

    /**
     * Appends a single entry with no duplicate check, unlike the list overload, which replaces.
     */
    public void addPreparazione(PreparazioneCode preparazioneCode) {
        preparazioneCodes.add(preparazioneCode);
    }

    public long getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public ArrayList<PreparazioneCode> getPreparazioneCodes() {
        return preparazioneCodes;
    }

    /**
     * Builds {"code":[{"id":...},...]} in list order; an empty list gives {"code":[]}.
     */
    public JSONObject getPreparazioneID() throws JSONException {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();
        for (PreparazioneCode pc : getPreparazioneCodes()) {
            JSONObject j = new JSONObject();
            j.put("id", pc.getId());
            ja.put(j);
        }
        jo.put("code", ja);
        return jo;
    }
}
