/*
 * Emptying polling reply that adds only whether the emptying is still running.
 */
package it.brasabex.automaticcash.protocol.models.response.polling;

import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AcResSvuotamentoPoll extends ACBasicResponse {

    private final boolean inCorso;

    public AcResSvuotamentoPoll(JSONObject jsonBody) throws JSONException {
        super(jsonBody);

        // Here the running state is empty_status equal to 1, not 2 as in the payment and
        // withdrawal polls.
        inCorso = jsonBody.has("empty_status") && jsonBody.getInt("empty_status") == 1;
    }

    public boolean isInCorso() {
        return inCorso;
    }
}
