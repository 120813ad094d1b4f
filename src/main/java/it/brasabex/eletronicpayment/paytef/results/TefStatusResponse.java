/*
 * Parses the terminal status check. The terminal is usable only when result.isOperational is true
 * and result.isBusy is false. The defaults (busy and not operational) make an absent or partial
 * result count as an error.
 */
package it.brasabex.eletronicpayment.paytef.results;

import org.json.JSONObject;

public class TefStatusResponse extends PayTefResponse {

    private final boolean isBusy;
    private final boolean isOperational;

    /**
     * The same failing defaults apply when only a message is known, so haveError() is true.
     */
    public TefStatusResponse(int httpCode, String message) {
        super(httpCode, message);

        this.isBusy = true;
        this.isOperational = false;
    }

    public TefStatusResponse(int httpCode, JSONObject response) {
        super(httpCode, response);

        JSONObject result = response.optJSONObject("result");

        if (result != null) {
            this.isBusy = result.optBoolean("isBusy", true);
            this.isOperational = result.optBoolean("isOperational", false);
            this.message = result.optString("message");
        } else {
            this.isBusy = true;
            this.isOperational = false;
            this.message = "";
        }
    }

    @Override
    public boolean haveError() {
        return !isOperational || isBusy;
    }
}
