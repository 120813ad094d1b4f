package it.brasabex.library.printerlibrary.axon;

import com.google.common.base.CharMatcher;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;
import it.brasabex.utilslibrary.Utils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public abstract class AxonMicrelecProtocol implements IAxonMicrelecProtocol {
    protected LoggerDefault logger;
    protected int RETRY_TIME;
    protected int MAX_RETRY_IF_BUSY;
    protected int rowSize;
    protected InfoDeviceAxon infoDevice = null;
    protected boolean slowMode, gestioneAccodamento;

    @Override
    public boolean getIsG100() {
        return infoDevice != null && infoDevice.isG100();
    }

    /**
     * Percentages up to 15 change nothing. Above that, the divide rounds up to a whole multiplier,
     * so 20 gives 1 and the values double, and 150 gives 2 and the values triple.
     */
    @Override
    public void increaseRetryParametersIfBusy(int perc) {
        if (perc > 15) {
            final int multiplyPerc = new BigDecimal(perc).divide(new BigDecimal(100), RoundingMode.UP).intValue();
            MAX_RETRY_IF_BUSY += (MAX_RETRY_IF_BUSY * multiplyPerc);
            RETRY_TIME += (multiplyPerc * RETRY_TIME);
        }
    }

    @Override
    public void printNonFiscalMultiLine(String logicalString, WritePrinterParams params) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        // Double-width text fits half as many characters per row, so rows are split at rowSize /
        // 2.
        for (String row : Utils.splitRowBySizeAndWord(logicalString.trim(), params.isDoubleWidth() ? rowSize / 2 : rowSize))
            printNonFiscalLine(row, params);
    }

    public File downloadPDFSontrino(String idDevice, Date dateZChiusura, int zRep, int numLotteria, String fileName) throws IOException, AxonMicrelecProtocolException, InterruptedException {
        return downloadPDFSontrino(idDevice, dateZChiusura, zRep, numLotteria, fileName, null);
    }

    @Override
    public String getSerialNumber() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        // The serial number is cached on infoDevice; a non-empty cached value skips the device
        // query.
        String serialNumberDevice;
        if(infoDevice != null && infoDevice.getSerialNumber() != null && !infoDevice.getSerialNumber().isEmpty())
            return infoDevice.getSerialNumber();
        serialNumberDevice = "";

        // Up to 10 "a/" queries, stopping at the first usable reply.
        for (int i = 0; serialNumberDevice.isEmpty() && i < 10; i++) {
            final AxonMicrelecReplyPacketData replyPacketData = writeCommand("a/");
            if (replyPacketData.getStatus() == 0) {
                final String[] temp = replyPacketData.getReceivedString().split("/");
                if (temp.length > 6)
                    serialNumberDevice = temp[3].replace("8A", serialNumberPrefixByType(temp[5]));
            }
        }

        if(serialNumberDevice.isEmpty())
            throw new AxonMicrelecProtocolException(new AxonMicrelecReplyPacketData(-55005, ""));

        // Reached only after infoDevice is non-null; a null infoDevice throws here.
        infoDevice.setSerialNumber(serialNumberDevice);
        return serialNumberDevice;
    }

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

        // A non-zero cached count is returned; infoDevice must not be null.
        if(infoDevice.getzClosure() != 0)
            return infoDevice.getzClosure();

        int cursorZClosureNumber = 0;
        for (int i = 0; cursorZClosureNumber == 0 && i < 10; i++) {
            AxonMicrelecReplyPacketData mPacketData;
            try {
                mPacketData = writeCommand("i/");
                if (mPacketData.getStatus() != 0)
                    continue;
                final String[] temp = mPacketData.getReceivedString().split("/");
                // The returned value is the device counter in field 5 plus one.
                cursorZClosureNumber = Integer.parseInt(temp[5]);
            } catch (AxonMicrelecProtocolException e) {
                mPacketData = e.getReplyPacketData();
                // The reply is used only when both checks pass: the status is an inactive period
                // and it is 0.
                if (!AxonMicrelecReplyPacketData.isInactivePeriod(mPacketData.getStatus()) ||
                        mPacketData.getStatus() != 0)
                    continue;
                final String[] temp = mPacketData.getReceivedString().split("/");
                cursorZClosureNumber = Integer.parseInt(temp[5]);
            }

            // Runs after the catch too, so the loop also ends after a skipped attempt.
            ++cursorZClosureNumber;
        }

        if(cursorZClosureNumber == 0)
            throw new AxonMicrelecProtocolException(new AxonMicrelecReplyPacketData(-55005, ""));

        infoDevice.setzClosure(cursorZClosureNumber);
        return cursorZClosureNumber;
    }

    /**
     * Drops every non-ASCII character rather than replacing it.
     */
    protected String fixString(final String val) {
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
