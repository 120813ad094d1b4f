package com.pelribex.printer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelribex.hardware.serial.SerialPortDevice;
import com.pelribex.printer.command.Builder;

import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * This class holds one printer connection and turns print calls into model-specific command bytes.
 * Those bytes go to ServiceManager, and failures are reported to the app handler as messages
 * tagged with this object's hash code and device name. Return values: 0 means queued, 2 means the
 * model lacks the command, and 3 means bad input. The value 1 is used for size limits and
 * conversion failure, and 4 for a failed diffusion conversion.
 */
public final class Printer {

    private static final String TAG = Printer.class.getSimpleName();
    private static final boolean DEBUG = false;

    private final int mHashCode;
    private Context mAppContext;
    private Handler mAppHandler;
    private ServiceManager mServiceManager;
    private int mDeviceType;
    private String mDeviceName;
    private String mModelName;
    private String mSimpleName;
    private Object mDeviceContext;
    private boolean mIsPageMode = false;
    private boolean mIsAutoStatusBack = false;

    /**
     * Thread-oriented asynchronous printer
     *
     * @param context The context
     * @param handler Handler set to receive callback message
     * @param looper Thread which has a looper
     */
    public Printer(Context context, Handler handler, Looper looper) {
        mAppContext = context;
        mAppHandler = handler;
        // The identity hash is fixed at construction and is put into every callback bundle, so the
        // app can tell which Printer sent a message.
        mHashCode = hashCode();
        mDeviceType = 0;
        mDeviceName = "Unknown";
        mModelName = "Unknown";
        mSimpleName = "Unknown";
        mDeviceContext = null;
        mIsAutoStatusBack = false;
        // The service manager is created once per Printer. After shutDown it is null, and any
        // further call on this object throws.
        mServiceManager = new ServiceManager(mHashCode, mAppContext, mAppHandler, looper);
    }

    /**
     * Open connection to a network printer
     *
     * @param device NetworkingPrinterDevice set to connect
     */
    private void connect(NetworkPrinterDevice device) {
        mDeviceType = 2;
        mDeviceName = device.getDeviceName();
        mDeviceContext = device;

        mServiceManager.connect(device);
    }

    /**
     * Open connection to a bluetooth device
     *
     * @param device BluetoothDevice set to connect
     * @param isSecureMode secure mode setting flag
     */
    private void connect(BluetoothDevice device, boolean isSecureMode) {
        mDeviceType = 1;
        mDeviceName = device.getAddress();
        mDeviceContext = device;

        mServiceManager.connect(device, isSecureMode);
    }

    /**
     * Open connection to a bluetooth device
     *
     * @param device BluetoothDevice set to connect
     */
    private void connect(BluetoothDevice device) {
        connect(device, false);
    }

    /**
     * Open connection to a serial printer
     *
     * @param device SerialPrinterDevice set to connect
     */
    private void connect(SerialPortDevice device) {
        mDeviceType = 8;
        mDeviceName = device.getDeviceName();
        mDeviceContext = device;

        mServiceManager.connect(device);
    }

    /**
     * Open connection to a usb printer
     *
     * @param device UsbDevice set to connect
     */
    private void connect(UsbDevice device) {
        mDeviceType = 4;
        mDeviceName = device.getDeviceName();
        mDeviceContext = device;

        mServiceManager.connect(device);
    }

    /**
     * Open connection to one of printers
     * @param device PrinterDevice set to connect
     */
    public void connect(PrinterDevice device) {
        // The simple model name set here is what every Builder call uses. Before connect it is
        // "Unknown".
        mDeviceType = device.getDeviceType();
        mDeviceName = device.getDeviceName();
        mModelName = device.getModel();
        mSimpleName = device.getModelSimpleName();
        // The model name is handed to the service manager before connecting, so the model is known
        // when the connection starts.
        mServiceManager.setPrinterModelName(mModelName);

        // The device type chooses which private connect overload is called, so getDeviceContext
        // must return the matching class. An unknown type connects nothing but still keeps the
        // names.
        switch (mDeviceType) {
            case 2:
                this.connect((NetworkPrinterDevice) device.getDeviceContext());
                break;
            case 1:
                this.connect((BluetoothDevice) device.getDeviceContext());
                break;
            case 4:
                this.connect((UsbDevice) device.getDeviceContext());
                break;
            case 8:
                this.connect((SerialPortDevice) device.getDeviceContext());
                break;
            default:
                break;
        }
    }

    /**
     * Disconnect printer device
     */
    public void disconnect() {
        // Disconnect keeps the service manager, so connect can be called again afterwards.
        mServiceManager.disconnect();
        mDeviceType = 0;
        mDeviceName = "Unknown";
        mModelName = "Unknown";
        mSimpleName = "Unknown";
    }

    /**
     * Shutdown printer device
     */
    public void shutDown() {
        mServiceManager.shutDown();
        // Unlike disconnect, this also drops the service manager and device context, so the object
        // cannot be reused.
        mServiceManager = null;
        mDeviceContext = null;
        mDeviceType = 0;
        mDeviceName = "Unknown";
        mModelName = "Unknown";
        mSimpleName = "Unknown";
    }

