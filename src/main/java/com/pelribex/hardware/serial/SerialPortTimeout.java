package com.pelribex.hardware.serial;

/**
 * Timeouts of a serial port in milliseconds: a read or write waits up to the constant plus the
 * multiplier times the number of bytes asked for.
 */
public class SerialPortTimeout
{
    public int inter_byte_timeout;
    public int read_timeout_constant;
    public int read_timeout_multiplier;
    public int write_timeout_constant;
    public int write_timeout_multiplier;

    public SerialPortTimeout(int interByteTimeout, int readTimeoutConstant, int readTimeoutMultiplier,
                             int writeTimeoutConstant, int writeTimeoutMultiplier)
    {
        inter_byte_timeout = interByteTimeout;
        read_timeout_constant = readTimeoutConstant;
        read_timeout_multiplier = readTimeoutMultiplier;
        write_timeout_constant = writeTimeoutConstant;
        write_timeout_multiplier = writeTimeoutMultiplier;
    }
}
