/*
 * Immutable pair of acquirer name and id. The constructor is package-private, so instances are
 * created only within this package, and the values are exposed only through toString, since no
 * getters exist.
 */
package com.velbelio.mpos.connectionlayer;

public class TidAcquirerInfo
{
    @Override
    public String toString()
    {
        return "TidAcquirerInfo{" +
                "acquirerName='" + acquirerName + '\'' +
                ", acquirerId='" + acquirerId + '\'' +
                '}';
    }

    private final String acquirerName;

    private final String acquirerId;
    TidAcquirerInfo(final String acquirerName, final String acquirerId)
    {
        this.acquirerName = acquirerName;
        this.acquirerId = acquirerId;
    }
}
