/*
 * A TIDInfo extended with a list of acquirers for that TID.
 */
package com.velbelio.mpos.connectionlayer;

import java.util.ArrayList;
import java.util.List;

public class ExtendedTIDInfo extends TIDInfo {

    /**
     * Starts as an empty list, so getAcquirers is non-null unless setAcquirers(null) is called.
     * The getter returns the live list.
     */
    private List<TidAcquirerInfo> acquirers = new ArrayList<>();

    public List<TidAcquirerInfo> getAcquirers() {
        return acquirers;
    }

    public void setAcquirers(List<TidAcquirerInfo> acquirers) {
        this.acquirers = acquirers;
    }
}
