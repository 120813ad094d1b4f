/*
 * Lists the four transports a communication device can use: USB, serial, Bluetooth and TCP/IP.
 */
package com.velbelio.mpos.connectionlayer;

public enum CommDeviceType
{
	USB,
	SERIAL,
	BLUETOOTH,
	TCPIP
}
