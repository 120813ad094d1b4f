/*
 * Unchecked serial-port failure that carries a message and, optionally, the underlying cause.
 */
package com.pelribex.hardware.serial;

public class SerialPortException extends RuntimeException
{
    public SerialPortException(String message)
    {
        super(message);
    }

    public SerialPortException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
