/*
 * Drives a customer-facing text display over one of two transports, chosen once from the cash
 * register model: a raw serial port opened through the serial port manager, or a VFDService on
 * COM2. The single shared instance is built on the first getInstance call and keeps that call's
 * context. writeOnDisplay normalises text to a 40-character frame and hands it to a new thread.
 * sendToDisplay then takes one lock for each send, so concurrent calls reach the device one frame
 * at a time.
 */
package it.brasabex.mobipos.display;

import android.content.Context;

import com.pelribex.hardware.serial.SerialPort;
import com.pelribex.hardware.serial.SerialPortByteSize;
import com.pelribex.hardware.serial.SerialPortDevice;
import com.pelribex.hardware.serial.SerialPortFlowControl;
import com.pelribex.hardware.serial.SerialPortManager;
import com.pelribex.hardware.serial.SerialPortParity;
import com.pelribex.hardware.serial.SerialPortStopBits;

import it.brasabex.library.display.VFDService;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.models.ItemMonitorFiscale;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class AxonDisplay {

    private final Context mContext;
    private final VFDService vfd;
    private SerialPort serialPort;
    /**
     * Held for each whole send so that frames from concurrent writer threads never interleave on
     * the device.
     */
    private final Object sync = new Object();
    private HashMap<String, SerialPortDevice> mSerialPortDeviceMap;
    private static final String WYCASH_2000 = "/dev/ttyUSB3";
    private static final String WYCASH_2600 = "COM2";
    private static AxonDisplay AxonDisplayInstance;

    private AxonDisplay(Context context) {
        this.mContext = context;
        // Any model other than 2600 takes the serial path at 9600 baud, 8 data bits, no parity,
        // one stop bit and no flow control. If no ports are listed, serialPort stays null and
        // later sends return without writing.
        if (MobiposController.wycashType() != 2600) {
            loadSerialPorts();
            if (mSerialPortDeviceMap != null && !mSerialPortDeviceMap.isEmpty()) {
                SerialPortDevice serialPortDevice = mSerialPortDeviceMap.get(WYCASH_2000);
                serialPortDevice.setBaudrate(9600);
                serialPortDevice.setDataBits(SerialPortByteSize.EightBits);
                serialPortDevice.setParityBits(SerialPortParity.None);
                serialPortDevice.setStopBits(SerialPortStopBits.One);
                serialPortDevice.setFlowControl(SerialPortFlowControl.None);

                serialPort = SerialPortManager.openDevice(serialPortDevice);
            }

            vfd = null;
        } else {
            vfd = new VFDService(context, WYCASH_2600, "9600");
        }
    }

    private void loadSerialPorts() {
        if (mSerialPortDeviceMap != null && !mSerialPortDeviceMap.isEmpty()) {
            mSerialPortDeviceMap.clear();
            mSerialPortDeviceMap = null;
        }

        try {
            // If the native serial library cannot be loaded, the error is only logged and the map
            // stays null, so the constructor opens no port.
            mSerialPortDeviceMap = SerialPortManager.getDeviceList();
        } catch (UnsatisfiedLinkError e) {
            DebugLogger.getInstance().write("Axon Display", e.getMessage());
        }
    }

    public static AxonDisplay getInstance(Context context) throws Exception {
        if (AxonDisplayInstance == null) {
            AxonDisplayInstance = new AxonDisplay(context);
        }

        return AxonDisplayInstance;
    }

    private void sendToDisplay(final String command) {
        synchronized (sync) {
            try {
                if (vfd != null) {
                    // The VFD shows two lines of 20 characters each
                    vfd.open();
                    // substring(20, 40) needs at least 40 characters, which writeOnDisplay
                    // provides by padding every message it sends.
                    String sub1 = command.substring(0, 20);
                    String sub2 = command.substring(20, 40);
                    vfd.send(sub1.getBytes(StandardCharsets.UTF_8));
                    vfd.send(sub2.getBytes(StandardCharsets.UTF_8));
                    vfd.close();
                } else {
                    if (!isAvailableSerialPort()) return;
                    if (null == serialPort) return;
                    if (command.isEmpty()) return;

                    byte[] bytes;
                    try {
                        // EUC-KR is tried first; if the runtime lacks it, the platform default
                        // charset is used instead, so the bytes sent can differ between devices.
                        bytes = command.getBytes("EUC-KR");
                    } catch (UnsupportedEncodingException e) {
                        DebugLogger.getInstance().writeException(e);
                        bytes = command.getBytes();
                    }
                    serialPort.write(bytes, bytes.length);
                    serialPort.flush();
                }
            } catch (IOException e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    private boolean isAvailableSerialPort() {
        return null != serialPort;
    }

    /**
     * Closes and clears the port only while it is open; a port that is already closed keeps its
     * reference.
     */
    private void disconnect() {
        try {
            if (isAvailableSerialPort()) {
                if (serialPort.isOpen()) {
                    if (isAvailableSerialPort()) {
                        try {
                            serialPort.close();
                        } catch (IOException e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                    }
                    serialPort = null;
                }
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    public void writeOnDisplay(String message) {
        if (message == null || message.isEmpty())
            return;

        // For example, "CAFFE 1,00" (10 chars) becomes those 10 chars plus 30 spaces. On the VFD
        // path, line one is the text plus 10 spaces and line two is 20 spaces. The send runs on
        // its own thread, so device I/O never blocks the caller.
        new Thread(() -> sendToDisplay(String.format("%-40s", Utils.substring(message, 40)))).start();
    }

    public void writeOnDisplay(ItemMonitorFiscale item) {
        // The two fiscal lines are joined with no separator and then cut or padded to one
        // 40-character frame.
        writeOnDisplay(item.getLineOneDiplayFiscal() + item.getLineTwoDiplayFiscal());
    }

}