    /**
     * Initialize printer
     */
    public void initialize() {
        int what = 1;
        int value = 0;
        byte[] data = null;
        mServiceManager.executeCmd(what, value, data);
    }

    /**
     * Get PrinterID
     *
     * @param id identifier to query
     */
    public void getPrinterId(int id) {
        int what = 6;
        int value = id;
        byte[] data = null;
        mServiceManager.executeCmd(what, value, data);
    }

    /**
     * Get printer status
     */
    public void getStatus() {
        int what = 3;
        int value = 0;
        byte[] data = null;
        mServiceManager.executeCmd(what, value, data);
    }

    /**
     * Get the information about the cause of offline status of printer
     */
    public void getOfflineStatus() {
        int what = 4;
        int value = 0;
        byte[] data = null;
        mServiceManager.executeCmd(what, value, data);
    }

    /**
     * Get the information about the cause of paper sensor error
     */
    public void getPaperSensorStatus() {
        int what = 5;
        int value = 0;
        byte[] data = null;
        mServiceManager.executeCmd(what, value, data);
    }

    /** 
     * Get code page
     */
    public void getCodePage() {
        int what = 8;
        int value = 0;
        byte[] data = null;
        mServiceManager.executeCmd(what, value, data);
    }

    /**
     * Get current auto statusBack state
     *
     * @return isAutoStatusBack
     */
    public boolean getAutoStatusBack() {
        return mIsAutoStatusBack;
    }

    /** 
     * Enable or disable auto statusback of printer
     *
     * @param isAutoStatusBack flag of auto statusBack state
     * @return PrintResult
     */
    public int setAutoStatusBack(boolean isAutoStatusBack) {
        Bundle bundle;
        Message message;
        byte[] enableAsb = Builder.buildASB(mSimpleName, isAutoStatusBack);

        // If the model has no auto status back command, the app gets message 132 with arg1 7, and
        // the stored flag is left unchanged.
        if (enableAsb == null) {
            bundle = new Bundle();
            bundle.putInt("PRINTER.DEVICE.HASHCODE", mHashCode);
            bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
            message = mAppHandler.obtainMessage(PrinterConstants.PRINTER_MSG_ERROR_CMD_NOT_SUPPORTED, 7, -1, null);
            message.setData(bundle);
            mAppHandler.sendMessage(message);
            return 2;
        } else {
            // The flag is recorded before the command is queued, so getAutoStatusBack reflects the
            // request rather than a printer reply.
            mIsAutoStatusBack = isAutoStatusBack;
            int what = 7;
            int value = isAutoStatusBack ? 1 : 0;
            byte[] data = null;
            mServiceManager.executeCmd(what, value, data);
            return 0;
        }
    }
    
    /**
     * Select single byte font
     *
     * @param no font number
     * @return PrintResult
     */
    public int setSingleByteFont(int no) {
        int what = 10;
        int value = no;
        byte[] data = null;
        mServiceManager.executeCmd(what, value, data);
        return 0;
    }

    /**
     * Line feed - go to the next line
     *
     * @param count number of line feeds
     * @return PrintResult
     */
    public int lineFeed(int count) {
        byte[] lineFeed = Builder.buildLineFeed(mSimpleName);
        if (lineFeed == null) {
            return 2;
        }

        // The buffer is sized by count, and each put appends a full line-feed command.
        ByteBuffer buffer = ByteBuffer.allocate(count * lineFeed.length);
        for (int i = 0; i < count; i++) {
            buffer.put(lineFeed);
        }

        mServiceManager.dataTransfer(buffer.array());
        return 0;
    }

    /**
     * Cut-paper
     *
     * @param  totalPaperFeed set total paper feed count (0x00 to 0xff) after partial cut
     * @return PrintResult
     */
    public int cutPaper(int totalPaperFeed) {
        // A feed count outside 0 to 255 is replaced with 0, because it is sent as a single byte
        // after the cut command.
        if (totalPaperFeed < 0 || totalPaperFeed > 255) {
            totalPaperFeed = 0;
        }

        byte[] partialCut = Builder.build(mSimpleName, "PARTIAL_CUT");
        if (partialCut == null) {
            return 2;
        }

        ByteBuffer buffer = ByteBuffer.allocate(1 + partialCut.length);
        buffer.put(partialCut);
        buffer.put((byte) totalPaperFeed);

        mServiceManager.dataTransfer(buffer.array());
        return 0;
    }

    /**
     * Cut-paper without feed
     *
     * @return PrintResult
     */
    public int cutPaper() {
        byte[] partialCutNoFeed = Builder.build(mSimpleName, "PARTIAL_CUT_NO_FEED");

        if (partialCutNoFeed == null) {
            return 2;
        }

        ByteBuffer buffer = ByteBuffer.allocate(partialCutNoFeed.length);
        buffer.put(partialCutNoFeed);

        mServiceManager.dataTransfer(buffer.array());
        return 0;
    }

