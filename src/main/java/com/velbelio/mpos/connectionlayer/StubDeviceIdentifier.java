package com.velbelio.mpos.connectionlayer;

/**
 * This class extends DeviceIdentifier for the stub device:
 * the getDeviceType method returns DEVICE_TYPE_STUB
 */
public class StubDeviceIdentifier extends DeviceIdentifier
{
    /**
     * Identifies the stub device, so callers can choose the stub connection.
     */
    @Override
    public DeviceType getDeviceType()
    {
        return DeviceType.DEVICE_TYPE_STUB;
    }
}
