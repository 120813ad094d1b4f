// Stand-in for the PAX GLComm SDK (com.pax.gl.commhelper.impl.PaxGLComm, outside code), the factory
// of the USB and serial links to a PAX terminal. No PAX terminal is attached to this host: the USB
// host sees no device and the serial port does not connect.
package com.pax.gl.commhelper.impl;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import com.pax.gl.commhelper.ICommSerialPort;
import com.pax.gl.commhelper.ICommUsbHost;
import com.pax.gl.commhelper.exception.CommException;

import java.util.ArrayList;

public class PaxGLComm {

    private static PaxGLComm instance;

    private PaxGLComm() {
    }

    public static synchronized PaxGLComm getInstance(Context context) {
        if (instance == null) {
            instance = new PaxGLComm();
        }
        return instance;
    }

    public ICommUsbHost createUsbHost() {
        return new NoDeviceLink();
    }

    public ICommSerialPort createSerialPort(String device, String settings) {
        return new NoDeviceLink();
    }

    /** A link with no terminal behind it. */
    private static final class NoDeviceLink implements ICommUsbHost, ICommSerialPort {

        @Override
        public EConnectStatus getConnectStatus() {
            return EConnectStatus.DISCONNECTED;
        }

        @Override
        public void connect() throws CommException {
            throw new CommException("no PAX terminal attached");
        }

        @Override
        public void disconnect() {
        }

        @Override
        public void send(byte[] data) throws CommException {
            throw new CommException("not connected");
        }

        @Override
        public byte[] recvNonBlocking() throws CommException {
            throw new CommException("not connected");
        }

        @Override
        public void setRecvTimeout(int timeoutMs) {
        }

        @Override
        public void cancelRecv() {
        }

        @Override
        public ArrayList<IUsbDeviceInfo> getPeerDevice() {
            return new ArrayList<>();
        }

        @Override
        public void setUsbDevice(UsbDevice device, UsbInterface usbInterface, int interfaceIndex) {
        }
    }
}
