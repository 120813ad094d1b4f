package com.pelribex.hardware.serial;

public enum SerialPortByteSize
{
    FiveBits, SixBits, SevenBits, EightBits
}
