/*
 * Drives a fiscal printer over a text protocol: each command is wrapped in a numbered, checksummed
 * packet, sent through writeCommandWithoutResponse and answered through readReplyPacket, and
 * writeCommand turns the reply into an AxonMicrelecReplyPacketData with
 * AxonMicrelecProtocolUtilities.checkForError, resending while the printer is busy and throwing on
 * error. The status, closure, queued-mode, non-fiscal printing, receipt download, serial and
 * Z-number calls are built on writeCommand. infoDevice is shared state filled by
 * checkIfPrinterIsG100, which must run before getSerialNumber and getZReportNumber, as these write
 * into it, and before the receipt download, which is otherwise refused.
 */
package it.brasabex.library.printerlibrary.axon;

import com.google.common.base.CharMatcher;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;
import it.brasabex.utilslibrary.Utils;

import it.brasabex.library.network.Implement.IDownloadProgress;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class AxonMicrelecProtocol implements IAxonMicrelecProtocol {
    protected LoggerDefault logger;
    /**
     * RETRY_TIME in ms and MAX_RETRY_IF_BUSY hold 0 until set, e.g. by resetRetryParametersIfBusy
     * to 500 and 10; increaseRetryParametersIfBusy scales them.
     */
    protected int RETRY_TIME;
    protected int MAX_RETRY_IF_BUSY;
    /**
     * Characters per printed row, halved for double-width text.
     */
    protected int rowSize;
    protected InfoDeviceAxon infoDevice = null;
    protected boolean slowMode, gestioneAccodamento;
    protected static final int DEFAULT_RETRY_TIME = 500;
    protected static final int DEFAULT_MAX_RETRY_IF_BUSY = 10;
    protected static final byte STX = 0x02;
    protected static final byte ETX = 0x03;
    /**
     * Number of the last packet sent, 0 to 99; the reply carries the same number.
     */
    protected int packetId = 0;

    /**
     * Advances and returns the packet number, wrapping from 99 to 0.
     */
    protected int nextPacketId() {
        packetId = (packetId + 1) % 100;
        return packetId;
    }

    /**
     * A packet on the socket or serial line: STX, the 2-digit packet number, the command, ETX and
     * the checksum, the sum of the bytes from the packet number to ETX modulo 256 as two hex
     * digits. For example packet 1 with "v/" is STX "01v/" ETX "09".
     */
    public static byte[] buildFrame(int packetId, String command) {
        // The packet number is zero-padded to two digits, and ISO-8859-1 maps each char to one
        // byte, so the checksum sums exactly the bytes sent.
        byte[] body = (String.format(Locale.ROOT, "%02d", packetId) + command).getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(STX);
        out.write(body, 0, body.length);
        out.write(ETX);
        byte[] checksum = checksum(body, 0, body.length).getBytes(StandardCharsets.ISO_8859_1);
        out.write(checksum, 0, checksum.length);
        return out.toByteArray();
    }

    private static String checksum(byte[] data, int start, int end) {
        // Summing starts from ETX so the trailing ETX counts too; & 0xFF undoes Java's signed
        // bytes, and the final mask keeps the low byte, so 0x109 gives "09".
        int sum = ETX;
        for (int i = start; i < end; i++)
            sum += data[i] & 0xFF;
        return String.format("%02X", sum & 0xFF);
    }

    /**
     * Where the first complete packet in data[0..length) ends (the index after its checksum), or
     * -1 while it is incomplete.
     */
    public static int frameEnd(byte[] data, int length) {
        int start = indexOf(data, 0, length, STX);
        if (start < 0) return -1;
        int etx = indexOf(data, start + 1, length, ETX);
        // Two checksum bytes must follow ETX: with STX at 0 and ETX at 5, a length of 8 returns 8
        // and a length of 7 returns -1.
        return etx >= 0 && etx + 2 < length ? etx + 3 : -1;
    }

    private static int indexOf(byte[] data, int from, int to, byte value) {
        for (int i = from; i < to; i++)
            if (data[i] == value) return i;
        return -1;
    }

    /**
     * The reply text of a packet that frameEnd found complete, or null when it answers another
     * packet number (a late reply to an earlier command). A wrong checksum throws.
     */
    public static String parseFrame(byte[] data, int length, int expectedPacketId) throws IOException {
        // Expects a packet that frameEnd reported complete; otherwise the ETX search can fail and
        // the reads below go out of range.
        int start = indexOf(data, 0, length, STX);
        int etx = indexOf(data, start + 1, length, ETX);
        String checksum = new String(data, etx + 1, 2, StandardCharsets.ISO_8859_1);
        // Fewer than two bytes between STX and ETX cannot hold the packet number and are treated
        // like a bad checksum.
        if (etx - start < 3 || !checksum.equalsIgnoreCase(checksum(data, start + 1, etx)))
            throw new IOException("Axon reply packet with a wrong checksum");
        // The two characters after STX are parsed as a decimal number; anything else throws
        // NumberFormatException.
        int id = Integer.parseInt(new String(data, start + 1, 2, StandardCharsets.ISO_8859_1));
        if (id != expectedPacketId) return null;
        // The reply text is everything between the packet number and ETX.
        return new String(data, start + 3, etx - start - 3, StandardCharsets.ISO_8859_1);
    }

    /**
     * Sends the command and reads its reply. While the printer answers busy (1A), the command is
     * sent again every RETRY_TIME ms, at most MAX_RETRY_IF_BUSY times. A missing reply, or a reply
     * that carries an error, throws.
     */
    @Override
    public AxonMicrelecReplyPacketData writeCommand(String command) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        AxonMicrelecReplyPacketData reply;
        int busyRetry = 0;
        while (true) {
            writeCommandWithoutResponse(command);
            // The reply is matched against packetId as it stands after the send.
            final String replyCommand = readReplyPacket(packetId);
            if (replyCommand == null)
                throw new AxonMicrelecProtocolException(new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, command));
            // Checked with isFattura false and checkCarta true, so fiscal flags 3 and 5 are
            // ignored and flag 4 is checked.
            reply = AxonMicrelecProtocolUtilities.checkForError(command, replyCommand, logger, false, true);
            // BUSY is a hex string parsed to compare with the numeric status. The post-increment
            // allows MAX_RETRY_IF_BUSY resends after the first try: with 10 there are at most 11
            // sends, after which a still-busy reply fails the success check below.
            if (reply.getStatus() == Integer.parseInt(BUSY, 16) && busyRetry++ < MAX_RETRY_IF_BUSY) {
                Thread.sleep(RETRY_TIME);
                continue;
            }
            break;
        }
        if (!reply.isSuccess())
            throw new AxonMicrelecProtocolException(reply);
        return reply;
    }

    @Override
    public void resetRetryParametersIfBusy() {
        RETRY_TIME = DEFAULT_RETRY_TIME;
        MAX_RETRY_IF_BUSY = DEFAULT_MAX_RETRY_IF_BUSY;
    }

    /**
     * Reads the version ("v/": field 3 the firmware version) and keeps it with whether the printer
     * is a G100.
     */
    @Override
    public void checkIfPrinterIsG100() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        final AxonMicrelecReplyPacketData reply = writeCommand("v/");
        final String[] fields = reply.getReceivedString().trim().split("/");
        // Only the digits of field 3 are kept and at most nine are parsed, so the value fits in an
        // int: "V1.23" gives 123, and a missing field gives 0.
        final String digits = fields.length > 3 ? fields[3].replaceAll("[^0-9]", "") : "";
        final int version = digits.isEmpty() ? 0 : Integer.parseInt(digits.substring(0, Math.min(digits.length(), 9)));
        // The model flag comes from a case-insensitive substring match on the whole reply, not on
        // one field.
        infoDevice = new InfoDeviceAxon(version, reply.getReceivedString().toUpperCase(Locale.ROOT).contains("G100"));
    }

    /**
     * Fiscal closure (Z report).
     */
    @Override
    public AxonMicrelecReplyPacketData printChiusuraFiscale() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        return writeCommand(",/10");
    }

    /**
     * Queued mode (",/20/1/" start, ",/20/0/" stop, ",/20/" status): the printer collects the
     * commands between start and stop and prints them as one job. Without queue handling these
     * calls send nothing and succeed.
     */
    @Override
    public AxonMicrelecReplyPacketData startQueuing() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        return gestioneAccodamento ? writeCommand(",/20/1/") : new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.SUCCESS, "");
    }

    @Override
    public AxonMicrelecReplyPacketData stopQueing() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        return gestioneAccodamento ? writeCommand(",/20/0/") : new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.SUCCESS, "");
    }

    @Override
    public AxonMicrelecReplyPacketData getStatusQueing() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        return gestioneAccodamento ? writeCommand(",/20/") : new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.SUCCESS, "");
    }

    /**
     * The outcome of the last fiscal document ("q/6/"), asked twice: the first answer may still
     * be the one before the document ended.
     */
    @Override
    public AxonMicrelecReplyPacketData writeDoubleQ6() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        // The first reply is discarded, but an error in it still throws before the second request
        // is sent.
        writeCommand("q/6/");
        return writeCommand("q/6/");
    }

    /**
     * One line of a non-fiscal document ("j/style/text/"), fitted to the row: double width
     * halves it, and the alignment pads the text on the left.
     */
    @Override
    public void printNonFiscalLine(String text, WritePrinterParams params) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        final int style;
        // Bold takes precedence over the size flags, so a bold double-width line gets the bold
        // style yet is still cut to half the row below.
        if (params.isBold())
            style = NONFISCAL_TOFPRINT_BOLD;
        else if (params.isDoubleHeight() && params.isDoubleWidth())
            style = NONFISCAL_TOFPRINT_DOUBLE_HEIGHT_WIDTH;
        else if (params.isDoubleWidth())
            style = NONFISCAL_TOFPRINT_DOUBLE_WIDTH;
        else if (params.isDoubleHeight())
            style = NONFISCAL_TOFPRINT_DOUBLE_HEIGHT;
        else
            style = NONFISCAL_TOFPRINT_NORMAL;

        // Non-ASCII characters are removed before measuring, then the text is cut to width, so the
        // padding below is never negative. With rowSize 42 and double width the width is 21, and a
        // 15-character line gets 3 spaces when centred and 6 at END.
        final int width = params.isDoubleWidth() ? rowSize / 2 : rowSize;
        String line = fixString(text);
        if (line.length() > width)
            line = line.substring(0, width);
        int pad = 0;
        if (params.getAlignment() == WritePrinterParams.Alignment.CENTER)
            pad = (width - line.length()) / 2;
        else if (params.getAlignment() == WritePrinterParams.Alignment.END)
            pad = width - line.length();
        writeCommand("j/" + style + "/" + repeat(' ', pad) + line + "/");
    }

    @Override
    public void printNonFiscalLine(String text, boolean bold, boolean doubleWidth, boolean doubleHeight, boolean center) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        // The parameters arrive as bold, doubleWidth, doubleHeight while WritePrinterParams takes
        // bold, doubleHeight, doubleWidth; center maps to CENTER and false to START.
        printNonFiscalLine(text, new WritePrinterParams(bold, doubleHeight, doubleWidth,
                center ? WritePrinterParams.Alignment.CENTER : WritePrinterParams.Alignment.START));
    }

    @Override
    public void printNonFiscalBreakLine() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        printNonFiscalLine(repeat('-', rowSize), new WritePrinterParams());
    }

    @Override
    public void printNonFiscalEmptyLine() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        printNonFiscalLine(" ", new WritePrinterParams());
    }

    @Override
    public void printNonFiscalEmptyLine(int lines) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        // Zero or negative counts print nothing.
        for (int i = 0; i < lines; i++)
            printNonFiscalEmptyLine();
    }

    private static String repeat(char c, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++)
            sb.append(c);
        return sb.toString();
    }

    @Override
    public AxonMicrelecReplyPacketData checkPrinterStatus() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        return checkPrinterStatus(false);
    }

    /**
     * Printer status ("s/"); with wake-up a first status request rouses a printer in stand-by,
     * and its answer is not checked.
     */
    @Override
    public AxonMicrelecReplyPacketData checkPrinterStatus(boolean withWakeUp) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        if (withWakeUp) {
            try {
                // Only protocol errors are caught and logged here; an IOException or an
                // interruption on the wake-up request still propagates.
                writeCommand("s/");
            } catch (AxonMicrelecProtocolException e) {
                logger.writeLog("AXON - WAKE UP " + e.getMessage());
            }
        }
        return writeCommand("s/");
    }

    /**
     * The PDF of a digital receipt (G100 only), asked by date, Z closure and receipt number and
     * read in blocks ("D/device/ddMMyy/z/receipt/offset/": field 3 the total size, field 4 the
     * block in hex), into the file fileName.
     */
    @Override
    public File downloadPDFSontrino(String idDevice, Date dateZChiusura, int zRep, int numRcp, String fileName, IDownloadProgress downloadProgress) throws IOException, AxonMicrelecProtocolException, InterruptedException {
        // Without a detected model that can do digital receipts, including when
        // checkIfPrinterIsG100 has not run, the request is refused with NOT_FOUND.
        if (!canDoDigital())
            throw new AxonMicrelecProtocolException(new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.NOT_FOUND, ""));
        // With device "X", Z closure 12 and receipt 34 the first request is
        // "D/X/<ddMMyy>/12/34/0/"; the current offset is appended each time.
        final String request = "D/" + idDevice + "/" + new SimpleDateFormat("ddMMyy", Locale.ROOT).format(dateZChiusura)
                + "/" + zRep + "/" + numRcp + "/";
        final File file = new File(fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            int offset = 0;
            int size = -1;
            do {
                final String[] fields = writeCommand(request + offset + "/").getReceivedString().trim().split("/");
                // The total size is taken from the first reply only and reported once to
                // downloadStart.
                if (size < 0) {
                    size = Integer.parseInt(fields[3]);
                    if (downloadProgress != null) downloadProgress.downloadStart(size);
                }
                final String block = fields.length > 4 ? fields[4] : "";
                if (block.isEmpty()) break;
                // Each pair of hex digits is one byte and an odd last digit is ignored, so a block
                // of 512 hex characters writes 256 bytes and moves the offset by 256.
                for (int i = 0; i + 1 < block.length(); i += 2)
                    out.write(Integer.parseInt(block.substring(i, i + 2), 16));
                offset += block.length() / 2;
                if (downloadProgress != null) downloadProgress.downloadProgress(offset);
            } while (offset < size);
        } catch (IOException | RuntimeException e) {
            if (downloadProgress != null) downloadProgress.writeExcption(e);
            throw e;
        }
        return file;
    }

    /**
     * Icons are not loaded into the printer through this library.
     */
    @Override
    public File downloadIcon(String icon, int sogliaBianco, IDownloadProgress downloadProgress) throws AxonMicrelecProtocolException {
        throw new AxonMicrelecProtocolException(new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.NOT_FOUND, icon));
    }

    @Override
    public boolean getIsG100() {
        return infoDevice != null && infoDevice.isG100();
    }

    @Override
    public void increaseRetryParametersIfBusy(int perc) {
        if (perc > 15) {
            // new BigDecimal(perc) has scale 0, so the division rounds up to a whole number: 20
            // gives 1 and 150 gives 2. With 20, 10 retries become 20 and 500 ms become 1000, and
            // each call builds on the current values.
            final int multiplyPerc = new BigDecimal(perc).divide(new BigDecimal(100), RoundingMode.UP).intValue();
            MAX_RETRY_IF_BUSY += (MAX_RETRY_IF_BUSY * multiplyPerc);
            RETRY_TIME += (multiplyPerc * RETRY_TIME);
        }
    }

    @Override
    public void printNonFiscalMultiLine(String logicalString, WritePrinterParams params) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        // Split by word at the same width printNonFiscalLine applies, and every piece is printed
        // with the same style.
        for (String row : Utils.splitRowBySizeAndWord(logicalString.trim(), params.isDoubleWidth() ? rowSize / 2 : rowSize))
            printNonFiscalLine(row, params);
    }

    /**
     * Same download without progress callbacks; numLotteria is passed as the receipt number.
     */
    public File downloadPDFSontrino(String idDevice, Date dateZChiusura, int zRep, int numLotteria, String fileName) throws IOException, AxonMicrelecProtocolException, InterruptedException {
        return downloadPDFSontrino(idDevice, dateZChiusura, zRep, numLotteria, fileName, null);
    }

    @Override
    public String getSerialNumber() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        String serialNumberDevice;
        // Answers from infoDevice once a serial has been stored; otherwise infoDevice must already
        // exist, as the result is stored in it.
        if(infoDevice != null && infoDevice.getSerialNumber() != null && !infoDevice.getSerialNumber().isEmpty())
            return infoDevice.getSerialNumber();
        serialNumberDevice = "";

        // Up to 10 "a/" requests; writeCommand throws on a failed reply, so only successful
        // replies that yield no serial lead to another try.
        for (int i = 0; serialNumberDevice.isEmpty() && i < 10; i++) {
            final AxonMicrelecReplyPacketData replyPacketData = writeCommand("a/");
            if (replyPacketData.getStatus() == AxonMicrelecReplyPacketData.SUCCESS) {
                final String[] temp = replyPacketData.getReceivedString().split("/");
                if (temp.length > 6)
                    serialNumberDevice = temp[3].replace("8A", serialNumberPrefixByType(temp[5]));
            }
        }

        if(serialNumberDevice.isEmpty())
            throw new AxonMicrelecProtocolException(new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.ERR_FATAL_ERROR, ""));

        infoDevice.setSerialNumber(serialNumberDevice);
        return serialNumberDevice;
    }

    /**
     * Any code not listed falls back to "8AMTN".
     */
    private String serialNumberPrefixByType(final String deviceTypeFromSerialHelper) {
        switch (deviceTypeFromSerialHelper) {
            case "AO":
                return "8AIAO";
            case "GE":
                return "8AIGE";
            case "GO":
                return "8AIGO";
            case "PD":
                return "8AMPD";
            case "CA":
                return "8AMCA";
            case "CN":
                return "8AICN";
            case "VR":
                return "8AEVR";
            case "TS":
                return "8AITS";
            default:
                return "8AMTN";
        }
    }

    @Override
    public int getZReportNumber() throws AxonMicrelecProtocolException, IOException, InterruptedException {

        // A stored non-zero value is reused; infoDevice must already be set.
        if(infoDevice.getzClosure() != 0)
            return infoDevice.getzClosure();

        int cursorZClosureNumber = 0;
        for (int i = 0; cursorZClosureNumber == 0 && i < 10; i++) {
            AxonMicrelecReplyPacketData mPacketData;
            try {
                mPacketData = writeCommand("i/");
                if (mPacketData.getStatus() != AxonMicrelecReplyPacketData.SUCCESS)
                    continue;
                final String[] temp = mPacketData.getReceivedString().split("/");
                // Field 5 is parsed as decimal and then increased by one, so a reply with 41 there
                // returns 42; a failed status skips the increment and tries again, at most 10
                // times.
                cursorZClosureNumber = Integer.parseInt(temp[5]);
            } catch (AxonMicrelecProtocolException e) {
                mPacketData = e.getReplyPacketData();
                if (!AxonMicrelecReplyPacketData.isInactivePeriod(mPacketData.getStatus()) ||
                        mPacketData.getStatus() != AxonMicrelecReplyPacketData.SUCCESS)
                    continue;
                final String[] temp = mPacketData.getReceivedString().split("/");
                cursorZClosureNumber = Integer.parseInt(temp[5]);
            }

            ++cursorZClosureNumber;
        }

        if(cursorZClosureNumber == 0)
            throw new AxonMicrelecProtocolException(new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.ERR_FATAL_ERROR, ""));

        infoDevice.setzClosure(cursorZClosureNumber);
        return cursorZClosureNumber;
    }

    protected String fixString(final String val) {
        // Guava's CharMatcher.ascii keeps only characters below 128, so "Caffè" becomes "Caff".
        return CharMatcher.ascii().retainFrom(val);
    }

    @Override
    public boolean canDoDigital() {
        return getIsG100();
    }

    @Override
    public InfoDeviceAxon getInfoDeviceAxon() {
        return infoDevice;
    }
}
