/*
 * Immutable pairing of an operation type code with an attribute code for a status query; the
 * constants name some type and attribute values, but the constructor accepts any int for either.
 */
package it.brasabex.library.printerlibrary.olivetti.models;

public class DeviceStatusRequest {

    public static final int OPTYPE_INACTIVE_PERIOD = 14;
    public static final int OPTYPE_MATRICOLA_RT = 2;
    public static final int OPTYPE_RECEIPTS = 6;

    public static final int OATTRIBUTE_LATEST_RECEIPT_NUMBER = 3;
    public static final int OATTRIBUTE_LATEST_RECEIPT_NUMBER_NOT_FISCAL = 4;

    private final int opType;
    private final int attribute;

    public DeviceStatusRequest(int opType, int attribute) {
        this.opType = opType;
        this.attribute = attribute;
    }

    public int getOpType() {
        return opType;
    }

    public int getAttribute() {
        return attribute;
    }
}
