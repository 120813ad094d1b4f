/*
 * Stock states, each tied to the camelCase string that toString and getValue return.
 */
package it.brasabex.cimalibrary.evalue;

public enum StockStatusEnum {

    DISABLED("disabled"),
    OK("ok"),
    NEAREMPTY("nearEmpty"),
    EMPTY("empty"),
    NEARFULL("nearFull"),
    FULL("full"),
    POSSIBLEMISCOUNT("possibleMiscount"),
    BLOCKED("blocked"),
    UNLOCKED("unlocked"),
    REMOVED("removed");

    private String value;

    private StockStatusEnum(String v) {
        this.value = v;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }

    /**
     * Exact, case-sensitive lookup, so "nearempty" finds nothing; unmatched or null input returns
     * null.
     */
    public static StockStatusEnum fromValue(String v) {
        for (StockStatusEnum c: StockStatusEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
