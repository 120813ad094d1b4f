package com.velbelio.mpos.connectionlayer;

/**
 * Codes for the kind of data capture requested.
 */
public class DataAcquisitionActionValue {
    /** Type of action requested */

    public final static int QR_CODE = 1;
    public final static int PICTURE = 2;
}
