package it.brasabex.helmac;

import java.util.Arrays;

public class Common {

    /**
     * The three decimal digits that close every command: the sum of the character codes less
     * 144, modulo 1000 (so "p1000" gives "161", as in the reboot command "p1000161").
     */
    public static String CalculateChecksum(String ACmd) {
        int sum = 0;
        for (int i = 0; i < ACmd.length(); i++)
            sum += ACmd.charAt(i);
        return String.format("%03d", Math.floorMod(sum - 144, 1000));
    }

    public static void Sleep(int AMilliseconds) {
        try {
            Thread.sleep(AMilliseconds);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    public static byte[] ConcatBytes(byte[] AFirst, byte[] ASecond) {
        byte[] ret = Arrays.copyOf(AFirst, AFirst.length + ASecond.length);
        System.arraycopy(ASecond, 0, ret, AFirst.length, ASecond.length);
        return ret;
    }
}
