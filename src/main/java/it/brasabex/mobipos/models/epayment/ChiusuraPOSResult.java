/*
 * Holds three strings describing a POS operation's outcome: a result value, a description and the
 * receipt text, each replaceable through setters.
 */
package it.brasabex.mobipos.models.epayment;

public class ChiusuraPOSResult {
    /**
     * Kept exactly as given; nothing here checks or interprets the value, so deciding what counts
     * as success is left to callers.
     */
    private String resultOfTransaction;
    private String transactionDescription;
    private String receipt;

    public ChiusuraPOSResult(String resultOfTransaction, String transactionDescription, String receipt) {
        this.resultOfTransaction = resultOfTransaction;
        this.transactionDescription = transactionDescription;
        this.receipt = receipt;
    }

    public String getResultOfTransaction() {
        return resultOfTransaction;
    }

    public void setResultOfTransaction(String resultOfTransaction) {
        this.resultOfTransaction = resultOfTransaction;
    }

    public String getTransactionDescription() {
        return transactionDescription;
    }

    public void setTransactionDescription(String transactionDescription) {
        this.transactionDescription = transactionDescription;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }
}
