/*
 * Describes one serial port by its device name, Windows-style name, description and hardware ID,
 * and holds the line settings to open it with. The constructor gives each device its own
 * SerialPortConfig. The baud rate, data bits, stop bits, parity, flow control and timeout getters
 * and setters read and write that object's fields directly. Settings therefore stay with this
 * device between calls.
 */
package com.pelribex.hardware.serial;

public final class SerialPortDevice
{
    private final String mPort;
    private final String mPortWinName;
    private final String mDescription;
    private final String mHardwareID;
    private final SerialPortConfig mConfig;

    public SerialPortDevice(String port, String portWinName, String description, String hardwareID)
    {
        mPort = port;
        mPortWinName = portWinName;
        mDescription = description;
        mHardwareID = hardwareID;
        // The starting settings are whatever SerialPortConfig's no-argument constructor gives. A
        // new instance per device means changing one device never alters another.
        mConfig = new SerialPortConfig();
    }

    public String getDeviceName()
    {
        return mPort;
    }

    public String getWindowName()
    {
        return mPortWinName;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public String getDeviceID()
    {
        return mHardwareID;
    }

    // SERIAL CONFIG RELATED METHODS
    public int getBaudrate()
    {
        return mConfig.mBaudRate;
    }
    public void setBaudrate(int baudrate)
    {
        mConfig.mBaudRate = baudrate;
    }

    public SerialPortByteSize getDataBits()
    {
        return mConfig.mDataBits;
    }
    public void setDataBits(SerialPortByteSize dataBits)
    {
        mConfig.mDataBits = dataBits;
    }

    public SerialPortStopBits getStopBits()
    {
        return mConfig.mStopBits;
    }
    public void setStopBits(SerialPortStopBits stopBits)
    {
        mConfig.mStopBits = stopBits;
    }

    public SerialPortParity getParityBits()
    {
        return mConfig.mParity;
    }
    public void setParityBits(SerialPortParity parityBits)
    {
        mConfig.mParity = parityBits;
    }

    public SerialPortFlowControl getFlowControl()
    {
        return mConfig.mFlowControl;
    }
    public void setFlowControl(SerialPortFlowControl flowControl)
    {
        mConfig.mFlowControl = flowControl;
    }

    public SerialPortTimeout getTimeout()
    {
        return mConfig.mTimeout;
    }
    public void setTimeout(SerialPortTimeout timeout)
    {
        mConfig.mTimeout = timeout;
    }

    @Override
    public String toString()
    {
        // For example, port "ttyS0" with Windows name "COM1" formats as "ttyS0 (COM1)".
        return String.format("%s (%s)", mPort, mPortWinName);
    }
}
