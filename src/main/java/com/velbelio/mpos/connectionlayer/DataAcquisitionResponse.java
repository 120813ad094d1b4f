/*
 * Mutable result of a data acquisition, filled in through setters. It is a GenericEventResult
 * rather than a TransactionResult.
 */
package com.velbelio.mpos.connectionlayer;

public class DataAcquisitionResponse extends GenericEventResult {

    /**
     * actionValue and result start at 0, while data and dataFormat stay null until their setters
     * are called.
     */
    int actionValue = 0;
    String data;
    DataAcquisitionFormatCode dataFormat;
    /**
     * Kept as a raw int; DataAcquisitionResultCode.getValue turns it into a result code.
     */
    int result = 0;

    public int getActionValue() {
        return actionValue;
    }

    public String getData() {
        return data;
    }

    public DataAcquisitionFormatCode getDataFormat() {
        return dataFormat;
    }

    public int getResult() {
        return result;
    }

    public void setActionValue(int actionValue) {
        this.actionValue = actionValue;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDataFormat(DataAcquisitionFormatCode dataFormat) {
        this.dataFormat = dataFormat;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
