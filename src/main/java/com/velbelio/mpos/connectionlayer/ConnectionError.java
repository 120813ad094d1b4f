/*
 * Wraps a ConnectionErrorCode in a GenericEventResult; anyone can read the code, but its
 * package-private setter limits writing to this package.
 */
package com.velbelio.mpos.connectionlayer;

public class ConnectionError extends GenericEventResult {
    ConnectionErrorCode connectionErrorCode;

    public ConnectionErrorCode getConnectionErrorCode() {
        return connectionErrorCode;
    }

    void setConnectionErrorCode(ConnectionErrorCode connectionErrorCode) {
        this.connectionErrorCode = connectionErrorCode;
    }
}
