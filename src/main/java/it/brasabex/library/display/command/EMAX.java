/*
 * Supplies EMAX display commands as byte arrays. Every constant and builder here has the same
 * bytes as the same-named member of CD5220. Multi-byte commands start with 0x1b, while the
 * capitalised cursor names are single control bytes.
 */
package it.brasabex.library.display.command;

public class EMAX {

    public final static byte[] Overwrite_Mode = {0x1b, 0x11};
    public final static byte[] VerticalScroll_Mode = {0x1b, 0x12};
    public final static byte[] HorizontalScroll_Mode = {0x1b, 0x13};

    public final static byte[] MoveCursor_left = {0x1b, 0x5b, 0x44};
    public final static byte[] MoveCursor_Left = {0x08};
    public final static byte[] MoveCursor_right = {0x1b, 0x5b, 0x43};
    public final static byte[] MoveCursor_Right = {0x09};
    public final static byte[] MoveCursor_up = {0x1b, 0x5b, 0x41};
    public final static byte[] MoveCursor_down = {0x1b, 0x5b, 0x42};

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
     * The trailing byte selects brightness levels 1 through 4; the first two bytes are shared.
     */
    public final static byte[] Brightness_level1 = {0x1b, 0x2a, 0x01};
    public final static byte[] Brightness_level2 = {0x1b, 0x2a, 0x02};
    public final static byte[] Brightness_level3 = {0x1b, 0x2a, 0x03};
    public final static byte[] Brightness_level4 = {0x1b, 0x2a, 0x04};

    public final static byte[] SetCursor_On = {0x1b, 0x5f, 0x01};
    public final static byte[] SetCursor_Off = {0x1b, 0x5f, 0x00};


    /**
     * Coordinates are cast to one byte each with no range check, so 256 becomes 0.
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
     * The font code is placed unchanged after the two-byte prefix.
     */
    public static byte[] SelectInternationalFontSet(byte param) {
        byte[] temp = new byte[3];
        temp[0] = 0x1B;
        temp[1] = 0x66;
        temp[2] = param;

        return temp;
    }

    /**
     * The cast keeps the low 8 bits, so 257 becomes 1.
     */
    public static byte[] SelectDevice(int param) {
        byte[] temp = new byte[3];
        temp[0] = 0x1b;
        temp[1] = 0x3d;
        temp[2] = (byte)param;

        return temp;
    }
}
