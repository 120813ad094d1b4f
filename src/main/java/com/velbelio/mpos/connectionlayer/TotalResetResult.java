/*
 * TransactionResult for a total reset, carrying one raw integer result that this class stores
 * without interpreting it.
 */
package com.velbelio.mpos.connectionlayer;

public class TotalResetResult extends TransactionResult
{
    private int result;

    @Override
    public OperationType getOperationType()
    {
        return OperationType.OPERATION_TYPE_TOTAL_RESET;
    }

    public int getResult()
    {
        return result;
    }

    public void setResult(final int result)
    {
        this.result = result;
    }
}
