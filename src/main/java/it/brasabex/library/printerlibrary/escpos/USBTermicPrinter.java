/*
 * Finds a USB receipt printer through the pelribex PrinterManager, gets Android USB permission for
 * it, and then passes print, cut, drawer and raw-byte calls to the connected Printer. connect runs
 * loadPrinters, which picks a device and hands it to checkPermissions, which sets printer;
 * connection does the same, then waits and feeds a line. The print, cut and drawer methods all use
 * printer, so a connect must have succeeded first. The instance is a process-wide singleton made
 * by getInstance, and the chosen device sits in a static field. Text is cut and wrapped to numChar
 * characters per line.
 */
package it.brasabex.library.printerlibrary.escpos;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.pelribex.printer.Printer;
import com.pelribex.printer.PrinterDevice;
import com.pelribex.printer.PrinterManager;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.utilslibrary.Utils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Drives a receipt printer over USB through the pelribex PrinterManager; one shared instance per
 * process, reached via getInstance.
 */
public class USBTermicPrinter implements IWriteTermic {
    /**
     * Singleton made on the first getInstance call; later calls return it and ignore their
     * arguments.
     */
    protected static USBTermicPrinter USBTermicPrinternstance;
    protected final Context mContext;
    protected int USBNumber;
    /**
     * Key of the preferred device in the manager's device map; scanUsbPrinters replaces it with
     * the key of the device it picks.
     */
    protected String usbPrinterPort;
    /**
     * Discovery options passed to findPrinters; reset to 0 on each load so flags from an earlier
     * load don't carry over.
     */
    protected int mOptions = 0;
    /**
     * Connected printer; stays null until checkPermissions succeeds.
     */
    protected Printer printer;
    /**
     * Intent action of the broadcast that Android sends with the answer to a USB permission
     * request.
     */
    protected final String PERMISSION_USB;
    public PrinterManager mPrinterManager;
    /**
     * Static, so the device chosen by one load is seen by every instance, and the next load
     * overwrites it.
     */
    public static PrinterDevice mSelectedPrinter;
    public HashMap<String, PrinterDevice> mPrinterDeviceMap;
    /**
     * Characters per printed line, used to cut and wrap text.
     */
    private final int numChar;

    /**
     * Rebuilds the manager and device list on each call. It prefers the device stored under
     * usbPrinterPort when its model matches and otherwise scans for the first matching model. It
     * returns false when discovery finds nothing or no device can be connected.
     */
    protected boolean loadPrinters() {
        if (mPrinterDeviceMap != null && !mPrinterDeviceMap.isEmpty()) {
            mPrinterDeviceMap.clear();
            mPrinterDeviceMap = null;
        }

        // A fresh manager each call, so devices found by an earlier load are not reused; the
        // handler ignores every message by returning false.
        mPrinterManager = new PrinterManager(mContext, new Handler(msg -> false), null);
        mOptions = 0;
        mPrinterManager.setSerialPorts(null);

        // scan for USB printers
        mOptions |= 4;

        mPrinterManager.findPrinters(mOptions);
        mPrinterDeviceMap = mPrinterManager.getDeviceList();
        if (mPrinterDeviceMap != null && !mPrinterDeviceMap.isEmpty()) {
            // The model match ignores case: a model of "A8 USB Printer" lowercases to contain "usb
            // printer" and is taken. If the preferred key is missing or its model doesn't match,
            // control falls through to the full scan.
            if (!usbPrinterPort.isEmpty() && mPrinterDeviceMap.containsKey(usbPrinterPort)) {
                PrinterDevice device = mPrinterDeviceMap.get(usbPrinterPort);
                if (device != null && (device.getModel().toLowerCase(Locale.ROOT).contains("usb printer") || device.getModel().toLowerCase(Locale.ROOT).contains("a8 usb"))) {
                    mSelectedPrinter = mPrinterDeviceMap.get(usbPrinterPort);
                    return checkPermissions();
                }
            }
            return scanUsbPrinters();
        } else {
            return false;
        }
    }

    public boolean connect() {
        return loadPrinters();
    }

    /**
     * Only USB devices need an Android permission; any other device type is treated as allowed.
     */
    private boolean hasPermission(PrinterDevice printerDevice) {
        // device type 4 = USB
        if (printerDevice.getDeviceType() == 4) {
            return hasPermissionForUSB((UsbDevice) printerDevice.getDeviceContext());
        } else {
            return true;
        }
    }

