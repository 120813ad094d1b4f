/*
 * Drives a secondary LCD through SubLcdUtils2. Text, bitmaps and QR codes are rendered into
 * images, fitted or rotated into an 800x480 or 480x800 frame, JPEG-encoded and sent with command
 * 0x21; other single-byte commands handle scanning, backlight, version and firmware upgrade. init
 * must run before any send, read or release, because it creates and starts the shared static
 * SubLcdUtils2. Replies come back through onReplyData, which stores the latest data string and
 * forwards it to a registered VuleCalBack. Drawing state such as the canvas, paint and produced
 * bitmaps lives in static fields shared by every call.
 */
package it.brasabex.kozenmonitor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.android.sublcdlibrary.BaseSubLcd;
import com.android.sublcdlibrary.OnSubCallback;
import com.android.sublcdlibrary.SubLcdException;
import com.xcheng.sublcdservice.SubLcdUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class SubLcdHelper extends BaseSubLcd implements SubLcdUtils2.SubLcdUtilsListener {

    /**
     * Each encode replaces this stream with a new one, so bytes from an earlier image never carry
     * into the next.
     */
    private ByteArrayOutputStream baos = new ByteArrayOutputStream();
    private byte[] byteArray;
    private Matrix matrix;
    private static final Object mLock = new Object();
    public static final String SDK_VERSION = "AndroidSDK_V1.0";

    private static Paint.FontMetricsInt fmi;
    private static Rect rect;
    private static TextPaint tp;
    private static Bitmap createBitmap;
    private static Bitmap recycleBitmap;
    private static SubLcdUtils2 subLcdUtils2;
    public static SubLcdHelper instance;
    private static Canvas mainCanvas;
    private static Context mContext;
    /**
     * Holds the payload of the latest reply, and stays "Null" until the first reply arrives.
     */
    private static String str_data = "Null";
    private VuleCalBack calback;

    /**
     * The method is synchronized on the class, so concurrent first callers still get the same
     * single instance.
     */
    public static synchronized SubLcdHelper getInstance() {
        if (instance == null) {
            synchronized (mLock) {
                instance = new SubLcdHelper();
            }
        }
        return instance;
    }

    /**
     * Encodes the bitmap at JPEG quality 100 and applies no resizing or rotation.
     */
    public void sendBaseBitmap(Bitmap mbp) throws SubLcdException {
        sendData((byte) 0x21, doReadBitmatToBytes(mbp, 100));
    }

    /**
     * process is passed to compress as the JPEG quality, which ranges from 0 to 100.
     */
    public byte[] doReadBitmatToBytes(final Bitmap mbm, final int process) {
        baos = new ByteArrayOutputStream();
        mbm.compress(Bitmap.CompressFormat.JPEG, process, baos);
        return baos.toByteArray();
    }

    /**
     * This overload uses a fixed JPEG quality of 80, and every path that goes through
     * doBitmapToByte uses it.
     */
    @Override
    public byte[] doReadBitmatToBytes(final Bitmap mbm) {
        baos = new ByteArrayOutputStream();
        mbm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        return baos.toByteArray();
    }

    @Override
    public Bitmap doResizeBitmap(Bitmap mbm, float multiple) {
        int width = mbm.getWidth();
        int height = mbm.getHeight();
        float scaleWidth = multiple;
        // Height and width are scaled by the same factor, so the aspect ratio is kept.
        float scaleHeight = multiple;
        matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(mbm, 0, 0, width, height, matrix, true);
    }

    /**
     * Letterboxes the bitmap: the smaller of the two ratios is chosen so the whole image fits,
     * then the image is centred on white. For example, a 400x400 image into 480x800 gives radioW
     * 1.2 and radioH 2.0, so radio is 1.2, the image becomes 480x480 and is drawn at (0, 160).
     */
    @Override
    public Bitmap doResizeBitmap(Bitmap bitmap, int width, int height) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float radioW = width / (float) bitmapWidth;
        float radioH = height / (float) bitmapHeight;
        float radio;
        if (radioW > radioH) {
            radio = radioH;
        } else {
            radio = radioW;
        }
        // width / 2 is integer division before the cast, so for an odd target width the offset is
        // truncated by half a pixel.
        float startW = (float) (width / 2) - ((float) bitmapWidth * radio) / 2;
        float startH = (float) (height / 2) - ((float) bitmapHeight * radio) / 2;

        createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mainCanvas = new Canvas(createBitmap);
        mainCanvas.drawColor(Color.WHITE);
        mainCanvas.save();
        // The scaled image is drawn onto the white canvas, so the result is width x height.
        Bitmap scaled = doResizeBitmap(bitmap, radio);
        mainCanvas.drawBitmap(scaled, startW, startH, null);
        mainCanvas.restore();
        return createBitmap;
    }

    /**
     * Fits any bitmap into a 480x800 portrait frame without rotating it.
     */
    @Override
    public byte[] doBitmapToByte(Bitmap bit) {
        return doReadBitmatToBytes(doResizeBitmap(bit, 480, 800));
    }

    /**
     * Fits a landscape image into 800x480 first, then rotates it 90 degrees, so the encoded frame
     * is 480x800.
     */
    public byte[] doBitmapToByte2(Bitmap bit) {
        return doReadBitmatToBytes(doRotateBitmap(doResizeBitmap(bit, 800, 480), 90));
    }


    /**
     * Measures the text width with getTextBounds to centre it horizontally. drawText treats y as
     * the baseline, so the text sits above the vertical centre rather than on it.
     */
    public static Bitmap doCreateBitmap(String cs, int width, int height, int fontSize) {

        tp = new TextPaint();
        tp.setTextSize(fontSize);
        fmi = tp.getFontMetricsInt();
        int fontHeight = fmi.bottom - fmi.top;
        rect = new Rect();
        tp.getTextBounds(cs, 0, cs.length(), rect);
        int fontWidth = rect.right - rect.left;
        createBitmap = null;
        recycleBitmap = null;

        createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mainCanvas = new Canvas(createBitmap);
        mainCanvas.drawColor(Color.WHITE);
        mainCanvas.save();
        mainCanvas.drawText(cs, (width / 2 - fontWidth / 2), (height / 2 - fontHeight / 2), tp);
        mainCanvas.restore();
        return createBitmap;
    }

    /**
     * The SubLcdUtils2 is built only once, from the application context, but doSubLcdStart runs on
     * every call. The method returns the shared singleton, which is not necessarily this object.
     */
    public SubLcdHelper init(Context context) {
        if (subLcdUtils2 == null) {
            subLcdUtils2 = new SubLcdUtils2(context.getApplicationContext(), this);
        }
        subLcdUtils2.doSubLcdStart();
        return getInstance();
    }

    /**
     * Calling this before init throws NullPointerException, because subLcdUtils2 is still null.
     * The same holds for readData and every send.
     */
    public void release() {
        subLcdUtils2.doSubLcdStop();
    }

    public void readData() {
        subLcdUtils2.doReadDataPackage();
    }

    /**
     * Does not read anything itself: it returns whatever onReplyData stored last.
     */
    public String getData() {
        return str_data;
    }

    /**
     * Byte payloads go to the normal send path; the String overload below goes to the upgrade path
     * and carries a file path.
     */
    private void sendData(byte cmd, final byte[] data) throws SubLcdException {
        subLcdUtils2.doSendDataToSubLcd(cmd, data);
    }

    private void sendData(byte cmd, final String data) throws SubLcdException {
        subLcdUtils2.doSendDataToUpgradeSubLcd(cmd, data);
    }

    /**
     * set SubLcd Call back
     *
     * @param click
     */
    public void setCallback(OnSubCallback click) {
        addOnSubCallback(click);
    }

    /**
     * @param cs       The content you want to send
     * @param fontSise size in px
     * @throws SubLcdException
     */
    public void sendText(String cs, int fontSise) throws SubLcdException {
        // Renders the text on an 800x480 landscape canvas and rotates it to 480x800. The fit into
        // 480x800 then uses a ratio of 1, so the text image keeps its size.
        sendData((byte) 0x21, doBitmapToByte(doRotateBitmap(doCreateBitmap(cs, 800, 480, fontSise), 90)));
    }

    /**
     * @param engine The content you want to send
     * @throws SubLcdException
     */
    public void sendBitmap(Bitmap engine) throws SubLcdException {
        sendData((byte) 0x21, doBitmapToByte(engine));
    }

    /**
     * send Bitmap to SubLcd(use this method to send bitmap if this bitmap is landscape)
     *
     * @param engine
     * @throws SubLcdException
     */
    public void sendBitmap2(Bitmap engine) throws SubLcdException {
        sendData((byte) 0x21, doBitmapToByte2(engine));
    }

    /**
     * send Bitmap to SubLcd(use this method to send bitmap if this bitmap is portrait)
     *
     * @param engine
     * @throws SubLcdException
     */
    public void sendBitmapNoRotate(Bitmap engine) throws SubLcdException {
        // Skips fitting and rotation, so the caller must supply an image already sized for the
        // display.
        sendData((byte) 0x21, doReadBitmatToBytes(engine));
    }


    public void sendScan() throws SubLcdException {
        byte[] scan = new byte[]{0x35};
        sendData((byte) 0x31, scan);
    }

    /**
     * Backlight uses command 0x91, with payload 1 for on and 0 for off in sendBacklightClose.
     */
    public void sendBacklightOpen() throws SubLcdException {
        byte[] open = new byte[]{0x01};
        sendData((byte) 0x91, open);
    }

    public void sendBacklightClose() throws SubLcdException {
        byte[] close = new byte[]{0x00};
        sendData((byte) 0x91, close);
    }

    /**
     * Rotate Bitmap
     *
     * @param mbm
     * @param orientationDegree
     */
    public Bitmap doRotateBitmap(Bitmap mbm, float orientationDegree) {
        // The source is copied before the rotation matrix is applied. A 90-degree rotation swaps
        // the dimensions, so 800x480 becomes 480x800. The result is also kept in the static
        // recycleBitmap.
        int bitmapWidth = mbm.getWidth();
        int bitmapHeight = mbm.getHeight();
        matrix = new Matrix();
        matrix.setRotate(orientationDegree);
        recycleBitmap = Bitmap.createBitmap(mbm.copy(mbm.getConfig(), mbm.isMutable()), 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        return recycleBitmap;
    }

    /**
     * The specified content is converted to a QR code and sent to Lcd
     *
     * @param qrCode QRCode content
     * @throws SubLcdException
     */
    public void contentToConvertQRCode(String qrCode) throws SubLcdException {
        // The QR bitmap from RQCode is rotated 90 degrees and then fitted into the 480x800 frame.
        sendData((byte) 0x21, doBitmapToByte(doRotateBitmap(RQCode.getRQCode(qrCode), 90)));
    }

    /**
     * get Version
     *
     * @throws SubLcdException
     */
    public void getVersion() throws SubLcdException {
        // No value is returned here; the version arrives later through onReplyData.
        byte[] version = new byte[]{0x35};
        sendData((byte) 0x81, version);
    }

    /**
     * update the firmware of SubLcd
     *
     * @throws SubLcdException
     * @throws FileNotFoundException
     */
    public void updateFirmware(String cs, String filePath) throws SubLcdException, FileNotFoundException {
        // Sends the bytes of cs with command 0x60 to enter upgrade mode, waits 3 seconds, then
        // sends the whole file read by doReadByteFromStream with command 0x00. The FileInputStream
        // is opened only after the upgrade command, so a missing file is reported while the device
        // is already in upgrade mode.
        byte[] enterupgrade = cs.getBytes();
        File file = new File(filePath);
        sendData((byte) 0x60, enterupgrade);//发送升级指令，进入升级状态
        try {
            // If the wait is interrupted, the exception is printed and the file is sent anyway,
            // before the full 3 seconds have passed.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        sendData((byte) 0x00, doReadByteFromStream(new FileInputStream(file)));
    }

    /**
     * 刷系统固件
     *
     * @param cs
     * @param filePath
     * @throws SubLcdException
     * @throws FileNotFoundException
     */
    public void updateFreshFirmware(String cs, String filePath) throws SubLcdException, FileNotFoundException {
        // Unlike updateFirmware, this method passes the path string itself to the upgrade send
        // path and does not read the file here.
        byte[] enterupgrade = cs.getBytes();
        sendData((byte) 0x60, enterupgrade);//发送升级指令，进入升级状态
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        sendData((byte) 0x00, filePath);
    }

    @Override
    public void onReplyData(SubLcdUtils2.SubLcdReceiveData data) {
        // Overwrites the stored data before notifying, so getData already returns this reply when
        // the callback runs.
        str_data = data.data;
        if (calback != null)
            calback.datatrigger(str_data, data.cmd);
    }

    /**
     * A null argument is ignored, so a callback, once set, cannot be cleared through this method.
     */
    public void SetCalBack(VuleCalBack calback) {
        if (calback != null)
            this.calback = calback;
    }

    @Override
    public void onServiceConnected() {

    }

    /**
     * Receives each reply's data string together with its command code.
     */
    @FunctionalInterface
    public interface VuleCalBack {

        public abstract void datatrigger(String data, int cmd);
    }
}
