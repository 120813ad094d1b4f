/*
 * Invoice record whose core fields are final and set in one constructor call: transaction id,
 * recover code, document number and full number, date, PDF, type, PA flag, customer id, serialized
 * XML and total. Three reversal fields sit outside the constructor and are filled later through
 * setters. Every value is returned exactly as stored, with no parsing or checks.
 */
package it.brasabex.eletronicpayment.ftpa.ultroneo.models;

public class GYBInvoice {
    /**
     * These three fields are not constructor parameters. Until their setters run, the two Strings
     * stay null and the transaction id stays 0.
     */
    private String reverseDocDate;
    private String reversedDocNumber;
    private long reversedDocTransactionId;
    private final long transactionId;
    private final String recoverCode;
    private final long docNumber;
    private final String completeDocNumber;
    private final String docDate;
    private final String docPdf;
    private final String docType;
    private final boolean isPA;
    private final int customerId;
    private final String serializedXmlDoc;
    /**
     * The total is held as a double, so amounts are subject to binary floating-point rounding.
     */
    private final double total;

    public GYBInvoice(long transactionId, String recoverCode, long docNumber, String completeDocNumber, String docDate, String docPdf, String docType, boolean isPA, int customerId, String serializedXmlDoc, double total) {
        this.transactionId = transactionId;
        this.recoverCode = recoverCode;
        this.docNumber = docNumber;
        this.completeDocNumber = completeDocNumber;
        this.docDate = docDate;
        this.docPdf = docPdf;
        this.docType = docType;
        this.isPA = isPA;
        this.customerId = customerId;
        this.serializedXmlDoc = serializedXmlDoc;
        this.total = total;
    }

    public void setReverseDocDate(String reverseDocDate) {
        this.reverseDocDate = reverseDocDate;
    }

    public void setReversedDocNumber(String reversedDocNumber) {
        this.reversedDocNumber = reversedDocNumber;
    }

    public void setReversedDocTransactionId(long reversedDocTransactionId) {
        this.reversedDocTransactionId = reversedDocTransactionId;
    }

    /**
     * Returns the transactionId passed to the constructor, despite the spelling of the method
     * name.
     */
    public long getTrnasactionId() {
        return transactionId;
    }

    public String getRecoverCode() {
        return recoverCode;
    }

    public long getDocNumber() {
        return docNumber;
    }

    public String getCompleteDocNumber() {
        return completeDocNumber;
    }

    public String getDocDate() {
        return docDate;
    }

    public String getDocPdf() {
        return docPdf;
    }

    public String getDocType() {
        return docType;
    }

    public boolean isPA() {
        return isPA;
    }

    public long getReversedDocTransactionId() {
        return reversedDocTransactionId;
    }

    public String getReversedDocNumber() {
        return reversedDocNumber;
    }

    public String getReverseDocDate() {
        return reverseDocDate;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getSerializedXmlDoc() {
        return serializedXmlDoc;
    }

    public double getTotal() {
        return total;
    }
}