    private void requestPermission(PrinterDevice printerDevice) {
        if (printerDevice.getDeviceType() == 4) {
            requestPermissionForUSB((UsbDevice) printerDevice.getDeviceContext());
        }
    }

    /**
     * Takes the first entry whose model matches and stores its key back into usbPrinterPort.
     * HashMap iteration order is unspecified, so with several matching printers the pick can vary
     * between runs.
     */
    protected boolean scanUsbPrinters() {
        for (HashMap.Entry<String, PrinterDevice> entry : mPrinterDeviceMap.entrySet()) {
            if (entry.getValue().getModel().toLowerCase(Locale.ROOT).contains("usb printer") || entry.getValue().getModel().toLowerCase().contains("a8 usb")) {
                mSelectedPrinter = mPrinterDeviceMap.get(entry.getKey());
                usbPrinterPort = entry.getKey();
                return checkPermissions();
            }
        }
        return false;
    }

    @Override
    public void printIcon(int value) {
        // When printNVImage returns 2, the same image number is sent again as a raw four-byte
        // command through direct IO.
        if (printer.printNVImage(value) == 2) {
            byte[] cmd = {0x1c, 0x70, (byte) value, 0x00};
            printer.executeDirectIO(cmd);
        }
    }

    public String getUsbPrinterPort() {
        return usbPrinterPort;
    }

    /**
     * Connects at once when permission is already held; otherwise it asks Android for it. That
     * answer arrives later as a broadcast, so the immediate recheck passes only if permission was
     * granted by then. A false result means connect has to be called again later.
     */
    private boolean checkPermissions() {
        if (hasPermission(mSelectedPrinter)) {
            printer = mPrinterManager.connectDevice(mSelectedPrinter);
            return true;
        } else {
            requestPermission(mSelectedPrinter);
            if (hasPermission(mSelectedPrinter)) {
                printer = mPrinterManager.connectDevice(mSelectedPrinter);
                return true;
            }
        }
        return false;
    }

    private boolean hasPermissionForUSB(UsbDevice usbDevice) {
        UsbManager usbManager = (UsbManager) mContext.getApplicationContext().getSystemService(Context.USB_SERVICE);
        return usbManager.hasPermission(usbDevice);
    }

    private void requestPermissionForUSB(UsbDevice usbDevice) {
        // The PendingIntent carries the PERMISSION_USB action, so a receiver registered for that
        // action gets the user's answer.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(PERMISSION_USB), PendingIntent.FLAG_IMMUTABLE);
        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        usbManager.requestPermission(usbDevice, pendingIntent);
    }

    public static USBTermicPrinter getInstance(Context mContext, int USBNumber, int numChar, String PERMISSION_USB) {
        if (USBTermicPrinternstance == null) {
            // Builds the port key from the number; for example, USBNumber 3 gives
            // "/dev/bus/usb/001/003".
            USBTermicPrinternstance = new USBTermicPrinter(mContext, "/dev/bus/usb/001/00" + USBNumber, numChar, PERMISSION_USB);
        }
        return USBTermicPrinternstance;
    }

    public static USBTermicPrinter getInstance(Context mContext, String usbPrinterPort, int numChar, String PERMISSION_USB) {
        if (USBTermicPrinternstance == null) {
            USBTermicPrinternstance = new USBTermicPrinter(mContext, usbPrinterPort, numChar, PERMISSION_USB);
        }
        return USBTermicPrinternstance;
    }

    public void LineFeed(int lines) {
        printer.lineFeed(lines);
    }

    public void drawer(int drawerNum) {
        printer.kickOutDrawer(drawerNum);
    }

    /**
     * Unlike writeText(String, WritePrinterParams), this passes the text uncut and takes raw
     * alignment, style and size codes; empty text prints nothing and feeds no line.
     */
    public void writeText(String toWrite, int allignement, int stile, int size) {
        if (Utils.isEmpty(toWrite)) return;

        printer.printText(toWrite, allignement, stile, size);
        printer.lineFeed(1);
    }

    @Override
    public void writeTextMultiline(String text, WritePrinterParams printerParams) {
        // Wraps the trimmed text by words into rows of numChar characters, or half that for double
        // width: numChar 48 gives rows of at most 24. Each row goes through writeText, which feeds
        // a line after it.
        for(String line : Utils.splitRowBySizeAndWord(text.trim(), printerParams.isDoubleWidth() ? numChar / 2 : numChar)){
            writeText(line, printerParams);
        }
    }

