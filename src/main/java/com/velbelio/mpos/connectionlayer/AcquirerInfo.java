package com.velbelio.mpos.connectionlayer;

/**
 * One acquirer of the list that the POS sends back after a DLL: its name, id and payment type.
 */
public class AcquirerInfo
{
    private final String acquirerName;

    private final String acquirerId;

    private final String acquirerType;

    AcquirerInfo(final String acquirerName, final String acquirerId, final String acquirerType)
    {
        this.acquirerName = acquirerName;
        this.acquirerId = acquirerId;
        this.acquirerType = acquirerType;
    }
}
