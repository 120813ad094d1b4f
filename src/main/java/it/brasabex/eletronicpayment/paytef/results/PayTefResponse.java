/*
 * Base for parsed terminal HTTP replies. It holds the HTTP code, the JSON body and the body's
 * "version". Each subclass sets message from its own part of the body and decides through
 * haveError() whether the reply is a failure.
 */
package it.brasabex.eletronicpayment.paytef.results;

import org.json.JSONObject;

public abstract class PayTefResponse {

    protected final int httpCode;
    protected String message;
    protected final JSONObject response;
    protected final String version;

    /**
     * message stays null here until the subclass constructor assigns it.
     */
    public PayTefResponse(int httpCode, JSONObject response) {
        this.httpCode = httpCode;
        this.response = response;
        this.version = response.optString("version", "");
    }

    public PayTefResponse(int httpCode, String message) {
        this.httpCode = httpCode;
        this.message = message;
        this.response = new JSONObject();
        this.version = "";
    }

    public abstract boolean haveError();

    public String getMessage() {
        return this.message;
    }

    public JSONObject getResponse() {
        return response;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getVersion() {
        return version;
    }
}
