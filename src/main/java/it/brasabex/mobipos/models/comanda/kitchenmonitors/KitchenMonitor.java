/*
 * Describes a kitchen monitor endpoint: the id, description and IP kept by ComandaBase plus a
 * network port.
 */
package it.brasabex.mobipos.models.comanda.kitchenmonitors;

import it.brasabex.mobipos.models.comanda.ComandaBase;

public class KitchenMonitor extends ComandaBase {

    private final int port;

    public KitchenMonitor(long id, String desc, String ip, int port) {
        super(id, desc, ip);
        this.port = port;
    }

    public int getPort() {
        return port;
    }

}
