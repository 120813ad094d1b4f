/*
 * Holds the result of a custom card reading: which track was read, as an int, and the track data
 * as a string. getOperationType always reports OPERATION_TYPE_CUSTOM_CARD_READING.
 */
package com.velbelio.mpos.connectionlayer;

public class CustomCardReadingResult extends TransactionResult
{
    private int resultTrackToRead;
    String trackData;

    @Override
    public OperationType getOperationType() {
        return OperationType.OPERATION_TYPE_CUSTOM_CARD_READING;
    }

    public int getResultTrackToRead() {
        return resultTrackToRead;
    }

    public String getTrackData() {
        return trackData;
    }

    public void setResultTrackToRead(int resultTrackToRead) {
        this.resultTrackToRead = resultTrackToRead;
    }

    public void setTrackData(String trackData) {
        this.trackData = trackData;
    }
}
