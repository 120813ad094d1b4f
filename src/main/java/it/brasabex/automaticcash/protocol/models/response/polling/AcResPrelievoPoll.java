/*
 * Withdrawal polling reply that tells whether the withdrawal is still running and carries payment
 * details when present.
 */
package it.brasabex.automaticcash.protocol.models.response.polling;

import it.brasabex.automaticcash.protocol.models.DettaglioPagamento;
import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AcResPrelievoPoll extends ACBasicResponse {

    private final boolean inCorso;
    private final DettaglioPagamento dettaglioPagamento;

    public AcResPrelievoPoll(JSONObject jsonBody) throws JSONException {
        super(jsonBody);

        // In progress only when withdraw_status equals 2; a missing key or any other value gives
        // false.
        inCorso = jsonBody.has("withdraw_status") && jsonBody.getInt("withdraw_status") == 2;
        // Details are read from payment_details, the same key as in the payment poll, and stay
        // null when it is absent.
        dettaglioPagamento = jsonBody.has("payment_details") ? new DettaglioPagamento(jsonBody.getJSONObject("payment_details")) : null;

    }

    public boolean isInCorso() {
        return inCorso;
    }

    public DettaglioPagamento getDettaglioPagamento() {
        return dettaglioPagamento;
    }
}
