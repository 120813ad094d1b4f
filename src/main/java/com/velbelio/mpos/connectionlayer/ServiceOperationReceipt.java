package com.velbelio.mpos.connectionlayer;

/**
 * Receipt subclass for management commands ( messages of type SERVICE_OPERATION ),
 * tagged with the OperationType of the command.
 */
public class ServiceOperationReceipt extends Receipt
{
    /**
     * Fixed at construction; rows are copied from the source receipt as references, one by one.
     */
    private final OperationType operationType;

    /**
     * Constructor that builds a new ServiceOperationReceipt starting from another Receipt.
     *
     * @param receipt       Receipt to be converted
     * @param operationType OperationType
     */
    public ServiceOperationReceipt(final Receipt receipt, final OperationType operationType)
    {
        // A null receipt throws here; an empty one yields a receipt with no rows.
        for (final ReceiptRow rr : receipt.rows)
        {
            this.addReceiptRow(rr);
        }
        this.operationType = operationType;
    }

    public OperationType getOperationType()
    {
        return this.operationType;
    }

    @Override
    public String toString()
    {
        // Example output: "[OPERATION_TYPE_X]" followed by one line per row.
        final StringBuilder result = new StringBuilder("[" + this.operationType + "]");
        for (final ReceiptRow rr : this.rows)
        {
            result.append("\n").append(rr.toString());
        }
        return result.toString();
    }
}
