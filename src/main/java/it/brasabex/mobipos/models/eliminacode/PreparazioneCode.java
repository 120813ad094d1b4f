/*
 * Tracks one numbered sub-queue tied to an EliminaCode by id and, once setEliminaCode is called,
 * by reference. It keeps a current number, a waiting count and a numbering value, and toJsonObj
 * turns them into JSON. totale is meant as current plus attesa but is only recomputed by
 * setCurrent and setAttesa.
 */
package it.brasabex.mobipos.models.eliminacode;

import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import org.json.JSONObject;

public class PreparazioneCode {
    private final long id;
    private final long idEliminaCode;
    private final String descrizione;
    private EliminaCode eliminaCode;
    private int numerazione;
    private int current;
    private int attesa;
    /**
     * Stays 0 after construction even though current and attesa start at 1; it becomes current +
     * attesa only once either setter runs.
     */
    private int totale;

    public PreparazioneCode(long id, long idEliminaCode, String descrizione) {
        this.id = id;
        this.idEliminaCode = idEliminaCode;
        this.descrizione = descrizione;
        this.current = 1;
        this.attesa = 1;
        this.numerazione = 1;
    }

    public long getId() {
        return id;
    }

    public long getIdEliminaCode() {
        return idEliminaCode;
    }

    public String getDescrizione() {
        return descrizione;
    }

    /**
     * Trims the description before passing it through the two Utils helpers with the given pad; a
     * null description throws NullPointerException on trim.
     */
    public String getDescrizione(int pad) {
        return Utils.substring(Utils.fixStringSf20(descrizione.trim()), pad);
    }

    public int getNumerazione() {
        return numerazione;
    }

    public void setNumerazione(int numerazione) {
        this.numerazione = numerazione;
    }

    public EliminaCode getEliminaCode() {
        return eliminaCode;
    }

    public void setEliminaCode(EliminaCode eliminaCode) {
        this.eliminaCode = eliminaCode;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
        // Recomputed here and in setAttesa so totale follows the latest pair; e.g. setCurrent(5)
        // with attesa 3 gives 8.
        this.totale = (this.current + this.attesa);
    }

    public int getTotale() {
        return totale;
    }

    public int getAttesa() {
        return attesa;
    }

    public void setAttesa(int attesa) {
        this.attesa = attesa;
        this.totale = (this.current + this.attesa);
    }

    /**
     * Any exception from put is caught and logged, so the caller still gets an object, possibly
     * only partly filled.
     */
    public JSONObject toJsonObj() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("name", descrizione);
            jsonObject.put("color", "");
            jsonObject.put("foreground", "");
            jsonObject.put("current", (current));
            // The "total" key carries numerazione, not the totale field.
            jsonObject.put("total", numerazione);
            // Summed here instead of read from totale, so it is right even before any setter has
            // run: a fresh object sends current 1, maxCounter 2, remaining 1.
            jsonObject.put("maxCounter", (current + attesa));
            jsonObject.put("restartCoda", 0);
            jsonObject.put("remaining", attesa);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return jsonObject;
    }
}