    /**
     * Print text
     *
     * @param text    text to print
     * @param align   ALIGN_LEFT, ALIGN_RIGHT, ALIGN_CENTER
     * @param style   font style : bold, underline, 12 or 9 dots
     * @param size    character size
     * @param encoding 인코딩
     * @return        PrintResult
     */
    public int printText(String text, final int align, final int style, final int size, Locale encoding) {
        if (text == null || text.length() == 0) {
            return 3;
        }
        // With style bit 0x40 set, the characters are reversed before encoding, so the printer
        // emits them right to left.
        if ((style & 0x40) == 0x40) { // right to left
            text = new StringBuffer(text).reverse().toString();
        }

        /* alignment */
        int overheadLen = 0;
        byte[] alignment = Builder.buildAlignment(mSimpleName, align);
        if (alignment != null) {
            overheadLen += alignment.length;
        }

        /* font */
        byte[] font = Builder.buildCharFont(mSimpleName, (style & 3));
        if (font != null) {
            overheadLen += font.length;
        }

        /* underline */
        byte[] textUnderline = Builder.buildTextUnderline(mSimpleName, (style & 0xc));
        if (textUnderline != null) {
            overheadLen += textUnderline.length;
        }

        /* emphasize */
        byte[] textEmphasized = Builder.buildTextEmphasized(mSimpleName, (style & 16));
        if (textEmphasized != null) {
            overheadLen += textEmphasized.length;
        }

        /* reverse */
        byte[] textReverseOnOff = Builder.buildTextReverseOnOff(mSimpleName, (style & 32));
        if (textReverseOnOff != null) {
            overheadLen += textReverseOnOff.length;
        }


        /* character size */
        byte[] charSize = Builder.buildCharSize(mSimpleName, size);
        if (charSize != null) {
            overheadLen += charSize.length;
        }

        // Text is encoded with the code page currently held by the service manager, so getCodePage
        // or a code page change affects the bytes sent here.
        byte[] data = CodePageManager.getBytes(text, encoding, mServiceManager.getCodePage());

        int length = overheadLen;
        if (data != null) {
            length += data.length + 1;
        }

        // The command bytes always go in the same order: alignment, font, underline, emphasis,
        // reverse, size, then text.
        ByteBuffer buffer = ByteBuffer.allocate(length);
        if (alignment != null) {
            buffer.put(alignment);
        }
        if (font != null) {
            buffer.put(font);
        }
        if (textUnderline != null) {
            buffer.put(textUnderline);
        }
        if (textEmphasized != null) {
            buffer.put(textEmphasized);
        }
        if (textReverseOnOff != null) {
            buffer.put(textReverseOnOff);
        }
        if (charSize != null) {
            buffer.put(charSize);
        }
        if (data != null) {
            buffer.put(data);
        }
        mServiceManager.dataTransfer((buffer.array()));
        return 0;
    }

    /**
     * Print text
     *
     * @param text    text to print
     * @param align   ALIGN_LEFT, ALIGN_RIGHT, ALIGN_CENTER
     * @param style   font style : bold, underline, 12 or 9 dots
     * @param size    character size
     * @return        PrintResult
     */
    public int printText(final String text, final int align, final int style, final int size) {
        if (text == null || text.length() == 0) {
            return 3;
        }
        return printText(text, align, style, size, Locale.getDefault());
    }

    /**
     * Print 1D BarCode
     *
     * @param barCodeString  1D BarCode input string, this value is used as barcode data
     * @param barCodeType   1DBarCodeType
     * @param width    1D barcode width
     * @param height   1D barcode height
     * @param hriPosition
     *            The position of the human readable interpretation (HRI) of the bar code meaning
     * @param hriFont
     *            The font size of the human readable interpretation (HRI) of the bar code meaning
     * @return         PrintResult
     */
    public int print1dBarCode(String barCodeString, int barCodeType, int width, int height,
                                int hriPosition, int hriFont) {
        if (barCodeString == null || barCodeString.length() == 0) {
            return 3;
        }

        // The barcode text is turned into bytes with the platform default charset.
        byte[] cmd = BarCodeManager.make1DBarCode(mSimpleName, barCodeString.getBytes(),
                barCodeType, width, height, hriPosition, hriFont);

        Bundle bundle;
        Message message;
        // Barcode data that the builder cannot encode is reported as message 128 and return value
        // 3.
        if (cmd == null) {
            bundle = new Bundle();
            bundle.putInt("PRINTER.DEVICE.HASHCODE", mHashCode);
            bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
            message = mAppHandler.obtainMessage(PrinterConstants.PRINTER_MSG_ERROR_INVALID_ARGUMENT, -1, -1, null);
            message.setData(bundle);
            mAppHandler.sendMessage(message);
            return 3;
        }

        ByteBuffer buffer = ByteBuffer.allocate(cmd.length);
        buffer.put(cmd);
        mServiceManager.dataTransfer(buffer.array());
        return 0;
    }

