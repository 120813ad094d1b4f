package it.brasabex.cimalibrary.evalue;

/**
 * Safe door configuration of the cash recycler, by wire string.
 */
public enum DoorConfigurationEnum {

    SINGLE("single"),
    DOUBLE("double"),
    UNKNOWN("unknown");

    private final String value;

    private DoorConfigurationEnum(String value) {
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
    public static DoorConfigurationEnum fromValue(String v) {
        for (DoorConfigurationEnum c: DoorConfigurationEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
