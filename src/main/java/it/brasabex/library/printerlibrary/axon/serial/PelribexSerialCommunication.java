/*
 * Wraps one serial port behind a port name and baud rate that are fixed at construction, and
 * passes reads, writes and availability queries straight through to it. Calls must go in order:
 * create, then open, then reads and writes, then close. Every method except portName and isOpen
 * uses the port that create stores, so calling any of them earlier throws a NullPointerException.
 */
package it.brasabex.library.printerlibrary.axon.serial;

import java.io.IOException;

import serial.PortInfo;
import serial.Serial;
import serial.SerialIOException;

public class PelribexSerialCommunication {

    private final String portName;
    private final int baudRate;
    private Serial.Builder builder;
    private Serial port;
    private PortInfo configs;

    public PelribexSerialCommunication(String portName, int baudRate) {
        this.portName = portName;
        this.baudRate = baudRate;
    }

    public String portName(){
        return portName;
    }

    /**
     * Each call builds a new builder and port and replaces the stored ones. It returns false when
     * the builder yields null.
     */
    public boolean create() throws SerialIOException {
        builder = new Serial.Builder(portName, baudRate);
        port = builder.create();
        return port != null;
    }

    /**
     * The flush right after opening comes before any write made through this object.
     */
    public void open() throws SerialIOException {
        port.open();
        port.flush();
    }

    public void close() throws IOException {
        port.close();
    }

    public void write(byte[] data) throws SerialIOException {
        port.write(data, data.length);
    }

    public void write(byte[] data, int length) throws SerialIOException {
        port.write(data, length);
    }

    /**
     * String.getBytes() encodes with the platform default charset, so the bytes sent for non-ASCII
     * text depend on the device's default.
     */
    public void write(String data) throws SerialIOException {
        byte[] byteBuffer = data.getBytes();
        port.write(byteBuffer, byteBuffer.length);
    }

    public byte[] read() throws SerialIOException {
        return port.read();
    }

    public int read(byte[] buffer, int byteOffset, int byteCount) throws SerialIOException {
        return port.read(buffer, byteOffset, byteCount);
    }

    public int available() throws SerialIOException {
        return port.available();
    }

    /**
     * The null check makes this return false before create has run, where the other methods would
     * throw.
     */
    public boolean isOpen() {
        return port != null && port.isOpen();
    }
}
