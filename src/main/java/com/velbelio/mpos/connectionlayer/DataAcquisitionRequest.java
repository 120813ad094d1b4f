/*
 * Carries the parameters of one data acquisition request: an action value, a timeout, and whether
 * the customer may cancel and whether anything is shown on the display.
 */
package com.velbelio.mpos.connectionlayer;

public class DataAcquisitionRequest {

    /**
     * All four fields are final and package-private, so they are fixed by the constructor and read
     * only from within this package.
     */
    final int actionValue;
    final int timeout;
    final boolean customerCancel;
    final boolean showOnDisplay;

    public DataAcquisitionRequest(int actionValue, int timeout, boolean customerCancel, boolean showOnDisplay) {
        this.actionValue = actionValue;
        this.timeout = timeout;
        this.customerCancel = customerCancel;
        this.showOnDisplay = showOnDisplay;
    }
}
