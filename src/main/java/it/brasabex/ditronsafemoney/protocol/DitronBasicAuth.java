/*
 * Builds the HTTP Basic Authorization header value by Base64-encoding "upd:pin".
 */
package it.brasabex.ditronsafemoney.protocol;

import android.util.Base64;

class DitronBasicAuth {

    private final String upd;
    private final String pin;

    public DitronBasicAuth(String usn, String pin) {
        this.upd = usn;
        this.pin = pin;
    }

    public String getAuth() {
        // Base64.DEFAULT ends the output with a line break, and trim removes it so the header
        // holds no newline.
        return "Basic ".concat(new String(Base64.encode((upd + ":" + pin).getBytes(), Base64.DEFAULT))).trim();
    }

}
