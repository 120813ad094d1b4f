/*
 * Extends the base terminal settings with a BPE port and an optional Satispay router
 * configuration, parsed from JSON or passed in directly. The JSON constructor reads the copies
 * through the base class, then builds the Satispay part only when its flag is set. getConf writes
 * the flag, the Satispay fields and the BPE port under the same keys the parser reads, so a saved
 * configuration reloads to the same values.
 */
package it.brasabex.mobipos.models.configurazione.pos;

import it.brasabex.mobipos.epayments.argentea.ArgenteaAmoneySatisPay;
import it.brasabex.mobipos.models.model.ModelloPos;
import it.brasabex.mobipos.utils.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ArgenteaCF extends AbstractPosCF {
    private static final String JS_PORTA_BPE = "argentea_porta_bpe";
    private static final String JS_SATISPAY = "argentea_satispay";
    private static final String JS_SATISPAY_IP = "argentea_satispay_ip";
    private static final String JS_SATISPAY_RUPP = "argentea_satispay_rupp";
    private static final String JS_SATISPAY_QRCODE = "argentea_satispay_qrcode";
    private static final String JS_SATISPAY_STAMPA = "argentea_satispay_stampa_ricevuta";
    private static final String JS_SATISPAY_COPIE = "argentea_satispay_copie_ricevuta";
    private static final String JS_SATISPAY_PORTA = "argentea_satispay_porta";

    /**
     * Null means Satispay is disabled, and both getConf and createAmoneySatispay use null as that
     * signal.
     */
    private final ArgenteaAmoneySatisPay satisPay;
    private final int portaBPE;

    public ArgenteaCF(int id, ModelloPos pos, String descrizione, String ip, int porta, JSONObject conf) {
        super(id, pos, descrizione, ip, porta, conf.optInt(JS_COPIE, 0));
        this.satisPay = createAmoneySatispay(conf);
        this.portaBPE = conf.optInt(JS_PORTA_BPE, 0);
    }

    public ArgenteaCF(int id, ModelloPos modello, String descrizione, String ip, int porta, int copie, int portaBPE, ArgenteaAmoneySatisPay amoneySatisPay) {
        super(id, modello, descrizione, ip, porta, copie);
        this.satisPay = amoneySatisPay;
        this.portaBPE = portaBPE;
    }

    @Override
    public JSONObject getConf() {
        JSONObject json = super.getConf();
        try {
            json.put(JS_SATISPAY, satisPay != null ? 1 : 0);
            if (satisPay != null) {
                json.put(JS_SATISPAY_IP, satisPay.getIpRouter());
                json.put(JS_SATISPAY_PORTA, satisPay.getPortaRouterPos());
                json.put(JS_SATISPAY_RUPP, satisPay.getRUPP());
                json.put(JS_SATISPAY_QRCODE, satisPay.getQrcode());
                json.put(JS_SATISPAY_COPIE, satisPay.getCopie());
                // The print flag is derived from the copy count to match the parser. For example,
                // 2 copies are written with flag 1 and 0 copies with flag 0, so reloading gives
                // back 2 and 0.
                json.put(JS_SATISPAY_STAMPA, satisPay.getCopie() != 0 ? 1 : 0);
            }
            // The BPE port is written whether or not Satispay is enabled.
            json.put(JS_PORTA_BPE, this.portaBPE);
        } catch (JSONException e) {
            DebugLogger.getInstance().writeException(e);
        }
        return json;
    }

    public int getPortaBPE() {
        return portaBPE;
    }

    public ArgenteaAmoneySatisPay getSatisPay() {
        return satisPay;
    }

    private static ArgenteaAmoneySatisPay createAmoneySatispay(JSONObject conf) {
        // optInt without a default returns 0 when the key is absent or not numeric, so a
        // configuration without the flag gives no Satispay object.
        final int satispayActiv = conf.optInt(JS_SATISPAY);
        if (satispayActiv == 0)
            return null;
        else
            // copies are only kept when receipt printing is enabled
            return new ArgenteaAmoneySatisPay(
                    conf.optString(JS_SATISPAY_IP, ""),
                    conf.optInt(JS_SATISPAY_PORTA, 0),
                    conf.optString(JS_SATISPAY_RUPP, ""),
                    conf.optInt(JS_SATISPAY_QRCODE, 0),
                    conf.optInt(JS_SATISPAY_STAMPA, 0) != 0 ? conf.optInt(JS_SATISPAY_COPIE, 0) : 0
            );
    }
}
