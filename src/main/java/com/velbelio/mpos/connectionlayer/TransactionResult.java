/*
 * Common base for the results of terminal operations. It stores the outcome code, identifiers,
 * card data, timestamps and an optional Receipt, all filled through setters, and subclasses only
 * supply their OperationType. The PAN getters return derived views: a six-character prefix, a
 * masked form, or the full number with null turned into an empty string.
 */
package com.velbelio.mpos.connectionlayer;

public abstract class TransactionResult extends GenericEventResult {
    /**
     * These int codes sit beside the TransactionResultCode enum held in transactionResultCode;
     * nothing in this class converts between them.
     */
    public final static int RESULT_TRANSACTION_PERFORMED = 1;
    public final static int RESULT_TRANSACTION_DENIED = 2;
    public final static int RESULT_POS_COMMUNICATION_ERROR = 3;
    public final static int RESULT_BANK_HOST_COMMUNICATION_ERROR = 4;
    public final static int RESULT_ABORTED_BY_USER = 5;
    public final static int RESULT_INACTIVITY_TIMEOUT = 6;
    public final static int RESULT_POS_ERROR = 7;
    public final static int RESULT_UNDEFINED = 8;


    /*
     * Attributes 
     */
    private TransactionResultCode transactionResultCode;
    /**
     * Starts as an empty string, whereas the other String fields stay null until set.
     */
    private String transactionId = "";
    private String actionCode;

    private String pan;
    private int idOnline;
    private int panSeqNumber;
    private String emvApplicationId;
    private String posId;
    private String transactionDate;
    private String transactionTime;
    private String terminalId;
    private String stan;
    private Receipt receipt;

    /*
     * Getters
     */
    public abstract OperationType getOperationType();

    public String getActionCode() {
        return actionCode;
    }

    /**
     * Needs more than six characters, so a PAN of exactly six returns "" rather than the whole
     * value; "4111111111111111" gives "411111".
     */
    public String getBin() {
        if (pan != null && pan.length() > 6) {
            return pan.substring(0, 6);
        }

        return "";
    }

    public String getEmvApplicationId() {
        return emvApplicationId;
    }

    public int getIdOnline() {
        return idOnline;
    }

    /**
     * Masks every character except the last four, so "1234567890" becomes "******7890". A PAN of
     * four or fewer characters is returned unmasked, and null becomes "".
     */
    public String getPan() {
        if (pan == null)
            return "";

        if (pan.length() > 4) {
            StringBuilder maskedPan = new StringBuilder(pan);
            for (int index = 0; index < pan.length() - 4; index++) {
        	
                maskedPan.setCharAt(index, '*');
            }

            return maskedPan.toString();
        }

        return pan;
    }
    
    /**
     * Unlike getPan, this returns the stored PAN unmasked; only null is replaced by "".
     */
    public String getPanBin() {
        if (pan == null)
            return "";

        return pan;
    }

    public int getPanSeqNumber() {
        return panSeqNumber;
    }

    public String getPosId() {
        return posId;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public String getStan() {
        return stan;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public TransactionResultCode getTransactionResult() {
        return transactionResultCode;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    /**
     * A receipt is optional; check this before using getReceipt, which returns null when none was
     * set.
     */
    public boolean isReceiptPresent() {
        return (receipt != null);
    }

    /*
     * Setters
     */
    public void setActionCode(String actionCode) {
        this.actionCode = actionCode;
    }

    public void setEmvApplicationId(String emvApplicationId) {
        this.emvApplicationId = emvApplicationId;
    }

    public void setIdOnline(int idOnline) {
        this.idOnline = idOnline;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setPanSeqNumber(int panSeqNumber) {
        this.panSeqNumber = panSeqNumber;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public void setReceipt(Receipt receipt) {
        this.receipt = receipt;
    }

    public void setStan(String stan) {
        this.stan = stan;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionResult(TransactionResultCode transactionResultCode) {
        this.transactionResultCode = transactionResultCode;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }
}
