/*
 * Start-withdrawal reply that adds importo, kept as a long and read back scaled down by 100.
 */
package it.brasabex.automaticcash.protocol.models.response;

import it.brasabex.utilslibrary.Precision;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class AcResPrelievoStart extends ACBasicResponse{

    private final long importo;

    public AcResPrelievoStart(JSONObject jsonBody) throws JSONException {
        super(jsonBody);

        importo = jsonBody.has("importo") ? jsonBody.getLong("importo") : 0;
    }

    public double getImporto() {
        // For importo 500 the quotient is 5.0, which is passed to Precision.round with scale 2 and
        // ROUND_HALF_UP; a missing key yields 0.
        return Precision.round((((double) importo)/100),2, BigDecimal.ROUND_HALF_UP);
    }
}