    /**
     * Print QR BarCode
     *
     * @param qrBarCodeData QR code data
     * @param align    ALIGN_LEFT, ALIGN_RIGHT, ALIGN_CENTER
     * @param qrModel QR code model
     * @param errCorrectLevel error correction level
     * @param cellSize cell size
     * @param options QR code options
     * @return         PrintResult
     */
    public int printQrCode(String qrBarCodeData, int align, int qrModel, int errCorrectLevel, int cellSize, int options) {
        if (qrBarCodeData == null || qrBarCodeData.length() == 0) {
            return 3;
        }

        // Models without QR support get message 132 and return value 2 before any data is built.
        if (BarCodeManager.QRCodeIsSupported(mSimpleName) == false) {
            Bundle bundle = new Bundle();
            bundle.putInt("PRINTER.DEVICE.HASHCODE", mHashCode);
            bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
            Message message = mAppHandler.obtainMessage(PrinterConstants.PRINTER_MSG_ERROR_CMD_NOT_SUPPORTED, -1, -1, null);
            message.setData(bundle);
            mAppHandler.sendMessage(message);
            return 2;
        }

        byte[] alignCmd = Builder.buildAlignment(mSimpleName, align);
        // The alignment bytes are optional, as in printText.
        int alignLen = alignCmd != null ? alignCmd.length : 0;

        byte[] cmd = BarCodeManager.makeQRCode(mSimpleName, qrBarCodeData.getBytes(),
                qrModel, errCorrectLevel, cellSize, options);
        Bundle bundle;
        Message message;
        if (cmd == null) {
            bundle = new Bundle();
            bundle.putInt("PRINTER.DEVICE.HASHCODE", mHashCode);
            bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
            message = mAppHandler.obtainMessage(PrinterConstants.PRINTER_MSG_ERROR_INVALID_ARGUMENT, -1, -1, null);
            message.setData(bundle);
            mAppHandler.sendMessage(message);
            return 3;
        }

        ByteBuffer buffer = ByteBuffer.allocate(alignLen + cmd.length );
        if (alignCmd != null) {
            buffer.put(alignCmd);
        }
        buffer.put(cmd);
        mServiceManager.dataTransfer(buffer.array());

        // The overflow flag is checked after the data has already been sent, so the app receives
        // message 128 even though 0 is returned.
        if (BarCodeManager.isOverFlow() == true) {
            bundle = new Bundle();
            bundle.putInt("PRINTER.DEVICE.HASHCODE", mHashCode);
            bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
            message = mAppHandler.obtainMessage(PrinterConstants.PRINTER_MSG_ERROR_INVALID_ARGUMENT,  -1, -1, null);
            message.setData(bundle);
            mAppHandler.sendMessage(message);
        }

        return 0;
    }

    /**
     * Print QR BarCode
     *
     * @param qrBarCodeData QR code data
     * @param align    ALIGN_LEFT, ALIGN_RIGHT, ALIGN_CENTER
     * @param qrModel QR code model
     * @param errCorrectLevel error correction level
     * @param cellSize cell size
     * @return         PrintResult
     */
    public int printQrCode(String qrBarCodeData, int align, int qrModel, int errCorrectLevel, int cellSize) {
        if (qrBarCodeData == null || qrBarCodeData.length() == 0)
            return 3;

        // A cell size of 48 and options of 0 are the defaults used when they are not given.
        return printQrCode(qrBarCodeData, align, qrModel, errCorrectLevel, cellSize, 0);
    }

    /**
     * Print QR BarCode
     *
     * @param qrBarCodeData QR code data
     * @param align    ALIGN_LEFT, ALIGN_RIGHT, ALIGN_CENTER
     * @param qrModel QR code model
     * @param errCorrectLevel error correction level
     * @return         PrintResult
     */
    public int printQrCode(String qrBarCodeData, int align, int qrModel, int errCorrectLevel) {
        if (qrBarCodeData == null || qrBarCodeData.length() == 0)
            return 3;

        return printQrCode(qrBarCodeData, align, qrModel, errCorrectLevel, 48, 0);
    }

