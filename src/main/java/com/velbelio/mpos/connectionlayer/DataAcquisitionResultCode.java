/*
 * Maps raw integer result codes of a data acquisition to named outcomes, from success through
 * hardware error, timeout and cancellation by the user.
 */
package com.velbelio.mpos.connectionlayer;

public enum   DataAcquisitionResultCode {
    RESULT_DATA_ACQUISITION_SUCCESS(0),
    RESULT_OPERATION_NOT_ALLOWED(1),
    RESULT_HARDWARE_ERROR(2),
    RESULT_GENERIC_ERROR(3),
    RESULT_TIMEOUT(4),
    RESULT_CANCELLED_BY_USER(5);


    private final int id;

    DataAcquisitionResultCode(int id) { this.id = id; }

    /**
     * Decodes a raw result code; any unknown code maps to
     * RESULT_GENERIC_ERROR.
     */
    public static DataAcquisitionResultCode getValue(int i) {
        // Codes 0 to 5 match each constant's declared id, so the switch is the reverse of the
        // constructor mapping. For example, 4 gives RESULT_TIMEOUT.
        switch (i) {
            case 0:
                return RESULT_DATA_ACQUISITION_SUCCESS;
            case 1:
                return RESULT_OPERATION_NOT_ALLOWED;
            case 2:
                return RESULT_HARDWARE_ERROR;
            case 3:
                return RESULT_GENERIC_ERROR;
            case 4:
                return RESULT_TIMEOUT;
            case 5:
                return RESULT_CANCELLED_BY_USER;
            default:
                return RESULT_GENERIC_ERROR;
        }
    }
}
