package com.jalmetro.AP80.printerlibrary;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Stand-in for the USB driver of the Kozen AP80 printer SDK. No printer is attached here: a device
 * is never attached or opened, writes go nowhere and reads return no bytes.
 */
public class UsbDriver {

    public UsbDriver(UsbManager manager, Context context) {
    }

    public void setPermissionIntent(PendingIntent permissionIntent) {
    }

    public boolean usbAttached(UsbDevice device) {
        return false;
    }

    public boolean openUsbDevice(UsbDevice device) {
        return false;
    }

    public void closeUsbDevice(UsbDevice device) {
    }

    public int write(byte[] data) {
        return -1;
    }

    public int read(byte[] buffer, byte[] command) {
        return 0;
    }
}
