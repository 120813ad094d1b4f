/*
 * Extends the shared base configuration with a device identifier, a till identifier and a
 * changeable command timeout, and exposes the inherited address and port through its own getter
 * names.
 */
package it.brasabex.eletronicpayment.protocol17.models;

import it.brasabex.eletronicpayment.models.EPayBaseConfiguration;

public class EletronicConfiguration extends EPayBaseConfiguration {
    private final String IDdev;
    private final String IDcassa;
    private int TimeoutComando;

    /**
     * When only the address and port are given, both identifiers default to an eight-character
     * string of zeros.
     */
    public EletronicConfiguration(String IPdev, int portadev) {
        this(IPdev,portadev,"00000000","00000000");
    }

    public EletronicConfiguration(String IPdev, int portadev, String IDdev, String IDcassa){
        super(IPdev,portadev);
        this.IDdev = IDdev;
        this.IDcassa = IDcassa;
        // The timeout stays at 0 until setTimeoutComando is called.
        this.TimeoutComando = 0;
    }

    public String getIPdev() {
        return ipAddress;
    }

    public int getPortadev() {
        return port;
    }

    public String getIDdev() {
        return IDdev;
    }

    public String getIDcassa() {
        return IDcassa;
    }

    public int getTimeoutComando() {
        return TimeoutComando;
    }

    public void setTimeoutComando(int timeoutComando) {
        TimeoutComando = timeoutComando;
    }
}