    /**
     * Print PDF417 code
     *
     * @param pdf417StringData  input string
     * @param align        ALIGN_LEFT, ALIGN_RIGHT, ALIGN_CENTER
     * @param maxColumns   maximum number of columns
     * @param maxRows      maximum number of rows
     * @return             PrintResult
     */
    public int printPdf417(String pdf417StringData, int align, int maxColumns, int maxRows) {
        if (pdf417StringData == null || pdf417StringData.length() == 0)
            return 3;

        // Models without PDF417 support get message 132 and return value 2.
        if (BarCodeManager.PDF417IsSupported(mSimpleName) == false) {
            Bundle bundle = new Bundle();
            bundle.putInt("PRINTER.DEVICE.HASHCODE", mHashCode);
            bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
            Message message = mAppHandler.obtainMessage(PrinterConstants.PRINTER_MSG_ERROR_CMD_NOT_SUPPORTED, -1, -1, null);
            message.setData(bundle);
            mAppHandler.sendMessage(message);
            return 2;
        }

        byte[] cmd = BarCodeManager.makePDF417(mSimpleName, pdf417StringData.getBytes(), maxColumns, maxRows);
        Bundle bundle;
        Message message;
        if (cmd == null) {
            bundle = new Bundle();
            bundle.putInt("PRINTER.DEVICE.HASHCODE", mHashCode);
            bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
            message = mAppHandler.obtainMessage(PrinterConstants.PRINTER_MSG_ERROR_INVALID_ARGUMENT, -1, -1, null);
            message.setData(bundle);
            mAppHandler.sendMessage(message);
            return 3;
        }

        // Alignment is built only after the PDF417 data succeeds, and it is optional here.
        byte[] alignment = Builder.buildAlignment(mSimpleName, align);
        int overheadLen = 0;
        if (alignment != null) {
            overheadLen += alignment.length;
        }

        ByteBuffer buffer = ByteBuffer.allocate(overheadLen + cmd.length);
        if (alignment != null) {
            buffer.put(alignment);
        }
        buffer.put(cmd);
        mServiceManager.dataTransfer(buffer.array());
        return 0;
    }

    /**
     * Print Raster Bit Image
     *
     * @param bitmap  Raster Bit Image byte data to print
     * @param align   ALIGN_LEFT, ALIGN_RIGHT, ALIGN_CENTER
     * @param width   Image width
     * @param height  Image height
     * @return        PrintResult
     */
    private int printRasterBitImage(byte[] bitmap, int align, int width, int height) {

        int nSlices = 1;

        // the image is sent in slices of at most 1662 rows
        if (height > 1662)
            nSlices = (height + 1661) / 1662;

        // Alignment is sent again ahead of every slice, so each slice keeps the same horizontal
        // position.
        byte[] alignCmd = Builder.buildAlignment(mSimpleName, align);

        byte[] rasterBitMap = Builder.build(mSimpleName, "RASTER_BIT_IMAGE_NORMAL");
        if (rasterBitMap == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("PRINTER.DEVICE.HASHCODE", mHashCode);
            bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
            Message message = mAppHandler.obtainMessage(PrinterConstants.PRINTER_MSG_ERROR_CMD_NOT_SUPPORTED,
                    -1, -1, null);
            message.setData(bundle);
            mAppHandler.sendMessage(message);
            return 2;
        }

        int bytesOfStride = BitmapManager.bytesOfWidth(width);
        for (int i = 0; i < nSlices; i++) {
            // These are the rows left for this slice, capped at 1662, so only the last slice can
            // be shorter.
            int curRows = height - 1662 * i;
            if (curRows > 1662) {
                curRows = 1662;
            }

            byte[] converted = new byte[bytesOfStride * curRows];
            // The source offset skips the rows already sent. The bitmap must hold at least
            // bytesOfStride * height bytes, or the copy throws.
            System.arraycopy(bitmap, 1662 * i * bytesOfStride, converted, 0, bytesOfStride * curRows);

            // The 4 bytes are the xL, xH, yL and yH header that follows the raster command bytes.
            ByteBuffer buffer = ByteBuffer.allocate((alignCmd != null ? alignCmd.length : 0) + rasterBitMap.length + 4 + converted.length);
            if (alignCmd != null) {
                buffer.put(alignCmd);
            }
            buffer.put(rasterBitMap);
            // Both sizes are written low byte first. For example, a stride of 72 gives 72, 0 and
            // 676 rows give 164, 2.
            buffer.put((byte) (bytesOfStride % 256)); //xL, xH
            buffer.put((byte) (bytesOfStride / 256)); //xL, xH
            buffer.put((byte) (curRows % 256)); //yL, yH
            buffer.put((byte) (curRows / 256)); //yL, yH
            buffer.put(converted);
            mServiceManager.dataTransfer(buffer.array());
        }

        return 0;
    }

    /**
     * Print Raster Bit Image
     *
     * @param bitmapImage  Bitmap image to print
     * @param align      ALIGN_LEFT, ALIGN_RIGHT, ALIGN_CENTER
     * @param width      image width, -1 for the maximum width, 0 for the bitmap width
     * @param threshold  image threshold for gray level
     * @return        PrintResult
     */
    public int printBitmap(Bitmap bitmapImage, int align, int width, int threshold) {
        if (bitmapImage == null){
            return 3;
        }

        // The width is resolved against the connected printer's maximum. -1 selects that maximum,
        // 0 or a negative selects the bitmap width, and anything larger is cut down to the
        // maximum.
        int maxWidth = mServiceManager.getMaxWidth();
        if (width == -1) {
            width = maxWidth;
        } else if (width == 0 || width < 0) {
            width = bitmapImage.getWidth();
        }
        width = width > maxWidth ? maxWidth : width;

        // The height is computed after the width is settled, because the converter scales to that
        // width.
        int height = BitmapManager.getBitmapHeight(bitmapImage, width);
        byte[] converted = BitmapManager.bitmapToPrinterData(mSimpleName, bitmapImage, width,
                threshold, 0, false);

        return printRasterBitImage(converted, align, width, height);
    }

