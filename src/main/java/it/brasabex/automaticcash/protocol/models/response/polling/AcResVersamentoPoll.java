/*
 * Deposit polling reply that adds whether the refill is running and the amount deposited so far.
 */
package it.brasabex.automaticcash.protocol.models.response.polling;

import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;
import it.brasabex.utilslibrary.Precision;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class AcResVersamentoPoll extends ACBasicResponse {

    private final boolean inCorso;
    private final long amountVersato;

    public AcResVersamentoPoll(JSONObject jsonBody) throws JSONException {
        super(jsonBody);

        // Running only when refillOn equals 1; a missing key gives false.
        inCorso = jsonBody.has("refillOn") && jsonBody.getInt("refillOn") == 1;
        amountVersato = jsonBody.has("amountRefill") ? jsonBody.getLong("amountRefill") : 0;
    }

    public boolean isInCorso() {
        return inCorso;
    }

    public double getAmountVersato() {
        // amountRefill 2550 gives 25.5, then Precision.round with scale 2 and ROUND_HALF_UP; a
        // missing key yields 0.
        return Precision.round((((double) amountVersato)/100),2, BigDecimal.ROUND_HALF_UP);
    }
}
