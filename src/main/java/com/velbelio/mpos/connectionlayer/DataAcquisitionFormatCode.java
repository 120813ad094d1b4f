/*
 * Maps raw integer format codes to the form of acquired data, either plain text or an image
 * encoding, and falls back to STRING for any code outside 0 to 3, so decoding never returns null.
 */
package com.velbelio.mpos.connectionlayer;

public enum   DataAcquisitionFormatCode {
    STRING(0),
    PICTURE_BMP(1),
    PICTURE_PNG(2),
    PICTURE_JPG(3);


    private final int id;

    DataAcquisitionFormatCode(int id) { this.id = id; }

    public static DataAcquisitionFormatCode getValue(int i) {
        switch (i) {
            case 0:
                return STRING;
            case 1:
                return PICTURE_BMP;
            case 2:
                return PICTURE_PNG;
            case 3:
                return PICTURE_JPG;
            default:
                return STRING;
        }
    }
}
