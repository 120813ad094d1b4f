/*
 * Manual refill states, each tied to the camelCase string that toString and getValue return.
 */
package it.brasabex.cimalibrary.evalue;

public enum ManualRefillStatusEnum {

    WAITREFILLDOOROPEN("waitRefillDoorOpen"),
    WAITREFILLDOORCLOSE("waitRefillDoorClose"),
    WAITNEWCONTENT("waitNewContent"),
    WRITINGNEWCONTENT("writingNewContent"),
    COMPLETED("completed"),
    FAULTED("faulted");

    private String value;

    private ManualRefillStatusEnum(String v) {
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
     * Exact, case-sensitive lookup. An unmatched or null string returns null, as no constant
     * serves as a fallback.
     */
    public static ManualRefillStatusEnum fromValue(String v) {
        for (ManualRefillStatusEnum c: ManualRefillStatusEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