    /**
     * Print Bitmap image
     *
     * @param bitmapImage Bitmap image to print
     * @param align      ALIGN_LEFT, ALIGN_RIGHT, ALIGN_CENTER
     * @param width      image width, -1 for the maximum width, 0 for the bitmap width
     * @param threshold  image threshold for gray level
     * @param diffusion  whether to use diffusion when converting the image
     * @return        PrintResult
     */
    public int printBitmap(Bitmap bitmapImage, int align, int width, int threshold, boolean diffusion) {
        if (bitmapImage == null){
            return 3;
        }

        // Without diffusion this delegates to the four-argument overload, which does not catch
        // conversion errors.
        if (!diffusion) {
            return printBitmap(bitmapImage, align, width, threshold);
        }

        int maxWidth = mServiceManager.getMaxWidth();
        if (width == -1) {
            width = maxWidth;
        } else if (width == 0 || width < 0) {
            width = bitmapImage.getWidth();
        }
        width = width > maxWidth ? maxWidth : width;

        int height = BitmapManager.getBitmapHeight(bitmapImage, width);
        byte[] converted;
        // A failure in the dithered conversion is reported as message 129 and return value 4
        // instead of being thrown to the caller.
        try {
            converted = BitmapManager.bitmapToPrinterData(mSimpleName, bitmapImage, width,
                    threshold, 0, true);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putInt("PRINTER.DEVICE.HASHCODE", mHashCode);
            bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
            Message message = mAppHandler.obtainMessage(PrinterConstants.PRINTER_MSG_ERROR_OUT_OF_MEMORY
                    , -1, -1, null);
            message.setData(bundle);
            mAppHandler.sendMessage(message);
            return 4;
        }

        return printRasterBitImage(converted, align, width, height);
    }

