/*
 * Owns the one TCP connection to the device, shared through a static instance that getInstance
 * creates on first use. Both send methods connect lazily when no open socket exists, then write
 * the command as UTF-8 and flush. sendCommand then reads one reply packet itself, while
 * sendCommandWithMultyResponse hands back the input stream so the caller reads as many packets as
 * the exchange needs with readReplyPacket. disconnect closes everything and clears the static
 * instance, so the next getInstance builds a new object.
 */
package it.brasabex.pagaamicolibrary.protocol;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class PagAmicoProtocol {
    /**
     * Cleared by disconnect and set again by connect.
     */
    private static PagAmicoProtocol pagAmicoProtocol = null;
    private Socket socket;
    private BufferedOutputStream outputStream;
    private BufferedInputStream inputStream;
    private final IPagamicoLogger iPagamicoLogger;
    private final String ipAndress;
    private static final int DEFUALT_PORT_POS = 10001;
    /**
     * Read timeout in milliseconds; connect applies it to each new socket and
     * updateTimeoutPagamento changes it.
     */
    protected int SO_TIMEOUT = 60000;
    private final int port;

    public PagAmicoProtocol(String ipAndress, int port, IPagamicoLogger iPagamicoLogger) {
        this.ipAndress = ipAndress;
        this.iPagamicoLogger = iPagamicoLogger;
        this.port = port;
    }

    public static PagAmicoProtocol getInstance(String ipAndress, int port, IPagamicoLogger iPagamicoLogger) {
        if (pagAmicoProtocol == null) {
            pagAmicoProtocol = new PagAmicoProtocol(ipAndress, port, iPagamicoLogger);
        }
        return pagAmicoProtocol;
    }

    /**
     * Each close is in its own try, so a failure on one stream still lets the others and the
     * socket close.
     */
    public void disconnect() {
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (Exception e) {
            iPagamicoLogger.writeLog("PROTOCOL DISCONNECT EXCEPTION " + e.getMessage());
            e.printStackTrace();
        }

        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        } catch (Exception e) {
            iPagamicoLogger.writeLog("PROTOCOL DISCONNECT EXCEPTION " + e.getMessage());
            e.printStackTrace();
        }
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
            iPagamicoLogger.writeLog("PROTOCOL DISCONNECT EXCEPTION " + e.getMessage());
            e.printStackTrace();
        }
        // After this, getInstance returns a new object unless connect runs again on this one.
        pagAmicoProtocol = null;
    }

    public BufferedInputStream sendCommandWithMultyResponse(String cmd) throws Exception {
        // Reconnects when there is no socket or it has been closed; connect first tears down any
        // old streams.
        if (socket == null || !socket.isConnected() || socket.isClosed()) {
            connect();
        }
        iPagamicoLogger.writeLog("PROTOCOL SEND " + cmd);
        outputStream.write(cmd.getBytes(StandardCharsets.UTF_8));
        outputStream.flush();
        return inputStream;
    }

    public void updateTimeoutPagamento(boolean attivo) {
        // 120 seconds while a long exchange is active, 60 seconds otherwise.
        int newTimeout = attivo ? 120000 : 60000;
        try {
            // Stored before the checks so a later connect uses it even when no socket is open.
            SO_TIMEOUT = newTimeout;
            // Skips the socket call when the socket already has this value.
            if (socket != null && newTimeout == socket.getSoTimeout())
                return;
            if (socket != null && socket.isConnected()) {
                socket.setSoTimeout(SO_TIMEOUT);
                iPagamicoLogger.writeLog("INCREASE SO_TIMOUT : " + socket.getSoTimeout());
            } else {
                iPagamicoLogger.writeLog("SOCKET IS NULL OR DISCONECTED");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String sendCommand(String cmd) throws Exception {
        if (socket == null || !socket.isConnected() || socket.isClosed()) {
            connect();
        }
        iPagamicoLogger.writeLog("PROTOCOL SEND " + cmd);
        outputStream.write(cmd.getBytes(StandardCharsets.UTF_8));
        outputStream.flush();
        // Blocks up to SO_TIMEOUT ms for the first byte; a timeout surfaces as the socket's
        // timeout exception.
        String reply = readReplyPacket(inputStream);
        return reply;
    }

    private void connect() {
        try {
            // disconnect clears the static instance, so it is saved first and then restored, or
            // set to this object, so that getInstance keeps returning the connected one.
            PagAmicoProtocol current = pagAmicoProtocol;
            disconnect();
            pagAmicoProtocol = current == null ? this : current;
            socket = new Socket();
            socket.connect(new InetSocketAddress(ipAndress, port));
            // Uses the current SO_TIMEOUT, so a value raised while disconnected takes effect here.
            socket.setSoTimeout(SO_TIMEOUT);
            outputStream = new BufferedOutputStream(socket.getOutputStream());
            inputStream = new BufferedInputStream(socket.getInputStream());
        } catch (Exception e) {
            // Errors are logged, not thrown. If the connect fails, the caller finds out when it
            // writes to the output stream, which disconnect has left null.
            iPagamicoLogger.writeLog("PROTOCOL EXCEPTION CONNECT " + e.getMessage() + " | " + Arrays.toString(e.getStackTrace()));
            e.printStackTrace();
        }
    }

    // Reads until no more bytes are immediately available
    public String readReplyPacket(BufferedInputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        boolean testo = false;
        do {
            // The first read blocks up to the socket timeout; later bytes are taken only while
            // available() reports more already buffered, so a packet is whatever has arrived when
            // the buffer runs empty.
            int c = in.read();
            // A closed stream raises EOFException rather than returning a partial string.
            if (c == -1) throw new EOFException("PROTOCOL CONNECTION CLOSED");
            // Each byte becomes one char, so only single-byte characters come through unchanged.
            sb.append((char) c);
            if (in.available() == 0) testo = true;
        }
        while (!testo);
        iPagamicoLogger.writeLog("PROTOCOL RECEIVED " + sb);
        return sb.toString();
    }
}
