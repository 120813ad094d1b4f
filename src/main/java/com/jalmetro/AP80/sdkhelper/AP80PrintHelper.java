/*
 * Drives a printer reached through a bound remote IPrinterService, exposed as one shared instance.
 * initPrint starts the binding; the connection callback stores the service in mIPrinterService and
 * records in kozenPrinter whether a printer answered. The content methods render text, barcodes,
 * QR codes and bitmaps into bytes and append them to the static all_tx buffer, and nothing prints
 * until printStart sends that buffer and empties it. Feed, cut, speed and state calls go straight
 * to the service. initPrint must run and the service must have connected first, or most calls
 * return without effect.
 */
package com.jalmetro.AP80.sdkhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.jalmetro.AP80.printerlibrary.AbstractPrinter;
import com.jalmetro.AP80.printerlibrary.InnerPrinterCallback;
import com.jalmetro.AP80.printerlibrary.InnerPrinterException;
import com.jalmetro.AP80.printerlibrary.InnerPrinterManager;
import com.jalmetro.AP80.printerlibrary.format.PrinterAttributes;
import com.jalmetro.AP80.printerlibrary.text.PrinterViewManager;
import com.jalmetro.AP80.utils.ESCUtil;
import com.prints.printerservice.IPrinterCallback;
import com.prints.printerservice.IPrinterService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;


public class AP80PrintHelper extends AbstractPrinter {

    /**
     * Set on connection and cleared on disconnection; the methods that talk to the printer check
     * it, either directly or through isPrinterFilpOpen, which returns 0 while it is null.
     */
    public static IPrinterService mIPrinterService;
    /**
     * Connection status: starts at 1, becomes 0 when binding fails or no printer answers, 2 when
     * one answers and 3 after the service disconnects.
     */
    public static int kozenPrinter = 1;
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static AP80PrintHelper helper = new AP80PrintHelper();
    private static final String FLAG_AUTO_CUT = "/sys/devices/platform/device_info/PRINT_EN";
    private static final String KEY_PRINTER_SPEED_LEVEL = "key_printer_speed_level";
    private static final String TAG = "AP80PrintHelper";
    private static int NoKozenPrinter = 0;
    private static int FoundKozenPrinter = 2;
    private static int LostKozenPrinter = 3;
    private static int ALIGN_LEFT = 0;
    private static int ALIGN_CENTER = 1;
    private static int UNDERLINE_DISABLE = 0;
    private static int UNDERLINE_ENABLE = 1;
    private static int TYPEFACE_NOMAL = 0;
    private static int TYPEFACE_BOLD = 1;
    private static int ATTRIBUTES_NULL = -1;
    private static int CheckKozenPrinter = 1;
    private static final int DEFAULT_PAPER_WIDTH = 80;
    private static final int DEFAULT_PAPER_WIDTH2 = 58;
    private static final int DEFAULT_LINE_SPACE = 16;


    public static AP80PrintHelper getInstance() {

        return helper;

    }

    /**
     * Passed to every service call; it only logs exceptions, progress and completion and reports
     * nothing back to the caller.
     */
    private static IPrinterCallback mCallback = new IPrinterCallback.Stub() {

        @Override
        public void onException(int code, String msg) throws RemoteException {

            Log.i(TAG, "onException code = " + code + " msg = " + msg);

        }

        @Override
        public void onLength(long current, long total) throws RemoteException {

            Log.i(TAG, "onLength current = " + current + " total = " + total);

        }

        @Override
        public void onStart() throws RemoteException {

        }

        @Override
        public void onComplete() throws RemoteException {

            Log.i(TAG, "onComplete");

        }

    };


    /**
     * Set by initPrint and used for rendering and for reading settings; stays null until initPrint
     * runs.
     */
    private Context mContext = null;


