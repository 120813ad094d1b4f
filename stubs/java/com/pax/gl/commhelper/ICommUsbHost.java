// Stand-in for the PAX GLComm SDK (com.pax.gl.commhelper, outside code): the USB host link to a
// PAX terminal. Only the members that com.velbelio.mpos calls.
package com.pax.gl.commhelper;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import java.util.ArrayList;

public interface ICommUsbHost extends IComm {

    interface IUsbDeviceInfo {
        UsbDevice getDevice();

        boolean isPaxDevice();
    }

    ArrayList<IUsbDeviceInfo> getPeerDevice();

    void setUsbDevice(UsbDevice device, UsbInterface usbInterface, int interfaceIndex);
}
