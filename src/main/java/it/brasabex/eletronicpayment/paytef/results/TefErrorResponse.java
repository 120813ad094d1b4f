/*
 * Represents a failed terminal reply, so haveError() is always true. The code and message come
 * from the body's "error" object and are both empty when that object is absent.
 */
package it.brasabex.eletronicpayment.paytef.results;

import org.json.JSONObject;

public class TefErrorResponse extends PayTefResponse {

    private final String code;

    public TefErrorResponse(int httpCode, String message) {
        super(httpCode, message);
        this.code = "";
    }

    public TefErrorResponse(int httpCode, JSONObject result) {
        super(httpCode, result);

        JSONObject error = result.optJSONObject("error");

        if (error != null) {
            this.code = error.optString("code", "");
            this.message = error.optString("description", "");
        } else {
            this.code = "";
            this.message = "";
        }
    }

    @Override
    public boolean haveError() {
        return true;
    }
}
