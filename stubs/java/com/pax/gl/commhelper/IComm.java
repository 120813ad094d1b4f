// Stand-in for the PAX GLComm SDK (com.pax.gl.commhelper, outside code): a link to a PAX terminal.
// Only the members that com.velbelio.mpos calls.
package com.pax.gl.commhelper;

import com.pax.gl.commhelper.exception.CommException;

public interface IComm {

    enum EConnectStatus {
        CONNECTED,
        DISCONNECTED
    }

    EConnectStatus getConnectStatus();

    void connect() throws CommException;

    void disconnect() throws CommException;

    void send(byte[] data) throws CommException;

    byte[] recvNonBlocking() throws CommException;

    void setRecvTimeout(int timeoutMs);

    void cancelRecv();
}
