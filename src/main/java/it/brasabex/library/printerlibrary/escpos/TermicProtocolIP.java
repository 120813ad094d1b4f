/*
 * Adapts the IWriteTermic printing interface to the ESC/POS writes of its parent class over a
 * network socket. High-level calls such as writeText, stampaBarcode and stampaQr turn
 * WritePrinterParams and format codes into the parent's justification, style, barcode and QR
 * commands. Line width comes from the inherited numChar. connection() must succeed before
 * printing, and disableConnection() ends the session.
 */
package it.brasabex.library.printerlibrary.escpos;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.utilslibrary.Utils;

public class TermicProtocolIP extends ESCPosProtocol implements IWriteTermic {

    public TermicProtocolIP(String ipAddress, int numChar) {
        super(ipAddress, numChar);
    }

    @Override
    public boolean connection() throws Exception {
        // Waits 500 ms before opening the socket; it returns true only after connect() succeeds,
        // and a failure throws instead of returning false.
        Thread.sleep(500);
        super.connect();
        return true;
    }

    @Override
    public void writeTextMultiline(String text, WritePrinterParams param) throws Exception {
        // Double-width characters take two columns, so the wrap width halves, for example 48
        // columns give 24 per row; each wrapped row is then printed with the same params.
        int size = param.isDoubleWidth() ? numChar / 2 : numChar;
        for (String itemRiga : Utils.splitRowBySizeAndWord(text.trim(), size)) {
            writeText(itemRiga, param);
        }
    }

    @Override
    public void writeText(String testo) throws Exception {
        writeText(testo, new WritePrinterParams());
    }

    @Override
    public void writeText(String testo, WritePrinterParams param) throws Exception {
        // Alignment is mapped by name: END to right, CENTER to center, anything else to left.
        switch (param.getAlignment()) {
            case END:
                setJustification(JustifyRight);
                break;
            case CENTER:
                setJustification(JustifyCenter);
                break;
            default:
                setJustification(JustifyLeft);
                break;
        }
        super.printText(testo, param.isBold(), param.isDoubleHeight(), param.isDoubleWidth(), param.isUnderLine(), param.isReverse());
    }

    @Override
    public void stampaBarcode(String code, int format) throws Exception {
        // EAN bars start twice as wide. On paper under 40 characters, height drops to 85 and bar
        // width halves, giving 2 for EAN and 1 for other formats, against 140 with 4 or 2 on wider
        // paper.
        int widthbar = 2;
        if (format == BarcodeEan13 || format == BarcodeEan8) {
            widthbar = 4;
        }
        String code2 = code;
        if (format == BarcodeCode128) code2 = "" + code2;
        int height = 140;
        if (numChar < 40)
            printBarcode(code2, format, 85, widthbar / 2, BarcodeNoPrintText, 2);
        else
            printBarcode(code2, format, height, widthbar, BarcodeNoPrintText, 2);
    }

    @Override
    public void writeDividerLine() throws Exception {
        // printText cuts this fixed dash string to numChar, so the divider fills the line on any
        // width up to the string's own length.
        writeText("----------------------------------------------------------------");
    }

    @Override
    public void newLine() throws Exception {
        super.newLineFeed();
    }

    @Override
    public void setAllignament(WritePrinterParams.Alignment alignment) throws Exception {
        // Passes the enum ordinal straight through, so Alignment's declaration order must keep
        // matching JustifyLeft 0, JustifyCenter 1, JustifyRight 2, unlike writeText, which maps by
        // name.
        super.setJustification(alignment.ordinal());
    }

    @Override
    public void newLine(int n) throws Exception {
        super.newLineFeed(n);
    }

    @Override
    public void cutPaper() throws Exception {
        super.cutFeed();
    }

    @Override
    public void cutPaper(boolean song) throws Exception {
        super.cutFeed(song);
    }

    @Override
    public void disableConnection() {
        // Close errors are printed rather than thrown, and the 600 ms pause runs only when
        // disconnect() returns normally.
        try {
            super.disconnect();
            Thread.sleep(600);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stampaImage(byte[] bytes) throws Exception {
        super.writeRawByte(bytes, 0);
    }

    @Override
    public void openDrawer() throws Exception {
        super.openCashDrawer();
    }

    @Override
    public void stampaQr(String stringQR) throws Exception {
        // Centers the code between blank lines, then restores left justification so later text is
        // not centered.
        super.setJustification(JustifyCenter);
        newLine();
        super.printQR(stringQR, 1, 6);
        newLine();
        super.setJustification(JustifyLeft);
    }
}
