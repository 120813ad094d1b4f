package com.jalmetro.AP80.printerlibrary.utils;

/**
 * Stand-in for the helper of the Kozen AP80 printer SDK that turns "13 74 44" into bytes.
 */
public class UtilsTools {

    public static byte[] hexStringToBytes(String hex) {
        String digits = hex.replace(" ", "");
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(digits.substring(i * 2, i * 2 + 2), 16);
        return bytes;
    }
}