    /**
     * Print Bitmap image file
     *
     * @param url        Bitmap image file path to print
     * @param align      ALIGN_LEFT, ALIGN_RIGHT, ALIGN_CENTER
     * @param width      image width, -1 for the maximum width, 0 for the bitmap width
     * @param threshold  image threshold for gray level
     * @return        PrintResult
     */
    public int printBitmap(String url, int align, int width, int threshold) {
        if (url == null || url.length() == 0){
            return 3;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Files are decoded at full size as RGB_565. If decoding fails, the null bitmap is
        // rejected by the overload with 3.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return printBitmap(BitmapFactory.decodeFile(url, options), align, width, threshold);
    }

    /**
     * Print Bitmap image file
     *
     * @param url        Bitmap image file path to print
     * @param align      ALIGN_LEFT, ALIGN_RIGHT, ALIGN_CENTER
     * @param width      image width, -1 for the maximum width, 0 for the bitmap width
     * @param threshold  image threshold for gray level
     * @param diffusion  whether to use diffusion when converting the image
     * @return        PrintResult
     */
    public int printBitmap(String url, int align, int width, int threshold, boolean diffusion) {
        if (url == null || url.length() == 0){
            return 3;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bitmap = BitmapFactory.decodeFile(url, options);
        return printBitmap(bitmap, align, width, threshold, diffusion);
    }

    /**
     * Print Printer image data
     *
     * @param data Printer image byte data to print
     * @param align      ALIGN_LEFT, ALIGN_RIGHT, ALIGN_CENTER
     * @param width      image width
     * @param height     image height
     * @return        PrintResult
     */
    public int printBitmap(byte[] data, int align, int width, int height) {

        if (data == null){
            return 3;
        }

        // Raw image data over 196480 bytes is refused here and message 130 is posted. Unlike the
        // Bitmap path, this data is sent as one block with no slicing.
        if (data.length > 196480) {
            Bundle bundle = new Bundle();
            bundle.putInt("PRINTER.DEVICE.HASHCODE", mHashCode);
            bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
            Message message = mAppHandler.obtainMessage(PrinterConstants.PRINTER_MSG_ERROR_NV_MEMORY_CAPACITY,
                    -1, -1, null);
            message.setData(bundle);
            mAppHandler.sendMessage(message);
            return 1;
        }

        byte[] alignCmd = Builder.buildAlignment(mSimpleName, align);
        byte[] rasterBitMap = Builder.build(mSimpleName, "RASTER_BIT_IMAGE_NORMAL");
        if (rasterBitMap == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("PRINTER.DEVICE.HASHCODE", mHashCode);
            bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
            Message message = mAppHandler.obtainMessage(PrinterConstants.PRINTER_MSG_ERROR_CMD_NOT_SUPPORTED,
                    -1, -1, null);
            message.setData(bundle);
            mAppHandler.sendMessage(message);
            return 2;

        }

        ByteBuffer buffer = ByteBuffer.allocate((alignCmd != null ? alignCmd.length : 0) + rasterBitMap.length + 4 + data.length);
        // The stride comes from the width, and height is written as given. The caller must pass
        // data whose length matches stride * height.
        int bytesOfStride = BitmapManager.bytesOfWidth(width);
        if (alignCmd != null) {
            buffer.put(alignCmd);
        }
        buffer.put(rasterBitMap);
        buffer.put((byte) (bytesOfStride % 256)); //xL, xH
        buffer.put((byte) (bytesOfStride / 256)); //xL, xH
        buffer.put((byte) (height % 256)); //yL, yH
        buffer.put((byte) (height / 256)); //yL, yH
        buffer.put(data);

        mServiceManager.dataTransfer(buffer.array());
        return 0;
    }

    /**
     * Upload image data to NV memory
     *
     * @param bitmapImage Bitmap image to upload
     * @param width      image width, -1 for the maximum width (512), 0 for the bitmap width
     * @param threshold  image threshold for gray level
     * @param diffusion  whether to use diffusion when converting the image
     * @param keyCode    keycode (0-99)
     * @return           PrintResult
     */
    public int uploadNVImage(Bitmap bitmapImage, int width, int threshold
            , boolean diffusion, int keyCode) {

        if (bitmapImage == null){
            return 3;
        }

        byte[] headFormat = Builder.build(mSimpleName, "NV_IMAGE_DEFINITION");
        byte[] positionFormat = Builder.build(mSimpleName, "NV_IMAGE_DEFINITION_FUNCTION");

        byte[] converted;
        if (headFormat == null || positionFormat == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("PRINTER.DEVICE.HASHCODE", mHashCode);
            bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
            Message message = mAppHandler.obtainMessage(PrinterConstants.PRINTER_MSG_ERROR_CMD_NOT_SUPPORTED, 19, -1, null);
            message.setData(bundle);
            mAppHandler.sendMessage(message);
            return 2;
        }

        // Here -1 means the 512 maximum, and 0 or anything below -1 means the bitmap's own width.
        // The result is then capped at 512 either way.
        if (width == -1) {
            width = 512;
        } else if (width == 0 || width < -1) {
            width = bitmapImage.getWidth();
        }
        width = Math.min(width, 512);

        try {
            converted = BitmapManager.bitmapToPrinterData(mSimpleName, bitmapImage, width,
                    threshold, 0, diffusion);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
            Bundle bundle = new Bundle();
            bundle.putInt("PRINTER.DEVICE.HASHCODE", mHashCode);
            bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
            Message message = mAppHandler.obtainMessage(PrinterConstants.PRINTER_MSG_ERROR_OUT_OF_MEMORY
                    , -1, -1, null);
            message.setData(bundle);
            mAppHandler.sendMessage(message);
            return 1;
        }

        // Converted data over 65535 bytes is rejected with message 130 before any buffer is built.
        if (converted.length > 65535) {
            Bundle bundle = new Bundle();
            bundle.putInt("PRINTER.DEVICE.HASHCODE", mHashCode);
            bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
            Message message = mAppHandler.obtainMessage(PrinterConstants.PRINTER_MSG_ERROR_NV_MEMORY_CAPACITY,
                    -1, -1, null);
            message.setData(bundle);
            mAppHandler.sendMessage(message);
            return 1;
        }

        // The height is computed for the final width, so it follows any scaling done for the
        // chosen width.
        int length = BitmapManager.getBitmapHeight(bitmapImage, width);

        // The layout is headFormat, a 2-byte length, positionFormat, 2 keycode digits, one 0x01
        // byte, 2 width bytes, 2 height bytes, the '1' byte, then the image. Any field added here
        // must also be counted in capacity, or the put calls overflow.
        int capacity =  headFormat.length + 2 + positionFormat.length + 2 + 1 + 2 + 2 + 1 + converted.length;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);

        buffer.put(headFormat);
        // nL covers everything after the first 5 bytes of the buffer. It is split low byte then
        // high byte into the two bytes that follow headFormat.
        int nL = capacity - 5;
        buffer.put((byte) (nL % 256));
        buffer.put((byte) (nL / 256));
        buffer.put(positionFormat);
        // The keycode is sent as two ASCII digits. For example, 7 becomes '0','7' and 42 becomes
        // '4','2', so only 0 to 99 fit in this form.
        buffer.put((byte) ('0' + keyCode / 10));
        buffer.put((byte) ('0' + keyCode % 10));
        buffer.put((byte) 0x01);
        buffer.put((byte) (width % 256));
        buffer.put((byte) (width / 256));
        buffer.put((byte) (length % 256));
        buffer.put((byte) (length / 256));
        buffer.put((byte) '1');
        buffer.put(converted);

        // The upload is passed as command 19 with the full buffer, not through dataTransfer.
        mServiceManager.executeCmd(19, 0, buffer.array());
        return 0;
    }

    /**
     * Upload image data to NV memory
     *
     * @param url        Bitmap image file path to upload
     * @param width      image width, -1 for the maximum width (512), 0 for the bitmap width
     * @param threshold  image threshold for gray level
     * @param diffusion  whether to use diffusion when converting the image
     * @param keyCode    keycode (0-99)
     * @return           PrintResult
     */
    public int uploadNVImage(String url, int width, int threshold
            , boolean diffusion, int keyCode) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // The decoded bitmap may be null. The Bitmap overload then returns 3.
        Bitmap bitmap = BitmapFactory.decodeFile(url, options);
        return uploadNVImage(bitmap, width, threshold, diffusion, keyCode);
    }

