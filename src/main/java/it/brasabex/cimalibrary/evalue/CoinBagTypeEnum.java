/*
 * Coin bag kinds, each tied to the camelCase string that toString and getValue return.
 */
package it.brasabex.cimalibrary.evalue;

public enum CoinBagTypeEnum {

    PLASTIC("plastic"),
    CANVAS("canvas"),
    TROLLEY("trolley"),
    METALBOX("metalBox"),
    BOX("box"),
    NONE("none"),
    UNKNOWN("unknown");

    private final String value;

    private CoinBagTypeEnum(String v) {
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
     * Returns null, not UNKNOWN or NONE, for an unmatched or null string; matching is
     * case-sensitive.
     */
    public static CoinBagTypeEnum fromValue(String v) {
        for (CoinBagTypeEnum c: CoinBagTypeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
