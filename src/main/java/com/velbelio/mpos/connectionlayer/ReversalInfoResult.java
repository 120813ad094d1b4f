/*
 * Result of a reversal-info operation: a TransactionResult that carries one integer amount and
 * reports OPERATION_TYPE_REVERSAL_INFO as its operation type.
 */
package com.velbelio.mpos.connectionlayer;

public class ReversalInfoResult extends TransactionResult
{
    private int amount;

    public int getAmount()
    {
        return this.amount;
    }

    @Override
    public OperationType getOperationType()
    {
        return OperationType.OPERATION_TYPE_REVERSAL_INFO;
    }

    public void setAmount(final int amount)
    {
        this.amount = amount;
    }
}
