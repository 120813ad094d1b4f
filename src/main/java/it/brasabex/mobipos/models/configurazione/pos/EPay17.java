/*
 * Extends the base terminal settings with a cash-register id and a device id. These are read from
 * JSON with empty-string defaults or passed in directly, and getConf writes them back under the
 * same keys so the configuration round-trips.
 */
package it.brasabex.mobipos.models.configurazione.pos;

import it.brasabex.mobipos.models.model.ModelloPos;
import it.brasabex.mobipos.utils.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class EPay17 extends AbstractPosCF {
    private static final String JS_ID_CASSA = "ingenico17_cassa";
    private static final String JS_ID_DEV = "ingenico17_device";
    private final String idCassa, idDev;

    public EPay17(int id, ModelloPos pos, String descrizione, String ip, int porta, JSONObject conf) {
        // Missing keys give zero copies and empty ids rather than an exception.
        this(id, pos, descrizione, ip, porta, conf.optInt(JS_COPIE, 0), conf.optString(JS_ID_CASSA, ""), conf.optString(JS_ID_DEV, ""));
    }

    public EPay17(int id, ModelloPos pos, String descrizione, String ip, int porta, int copie, String idCassa, String idDev) {
        super(id, pos, descrizione, ip, porta, copie);
        this.idCassa = idCassa;
        this.idDev = idDev;
    }

    @Override
    public JSONObject getConf() {
        JSONObject json = super.getConf();
        try {
            // Both ids go into the object already holding the base copies key.
            json.put(JS_ID_CASSA, this.idCassa);
            json.put(JS_ID_DEV, this.idDev);
        } catch (JSONException e) {
            DebugLogger.getInstance().writeException(e);
        }
        return json;
    }

    public String getIdCassa() {
        return idCassa;
    }

    public String getIdDev() {
        return idDev;
    }
}
