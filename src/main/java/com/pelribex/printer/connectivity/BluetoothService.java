/*
 * Manages one Bluetooth RFCOMM link to a device over the SPP service UUID, using worker threads
 * held in the inherited mConnectThread and mConnectedThread fields. connect() cancels any earlier
 * threads and starts a ConnectThread, which blocks on the socket connect. On success that thread
 * clears its own field and calls runConnectedThread, which starts a ConnectedThread that reads
 * incoming bytes in bursts and posts them to the Handler. Writes go through ConnectedThread.write
 * in fixed-size packets, and each outcome is reported through the inherited callbacks and
 * setState, with the two synchronized methods guarding the thread fields.
 */
package com.pelribex.printer.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelribex.util.StrUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public final class BluetoothService extends ConnectivityService {
    private static final String TAG = "BluetoothService";
    private static final boolean DEBUG = false;

    // Standard Serial Port Profile UUID
    private static final UUID UUID_SPP_INSECURE = UUID.fromString("00001101-0000-1000-8000-00805f9B34fb");

    /**
     * Obtained once; ConnectThread uses it only to stop discovery before connecting.
     */
    private final BluetoothAdapter mAdapter;


    public BluetoothService(Handler handler) {
        super(handler);
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Tears down the pending and the active connection before starting a new one, so these fields
     * never hold two attempts at once; the state becomes CONNECTING only after the new thread has
     * started.
     */
    synchronized void connect(BluetoothDevice device, boolean secure) {
        // Cancel any thread attempting to make a connection
        if (mConnectThread != null) {
            mConnectThread.cancel(false);
            mConnectThread = null;
        }

        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            // Cancelling a ConnectedThread also reports the connection closed and sets the state
            // to NONE, which the CONNECTING state set below then overrides.
            mConnectedThread.cancel(false);
            mConnectedThread = null;
        }

        // Start the thread to connect with the given device
        setDeviceName(device.getAddress());
        mConnectThread = new ConnectThread(device, secure);
        mConnectThread.setName("BluetoothService.ConnectThread");
        mConnectThread.start();
        setState(ConnectivityConstants.CONN_STATE_CONNECTING);
    }

    /**
     * Called by a ConnectThread once its socket is connected; the socket is handed to the new
     * ConnectedThread.
     */
    synchronized void runConnectedThread(BluetoothDevice device, BluetoothSocket socket, String socketType) {
        // Cancel the thread that completed the connection
        if (mConnectThread != null) {
            mConnectThread.cancel(false);
            mConnectThread = null;
        }

        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread.cancel(false);
            mConnectedThread = null;
        }

        // Start the thread to manage the connection and perform transmissions
        mConnectedThread = new ConnectedThread(device, socket, socketType);
        mConnectedThread.setName("BluetoothService.ConnectedThread");
        mConnectedThread.start();
        setState(ConnectivityConstants.CONN_STATE_CONNECTED);
    }

    private class ConnectThread extends ConnectivityService.ConnectThread {
        BluetoothDevice mmDevice;
        BluetoothSocket mmSocket;
        String mmSocketType;

        /**
         * A failed socket creation leaves mmSocket null, and run() then reports failure.
         */
        ConnectThread(BluetoothDevice device, boolean secure) {
            mmDevice = device;
            // The label is used only in thread names and log messages.
            mmSocketType = secure ? "Secure" : "Insecure";
            BluetoothSocket serverSocket = null;

            try {
                // Both variants use the same SPP UUID; the insecure one asks for a link without an
                // authenticated link key.
                if (!secure) {
                    serverSocket = device.createInsecureRfcommSocketToServiceRecord(UUID_SPP_INSECURE);
                } else {
                    serverSocket = device.createRfcommSocketToServiceRecord(UUID_SPP_INSECURE);
                }
            } catch (IOException e) {
                Log.e(TAG, "Socket Type: " + mmSocketType + " create() failed", e);
            }

            mmSocket = serverSocket;
        }

        public void run() {
            setName("ConnectThread." + mmSocketType);

            // Cancel discovery before connecting
            if (mAdapter.isDiscovering()) {
                mAdapter.cancelDiscovery();
            }

            // A null device returns without calling connectionFailed.
            if (mmDevice == null) return;

            if (mmSocket == null) {
                connectionFailed();
                return;
            }

            // Make a connection to the BluetoothSocket
            try {
                // This is a blocking call and will only return on a
                // successful connection or an exception
                mmSocket.connect();
                // Even after connect() returns normally the socket is checked again; if it is not
                // connected it is closed and treated as a failure.
                if (mmSocket.isConnected()) {
                    synchronized (BluetoothService.this) {
                        // Cleared under the service lock before the hand-off, so
                        // runConnectedThread does not cancel this thread and close the socket it
                        // is about to pass on.
                        mConnectThread = null;
                    }
                    connectionSucceeded();
                    runConnectedThread(mmDevice, mmSocket, mmSocketType);
                } else {
                    // Close the socket
                    try {
                        mmSocket.close();
                    } catch (IOException e2) {
                        Log.e(TAG, "unable to close() " + mmSocketType + " socket during connection failure", e2);
                    }
                    connectionFailed();
                }
            } catch (IOException e) {
                // Close the socket
                try {
                    mmSocket.close();
                } catch (IOException e2) {
                    Log.e(TAG, "unable to close() " + mmSocketType + " socket during connection failure", e2);
                }
                connectionFailed();
            }
        }

        /**
         * Does nothing to the socket if it was never created or was already cancelled.
         */
        @Override
        void cancel(boolean deviceChanged) {
            if (mmSocket == null) return;
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect " + mmSocketType + "socket failed", e);
            }
            // Nulling the socket makes any later cancel call a no-op.
            mmSocket = null;
        }
    }

    private class ConnectedThread extends ConnectivityService.ConnectedThread {
        BluetoothDevice mmDevice;
        BluetoothSocket mmSocket;
        InputStream mmInStream;
        OutputStream mmOutStream;
        private boolean mmShutdown;

        /**
         * Largest number of bytes passed to one OutputStream.write call.
         */
        private final int maxPacketSize;

        /**
         * Milliseconds slept between reads so more bytes can arrive, and after each written
         * packet.
         */
        private final int sleepForRead;
        private final int sleepForWrite;

        private final boolean EXEC_INIT = false;
        private final int BULK_TRANSFER_SIZE = 1024;

        ConnectedThread(BluetoothDevice device, BluetoothSocket socket, String socketType) {
            mmDevice = device;
            mmSocket = socket;

            maxPacketSize = 500;

            sleepForRead = 100;
            sleepForWrite = 10;

            mmInStream = null;
            mmOutStream = null;
            mmShutdown = false;

            // Get the BluetoothSocket input and output streams
            try {
                mmInStream = mmSocket.getInputStream();
                mmOutStream = mmSocket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "temp sockets not created", e);
            }

        }

        /**
         * Each pass blocks for a first chunk, then keeps reading while available() reports bytes,
         * so one burst of up to 1024 bytes becomes one message.
         */
        public void run() {
            byte[] buffer = new byte[BULK_TRANSFER_SIZE];
            int totalBytes;
            int available_count;
            int bytes;

            while (!mmShutdown && mmSocket != null) {
                try {
                    totalBytes = mmInStream.read(buffer, 0, BULK_TRANSFER_SIZE);  // Read from the InputStream

                    try {
                        Thread.sleep(sleepForRead);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    available_count = mmInStream.available();
                    // For example, a first read of 300 bytes followed by 200 available reads
                    // min(200, 724) = 200 more, giving one 500-byte message; the loop also stops
                    // once the buffer is full.
                    while (available_count > 0 && totalBytes >= 0 && totalBytes < BULK_TRANSFER_SIZE) {
                        bytes = mmInStream.read(buffer, totalBytes, Math.min(available_count, BULK_TRANSFER_SIZE - totalBytes));  // Read from the InputStream
                        // End of stream makes the total negative, so nothing is posted for this
                        // pass.
                        if (bytes < 0) {
                            totalBytes = bytes;
                            break;
                        }

                        totalBytes += bytes;
                        try {
                            Thread.sleep(sleepForRead);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        available_count = mmInStream.available();
                    }

                    // arg2 holds the byte count and obj the filled range from StrUtil.copyOfRange;
                    // the device address goes in the bundle under the device-name key.
                    if (totalBytes > 0) {
                        // Send the received bytes to the handler
                        Message msg = mHandler.obtainMessage(ConnectivityConstants.CONN_MSG_DATA_RECEIVED
                                , ConnectivityConstants.CONN_MSG_PARAM_UNKNOWN, totalBytes, StrUtil.copyOfRange(buffer, 0, totalBytes));
                        Bundle bundle = new Bundle();
                        bundle.putString(ConnectivityConstants.CONN_KEY_STR_DEVICE_NAME, mmDevice.getAddress());
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // cancel() sets mmShutdown before closing the streams, so an exception caused
                    // by that close is logged as a closed read, not as a lost connection.
                    if (!mmShutdown) {
                        Log.e(TAG, "[" + mmDevice.getName() + ":" + mmDevice.getAddress() + "] Read error occurred");
                        connectionLost();
                        Log.e(TAG, "connection lost");
                    } else {
                        Log.e(TAG, "[" + mmDevice.getName() + ":" + mmDevice.getAddress() + "] Read closed");
                    }

                    // Any read exception ends the thread.
                    break;
                }
            }

            mmInStream = null;
        }

        /**
         * Splits data into packets of at most 500 bytes with a 10 ms pause after each; 1200 bytes
         * go out as writes of 500, 500 and 200. On an IOException the remaining bytes are dropped
         * and no completion is posted.
         */
        void write(byte[] data) {
            try {
                int offset = 0;
                while (offset < data.length) {
                    if ((data.length - offset) > maxPacketSize) { // more than one packet left?
                        mmOutStream.write(data, offset, maxPacketSize);
                        offset += maxPacketSize;
                    } else {
                        mmOutStream.write(data, offset, data.length - offset);
                        offset += (data.length - offset);
                    }

                    try {
                        Thread.sleep(sleepForWrite);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // True whenever the loop finishes, including for empty data, which posts a
                // completion with a count of 0; obj carries the caller's array.
                if (offset == data.length) {
                    Message msg = mHandler.obtainMessage(ConnectivityConstants.CONN_MSG_DATA_WRITE_COMPLETED
                            , ConnectivityConstants.CONN_MSG_PARAM_UNKNOWN, offset, data);
                    Bundle bundle = new Bundle();
                    bundle.putString(ConnectivityConstants.CONN_KEY_STR_DEVICE_NAME, mmDevice.getAddress());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }

            } catch (IOException e) {
                Log.e("BluetoothService", "Exception during write", e);
                e.printStackTrace();
            }
        }

        void cancel(boolean closeReader) {
            // Set first so the read loop, unblocked by the closes below, exits as a shutdown
            // rather than a lost connection.
            mmShutdown = true;

            if (mmSocket != null) {
                try {
                    mmInStream.close();
                    mmOutStream.close();
                    mmSocket.close();
                } catch (IOException e) {
                    Log.e(TAG, "close() of connect socket failed", e);
                }
                mmSocket = null;
                mmInStream = null;
                mmOutStream = null;
            }

            // Reported even when the socket was already null, so a second cancel reports closed
            // again.
            connectionClosed();
            setState(ConnectivityConstants.CONN_STATE_NONE);
        }

    }

    // Known device MAC address prefixes
    static final String[] MAC_ADDRESS_PREFIXES = {
            "00:19:01", "74:F0:7D", "D8:A0:1D", "EC:FA:BC",
            "B4:E6:2D", "80:7D:3A", "3C:71:BF", "54:5A:A6", "24:0A:C4", "A0:20:A6", "84:F3:EB",
            "84:0D:8E", "2C:F4:32", "18:FE:34", "90:97:D5", "60:01:94", "2C:3A:E8", "A4:7B:9D",
            "DC:4F:22", "BC:DD:C2", "A4:CF:12", "5C:CF:7F", "4C:11:AE", "24:62:AB", "24:B2:DE", "68:C6:3A",
            "CC:50:E3", "C4:4F:33", "AC:D0:74", "30:AE:A4", "24:6F:28", "D8:F1:5B"
    };

}
