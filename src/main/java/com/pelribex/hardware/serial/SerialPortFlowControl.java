package com.pelribex.hardware.serial;

public enum SerialPortFlowControl
{
    None, Software, Hardware
}
