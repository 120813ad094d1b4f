/*
 * Finds a recognised USB barcode reader and reads one scanned code from it. connect picks the
 * first recognised device that already has permission and opens it; for NEWLAND it also selects a
 * matching virtual serial port and applies its saved settings. For SCANNER, claimDevice must then
 * run, since only it finds the bulk endpoints. writeAndReadFromUsb blocks the calling thread,
 * polling either the bulk IN endpoint or the serial port, until data arrives or disableReader
 * clears the complete flag. The chosen serial port and device are static, so every instance reads
 * and replaces the same ones.
 */
package it.brasabex.library.serial;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.pelribex.hardware.serial.SerialPort;
import com.pelribex.hardware.serial.SerialPortDevice;
import com.pelribex.hardware.serial.SerialPortIOException;
import com.pelribex.hardware.serial.SerialPortManager;
import com.pelribex.hardware.serial.SerialPortPreference;

import it.brasabex.utilslibrary.Utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Drives a USB barcode reader either by raw bulk transfers (SCANNER) or through a PelriBex virtual
 * serial port (NEWLAND). The selected port and device are static, so all instances share them.
 */
public class SerialBarcodeScanner {
    private static final String TAG = "SERIAL BC LIB";
    /**
     * Timeout in milliseconds for the bulk writes of command bytes; the read loop passes its own
     * 1000 ms timeout.
     */
    private static final int TIMEOUT = 5000;
    /**
     * serialRead assigns this each time it opens the port and closes it at the end of that call;
     * checkSerialPort reads from whatever this field holds.
     */
    public static SerialPort mSelectedSerialPortItem = null;

    private ScannerBarcodeType scannerType;
    private UsbDevice usbDevice;
    private UsbDeviceConnection usbDeviceConnection;
    /**
     * Loop guard for both read paths. writeAndReadFromUsb sets it true, and a zero byte in
     * scannerUSBRead or a call to disableReader sets it false, which ends the wait.
     */
    private boolean complete;
    private UsbInterface intf;
    /**
     * Only claimDevice fills these. scannerUSBRead dereferences in, and scannerUSBLuce skips its
     * write while out is null.
     */
    private UsbEndpoint in = null;
    private UsbEndpoint out = null;

    /**
     * loadSerialPorts rebuilds this map from SerialPortManager.getDeviceList on each NEWLAND
     * connect.
     */
    public HashMap<String, SerialPortDevice> mSerialPortDeviceMap;
    /**
     * Static and kept across calls: if no description matches on a later scan, the earlier
     * selection stays.
     */
    public static SerialPortDevice mSelectedDevce;
    private final Context mContext;

    /**
     * Il contesto che lo richiama(public SerialBarcodeScanner(this))
     * @param mContext contesto
     */
    public SerialBarcodeScanner(Context mContext) {
        this.mContext = mContext;
        this.scannerType = ScannerBarcodeType.NESSUNO;
        this.complete = true;
    }

