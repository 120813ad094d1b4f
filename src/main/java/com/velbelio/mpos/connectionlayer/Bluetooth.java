/*
 * Connects to a bonded Bluetooth device over an RFCOMM socket on the Serial Port Profile UUID and
 * exposes that socket's streams through the outputStream and inputStream fields inherited from
 * StreamServer. Callers set the target with setDeviceAddress or setDeviceName and then call
 * openConnection, which picks the device by MAC prefix when an address is set and by name prefix
 * otherwise. Each open attempt records its outcome in connectionErrorCode, which
 * getConnectionErrorCode returns. closeConnection closes the socket from the last successful
 * socket creation, and initializeAnnotations stores the Bluetooth marker annotations in inherited
 * fields.
 */
package com.velbelio.mpos.connectionlayer;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

public class Bluetooth extends StreamServer implements ICommDevice
{
    private String deviceName = "";
    /**
     * Null until setDeviceAddress is called; openConnection searches by address only when this is
     * neither null nor empty, and otherwise searches by deviceName.
     */
    private String macAddress = null;

    private final Logger logger = new Logger("ConnectionLayer: Bluetooth");

    /**
     * Stays null until openConnection runs; each call overwrites it with SUCCESS or with the code
     * of the first check that failed.
     */
    private ConnectionErrorCode connectionErrorCode = null;

    private final Context context;

    /**
     * Assigned as soon as createRfcommSocketToServiceRecord succeeds, even if connect then fails,
     * and never cleared, so closeConnection closes the most recently created socket.
     */
    private BluetoothSocket bluetoothSocket;

    boolean connected = false;
    boolean discovered = false;

    private byte[] gattBuffer = null;
    private int gattBufferIndex = 0;

    public Bluetooth(Context parentContext)
    {
        context = parentContext;
    }

    /**
     * Returns the first bonded device whose address starts with the given text, so a prefix such
     * as 00:11:22 matches 00:11:22:33:44:55; the iteration order of the bonded set decides between
     * several matches. Returns null when nothing matches or, on Android 12 and later, when
     * BLUETOOTH_CONNECT is not granted. It does not check the default adapter for null and relies
     * on openConnection having checked it first.
     */
    private BluetoothDevice findBluetoothAdapterByAddress(String address)
    {
        BluetoothDevice result = null;

        // Get the local Bluetooth adapter
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
            {
                logger.logWarning("Can't find bluetooth adapter (by address) because BLUETOOTH_CONNECT permission is NOT granted");
                return result;
            }
        }

