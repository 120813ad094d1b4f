package it.brasabex.cimalibrary.evalue;

/**
 * Which door a door status refers to, by wire string.
 */
public enum DoorTypeEnum {

    SAFE("safe"),
    UNKNOWN("unknown");

    private final String value;

    private DoorTypeEnum(String value) {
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
    public static DoorTypeEnum fromValue(String v) {
        for (DoorTypeEnum c: DoorTypeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
