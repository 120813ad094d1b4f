package com.jalmetro.AP80.printerlibrary.text;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalmetro.AP80.printerlibrary.PrintCmd;
import com.jalmetro.AP80.printerlibrary.format.PrinterAttributes;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the renderer of the Kozen AP80 printer SDK, which turns text, codes and images into
 * the bytes of one print package: here plain ESC/POS commands with the attributes that the print
 * helper sets (alignment, bold, underline, line spacing).
 */
public class PrinterViewManager {

    public static byte[] createPrinterTextBytes(Context context, PrinterAttributes attr, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, PrintCmd.SetAlignment(attr.getValue("key_attributes_align", 0)));
        write(out, PrintCmd.SetBold(attr.getValue("key_attributes_typeface", 0) == 1 ? 1 : 0));
        write(out, PrintCmd.SetUnderline(attr.getValue("key_attributes_underline", 0)));
        write(out, PrintCmd.SetLinespace(attr.getValue("key_attributes_linespace", 30)));
        write(out, PrintCmd.PrintString(text, 0));
        return out.toByteArray();
    }

    public static byte[] createPrinterBarCodeBytes(Context context, String data, int textPos, int width, int height,
                                                   int align, int symbology) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, PrintCmd.SetAlignment(align));
        write(out, PrintCmd.Print1Dbar(width, height, 2, textPos, symbology, data));
        return out.toByteArray();
    }

    public static byte[] createPrinterQRCodeBytes(String data, int align, int moduleSize, int errorLevel) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, PrintCmd.SetAlignment(align));
        write(out, PrintCmd.PrintQrcode(data, 0, moduleSize, errorLevel));
        return out.toByteArray();
    }

    public static byte[] createPrinterBitmapBytes(Context context, PrinterAttributes attr, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, PrintCmd.SetAlignment(attr.getValue("key_attributes_align", 0)));
        write(out, PrintCmd.PrintImage(bitmap));
        return out.toByteArray();
    }

    /**
     * For 58 mm paper: the bitmap is scaled down to 384 dots when wider.
     */
    public static byte[] createPrinterBitmapBytesWidth(Context context, PrinterAttributes attr, Bitmap bitmap) {
        int width = 384;
        Bitmap fitted = bitmap.getWidth() <= width ? bitmap
                : Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
        return createPrinterBitmapBytes(context, attr, fitted);
    }

    private static void write(ByteArrayOutputStream out, byte[] data) {
        out.write(data, 0, data.length);
    }
}
