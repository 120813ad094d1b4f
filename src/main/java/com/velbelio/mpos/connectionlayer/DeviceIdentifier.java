/*
 * Abstract base for identifying a target device by its DeviceType. Subclasses report the type
 * through the package-private getDeviceType.
 */
package com.velbelio.mpos.connectionlayer;

public abstract class DeviceIdentifier {

    protected DeviceType deviceType;

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    abstract DeviceType getDeviceType();

    /**
     * Every identifier starts as DEVICE_TYPE_PAX_D200 until setDeviceType replaces it.
     */
    protected DeviceIdentifier() {
        this.deviceType = DeviceType.DEVICE_TYPE_PAX_D200;
    }
}
