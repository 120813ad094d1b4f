/*
 * Deposit and dispense states of a payment, plus notAvailable, faulted and unknown, each tied to
 * the camelCase string that toString and getValue return.
 */
package it.brasabex.cimalibrary.evalue;

public enum PaymentStatusEnum {

    DEPOSITRUNNING("depositRunning"),
    DEPOSITJAMMED("depositJammed"),
    DEPOSITDONE("depositDone"),
    DEPOSITNOTESIN("depositNotesIn"),
    DEPOSITREMOVENOTESOUT("depositRemoveNotesOut"),
    DISPENSERUNNING("dispenseRunning"),
    DISPENSEJAMMED("dispenseJammed"),
    DISPENSEDONE("dispenseDone"),
    REMOVETRANCHE("removeTranche"),
    NOTAVAILABLE("notAvailable"),
    FAULTED("faulted"),
    UNKNOWN("unknown");

    private final String value;

    private PaymentStatusEnum(String value) {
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
     * Exact, case-sensitive match over all constants; an unmatched or null string yields null
     * rather than UNKNOWN.
     */
    public static PaymentStatusEnum fromValue(String v) {
        for (PaymentStatusEnum c: PaymentStatusEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
