package com.pelribex.hardware.serial;

public enum SerialPortStopBits
{
    One, Two, OnePointFive
}