    /**
     * Protected so that instances come from getInstance; the connection is opened later by
     * connect.
     */
    protected USBTermicPrinter(Context mContext, String usbPrinterPort, int numChar, String PERMISSION_USB) {
        this.mContext = mContext;
        this.USBNumber = 00;
        this.usbPrinterPort = usbPrinterPort;
        this.numChar = numChar;
        this.PERMISSION_USB = PERMISSION_USB;
    }

    @Override
    public void writeText(String text) {
        writeText(text, new WritePrinterParams());
    }


    public void beep() {
        printer.executeDirectIO(Utils.hexStringToByteArray("0x07"));
    }

    public void directIO(String data) {
        printer.executeDirectIO(Utils.hexStringToByteArray(data));
    }

    public void directIO(byte[] data) {
        printer.executeDirectIO(data);
    }

    @Override
    public void printImage(Bitmap bitmap) {
        printer.printBitmap(bitmap, 1, -1, 49);
    }

    /**
     * Any exception from the disconnect, including when no printer was ever connected, is only
     * printed and never rethrown.
     */
    public void disconnect() {
        try {
            this.printer.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeText(String text, WritePrinterParams printerParams) {
        if (Utils.isEmpty(text)) return;

        // Builds the style bitmask: bold plus underline gives 16 | 4 = 20, and all three flags
        // give 52.
        int style = 0;

        // style flags: bold 16, underline 4, reverse 0x20
        if (printerParams.isBold()) {
            style |= 16;
        }

        if (printerParams.isUnderLine()) {
            style |= 4;
        }

        if (printerParams.isReverse()) {
            style |= 0x20;
        }

        // size flags: double width 16, double height 1
        int size = (printerParams.isDoubleWidth() ? 16 : 0)
                | (printerParams.isDoubleHeight() ? 1 : 0);

        // Text is cut to numChar, and the alignment's enum ordinal is passed as the alignment
        // code. Size combines the width and height flags, so double width and height together give
        // 16 | 1 = 17.
        printer.printText(Utils.substring(text, numChar), printerParams.getAlignment().ordinal(), style, size);
        printer.lineFeed(1);
    }

    @Override
    public void writeDividerLine() {
        // The fixed dash string is cut to numChar, so a narrower printer gets a shorter divider,
        // and a wider one gets no more than the string holds.
        final String DIVIDER = Utils.substring("--------------------------------------------", numChar);
        printer.printText(DIVIDER, 0, 0, 0);
        printer.lineFeed(1);
    }

    @Override
    public void newLine() {
        newLine(1);
    }

    @Override
    public void setAllignament(WritePrinterParams.Alignment alignment) {
        // Builds the three bytes ESC, 'a' and the alignment ordinal and sends them raw; an ordinal
        // of 1 gives {0x1b, 0x61, 0x01}.
        byte[] action = "a".getBytes();
        byte[] data = new byte[action.length + 2];
        data[0] = 0x1b;
        System.arraycopy(action, 0, data, 1, action.length);
        data[data.length - 1] = (byte) alignment.ordinal();
        printer.executeDirectIO(data);
    }

    @Override
    public void newLine(int rows) {
        // Feeds go through LineFeed to the printer; newLine() is the one-row case.
        LineFeed(rows);
    }

    @Override
    public void cutPaper() {
        cutPaper(false);
    }

    @Override
    public void cutPaper(boolean beep) {
        // Cuts first, then beeps if asked.
        printer.cutPaper();
        if (beep)
            beep();
    }

    @Override
    public void disableConnection() {
        disconnect();
    }

    @Override
    public void stampaImage(byte[] data) {
        directIO(data);
    }

    @Override
    public void openDrawer() {
        try {
            // Kicks drawer 0 and, unlike drawer(int), only prints an exception instead of throwing
            // it.
            printer.kickOutDrawer(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stampaQr(String text) {
        printer.printQrCode(text, 1, 49, 8);
    }

    @Override
    public void stampaBarcode(String text, int type) {
        // The barcode type comes from the caller; the other parameters are fixed.
        printer.print1dBarCode(text, type, 49, 8, 10, 1);
    }

    @Override
    public boolean connection() throws Exception {
        final boolean connect = connect();
        // Waits after connecting before the first line feed, which goes out immediately after.
        // The line feed is skipped when connect failed.
        Thread.sleep(700);
        if (connect) newLine();
        return connect;
    }
}
