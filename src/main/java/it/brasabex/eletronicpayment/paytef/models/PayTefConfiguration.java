/*
 * Supplies the host and port of the payment terminal service and builds its HTTP base URL from
 * them.
 */
package it.brasabex.eletronicpayment.paytef.models;

import java.util.Locale;

public interface PayTefConfiguration {

    String getIP();
    int getPort();

    public static final int DEFAULT_PORT = 8887;

    public static final String FORMAT_PROTOCOLO = "http://%s:%d";

    default String getEndPoint(){
        return String.format(Locale.getDefault(),PayTefConfiguration.FORMAT_PROTOCOLO, this.getIP(), this.getPort());
    }
}
