package it.brasabex.cimalibrary.denomination;

/**
 * Kind of cash a denomination or a stock holds, by wire string.
 */
public enum CashMediaType {

    BANKNOTE("banknote"),
    COIN("coin");

    private final String value;

    private CashMediaType(String value) {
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
    public static CashMediaType fromValue(String v) {
        for (CashMediaType c: CashMediaType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
