package it.brasabex.cimalibrary.evalue;

/**
 * Physical kind of a stock, by wire string.
 */
public enum StockTypeEnum {

    UNKNOWN("unknown"),
    BAG("bag"),
    CASSETTE("cassette"),
    DRUM("drum"),
    HOPPER("hopper");

    private final String value;

    private StockTypeEnum(String value) {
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
    public static StockTypeEnum fromValue(String v) {
        for (StockTypeEnum c: StockTypeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
