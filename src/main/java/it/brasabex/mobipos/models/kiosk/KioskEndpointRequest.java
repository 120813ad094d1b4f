/*
 * Immutable value that pairs an order id with an endpoint string and a port number; all three are
 * fixed in the constructor and exposed only through getters.
 */
package it.brasabex.mobipos.models.kiosk;

public class KioskEndpointRequest {
    private final long idOrdine;
    private final String endpoint;
    private final int port;

    public KioskEndpointRequest(long idOrdine, String endpoint, int port) {
        this.idOrdine = idOrdine;
        this.endpoint = endpoint;
        this.port = port;
    }

    public long getIdOrdine() {
        return idOrdine;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public int getPort() {
        return port;
    }

}
