package it.brasabex.helmac;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The scale's Bluetooth transport, a serial port profile link with the same calls as UDP.
 */
public class Bluetooth {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9B34fb");
    private static int READ_BUFFER_SIZE = 4096;
    private static int SOCKET_TIMEOUT = 2000;

    private final BluetoothDevice device;
    private BluetoothSocket _socket = null;

    public Bluetooth(BluetoothDevice device) {
        this.device = device;
    }

    public String getDeviceMAC() {
        return this.device.getAddress();
    }

    public boolean isConnected() {
        return this._socket != null && this._socket.isConnected();
    }

    public boolean Connect() {
        if (isConnected())
            return true;
        try {
            this._socket = this.device.createRfcommSocketToServiceRecord(SPP_UUID);
            this._socket.connect();
        } catch (Exception ex) {
            Log.wtf("Bluetooth Connect Exception", ex.getMessage());
            Disconnect();
        }
        return isConnected();
    }

    public void Disconnect() {
        if (this._socket != null) {
            try {
                this._socket.close();
            } catch (Exception ex) {
                Log.wtf("Bluetooth Disconnect Exception", ex.getMessage());
            }
        }
        this._socket = null;
    }

    public boolean Send(byte[] data) {
        if (!isConnected())
            return false;
        try {
            OutputStream out = this._socket.getOutputStream();
            out.write(data);
            out.flush();
            return true;
        } catch (Exception ex) {
            Log.wtf("Bluetooth Send Exception", ex.getMessage());
            return false;
        }
    }

    /**
     * Gathers what arrives until nothing more comes for the timeout.
     */
    public byte[] Read() {
        byte[] ret = new byte[0];
        if (!isConnected())
            return ret;
        try {
            InputStream in = this._socket.getInputStream();
            long timeToStop = System.currentTimeMillis() + SOCKET_TIMEOUT;
            while (System.currentTimeMillis() < timeToStop) {
                int available = in.available();
                if (available <= 0) {
                    Common.Sleep(20);
                    continue;
                }
                byte[] buffer = new byte[Math.min(available, READ_BUFFER_SIZE)];
                int read = in.read(buffer);
                if (read < 0)
                    break;
                ret = Common.ConcatBytes(ret, Arrays.copyOf(buffer, read));
                timeToStop = System.currentTimeMillis() + SOCKET_TIMEOUT;
            }
        } catch (Exception ex) {
            Log.wtf("Bluetooth Read Exception", ex.getMessage());
        }
        return ret;
    }
}
