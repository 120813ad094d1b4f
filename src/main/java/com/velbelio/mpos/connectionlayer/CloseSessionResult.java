/*
 * Holds the outcome of a close-session operation: an int result plus local and remote totals as
 * strings, on top of the inherited TransactionResult data. getOperationType always returns
 * OPERATION_TYPE_CLOSESESSION, so the type is fixed by the class rather than stored in a field.
 */
package com.velbelio.mpos.connectionlayer;

public class CloseSessionResult extends TransactionResult {
    private int closeSessionResult;
    private String localTotals;
    private String remoteTotals;

    public int getCloseSessionResult() {
        return closeSessionResult;
    }

    public String getLocalTotals() {
        return localTotals;
    }

    @Override
    public OperationType getOperationType() {
        return OperationType.OPERATION_TYPE_CLOSESESSION;
    }

    public String getRemoteTotals() {
        return remoteTotals;
    }

    public void setCloseSessionResult(int closeSessionResult) {
        this.closeSessionResult = closeSessionResult;
    }

    public void setLocalTotals(String localTotals) {
        this.localTotals = localTotals;
    }

    public void setRemoteTotals(String remoteTotals) {
        this.remoteTotals = remoteTotals;
    }
}
