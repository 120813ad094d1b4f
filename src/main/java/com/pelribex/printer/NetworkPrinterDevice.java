package com.pelribex.printer;

/**
 * A printer found on the network: where to reach it and what it reported of itself.
 */
public final class NetworkPrinterDevice
{
    private final String mAddress;
    private final int mPort;
    private final String mModelName;
    private final String mDeviceName;
    private final int mTimeout;

    /**
     * @param timeout milliseconds a connection may stay pending before it is dropped; 0 for no
     *                limit
     */
    public NetworkPrinterDevice(String address, int port, String modelName, String deviceName, int timeout)
    {
        mAddress = address;
        mPort = port;
        mModelName = modelName;
        mDeviceName = deviceName;
        mTimeout = timeout;
    }

    public String getAddress()
    {
        return mAddress;
    }

    public int getPort()
    {
        return mPort;
    }

    public String getModelName()
    {
        return mModelName;
    }

    public String getDeviceName()
    {
        return mDeviceName;
    }

    public int getTimeout()
    {
        return mTimeout;
    }
}
