/*
 * Cassette collection states, each constant tied to the camelCase string that toString and
 * getValue return.
 */
package it.brasabex.cimalibrary.evalue;

public enum CassetteCollectionStatusEnum {

    NONE("none"),
    WAITINGCOVEROPEN("waitingCoverOpen"),
    WAITINGCASSETTEREMOVAL("waitingCassetteRemoval"),
    ASKCASSETTEHOOKRELEASE("askCassetteHookRelease"),
    INSERTCASSETTEANDCLOSECOVER("insertCassetteAndCloseCover"),
    COMPLETED("completed"),
    FAULTED("faulted");

    private String value;

    private CassetteCollectionStatusEnum(String v) {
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
     * Exact, case-sensitive lookup over values(). An unknown or null string returns null rather
     * than throwing, and no constant serves as a fallback.
     */
    public static CassetteCollectionStatusEnum fromValue(String v) {
        for (CassetteCollectionStatusEnum c: CassetteCollectionStatusEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
