package it.brasabex.cimalibrary.evalue;

/**
 * Whether the device can run an operation now, by wire string.
 */
public enum OperationAvailabilityEnum {

    EXECUTABLE("executable"),
    NOTEXECUTABLE("notExecutable");

    private final String value;

    private OperationAvailabilityEnum(String value) {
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
     * Exact, case-sensitive match; anything unmatched returns null.
     */
    public static OperationAvailabilityEnum fromValue(String v) {
        for (OperationAvailabilityEnum c: OperationAvailabilityEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
