/*
 * Byte and timing helpers for a serial customer display, plus lookup tables that map readable
 * names of font sets, command sets and baud rates to one-byte codes. The static helpers keep no
 * state: a millisecond tick pair for timeouts, fixed-width space padding of UTF-8 text, copying
 * from a ByteBuffer up to a stop byte, and hex formatting of a byte range. Each enum's static
 * lookup turns a name back into its code and returns -1 for an empty or unknown name.
 */
package it.brasabex.library.display;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class DisplayUtils {
    public static long getStartTimeTick() {
        return System.currentTimeMillis();
    }

    /**
     * Returns true while the timeout has not yet elapsed. For example, with startTime 1000 and
     * timeOut 500, it returns true at 1400 and false from 1500 on.
     */
    public static boolean checkTickTimeOut(long startTime, long timeOut) {
        long endTime = 0;
        endTime = System.currentTimeMillis();
        return endTime < startTime + timeOut ? true : false;
    }

    /**
     * 文字右纠正
     *
     * @param strText   纠正对象
     * @param nBinSize  输入数组大小
     * @return 已纠正文字
     */
    public static byte[] getBytesAndFillSpace(String strText, int nBinSize) {
        // The result is always exactly nBinSize bytes. Longer text is cut at the byte level, which
        // can split a multi-byte UTF-8 character; shorter text is padded on the right with spaces
        // (0x20). For example, "AB" with size 4 gives 'A', 'B', ' ', ' '.
        byte[] strBaseBin = new byte[nBinSize];

        byte[] strTextBin = strText.getBytes(StandardCharsets.UTF_8);

        int nTextLen = strTextBin.length;

        if (nTextLen == nBinSize) {
            for (int i = 0; i < nBinSize; i++) {
                strBaseBin[i] = strTextBin[i];
            }
        } else if (nTextLen > nBinSize) {
            System.arraycopy(strTextBin, 0, strBaseBin, 0, nBinSize);
        } else {
            System.arraycopy(strTextBin, 0, strBaseBin, 0, nTextLen);
            for (int i = 0; i < nBinSize - nTextLen; i++) {
                strBaseBin[nTextLen + i] = 0x20;
            }
        }

        return strBaseBin;
    }

    /**
     * 复制直到检查
     *
     * @param strDstBin  复制前阵列
     * @param strSrcBin  源数据
     * @param nCopyLen   复制长度
     * @param bStartByte 结束标记
     * @return 已复制长度
     */
    public static int ArrayCopyUntilChar(byte[] strDstBin, ByteBuffer strSrcBin, int nCopyLen, byte bStartByte) {
        // Copies from the buffer's current position until the stop byte or nCopyLen bytes. The
        // stop byte is not consumed, so the position stays on it. For example, source "AB;C" with
        // stop ';' copies A and B, returns 2, and leaves the position at ';'.
        int nIndex = 0;

        if (strSrcBin.remaining() == 0) {
            return 0;
        }
        for (nIndex = 0; nIndex < nCopyLen; nIndex++) {
            // Only an empty buffer is checked up front. If the data ends before nCopyLen bytes
            // with no stop byte, the absolute get throws IndexOutOfBoundsException. The position
            // is advanced through a Buffer cast so the call binds to Buffer.position(int).
            if (strSrcBin.get(strSrcBin.position()) == bStartByte) {
                break;
            } else {
                strDstBin[nIndex] = strSrcBin.get(strSrcBin.position());
                ((Buffer) strSrcBin).position(strSrcBin.position() + 1);
            }
        }

        return nIndex;
    }

    /**
     * 调试源配对数值检查
     *
     * @param strFormat  显示名称
     * @param strSrcBin  调试对象资料
     * @param nReadLen   读取长度
     */
    public static void DEBUG_FIELD_HEX(String strFormat, byte[] strSrcBin, int nReadLen) {
        // Formats each byte as two uppercase hex digits followed by a space, so 0x1B 0x40 gives
        // "1B 40 ", and appends the count in parentheses to the label. A nReadLen larger than the
        // array throws ArrayIndexOutOfBoundsException.
        StringBuilder hex = new StringBuilder();

        for (int i = 0; i < nReadLen; i++) {
            hex.append(String.format("%02X ", strSrcBin[i]));
        }
        strFormat = String.format(strFormat + "(%d) ", nReadLen);
    }

    /**
     * Codes 0x00 to 0x0a are consecutive, and the user download font sits apart at 0x10.
     */
    public enum FontSetCode {
        FONT_SET_CODE_0((byte) 0x00, "USA(PC437)"),
        FONT_SET_CODE_1((byte) 0x01, "Katakana"),
        FONT_SET_CODE_2((byte) 0x02, "Multilingual(PC850)"),
        FONT_SET_CODE_3((byte) 0x03, "Portuguese(PC860)"),
        FONT_SET_CODE_4((byte) 0x04, "Canadian-French(PC863)"),
        FONT_SET_CODE_5((byte) 0x05, "Nordic(PC865)"),
        FONT_SET_CODE_6((byte) 0x06, "Slavonic"),
        FONT_SET_CODE_7((byte) 0x07, "Russian"),
        FONT_SET_CODE_8((byte) 0x08, "Euro"),
        FONT_SET_CODE_9((byte) 0x09, "WPC1252"),
        FONT_SET_CODE_10((byte) 0x0a, "Greek"),
        FONT_SET_CODE_11((byte) 0x10, "User Download Font")
        ;

        final byte fontSetCode;
        final String fontSet;

        FontSetCode(byte fontSetCode, String fontSet) {
            this.fontSetCode = fontSetCode;
            this.fontSet = fontSet;
        }

        public byte getFontSetCode() {
            return fontSetCode;
        }

        public String getFontSet() {return fontSet;}

        /**
         * Matches names exactly and case-sensitively. The byte code is widened to int, and every
         * code here is non-negative, so -1 cannot collide with a real code. A null name throws
         * NullPointerException.
         */
        public static int getFontSetCode(String findFontCode) {
            if (findFontCode.length() <= 0) {
                return -1;
            }
            for (FontSetCode cm: FontSetCode.values()) {
                if (cm.getFontSet().equals(findFontCode)) {
                    return cm.getFontSetCode();
                }
            }

            return -1;
        }

    }

    public enum CommandSetCode {
        COMMAND_SET_CODE_0((byte) 0x00, "LD220"),
        COMMAND_SET_CODE_1((byte) 0x01, "EPSON POS D101"),
        COMMAND_SET_CODE_2((byte) 0x02, "UTC Standard"),
        COMMAND_SET_CODE_3((byte) 0x03, "UTC Enhance"),
        COMMAND_SET_CODE_4((byte) 0x04, "AEDEX"),
        COMMAND_SET_CODE_5((byte) 0x05, "ADM788"),
        COMMAND_SET_CODE_6((byte) 0x06, "DSP800"),
        COMMAND_SET_CODE_7((byte) 0x07, "CD5220"),
        COMMAND_SET_CODE_8((byte) 0x08, "EMAX"),
        COMMAND_SET_CODE_9((byte) 0x09, "LOGIC CONTROL");

        final byte commandSetCode;
        final String commandSet;

        CommandSetCode(byte nCmdSetCode, String strCmdSetName) {
            this.commandSetCode = nCmdSetCode;
            this.commandSet = strCmdSetName;
        }

        public byte getCommandSetCode() {
            return commandSetCode;
        }

        public String getCommandSet() {
            return commandSet;
        }

        /**
         * Works the same way as the font lookup: an exact name match, or -1 for an empty or
         * unknown name.
         */
        public static int getCommandSetCode(String strCommandName) {
            if (strCommandName.isEmpty()) {
                return -1;
            }

            for (CommandSetCode cm: CommandSetCode.values()) {
                if (cm.getCommandSet().equals(strCommandName)) {
                    return cm.getCommandSetCode();
                }
            }

            return -1;
        }
    }

    public enum BaudRateCode {
        Bps_9600((byte)0x00, "9600"),
        Bps_19200((byte)0x01, "19200"),
        Bps_38400((byte)0x02, "38400"),
        Bps_57600((byte)0x03, "57600"),
        Bps_115200((byte)0x04, "115200");

        final byte baudRate;
        final String bps;

        BaudRateCode(byte baudRate, String bps) {
            this.baudRate = baudRate;
            this.bps = bps;
        }

        public byte getBaudRate() {
            return baudRate;
        }

        public String getBpsSpeed() {
            return bps;
        }

        /**
         * Matches the speed as text. For example, "19200" returns 1, while "19200 bps" returns -1.
         */
        public static int getBPSCode(String strBPS) {
            if (strBPS.length() <= 0) {
                return -1;
            }

            for (BaudRateCode br: BaudRateCode.values()) {
                if (br.getBpsSpeed().equals(strBPS)) {
                    return br.getBaudRate();
                }
            }

            return -1;
        }
    }
}
