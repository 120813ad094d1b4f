/*
 * Provides ADM788 display commands as byte arrays: four fixed one-byte codes and two builders that
 * pair a line number with a blink code.
 */
package it.brasabex.library.display.command;

public class ADM788 {

    // Setting Functions
    public final static byte[] ClearDisplay = {0x0c};
    public final static byte[] CarriageReturn = {0x0d};
    public final static byte[] Clear_upper = {0x0e};
    public final static byte[] Clear_lower = {0x0f};


    // Setting Functions
    public static byte[] Set_LineBlinking(int line) {
        byte[] temp = new byte[2];
        temp[0] = 0x11;
        temp[1] = (byte)line;

        return temp;
    }
    public static byte[] Clear_LineBlinking(int line) {
        byte[] temp = new byte[2];
        temp[0] = 0x12;
        temp[1] = (byte)line;

        return temp;
    }
}