    @Override
    public void initPrint(Context context) {

        super.initPrint(context);

        try {

            mContext = context;
            // bindService only starts the connection; mIPrinterService is set later in
            // onConnected, so calls made right after initPrint can still find it null.
            boolean bind = InnerPrinterManager.getInstance().bindService(context, innerPrinterCallback);

            Log.i(TAG, "initIPrinterService ret:" + bind);

            if (!bind) {

                // A refused bind marks the printer absent; a successful bind leaves kozenPrinter
                // unchanged until the callback fires.
                kozenPrinter = NoKozenPrinter;

            }

        } catch (InnerPrinterException e) {

            e.printStackTrace();

        }

    }

    private InnerPrinterCallback innerPrinterCallback = new InnerPrinterCallback() {

        @Override
        protected void onConnected(IPrinterService service) {

            Log.i(TAG, "innerPrinterCallback onConnected");

            mIPrinterService = service;
            // Must come after mIPrinterService is assigned, because hasPrinter queries that field
            // rather than its argument.
            checkIPrinterService(service);

        }

        @Override
        protected void onDisconnected() {

            // Clearing the service makes later calls return early instead of calling the lost
            // service.
            mIPrinterService = null;
            kozenPrinter = LostKozenPrinter;

        }

    };


    private static void checkIPrinterService(IPrinterService iPrinterService) {

        if (hasPrinter(iPrinterService)) {

            kozenPrinter = FoundKozenPrinter;

        } else {

            kozenPrinter = NoKozenPrinter;

        }

    }


    /**
     * Asks the service whether paper is present. A RemoteException counts as a printer only on
     * devices whose upper-cased serial contains V1; a null service, or that exception on other
     * devices, gives false.
     */
    private static boolean hasPrinter(IPrinterService service) {

        if (service == null) {

            return false;

        }

        try {

            return mIPrinterService.printerPaper(mCallback);

        } catch (RemoteException e) {

            if (Build.SERIAL.toUpperCase(Locale.ENGLISH).contains("V1")) {

                return true;

            }

        }

        return false;

    }


    @Override
    public void sendRawData(byte[] data) {

        super.sendRawData(data);

        if (mIPrinterService == null) {

            return;

        }

        // isPrinterFilpOpen gives 0 when the service reports not ready or the query failed, and
        // the data is then dropped.
        if (isPrinterFilpOpen() == 0) {

            return;

        }

        try {

            mIPrinterService.sendPackageData(data);

        } catch (RemoteException e) {

            handleRemoteException(e);

        }

    }


    private void handleRemoteException(RemoteException e) {


    }


    @Override
    public void setSpeed(int SpeedValue) {

        super.setSpeed(SpeedValue);

        if (mIPrinterService == null) {

            return;

        }

        Log.i("WYL", "setSpeed level:" + SpeedValue);

        try {

            mIPrinterService.setPrinterSpeed(SpeedValue, mCallback);

        } catch (RemoteException e) {

            Log.i("WYL", "setSpeed e:" + e.toString());

            handleRemoteException(e);

        }

    }


    /**
     * Only cutType 1 and 2 send a command. No separate null check is needed here, since
     * isPrinterFilpOpen returns 0 without a service.
     */
    @Override
    public void cutPaper(int cutType) {

        super.cutPaper(cutType);

        if (isPrinterFilpOpen() == 0) {

            return;

        }

        try {

            if (cutType == 1) {

                mIPrinterService.sendRAWData(ESCUtil.Custom_CutPaper(), mCallback);

            } else if (cutType == 2) {
                mIPrinterService.sendRAWData(ESCUtil.FeedPaperCutAll(), mCallback);

            }

        } catch (RemoteException e) {

            Log.i(TAG, "cutpaper e:" + e.toString());

            e.printStackTrace();

        }

    }


