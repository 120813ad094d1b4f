/*
 * Drives a printer attached over USB: each call becomes PrintCmd command bytes written at once
 * through the shared UsbDriver, with no buffering. initPrint creates that driver once, switches
 * printer power on through a sysfs path, and finds and opens the device by its USB ids; a write
 * before initPrint fails on the null driver. getPrinterState reads up to four status bytes in turn
 * and stops at the first that is not ready, and isPrinterFilpOpen builds on it. setPrintInch3of2
 * writes a paper configuration, power-cycles the printer and reopens it two seconds later.
 */
package com.jalmetro.AP80.sdkhelper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.jalmetro.AP80.printerlibrary.AbstractPrinter;
import com.jalmetro.AP80.printerlibrary.PrintCmd;
import com.jalmetro.AP80.printerlibrary.UsbDriver;
import com.jalmetro.AP80.printerlibrary.utils.UtilsTools;
import com.jalmetro.AP80.utils.DeviceInfoUtils;

import java.util.HashMap;



public class AP80PrintHelper_MS extends AbstractPrinter{

    /**
     * Created lazily by getInstance; the driver, device and context fields are static, so all
     * callers share one USB connection.
     */
    public static AP80PrintHelper_MS instance;
    private static UsbDriver mUsbDriver;
    private static UsbDevice mUsbDevice;
    private static Context mContext;
    /**
     * Broadcast action of the permission intent handed to UsbDriver.
     */
    private static final String ACTION_USB_PERMISSION = "com.usb.sample.USB_PERMISSION";
    private static final String TAG="AP80PrintHelper_MS";
    /**
     * powerOn and powerOff write 1 or 0 to this path.
     */
    private static final String PRINT_MS_POWER = "/sys/class/ms_printer_class/xc_ms_printer_poweron";
    private static final int INCH2 = 2;
    private static final int INCH3 = 3;
    /**
     * Parsed by UtilsTools.hexStringToBytes and written as a raw configuration command by
     * setPrintInch3of2.
     */
    private static final String INCH2_STRING = "13 74 44 77 33";
    private static final String INCH3_STRING = "13 74 44 77 11";
    private static final int DEFAULT_BARCODE_SIZE = 2;
    /**
     * Status codes compared with getPrinterState results; 0 means ready, and some names share a
     * value, such as 1 for on and for offline or no power.
     */
    private static final int STATUS_PRINTER_ON=1;
    private static final int STATUS_PRINTER_OFF=0;
    private static final int STATUS_PRINTER_OFFLINE_OR_NO_POWER=1;
    private static final int STATUS_PRINTER_UNMATCHED_LIBRARY=2;
    private static final int STATUS_PRINTER_READY=0;
    private static final int STATUS_PRINTER_HEAD_IS_OPEN=3;
    private static final int STATUS_PRINTER_CUTTER_NOT_RESET=4;
    private static final int STATUS_PRINTER_HEAD_TEMP_ABNORMAL=5;
    private static final int STATUS_PRINTER_NOT_DETECT_BLACKMARK=6;
    private static final int STATUS_PRINTER_PAGER_OUT=7;
    private static final int STATUS_PRINTER_PAGER_LOW=8;

