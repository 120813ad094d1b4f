package com.pelribex.hardware.serial;

public enum SerialPortParity
{
    None, Odd, Even, Mark, Space
}
