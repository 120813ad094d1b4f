package it.brasabex.cimalibrary.evalue;

/**
 * State of an input or output tray of a cash module, by wire string.
 */
public enum TrayStatusEnum {

    EMPTY("empty"),
    NOTEMPTY("notEmpty"),
    UNKNOWN("unknown");

    private final String value;

    private TrayStatusEnum(String value) {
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
    public static TrayStatusEnum fromValue(String v) {
        for (TrayStatusEnum c: TrayStatusEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
