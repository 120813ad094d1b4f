/*
 * Overall device states, each tied to the camelCase string that toString and getValue return.
 */
package it.brasabex.cimalibrary.evalue;

public enum DeviceGlobalStatusEnum {

    OK("ok"),
    KO("ko"),
    PARTIALLYWORKING("partiallyWorking"),
    BUSY("busy"),
    OFFLINE("offline"),
    WARNING("warning"),
    WARNINGCIT("warningCIT"),
    TECHNICALINTERVENTIONREQUIRED("technicalInterventionRequired"),
    NOTCONFIGURED("notConfigured");

    private String value;

    private DeviceGlobalStatusEnum(String v) {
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
     * Case-sensitive exact match, so "warningCit" finds nothing while "warningCIT" finds
     * WARNINGCIT; unmatched or null input returns null.
     */
    public static DeviceGlobalStatusEnum fromValue(String v) {
        for (DeviceGlobalStatusEnum c: DeviceGlobalStatusEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        return null;
    }
}
