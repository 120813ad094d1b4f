/*
 * Cancel-payment reply that adds payment_status to the common fields as stato, which is -1 when
 * the key is absent.
 */
package it.brasabex.automaticcash.protocol.models.response;

import org.json.JSONException;
import org.json.JSONObject;

public class AcResPagamentoAnnulla extends ACBasicResponse{

    private final int stato;

    public AcResPagamentoAnnulla(JSONObject jsonBody) throws JSONException {
        super(jsonBody);

        stato = jsonBody.has("payment_status") ? jsonBody.getInt("payment_status") : -1;
    }

    public int getStato() {
        return stato;
    }
}
