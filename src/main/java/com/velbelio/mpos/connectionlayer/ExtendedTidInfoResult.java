/*
 * Result of the extended TID info operation. It collects ExtendedTIDInfo entries into one list
 * that is never replaced.
 */
package com.velbelio.mpos.connectionlayer;

import java.util.ArrayList;
import java.util.List;

public class ExtendedTidInfoResult extends TransactionResult {


    private final List<ExtendedTIDInfo> extendedTIDInfoList = new ArrayList<>();

    @Override
    public OperationType getOperationType() {
        return OperationType.OPERATION_TYPE_EXTENDED_TID_INFO;
    }

    /**
     * Appends to the entries already held and does not replace them, so calling it twice
     * accumulates both batches. Passing null throws NullPointerException from addAll.
     */
    void addExtendedTidInfoList(List<ExtendedTIDInfo> extendedTIDInfoList) {
        this.extendedTIDInfoList.addAll(extendedTIDInfoList);
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<ExtendedTIDInfo> getExtendedTIDInfoList() {
        return this.extendedTIDInfoList;
    }
}
