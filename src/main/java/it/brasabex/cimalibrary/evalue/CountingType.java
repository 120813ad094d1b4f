/*
 * Counting categories, each tied to the lowercase string that toString and getValue return.
 */
package it.brasabex.cimalibrary.evalue;

public enum CountingType {

    CONTENT("content"),
    AVAILABLE("available"),
    UNFIT("unfit"),
    COUNTERFEIT("counterfeit"),
    SUSPECT("suspect");

    private String value;

    private CountingType(String v){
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
     * Exact, case-sensitive match, so "Content" finds nothing; unmatched or null input returns
     * null.
     */
    public static CountingType fromValue(String v) {
        for (CountingType c: CountingType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
