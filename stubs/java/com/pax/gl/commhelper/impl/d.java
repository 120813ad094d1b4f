// Stand-in for a string helper of the PAX GLComm SDK (com.pax.gl.commhelper.impl, outside code).
package com.pax.gl.commhelper.impl;

public final class d {

    private d() {
    }

    /** The text followed by the decimal value. */
    public static String a(String text, int value) {
        return text + value;
    }
}