    /**
     * Feeds dotLength first, then sends the same cut command as the one-argument form; other
     * cutType values neither feed nor cut.
     */
    @Override
    public void cutPaper(int cutType, int dotLength) {

        super.cutPaper(cutType, dotLength);
        if (isPrinterFilpOpen() == 0) {
            return;
        }
        try {
            if (cutType == 1) {
                mIPrinterService.printWrapPaper(dotLength, mCallback);
                mIPrinterService.sendRAWData(ESCUtil.Custom_CutPaper(), mCallback);
            } else if (cutType == 2) {
                mIPrinterService.printWrapPaper(dotLength, mCallback);
                mIPrinterService.sendRAWData(ESCUtil.FeedPaperCutAll(), mCallback);
            }
        } catch (RemoteException e) {
            Log.i(TAG, "cutpaper e:" + e.toString());
            e.printStackTrace();
        }
    }


    /**
     * lines goes to printWrapPaper unchanged; any exception, not only RemoteException, is printed
     * and swallowed.
     */
    @Override
    public void lineFeed(int lines) {
        Log.i("LPD", "lineFeed start");
        super.lineFeed(lines);
        if (mIPrinterService == null) {
            return;
        }
        if (isPrinterFilpOpen() == 0) {
            return;
        }
        try {
            mIPrinterService.printWrapPaper(lines, mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("LPD", "lineFeed end");
    }


    /**
     * Returns the service's printerHSStart result. 0 stands for no service or a failed query, and
     * every caller in this class treats 0 as not ready to print.
     */
    @Override
    public int isPrinterFilpOpen() {
        if (mIPrinterService == null)
            Log.i(TAG, "isPrinterFilpOpen mIPrinterService == null");
        else {
            try {
                return mIPrinterService.printerHSStart(mCallback);
            } catch (RemoteException e) {
                Log.i(TAG, "isPrinterFilpOpen e:" + e.toString());
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Pending print data shared by all content methods; it only grows until printStart sends or
     * discards it.
     */
    private static byte[] all_tx = new byte[]{};


    /**
     * Sends the whole buffer in one sendRawData call, which repeats the service and printerHSStart
     * checks, then empties it. When printerHSStart gives 0 the buffered content is discarded, not
     * kept for a retry; when the service is null the buffer is kept.
     */
    @Override
    public void printStart() {
        if (mIPrinterService == null) {
            Log.i(TAG, "isPrinterFilpOpen mIPrinterService == null");
            return;
        }
        if (isPrinterFilpOpen() == 0) {
            all_tx = new byte[]{};
            return;
        }
        try {
            sendRawData(all_tx);
            all_tx = new byte[]{};
        } catch (Exception e) {
            Log.i(TAG, "printStart e:" + e.toString());
            e.printStackTrace();
        }
    }


    /**
     * Returns a new array holding byte_1 then byte_2, e.g. 3 and 5 bytes give 8 bytes with byte_2
     * starting at index 3; neither input is changed.
     */
    private byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }


    @Override
    public void printData(String text, int textSize, int attributes, boolean isUnderline, int align, int
            printPaperWidth, int lineSpace) {

        super.printData(text, textSize, attributes, isUnderline, align, printPaperWidth, lineSpace);

        Log.i("LPD", "printData start");

        if (mIPrinterService == null) {

            Log.i(TAG, "printText mIPrinterService == null");

            return;

        }

        try {

            // PrinterAttributes reads these keys; underline becomes 1 or 0 and the other values
            // pass through unchanged.
            Map<String, Integer> priorityMap = new HashMap<String, Integer>();
            priorityMap.put("key_attributes_textsize", textSize);
            priorityMap.put("key_attributes_align", align);
            priorityMap.put("key_attributes_typeface", attributes);
            priorityMap.put("key_attributes_underline", isUnderline ? UNDERLINE_ENABLE : UNDERLINE_DISABLE);
            priorityMap.put("key_attributes_paperwidth", printPaperWidth);
            priorityMap.put("key_attributes_linespace", lineSpace);
            PrinterAttributes attr = new PrinterAttributes();
            attr.applyHashMapValues(priorityMap);
            // Rendering happens now but the bytes only join all_tx; if rendering throws, nothing
            // is appended and the error is logged.
            byte[] module = PrinterViewManager.createPrinterTextBytes(mContext, attr, text);
            all_tx = byteMerger(all_tx, module);

        } catch (Exception e) {

            Log.i(TAG, "printText e:" + e.toString());

            e.printStackTrace();

        }

        Log.i("LPD", "printData End");

    }


    /**
     * Same rendering as printData with a caller-built attribute map; it appends to all_tx whether
     * or not a service is connected.
     */
    public void printTextWithAttributes(String text, Map<String, Integer> attributes) {

        try {

            PrinterAttributes attr = new PrinterAttributes();
            attr.applyHashMapValues(attributes);
            byte[] module = PrinterViewManager.createPrinterTextBytes(mContext, attr, text);
            all_tx = byteMerger(all_tx, module);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }


    @Override
    public void printBarCode(String data, int symbology, int height, int width, int
            textPos, int align) {

        super.printBarCode(data, symbology, height, width, textPos, align);

        Log.i("LPD", "printBarCode start");

        if (mIPrinterService == null) {

            Log.i(TAG, "printBarCode mIPrinterService == null");

            return;

        }

        try {

            // The argument order differs from this method's parameters: textPos, width, height,
            // align, then symbology.
            byte[] module = PrinterViewManager.createPrinterBarCodeBytes(mContext, data, textPos, width, height,
                    align, symbology);
            all_tx = byteMerger(all_tx, module);

        } catch (Exception e) {

            Log.i(TAG, "printBarCode e:" + e.toString());

            e.printStackTrace();

        }

        Log.i("LPD", "printBarCode End");

    }

    @Override
    public void printQRCode(String data, int moduleSize, int align) {
        super.printQRCode(data, moduleSize, align);
        Log.i("LPD", "printQRCode start");
        if (mIPrinterService == null) {
            return;
        }
        try {
            // The last argument is fixed at 0.
            byte[] module = PrinterViewManager.createPrinterQRCodeBytes(data, align, moduleSize, 0);
            all_tx = byteMerger(all_tx, module);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("LPD", "printQRCode End");
    }


    @Override
    public void printBitmap(Bitmap bm, int align, int printPaperWidth) {

        super.printBitmap(bm, align, printPaperWidth);

        Log.i("LPD", "printBitmap start");

        if (mIPrinterService == null) {

            return;

        }

        try {
            Map<String, Integer> priorityMap = new HashMap<String, Integer>();
            priorityMap.put("key_attributes_align", align);
            priorityMap.put("key_attributes_textsize", 32);
            // Paper width 80 maps to 576 and any other value to 384.
            priorityMap.put("key_attributes_paperwidth", printPaperWidth == 80 ? 576 : 384);
            PrinterAttributes attr = new PrinterAttributes();
            attr.applyHashMapValues(priorityMap);
            // Only widths 80 and 58 produce output; e.g. a width of 76 puts 384 in the map but
            // appends nothing.
            if (printPaperWidth == 80) {
                byte[] module = PrinterViewManager.createPrinterBitmapBytes(mContext, attr, bm);
                all_tx = byteMerger(all_tx, module);
            } else if (printPaperWidth == 58) {
                byte[] module = PrinterViewManager.createPrinterBitmapBytesWidth(mContext, attr, bm);
                all_tx = byteMerger(all_tx, module);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        Log.i("LPD", "printBitmap End");

    }


    /**
     * Returns the service's state code, or 0 when there is no service or the call throws.
     */
    @Override
    public int getPrinterState(Context context) {

        if (mIPrinterService == null) {

            return 0;

        }

        try {

            return mIPrinterService.updatePrinterState(mCallback);

        } catch (RemoteException e) {

            e.printStackTrace();

            return 0;

        }

    }

    @Override
    public int getSpeed() {
        // Reads the level from global settings; a missing setting or a null mContext leaves the
        // default of 1.
        int nSpeed = 1;
        try {
            nSpeed = Settings.Global.getInt(mContext.getContentResolver(), KEY_PRINTER_SPEED_LEVEL);
        } catch (Exception e) {
            // fall back to the default speed level
        }
        return nSpeed;
    }
}
