/*
 * Parses the reply to a transaction start. It succeeds only when info.started is true. It carries
 * the session ID and message from info, which default to empty when info is missing.
 */
package it.brasabex.eletronicpayment.paytef.results;

import org.json.JSONObject;

public class TefStartResponse extends PayTefResponse {

    private final boolean isStarted;
    private final String sessionID;

    /**
     * Without a JSON body the start always counts as failed, because isStarted is false.
     */
    public TefStartResponse(int httpCode, String message) {
        super(httpCode, message);
        this.isStarted = false;
        this.sessionID = "";
    }

    public TefStartResponse(int httpCode, JSONObject result) {
        super(httpCode, result);

        JSONObject info = result.optJSONObject("info");

        if (info != null) {
            // "started" decides whether the transaction began, defaulting to false.
            this.isStarted = info.optBoolean("started", false);
            this.message = info.optString("message", "");
            this.sessionID = info.optString("sessionID", "");
        } else {
            this.isStarted = false;
            this.sessionID = "";
            this.message = "";
        }
    }

    @Override
    public boolean haveError() {
        return !this.isStarted;
    }

    public String getSessionID() {
        return sessionID;
    }
}
