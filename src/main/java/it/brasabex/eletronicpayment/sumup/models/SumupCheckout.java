package it.brasabex.eletronicpayment.sumup.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payment to take on a reader: the client transaction id (later used to poll the transaction),
 * the amount in the currency's units, the currency and an optional description.
 */
public class SumupCheckout {
    private final String clientTransactionId;
    private final double amount;
    private final String currency;
    private final String description;

    public SumupCheckout(String clientTransactionId, double amount, String currency, String description) {
        this.clientTransactionId = clientTransactionId;
        this.amount = amount;
        this.currency = currency;
        this.description = description;
    }

    /**
     * The amount travels in minor units (cents) with minor_unit 2: 12.50 EUR is value 1250.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject totalAmount = new JSONObject();
        totalAmount.put("currency", currency);
        totalAmount.put("minor_unit", 2);
        totalAmount.put("value", Math.round(amount * 100.0));

        JSONObject json = new JSONObject();
        json.put("client_transaction_id", clientTransactionId);
        json.put("total_amount", totalAmount);
        if (description != null && !description.isEmpty()) {
            json.put("description", description);
        }
        return json;
    }
}
