/*
 * Adapts the IWriteTermic calls to an AP80PrintHelper instance: text calls build an attribute map
 * or call printData, image, QR and raw byte calls are passed straight through, and cuts call
 * printStart before cutPaper. connection() must run first, because it is the only place that
 * assigns a80PrinterKozen; any print call before it reaches a null field. The row width comes from
 * numChar and is halved when double width is on, so text is truncated or wrapped to fit one row.
 * Opening the drawer goes to the CashBoxUtils singleton rather than to the printer helper.
 */
package it.brasabex.mobipos.printers.escpos;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalmetro.AP80.sdkhelper.AP80PrintHelper;

import it.brasabex.kozenmonitor.CashBoxUtils;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.HashMap;
import java.util.Map;

public class KozenPrinter implements IWriteTermic {

    private final Context mContext;
    private AP80PrintHelper a80PrinterKozen;
    private final int numChar;

    public KozenPrinter(Context context, int numChar) {
        this.mContext = context;
        this.numChar = numChar;
    }

    @Override
    public void writeText(String t, WritePrinterParams params) throws Exception {
        Map<String, Integer> textAttr = new HashMap<>();
        textAttr.put("key_attributes_textsize", 26);
        // Alignment is sent as its enum ordinal, so reordering the Alignment constants changes the
        // value the helper receives.
        textAttr.put("key_attributes_align", params.getAlignment().ordinal());
        textAttr.put("key_attributes_typeface", params.isBold() ? 1 : 0);
        textAttr.put("key_attributes_underline", params.isUnderLine() ? 1 : 0);
        textAttr.put("key_attributes_paperwidth", 80);
        textAttr.put("key_attributes_linespace", 1);
        textAttr.put("key_attributes_textscalex", params.isDoubleWidth() ? 2 : 1);

        // The text is cut to the row width before printing: with numChar 48 and double width on,
        // at most 48 / 2 = 24 characters are kept.
        a80PrinterKozen.printTextWithAttributes(Utils.substring(t, numChar / (params.isDoubleWidth() ? 2 : 1)), textAttr);
    }

    @Override
    public void writeTextMultiline(String t, WritePrinterParams params) throws Exception {

        // The trimmed text is split by word into rows of numChar, or numChar / 2 for double width,
        // and each row goes through writeText with the same params.
        for (String str : Utils.splitRowBySizeAndWord(t.trim(), params.isDoubleWidth() ? numChar / 2
                : numChar)) {
            writeText(str, params);
        }
    }

    @Override
    public void writeText(String t) throws Exception {
        writeText(t, new WritePrinterParams());
    }

    @Override
    public void stampaImage(byte[] byteArray) throws Exception {
        a80PrinterKozen.sendRawData(byteArray);
    }

    @Override
    public void printImage(Bitmap bitmap) throws Exception {
        a80PrinterKozen.printBitmap(bitmap, 0, 8);
    }

    @Override
    public void stampaQr(String text) throws Exception {
        a80PrinterKozen.printQRCode(text, 8, 0);
    }

    @Override
    public void stampaBarcode(String text, int sizeBarcode) throws Exception {

    }

    @Override
    public void newLine(int size_lines) throws Exception {
        for (int i = 0; i < size_lines; i++) {
            newLine();
        }
    }

    @Override
    public void writeDividerLine() throws Exception {
        try {
            // writeText truncates the centred result to numChar, so on narrow paper the dashes are
            // cut down to a single row.
            String line = "------------------------------------------------------";

            writeText(Utils.centerString(line, numChar), new WritePrinterParams(WritePrinterParams.Alignment.CENTER));
        } catch (Exception e) {
            throw e;
        }

    }

    @Override
    public void newLine() throws Exception {
        // A blank row is printed as a lone "\n" with size 26 and width 80, the same values
        // writeText uses for textsize and paperwidth.
        a80PrinterKozen.printData("\n", 26, 0,
                false, 0, 80, 1);
    }

    @Override
    public void cutPaper() throws Exception {
        // printStart runs before every cut, so text still queued in the helper is printed above
        // the cut.
        a80PrinterKozen.printStart();
        a80PrinterKozen.cutPaper(1, 1);
    }

    @Override
    public void cutPaper(boolean fulltaglio) throws Exception {
        // The fulltaglio flag is ignored, so this overload cuts exactly like cutPaper().
        a80PrinterKozen.printStart();
        a80PrinterKozen.cutPaper(1, 1);
    }

    @Override
    public void openDrawer() throws Exception {
        CashBoxUtils.getInstance().openDrawer();
    }

    @Override
    public void printIcon(int icon) throws Exception {
    }

    @Override
    public void setAllignament(WritePrinterParams.Alignment align) throws Exception {

    }

    @Override
    public boolean connection() throws Exception {
        // This is the only assignment of a80PrinterKozen, so every other method depends on this
        // call having run.
        a80PrinterKozen = AP80PrintHelper.getInstance();
        a80PrinterKozen.initPrint(mContext);
        return true;
    }

    @Override
    public void disableConnection() {
        try {
            // Queued data is flushed only when a helper exists, but the 600 ms pause always runs;
            // an interrupt during the pause is logged and not rethrown.
            if (a80PrinterKozen != null)
                a80PrinterKozen.printStart();
            Thread.sleep(600);
        } catch (InterruptedException e) {
            DebugLogger.getInstance().writeException(e);
        }
    }
}
