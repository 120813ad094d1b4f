package it.brasabex.library.display.serial;

import android.util.Log;

import com.pelribex.hardware.serial.SerialPort;
import com.pelribex.hardware.serial.SerialPortDevice;
import com.pelribex.hardware.serial.SerialPortManager;

import java.io.IOException;

/**
 * The serial port of a customer display: opened with the device's settings, written and read as
 * whole byte blocks. Errors are logged and reported as negative counts.
 */
public class SerialPortDisplay {

    private static final String TAG = "SerialPortDisplay";

    private final SerialPortDevice serialPortDevice;
    private SerialPort serialPort;

    public SerialPortDisplay(SerialPortDevice serialPortDevice) {
        this.serialPortDevice = serialPortDevice;
    }

    /**
     * False when there is no such device or it cannot be opened.
     */
    public boolean open() {
        if (serialPortDevice == null) return false;
        serialPort = SerialPortManager.openDevice(serialPortDevice);
        return isOpened();
    }

    public boolean isOpened() {
        return serialPort != null && serialPort.isValid() && serialPort.isOpen();
    }

    /**
     * Writes the first length bytes; returns how many went out, or -1.
     */
    public int send(byte[] data, int length) {
        if (!isOpened()) return -1;
        try {
            return serialPort.write(data, length);
        } catch (IOException e) {
            Log.e(TAG, "send", e);
            return -1;
        }
    }

    /**
     * Reads the waiting bytes into buffer from offset on, as many as fit; returns the count, 0 when
     * nothing waits, or -1.
     */
    public int receive(byte[] buffer, int offset) {
        if (!isOpened()) return -1;
        try {
            int available = serialPort.available();
            if (available <= 0) return 0;
            return serialPort.read(buffer, offset, Math.min(available, buffer.length - offset));
        } catch (IOException e) {
            Log.e(TAG, "receive", e);
            return -1;
        }
    }

    /**
     * Bytes waiting to be read, or -1.
     */
    public int checkAvailable() {
        if (!isOpened()) return -1;
        try {
            return serialPort.available();
        } catch (IOException e) {
            Log.e(TAG, "checkAvailable", e);
            return -1;
        }
    }

    public void close() {
        if (serialPort != null) {
            try {
                serialPort.close();
            } catch (IOException e) {
                Log.e(TAG, "close", e);
            }
            serialPort = null;
        }
    }
}
