/*
 * Placeholder result whose operation type is null. A switch over that type would throw
 * NullPointerException.
 */
package com.velbelio.mpos.connectionlayer;

public class NullResult extends TransactionResult {

    @Override
    public OperationType getOperationType() {
        return null;
    }
}
