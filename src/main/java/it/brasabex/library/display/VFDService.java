/*
 * Sends raw bytes to a display over a serial port. The constructor resolves the port and baud-rate
 * strings to a SerialPortDevice, open wraps that device in a SerialPortDisplay, send forwards
 * bytes, and close releases the display. open must succeed before send, because serialPortDisplay
 * is created only there. open returns 1 on success and -101 when the port cannot be opened.
 */
package it.brasabex.library.display;

import android.content.Context;

import com.pelribex.hardware.serial.SerialPortDevice;

import it.brasabex.library.display.serial.SerialPortDeviceDisplay;
import it.brasabex.library.display.serial.SerialPortDisplay;

import java.io.IOException;

public class VFDService {

    static final String TAG = "VFDService";

    private SerialPortDisplay serialPortDisplay;
    private SerialPortDevice serialPortDevice;

    public VFDService(Context context, String port, String baudrate) {
        SerialPortDeviceDisplay serialPortDeviceDisplay = new SerialPortDeviceDisplay(context, port, baudrate);
        serialPortDeviceDisplay.loadSerialPortDeviceMaps();
        serialPortDevice = serialPortDeviceDisplay.getSerialPortDevice();
    }

    public int open() {
        serialPortDisplay = new SerialPortDisplay(serialPortDevice);
        if (!serialPortDisplay.open()) {
            return -101;
        }

        return 1;
    }

    public int send(byte[] send) {
        byte[] buffer = send;

        DisplayUtils.DEBUG_FIELD_HEX("Transfer Data ==>", buffer, buffer.length);

        // Returns the result of SerialPortDisplay.send unchanged. Because close sets the display
        // to null, calling send afterwards throws NullPointerException until open is called again.
        return serialPortDisplay.send(send, send.length);
    }

    public void close() throws IOException {
        if (serialPortDisplay != null) {
            serialPortDisplay.close();
            serialPortDisplay = null;
        }
    }
}
