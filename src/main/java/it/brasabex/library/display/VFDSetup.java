/*
 * Runs setup requests against a serial-attached display. Each public method opens the port if
 * needed, builds a request frame in the transmit buffer with RequestMsgMaker, sends it, and polls
 * for a reply whose frame ResponseMsgContain checks. It then closes the port and, on success,
 * posts a Bundle to the Handler. The port field, both buffers and respMsg are shared by every
 * call: the buffers are replaced at the start of each call, and respMsg holds the parsed fields of
 * the last frame that passed the check.
 */
package it.brasabex.library.display;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelribex.hardware.serial.SerialPortDevice;

import it.brasabex.library.display.serial.SerialPortDeviceDisplay;
import it.brasabex.library.display.serial.SerialPortDisplay;
import it.brasabex.library.display.setup.RequestMsgMaker;
import it.brasabex.library.display.setup.ResponseMsgContain;

/**
 * VFD Setup
 **/

public class VFDSetup {
    /**
     * Gets a Message only on success from the change methods, but on success or failure from
     * getVersion.
     */
    private final Handler mMsgHandler;
    //setup function
    private final SerialPortDevice serialPortDevice;
    /**
     * Not final because serialPortClose sets it to null; checkSerialPortOpened rebuilds it from
     * serialPortDevice.
     */
    private SerialPortDisplay serialPort;
    private final RequestMsgMaker makeMsg;
    private final ResponseMsgContain respMsg;
    // utility
    private byte[] txMsgData = new byte[0];
    /**
     * Count of valid bytes in txMsgData, as returned by the packet builder.
     */
    private int txMsgDataLen;
    private byte[] rxMsgData = new byte[0];
    /**
     * Offset where the next receive writes; it grows across reads until a frame passes the check.
     */
    private int rxMsgDataLen;

    /**
     * The device is looked up by type and serial number after the maps load; the port is created
     * here but opened only by each request.
     */
    public VFDSetup(Context _context, Handler _handler, String deviceType, String serialNum) {
        mMsgHandler = _handler;
        SerialPortDeviceDisplay serialPortDeviceDisplay = new SerialPortDeviceDisplay(_context, deviceType, serialNum);
        serialPortDeviceDisplay.loadSerialPortDeviceMaps();
        serialPortDevice = serialPortDeviceDisplay.getSerialPortDevice();
        serialPort = new SerialPortDisplay(serialPortDevice);
        makeMsg = new RequestMsgMaker();
        respMsg = new ResponseMsgContain();
    }

    /**
     * Every sending method calls this before building a packet, so each request gets a fresh
     * 1024-byte buffer.
     */
    private void clearTxBuffer() {
        txMsgData = new byte[1024];
        txMsgDataLen = 0;
    }

    private void clearRxBuffer() {
        rxMsgData = new byte[1024];
        rxMsgDataLen = 0;
    }

    /**
     * Returns 1 if the port was already open or opens now, or -101 if opening fails; a null port
     * from an earlier close is rebuilt first.
     */
    private int checkSerialPortOpened() {
        if (serialPort != null) {
            if (!serialPort.isOpened()) {
                if (serialPort.open()) return 1;//opening success
                else return -101;//opening fail
            } else return 1;//aleady opened
        } else {
            serialPort = new SerialPortDisplay(serialPortDevice);
            if (serialPort.open()) return 1;
            else return -101;
        }
    }

    /**
     * Nulling the field makes the next request build a new SerialPortDisplay.
     */
    private void serialPortClose() {
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
    }

    /**
     * Callers ignore the returned send count.
     */
    private int sendMsg(byte[] _data, int _dataLen) {
        DisplayUtils.DEBUG_FIELD_HEX("Transfer Data ==>", _data, _dataLen);
        return serialPort.send(_data, _dataLen);
    }

