/*
 * Holds SumUp credentials decoded from a single Base64 configuration string, along with the base
 * copies setting. The constructors decode the string and split it into an API key and a merchant
 * code, and they throw when the string is null or empty. getConf stores the encoded string rather
 * than the decoded parts, so the setters change only the values held in memory.
 */
package it.brasabex.mobipos.models.configurazione.pos;

import android.util.Base64;

import it.brasabex.eletronicpayment.sumup.models.SumupConfiguration;
import it.brasabex.mobipos.models.model.ModelloPos;
import it.brasabex.mobipos.utils.DebugLogger;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SumUpCf extends AbstractPosCF implements SumupConfiguration {
    private static final String JS_SUMUP_CONFIG = "sumup_config";
    /**
     * Kept encoded so that getConf writes back exactly what was read.
     */
    private final String sumpConfig;
    private String apiKey, merchant;

    public SumUpCf(int id, ModelloPos pos, String descrizione, String sumpConfig, int prefix, int copie) throws Exception {
        super(id, pos, descrizione, "", 0, copie);
        if (sumpConfig != null && !sumpConfig.isEmpty() && !StringUtils.isEmpty(sumpConfig)) {
            // Base64 payload: prefix followed by "apiKey|merchant"
            final byte[] decoding = Base64.decode(sumpConfig, Base64.DEFAULT);
            // replaceFirst removes the first occurrence of the prefix digits anywhere in the
            // decoded text, and the rest is then split on '|'. If no '|' is present, reading
            // content[1] throws ArrayIndexOutOfBoundsException.
            final String[] content = new String(decoding, StandardCharsets.UTF_8).replaceFirst(String.valueOf(prefix), "").split("\\|");
            this.sumpConfig = sumpConfig;
            this.apiKey = content[0];
            this.merchant = content[1];
        } else throw new Exception("Api Key non valido");
    }

    public SumUpCf(int id, ModelloPos pos, String descrizione, int prefix, JSONObject conf) throws Exception {
        // getString throws JSONException when the config key is missing, while the copies default
        // to zero.
        this(id, pos, descrizione, conf.getString(JS_SUMUP_CONFIG), prefix, conf.optInt(JS_COPIE, 0));
    }

    @Override
    public JSONObject getConf() {
        JSONObject json = super.getConf();
        try {
            json.put(JS_SUMUP_CONFIG, this.sumpConfig);
        } catch (JSONException e) {
            DebugLogger.getInstance().writeException(e);
        }
        return json;
    }

    @Override
    public String getApiKey() {
        return this.apiKey;
    }

    @Override
    public void setApiKey(String key) {
        this.apiKey = key;
    }

    @Override
    public String getMerchantCode() {
        return this.merchant;
    }

    @Override
    public void setMerchantCode(String merchant) {
        this.merchant = merchant;
    }
}
