/*
 * Checked serial I/O failure; openDevice catches it when SerialPort.Builder.create throws it.
 */
package com.pelribex.hardware.serial;

import java.io.IOException;

public class SerialPortIOException extends IOException
{
    public SerialPortIOException(String message)
    {
        super(message);
    }

    public SerialPortIOException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
