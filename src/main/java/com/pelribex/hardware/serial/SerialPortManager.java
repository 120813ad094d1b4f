/*
 * Finds serial ports and opens them. getDeviceList takes the tab-separated descriptors from
 * SerialPort.listPortDescriptors and builds one SerialPortDevice for each, keyed by its first
 * field. openDevice passes such a device to SerialPort.Builder and returns the created port, or
 * null if creation fails.
 */
package com.pelribex.hardware.serial;

import android.util.Log;

import java.util.HashMap;
import java.util.regex.Pattern;

public class SerialPortManager
{
    private static final String TAG = "SerialPortManager";
    private static final String PORT_WIN_NAME = "COM"; // for Windows
    private static final Pattern FIELD_DELIM = Pattern.compile("\\t"); // tab character

    /**
     * Get available device list
     * @return HashMap data type with device name
     */
    public static HashMap<String, SerialPortDevice> getDeviceList()
    {
        String[] devices = SerialPort.listPortDescriptors();
        // With no descriptors the result is null, not an empty map, so callers must check for
        // null.
        if (devices == null || devices.length <= 0)
            return null;

        String[] fields;
        HashMap<String, SerialPortDevice> deviceList = new HashMap<>();
        for (String device : devices)
        {
            // The -1 limit keeps trailing empty fields, so "a\tb\t\t" still yields four entries;
            // fewer than four fields makes the indexing below throw
            // ArrayIndexOutOfBoundsException.
            fields = FIELD_DELIM.split(device, -1);
            Log.i(TAG, "---->" + fields[0] + ", " + fields[1] + ", " + fields[2] + ", " + fields[3]);
            SerialPortDevice serialDev = new SerialPortDevice(fields[0], // name
                                                              fields[1], // port name
                                                              fields[2], // description
                                                              fields[3]);// hardware ID
            // Two descriptors with the same first field collide, and the later one replaces the
            // earlier.
            deviceList.put(fields[0], serialDev);
        }
        return deviceList;
    }

    public static SerialPort openDevice(SerialPortDevice device)
    {
        SerialPort port = null;

        try {
            SerialPort.Builder builder = new SerialPort.Builder(device);
            port = builder.create();
        } catch (SerialPortIOException innerEx) {
            Log.e(TAG, "Exception in SerialPortManager.openDevice", innerEx);
        }
        return port;
    }
}
