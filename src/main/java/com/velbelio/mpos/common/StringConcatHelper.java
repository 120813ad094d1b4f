/*
 * Returns s1 followed by s2; a null operand appears as the text null.
 */
package com.velbelio.mpos.common;

public final class StringConcatHelper {

    public static String concatenate(final String s1, final String s2) {
        return s1 + s2;
    }
}
