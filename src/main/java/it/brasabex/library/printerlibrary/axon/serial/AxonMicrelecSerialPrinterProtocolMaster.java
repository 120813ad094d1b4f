package it.brasabex.library.printerlibrary.axon.serial;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocol;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import java.io.IOException;
import java.util.Arrays;

/**
 * The Axon/Micrelec protocol over the serial line of a fiscal DCR (packets as in
 * AxonMicrelecProtocol.buildFrame).
 */
public abstract class AxonMicrelecSerialPrinterProtocolMaster extends AxonMicrelecProtocol {

    protected static IAxonMicrelecProtocol instance;

    private static final int BAUD_RATE = 115200;
    private static final int DEFAULT_READ_TIMEOUT = 5000;
    private static final int POLL_INTERVAL = 20;

    private String portName;
    private int readTimeout = DEFAULT_READ_TIMEOUT;
    private int retrySoTimeOutAmount = 0;
    private PelribexSerialCommunication communication;

    /**
     * @param enhanced queued printing (startQueuing/stopQueing)
     * @param rowSize  characters in a printed row
     */
    protected void init(String portName, LoggerDefault logger, boolean enhanced, int rowSize) {
        if (this.portName != null && !this.portName.equals(portName))
            disconnect();
        this.portName = portName;
        this.logger = logger;
        this.gestioneAccodamento = enhanced;
        this.rowSize = rowSize;
        resetRetryParametersIfBusy();
    }

    @Override
    public boolean connect() throws IOException {
        if (communication != null && communication.isOpen()) return true;
        PelribexSerialCommunication newCommunication = new PelribexSerialCommunication(portName, BAUD_RATE);
        if (!newCommunication.create())
            throw new IOException("Serial port " + portName + " not available");
        newCommunication.open();
        communication = newCommunication;
        if (infoDevice == null) {
            try {
                checkIfPrinterIsG100();
            } catch (Exception e) {
                logger.writeLog("AXON SERIAL - VERSION CHECK FAILED " + e.getMessage());
            }
        }
        return true;
    }

    @Override
    public void disconnect() {
        if (communication != null) {
            try {
                communication.close();
            } catch (IOException e) {
                logger.writeLog("AXON SERIAL - DISCONNECT " + e.getMessage());
            }
        }
        communication = null;
    }

    @Override
    public void writeCommandWithoutResponse(String command) throws IOException {
        connect();
        communication.write(buildFrame(nextPacketId(), command));
    }

    /**
     * The reply to packetId, or null when none comes within the read timeout.
     */
    @Override
    public String readReplyPacket(int packetId) throws IOException {
        byte[] buffer = new byte[1024];
        int length = 0;
        long deadline = System.currentTimeMillis() + readTimeout + retrySoTimeOutAmount;
        while (true) {
            int end = frameEnd(buffer, length);
            if (end > 0) {
                String reply = parseFrame(buffer, end, packetId);
                if (reply != null) return reply;
                length -= end;
                System.arraycopy(buffer, end, buffer, 0, length);
                continue;
            }
            if (System.currentTimeMillis() > deadline) return null;
            int available = communication.available();
            if (available <= 0) {
                try {
                    Thread.sleep(POLL_INTERVAL);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
                continue;
            }
            if (length + available > buffer.length) buffer = Arrays.copyOf(buffer, length + available);
            length += Math.max(communication.read(buffer, length, available), 0);
        }
    }

    @Override
    public void increaseSoTimeout(int amount) {
        readTimeout += amount;
    }

    @Override
    public void setRetrySoTimeOutAmount(int retrySoTimeOutAmount) {
        this.retrySoTimeOutAmount = retrySoTimeOutAmount;
    }
}