    /**
     * The check and creation both run under the class lock, so only one instance is made.
     */
    public static AP80PrintHelper_MS getInstance() {

        synchronized (AP80PrintHelper_MS.class) {
            if (instance == null) {
                synchronized (AP80PrintHelper_MS.class) {
                    instance = new AP80PrintHelper_MS();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPrint(Context context) {

        super.initPrint(context);

        mContext = context;

        // The driver is made on the first call only; later calls reuse it but still power on and
        // search for the device again.
        if (mUsbDriver == null) {
            mUsbDriver = new UsbDriver((UsbManager) mContext.getSystemService(Context.USB_SERVICE), mContext);
            PendingIntent permissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION),
                    0);
            mUsbDriver.setPermissionIntent(permissionIntent);
        }
        powerOn();
        usbDriverCheck();

    }

    /**
     * Returns 0 when the device is found and opened, 1 when it is found but not attached or
     * opening fails, and -1 when nothing matches or an exception occurs; callers in this class
     * ignore the result.
     */
    private int usbDriverCheck() {
        int iResult = -1;
        try {
            UsbManager manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
            mUsbDevice = null;
            // pick the printer by its vendor and product ids
            for (UsbDevice usbDevice : deviceList.values()) {
                // When several devices match, the last one the map yields is kept.
                if (usbDevice.getProductId() == 0x2013 && usbDevice.getVendorId() == 0x0519 || usbDevice.getProductId() ==
                        0x2015 && usbDevice.getVendorId() == 0x519) {
                    mUsbDevice = usbDevice;
                }
            }
            if (mUsbDevice != null) {
                iResult = 1;
                if (mUsbDriver.usbAttached(mUsbDevice)) {
                    Log.e(TAG, "usbDriverCheck: usbAttached");
                    if (mUsbDriver.openUsbDevice(mUsbDevice)) {
                        iResult = 0;
                    } else {
                        iResult = 1;
                    }
                    Log.e(TAG, "usbDriverCheck: openUsbDevice");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "usbDriverCheck:" + e.getMessage());
        }
        Log.e(TAG, "iResult:" + iResult);
        return iResult;
    }


    /**
     * Each of these setters writes its command to the device at once.
     */
    private void setAlignment(int nAlignParam) {
        mUsbDriver.write(PrintCmd.SetAlignment(nAlignParam));
    }

    private void setBold(int nBoldParam) {
        mUsbDriver.write(PrintCmd.SetBold(nBoldParam));
    }
    private void setItalic(int nBoldParam) {
        mUsbDriver.write(PrintCmd.SetItalic(nBoldParam));
    }

    private void setLineSpace(int nLineSpaceParam) {
        mUsbDriver.write(PrintCmd.SetLinespace(nLineSpaceParam));
    }

    private void setUnderline(int nUnderlineParam) {
        mUsbDriver.write(PrintCmd.SetUnderline(nUnderlineParam));
    }

    private void setTextSize(int textSizeParam) {
        mUsbDriver.write(PrintCmd.SetSizetext(textSizeParam, textSizeParam));
    }
    @Override
    public void printData(String text, int textSize, int attributes, boolean isUnderline, int align, int printPaperWidth, int lineSpace) {
        super.printData(text, textSize, attributes, isUnderline,align,printPaperWidth,lineSpace);
        StringBuilder info = new StringBuilder(text);
        // The one size value fills both arguments of SetSizetext.
        setTextSize(textSize);
        setUnderline(isUnderline ? 1 : 0);
        setAlignment(align);
        setLineSpace(lineSpace);

        // attributes 1 sends bold on and 2 sends italic on; any other value sends no style
        // command.
        switch (attributes) {
            case 1:
                setBold(1);
                break;
            case 2:
                setItalic(1);
                break;
            default:
                break;
        }
        // The second argument of PrintString is fixed at 0.
        mUsbDriver.write(PrintCmd.PrintString(info.toString(), 0));
    }

    @Override
    public void printBitmap(String path, int imageWidth, int leftMargin, int rightMargin, int rotation) {
        super.printBitmap(path, imageWidth, leftMargin, rightMargin, rotation);

        mUsbDriver.write(PrintCmd.SetLeftmargin(leftMargin));
        mUsbDriver.write(PrintCmd.SetRightmargin(rightMargin));

        // The image is scaled to imageWidth, keeping its proportions. A path that fails to decode
        // prints nothing.
        Bitmap mBitmap = BitmapFactory.decodeFile(path);
        if (mBitmap == null) {
            return;
        }
        int bmWidth = mBitmap.getWidth();
        int bmHeight = mBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);
        // Rotation comes first and the factor uses the unrotated width: a 200 by 100 image with
        // imageWidth 400 scales by 2 to 400 by 200, but with rotation 90 it comes out 200 wide and
        // 400 tall.
        matrix.postScale((float) imageWidth / bmWidth, (float) imageWidth / bmWidth);
        Bitmap rotateBitmap = Bitmap.createBitmap(mBitmap, 0, 0, bmWidth, bmHeight, matrix, true);
        mUsbDriver.write(PrintCmd.PrintImage(rotateBitmap));
    }

    @Override
    public void printBitmapNew(Bitmap bm, int horizualPosition, int printPaperWidth) {
        super.printBitmapNew(bm,horizualPosition,printPaperWidth);
        // horizualPosition becomes the left margin and printPaperWidth the right margin.
        mUsbDriver.write(PrintCmd.SetLeftmargin(horizualPosition));
        mUsbDriver.write(PrintCmd.SetRightmargin(printPaperWidth));
        mUsbDriver.write(PrintCmd.PrintImage(bm));
    }

    @Override
    public void printBarCode(String data, int symbology, int height, int width, int textPos, int align) {
        super.printBarCode(data, symbology, height, width, textPos,align);
        // align goes to the alignment command and textPos goes into the barcode command.
        setAlignment(align);
        // The size argument is fixed at DEFAULT_BARCODE_SIZE.
        mUsbDriver.write(PrintCmd.Print1Dbar(width, height, DEFAULT_BARCODE_SIZE, textPos, symbology,data));
    }


    @Override
    public void printQRCodeNew(String data, int ncm, int nlm) {
        super.printQRCodeNew(data,ncm,nlm);
        // nlm goes in second place and ncm third, the reverse of this method's parameter order;
        // the last argument is fixed at 1.
        mUsbDriver.write(PrintCmd.PrintQrcode(data,nlm,ncm,1));
    }

    @Override
    public void sendRawData(byte[] data) {
        super.sendRawData(data);
        mUsbDriver.write(data);
    }

    @Override
    public int isPrinterFilpOpen() {

        int iResult = 0;
        // Returns 3 only for a head-open status; every other result, including -1 for a failed
        // read, gives 0.
        if (getPrinterState(null) == STATUS_PRINTER_HEAD_IS_OPEN) {
            iResult = STATUS_PRINTER_HEAD_IS_OPEN;
        } else {
            iResult = 0;
        }
        return iResult;

    }

    public String getFirmwareVersion() {
        String sReadData = null;
        // The product information reply is read into a 32-byte buffer and PrintCmd turns it into a
        // string.
        byte[] byteBufFirmwareVersion = new byte[32];
        mUsbDriver.read(byteBufFirmwareVersion, PrintCmd.GetProductinformation(3));
        sReadData = PrintCmd.CheckProductinformation(byteBufFirmwareVersion);
        return sReadData;
    }

    @Override
    public int getPrinterState(Context context) {
        int iResult=-1;
        try {
            byte[] byteBufStatus = new byte[1];
            // Each later status byte is read only while the result is still 0, so the first
            // non-ready code or a failed read ends the chain; e.g. status 1 ready and status 2
            // giving 7 returns 7 without reading status 3 or 4. The context argument is not used.
            int iReadLength = mUsbDriver.read(byteBufStatus, PrintCmd.GetStatus1());
            if (iReadLength > 0) {
                iResult = PrintCmd.CheckStatus1(byteBufStatus[0]);
            }else{
                iResult=-1;
            }
            if (iResult == STATUS_PRINTER_READY) {
                iReadLength = mUsbDriver.read(byteBufStatus, PrintCmd.GetStatus2());
                if (iReadLength > 0) {
                    iResult = PrintCmd.CheckStatus2((byteBufStatus[0]));
                }else{
                    iResult=-1;
                }
            }
            if (iResult == STATUS_PRINTER_READY) {
                iReadLength = mUsbDriver.read(byteBufStatus, PrintCmd.GetStatus3());
                if (iReadLength > 0) {
                    iResult = PrintCmd.CheckStatus3((byteBufStatus[0]));
                }else{
                    iResult=-1;
                }
            }
            if (iResult == STATUS_PRINTER_READY) {
                iReadLength = mUsbDriver.read(byteBufStatus, PrintCmd.GetStatus4());
                if (iReadLength > 0) {
                    iResult = PrintCmd.CheckStatus4((byteBufStatus[0]));
                }else{
                    iResult=-1;
                }
            }

        } catch (Exception e) {
            // Any exception reports 1, the same value as STATUS_PRINTER_OFFLINE_OR_NO_POWER.
            iResult=1;
            Log.e(TAG, "PrintStatus:" + e.getMessage());
        }
        return iResult;
    }
    /**
     * Maps a status code to its English description through PrintCmd.
     */
    private String getStatusDescription(int iStatusCode){
        return PrintCmd.getStatusDescriptionEn(iStatusCode);
    }
    @Override
    public void setPrintInch3of2(int iPrintInch) {
        super.setPrintInch3of2(iPrintInch);
        // Only 2 and 3 write a configuration; any other value still closes, power-cycles and
        // reopens the printer.
        switch (iPrintInch) {
            case INCH2:
                mUsbDriver.write(UtilsTools.hexStringToBytes(INCH2_STRING));
                break;
            case INCH3:
                mUsbDriver.write(UtilsTools.hexStringToBytes(INCH3_STRING));
                break;
            default:
                break;
        }
        closeDevice();
        powerOff();
        powerOn();
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; the device is searched for and opened again 2000 ms later, and not before.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                usbDriverCheck();
            }
        };
        handler.postDelayed(runnable, 2000);
    }

    @Override
    public void cutPaper(int cutType, int dotLength) {
        super.cutPaper(cutType, dotLength);
        // Feeds dotLength before the cut; cutType goes to PrintCutpaper unchanged.
        mUsbDriver.write(PrintCmd.PrintFeedline(dotLength));
        mUsbDriver.write(PrintCmd.PrintCutpaper(cutType));
    }

    @Override
    public void cutPaper(int cutType) {
        super.cutPaper(cutType);
        mUsbDriver.write(PrintCmd.PrintCutpaper(cutType));
    }

    @Override
    public void lineFeed(int dotLength) {
        super.lineFeed(dotLength);
        // The count goes to PrintFeedline as given.
        mUsbDriver.write(PrintCmd.PrintFeedline(dotLength));
    }

    @Override
    public void clean() {
        super.clean();
        mUsbDriver.write(PrintCmd.SetClean());
    }

    private void closeDevice() {
        // Uses the device found by the most recent usbDriverCheck.
        mUsbDriver.closeUsbDevice(mUsbDevice);
    }

    private void powerOn() {
        DeviceInfoUtils.write(PRINT_MS_POWER, 1);
    }

    private void powerOff() {
        DeviceInfoUtils.write(PRINT_MS_POWER, 0);
    }
}