    /**
     * Disabilita il lettore per la lettura(se compatibile)
     */
    public void disableReader() {
        try {
            String hex = "16550D";
            byte by[];
            int result;
            // Only the raw USB reader is sent this command; for the other types the method just
            // clears complete below.
            switch (scannerType) {
                case SCANNER:
                    by = Utils.hexStringToByteArray(hex);
                    // The result is the byte count written, zero, or negative on failure, and each
                    // outcome is only logged.
                    result = usbDeviceConnection.bulkTransfer(out, by, by.length, TIMEOUT);
                    if (result < 0) {
                        Log.d(TAG, "VOID - Error happened!");
                    } else if (result == 0) {
                        Log.d(TAG, "VOID - No data transferred!");
                    } else {
                        Log.d(TAG, "VOID - success!");
                    }
                    break;

                case NESSUNO:
                case NEWLAND:
                case NEWLAND2:
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This runs even when the write threw, because the catch above swallows the exception.
        complete = false; // blocca l'ascolto del lettore
    }

    /**
     * Metodo che dato il tipo di lettore richiede l'acquisizione del device per l'utilizzo
     */
    public void claimDevice() {
        try {
            switch (scannerType) {
                case SCANNER:
                    // Only interface 0 is used; when it has several endpoints in one direction,
                    // the last one found wins.
                    intf = usbDevice.getInterface(0);
                    for (int i = 0; i < intf.getEndpointCount(); i++) {
                        if (intf.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_OUT) {
                            out = intf.getEndpoint(i);
                        } else if (intf.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
                            in = intf.getEndpoint(i);
                        }
                    }
                    Log.e(TAG, String.valueOf(intf.getEndpointCount()));
                    // Passing true forces the claim by detaching a kernel driver if one holds the
                    // interface.
                    if (usbDeviceConnection.claimInterface(intf, true)) {
                        Log.d(TAG, "claim interface succeeded");
                    } else {
                        Log.d(TAG, "claim interface failed");
                        usbDeviceConnection.close();
                    }
                    break;
                case NESSUNO:
                case NEWLAND:
                case NEWLAND2:
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * metodo che rilascia il device e chiude l'accesso al lettore
     */
    public void releaseDevice() {
        try {
            switch (scannerType) {
                case SCANNER:
                    // Releases the interface taken in claimDevice before closing; the
                    // usbDeviceConnection field still references the closed connection.
                    usbDeviceConnection.releaseInterface(intf);
                    usbDeviceConnection.close();
                    break;

                case NESSUNO:
                case NEWLAND:
                case NEWLAND2:
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invia al lettore USB il comando di pausa / auto-scan (16 54 0D)
     */
    public void scannerUSBLuce() {
        // Does nothing until claimDevice has found an OUT endpoint.
        if (out != null) {
            String hex = "16540D";

            byte by[] = Utils.hexStringToByteArray(hex);

            int result = usbDeviceConnection.bulkTransfer(out, by, by.length, TIMEOUT);
            if (result < 0) {
                Log.d(TAG, "Error happened!");
            } else if (result == 0) {
                Log.d(TAG, "No data transferred!");
            } else {
                Log.d(TAG, "success!");
            }
        }
    }

    /**
     * metodo che legge dalla seriale o USB i dati rilasciati dal barcode
     * @return il codice del prodotto
     */
    public String writeAndReadFromUsb() {
        StringBuilder sb = null;
        // Reset here so that a read can start after an earlier disableReader; a disableReader from
        // another thread during the read ends it.
        complete = true;
        try {
            switch (scannerType) {
                case SCANNER:
                    sb = scannerUSBRead();
                    break;
                case NEWLAND:
                    sb = serialRead();
                    break;
                // getByDevice never returns NEWLAND2, and NESSUNO leaves sb null, so the method
                // returns null.
                case NESSUNO:
                case NEWLAND2:
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Every non-alphanumeric character becomes a space before trimming, so inner separators
        // survive as spaces; for example "AB-12\r\n" becomes "AB 12".
        return (sb != null) ? sb.toString().replaceAll("[^a-zA-Z0-9]", " ").trim() : null;
    }

    /**
     * Metodo che cerca le vcom disponibili all interno del device
     * @param description descrizione
     */
    private void loadSerialPorts(String description) {
        // Any old non-empty map is dropped, then replaced by a fresh device list.
        if (mSerialPortDeviceMap != null && !mSerialPortDeviceMap.isEmpty()) {
            mSerialPortDeviceMap.clear();
            mSerialPortDeviceMap = null;
        }

        mSerialPortDeviceMap = SerialPortManager.getDeviceList();
        // An empty description skips selection. Otherwise the first device whose description
        // contains it, compared in lower case with Locale.ROOT, is selected; HashMap order is
        // unspecified, so with several matches the choice is not fixed.
        if (!Utils.isEmpty(description)) {
            for (Map.Entry<String, SerialPortDevice> entry : mSerialPortDeviceMap.entrySet()) {
                if (entry.getValue().getDescription().toLowerCase(Locale.ROOT).contains(description.toLowerCase(Locale.ROOT))) {
                    mSelectedDevce = mSerialPortDeviceMap.get(entry.getKey());

                    break;
                }
            }
        }
    }

    /**
     * Indica se esiste una connessione USB aperta con il lettore
     * @return true se la connessione è aperta
     */
    public boolean isConnected() {
        // Tests only that a connection object is held, not that it is still open.
        return usbDeviceConnection != null;
    }

    /**
     * Questo metodo carica la configurazione delle seriali VCOM che verranno
     * utilizzate per la connessione con il lettore
     */
    public void loadSerialPortConfig() {
        // Without a prior loadSerialPorts the map is null and nothing happens.
        if (mSerialPortDeviceMap != null) {
            SerialPortPreference serialPortPreference = new SerialPortPreference(mContext);

            for (String key : mSerialPortDeviceMap.keySet()) {
                SerialPortDevice serialPortDevice = mSerialPortDeviceMap.get(key);
                if (serialPortDevice == null) {
                    continue;
                }

                // Preferences are keyed by device name, and load() runs after setDevice so that
                // the getters below return that device's stored values.
                serialPortPreference.setDevice(serialPortDevice.getDeviceName());
                serialPortPreference.load();

                serialPortDevice.setBaudrate(serialPortPreference.getBaudrate());
                serialPortDevice.setDataBits(serialPortPreference.getDataBit());
                serialPortDevice.setStopBits(serialPortPreference.getStopBit());
                serialPortDevice.setParityBits(serialPortPreference.getParityBit());
                serialPortDevice.setFlowControl(serialPortPreference.getFlowControl());
            }
        }
    }

    /**
     * Questo metodo cerca e connette il device al lettore(barcode)
     * @param INTENT_ACTION_GRANT_USB azione
     * @return true se la connessione ha avuto successo
     */
    public boolean connect(String INTENT_ACTION_GRANT_USB) {
        try {
            UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
            // Reconnect path: with a device and connection already held, it stops the reader,
            // releases and closes it, reopens the same device and returns true.
            if (usbDevice != null && usbDeviceConnection != null) {
                disableReader();
                releaseDevice();
                usbDeviceConnection = usbManager.openDevice(usbDevice);

                return true;
            }
            HashMap<String, UsbDevice> deviceHashMapUsb = usbManager.getDeviceList();
            // Takes the first recognised device; scannerType and usbDevice are set even while
            // permission is still missing.
            for (UsbDevice device : deviceHashMapUsb.values()) {
                String manufacturerName = device.getManufacturerName();
                String productName = device.getProductName();
                ScannerBarcodeType scanner = ScannerBarcodeType.getByDevice(manufacturerName, productName,String.valueOf(device.getVendorId()));
                Log.e("DEVICE USB ", device.getDeviceName() + " " + device.getSerialNumber() + " " + device.getManufacturerName() + " " + productName + device.getDeviceId() + " " + device.getVendorId());
                if (!ScannerBarcodeType.NESSUNO.equals(scanner)) {
                    this.scannerType = scanner;
                    usbDevice = device;
                    // Without permission, it asks through a broadcast carrying the caller's action
                    // and moves on to the next device; a later connect, once permission is
                    // granted, can open it. The NEWLAND serial setup still runs, since serialRead
                    // uses SerialPortManager rather than this USB connection.
                    if (!usbManager.hasPermission(device)) {
                        usbManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0, new Intent(INTENT_ACTION_GRANT_USB),
                                PendingIntent.FLAG_IMMUTABLE));
                        if (ScannerBarcodeType.NEWLAND.equals(scannerType)) {
                            loadSerialPorts(scannerType.getManufactureName());
                            loadSerialPortConfig();
                        }
                        continue;
                    }

                    usbDeviceConnection = usbManager.openDevice(device);

                    if (ScannerBarcodeType.NEWLAND.equals(scannerType)) {
                        loadSerialPorts(scannerType.getManufactureName());
                        loadSerialPortConfig();
                    }

                    // True means only that the USB device opened; for SCANNER, claimDevice must
                    // still run before reading.
                    return usbDeviceConnection != null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when no recognised device was opened or an exception was thrown.
        return false;
    }

    /**
     * Metodo che effettua la lettura da usb
     * @return il pacchetto letto
     */
    private StringBuilder scannerUSBRead() {
        StringBuilder sb = new StringBuilder();
        // Sends the command bytes to the reader before polling starts.
        scannerUSBLuce();
        while (complete) {
            // Each pass allocates a fresh zero-filled buffer, so a packet shorter than the maximum
            // is followed by zeros and the first zero ends the code. For example, with a 64-byte
            // maximum carrying "123\r", four chars are appended and the loop stops at index 4.
            byte[] bytes = new byte[in.getMaxPacketSize()];
            // Each poll waits up to 1000 ms; a negative result is skipped and the loop tries again
            // after the sleep.
            if (usbDeviceConnection.bulkTransfer(in, bytes, in.getMaxPacketSize(), 1000) >= 0) {
                for (int i = 0; i < in.getMaxPacketSize(); i++) {
                    byte _byte = bytes[i];
                    if (_byte == 0) {
                        Log.e("Database", "M=" + sb.toString());
                        complete = false;
                        break;
                    }
                    sb.append((char) _byte);
                }
                Log.e("Database", "M=" + sb.toString());
            }
            try {
                // The 500 ms sleep also runs after the final packet, so a read returns at least
                // half a second after its data arrives.
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        return sb;
    }

    /**
     * Legge dalla vcom il pacchetto dati rilasciato dal barcode scanner
     * @return pacchetto da scanner
     */
    private StringBuilder checkSerialPort() {
        // Sizes the buffer from the first available() count and grows it for later bursts.
        // Returns null when nothing arrived.
        int availableLen = 0, total = 0;
        try {
            // If available() throws, availableLen stays 0, the buffer is empty and the method
            // returns null.
            availableLen = mSelectedSerialPortItem.available();
        } catch (SerialPortIOException ex) {
            ex.printStackTrace();
        }
        byte tempData[] = new byte[availableLen];

        // Each pass reads exactly the count last reported. For example, counts of 4, then 3, then
        // 0 give a 4-byte buffer that grows to 7, with reads at offsets 0 and 4.
        while (availableLen > 0) {
            if (total + availableLen > tempData.length) {
                tempData = Arrays.copyOf(tempData, total + availableLen);
            }
            try {
                mSelectedSerialPortItem.read(tempData, total, availableLen);
            } catch (SerialPortIOException ex) {
                ex.printStackTrace();
            }
            total += availableLen;
            try {
                availableLen = mSelectedSerialPortItem.available();
            } catch (SerialPortIOException ex) {
                ex.printStackTrace();
            }
        }
        if (total == 0) {
            return null;
        }
        // Decodes the bytes with the platform default charset.
        String s = new String(tempData);
        return new StringBuilder().append(s);
    }


    /**
     * Effettua la connesione e lettura delle vcom creando l istanza del serialPortManager
     * da qui ricevere o meno il codice del prodotto
     * @return pacchetto da barcode scanner
     */
    private StringBuilder serialRead() {
        StringBuilder sb = null;
        try {
            // The statically selected device is opened on every call and closed in finally, so the
            // port is held only while waiting.
            mSelectedSerialPortItem = SerialPortManager.openDevice(mSelectedDevce);
            if (mSelectedSerialPortItem != null) {
                mSelectedSerialPortItem.flush();
                mSelectedSerialPortItem.setTimeout(0, 1000, 0, 1000, 0);
                if (mSelectedSerialPortItem.isValid()) {
                    // la prima lettura viene scartata
                    checkSerialPort();
                    // Polls without sleeping until one checkSerialPort call returns a non-empty
                    // chunk or disableReader clears complete.
                    while (this.complete && (sb == null || sb.length() == 0)) {
                        sb = checkSerialPort();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mSelectedSerialPortItem != null) {
                try {
                    // An IOException from close() is only logged; the static field keeps
                    // referencing the closed port.
                    mSelectedSerialPortItem.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb;
    }
}
