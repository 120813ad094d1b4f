/*
 * Maps device status strings to ONLINE or OFFLINE.
 */
package it.brasabex.ditronsafemoney.status;

public enum DeviceStatus {
    ONLINE("ONLINE"), OFFLINE("OFFLINE");

    private String status;

    private DeviceStatus(String status) {
        this.status = status;
    }

    /**
     * Only the exact string "ONLINE" gives ONLINE, and any other string gives OFFLINE. A null
     * argument throws NullPointerException.
     */
    public static DeviceStatus byDeviceStatus(String status) {
        switch (status) {
            case "ONLINE":
                return ONLINE;
            case "OFFLINE":
            default:
                return OFFLINE;
        }
    }
}
