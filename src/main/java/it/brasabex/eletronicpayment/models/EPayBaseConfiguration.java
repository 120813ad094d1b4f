package it.brasabex.eletronicpayment.models;

/**
 * Network address (IP and port) of an electronic payment terminal.
 */
public abstract class EPayBaseConfiguration {
    protected final String ipAddress;
    protected final int port;

    protected EPayBaseConfiguration(String ipAddress, int port) {
        this.ipAddress = ipAddress;
        this.port = port;
    }
}
