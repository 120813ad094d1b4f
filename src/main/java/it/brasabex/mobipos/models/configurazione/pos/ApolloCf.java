/*
 * Extends the base terminal settings with a PayMe store id and terminal id, read from a JSON
 * configuration or passed in directly. The JSON constructor fills missing keys with defaults and
 * delegates to the full constructor. getConf writes both ids back under the same keys the
 * constructor reads, so saving and reloading keeps them.
 */
package it.brasabex.mobipos.models.configurazione.pos;

import it.brasabex.eletronicpayment.apollogp.models.ApolloConfiguration;
import it.brasabex.mobipos.models.model.ModelloPos;
import it.brasabex.mobipos.utils.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ApolloCf extends AbstractPosCF implements ApolloConfiguration {
    private static final String JS_PAYME_ID = "payme_store_id";
    private static final String JS_TERMI_ID = "payme_term_id";

    private final String paymeStoreId;
    private final String paymeTermId;

    public ApolloCf(int id, ModelloPos modello, String _name, String ip, int port, JSONObject conf) {
        // Missing keys give zero copies and empty ids, which makes havePayMe return false.
        this(id, modello, _name, ip, port, conf.optInt(JS_COPIE, 0),
                conf.optString(JS_PAYME_ID, ""),
                conf.optString(JS_TERMI_ID, "")
        );
    }

    public ApolloCf(int id, ModelloPos modello, String descrizione, String ip, int porta, int copie, String paymeStoreId, String paymeTermId) {
        super(id, modello, descrizione, ip, porta, copie);
        this.paymeStoreId = paymeStoreId;
        this.paymeTermId = paymeTermId;
    }

    public String getPaymeStoreId() {
        return paymeStoreId;
    }

    public String getPaymeTermId() {
        return paymeTermId;
    }

    /**
     * PayMe counts as configured only when both ids are non-null and non-empty; a single id is not
     * enough.
     */
    public boolean havePayMe() {
        return paymeStoreId != null && !paymeStoreId.isEmpty() && paymeTermId != null && !paymeTermId.isEmpty();
    }

    @Override
    public JSONObject getConf() {
        JSONObject js = super.getConf();
        try {
            js.put(JS_PAYME_ID, paymeStoreId);
            js.put(JS_TERMI_ID, paymeTermId);
        } catch (JSONException e) {
            DebugLogger.getInstance().writeException(e);
        }
        return js;
    }
}
