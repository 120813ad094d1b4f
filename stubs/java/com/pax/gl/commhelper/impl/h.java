// Stand-in for a string helper of the PAX GLComm SDK (com.pax.gl.commhelper.impl, outside code).
package com.pax.gl.commhelper.impl;

public final class h {

    private h() {
    }

    /** A builder that starts with the given text. */
    public static StringBuilder a(String text) {
        return new StringBuilder().append(text);
    }
}
