package it.brasabex.library.printerlibrary.axon.socket;

import android.content.Context;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocol;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * The Axon/Micrelec protocol over a TCP connection to the printer (packets as in
 * AxonMicrelecProtocol.buildFrame). The connection opens at the first command when it is not
 * open yet.
 */
public abstract class AxonMicrelecSocketPrinterProtocolMaster extends AxonMicrelecProtocol {

    protected static IAxonMicrelecProtocol axonMicrelecPrinterProtocolMasterInstance;

    private static final int CONNECT_TIMEOUT = 3000;
    private static final int DEFAULT_SO_TIMEOUT = 5000;

    private String deviceName;
    private int port;
    private boolean retry;
    private int soTimeout = DEFAULT_SO_TIMEOUT;
    private int retrySoTimeOutAmount = 0;
    private Socket socket;
    private InputStream input;
    private OutputStream output;

    /**
     * @param enhanced queued printing (startQueuing/stopQueing)
     * @param retry    a command that fails on a broken connection is sent once more on a new one
     * @param rowSize  characters in a printed row
     */
    protected void init(String deviceName, int port, Context context, boolean enhanced, boolean retry, LoggerDefault logger, int rowSize) {
        if (this.deviceName != null && (!this.deviceName.equals(deviceName) || this.port != port))
            disconnect();
        this.deviceName = deviceName;
        this.port = port;
        this.gestioneAccodamento = enhanced;
        this.retry = retry;
        this.logger = logger;
        this.rowSize = rowSize;
        resetRetryParametersIfBusy();
    }

    private boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    @Override
    public boolean connect() throws IOException {
        if (isConnected()) return true;
        Socket newSocket = new Socket();
        try {
            newSocket.connect(new InetSocketAddress(deviceName, port), CONNECT_TIMEOUT);
            newSocket.setSoTimeout(soTimeout);
            input = newSocket.getInputStream();
            output = newSocket.getOutputStream();
        } catch (IOException e) {
            newSocket.close();
            throw e;
        }
        socket = newSocket;
        if (infoDevice == null) {
            try {
                checkIfPrinterIsG100();
            } catch (Exception e) {
                logger.writeLog("AXON - VERSION CHECK FAILED " + e.getMessage());
            }
        }
        return true;
    }

    @Override
    public void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                logger.writeLog("AXON - DISCONNECT " + e.getMessage());
            }
        }
        socket = null;
        input = null;
        output = null;
    }

    @Override
    public void writeCommandWithoutResponse(String command) throws IOException {
        connect();
        final byte[] frame = buildFrame(nextPacketId(), command);
        try {
            output.write(frame);
            output.flush();
        } catch (IOException e) {
            disconnect();
            if (!retry) throw e;
            connect();
            output.write(frame);
            output.flush();
        }
    }

    /**
     * The reply to packetId, or null when none comes within the socket timeout (lengthened once by
     * the retry amount, when one is set). Replies to other packets are skipped.
     */
    @Override
    public String readReplyPacket(int packetId) throws IOException {
        byte[] buffer = new byte[1024];
        int length = 0;
        boolean timeoutRetried = false;
        while (true) {
            int end = frameEnd(buffer, length);
            if (end > 0) {
                String reply = parseFrame(buffer, end, packetId);
                if (reply != null) return reply;
                length -= end;
                System.arraycopy(buffer, end, buffer, 0, length);
                continue;
            }
            if (length == buffer.length) buffer = Arrays.copyOf(buffer, buffer.length * 2);
            int read;
            try {
                read = input.read(buffer, length, buffer.length - length);
            } catch (SocketTimeoutException e) {
                if (retrySoTimeOutAmount > 0 && !timeoutRetried) {
                    timeoutRetried = true;
                    increaseSoTimeout(retrySoTimeOutAmount);
                    continue;
                }
                return null;
            }
            if (read < 0) {
                disconnect();
                return null;
            }
            length += read;
        }
    }

    @Override
    public void increaseSoTimeout(int amount) {
        soTimeout += amount;
        try {
            if (socket != null) socket.setSoTimeout(soTimeout);
        } catch (IOException e) {
            logger.writeLog("AXON - SO TIMEOUT " + e.getMessage());
        }
    }

    @Override
    public void setRetrySoTimeOutAmount(int retrySoTimeOutAmount) {
        this.retrySoTimeOutAmount = retrySoTimeOutAmount;
    }
}
