/*
 * Builds a payment request for the brand fixed in its fields. It adds store, terminal, order
 * description, attach and reference number to the shared fields from AbstractPaymentRequest.
 * toJson serializes all of them into one flat JSON object of eleven keys. Unlike
 * ApolloGPBodyPaymentRequest, it sends no currency.
 */
package it.brasabex.eletronicpayment.apollogp.models;

import org.json.JSONObject;

public class ApolloPayMePaymentRequest extends AbstractPaymentRequest{

    /**
     * Bank type and payment brand are not constructor arguments. They start as "PayMe" and "PME"
     * and change only through their setters, so every new instance sends those values.
     */
    private String bankType = "PayMe";
    private String paymentBrand = "PME";

    private String storeId;
    private String termId;
    private String orderDescription;
    private String attach;
    private String refNum;

    /**
     * All five extra arguments are stored as given, with no check for null or empty values.
     */
    public ApolloPayMePaymentRequest(String messageId, String posId, String transactionType, double requestAmount, String storeId, String termId, String orderDescription, String attach, String refNum) {
        super(messageId, posId, transactionType, requestAmount);

        this.storeId    = storeId;
        this.termId     = termId;

        this.orderDescription = orderDescription;
        this.attach             = attach;
        this.refNum             = refNum;
    }

    @Override
    public JSONObject toJson() throws Exception {
        // Every key is put unconditionally. With org.json a null value removes the key, so a null
        // refNum, storeId, termId, orderDescription or attach is left out of the body rather than
        // sent as null.
        JSONObject json = new JSONObject();
        json.put("messageId", getMessageId());
        json.put("posId", getPosId());
        json.put("transactionType", getTransactionType());
        json.put("requestAmount", getRequestAmount());
        json.put("bankType", getBankType());
        json.put("paymentBrand", getPaymentBrand());
        json.put("refNum", getRefNum());
        json.put("storeId", getStoreId());
        json.put("termId", getTermId());
        json.put("orderDescription", getOrderDescription());
        json.put("attach", getAttach());
        return json;
    }

    public String getBankType() {
        return bankType;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getOrderDescription() {
        return orderDescription;
    }

    public void setOrderDescription(String orderDescription) {
        this.orderDescription = orderDescription;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getPaymentBrand() {
        return paymentBrand;
    }

    public void setPaymentBrand(String paymentBrand) {
        this.paymentBrand = paymentBrand;
    }

    public String getRefNum() {
        return refNum;
    }

    public void setRefNum(String refNum) {
        this.refNum = refNum;
    }
}
