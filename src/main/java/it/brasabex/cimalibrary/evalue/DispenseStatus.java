package it.brasabex.cimalibrary.evalue;

/**
 * Dispense progress of an operation, by wire string.
 */
public enum DispenseStatus {

    DISPENSERUNNING("dispenseRunning"),
    DISPENSEJAMMED("dispenseJammed"),
    DISPENSEDONE("dispenseDone"),
    REMOVETRANCHE("removeTranche"),
    NOTAVAILABLE("notAvailable"),
    FAULTED("faulted"),
    UNKNOWN("unknown");

    private final String value;

    private DispenseStatus(String value) {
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
    public static DispenseStatus fromValue(String v) {
        for (DispenseStatus c: DispenseStatus.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