    /**
     * Polls receive until the timeout, appending at rxMsgDataLen, and stops early once
     * checkAvailable reports 0 after bytes arrive. Returns 1 if the frame passes the check, the
     * check's own code if it fails, or -4 if nothing arrived.
     */
    private int readMsg(long _timeout) {

        long startTime = DisplayUtils.getStartTimeTick();
        int getLen = 0;

        while (DisplayUtils.checkTickTimeOut(startTime, _timeout)) {
            getLen = serialPort.receive(rxMsgData, rxMsgDataLen);
            if (getLen <= 0) continue;

            rxMsgDataLen += getLen;

            if (serialPort.checkAvailable() == 0) break;
        }

        if (rxMsgDataLen > 0) {
            DisplayUtils.DEBUG_FIELD_HEX("Received Data <== ", rxMsgData, rxMsgDataLen);

            int ret;
            //LRC check
            ret = respMsg.frameCheck(rxMsgData, rxMsgDataLen);
            // The failing bytes stay buffered, so the caller's next readMsg appends to them.
            if (ret != 1) return ret;

            //clear receive buffer
            clearRxBuffer();
        } else return -4;//nothing received

        // Callers read rxCommandID and rxDataValue from respMsg after this returns.
        return 1;
    }

    /**
     * Returns 1 after an acknowledged reply, 0 if none, or the open error.
     */
    public int changeDefaultMessage(String _line1, String _line2) {
        int ret;
        int timeout = 3000;

        ret = checkSerialPortOpened();
        if (ret != 1) return ret;

        clearTxBuffer();

        byte[] line1 = DisplayUtils.getBytesAndFillSpace(_line1, 20);
        byte[] line2 = DisplayUtils.getBytesAndFillSpace(_line2, 20);

        byte[] lineData = new byte[40];
        System.arraycopy(line1, 0, lineData, 0, line1.length);
        System.arraycopy(line2, 0, lineData, line1.length, line2.length);

        txMsgDataLen = makeMsg.x32_MakePacket(lineData, txMsgData);
        sendMsg(txMsgData, txMsgDataLen);

        //read
        clearRxBuffer();

        long startTime = DisplayUtils.getStartTimeTick();
        // Retries 100 ms reads within 3000 ms until a frame passes the check; a frame that fails
        // stays buffered and later reads append to it.
        while (DisplayUtils.checkTickTimeOut(startTime, timeout)) {
            ret = readMsg(100);
            if (ret == 1) break;
        }

        serialPortClose();

        //complete and send message to callback handler
        if (ret != 1 || respMsg.rxCommandID != 6) {
            // Reached when no frame passed within the timeout or the reply command ID isn't 6, the
            // value ASCII names ACK; no handler message is sent.
            return 0;
        } else {
            //callback message
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("CB_SUCCESS", "Success for Change Default Message");
            msg.setData(bundle);
            mMsgHandler.sendMessage(msg);
        }

        return 1;
    }

    /**
     * Same request and reply flow as changeDefaultMessage, with a one-byte baud rate code as
     * payload.
     */
    public int changeDefaultBPS(String _bps) {
        int ret;
        int baudRate;
        int timeout = 3000;

        ret = checkSerialPortOpened();
        if (ret != 1) return ret;

        clearTxBuffer();

        baudRate = DisplayUtils.BaudRateCode.getBPSCode(_bps);

        // A negative code means the string wasn't recognised; the port opened above is closed
        // before returning -3.
        if(baudRate < 0){
            serialPortClose();
            return -3;
        }

        // The mask keeps the low byte, so a code of 5 is sent as 0x05.
        txMsgDataLen = makeMsg.x33_MakePacket((byte) (baudRate & 0xff), txMsgData);
        sendMsg(txMsgData, txMsgDataLen);

        //read
        clearRxBuffer();

        long startTime = DisplayUtils.getStartTimeTick();
        while (DisplayUtils.checkTickTimeOut(startTime, timeout)) {
            ret = readMsg(100);
            if (ret == 1) break;
        }

        serialPortClose();

        //complete and send message to callback handler
        if (ret != 1 || respMsg.rxCommandID != 6) {
            return 0;
        } else {
            //callback message
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("CB_SUCCESS", "Success for Change Default BPS");
            msg.setData(bundle);
            mMsgHandler.sendMessage(msg);
        }

        return 1;
    }

