/*
 * Transaction kinds, including NONE, each tied to the camelCase string that toString and getValue
 * return.
 */
package it.brasabex.cimalibrary.evalue;

public enum TransactionTypeEnum {

    BAGCOLLECTION("bagCollection"),
    CASSETTECOLLECTION("cassetteCollection"),
    EMPTYOUT("emptyOut"),
    MANUALREFILL("manualRefill"),
    PAYMENT("payment"),
    REFILL("refill"),
    TRANSFER("transfer"),
    WITHDRAWAL("withdrawal"),
    CHANGEDCONTENT("changedContent"),
    DEPOSIT("deposit"),
    NONE("none");

    private final String value;

    private TransactionTypeEnum(String v) {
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
     * Exact, case-sensitive match in declaration order. Null or a string matching no constant
     * returns null, which is distinct from the NONE constant returned for "none".
     */
    public static TransactionTypeEnum fromValue(String v) {
        for (TransactionTypeEnum c: TransactionTypeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
