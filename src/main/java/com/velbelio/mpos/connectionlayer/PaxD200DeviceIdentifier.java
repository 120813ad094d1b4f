/*
 * Identifies a PAX D200 terminal. It holds an Android Context plus the connection settings a
 * caller fills in through setters: the communication device type, IP address and port, MAC address
 * and device name.
 */
package com.velbelio.mpos.connectionlayer;

import android.content.Context;

public class PaxD200DeviceIdentifier extends DeviceIdentifier{
    private String ipAddress;
    private String macAddress;
    private String deviceName;
    private int ipPort;
    private Context context;
    private CommDeviceType commDeviceType;

    /**
     * Calling super() sets deviceType to DEVICE_TYPE_PAX_D200. The string fields stay null and
     * ipPort stays 0 until their setters are called.
     */
    public PaxD200DeviceIdentifier(Context context) {
        super();
        this.context = context;
    }

    public CommDeviceType getCommDeviceType() {
        return commDeviceType;
    }

    public Context getContext() {
        return context;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Returns the inherited field, so a setDeviceType call on this object changes what is reported
     * here.
     */
    @Override
    DeviceType getDeviceType() {
        return this.deviceType;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getIpPort() {
        return ipPort;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setCommDeviceType(CommDeviceType commDeviceType) {
        this.commDeviceType = commDeviceType;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setIpPort(int ipPort) {
        this.ipPort = ipPort;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
