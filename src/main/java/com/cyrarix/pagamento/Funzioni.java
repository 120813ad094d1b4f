/*
 * Holds integer operation codes with their text labels, plus small helpers: replacing a byte
 * pattern with a length field, substring replacement, space trimming and CSV field lookup. Every
 * member is static.
 */
package com.cyrarix.pagamento;

import java.util.Arrays;

/**
 * Global variables and utility functions.
 */

public class Funzioni {


    public static int SATISPAY_EXT = 2;
    public static int BITCOIN_EXT = 3;
    public static int SATISPAY_QRCODE = 4;
    public static int JIFFY_EXT = 1;
    public static int ALIPAY = 7;
    public static int WECHAT = 8;
    public static int POSTE_PAY = 9;
    public static int FIERA_PAY = 10;
    public static int TINABA = 6;
    public static int CONAD_MOBILE_WALLET = 5;

    /**
     * JIFFY_EXT, BITCOIN_EXT and CONAD_MOBILE_WALLET have no label here and, like any unlisted
     * value, give "UNKNOWN OPERATION"; the codes are compared as read at call time, since the
     * fields are not final.
     */
    public static String MapOperationType(int op) {
        if (op == SATISPAY_EXT)
            return "SATISPAY AMOUNT MATCH";

        if (op == SATISPAY_QRCODE)
            return "SATISPAY QRCODE";

        if (op == TINABA)
            return "TINABA PAY QRCODE";

        if (op == ALIPAY)
            return "ALIPAY";

        if (op == WECHAT)
            return "WECHAT";

        if (op == POSTE_PAY)
            return "POSTE_PAY";

        if (op == FIERA_PAY)
            return "FIERA_PAY";

        return "UNKNOWN OPERATION";
    }

    /**
     * Overwrites each occurrence of y in the first len bytes of x with the start of len + 2
     * formatted as "%3d": for len 48 that text is " 50". y may be at most as long as that text, 3
     * bytes while len is below 998, or the copy loop throws. Returns false and changes nothing
     * when len is 2000 or more.
     */
    static boolean replace(byte[] x, byte[] y, int len){
        int i;
        byte decodeBuf[];

        decodeBuf = String.format("%3d", len+2).getBytes();
        if(len >= 2000)
            return false;
        for(i=0; i < len-y.length; ){
            if(Arrays.equals(Arrays.copyOfRange(x,i,i+y.length), y)){
                for(int j=0; j < y.length; j++){
                    x[i+j] = decodeBuf[j];
                }
                i+=y.length;
            } else {
                i++;
            }
        }
        return true;
    }


    /**
     * Replaces occurrences of y with front, scanning left to right and recomputing the length
     * after each change: replaceString("a#b", "#", "-") gives "a-b".
     */
    static String replaceString(String x, String y, String front){
        int i;
        int len = x.length();

        for(i=0; i <= len-y.length(); ){
            if(x.substring(i,y.length()+i).equals(y)){
                x = x.substring(0,i)+front+x.substring(i+y.length(),x.length());
                i+=y.length();
                len = x.length();
            } else {
                i++;
            }
        }
        return x;
    }


    /**
     * Strips only space characters, not tabs or newlines: "  ab " gives "ab", and an all-space
     * string gives "".
     */
    public static String trimwhitespace(String msg){
        final int L = msg.length();
        if (L == 0) return "";
        int l = 0;
        while (l < L && ' ' == msg.charAt(l)) l++;
        if (l == L) return "";
        int r = L - 1;
        while (r >= 0 && ' ' == msg.charAt(r)) r--;
        return msg.substring(l, r + 1);
    }


    /**
     * Extract numbered field from a CSV string
     * 
     * @param field The index must be >= 1
     * @param source The source CSV string
     * @param separator Split string
     * @return The extracted field, null if not found
     */
    public static String getFieldCSV(int field, String source, String separator) {
        String[] fields;
        
        if(field < 1 || source == null || source.length()  <= 0)
            return null;
        
        // separator is a regular expression, so characters such as | or . need escaping, and split
        // drops trailing empty fields, which then count as not found. Field 2 of "a;b;c" with ";"
        // is "b".
        fields = source.split(separator);
        
        if(fields.length < field)
            return null;
        
        return fields[field-1];
    }
    
}