        // Get a set of currently paired devices
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        // If there are paired devices, get the name and address of each paired device.
        if (pairedDevices != null)
        {
            for (BluetoothDevice device : pairedDevices)
            {
                String deviceHardwareAddress = device.getAddress(); // MAC address
                String deviceName = device.getName();

                logger.logInfo("name=" + deviceName + " MAC=" + deviceHardwareAddress);

                // address is non-null here because openConnection calls this method only with a
                // non-empty macAddress.
                if (device.getAddress().startsWith(address))
                {
                    result = device;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Same as the address lookup but matched on device name prefix; a bonded device with no name
     * returns null from getName and is skipped.
     */
    private BluetoothDevice findBluetoothAdapterByName(String name)
    {
        BluetoothDevice result = null;

        // Get the local Bluetooth adapter
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
            {
                logger.logWarning("Can't find bluetooth adapter (by name) because BLUETOOTH_CONNECT permission is NOT granted");
                return result;
            }
        }

        // Get a set of currently paired devices
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        // If there are paired devices, get the name and address of each paired device.
        if (pairedDevices != null)
        {
            for (BluetoothDevice device : pairedDevices)
            {
                String deviceHardwareAddress = device.getAddress(); // MAC address
                String deviceName = device.getName();

                logger.logInfo("name=" + deviceName + " MAC=" + deviceHardwareAddress);

                if (deviceName != null && deviceName.startsWith(name))
                {
                    result = device;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Closes the socket and logs an IOException instead of throwing it, so callers get no signal
     * that a close failed; when openConnection never created a socket, it only logs an error.
     */
    @Override
    public void closeConnection()
    {
        try
        {
            if(bluetoothSocket != null)
            {
                bluetoothSocket.close();
            }
            else
            {
                logger.logError("closeConnection(): bluetoothSocket.close() NOT called because bluetoothSocket obj is NULL");
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            logger.logError("close error: caught exception: "+e.getMessage());
        }
    }

    @Override
    public ConnectionErrorCode getConnectionErrorCode()
    {
        return connectionErrorCode;
    }

    /**
     * Stores this transport's markers in the inherited fields, pairing data reception with
     * BluetoothDataReceived and dropped links with BluetoothConnectionDropped.
     */
    @Override
    public void initializeAnnotations()
    {
        dataReceivedAnnotationType = BluetoothDataReceived.class;
        connectionDroppedAnnotationType = BluetoothConnectionDropped.class;
    }

    /**
     * Runs its checks in order and stops at the first failure, setting connectionErrorCode as it
     * goes: a missing or disabled adapter gives CONNECTION_ERROR_INTERFACE_NOT_ENABLED, a missing
     * permission on Android 12 and later gives CONNECTION_ERROR_PERMISSION_NOT_GRANTED, and no
     * matching bonded device gives CONNECTION_ERROR_DEVICE_NOT_PAIRED. It returns true only after
     * both streams are assigned.
     */
    @Override
    public boolean openConnection()
    {
        // Initializes Bluetooth adapter.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null)
        {
            logger.logWarning("device does not support Bluetooth");
            connectionErrorCode = ConnectionErrorCode.CONNECTION_ERROR_INTERFACE_NOT_ENABLED;
            return false;
        }

        // Ensures Bluetooth is enabled on the device.
        if (!mBluetoothAdapter.isEnabled())
        {
            logger.logWarning("Bluetooth is not enabled");
            connectionErrorCode = ConnectionErrorCode.CONNECTION_ERROR_INTERFACE_NOT_ENABLED;
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
            {
                logger.logWarning("BLUETOOTH_CONNECT permission is NOT granted");
                connectionErrorCode = ConnectionErrorCode.CONNECTION_ERROR_PERMISSION_NOT_GRANTED;
                return false;
            }
        }

        logger.logInfo("Bluetooth is enabled");

        BluetoothDevice bluetoothAdapter = null;

        // A set address wins over the name; if both are set, only the address is used.
        if (!TextUtils.isEmpty(macAddress))
        {
            bluetoothAdapter = findBluetoothAdapterByAddress(macAddress);
        }
        else
        {
            bluetoothAdapter = findBluetoothAdapterByName(deviceName);
        }

        if(bluetoothAdapter == null)
        {
            logger.logWarning("Bluetooth device "+deviceName+" not found");
            connectionErrorCode = ConnectionErrorCode.CONNECTION_ERROR_DEVICE_NOT_PAIRED;
            return false;
        }

        logger.logInfo("Found bluetooth device "+bluetoothAdapter.getName());

        UUID mUUID;

        try
        {
            ParcelUuid[] uuids = bluetoothAdapter.getUuids();

            // The reported UUIDs are only logged; the socket is opened on the Serial Port Profile
            // UUID even when the device reports none.
            if (uuids != null)
            {
                for (ParcelUuid uuid : uuids)
                {
                    logger.logInfo(uuid.getUuid().toString());
                }
            }

                mUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

                bluetoothSocket = bluetoothAdapter.createRfcommSocketToServiceRecord(mUUID);

                try
                {
                    // connect blocks until the link is up or fails. An IOException here goes to
                    // the outer catch and is reported as CONNECTION_ERROR_SERVICE_NOT_FOUND, while
                    // a SecurityException is reported as CONNECTION_ERROR_FAILED.
                    bluetoothSocket.connect();
                }
                catch(SecurityException ex)
                {
                    ex.printStackTrace();
                    logger.logError("bluetooth open connection error: caught exception: " + ex.getMessage());
                    connectionErrorCode = ConnectionErrorCode.CONNECTION_ERROR_FAILED;
                    return false;
                }

                logger.logInfo("Bluetooth connection established");

                // The streams are assigned only after connect succeeds, so a failed open leaves
                // them holding whatever they held before.
                outputStream = bluetoothSocket.getOutputStream();
                inputStream = bluetoothSocket.getInputStream();

        } catch (IOException e)
        {
            e.printStackTrace();
            logger.logError("bluetooth open connection error: caught exception: "+e.getMessage());
            connectionErrorCode = ConnectionErrorCode.CONNECTION_ERROR_SERVICE_NOT_FOUND;
            return false;
        }

        connectionErrorCode = ConnectionErrorCode.SUCCESS;
        return true;
    }

    /**
     * Must be called before openConnection to take effect.
     */
    public void setDeviceAddress(String deviceAddress)
    {
        macAddress = deviceAddress;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }
}
