/*
 * Payment polling reply that tells whether the payment is still running and carries its details
 * when the device sends them.
 */
package it.brasabex.automaticcash.protocol.models.response.polling;

import it.brasabex.automaticcash.protocol.models.DettaglioPagamento;
import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AcResPagamentoPoll extends ACBasicResponse {

    private final boolean inCorso;
    private final DettaglioPagamento dettaglioPagamento;

    public AcResPagamentoPoll(JSONObject jsonBody) throws JSONException {
        super(jsonBody);

        // Only payment_status equal to 2 counts as in progress; a missing key or any other value
        // gives false.
        inCorso = jsonBody.has("payment_status") && jsonBody.getInt("payment_status") == 2;
        // dettaglioPagamento stays null when payment_details is absent, so callers must check it
        // before use.
        dettaglioPagamento = jsonBody.has("payment_details") ? new DettaglioPagamento(jsonBody.getJSONObject("payment_details")) : null;
    }

    public boolean isInCorso() {
        return inCorso;
    }

    public DettaglioPagamento getDettaglioPagamento() {
        return dettaglioPagamento;
    }
}
