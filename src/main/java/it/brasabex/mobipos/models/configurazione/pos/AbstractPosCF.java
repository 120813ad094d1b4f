/*
 * Holds the shared settings of a payment terminal (id, model, description, address, port and
 * receipt copies) in immutable fields. Subclasses add their own settings and override getConf.
 * Each override first calls the base version and then adds its keys to the object it returns, so
 * the copies key comes first in every saved configuration.
 */
package it.brasabex.mobipos.models.configurazione.pos;

import it.brasabex.mobipos.models.model.ModelloPos;
import it.brasabex.mobipos.utils.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractPosCF {
    protected static final String JS_COPIE = "copie_ricevuta_pos";
    protected final ModelloPos modello;
    protected final String descrizione, ip;
    protected final int id, porta, copie;

    public AbstractPosCF(int id, ModelloPos modello, String descrizione, String ip, int porta, int copie) {
        this.id = id;
        this.modello = modello;
        this.descrizione = descrizione;
        this.ip = ip;
        this.porta = porta;
        this.copie = copie;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public int getId() {
        return id;
    }

    public ModelloPos getModello() {
        return modello;
    }

    public String getIp() {
        return ip;
    }

    public int getPorta() {
        return porta;
    }

    public int getCopie() {
        return copie;
    }

    public boolean haveChiusura() {
        return modello.haveChiusura();
    }

    /**
     * A zero or negative copy count both mean that no receipt is printed.
     */
    public boolean stampaRicevuta() {
        return getCopie() > 0;
    }

    /**
     * A JSONException from put is only logged, so the returned object can lack the copies key
     * instead of the call failing.
     */
    public JSONObject getConf() {
        JSONObject conf = new JSONObject();
        try {
            conf.put(JS_COPIE, copie);
        } catch (JSONException e) {
            DebugLogger.getInstance().writeException(e);
        }
        return conf;
    }
}
