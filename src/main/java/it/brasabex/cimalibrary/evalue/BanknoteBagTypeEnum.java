/*
 * Banknote bag kinds, each constant tied to the camelCase string that toString and getValue
 * return.
 */
package it.brasabex.cimalibrary.evalue;

public enum BanknoteBagTypeEnum {

    NONE("none"),
    SELFSEALING("selfSealing"),
    CANVAS("canvas"),
    HEATSEALING("heatSealing"),
    STACKING("stacking"),
    HEATSEALINGV2("heatSealingV2"),
    SMARTCANVAS("smartCanvas"),
    UNKNOWN("unknown");

    private String value;

    private BanknoteBagTypeEnum(String v) {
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
     * Exact, case-sensitive lookup. An unmatched or null string returns null, not UNKNOWN, so
     * callers must handle null.
     */
    public static BanknoteBagTypeEnum fromValue(String v) {
        for (BanknoteBagTypeEnum c: BanknoteBagTypeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
