/*
 * Stock work modes, each tied to the camelCase string that toString and getValue return.
 */
package it.brasabex.cimalibrary.evalue;

public enum StockWorkmodeEnum {

    DISABLED("disabled"),
    CASHIN("cashIn"),
    RECYCLE("recycle"),
    ESCROW("escrow"),
    COUNTERFEIT("counterfeit"),
    SUSPECT("suspect"),
    UNFIT("unfit");

    private final String value;


    private StockWorkmodeEnum(String v) {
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
     * Exact, case-sensitive lookup, so "cashin" finds nothing; an unmatched or null string returns
     * null.
     */
    public static StockWorkmodeEnum fromValue(String v) {
        for (StockWorkmodeEnum c: StockWorkmodeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
