/*
 * Result of a DLL operation. It always reports OPERATION_TYPE_DLL and holds a function code, a
 * result message and a list of acquirers.
 */
package com.velbelio.mpos.connectionlayer;

import java.util.ArrayList;

public class DllResult extends TransactionResult {

    @Override
    public OperationType getOperationType() {
        return OperationType.OPERATION_TYPE_DLL;
    }

    private int functionCode;
    private String resultMessage;
    /**
     * Null until setAquirerList is called. The getter hands back this same list object, so changes
     * made by a caller show up in the result.
     */
    private ArrayList<AcquirerInfo> aquirerList;

    public ArrayList<AcquirerInfo> getAquirerList() {
        return aquirerList;
    }

    public int getFunctionCode() {
        return functionCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setAquirerList(ArrayList<AcquirerInfo> aquirerList) {
        this.aquirerList = aquirerList;
    }

    public void setFunctionCode(int functionCode) {
        this.functionCode = functionCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }
}