    /**
     * Get key code list of image data at NV memory
     */
    public void getNVImageKeyCodes() {
        mServiceManager.executeCmd(18, 0, null);
    }

    /**
     * Remove image data from NV memory
     *
     * @param keyCode keycode (0-99)
     * @return        result
     */
    public int removeNVImage(int keyCode) {
        byte[] removeFormat = Builder.build(mSimpleName, "NV_IMAGE_REMOVAL");
        if (removeFormat == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("PRINTER.DEVICE.HASHCODE", mHashCode);
            bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
            Message message = mAppHandler.obtainMessage(PrinterConstants.PRINTER_MSG_ERROR_CMD_NOT_SUPPORTED, -1, -1, null);
            message.setData(bundle);
            mAppHandler.sendMessage(message);
            return 2;
        }

        ByteBuffer buffer = ByteBuffer.allocate(removeFormat.length + 2);
        buffer.put(removeFormat);
        // This uses the same two-ASCII-digit keycode form as uploadNVImage, so removal matches the
        // image stored under that key.
        buffer.put((byte) ('0' + keyCode / 10));
        buffer.put((byte) ('0' + keyCode % 10));
        mServiceManager.executeCmd(20, 0, buffer.array());
        return 0;
    }

    /**
     * Remove all image data from NV memory
     *
     * @return        result
     */
    public int removeAllNVImage() {
        byte[] removeAllFormat = Builder.build(mSimpleName, "NV_IMAGE_ALL_REMOVAL");
        if (removeAllFormat == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("PRINTER.DEVICE.HASHCODE", mHashCode);
            bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
            Message message = mAppHandler.obtainMessage(PrinterConstants.PRINTER_MSG_ERROR_CMD_NOT_SUPPORTED, -1, -1, null);
            message.setData(bundle);
            mAppHandler.sendMessage(message);
            return 2;
        }

        // Removing all images uses the same command 20 as single removal, with no keycode
        // appended.
        mServiceManager.executeCmd(20, 0, removeAllFormat);
        return 0;
    }

    /**
     * Print image data at NV memory
     *
     * @param keyCode keycode (0-99)
     * @return        result
     */
    public int printNVImage(int keyCode) {

        byte[] printFormat = Builder.build(mSimpleName, "NV_IMAGE_PRINT");
        byte[] footerFormat = Builder.build(mSimpleName, "NV_IMAGE_PRINT_FOOTER");

        if (printFormat == null || footerFormat == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("PRINTER.DEVICE.HASHCODE", mHashCode);
            bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
            Message message = mAppHandler.obtainMessage(PrinterConstants.PRINTER_MSG_ERROR_CMD_NOT_SUPPORTED, -1, -1, null);
            message.setData(bundle);
            mAppHandler.sendMessage(message);
            return 2;
        }

        ByteBuffer buffer = ByteBuffer.allocate(printFormat.length + 2 + footerFormat.length);
        buffer.put(printFormat);
        // The two keycode digits sit between the print command and its footer.
        buffer.put((byte) ('0' + keyCode / 10));
        buffer.put((byte) ('0' + keyCode % 10));
        buffer.put(footerFormat);
        mServiceManager.dataTransfer(buffer.array());
        return 0;
    }

    /**
     * Kick out the cash drawer
     *
     * @param p drawer selection
     * @return  PrintResult
     */
    public int kickOutDrawer(int p) {
        int what = 32;
        int value = p;
        mServiceManager.executeCmd(what, value, null);
        return 0;
    }

    /**
     * Execute specified command directly
     *
     * @param directCommand Command set to execute directly
     * @return              result
     */
    public int executeDirectIO(byte[] directCommand) {
        if (directCommand == null || directCommand.length == 0) {
            return 3;
        }

        // Raw commands go through executeCmd as command 9, and empty or null input returns 3
        // before anything is sent.
        mServiceManager.executeCmd(9, 0, directCommand);
        return 0;
    }

    /**
     * Print printer self test
     *
     * @return PrintResult
     */
    public int printSelfTest() {
        byte[] selfTest = Builder.build(mSimpleName, "SELF_TEST");
        if (selfTest == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("PRINTER.DEVICE.HASHCODE", mHashCode);
            bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
            Message message = mAppHandler.obtainMessage(PrinterConstants.PRINTER_MSG_ERROR_CMD_NOT_SUPPORTED, -1, -1, null);
            message.setData(bundle);
            mAppHandler.sendMessage(message);
            return 2;
        }

        mServiceManager.dataTransfer(selfTest);
        return 0;
    }

    /**
     * Update firmware of printer; not supported
     *
     * @param filePath the path of firmware image file
     * @return         result
     */
    public int updateFirmware(String filePath) {
        // This always returns 2 and sends nothing to the printer.
        return 2;
    }
}
