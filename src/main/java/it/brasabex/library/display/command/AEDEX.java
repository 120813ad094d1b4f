/*
 * Builds AEDEX display commands. Each is framed as 0x21 0x23, a selector byte, the payload, then
 * carriage return 0x0d.
 */
package it.brasabex.library.display.command;

public class AEDEX {

    // Setting Functions
    public static byte[] Display24HourTime = {0x21, 0x23, 0x35, 0x0d};

    // Setting Functions
    public static byte[] UpperLineDisplay(byte[] para) {
        // The length is the 3-byte header plus the payload plus 1 terminator, so a 20-byte line
        // gives 24 bytes with 0x0d at index 23.
        byte[] temp = new byte[4 + para.length];
        temp[0] = 0x21;
        temp[1] = 0x23;
        temp[2] = 0x31;

        System.arraycopy(para, 0, temp, 3, para.length);

        temp[temp.length - 1] = 0x0d;
        return temp;
    }

    public static byte[] BottomLineDisplay(byte[] para) {
        byte[] temp = new byte[4 + para.length];
        temp[0] = 0x21;
        temp[1] = 0x23;
        temp[2] = 0x32;

        System.arraycopy(para, 0, temp, 3, para.length);

        temp[temp.length - 1] = 0x0d;
        return temp;
    }

    public static byte[] UpperLineScrollContinuously(byte[] para) {
        byte[] temp = new byte[4 + para.length];
        temp[0] = 0x21;
        temp[1] = 0x23;
        temp[2] = 0x34;

        System.arraycopy(para, 0, temp, 3, para.length);

        temp[temp.length - 1] = 0x0d;
        return temp;
    }

    public static byte[] Display24HourTime( byte[] hour, byte[] minute) {
        byte[] temp = new byte[9];
        temp[0] = 0x21;
        temp[1] = 0x23;
        temp[2] = 0x35;

        // Exactly two bytes are copied from each of hour and minute; shorter arrays make arraycopy
        // throw. With "09" and "30", the bytes after the header are '0' '9' ':' '3' '0' 0x0d.
        System.arraycopy(hour, 0, temp, 3, 2);
        temp[5] = (byte) ':';
        System.arraycopy(minute, 0, temp, 6, 2);

        temp[8] = 0x0d;
        return temp;
    }

    public static byte[] UpperLineScrollOncePass(byte[] para) {
        byte[] temp = new byte[4 + para.length];
        temp[0] = 0x21;
        temp[1] = 0x23;
        temp[2] = 0x36;

        System.arraycopy(para, 0, temp, 3, para.length);

        temp[temp.length - 1] = 0x0d;
        return temp;
    }

    /**
     * Both bytes are inserted unchanged, giving a fixed 6-byte command.
     */
    public static byte[] ChangeAttentionCode(byte binaryNo1, byte binaryNo2) {
        byte[] temp = new byte[6];
        temp[0] = 0x21;
        temp[1] = 0x23;
        temp[2] = 0x38;
        temp[3] = binaryNo1;
        temp[4] = binaryNo2;
        temp[5] = 0x0d;

        return temp;
    }

    public static byte[] TwoLineDisplay(byte[] para) {
        byte[] temp = new byte[4 + para.length];
        temp[0] = 0x21;
        temp[1] = 0x23;
        temp[2] = 0x39;

        System.arraycopy(para, 0, temp, 3, para.length);

        temp[temp.length - 1] = 0x0d;
        return temp;
    }
}
