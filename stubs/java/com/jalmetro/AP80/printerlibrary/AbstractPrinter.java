package com.jalmetro.AP80.printerlibrary;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the base printer class of the Kozen AP80 printer SDK: the operations that the
 * app's print helpers override, each doing nothing here.
 */
public abstract class AbstractPrinter {

    public void initPrint(Context context) {
    }

    public void printData(String text, int textSize, int attributes, boolean isUnderline, int align,
                          int printPaperWidth, int lineSpace) {
    }

    public void printBitmap(String path, int imageWidth, int leftMargin, int rightMargin, int rotation) {
    }

    public void printBitmap(Bitmap bm, int align, int printPaperWidth) {
    }

    public void printBitmapNew(Bitmap bm, int horizualPosition, int printPaperWidth) {
    }

    public void printBarCode(String data, int symbology, int height, int width, int textPos, int align) {
    }

    public void printQRCode(String data, int moduleSize, int align) {
    }

    public void printQRCodeNew(String data, int ncm, int nlm) {
    }

    public void sendRawData(byte[] data) {
    }

    public void cutPaper(int cutType) {
    }

    public void cutPaper(int cutType, int dotLength) {
    }

    public void lineFeed(int dotLength) {
    }

    public void printStart() {
    }

    public void clean() {
    }

    public void setSpeed(int speedValue) {
    }

    public int getSpeed() {
        return 0;
    }

    public void setPrintInch3of2(int iPrintInch) {
    }

    public int isPrinterFilpOpen() {
        return 0;
    }

    public int getPrinterState(Context context) {
        return 0;
    }
}
