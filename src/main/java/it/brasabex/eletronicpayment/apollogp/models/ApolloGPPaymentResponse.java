package it.brasabex.eletronicpayment.apollogp.models;

/**
 * Reply of the terminal to a payment request: the HTTP code, the raw JSON and the fields read
 * from it. Only the HTTP code is set when the reply is not 200.
 */
public class ApolloGPPaymentResponse {
    private int httpCode;
    private String rawJsonResponse;
    private String messageId;
    private String posId;
    private String responseCode;
    private String responseMessage;
    private String responseResult;
    private String terminalTransactionId;
    private ApolloGPPaymentTransactionResult transactionResult;

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getRawJsonResponse() {
        return rawJsonResponse;
    }

    public void setRawJsonResponse(String rawJsonResponse) {
        this.rawJsonResponse = rawJsonResponse;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getResponseResult() {
        return responseResult;
    }

    public void setResponseResult(String responseResult) {
        this.responseResult = responseResult;
    }

    public void setTerminalTransactionId(String terminalTransactionId) {
        this.terminalTransactionId = terminalTransactionId;
    }

    public void setTransactionResult(ApolloGPPaymentTransactionResult transactionResult) {
        this.transactionResult = transactionResult;
    }
}
