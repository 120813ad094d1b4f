package com.jalmetro.AP80.printerlibrary;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the command builder of the Kozen AP80 printer SDK: the called commands as plain
 * ESC/POS sequences, and the status checks that read one status byte each (0 is ready).
 */
public class PrintCmd {

    public static byte[] SetLeftmargin(int n) {
        return new byte[]{0x1D, 0x4C, (byte) n, (byte) (n >> 8)};
    }

    public static byte[] SetRightmargin(int n) {
        return new byte[]{0x1D, 0x57, (byte) n, (byte) (n >> 8)};
    }

    public static byte[] SetAlignment(int n) {
        return new byte[]{0x1B, 0x61, (byte) n};
    }

    public static byte[] SetBold(int n) {
        return new byte[]{0x1B, 0x45, (byte) n};
    }

    public static byte[] SetItalic(int n) {
        return new byte[]{0x1B, 0x34, (byte) n};
    }

    public static byte[] SetLinespace(int n) {
        return new byte[]{0x1B, 0x33, (byte) n};
    }

    public static byte[] SetUnderline(int n) {
        return new byte[]{0x1B, 0x2D, (byte) n};
    }

    public static byte[] SetSizetext(int width, int height) {
        return new byte[]{0x1D, 0x21, (byte) (((width & 0x07) << 4) | (height & 0x07))};
    }

    public static byte[] SetClean() {
        return new byte[]{0x1B, 0x40};
    }

    public static byte[] PrintString(String text, int noFeed) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(data, 0, data.length);
        if (noFeed == 0)
            out.write(0x0A);
        return out.toByteArray();
    }

    public static byte[] PrintFeedline(int lines) {
        return new byte[]{0x1B, 0x64, (byte) lines};
    }

    public static byte[] PrintCutpaper(int mode) {
        return new byte[]{0x1D, 0x56, (byte) mode};
    }

    /**
     * The bitmap as a GS v 0 raster image, a dot for each dark pixel.
     */
    public static byte[] PrintImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerRow = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1D);
        out.write(0x76);
        out.write(0x30);
        out.write(0);
        out.write(bytesPerRow & 0xFF);
        out.write(bytesPerRow >> 8);
        out.write(height & 0xFF);
        out.write(height >> 8);
        for (int y = 0; y < height; y++) {
            for (int b = 0; b < bytesPerRow; b++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = b * 8 + bit;
                    if (x < width) {
                        int pixel = bitmap.getPixel(x, y);
                        int luminance = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
                        if (Color.alpha(pixel) > 127 && luminance < 128)
                            value |= 0x80 >> bit;
                    }
                }
                out.write(value);
            }
        }
        return out.toByteArray();
    }

    public static byte[] Print1Dbar(int width, int height, int hriSize, int hriPosition, int symbology, String data) {
        byte[] text = data.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1D); out.write(0x77); out.write(width);
        out.write(0x1D); out.write(0x68); out.write(height);
        out.write(0x1D); out.write(0x66); out.write(hriSize == 2 ? 1 : 0);
        out.write(0x1D); out.write(0x48); out.write(hriPosition);
        out.write(0x1D); out.write(0x6B); out.write(symbology); out.write(text.length);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    public static byte[] PrintQrcode(String data, int leftMargin, int moduleSize, int errorLevel) {
        byte[] text = data.getBytes(StandardCharsets.UTF_8);
        int length = text.length + 3;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] size = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) moduleSize};
        byte[] level = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, (byte) (0x30 + errorLevel)};
        byte[] store = {0x1D, 0x28, 0x6B, (byte) length, (byte) (length >> 8), 0x31, 0x50, 0x30};
        byte[] print = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30};
        out.write(SetLeftmargin(leftMargin), 0, 4);
        out.write(size, 0, size.length);
        out.write(level, 0, level.length);
        out.write(store, 0, store.length);
        out.write(text, 0, text.length);
        out.write(print, 0, print.length);
        return out.toByteArray();
    }

    public static byte[] GetProductinformation(int n) {
        return new byte[]{0x1D, 0x49, (byte) n};
    }

    public static String CheckProductinformation(byte[] data) {
        int end = 0;
        while (end < data.length && data[end] != 0)
            end++;
        return new String(data, 0, end, StandardCharsets.US_ASCII);
    }

    public static byte[] GetStatus1() {
        return new byte[]{0x10, 0x04, 0x01};
    }

    public static byte[] GetStatus2() {
        return new byte[]{0x10, 0x04, 0x02};
    }

    public static byte[] GetStatus3() {
        return new byte[]{0x10, 0x04, 0x03};
    }

    public static byte[] GetStatus4() {
        return new byte[]{0x10, 0x04, 0x04};
    }

    /**
     * Printer status: bit 3 set means offline.
     */
    public static int CheckStatus1(byte status) {
        return (status & 0x08) != 0 ? 1 : 0;
    }

    /**
     * Offline cause: bit 2 the cover (head) is open.
     */
    public static int CheckStatus2(byte status) {
        return (status & 0x04) != 0 ? 3 : 0;
    }

    /**
     * Error status: bit 3 the cutter, bit 6 a head temperature error.
     */
    public static int CheckStatus3(byte status) {
        if ((status & 0x08) != 0) return 4;
        if ((status & 0x40) != 0) return 5;
        return 0;
    }

    /**
     * Paper sensor: bits 5-6 paper out, bits 2-3 paper low.
     */
    public static int CheckStatus4(byte status) {
        if ((status & 0x60) != 0) return 7;
        if ((status & 0x0C) != 0) return 8;
        return 0;
    }

    public static String getStatusDescriptionEn(int status) {
        switch (status) {
            case 0: return "Printer ready";
            case 1: return "Printer offline or no power";
            case 2: return "Printer does not match the library";
            case 3: return "Printer head is open";
            case 4: return "Cutter is not reset";
            case 5: return "Printer head temperature is abnormal";
            case 6: return "Black mark not detected";
            case 7: return "Paper out";
            case 8: return "Paper low";
            default: return "Unknown status";
        }
    }
}
