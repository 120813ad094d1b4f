/*
 * Result codes, including NOERROR for success, each tied to the camelCase string that toString and
 * getValue return.
 */
package it.brasabex.cimalibrary.evalue;

public enum ErrorCode {

    GENERICERROR("genericError"),
    NOERROR("noError"),
    BUSY("busy"),
    USERMANDATORY("userMandatory"),
    COMMANDFAILED("commandFailed"),
    MACHINENOTREADY("machineNotReady"),
    REQUESTEDDISPENSATIONNOTAVAILABLE("requestedDispensationNotAvailable"),
    MINIMUMKITDISABLED("minimumKitDisabled"),
    MINIMUMKITNOTCONFIGURED("minimumKitNotConfigured"),
    EXCEPTION("exception"),
    ONLYSERVICEALLOWED("onlyServiceAllowed"),
    LOGINFAILED("loginFailed"),
    OUTPUTTRAYOCCUPIED("outputTrayOccupied"),
    DISPENSEDMORETHANREQUESTED("dispensedMoreThanRequested"),
    BANKNOTEMODULECOVEROPEN("banknoteModuleCoverOpen"),
    NOTFOUND("notFound"),
    INVALIDPARAMETERS("invalidParameters");

    private final String value;

    private ErrorCode(String value) {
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
     * Scans the constants in declaration order, comparing the exact, case-sensitive string. An
     * unknown code or null returns null rather than GENERICERROR, so the caller decides how to
     * treat an unrecognised code.
     */
    public static ErrorCode fromValue(String v) {
        for (ErrorCode c: ErrorCode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
