/*
 * Framed TCP client for the device, kept as one shared instance. sendCommand connects lazily to
 * port 50100 and wraps the payload with 0x02, 0x32, the current message id and a length byte. It
 * appends an HMAC keyed by the password, a two-byte CRC and 0x03, then blocks reading the reply up
 * to the next 0x03. The message id advances after each send and can be reset. The password can be
 * replaced at runtime, and disconnect clears the socket so the next send reconnects.
 */
package it.brasabex.cashmaticalibray.protocol;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

class CashMaticProtocol {

    /**
     * Used as the signing key when no password is given, until updateChiaveMac stores a new one.
     */
    public static final String DEFAULT_PASSWORD = "password_di_24_caratteri";

    private static CashMaticProtocol cashMaticIstance;
    //socket var
    private final String ipAndress;
    private final CashMaticProtocolLogger logger;
    private Socket socket;
    private BufferedOutputStream outputStream;
    private BufferedInputStream inputStream;
    private String password;
    //messageId
    private byte messageId;

    /**
     * The first call creates the instance; later calls return it and ignore their arguments.
     */
    public static CashMaticProtocol getInstance(String ipAndress, String password, CashMaticProtocolLogger loggerCallBack) {
        if (CashMaticProtocol.cashMaticIstance == null)
            cashMaticIstance = new CashMaticProtocol(ipAndress, password, loggerCallBack);
        return CashMaticProtocol.cashMaticIstance;
    }

    public CashMaticProtocol(String ipAndress, String password, CashMaticProtocolLogger loggerCallBack) {
        super();
        this.ipAndress = ipAndress;
        this.password = password;
        this.logger = loggerCallBack;
        messageId = 0x20;
    }

    public void disconnect() throws IOException {
        if (socket != null) {

            try {
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                // ignore error
            }

            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                // ignore error
            }

            socket.close();
            socket = null;
            outputStream = null;
            inputStream = null;
        }
    }

    public ArrayList<Byte> sendCommand(ArrayList<Byte> data) throws Exception {
        // A missing or never-connected socket triggers a connect before framing.
        if (this.socket == null || !this.socket.isConnected())
            this.connect();

        ArrayList<Byte> rowPackage = new ArrayList<>();

        rowPackage.add((byte) 0x02);
        rowPackage.add((byte) 0x32);
        rowPackage.add(messageId);
        // The id is advanced right after being placed, so getMessageId reports the id of the next
        // packet.
        this.updateMessageId(); //update messageId

        // The length byte is 0x20 plus the payload size; a one-byte command gives 0x21.
        rowPackage.add((byte) (0x20 + data.size()));
        rowPackage.addAll(data);

        // The HMAC covers the frame from offset 1, so 0x02 is excluded, and is keyed with the
        // current password.
        rowPackage.addAll(Utils.getHmac(password.getBytes(StandardCharsets.UTF_8), Utils.getByteFromArray(rowPackage, 1)));
        byte[] crc = Utils.get_crc_bytes(rowPackage.size() - 1, 1, Utils.getByteFromArray(rowPackage, 0), Utils.CRC_8_SEED);

        rowPackage.add(crc[0]);
        rowPackage.add(crc[1]);
        rowPackage.add((byte) 0x03);
        //invio o risposta
        logger.writeLog("SEND PACKET : " + rowPackage);
        try {
            outputStream.write(Utils.getByteFromArray(rowPackage, 0));
            outputStream.flush();
            //risposta
            return this.readReplyPacket(this.inputStream);
        } catch (IOException e) {
            // On a write or read failure the connection is dropped and the error rethrown, so the
            // next call reconnects.
            try {
                this.disconnect();
            } catch (IOException ignored) {
                // ignore error
            }
            throw e;
        }
    }

    private void connect() {
        try {
            // Any earlier socket is closed first. Connecting waits up to 5 s, then each read may
            // block up to 25 s; failures are only logged.
            this.disconnect();
            this.socket = new Socket();
            // Create the socket connection to the cash matic server
            socket.connect(new InetSocketAddress(ipAndress, 50100), 5000);
            socket.setSoTimeout(25000);
            // Create I/O stream to/from cash matic server
            outputStream = new BufferedOutputStream(socket.getOutputStream());
            inputStream = new BufferedInputStream(socket.getInputStream());

        } catch (Exception e) {
            logger.writeLog("CONNECTION EXCEPTION : " + e.getMessage());
        }
    }

    private ArrayList<Byte> readReplyPacket(BufferedInputStream is) throws Exception {
        ArrayList<Byte> replyBuffer = new ArrayList<>();
        boolean allPeketsRead = false;
        while (!allPeketsRead) {
            // The loop stops at 0x03; end of stream throws an IOException.
            int retChar = is.read();
            if (retChar == -1)
                throw new IOException("End of stream");
            replyBuffer.add((byte) retChar);
            if (retChar == 0x03)
                allPeketsRead = true;
        }
        logger.writeLog("RECIVE PACKET : " + replyBuffer);
        return replyBuffer;
    }

    public void resetMessageId() {
        messageId = 0x20;
    }

    private void updateMessageId() {
        // Wraps from 0xFF back to 0x20, so ids below 0x20 are never produced. Since the field is a
        // signed byte, 0x7F steps to 0x80 as -128 and climbs to -1, which is 0xFF.
        if (messageId == (byte) 0xFF) {
            this.resetMessageId();
        } else {
            messageId++;
        }
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public byte getMessageId() {
        return this.messageId;
    }
}