    public int changeCommandSet(String _commandSet) {
        int ret;
        int commandSetCode;
        int timeout = 3000;

        ret = checkSerialPortOpened();
        if (ret != 1) return ret;

        clearTxBuffer();

        commandSetCode = DisplayUtils.CommandSetCode.getCommandSetCode(_commandSet);

        if(commandSetCode < 0){
            serialPortClose();
            return -3;
        }

        txMsgDataLen = makeMsg.x34_MakePacket((byte) (commandSetCode & 0xff), txMsgData);
        sendMsg(txMsgData, txMsgDataLen);

        //read
        clearRxBuffer();

        long startTime = DisplayUtils.getStartTimeTick();
        while (DisplayUtils.checkTickTimeOut(startTime, timeout)) {
            // Each read waits up to 500 ms, so the 3000 ms window allows about six full attempts.
            ret = readMsg(500);
            if (ret == 1) break;
        }

        serialPortClose();

        //complete and send message to callback handler
        if (ret != 1 || respMsg.rxCommandID != 6) {
            return 0;
        } else {
            //callback message
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("CB_SUCCESS", "Success for Change Command Set");
            msg.setData(bundle);
            mMsgHandler.sendMessage(msg);
        }

        return 1;
    }

    /**
     * Same flow as changeCommandSet, but with 200 ms reads.
     */
    public int changeFontSet(String _fontSet) {
        int ret;
        int fontSetCode;
        int timeout = 3000;

        ret = checkSerialPortOpened();
        if (ret != 1) return ret;

        clearTxBuffer();

        fontSetCode = DisplayUtils.FontSetCode.getFontSetCode(_fontSet);

        if(fontSetCode < 0){
            serialPortClose();
            return -3;
        }

        txMsgDataLen = makeMsg.x35_MakePacket((byte) (fontSetCode & 0xff), txMsgData);
        sendMsg(txMsgData, txMsgDataLen);

        //read
        clearRxBuffer();

        long startTime = DisplayUtils.getStartTimeTick();
        while (DisplayUtils.checkTickTimeOut(startTime, timeout)) {
            ret = readMsg(200);
            if (ret == 1) break;
        }

        serialPortClose();

        //complete and send message to callback handler
        if (ret != 1 || respMsg.rxCommandID != 6) {
            return 0;
        } else {
            //callback message
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("CB_SUCCESS", "Success for Change font set");
            msg.setData(bundle);
            mMsgHandler.sendMessage(msg);
        }

        return 1;
    }

    /**
     * Sends without reading a reply and returns nothing, so a failure to open the port goes
     * unreported.
     */
    public void resetDevice() {
        int ret;

        ret = checkSerialPortOpened();
        if (ret != 1) return;

        clearTxBuffer();

        txMsgDataLen = makeMsg.x40_MakePacket(txMsgData);
        sendMsg(txMsgData, txMsgDataLen);

        //no reponse from vfd
        serialPortClose();
    }

    /**
     * Unlike the change methods, this reports failure to the handler as well, and it gives the
     * whole exchange 1000 ms.
     */
    public int getVersion() {
        int ret;
        int timeout = 1000;

        ret = checkSerialPortOpened();
        if (ret != 1) return ret;

        clearTxBuffer();

        txMsgDataLen = makeMsg.x44_MakePacket(txMsgData);
        sendMsg(txMsgData, txMsgDataLen);

        //read from vfd
        clearRxBuffer();

        long startTime = DisplayUtils.getStartTimeTick();
        while (DisplayUtils.checkTickTimeOut(startTime, timeout)) {
            ret = readMsg(100);
            if (ret == 1) break;
        }

        serialPortClose();

        //complete and send message to callback handler
        Message msg = new Message();
        Bundle bundle = new Bundle();
        if (ret != 1) {
            // -107 is reported as an LRC failure; any other code, including -4 for silence, is
            // reported as no response.
            if (ret == -107) {
                bundle.putString("CB_ERROR", "LRC Fail");
            } else
                bundle.putString("CB_ERROR", "VFD is not responding");
            msg.setData(bundle);
            mMsgHandler.sendMessage(msg);
            return 0;
        } else {
            // copy the version data up to ETX
            byte[] temp = new byte[respMsg.rxDataValueLength];
            // New byte arrays start zeroed, so any slots the copy doesn't reach stay 0.
            DisplayUtils.ArrayCopyUntilChar(temp, respMsg.rxDataValue, respMsg.rxDataValueLength,
                    (byte) 0x03);

            //callback message
            bundle.putByteArray("CB_VERSION", temp);
            msg.setData(bundle);
            mMsgHandler.sendMessage(msg);
        }

        return 1;
    }

}
