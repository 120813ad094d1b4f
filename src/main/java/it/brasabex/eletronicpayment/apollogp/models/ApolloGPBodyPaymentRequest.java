/*
 * Extends the shared payment request fields with a currency, a preferred instrument and an
 * optional entry mode. toJson serializes them all into one flat JSON object under the same key
 * names.
 */
package it.brasabex.eletronicpayment.apollogp.models;

import org.json.JSONObject;

public class ApolloGPBodyPaymentRequest extends AbstractPaymentRequest {
    private String currency;
    private String preferredInstrument;
    private String preferredEntryMode;

    public ApolloGPBodyPaymentRequest(String messageId, String posId, String transactionType, double requestAmount, String currency, String preferredInstrument, String preferredEntryMode) {
        super(messageId, posId, transactionType, requestAmount);
        this.currency = currency;
        this.preferredInstrument = preferredInstrument;
        this.preferredEntryMode = preferredEntryMode;
    }

    /**
     * Fields are read through the getters, so a subclass that overrides a getter changes the
     * output.
     */
    @Override
    public JSONObject toJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put("messageId", getMessageId());
        json.put("posId", getPosId());
        json.put("transactionType", getTransactionType());
        json.put("requestAmount", getRequestAmount());
        // With org.json, putting a null value removes the key, so a null currency or instrument is
        // simply left out of the body.
        json.put("currency", getCurrency());
        json.put("preferredInstrument", getPreferredInstrument());

        // The entry mode is added only when it is set, so leaving it null sends no such key.
        if( getPreferredEntryMode() != null ){
            json.put("preferredEntryMode", getPreferredEntryMode());
        }
        return json;
    }

    public String getPreferredEntryMode() {
        return preferredEntryMode;
    }

    public void setPreferredEntryMode(String preferredEntryMode) {
        this.preferredEntryMode = preferredEntryMode;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPreferredInstrument() {
        return preferredInstrument;
    }

    public void setPreferredInstrument(String preferredInstrument) {
        this.preferredInstrument = preferredInstrument;
    }
}
