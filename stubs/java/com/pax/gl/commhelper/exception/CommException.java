// Stand-in for the PAX GLComm SDK (com.pax.gl.commhelper, outside code): the error of a PAX link.
package com.pax.gl.commhelper.exception;

public class CommException extends Exception {

    public CommException(String message) {
        super(message);
    }
}
