/*
 * Forwards connectivity-layer messages to the app's handler as printer messages, each carrying the
 * printer object hash code and device name in its Bundle. Incoming data first has leading 4-byte
 * auto status blocks peeled off. Each block that differs from the last one seen is turned into an
 * error-bit mask and reported. Any remaining bytes are appended to a 4096-byte receive buffer.
 * mProcess, set through setCurrentProcess or by the code page step itself, decides how those bytes
 * are read: status replies, framed string replies, NV image key codes, NV image acknowledgements,
 * or a code page setup that sends more commands and then moves to process 8. Most reply paths
 * reset mProcess to 0 once a full reply is handled, while incomplete framed replies stay buffered
 * for the next chunk.
 */
package com.pelribex.printer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelribex.printer.command.Builder;
import com.pelribex.printer.connectivity.ConnectivityConstants;
import com.pelribex.util.Encryptor;
import com.pelribex.util.StrUtil;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public final class PrinterHandler extends Handler
{
    private static final String TAG = "PrinterHandler";

    private static final boolean DEBUG = false;

    /**
     * The baseline auto status block: mAutoStatusBack starts as a copy of it, so a first block
     * equal to it produces no message, and its length sets the block size that
     * processMessageDataReceived peels off.
     */
    private static final byte[] NORMAL_STATUS = new byte[] { (byte) 0x10, (byte) 0x00, (byte) 0x00, (byte) 0x0f };
    private static final int    AUTO_STATUS_BACK_MIN_LENGTH = NORMAL_STATUS.length;

    // References
    private ServiceManager mServiceManager;
    private Context        mAppContext;
    private Handler        mAppHandler;

    // Members
    private int    mProcess;
    /**
     * Scratch bit mask built by ProcessStatus and read as arg2 by the status dispatchers; every
     * ProcessStatus call ends by zeroing it and nothing else writes it, so it is 0 whenever a call
     * starts.
     */
    private int    mStatus;
    private byte[] mMemorySwitch2;
    /**
     * The last accepted auto status block, compared with each new one so only changes are
     * dispatched; it is replaced by the new array rather than updated in place.
     */
    private byte[] mAutoStatusBack    = new byte[AUTO_STATUS_BACK_MIN_LENGTH];
    /**
     * Collects reply bytes across chunks for framed replies; position is the count of valid bytes,
     * and because allocate gives a heap buffer, array() indices match get() indices.
     */
    private ByteBuffer mRecvBuffer;

    /**
     * The plain Handler constructor binds to the calling thread's Looper, so this one must be
     * called on a thread that has one.
     */
    PrinterHandler(ServiceManager serviceManager, Context appContext, Handler appHandler)
    {
        // References
        mServiceManager = serviceManager;
        mAppContext     = appContext;
        mAppHandler     = appHandler;

        for( int i=0; i<mAutoStatusBack.length; i++ )
        {
            mAutoStatusBack[i] = NORMAL_STATUS[i];
        }

        mRecvBuffer = ByteBuffer.allocate( 4096 );
        mRecvBuffer.clear();

        // mProcess 0 means no reply is awaited; processReceivedData then only logs a '_'-framed
        // reply and empties the buffer.
        mProcess = 0;
    }

    /**
     * Same setup as the other constructor, but messages are handled on the thread of the given
     * looper.
     */
    PrinterHandler( ServiceManager serviceManager, Context appContext, Handler appHandler, Looper looper )
    {
        super( looper );

        // References
        mServiceManager = serviceManager;
        mAppContext     = appContext;
        mAppHandler     = appHandler;

        for( int i=0; i<mAutoStatusBack.length; i++ )
        {
            mAutoStatusBack[i] = NORMAL_STATUS[i];
        }

        mRecvBuffer = ByteBuffer.allocate( 4096 );
        mRecvBuffer.clear();

        mProcess = 0;
    }

    /**
     * Resets per-connection state: the baseline goes back to the normal block so the next
     * differing block is reported, the pending process is dropped and buffered bytes are
     * discarded.
     */
    public void initialize()
    {
        for( int i=0; i<mAutoStatusBack.length; i++ )
        {
            mAutoStatusBack[i] = NORMAL_STATUS[i];
        }

        mProcess = 0;
        mRecvBuffer.clear();
    }

    public int getCurrentProcess()
    {
        return mProcess;
    }

    /**
     * Clearing here keeps leftover bytes from an earlier reply from prefixing the new one; the
     * process must be set before the printer answers, or the first chunk is read under the old
     * value.
     */
    public void setCurrentProcess( int process )
    {
        mProcess = process;
        mRecvBuffer.clear();
    }

    /**
     * Each dispatch method builds a fresh Bundle with the hash code read from mServiceManager at
     * that moment plus the device name, then posts to mAppHandler; here arg2 passes on the
     * connection state unchanged.
     */
    private void dispatchMessageStateChanged( String printerDeviceName, int state )
    {
        int     printerObjectHashCode = mServiceManager.getPrinterObjectHashCode();
        Bundle  data                  = new Bundle();
        Message message;

        data.putInt   (   "PRINTER.DEVICE.HASHCODE", printerObjectHashCode                       );
        data.putString(    "PRINTER.DEVICE.NAME"   , printerDeviceName                          );
        message = mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_STATE_CHANGED, -1, state, null                                  );
        message.setData( data );
        mAppHandler.sendMessage( message );
    }

    private void dispatchMessageConnSucceeded( String printerDeviceName )
    {
        int     printerObjectHashCode = mServiceManager.getPrinterObjectHashCode();
        Bundle  data                  = new Bundle();
        Message message;

        data.putInt   (   "PRINTER.DEVICE.HASHCODE", printerObjectHashCode                       );
        data.putString(    "PRINTER.DEVICE.NAME"   , printerDeviceName                          );
        message =   mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_CONN_SUCCEEDED, -1, -1, null                                   );
        message.setData( data );
        mAppHandler.sendMessage( message );
    }

    private void dispatchMessageConnFailed( String printerDeviceName )
    {
        int     printerObjectHashCode = mServiceManager.getPrinterObjectHashCode();
        Bundle  data                  = new Bundle();
        Message message;

        data.putInt   (   "PRINTER.DEVICE.HASHCODE", printerObjectHashCode                       );
        data.putString(    "PRINTER.DEVICE.NAME"   , printerDeviceName                          );
        message =   mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_CONN_FAILED, -1, -1, null                                   );
        message.setData( data );
        mAppHandler.sendMessage( message );
    }

    private void dispatchMessageConnLost( String printerDeviceName )
    {
        int     printerObjectHashCode = mServiceManager.getPrinterObjectHashCode();
        Bundle  data                  = new Bundle();
        Message message;

        data.putInt   (   "PRINTER.DEVICE.HASHCODE", printerObjectHashCode                       );
        data.putString(    "PRINTER.DEVICE.NAME"   , printerDeviceName                          );
        message =   mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_CONN_LOST, -1, -1, null                                   );
        message.setData( data );
        mAppHandler.sendMessage( message );
    }

    private void dispatchMessageConnClosed( String printerDeviceName )
    {
        int     printerObjectHashCode = mServiceManager.getPrinterObjectHashCode();
        Bundle  data                  = new Bundle();
        Message message;

        data.putInt   (   "PRINTER.DEVICE.HASHCODE", printerObjectHashCode                       );
        data.putString(    "PRINTER.DEVICE.NAME"   , printerDeviceName                          );
        message =   mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_CONN_CLOSED, -1, -1, null                                   );
        message.setData( data );
        mAppHandler.sendMessage( message );
    }

    /**
     * Completion is reported as a STATE_CHANGED message with state 2 rather than as a message type
     * of its own.
     */
    private void dispatchMessageConnCompleted( String printerDeviceName )
    {
        int     printerObjectHashCode = mServiceManager.getPrinterObjectHashCode();
        Bundle  data                  = new Bundle();
        Message message;

        data.putInt   (   "PRINTER.DEVICE.HASHCODE", printerObjectHashCode                       );
        data.putString(    "PRINTER.DEVICE.NAME"   , printerDeviceName                          );
        message =   mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_STATE_CHANGED, -1, 2, null                                    );
        message.setData( data );
        mAppHandler.sendMessage( message );
    }

    /**
     * arg1 7 tags the DATA_RECEIVED message as an auto status block, arg2 is the error mask from
     * processAutoStatusBack, and obj holds the first autoStatusLen bytes returned by
     * StrUtil.copyOfRange.
     */
    private void dispatchMessageAutoStatusBack( String printerDeviceName, int status, byte[] autoStatus, int autoStatusLen )
    {
        int     printerObjectHashCode = mServiceManager.getPrinterObjectHashCode();
        Bundle  data                  = new Bundle();
        Message message;

        data.putInt   (   "PRINTER.DEVICE.HASHCODE", printerObjectHashCode                       );
        data.putString(    "PRINTER.DEVICE.NAME"   , printerDeviceName                          );
        message =   mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_DATA_RECEIVED, 7, status,
                    StrUtil.copyOfRange( autoStatus, 0, autoStatusLen )                          );
        message.setData( data );
        mAppHandler.sendMessage( message );
    }

    /**
     * arg1 values 3, 4 and 5 in the three status messages match the mProcess values ProcessStatus
     * handles, and arg2 is read from mStatus when the message is obtained, so mStatus must be
     * filled before these are called.
     */
    private void dispatchMessageStatus( String printerDeviceName, byte[] status, int statusLen )
    {
        int     printerObjectHashCode = mServiceManager.getPrinterObjectHashCode();
        Bundle  data                  = new Bundle();
        Message message;

        data.putInt   (   "PRINTER.DEVICE.HASHCODE", printerObjectHashCode                       );
        data.putString(    "PRINTER.DEVICE.NAME"   , printerDeviceName                          );
        message =   mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_DATA_RECEIVED, 3, mStatus,
                    StrUtil.copyOfRange( status, 0, statusLen )                                  );
        message.setData( data );
        mAppHandler.sendMessage( message );
    }

    private void dispatchMessageStatusOffline( String printerDeviceName, byte[] status, int statusLen )
    {
        int     printerObjectHashCode = mServiceManager.getPrinterObjectHashCode();
        Bundle  data                  = new Bundle();
        Message message;

        data.putInt   (   "PRINTER.DEVICE.HASHCODE", printerObjectHashCode                       );
        data.putString(    "PRINTER.DEVICE.NAME"   , printerDeviceName                          );
        message =   mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_DATA_RECEIVED, 4, mStatus,
                    StrUtil.copyOfRange( status, 0, statusLen )                                  );
        message.setData( data );
        mAppHandler.sendMessage( message );
    }

    private void dispatchMessageStatusPaperSensor( String printerDeviceName, byte[] status, int statusLen )
    {
        int     printerObjectHashCode = mServiceManager.getPrinterObjectHashCode();
        Bundle  data                  = new Bundle();
        Message message;

        data.putInt   (   "PRINTER.DEVICE.HASHCODE", printerObjectHashCode                       );
        data.putString(    "PRINTER.DEVICE.NAME"   , printerDeviceName                          );
        message =   mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_DATA_RECEIVED, 5, mStatus,
                    StrUtil.copyOfRange( status, 0, statusLen )                                  );
        message.setData( data );
        mAppHandler.sendMessage( message );
    }

    private void dispatchMessagePrinterID( String printerDeviceName )
    {
        // Reads the accumulated buffer, not the latest chunk, so a reply split over several chunks
        // is judged by its first and final bytes.
        byte   firstByte      = mRecvBuffer.get( 0 );
        byte   lastByte       = mRecvBuffer.get( mRecvBuffer.position() - 1 );
        int    printerObjHash;
        String printerID      = null;
        Bundle data           = null;
        Message message;

        // A reply that starts with 0x5f but has no end marker yet is kept, so the next chunk
        // appends to it; anything else clears the buffer.
        if( firstByte == 0x5f && lastByte == 0x00 )
        {
            printerObjHash = mServiceManager.getPrinterObjectHashCode();
            // Drops the leading 0x5f and the trailing 0x00: for buffer bytes 5f 41 42 43 00 the
            // position is 5, so 3 bytes from index 1 give "ABC".
            printerID = new String( mRecvBuffer.array(), 1, mRecvBuffer.position() - 2 );
            data      = new Bundle();
            data.putInt   ( "PRINTER.DEVICE.HASHCODE", printerObjHash                                 );
            data.putString( "PRINTER.DEVICE.NAME"   , printerDeviceName                               );
            data.putString( "PRINTER.ID"            , printerID                                       );
            // arg1 6 mirrors the mProcess value that routes here, and the ID travels both in obj
            // and in the bundle under PRINTER.ID.
            message   = mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_DATA_RECEIVED, 6, -1, printerID );
            message.setData( data );
            mAppHandler.sendMessage( message );
            // Only a complete reply ends the process, so an unfinished one keeps later chunks
            // routed here.
            mProcess = 0;
        }
        if( firstByte != 0x5f || lastByte == 0x00 ) mRecvBuffer.clear();
    }

    /**
     * The current chunk is passed through without any framing check, and mProcess returns to 0, so
     * only the first chunk after the direct IO request is delivered this way; later chunks are
     * handled under process 0.
     */
    private void dispatchMessageDirectIO( String printerDeviceName, byte[] responseBuffer )
    {
        int     printerObjectHashCode  = mServiceManager.getPrinterObjectHashCode();
        Bundle  data                   = new Bundle();
        Message message;

        data.putInt          ( "PRINTER.DEVICE.HASHCODE", printerObjectHashCode        );
        data.putString       ( "PRINTER.DEVICE.NAME", printerDeviceName                );
        data.putByteArray    ( "PRINTER.DIRECT_IO", responseBuffer                     );
        message =  mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_DATA_RECEIVED, 9, -1, responseBuffer );
        message.setData( data );
        mAppHandler.sendMessage( message );
        mProcess = 0;
    }

    /**
     * Uses the same 0x5f to 0x00 framing as the printer ID, but the buffer is cleared whatever
     * arrives, so mProcess stays 8 until one chunk holds the whole reply.
     */
    private void dispatchMessageGetCodePage( String printerDeviceName )
    {
        byte   firstByte      = mRecvBuffer.get( 0 );
        byte   lastByte       = mRecvBuffer.get( mRecvBuffer.position() - 1 );
        int    printerObjHash;
        String codePage       = null;
        Bundle data           = null;
        Message message;

        if( firstByte == 0x5f && lastByte == 0x00 )
        {
            printerObjHash = mServiceManager.getPrinterObjectHashCode();
            codePage = new String( mRecvBuffer.array(), 1, mRecvBuffer.position() - 2 );
            data     = new Bundle();
            data.putInt   ( "PRINTER.DEVICE.HASHCODE", printerObjHash                                );
            data.putString( "PRINTER.DEVICE.NAME"   , printerDeviceName                              );
            message = mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_DATA_RECEIVED, 8, -1, codePage       );
            message.setData( data );
            mAppHandler.sendMessage( message );
            mProcess = 0;
        }
        mRecvBuffer.clear();
    }

    /**
     * Any data received while mProcess is 19 counts as the answer to defining an NV image and is
     * reported as a write completion with arg1 19; the bytes are not inspected.
     */
    private void dispatchMessageDefineNvImage( String printerDeviceName )
    {
        int     printerObjectHashCode = mServiceManager.getPrinterObjectHashCode();
        Message message;
        Bundle  data;

        message = mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_DATA_WRITE_COMPLETED, 19, -1, null );
        data = new Bundle();
        data.putInt   ( "PRINTER.DEVICE.HASHCODE", printerObjectHashCode                       );
        data.putString( "PRINTER.DEVICE.NAME"   , printerDeviceName                          );
        message.setData( data );
        mAppHandler.sendMessage( message );
        mProcess = 0;

        mRecvBuffer.clear();
    }

    /**
     * Same as the define case, with arg1 20 for removing an NV image.
     */
    private void dispatchMessageRemoveNvImage( String printerDeviceName )
    {
        int     printerObjectHashCode = mServiceManager.getPrinterObjectHashCode();
        Message message;
        Bundle  data;

        message = mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_DATA_WRITE_COMPLETED, 20, -1, null );
        data = new Bundle();
        data.putInt   ( "PRINTER.DEVICE.HASHCODE", printerObjectHashCode                       );
        data.putString( "PRINTER.DEVICE.NAME"   , printerDeviceName                          );
        message.setData( data );
        mAppHandler.sendMessage( message );
        mProcess = 0;

        mRecvBuffer.clear();
    }

    /**
     * arg2 repeats the device type that processMessageDeviceSet tested (1 Bluetooth, 2 network, 4
     * USB, 8 serial), and obj carries the PrinterDevice itself.
     */
    private void dispatchMessageBluetoothDeviceSet( String bluetoothDeviceName, PrinterDevice printerDevice )
    {
        int     printerObjectHashCode = mServiceManager.getPrinterObjectHashCode();
        Bundle  data                 = new Bundle();
        Message message;

        data.putInt   (   "PRINTER.DEVICE.HASHCODE", printerObjectHashCode                       );
        data.putString(    "PRINTER.DEVICE.NAME"   , bluetoothDeviceName                        );
        message =   mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_BLUETOOTH_DEVICE_SET, -1, 1, printerDevice );
        message.setData( data );
        mAppHandler.sendMessage( message );
    }

    private void dispatchMessageNetworkDeviceSet( String networkDeviceName, PrinterDevice printerDevice )
    {
        int     printerObjectHashCode = mServiceManager.getPrinterObjectHashCode();
        Bundle  data                 = new Bundle();
        Message message;

        data.putInt   (   "PRINTER.DEVICE.HASHCODE", printerObjectHashCode                       );
        data.putString(    "PRINTER.DEVICE.NAME"   , networkDeviceName                          );
        message =   mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_NETWORK_DEVICE_SET, -1, 2, printerDevice );
        message.setData( data );
        mAppHandler.sendMessage( message );
    }

    private void dispatchMessageUSBDeviceSet( String usbDeviceName, PrinterDevice printerDevice )
    {
        int     printerObjectHashCode = mServiceManager.getPrinterObjectHashCode();
        Bundle  data                 = new Bundle();
        Message message;

        data.putInt   (   "PRINTER.DEVICE.HASHCODE", printerObjectHashCode                       );
        data.putString(    "PRINTER.DEVICE.NAME"   , usbDeviceName                              );
        message =   mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_USB_DEVICE_SET, -1, 4, printerDevice            );
        message.setData( data );
        mAppHandler.sendMessage( message );
    }

    private void dispatchMessageSerialDeviceSet( String serialDeviceName, PrinterDevice printerDevice )
    {
        int     printerObjectHashCode = mServiceManager.getPrinterObjectHashCode();
        Bundle  data                 = new Bundle();
        Message message;

        data.putInt   (   "PRINTER.DEVICE.HASHCODE", printerObjectHashCode                       );
        data.putString(    "PRINTER.DEVICE.NAME"   , serialDeviceName                           );
        message =   mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_SERIAL_DEVICE_SET, -1, 8, printerDevice          );
        message.setData( data );
        mAppHandler.sendMessage( message );
    }

    /**
     * False means a block that is too short or fails the shape check, which tells
     * processMessageDataReceived to stop peeling blocks; true means an accepted block, whether or
     * not it changed.
     */
    private boolean processAutoStatusBack( String printerDeviceName, byte[] payload, int payloadLen )
    {
        if( payloadLen < AUTO_STATUS_BACK_MIN_LENGTH )
        {
            return false;
        }

        // Byte 3 is fixed and byte 1 is fixed apart from its status bits 5 and 6; bytes 0 and 2
        // carry the status bits, so a block passes whatever state they show.
        if( ( payload[1] & ~0x60 ) != 0x00 || payload[3] != (byte) 0x0f )
        {
            return false;
        }

        // Arrays.equals also requires equal lengths; from processMessageDataReceived every block,
        // and so the stored one after the first change, is AUTO_STATUS_BACK_MIN_LENGTH long.
        byte[] autoStatus = StrUtil.copyOfRange( payload, 0, payloadLen );

        // Status unchanged
        if( Arrays.equals( autoStatus, mAutoStatusBack ) == true )
        {
            return true;
        }

        // Status changed
        mAutoStatusBack = autoStatus;
        // The new block is stored before the mask is built, so a repeat of it is ignored next
        // time. Example: block 28 00 00 0f has bits 0x08 and 0x20 in byte 0, giving errorCode
        // (1<<3)|(1<<5) = 40.
        int errorCode = 0;

        if( ( mAutoStatusBack[0] & (byte) 0x08 ) == (byte) 0x08 )
        {
            errorCode |= ( 1 << 3 );                                        // Printer Error
        }

        if( ( mAutoStatusBack[0] & (byte) 0x20 ) == (byte) 0x20 )
        {
            errorCode |= ( 1 << 5 );                                        // Online/Offline
        }

        if( ( mAutoStatusBack[0] & (byte) 0x40 ) == (byte) 0x40 )
        {
            errorCode |= ( 1 << 6 );
        }

        // After the shape check byte 1 can hold only bits 0x20 and 0x40, so the shift never sees a
        // sign-extended value; 0x20 lands on mask bit 1 and 0x40 on mask bit 2.
        if( ( (mAutoStatusBack[1] >> 4) & (byte) 0x02 ) == (byte) 0x02 )
        {
            errorCode |= ( 1 << 1 );
        }

        if( ( (mAutoStatusBack[1] >> 4) & (byte) 0x04 ) == (byte) 0x04 )
        {
            errorCode |= ( 1 << 2 );
        }

        // Both bits of a pair must be set: byte 2 of 0x01 adds nothing while 0x03 adds bits 0 and
        // 1, so a mask bit can come from byte 1 or byte 2 and the raw block in obj is what tells
        // them apart.
        if( ( mAutoStatusBack[2] & (byte) 0x03 ) == (byte) 0x03 )
        {
            errorCode |= ( 1 << 0 ) | ( 1 << 1 );                           // Information
        }

        if( ( mAutoStatusBack[2] & (byte) 0x0c ) == (byte) 0x0c )
        {
            errorCode |= ( 1 << 2 ) | ( 1 << 3 );                           // Recoverable Error/Cutter Error
        }

        // Bits of byte 0 other than 0x08, 0x20 and 0x40 do not reach errorCode, but they still
        // count as a change in the comparison above.
        dispatchMessageAutoStatusBack( printerDeviceName, errorCode, mAutoStatusBack, payloadLen );

        return true;
    }

    /**
     * Reads only the first byte of the current chunk, not the buffer, builds mStatus for the
     * active process and ends that process after a single chunk.
     */
    private void ProcessStatus( String printerDeviceName, byte[] status, int statusLen )
    {
        byte firstByte = status[0];

        if( 3 == mProcess )
        {
            mStatus = 0;

            if( ( firstByte & (byte) 0x40 ) == (byte) 0x40 )
            {
                mStatus |= ( 1 << 6 );                      // Online/Offline
            }

            dispatchMessageStatus( printerDeviceName, status, statusLen );
        }
        else if( 4 == mProcess )
        {
            // In process 4 each tested bit keeps its own position, so mStatus equals firstByte &
            // 0x6c; for 0x48 that gives bits 3 and 6, 0x48.
            mStatus = 0;

            if( ( firstByte & (byte) 0x04 ) == (byte) 0x04 )
            {
                mStatus |= ( 1 << 2 );                      // Offline Cause
            }

            if( ( firstByte & (byte) 0x08 ) == (byte) 0x08 )
            {
                mStatus |= ( 1 << 3 );                      // Error Occurred
            }

            if( ( firstByte & (byte) 0x20 ) == (byte) 0x20 )
            {
                mStatus |= ( 1 << 5 );                      // Paper Feed Stopped Switch On
            }

            if( ( firstByte & (byte) 0x40 ) == (byte) 0x40 )
            {
                mStatus |= ( 1 << 6 );                      // Online/Offline
            }

            dispatchMessageStatusOffline( printerDeviceName, status, statusLen );
        }
        else if( 5 == mProcess )
        {
            // No reset here; mStatus is already 0 on entry. Both bits of each pair must be set, so
            // a first byte of 0x04 alone reports nothing.
            if( ( firstByte & (byte) 0x0c ) == (byte) 0x0c )
            {
                mStatus |= ( 1 << 2 ) | ( 1 << 3 );        // Paper Near End | Paper End
            }

            if( ( firstByte & (byte) 0x60 ) == (byte) 0x60 )
            {
                mStatus |= ( 1 << 5 ) | ( 1 << 6 );        // Cover Open | Paper Jam
            }

            dispatchMessageStatusPaperSensor( printerDeviceName, status, statusLen );
        }

        // Zeroing after dispatch is fine because arg2 was already copied into the message as an
        // int; ending the process keeps the next chunk from being read as another status reply.
        mStatus = 0;
        mProcess = 0;
        mRecvBuffer.clear();
    }

    private void processNVImageKeyCodes( String printerDeviceName )
    {
        // Fewer than four bytes are discarded, since the three-byte header plus the terminator
        // take four.
        if( mRecvBuffer.position() < 4 )
        {
            mRecvBuffer.clear();
            return;
        }

        // This return and the one for a missing terminator keep both the buffer and mProcess, so
        // later chunks append and the whole buffer is checked again on each arrival.
        if( mRecvBuffer.get( 0 ) != (byte) '7' || mRecvBuffer.get( 1 ) != (byte) 'r' || mRecvBuffer.get( 2 ) != (byte) '@' )
        {
            return;
        }

        if( mRecvBuffer.get( mRecvBuffer.position() - 1 ) != (byte) 0x00 )
        {
            return;
        }

        mProcess = 0;
        // The ACK goes out as soon as a complete reply is seen, before the key codes are parsed
        // and reported.
        mServiceManager.dataTransfer( Builder.CMD_ACK );

        ArrayList<Integer> indexes = new ArrayList<Integer>();

        // Each key code is two ASCII digits; the trailing null is excluded
        for( int index = 3;
             index < ( mRecvBuffer.position() - 1 ) && mRecvBuffer.get( index ) != '\0';
             index += 2 )
        {
            // Example: buffer "7r@0312" plus 00 has position 8, so pairs at index 3 and 5 give 3
            // and 12, and index 7, the terminator, ends the loop.
            indexes.add( ( mRecvBuffer.get( index ) - '0' ) * 10 + ( mRecvBuffer.get( index + 1 ) - '0' ) );
        }

        // With no digit pairs keyCodes stays null, and that null is what goes into both the bundle
        // and obj.
        int[] keyCodes = null;

        if( indexes.size() > 0 )
        {
            keyCodes = new int[indexes.size()];

            for( int index = 0; index < keyCodes.length; index ++ )
            {
                keyCodes[index] = indexes.get( index );
            }

            // Sorted ascending, so the receiver gets key codes in numeric order rather than reply
            // order.
            Arrays.sort( keyCodes );
        }

        int     printerObjectHashCode = mServiceManager.getPrinterObjectHashCode();
        Bundle  data                  = new Bundle();
        Message message;

        data.putIntArray( "PRINTER.NV_IMAGE_KEY_CODES", keyCodes                                         );
        data.putInt     ( "PRINTER.DEVICE.HASHCODE"   , printerObjectHashCode                            );
        data.putString  ( "PRINTER.DEVICE.NAME"       , printerDeviceName                                );
        message =   mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_DATA_RECEIVED, 18, -1, keyCodes );
        message.setData( data );
        mAppHandler.sendMessage( message );
        mRecvBuffer.clear();
    }

    private void processReceivedData( String printerDeviceName, byte[] payload, int payloadLen )
    {
        int     printerObjectHashCode = mServiceManager.getPrinterObjectHashCode();
        Bundle  data                  = new Bundle();

        data.putInt   ( "PRINTER.DEVICE.HASHCODE", printerObjectHashCode );
        data.putString( "PRINTER.DEVICE.NAME", printerDeviceName         );

        // put appends all payload.length bytes, not payloadLen. On overflow the buffer is emptied
        // and only this chunk is kept, so earlier partial bytes are lost.
        try { mRecvBuffer.put( payload ); }
        catch( BufferOverflowException boe )
        {
            boe.printStackTrace();
            mRecvBuffer.clear();
            mRecvBuffer.put( payload );
        }

        // Processes 3 to 5 and 9 read the chunk itself; 6, 8 and 18 read the accumulated buffer;
        // 19 and 20 accept anything; the default, and 11 before its reply, keep the bytes
        // buffered.
        switch( mProcess )
        {
            case 3:
            case 4:
            case 5:
                ProcessStatus( printerDeviceName, payload, payloadLen );
                return;

            case 6:
                dispatchMessagePrinterID( printerDeviceName );
                return;

            case 8:
                dispatchMessageGetCodePage( printerDeviceName );
                return;

            case 9:
                dispatchMessageDirectIO( printerDeviceName, payload );
                return;

            case 18:
                processNVImageKeyCodes( printerDeviceName );
                return;

            case 19:
                dispatchMessageDefineNvImage( printerDeviceName );
                return;

            case 20:
                dispatchMessageRemoveNvImage( printerDeviceName );
                return;

            case 0 :
                // With no process pending, a '_'-framed reply is decoded like the printer ID:
                // "_XYZ" plus 00 at position 5 gives "XYZ". It is only logged, and the buffer is
                // cleared either way.
                if( mRecvBuffer.get( 0 ) == (byte) '_' && mRecvBuffer.position() >= 2 )
                {
                    String modelName = new String( mRecvBuffer.array(), 1, mRecvBuffer.position() - 2 );

                    modelName.trim().contains( "PELRIBEX" );
                    Log.d( TAG, "PRINTER_PROC_NONE [ " + modelName + " ]" );
                }
                mRecvBuffer.clear();
                return;

            case 11:
                // Waits for the three bytes '7', ' ', 0x00 at the buffer start; until they appear
                // the bytes stay buffered and mProcess remains 11.
                if( mRecvBuffer.get( 0 ) == (byte) '7' && mRecvBuffer.get(1 ) == (byte) ' ' && mRecvBuffer.get( 2 ) == (byte) 0x00 )
                {
                    byte[] settingsCodePageCmd  = CodePageManager.getCodePageCommand( mServiceManager.getPrinterModelSimpleName(), mServiceManager.getCodePage(), true );
                    byte[] initCmd0             = Builder.build( mServiceManager.getPrinterModelSimpleName(), "MEMORY_SWITCH_SETTING_FUNCTION3" );
                    byte[] kanjiFontBin         = Builder.build( mServiceManager.getPrinterModelSimpleName(), "DOUBLE_BYTE_FONT" );
                    byte[] initCmd1             = Builder.build( mServiceManager.getPrinterModelSimpleName(), "ENABLE_PRINTER" );
                    byte[] stateSwitch          = Builder.build( mServiceManager.getPrinterModelSimpleName(), "MEMORY_SWITCH_SETTING_FUNCTION2" );

                    // initCmd0 is counted twice because it is put twice, before and after the font
                    // command; changing the sequence means changing this size to match, or put
                    // throws BufferOverflowException.
                    ByteBuffer codePageBin = ByteBuffer.allocate( initCmd0.length +
                                                                  kanjiFontBin.length +
                                                                  initCmd0.length +
                                                                  settingsCodePageCmd.length +
                                                                  initCmd1.length +
                                                                  stateSwitch.length );
                    codePageBin.put( initCmd0  );
                    codePageBin.put( kanjiFontBin );
                    codePageBin.put( initCmd0 );
                    codePageBin.put( settingsCodePageCmd );
                    codePageBin.put( initCmd1 );
                    codePageBin.put( stateSwitch );

                    // The whole setup sequence goes out in one transfer, before any font table.
                    mServiceManager.dataTransfer( codePageBin.array() );

                    String postfix;

                    // Picks the folder prefix used in the font table paths below from the printer
                    // model.
                    switch( mServiceManager.getPrinterModel() )
                    {
                        case A7_STANDARD :
                        case A11_STANDARD:
                        case A11_PRIME   : postfix = "nec"; break;
                        default          : postfix = null;  break;
                    }

                    // Download the double-byte font table for the selected code page
                    switch( mServiceManager.getCodePage() )
                    {
                        // Code pages 124 to 127 each send one table, loaded through
                        // StrUtil.getBinary and passed through Encryptor.decrypt first; any other
                        // code page sends no table.
                        case 124:
                            mServiceManager.dataTransfer( Encryptor.decrypt( StrUtil.getBinary( mAppContext, postfix + "/ks5601.bin" )));
                            break;

                        case 125:
                            mServiceManager.dataTransfer( Encryptor.decrypt( StrUtil.getBinary( mAppContext, postfix + "/big5.bin" )));
                            break;

                        case 126:
                            mServiceManager.dataTransfer( Encryptor.decrypt( StrUtil.getBinary( mAppContext, postfix + "/gb2312.bin" )));
                            break;

                        case 127:
                            mServiceManager.dataTransfer( Encryptor.decrypt( StrUtil.getBinary( mAppContext, postfix + "/shift_jis.bin" )));
                            break;

                        default:
                            break;
                    }

                    // Moves straight to process 8 and calls executeCmd for it, so the next framed
                    // reply is read by dispatchMessageGetCodePage.
                    mProcess = 8;
                    mServiceManager.executeCmd( mProcess, 0, null );
                    mRecvBuffer.clear();
                }
                return;

            default:
                return;
        }
    }

    /**
     * Connection callbacks pass only the device name through; the hash code is read again from
     * mServiceManager for each outgoing message.
     */
    private void processMessageStateChanged( Message message )
    {
        Bundle data             = message.getData();
        String printerDeviceName = data.getString( "PRINTER.DEVICE.NAME" );

        dispatchMessageStateChanged( printerDeviceName, message.arg2 );
    }

    private void processMessageConnSucceeded( Message message )
    {
        Bundle data             = message.getData();
        String printerDeviceName = data.getString( "PRINTER.DEVICE.NAME" );

        dispatchMessageConnSucceeded( printerDeviceName );
    }

    private void processMessageConnFailed( Message message )
    {
        Bundle data             = message.getData();
        String printerDeviceName = data.getString( "PRINTER.DEVICE.NAME" );

        dispatchMessageConnFailed( printerDeviceName );
    }

    private void processMessageConnLost( Message message )
    {
        Bundle data             = message.getData();
        String printerDeviceName = data.getString( "PRINTER.DEVICE.NAME" );

        dispatchMessageConnLost( printerDeviceName );
    }

    private void processMessageConnClosed( Message message )
    {
        Bundle data             = message.getData();
        String printerDeviceName = data.getString( "PRINTER.DEVICE.NAME" );

        dispatchMessageConnClosed( printerDeviceName );
    }

    private void processMessageDataReceived( Message message )
    {
        Bundle data             = message.getData();
        String printerDeviceName = data.getString( "PRINTER.DEVICE.NAME" );

        // Only the first arg2 bytes of obj are used, so the length is tracked separately from the
        // array.
        int    payloadLen = message.arg2;
        byte[] payload    = (byte[]) message.obj;

        boolean result = true;
        int     offset = 0;

        // Strip leading auto status back blocks
        while( payloadLen >= AUTO_STATUS_BACK_MIN_LENGTH && result )
        {
            // Example: with 10 bytes, where the first 4 pass and the next 4 do not, offset ends at
            // 4 and payloadLen at 6, so bytes 4 to 9 go on to processReceivedData; fewer than 4
            // remaining bytes end the loop.
            int next = offset + AUTO_STATUS_BACK_MIN_LENGTH;

            result = processAutoStatusBack( printerDeviceName, StrUtil.copyOfRange( payload, offset, next ), AUTO_STATUS_BACK_MIN_LENGTH );

            if( result )
            {
                payloadLen -= AUTO_STATUS_BACK_MIN_LENGTH;
                offset      = next;
            }
        }

        // A chunk made only of status blocks ends here, leaving mRecvBuffer and mProcess as they
        // were.
        if( payloadLen <= 0 )
        {
            return;
        }

        processReceivedData( printerDeviceName, StrUtil.copyOfRange( payload, offset, offset + payloadLen ), payloadLen );
    }

    private void processMessageDataWriteCompleted( Message message )
    {
        Bundle data                  = message.getData();
        String printerDeviceName     = data.getString( "PRINTER.DEVICE.NAME" );
        int    printerObjectHashCode = mServiceManager.getPrinterObjectHashCode();
        int    written               = message.arg2;
        byte[] buffer                = (byte[]) message.obj;
        Message msg;

        data = new Bundle();
        data.putInt   ( "PRINTER.DEVICE.HASHCODE", printerObjectHashCode );
        data.putString( "PRINTER.DEVICE.NAME"    , printerDeviceName     );
        // arg2 passes on the written byte count and obj the written buffer; arg1 -1 marks a plain
        // write, unlike the 19 and 20 sent for NV image replies.
        msg  = mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_DATA_WRITE_COMPLETED, -1, written, buffer );
        msg.setData( data );
        mAppHandler.sendMessage( msg );
    }

    private void processMessageDeviceName( Message message )
    {
        Bundle data              = message.getData();
        String printerDeviceName = data.getString   (   "PRINTER.DEVICE.NAME" );
        int printerObjectHashCode= mServiceManager.getPrinterObjectHashCode ();
        Message msg;

        data = new Bundle();
        data.putInt   (   "PRINTER.DEVICE.HASHCODE", printerObjectHashCode );
        data.putString(    "PRINTER.DEVICE.NAME"   , printerDeviceName     );

        msg  =   mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_DEVICE_NAME, -1, -1, null );
        msg.setData( data );
        mAppHandler.sendMessage( msg );
    }

    private void processMessageToast( Message message )
    {
        Bundle data              = message.getData();
        String printerDeviceName = data.getString( "PRINTER.DEVICE.NAME" );
        // The toast text from PRINTER.TOAST goes out as obj, while the new bundle carries only the
        // hash code and device name.
        String toast             = data.getString( "PRINTER.TOAST"       );
        int printerObjectHashCode= mServiceManager.getPrinterObjectHashCode();
        Message msg;

        data = new Bundle();
        data.putInt   ( "PRINTER.DEVICE.HASHCODE", printerObjectHashCode );
        data.putString( "PRINTER.DEVICE.NAME"    , printerDeviceName     );

        msg  = mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_TOAST, -1, -1, toast );
        msg.setData( data );
        mAppHandler.sendMessage( msg );
    }

    /**
     * A null device or a type other than 1, 2, 4 or 8 posts nothing.
     */
    private void processMessageDeviceSet( Message message )
    {
        PrinterDevice printerDevice = (PrinterDevice) message.obj;

        if( printerDevice == null )
        {
            return;
        }

        String deviceName = printerDevice.getDeviceName();
        int    deviceType = printerDevice.getDeviceType();

        if( deviceType == 1 )
        {
            dispatchMessageBluetoothDeviceSet( deviceName, printerDevice );
        }
        else if( deviceType == 2 )
        {
            dispatchMessageNetworkDeviceSet( deviceName, printerDevice );
        }
        else if( deviceType == 4 )
        {
            dispatchMessageUSBDeviceSet( deviceName, printerDevice );
        }
        else if( deviceType == 8 )
        {
            dispatchMessageSerialDeviceSet( deviceName, printerDevice );
        }
    }

    private void processMessagePrintCompleted( Message message )
    {
    }

    @Override
    public void handleMessage( Message msg )
    {
        // Unlisted what values fall through and are dropped, and 49 reaches an empty method, so
        // both end without an app message.
        switch( msg.what )
        {
            case ConnectivityConstants.CONN_MSG_STATE_CHANGED : processMessageStateChanged( msg ); break;
            case ConnectivityConstants.CONN_MSG_CONN_SUCCEEDED : processMessageConnSucceeded( msg ); break;
            case ConnectivityConstants.CONN_MSG_CONN_FAILED : processMessageConnFailed( msg ); break;
            case ConnectivityConstants.CONN_MSG_CONN_LOST : processMessageConnLost( msg ); break;
            case ConnectivityConstants.CONN_MSG_CONN_CLOSED : processMessageConnClosed( msg ); break;
            case ConnectivityConstants.CONN_MSG_DATA_RECEIVED : processMessageDataReceived( msg ); break;
            case ConnectivityConstants.CONN_MSG_DATA_WRITE_COMPLETED : processMessageDataWriteCompleted( msg ); break;
            case ConnectivityConstants.CONN_MSG_DEVICE_NAME : processMessageDeviceName( msg ); break;
            case ConnectivityConstants.CONN_MSG_TOAST : processMessageToast( msg ); break;
            case 49 : processMessagePrintCompleted     ( msg ); break;
            case ConnectivityConstants.CONN_MSG_DEVICE_SET : processMessageDeviceSet( msg ); break;
        }
    }
}
