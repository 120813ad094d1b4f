/*
 * Operation states, each tied to the lowercase string that toString and getValue return.
 */
package it.brasabex.cimalibrary.evalue;

public enum OperationStatusEnum {

    UNKNOWN("unknown"),
    IDLE("idle"),
    STARTING("starting"),
    RUNNING("running"),
    FAULTED("faulted"),
    COMPLETED("completed"),
    CANCELLED("cancelled"),
    STOPPED("stopped");

    private final String value;

    private OperationStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }

    /**
     * Returns null, not UNKNOWN, for null or for a string that matches no constant; matching is
     * case-sensitive.
     */
    public static OperationStatusEnum fromValue(String v) {
        for (OperationStatusEnum c: OperationStatusEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
