/*
 * Opens and closes a TCP socket link to a terminal over the network, on top of the stream handling
 * in StreamServer. Callers set the address, port and connection timeout first. openConnection
 * connects, exposes the socket's streams through the inherited inputStream and outputStream
 * fields, and records the outcome in connectionErrorCode. closeConnection shuts the socket down
 * step by step, and the annotation types it registers mark Wlan-specific data and drop handlers.
 */
package com.velbelio.mpos.connectionlayer;

import com.velbelio.mpos.common.IpUtility;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class Wlan extends StreamServer {

    /*
     * Attributes
     */
    private final Logger logger = new Logger("ConnectionLayer: Wlan");
    private Socket socket;
    private String ipAddress;
    private int tcpPort;
    private int timeout;
    /**
     * Null until openConnection has run once; after that it holds SUCCESS, DEVICE_NOT_FOUND or
     * FAILED from the latest attempt.
     */
    protected ConnectionErrorCode connectionErrorCode = null;

    /*
     * Logic
     */
    @Override
    protected void closeConnection() {
        // Each step has its own try, so an IOException in one is logged and the later steps,
        // including close, still run. It requires the socket created by openConnection.
        try {
            if (!socket.isInputShutdown())
                if (!socket.isClosed())
                    socket.shutdownInput();
        } catch (IOException e) {
            e.printStackTrace();
            logger.logError("close error: shutdownInput: caught exception: " + e.getMessage());
        }
        try {
            if (!socket.isInputShutdown())
                if (!socket.isClosed())
                    socket.shutdownOutput();
        } catch (IOException e) {
            e.printStackTrace();
            logger.logError("close error: shutdownOutput: caught exception: " + e.getMessage());
        }
        try {
            if (!socket.isClosed()) {
                logger.logInfo("close socket");
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            logger.logError("close error: close: caught exception: " + e.getMessage());
        }
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getTcpPort() {
        return tcpPort;
    }

    @Override
    protected void initializeAnnotations() {
        this.dataReceivedAnnotationType = WlanDataReceived.class;
        this.connectionDroppedAnnotationType = WlanConnectionDropped.class;
    }

    @Override
    protected boolean openConnection() {
        try {
            // A zero or negative timeout is replaced by 30000 ms and kept in the field, so later
            // opens use it too; the log shows it as "30 sec.".
            if(timeout <= 0){
                timeout = 30000;
                logger.logInfo("set value timeout for socket CB2 protocol: " + timeout/1000 + " sec.");
            }

            if(timeout > 0) {
                logger.logInfo("connecting to ip: " + ipAddress + " port: " + tcpPort + " timeout: " + timeout/1000 + " sec.");
                InetSocketAddress sockAddr = new InetSocketAddress(ipAddress, tcpPort);
                socket = new Socket();
                // Connect waits at most timeout milliseconds; a host name that cannot be resolved
                // surfaces here as UnknownHostException.
                socket.connect(sockAddr, timeout);
            }
            else{

                InetSocketAddress sockAddr = new InetSocketAddress(ipAddress, tcpPort);
                socket = new Socket();
                socket.connect(sockAddr);
            }
            logger.logInfo("Wlan connection established");
            // The streams are taken only after a successful connect, so on failure the inherited
            // fields keep their earlier values.
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            connectionErrorCode = ConnectionErrorCode.SUCCESS;
            return true;
        } catch (UnknownHostException e) {
            // UnknownHostException is caught ahead of its superclass IOException so that it maps
            // to DEVICE_NOT_FOUND instead of FAILED.
            e.printStackTrace();
            logger.logError("Wlan open connection error: caught exception: " + e.getMessage());
            connectionErrorCode = ConnectionErrorCode.CONNECTION_ERROR_DEVICE_NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            logger.logError("Wlan open connection error: caught exception: " + e.getMessage());
            connectionErrorCode = ConnectionErrorCode.CONNECTION_ERROR_FAILED;
        }

        return false;
    }

    /*
     * Setters
     */
    public void setConnectionTimeout(int connectionTimeout) {
        // The value is in milliseconds, as openConnection passes it to Socket.connect.
        timeout = connectionTimeout;
    }

    public void setIpAddress(String ipAddress)
    {
        // Stored after IpUtility.decimalizeIpAddress, so getIpAddress returns the converted form,
        // not the caller's string.
        this.ipAddress = IpUtility.decimalizeIpAddress(ipAddress);

        logger.logInfo("setIpAddress: decimalized IP address: " + this.ipAddress);
    }

    public void setTcpPort(int tcpPort) {
        this.tcpPort = tcpPort;
    }

}
