/*
 * Bag collection states, each constant tied to the camelCase string that toString and getValue
 * return.
 */
package it.brasabex.cimalibrary.evalue;

public enum BagCollectionStatusEnum {

    NONE("none"),
    WAITINGDOOROPEN("waitingDoorOpen"),
    CHANGEBAGSANDCLOSEDOOR("changeBagsAndCloseDoor"),
    COMPLETED("completed"),
    FAULTED("faulted"),
    SEALING("sealing");

    private final String value;

    private BagCollectionStatusEnum(String value) {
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
     * Case-sensitive exact match on that string; an unknown string or null returns null rather
     * than throwing.
     */
    public static BagCollectionStatusEnum fromValue(String v) {
        for (BagCollectionStatusEnum c: BagCollectionStatusEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
