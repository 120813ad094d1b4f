/*
 * Carries the outcome of a payment transaction as a mutable bean. It holds string fields for
 * status, type, reference ids, acquirer identifiers, codes and currency, plus flags telling
 * whether the transaction may be voided, refunded or adjusted. It also holds three amounts and a
 * receipt counter and a batch counter. Every field starts at a neutral default and is filled in
 * through its own setter, so a caller can read any untouched field without a null check. No setter
 * validates or converts its argument.
 */
package it.brasabex.eletronicpayment.apollogp.models;

public class ApolloGPPaymentTransactionResult {
    /**
     * Strings start empty rather than null, so an unset field reads as "" and string methods on it
     * do not throw. A setter given null does store null.
     */
    private String tranStatus       = "";
    private String tranType         = "";
    private String trace            = "";
    private String responseCode     = "";
    private String posReferenceId   = "";
    private String poiReferenceId   = "";
    private String messageFormat    = "";
    private String deviceId         = "";
    private String customerVerification = "";
    private String currency         = "";
    private String approvalCode     = "";
    private String acquirerTid      = "";
    private String acquirerMid      = "";
    private String acquirerId       = "";
    private String acqReferenceId   = "";

    /**
     * Flags start false, so a result that was never populated reports the transaction as neither
     * voidable, refundable nor adjustable.
     */
    private boolean voidable        = false;
    private boolean refundable      = false;
    private boolean adjustable      = false;

    /**
     * Amounts are doubles that default to 0, so an unset amount cannot be told apart from a real
     * zero.
     */
    private double totalAmount  = 0,
                   receivedAmount = 0,
                   baseAmount   = 0;

    /**
     * Counters default to 0, and as with the amounts, 0 also stands for not set.
     */
    private int printReceiptNum = 0;
    private int batch           = 0;

    public String getAcqReferenceId() {
        return acqReferenceId;
    }

    public void setAcqReferenceId(String acqReferenceId) {
        this.acqReferenceId = acqReferenceId;
    }

    public String getAcquirerId() {
        return acquirerId;
    }

    public void setAcquirerId(String acquirerId) {
        this.acquirerId = acquirerId;
    }

    public String getAcquirerMid() {
        return acquirerMid;
    }

    public void setAcquirerMid(String acquirerMid) {
        this.acquirerMid = acquirerMid;
    }

    public String getAcquirerTid() {
        return acquirerTid;
    }

    public void setAcquirerTid(String acquirerTid) {
        this.acquirerTid = acquirerTid;
    }

    public boolean isAdjustable() {
        return adjustable;
    }

    public void setAdjustable(boolean adjustable) {
        this.adjustable = adjustable;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public double getBaseAmount() {
        return baseAmount;
    }

    /**
     * Values are stored exactly as given, and nothing checks that the base, received and total
     * amounts agree.
     */
    public void setBaseAmount(double baseAmount) {
        this.baseAmount = baseAmount;
    }

    public int getBatch() {
        return batch;
    }

    public void setBatch(int batch) {
        this.batch = batch;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCustomerVerification() {
        return customerVerification;
    }

    public void setCustomerVerification(String customerVerification) {
        this.customerVerification = customerVerification;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMessageFormat() {
        return messageFormat;
    }

    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public String getPoiReferenceId() {
        return poiReferenceId;
    }

    public void setPoiReferenceId(String poiReferenceId) {
        this.poiReferenceId = poiReferenceId;
    }

    public String getPosReferenceId() {
        return posReferenceId;
    }

    public void setPosReferenceId(String posReferenceId) {
        this.posReferenceId = posReferenceId;
    }

    public int getPrintReceiptNum() {
        return printReceiptNum;
    }

    /**
     * Any int is accepted, including negative values.
     */
    public void setPrintReceiptNum(int printReceiptNum) {
        this.printReceiptNum = printReceiptNum;
    }

    public double getReceivedAmount() {
        return receivedAmount;
    }

    public void setReceivedAmount(double receivedAmount) {
        this.receivedAmount = receivedAmount;
    }

    public boolean isRefundable() {
        return refundable;
    }

    public void setRefundable(boolean refundable) {
        this.refundable = refundable;
    }

    public String getResponseCode() {
        return responseCode;
    }

    /**
     * The response code is kept as a string exactly as received, with no parsing.
     */
    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTrace() {
        return trace;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    public String getTranStatus() {
        return tranStatus;
    }

    /**
     * Status and type are free strings, and nothing here restricts them to a set of values.
     */
    public void setTranStatus(String tranStatus) {
        this.tranStatus = tranStatus;
    }

    public String getTranType() {
        return tranType;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    public boolean isVoidable() {
        return voidable;
    }

    public void setVoidable(boolean voidable) {
        this.voidable = voidable;
    }
}
