/*
 * Turns a raw reply, with "/"-separated fields holding a hex status first and hex device and
 * fiscal status bytes second and third, into an AxonMicrelecReplyPacketData. checkForError is the
 * entry point used by writeCommand for every reply: it expands the two status bytes to binary
 * strings with Utils.hexToBin and hands them to checkDeviceStatusArray and checkFiscalStatusArray,
 * whose non-null result takes precedence over the status code.
 */
package it.brasabex.library.printerlibrary.axon;

import android.util.Log;

import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;
import it.brasabex.utilslibrary.Utils;

public class AxonMicrelecProtocolUtilities {

    /**
     * Each set character replaces the earlier result, so the lowest set index among 1 to 7 wins
     * and index 0 returns at once: with characters 7 and 3 set the result is PRINTER_OFFLINE.
     * Needs at least eight characters; none set gives null.
     */
    public static AxonMicrelecReplyPacketData checkDeviceStatusArray(final char[] deviceStatusArray, final String replyCommand) {
        AxonMicrelecReplyPacketData result = null;

        if (deviceStatusArray[7] == '1')
            result = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.ERR_DEVICE_BUSY, replyCommand);

        if (deviceStatusArray[6] == '1')
            result = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.ERR_FATAL_ERROR, replyCommand);

        if (deviceStatusArray[5] == '1')
            result = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.ERR_PRINTER_PAPER_END, replyCommand);

        if (deviceStatusArray[4] == '1')
            result = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.ERR_BATTERY_WARNING, replyCommand);


        if (deviceStatusArray[3] == '1')
            result = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.ERR_PRINTER_OFFLINE, replyCommand);

        if (deviceStatusArray[2] == '1')
            result = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.ERR_FISCAL_FILE_FULL, replyCommand);

        if (deviceStatusArray[1] == '1')
            result = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.ERR_PRINTER_TIMEOUT, replyCommand);

        if (deviceStatusArray[0] == '1')
            return new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.ERR_PRINTER_CUTTER_ERROR, replyCommand);


        return result;
    }

    /**
     * Here later checks override earlier ones, so the highest set index wins: characters 0 and 2
     * set give CASHIN_IS_OPEN. Flags 3 and 5 count only when isFattura, flag 4 only when
     * checkCarta, and flag 5 returns at once; none set gives null.
     */
    public static AxonMicrelecReplyPacketData checkFiscalStatusArray(final char[] fiscalStatusArray, final String replyCommand, boolean checkCarta, boolean isFattura) {
        AxonMicrelecReplyPacketData result = null;

        if (fiscalStatusArray[0] == '1')
            result = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.ERR_EJ_REPORT_IS_OPEN, replyCommand);

        if (fiscalStatusArray[1] == '1')
            result = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.ERR_CASHOUT_IS_OPEN, replyCommand);

        if (fiscalStatusArray[2] == '1')
            result = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.ERR_CASHIN_IS_OPEN, replyCommand);

        if (isFattura && fiscalStatusArray[3] == '1')
            result = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.ERR_TRANSACTION_IN_PAYMENT, replyCommand);

        if (checkCarta && fiscalStatusArray[4] == '1')
            result = new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.ERR_INACTIVE_PERIOD, replyCommand);

        if (isFattura && fiscalStatusArray[5] == '1')
            return new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.ERR_TRANSACTION_IS_OPEN, replyCommand);

        return result;
    }

    /**
     * Parses the first field as hex, so "1A/..." gives 26; a null, empty or non-hex reply falls
     * back to ERR_FATAL_ERROR.
     */
    public static int getReplyCode(final String replyCommand) {
        int result = AxonMicrelecReplyPacketData.ERR_FATAL_ERROR;

        try {
            final String[] temp = replyCommand.split("/");
            result = Integer.parseInt(temp[0], 16);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Any exception while parsing, such as a reply with fewer than three fields, yields EXCEPTION
     * with no received string.
     */
    public static AxonMicrelecReplyPacketData checkForError(String command, String replyCommand, LoggerDefault logger, boolean isFattura, boolean checkCarta) {
        try {
            final String[] temp = replyCommand.split("/");
            String status = temp[0], device_status, fiscal_status;

            // Both binary strings are read by character position, character 0 first, in the array
            // checks.
            device_status = Utils.hexToBin(temp[1]);
            fiscal_status = Utils.hexToBin(temp[2]);

            // A "00" status on an ordinary command still fails if the device or fiscal byte has a
            // listed flag set; otherwise it is SUCCESS.
            if (status.equalsIgnoreCase("00")) {

                if (command.equalsIgnoreCase("q/6/")) {
                    String[] temp_q_six = replyCommand.split("/");
                    // A "q/6/" reply carries the document outcome in field 5: "00" is SUCCESS, a
                    // hex value from 1 to 111 is logged and returned as its own status, and
                    // anything else becomes -9999.
                    if (temp_q_six.length > 4) {
                        final String[] arrReplyQsix = replyCommand.split("/");
                        if (arrReplyQsix[5].equalsIgnoreCase("00"))
                            return new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.SUCCESS, replyCommand);
                        else {
                            final int errorCode = Integer.parseInt(arrReplyQsix[5], 16);
                            if (errorCode >= 1 && errorCode <= 111) {
                                logger.writeLog("AXON SF20 - ERROR CODE FROM q/6 " + errorCode);

                                return new AxonMicrelecReplyPacketData(errorCode, replyCommand);
                            } else
                                return new AxonMicrelecReplyPacketData(-9999, replyCommand);
                        }
                    }

                    // Device flags are checked before fiscal ones, so a device error hides a
                    // fiscal one; a null from an array check means no listed flag is set and falls
                    // through.
                    if (!temp[1].equalsIgnoreCase("00")) {
                        //Errore dice il valore del device status array - CHECK QUI
                        Log.e("SF20", "DEVICE STATUS ARRAY " + device_status);
                        final AxonMicrelecReplyPacketData resultCheckDevice = checkDeviceStatusArray(device_status.toCharArray(), replyCommand);
                        if (resultCheckDevice != null)
                            return resultCheckDevice;
                    }

                    if (!temp[2].equalsIgnoreCase("00")) {
                        //Errore dice il valore del fiscal status array - CHECK QUI
                        Log.e("SF20", "FISCAL STATUS ARRAY " + fiscal_status);
                        final AxonMicrelecReplyPacketData resultCheckFiscal = checkFiscalStatusArray(fiscal_status.toCharArray(), replyCommand, checkCarta, isFattura);
                        if (resultCheckFiscal != null)
                            return resultCheckFiscal;
                    }

                    // A short "q/6/" reply with no flag set ends as ERR_FATAL_ERROR rather than
                    // SUCCESS.
                    return new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.ERR_FATAL_ERROR, replyCommand);
                } else {
                    if (!temp[1].equalsIgnoreCase("00")) {
                        //Errore dice il valore del device status array - CHECK QUI
                        Log.e("SF20", "DEVICE STATUS ARRAY " + device_status);
                        final AxonMicrelecReplyPacketData resultCheckDevice = checkDeviceStatusArray(device_status.toCharArray(), replyCommand);
                        if (resultCheckDevice != null)
                            return resultCheckDevice;
                    }

                    if (!temp[2].equalsIgnoreCase("00")) {
                        //Errore dice il valore del fiscal status array - CHECK QUI
                        Log.e("SF20", "FISCAL STATUS ARRAY " + fiscal_status);
                        final AxonMicrelecReplyPacketData resultCheckFiscal = checkFiscalStatusArray(fiscal_status.toCharArray(), replyCommand, checkCarta, isFattura);
                        if (resultCheckFiscal != null)
                            return resultCheckFiscal;
                    }

                    return new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.SUCCESS, replyCommand);
                }
            } else {
                if (!temp[1].equalsIgnoreCase("00")) {
                    //Errore dice il valore del device status array - CHECK QUI
                    Log.e("SF20", "DEVICE STATUS ARRAY " + device_status);
                    final AxonMicrelecReplyPacketData resultCheckDevice = checkDeviceStatusArray(device_status.toCharArray(), replyCommand);
                    if (resultCheckDevice != null)
                        return resultCheckDevice;
                }

                if (!temp[2].equalsIgnoreCase("00")) {
                    //Errore dice il valore del fiscal status array - CHECK QUI
                    Log.e("SF20", "FISCAL STATUS ARRAY " + fiscal_status);
                    final AxonMicrelecReplyPacketData resultCheckFiscal = checkFiscalStatusArray(fiscal_status.toCharArray(), replyCommand, checkCarta, isFattura);
                    if (resultCheckFiscal != null)
                        return resultCheckFiscal;
                }

                // A non-zero status with no listed flag set is returned as its hex value, e.g.
                // "1A" as 26, which writeCommand compares with the parsed BUSY.
                int errorCode = Integer.parseInt(status, 16);
                logger.writeLog("AXON SF20 - ERROR CODE " + errorCode);

                return new AxonMicrelecReplyPacketData(errorCode, replyCommand);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.EXCEPTION, null);
        }
    }

    /**
     * True only for the three status values listed; any other value gives false.
     */
    public static boolean isFineCarta(int status) {
        return status == -6 ||
                status == -19 ||
                status == (44);
    }
}
