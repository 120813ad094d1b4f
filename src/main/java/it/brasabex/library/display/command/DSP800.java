/*
 * Builds DSP800 commands framed by 0x04 0x01 and ended by 0x17, which ASCII names EOT, SOH and
 * ETB. A selector byte and any parameters sit between them.
 */
package it.brasabex.library.display.command;

public class DSP800 {

    public final static byte[] Brightness_level1 = {0x04, 0x01, 0x41, 0x01, 0x17};
    public final static byte[] Brightness_level2 = { 0x04, 0x01, 0x41, 0x02, 0x17};
    public final static byte[] Brightness_level3 = {0x04, 0x01, 0x41, 0x03, 0x17};
    public final static byte[] Brightness_level4 = {0x04, 0x01, 0x41, 0x04, 0x17};

    public final static byte[] Initialize_Display = {0x04, 0x01, 0x25, 0x17};

    public static byte[] SelectInternationalFontSet( byte param) {
        byte[] temp = new byte[5];
        temp[0] = 0x04;
        temp[1] = 0x01;
        temp[2] = 0x49;
        temp[3] = param;
        temp[4] = 0x17;

        return temp;
    }


    public static byte[] MoveCursor_SpecifiedPos( int param) {
        byte[] temp = new byte[5];
        temp[0] = 0x04;
        temp[1] = 0x01;
        temp[2] = 0x50;
        // Masking and casting keep the low byte, so 300 is sent as 0x2C.
        temp[3] = (byte)(param & 0xff);
        temp[4] = 0x17;

        return temp;
    }


    /**
     * Two one-byte parameters make a fixed 6-byte command.
     */
    public static byte[] ClearDisplayRange( int param1, int param2) {
        byte[] temp = new byte[6];
        temp[0] = 0x04;
        temp[1] = 0x01;
        temp[2] = 0x43;
        temp[3] = (byte)(param1 & 0xff);
        temp[4] = (byte)(param2 & 0xff);
        temp[5] = 0x17;

        return temp;
    }


    public static byte[] SelectDevice( int param) {
        byte[] temp = new byte[5];
        temp[0] = 0x04;
        temp[1] = 0x01;
        temp[2] = 0x3D;
        temp[3] = (byte)(param & 0xff);
        temp[4] = 0x17;

        return temp;
    }
}
