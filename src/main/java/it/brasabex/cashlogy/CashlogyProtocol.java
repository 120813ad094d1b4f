/*
 * Sends a text command to a Cashlogy device over TCP and returns the reply as a status code and
 * payload. Each writeCommand call opens a new socket through connect, writes the command, reads
 * the reply with readReplyPacket and splits it at fixed offsets around the | separator. When a
 * reply has no separator the connection is closed and status 3 is returned; when the socket is not
 * connected it is closed and status 2 is returned, which getCashlogyCommandErrors maps to its
 * communication error text.
 */
package it.brasabex.cashlogy;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class CashlogyProtocol {

    private final CashLogyProtocolLogger logger;
    private final String ipAddress;
    private final int porta;

    private Socket socketConnection;

    private OutputStream outputStream;
    private InputStream inputStream;

    public static String OP_PAYMENT = "CHRG";
    public static String OP_CANCEL  = "CANC";

    public CashlogyProtocol(CashLogyProtocolLogger logger, String ipAddress, int port){
        this.logger = logger;
        this.ipAddress = ipAddress;
        this.porta = port;
    }

    public void connect() throws Exception{
        socketConnection = new Socket();
        socketConnection.connect(new InetSocketAddress(ipAddress, porta), 5000);
        // Connecting gives up after 5 s; after that each read blocks for at most 240 s before
        // throwing SocketTimeoutException.
        socketConnection.setSoTimeout(240000);
        outputStream = socketConnection.getOutputStream();
        inputStream = socketConnection.getInputStream();
    }

    public CashlogyReplyPacketData writeCommand(String command) throws Exception {
        // Each command gets a new socket; connect failures propagate as exceptions rather than as
        // a status.
        connect();
        if (socketConnection.isConnected()) {
            // Used only in the receive log line; a command shorter than three characters throws
            // StringIndexOutOfBoundsException here.
            String operation = command.substring(0, 3);
            String data;
            String statuscode;
            logger.writeLog("PROTOCOL - SEND TO  : " + command);
            // getBytes encodes with the platform default charset.
            outputStream.write(command.getBytes());
            outputStream.flush();
            String receiveData = readReplyPacket();
            if (receiveData.contains("|")) {
                logger.writeLog("PROTOCOL - REICEVE FROM :" + operation + " -> " + receiveData);
                // Replies are three status digits, one separator character, then data:
                // 000|00001500 gives status 0 and data 00001500. A non-numeric status throws
                // NumberFormatException, and a reply shorter than four characters throws
                // StringIndexOutOfBoundsException.
                statuscode = receiveData.substring(0, 3);
                data = receiveData.substring(4);
                // This path returns with the socket still open; closing it is left to disconnect.
                return new CashlogyReplyPacketData(Integer.parseInt(statuscode), data);
            } else {
                disconnect();
                return new CashlogyReplyPacketData(3, "");
            }
        } else {
            disconnect();
            return new CashlogyReplyPacketData(2, "");
        }
    }

    public int getBufferSize(int inputData) {
        // Caps the size at 30, keeps 1 as 1 and halves everything else: 31 gives 30, 10 gives 5, 3
        // gives 1 and 0 gives 0.
        if (inputData >= 30) return 30;
        else if (inputData == 1) return 1;
        try {
            return inputData / 2;
        } catch (Exception e) {
            logger.writeLog("PROTOCOL - CHECK BUFFER  - EXCEPTION" + e.getMessage());
            return 1;
        }
    }

    /**
     * Reads until no more bytes are immediately available, so a reply split across packets may be
     * cut short. An end of stream (-1) throws.
     */
    private String readReplyPacket() throws Exception {
        StringBuilder builder = new StringBuilder();
        boolean interruptLoop = false;
        while (!interruptLoop) {
            int c = inputStream.read();
            if (c == -1) throw new EOFException("PROTOCOL CONNECTION CLOSED");
            // Each byte becomes one char, so multi-byte characters are not decoded as such.
            builder.append((char) c);
            if (inputStream.available() == 0) interruptLoop = true;
        }
        return builder.toString();
    }

    public void disconnect() {
        try {
            if (socketConnection != null) {
                if (this.outputStream != null) this.outputStream.close();
                if (this.inputStream != null) this.inputStream.close();
                if (socketConnection.isConnected()) socketConnection.close();
            }
        } catch (Exception e) {
            // Close errors are only logged, so disconnect never throws to its caller.
            logger.writeLog("PROTOCOL - DISCONNECT  - EXCEPTION" + e.getMessage());
        }
    }
}
