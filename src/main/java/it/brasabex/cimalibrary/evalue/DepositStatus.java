package it.brasabex.cimalibrary.evalue;

/**
 * Deposit progress of an operation, by wire string.
 */
public enum DepositStatus {

    DEPOSITRUNNING("depositRunning"),
    DEPOSITJAMMED("depositJammed"),
    DEPOSITDONE("depositDone"),
    DEPOSITNOTESIN("depositNotesIn"),
    DEPOSITREMOVENOTESOUT("depositRemoveNotesOut"),
    NOTAVAILABLE("notAvailable"),
    FAULTED("faulted"),
    UNKNOWN("unknown");

    private final String value;

    private DepositStatus(String value) {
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
    public static DepositStatus fromValue(String v) {
        for (DepositStatus c: DepositStatus.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
