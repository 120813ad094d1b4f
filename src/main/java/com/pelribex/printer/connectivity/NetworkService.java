package com.pelribex.printer.connectivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelribex.printer.NetworkPrinterDevice;
import com.pelribex.util.StrUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP transport for a network printer, with the same connect and connected threads as the
 * Bluetooth transport.
 */
public final class NetworkService extends ConnectivityService {
    private static final String TAG = "NetworkService";
    private static final int CONNECT_TIMEOUT = 3000;
    private static final int BULK_TRANSFER_SIZE = 1024;

    public NetworkService(Handler handler) {
        super(handler);
    }

    synchronized void connect(NetworkPrinterDevice device) {
        abort();

        setDeviceName(device.getAddress());
        mConnectThread = new ConnectThread(device);
        mConnectThread.setName("NetworkService.ConnectThread");
        mConnectThread.start();
        setState(ConnectivityConstants.CONN_STATE_CONNECTING);
    }

    synchronized void runConnectedThread(Socket socket) {
        if (mConnectedThread != null) {
            mConnectedThread.cancel(false);
            mConnectedThread = null;
        }

        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.setName("NetworkService.ConnectedThread");
        mConnectedThread.start();
        setState(ConnectivityConstants.CONN_STATE_CONNECTED);
    }

    private class ConnectThread extends ConnectivityService.ConnectThread {
        private final NetworkPrinterDevice mmDevice;
        private final Socket mmSocket = new Socket();

        ConnectThread(NetworkPrinterDevice device) {
            mmDevice = device;
        }

        public void run() {
            try {
                mmSocket.connect(new InetSocketAddress(mmDevice.getAddress(), mmDevice.getPort()), CONNECT_TIMEOUT);
            } catch (IOException e) {
                Log.e(TAG, "unable to connect to " + mmDevice.getAddress(), e);
                cancel(false);
                connectionFailed();
                return;
            }

            synchronized (NetworkService.this) {
                mConnectThread = null;
            }
            connectionSucceeded();
            runConnectedThread(mmSocket);
        }

        @Override
        void cancel(boolean isForceKill) {
            // Only a socket that never got connected belongs to this thread.
            if (mmSocket.isConnected()) return;
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

    private class ConnectedThread extends ConnectivityService.ConnectedThread {
        private final Socket mmSocket;
        private InputStream mmInStream;
        private OutputStream mmOutStream;
        private volatile boolean mmShutdown = false;

        ConnectedThread(Socket socket) {
            mmSocket = socket;
            try {
                mmInStream = socket.getInputStream();
                mmOutStream = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "socket streams not created", e);
            }
        }

        public void run() {
            byte[] buffer = new byte[BULK_TRANSFER_SIZE];
            while (!mmShutdown && mmInStream != null) {
                try {
                    int bytes = mmInStream.read(buffer);
                    if (bytes < 0) {
                        throw new IOException("end of stream");
                    }
                    Message msg = mHandler.obtainMessage(ConnectivityConstants.CONN_MSG_DATA_RECEIVED,
                            ConnectivityConstants.CONN_MSG_PARAM_UNKNOWN, bytes, StrUtil.copyOfRange(buffer, 0, bytes));
                    Bundle bundle = new Bundle();
                    bundle.putString(ConnectivityConstants.CONN_KEY_STR_DEVICE_NAME, mDeviceName);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } catch (IOException e) {
                    // A read broken by cancel() is the normal way out.
                    if (!mmShutdown) {
                        Log.e(TAG, "connection lost", e);
                        connectionLost();
                    }
                    break;
                }
            }
        }

        @Override
        void cancel(boolean isForceKill) {
            mmShutdown = true;
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connected socket failed", e);
            }
            connectionClosed();
            setState(ConnectivityConstants.CONN_STATE_NONE);
        }

        @Override
        void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                mmOutStream.flush();
                Message msg = mHandler.obtainMessage(ConnectivityConstants.CONN_MSG_DATA_WRITE_COMPLETED,
                        ConnectivityConstants.CONN_MSG_PARAM_UNKNOWN, buffer.length, buffer);
                Bundle bundle = new Bundle();
                bundle.putString(ConnectivityConstants.CONN_KEY_STR_DEVICE_NAME, mDeviceName);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
                connectionLost();
            }
        }
    }
}
