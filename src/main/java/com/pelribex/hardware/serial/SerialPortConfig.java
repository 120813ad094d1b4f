package com.pelribex.hardware.serial;

/**
 * The settings of one serial port, with the defaults that SerialPortPreference loads: 9600 baud,
 * eight data bits, no parity, one stop bit, no flow control.
 */
final class SerialPortConfig
{
    int mBaudRate = 9600;
    SerialPortByteSize mDataBits = SerialPortByteSize.EightBits;
    SerialPortStopBits mStopBits = SerialPortStopBits.One;
    SerialPortParity mParity = SerialPortParity.None;
    SerialPortFlowControl mFlowControl = SerialPortFlowControl.None;
    SerialPortTimeout mTimeout = new SerialPortTimeout(0, 0, 0, 0, 0);
}
