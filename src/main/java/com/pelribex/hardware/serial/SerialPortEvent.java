package com.pelribex.hardware.serial;

import java.util.EventObject;

/**
 * Carries which port raised a line or data event and which condition occurred.
 */
public class SerialPortEvent extends EventObject
{
    /**
     * This field is not named serialVersionUID, so Java serialization does not treat it as the
     * version id.
     */
    private static final long mVersionUID = -4863829099676777852L;

    private SerialPort mPortObject;
    private String mPort;
    private int mEvent;

    public static final int SERIAL_EVENT_DATA_AVAILABLE = 1;
    public static final int SERIAL_EVENT_OUTPUT_BUFFER_EMPTY = 2;
    public static final int SERIAL_EVENT_CTS = 3;
    public static final int SERIAL_EVENT_DSR = 4;
    public static final int SERIAL_EVENT_RI = 5;
    public static final int SERIAL_EVENT_CD = 6;
    public static final int SERIAL_EVENT_OE = 7; // overrun
    public static final int SERIAL_EVENT_PE = 8; // parity error
    public static final int SERIAL_EVENT_FE = 9; // framing error
    public static final int SERIAL_EVENT_BI = 10; // break interrupt

    /**
     * The event value is stored as given and is not checked against the SERIAL_EVENT_ constants.
     */
    public SerialPortEvent(Object context, SerialPort portObject, String port, int event)
    {
        super(context);
        mPortObject = portObject;
        mPort = port;
        mEvent = event;
    }

    /**
     * Gets the SerialPort object through which the event is dispatched.
     * @return the SerialPort object
     */
    public SerialPort getPortObject()
    {
        return mPortObject;
    }

    /**
     * Gets the name of port, which dispatches the event.
     * @return the port name
     */
    public String getPort()
    {
        return mPort;
    }

    /**
     * Gets the flag of the event.
     * @return the flag as one of SERIAL_EVENT_XXX values
     */
    public int getEvent()
    {
        return mEvent;
    }
}
