/*
 * Holds the settings for one host connection as a plain mutable bean: connection type, transport
 * protocol, IP address and TCP port, a TLS certificate id, a personalization id, the gtId and
 * gtIndex pair, and a flag for ignoring connection parameters. No setter checks or converts its
 * argument, so each getter returns exactly what the matching setter last stored.
 */
package com.velbelio.mpos.connectionlayer;

public class BankHost {
    private HostConnectionType connectionType;
    private String gtId;
    private int gtIndex;

    private boolean ignoreConnectionParameters;
    private String ipAddress;
    private String personalizationId;
    private int tcpPort;
    /**
     * getTlsCertificateId returns -1 until setTlsCertificateId is called; every other field starts
     * at the Java default of null, 0 or false.
     */
    private int tlsCertificateId = -1;
    private HostTransportProtocol transportProtocol;

    public HostConnectionType getConnectionType() {
        return connectionType;
    }

    public String getGtId() {
        return gtId;
    }

    public int getGtIndex() {
        return gtIndex;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getPersonalizationId() {
        return personalizationId;
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public int getTlsCertificateId() {
        return tlsCertificateId;
    }

    public HostTransportProtocol getTransportProtocol() {
        return transportProtocol;
    }

    public boolean isIgnoreConnectionParameters() {
        return ignoreConnectionParameters;
    }

    public void setConnectionType(HostConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public void setGtId(String gtId) {
        this.gtId = gtId;
    }

    public void setGtIndex(int gtIndex) {
        this.gtIndex = gtIndex;
    }

    public void setIgnoreConnectionParameters(boolean ignoreConnectionParameters) {
        this.ignoreConnectionParameters = ignoreConnectionParameters;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setPersonalizationId(String personalizationId) {
        this.personalizationId = personalizationId;
    }

    public void setTcpPort(int tcpPort) {
        this.tcpPort = tcpPort;
    }

    public void setTlsCertificateId(int tlsCertificateId) {
        this.tlsCertificateId = tlsCertificateId;
    }

    public void setTransportProtocol(HostTransportProtocol transportProtocol) {
        this.transportProtocol = transportProtocol;
    }
}
