/*
 * Base terminal settings exposed through the PayTefConfiguration interface, whose port and IP
 * getters return the inherited fields.
 */
package it.brasabex.mobipos.models.configurazione.pos;

import it.brasabex.eletronicpayment.paytef.models.PayTefConfiguration;
import it.brasabex.mobipos.models.model.ModelloPos;

import org.json.JSONObject;

public class PayTef extends AbstractPosCF implements PayTefConfiguration {

    public PayTef(int id, ModelloPos _name, String _value, String ip, int port, JSONObject conf) {
        // Unlike the other terminal types, a missing copies key defaults to one copy, so receipts
        // print by default.
        this(id, _name, _value, ip, port, conf.optInt(JS_COPIE, 1));
    }

    public PayTef(int id, ModelloPos _name, String _value, String ip, int port, int copie) {
        super(id, _name, _value, ip, port, copie);
    }

    @Override
    public int getPort() {
        return getPorta();
    }

    @Override
    public String getIP() {
        return ip;
    }
}
