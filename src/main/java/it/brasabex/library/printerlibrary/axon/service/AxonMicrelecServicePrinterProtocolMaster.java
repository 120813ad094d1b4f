package it.brasabex.library.printerlibrary.axon.service;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocol;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import java.io.IOException;

/**
 * The Axon/Micrelec protocol through the terminal's fiscal core service: each command goes as a
 * MSG_PROTOCOL message with the text under "cmd", and the IncomingHandler keeps the reply in
 * ServiceCommunication.
 */
public abstract class AxonMicrelecServicePrinterProtocolMaster extends AxonMicrelecProtocol {

    protected static IAxonMicrelecProtocol axonMicrelecServicePrinterProtocolMaster;

    private static final int BIND_TIMEOUT = 3000;
    private static final int DEFAULT_READ_TIMEOUT = 5000;
    private static final int POLL_INTERVAL = 20;

    private ServiceCommunication serviceCommunication;
    private int readTimeout = DEFAULT_READ_TIMEOUT;
    private int retrySoTimeOutAmount = 0;

    /**
     * @param rowSize characters in a printed row
     */
    protected void init(LoggerDefault logger, ServiceCommunication serviceCommunication, int rowSize) {
        this.logger = logger;
        this.serviceCommunication = serviceCommunication;
        this.rowSize = rowSize;
        resetRetryParametersIfBusy();
    }

    /**
     * Binds the fiscal core service when it is not bound, waiting up to BIND_TIMEOUT ms.
     */
    @Override
    public boolean connect() throws IOException {
        if (serviceCommunication == null)
            throw new IOException("Fiscal core service not available");
        if (!serviceCommunication.ismBound()) {
            serviceCommunication.connectService();
            long deadline = System.currentTimeMillis() + BIND_TIMEOUT;
            while (!serviceCommunication.ismBound() && System.currentTimeMillis() < deadline) {
                try {
                    Thread.sleep(POLL_INTERVAL);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        if (!serviceCommunication.ismBound())
            throw new IOException("Fiscal core service not bound");
        if (infoDevice == null) {
            try {
                checkIfPrinterIsG100();
            } catch (Exception e) {
                logger.writeLog("AXON SERVICE - VERSION CHECK FAILED " + e.getMessage());
            }
        }
        return true;
    }

    @Override
    public void disconnect() {
        if (serviceCommunication != null)
            serviceCommunication.disconnectService();
    }

    @Override
    public void writeCommandWithoutResponse(String command) throws IOException {
        if (serviceCommunication == null)
            throw new IOException("Fiscal core service not available");
        nextPacketId();
        serviceCommunication.setReplyPacketData(null);
        Message msg = Message.obtain(null, ServiceCommunication.MSG_PROTOCOL);
        Bundle bundle = new Bundle();
        bundle.putString("cmd", command);
        msg.setData(bundle);
        try {
            serviceCommunication.sendCommand(msg);
        } catch (RemoteException e) {
            throw new IOException("Fiscal core service not bound", e);
        }
    }

    /**
     * The reply that the service sent back, or null when none comes within the read timeout.
     */
    @Override
    public String readReplyPacket(int packetId) throws IOException {
        long deadline = System.currentTimeMillis() + readTimeout + retrySoTimeOutAmount;
        while (System.currentTimeMillis() < deadline) {
            String reply = serviceCommunication.getReplyPacketData();
            if (reply != null && !reply.isEmpty()) return reply;
            try {
                Thread.sleep(POLL_INTERVAL);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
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
