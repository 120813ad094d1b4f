/*
 * Holds the fields that every payment request shares, with getters and setters: a message id, a
 * POS id, a transaction type and an amount. Subclasses add their own fields and override toJson to
 * build the request body.
 */
package it.brasabex.eletronicpayment.apollogp.models;

import org.json.JSONObject;

public class AbstractPaymentRequest {

    private String messageId;
    private String posId;
    private String transactionType;
    private double requestAmount;

    public AbstractPaymentRequest(String messageId, String posId, String transactionType, double requestAmount) {
        this.messageId = messageId;
        this.posId = posId;
        this.transactionType = transactionType;
        this.requestAmount = requestAmount;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public double getRequestAmount() {
        return requestAmount;
    }

    public void setRequestAmount(double requestAmount) {
        this.requestAmount = requestAmount;
    }

    /**
     * The base version returns null, so a body exists only for a subclass that overrides it, as
     * both request classes shown here do.
     */
    public JSONObject toJson() throws Exception{
        return null;
    }
}
