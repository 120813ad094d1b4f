/*
 * Renders a string to a bitmap as a Code 128 barcode or a QR code using ZXing. The shorter
 * overloads fill in a background (white from app resources, themed) and default sizes of 360x65
 * for barcodes and 360x360 for QR codes. Every overload ends in a four-argument method that
 * encodes the string, then paints set modules black and all other pixels the background color.
 */
package it.brasabex.mobipos.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import it.brasabex.mobipos.R;

public class BarcodeController {

    /**
     * Used only to resolve the White color resource against the context's theme.
     */
    private final Context mContext;

    public BarcodeController(Context context) {
        this.mContext = context;
    }

    public Bitmap generateBarcode(String code, int width, int height) throws WriterException {
        return generateBarcode(code, mContext.getResources().getColor(R.color.White, mContext.getTheme()), width, height);
    }

    public Bitmap generateBarcode(String code) throws WriterException {
        return generateBarcode(code, mContext.getResources().getColor(R.color.White, mContext.getTheme()), 360, 65);
    }

    public Bitmap generateBarcode(String code, int transparentColor) throws WriterException {
        return generateBarcode(code, transparentColor, 360, 65);
    }

    /**
     * A failure to encode the string is thrown to the caller as WriterException, and no bitmap is
     * created.
     */
    public Bitmap generateBarcode(String code, int transparentColor, int width, int height) throws WriterException {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        // The bitmap takes the matrix's own width and height, which may exceed the requested size,
        // so every (x, y) in the loop is inside both.
        BitMatrix bitMatrix = multiFormatWriter.encode(code, BarcodeFormat.CODE_128, width, height);
        width = bitMatrix.getWidth();
        height = bitMatrix.getHeight();

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // a black background leaves the bitmap empty
        if (transparentColor != Color.BLACK) {
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : transparentColor);
                }
            }
        }
        return bmp;
    }

    /**
     * Uses white from resources as the background, at the caller's size.
     */
    public Bitmap generateQrCode(String code, int width, int height) throws WriterException {
        return generateQrCode(code, mContext.getResources().getColor(R.color.White, mContext.getTheme()), width, height);
    }

    public Bitmap generateQrCode(String code) throws WriterException {
        return generateQrCode(code, mContext.getResources().getColor(R.color.White, mContext.getTheme()), 360, 360);
    }

    public Bitmap generateQrCode(String code, int transparentColor) throws WriterException {
        return generateQrCode(code, transparentColor, 360, 360);
    }

    /**
     * Unlike the barcode method, the bitmap and the loops use the requested width and height as
     * given rather than the matrix's own size.
     */
    public Bitmap generateQrCode(String code, int color, int width, int height) throws WriterException {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix bitMatrix = multiFormatWriter.encode(code, BarcodeFormat.QR_CODE, width, height);

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // a black background leaves the bitmap empty
        if (color != Color.BLACK) {
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // A set matrix entry is a dark module and becomes black. Every other pixel
                    // gets the background color.
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : color);
                }
            }
        }
        return bmp;
    }
}
