/*
 * Holds an API token and its expiry as a UTC date string, built directly or from a JSON object.
 * isValidNow compares that string with the current UTC time to tell whether the token is still
 * usable.
 */
package it.brasabex.mobipos.models;

import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenApi {

    private final String token;
    private final String expireUtc;

    public TokenApi(String token, String expireUtc) {
        this.token = token;
        this.expireUtc = expireUtc;
    }

    public TokenApi(JSONObject jsonObject) throws JSONException {
        // org.json's getString throws JSONException when "token" or "expireUtc" is missing, so no
        // half-built token is created.
        this(jsonObject.getString("token"), jsonObject.getString("expireUtc"));
    }

    public String getToken() {
        return token;
    }

    public String getExpireUtc() {
        return expireUtc;
    }

    /**
     * Formats the current time in UTC with the international pattern, then parses both that text
     * and expireUtc with fresh formatters in the same default zone. Both sides shift by the same
     * offset, so the result is a UTC-to-UTC comparison. Only an expiry strictly after now returns
     * true.
     */
    public boolean isValidNow() {
        try {
            SimpleDateFormat sdf = DateController.getInternationalPattern();
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String now = sdf.format(new Date());
            return DateController.getInternationalPattern().parse(expireUtc).after(DateController.getInternationalPattern().parse(now));
        } catch (ParseException pe) {
            DebugLogger.getInstance().writeException(pe);
            return false;
        }
    }

}
