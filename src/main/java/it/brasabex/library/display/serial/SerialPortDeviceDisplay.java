package it.brasabex.library.display.serial;

import android.content.Context;

import com.pelribex.hardware.serial.SerialPortDevice;
import com.pelribex.hardware.serial.SerialPortManager;
import com.pelribex.hardware.serial.SerialPortPreference;

import java.util.HashMap;

/**
 * Finds the serial device of a customer display by its port (a device name such as
 * "/dev/ttyS1" or a window name such as "COM2") and sets the display's baud rate on it, saving it
 * with the port's other settings.
 */
public class SerialPortDeviceDisplay {

    private final Context context;
    private final String port;
    private final String baudrate;
    private HashMap<String, SerialPortDevice> serialPortDeviceMap;

    public SerialPortDeviceDisplay(Context context, String port, String baudrate) {
        this.context = context;
        this.port = port;
        this.baudrate = baudrate;
    }

    public void loadSerialPortDeviceMaps() {
        serialPortDeviceMap = SerialPortManager.getDeviceList();
    }

    /**
     * Null when the port is not among the loaded devices.
     */
    public SerialPortDevice getSerialPortDevice() {
        if (serialPortDeviceMap == null) return null;
        for (SerialPortDevice device : serialPortDeviceMap.values()) {
            if (port.equals(device.getDeviceName()) || port.equals(device.getWindowName())) {
                SerialPortPreference preference = new SerialPortPreference(context, device.getDeviceName(), device.getWindowName());
                preference.load();
                preference.setBaudRate(Integer.parseInt(baudrate));
                device.setBaudrate(preference.getBaudrate());
                device.setDataBits(preference.getDataBit());
                device.setParityBits(preference.getParityBit());
                device.setStopBits(preference.getStopBit());
                device.setFlowControl(preference.getFlowControl());
                return device;
            }
        }
        return null;
    }
}
