/*
 * Supplies CD5220 display commands as byte arrays. Fixed constants cover modes, cursor moves,
 * initialise, clear, brightness and cursor visibility. Builders add line text, cursor position, a
 * scroll window, font set and device select. Most multi-byte commands start with 0x1b, the value
 * ASCII names ESC.
 */
package it.brasabex.library.display.command;

public class CD5220 {

    public final static byte[] Overwrite_Mode = {0x1b, 0x11};
    public final static byte[] VerticalScroll_Mode = {0x1b, 0x12};
    public final static byte[] HorizontalScroll_Mode = {0x1b, 0x13};

    /**
     * Cursor moves come in two forms: lower-case names are three-byte 0x1b 0x5b sequences, and
     * capitalised names are single control bytes.
     */
    public final static byte[] MoveCursor_left = {0x1b, 0x5b, 0x44};
    public final static byte[] MoveCursor_Left = {0x08};
    public final static byte[] MoveCursor_right = {0x1b, 0x5b, 0x43};
    public final static byte[] MoveCursor_Right = {0x09};
    public final static byte[] MoveCursor_up = {0x1b, 0x5b, 0x41};
    public final static byte[] MoveCursor_down = {0x1b, 0x5b, 0x42};
    public final static byte[] MoveCursor_Down = {0x0a};

    public final static byte[] MoveCursor_home = {0x1b, 0x5b, 0x48};
    public final static byte[] MoveCursor_Home = {0x0b};
    public final static byte[] MoveCursor_leftmost = {0x1b, 0x5b, 0x4c};
    public final static byte[] MoveCursor_LeftMost = {0x0d};
    public final static byte[] MoveCursor_rightmost = {0x1b, 0x5b, 0x52};
    public final static byte[] MoveCursor_bottom = {0x1b, 0x5b, 0x4b};


    public final static byte[] Initialize_display = {0x1b, 0x40};

    public final static byte[] Clear_screen = {0x0c};                   // clear whole screen
    public final static byte[] Clear_CursorLine = {0x18};               // clear cursor line


    /**
     * Only the last byte differs, selecting levels 1 through 4.
     */
    public final static byte[] Brightness_level1 = {0x1b, 0x2a, 0x01};
    public final static byte[] Brightness_level2 = {0x1b, 0x2a, 0x02};
    public final static byte[] Brightness_level3 = {0x1b, 0x2a, 0x03};
    public final static byte[] Brightness_level4 = {0x1b, 0x2a, 0x04};

    /**
     * The last byte is 1 for on and 0 for off.
     */
    public final static byte[] SetCursor_On = {0x1b, 0x5f, 0x01};
    public final static byte[] SetCursor_Off = {0x1b, 0x5f, 0x00};



    /**
     * The upper and lower line builders differ only in the third byte, 0x41 or 0x42; the payload
     * is followed by 0x0d.
     */
    public static byte[] StringDisplay_Upper(byte[] data) {
        byte[] temp = new byte[4 + data.length];
        temp[0] = 0x1b;
        temp[1] = 0x51;
        temp[2] = 0x41;

        System.arraycopy(data, 0, temp, 3, data.length);

        temp[temp.length - 1] = 0x0d;
        return temp;
    }

    public static byte[] StringDisplay_Lower(byte[] data) {
        byte[] temp = new byte[4 + data.length];
        temp[0] = 0x1b;
        temp[1] = 0x51;
        temp[2] = 0x42;

        System.arraycopy(data, 0, temp, 3, data.length);

        temp[temp.length - 1] = 0x0d;
        return temp;
    }

    /**
     * There is no range check: each coordinate is cast to one byte, so 256 becomes 0.
     */
    public static byte[] MoveCursor_SpecifiedPos(int param_X, int param_Y) {
        byte[] temp = new byte[4];
        temp[0] = 0x1b;
        temp[1] = 0x6c;
        temp[2] = (byte)param_X;
        temp[3] = (byte)param_Y;

        return temp;
    }

    /**
     * The four bounds are written in the order XMin, XMax, YMin, YMax, each truncated to its low
     * byte.
     */
    public static byte[] WindowsRangeHorizontalScroll(int param_XMin, int param_XMax, int param_YMin, int param_YMax) {
        byte[] temp = new byte[6];
        temp[0] = 0x1B;
        temp[1] = 0x57;
        temp[2] = (byte)param_XMin;
        temp[3] = (byte)param_XMax;
        temp[4] = (byte)param_YMin;
        temp[5] = (byte)param_YMax;

        return temp;
    }

    /**
     * The font code is passed through unchanged as the third byte.
     */
    public static byte[] SelectInternationalFontSet( byte param) {
        byte[] temp = new byte[3];
        temp[0] = 0x1B;
        temp[1] = 0x66;
        temp[2] = param;

        return temp;
    }

    public static byte[] SelectDevice( int param) {
        byte[] temp = new byte[3];
        temp[0] = 0x1b;
        temp[1] = 0x3d;
        temp[2] = (byte)param;

        return temp;
    }
}
