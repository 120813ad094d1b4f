/*
 * Start-payment reply that adds importo, stored as a whole-number long and returned as that value
 * divided by 100.
 */
package it.brasabex.automaticcash.protocol.models.response;

import it.brasabex.utilslibrary.Precision;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class AcResPagamentoStart extends ACBasicResponse{

    private final long importo;

    public AcResPagamentoStart(JSONObject jsonBody) throws JSONException {
        super(jsonBody);

        importo = jsonBody.has("importo") ? jsonBody.getLong("importo") : 0;
    }

    public double getImporto() {
        // For importo 1234 the quotient is 12.34, which is passed to Precision.round with scale 2
        // and ROUND_HALF_UP; a missing key gives 0.
        return Precision.round((((double) importo)/100),2, BigDecimal.ROUND_HALF_UP);
    }
}
