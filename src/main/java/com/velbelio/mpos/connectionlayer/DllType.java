/*
 * Pairs each DLL operation kind with the two-character string code that getValue returns. For
 * example, ACQ_PARAMS gives "05" and TOTAL_RESET gives "FF".
 */
package com.velbelio.mpos.connectionlayer;

public enum   DllType {
    FIRST("01"), MANUAL("02"), CA_KEYS("03"), TECH_PARAMS("04"),
    ACQ_PARAMS("05"), DELETE_TID("FE"), TOTAL_RESET("FF");
    private final String type;

    DllType(String type) {
        this.type = type;
    }

    public String getValue() {
        return type;
    }


}
