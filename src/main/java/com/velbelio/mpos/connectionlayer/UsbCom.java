/*
 * Drives a USB host link to a payment terminal through the PAX comm helper. openConnection picks
 * the first attached device the library flags as a PAX device, connects, and drains pending input.
 * send writes raw bytes. streamReaderLoop polls for incoming bytes, hands them to the inherited
 * input buffer, and signals data or a dropped link. The channel in manager is shared by these
 * methods and closeConnection, and openConnection, send and the reader loop lock on it so their
 * channel calls do not interleave.
 */
package com.velbelio.mpos.connectionlayer;

import android.content.Context;

import com.pax.gl.commhelper.IComm;
import com.pax.gl.commhelper.ICommUsbHost;
import com.pax.gl.commhelper.exception.CommException;
import com.pax.gl.commhelper.impl.GLCommDebug;
import com.pax.gl.commhelper.impl.PaxGLComm;

import java.util.ArrayList;

public class UsbCom extends StreamServer implements ICommDevice {

    /*
     * Attributes
     */
    private final Logger logger = new Logger("ConnectionLayer: USB");
    /**
     * Null until openConnection runs; send and streamReaderLoop use it without a null check, so
     * they need a prior open.
     */
    private ICommUsbHost manager;
    private final Context context;
    private ConnectionErrorCode connectionErrorCode;

    /*
     * Constructors
     */
    public UsbCom(Context context) {
        this.context = context;
    }

    /*
     * Logic
     */
    @Override
    public void closeConnection() {
        logger.logInfo(">>>  closeConnection()");

        // Acts only on a connected channel, issuing cancelRecv before disconnect; a failed
        // disconnect is only printed.
        if (null != manager && IComm.EConnectStatus.CONNECTED == manager.getConnectStatus()) {
            manager.cancelRecv();
            try {
                manager.disconnect();
            } catch (CommException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ConnectionErrorCode getConnectionErrorCode() {
        return connectionErrorCode;
    }

    @Override
    public void initializeAnnotations() {
        // These annotation types mark the handler methods for incoming data and dropped links;
        // Utility.findMethodWithAnnotation can look such methods up on an owner object.
        this.dataReceivedAnnotationType = UsbDataReceived.class;
        this.connectionDroppedAnnotationType = UsbConnectionDropped.class;
    }

    @Override
    public boolean openConnection() {
        logger.logInfo(">>>  openConnection()");

        // Preset to failed so that every early return reports failure. It becomes SUCCESS only
        // after connect, or DEVICE_NOT_FOUND when no PAX device is in the list.
        connectionErrorCode = ConnectionErrorCode.CONNECTION_ERROR_FAILED;
        try {
            manager = PaxGLComm.getInstance(context).createUsbHost();
        } catch (Exception e) {
            e.printStackTrace();
            logger.logError("Caught EXCEPTION on:  PaxGLComm.getInstance(context).createUsbHost() !!!");
            return false;
        }
        GLCommDebug.setDebugLevel(GLCommDebug.EDebugLevel.DEBUG_LEVEL_NONE);

        ArrayList<ICommUsbHost.IUsbDeviceInfo> list = manager.getPeerDevice();
        for (int i = 0; i < list.size(); i++) {
            ICommUsbHost.IUsbDeviceInfo info = list.get(i);
            logger.logInfo("name=" + info.getDevice().getDeviceName() + " vid=" + info.getDevice().getVendorId() + " pid=" + info.getDevice().getProductId());

            // Only the first device flagged as PAX is used: the method returns inside this branch,
            // so later devices are never tried, even when connect fails.
            if (info.isPaxDevice()) {
                manager.setUsbDevice(info.getDevice(), null, 0);
                try {
                    manager.connect();
                    connectionErrorCode = ConnectionErrorCode.SUCCESS;
                } catch (CommException e) {
                    logger.logError(e.getMessage());
                    return false;
                }
                logger.logInfo("resetInputBuffer calling manager.recvNonBlocking()");
                // One non-blocking read right after connecting discards whatever the device had
                // queued, so the reader loop starts on fresh data; a failure here is only logged,
                // and the open still returns true.
                try {
                    synchronized (manager) {  //sincronizza i metodi che modificano il canale
                        manager.recvNonBlocking();
                    }
                } catch (CommException e) {
                    logger.logError("Caught CommException in manager.recvNonBlocking() of streamReaderLoop!!!");
                    e.printStackTrace();
                }
                return true;
            }
        }
        connectionErrorCode = ConnectionErrorCode.CONNECTION_ERROR_DEVICE_NOT_FOUND;
        return false;
    }


    @Override
    public void send(byte[] rawData) {
        logger.logInfo(">>>  send(byte[] byteArray)");

        // A null array is ignored, while an empty one is passed on to the library.
        if (rawData == null) {
            return;
        }

        try {
            synchronized (manager) {  //sincronizza i metodi che modificano il canale
                manager.send(rawData);
            }
        } catch (CommException e) {
            e.printStackTrace();
            logger.logError("send error: caught exception: " + e.getMessage());
        }
    }


    @Override
    protected void streamReaderLoop() {
        logger.logInfo(">>>  streamReaderLoop()");

        // A 500 ms receive timeout is set on the channel before polling begins.
        manager.setRecvTimeout(500);

        while (true) {
            try {
                byte[] buffer = null;
                synchronized (manager) {  //sincronizza i metodi che modificano il canale
                    // The lock covers only the read, so send can get the channel between polls.
                    buffer = manager.recvNonBlocking();
                }
                if (buffer != null && buffer.length > 0) {
                    logger.logInfo("usb streamReaderLoop: received " + buffer.length + " bytes");
                    appendToInputBuffer(buffer, buffer.length);
                    onDataReceived();
                    // read again at once while data is arriving
                    continue;
                }
                // Nothing was read, so wait 100 ms before polling again; an interrupt is logged
                // and the loop carries on.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    logger.logError("Caught InterruptedException in Thread.sleep(100) of streamReaderLoop!!!");
                    e.printStackTrace();
                }

            } catch (CommException e) {
                // A comm error is treated as a lost link: buffered input is cleared, the drop is
                // reported, and the loop exits.
                logger.logError("Caught CommException in manager.recvNonBlocking() of streamReaderLoop!!!");
                e.printStackTrace();
                resetInputBuffer();
                onConnectionDropped();
                break;
            }
        }
        logger.logInfo("end streamReaderLoop");
    }
}
