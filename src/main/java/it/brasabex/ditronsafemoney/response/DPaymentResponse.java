/*
 * Parses a payment reply on top of the common result fields. Strings default to "ERROR" and
 * amounts to 0, and the token falls back to one supplied by the caller. The not-dispensed amount
 * is computed locally rather than read from the reply.
 */
package it.brasabex.ditronsafemoney.response;

import org.json.JSONObject;

public class DPaymentResponse extends DitronResponse {

    private final String token, transactionStatus, description, transactionType;
    private final double dispensed, paid, estimatedNotDispensed, toDispense, notDispensed;

    public DPaymentResponse(final JSONObject res_json) throws Exception {
        // Without a caller token, the fallback token is an empty string.
        this(res_json, "");
    }

    public DPaymentResponse(final JSONObject res_json, final String tokenProv) throws Exception {
        super(res_json);
        // The reply's token wins over tokenProv whenever the key is present.
        this.token              = res_json.has("token")              ? res_json.getString("token")                   : tokenProv;
        this.transactionStatus  = res_json.has("transactionStatus")  ? res_json.getString("transactionStatus")       : "ERROR";
        this.description        = res_json.has("description")        ? res_json.getString("description")             : "ERROR";
        this.transactionType    = res_json.has("transactionType")    ? res_json.getString("transactionType")         : "ERROR";
        this.dispensed          = res_json.has("dispensed")          ? res_json.getDouble("dispensed")               : 0;
        this.paid               = res_json.has("paid")               ? res_json.getDouble("paid")                    : 0;
        this.estimatedNotDispensed= res_json.has("estimatedNotDispensed")? res_json.getDouble("estimatedNotDispensed") : 0;
        this.toDispense         = res_json.has("toDispense")         ? res_json.getDouble("toDispense")              : 0;
        // Derived from the parsed values, so absent keys count as 0. For example, toDispense 5.00
        // and dispensed 3.50 give 1.50, while a missing toDispense with dispensed 2 gives -2. The
        // reply's estimatedNotDispensed is kept separately and not used here.
        this.notDispensed       = toDispense - dispensed;

    }

    public String getToken() {
        return token;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public String getDescription() {
        return description;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public double getDispensed() {
        return dispensed;
    }

    public double getNotDispensed() {
        return notDispensed;
    }

    public double getPaid() {
        return paid;
    }

    public double getEstimatedNotDispensed() {
        return estimatedNotDispensed;
    }

    public double getToDispense() {
        return toDispense;
    }
}
