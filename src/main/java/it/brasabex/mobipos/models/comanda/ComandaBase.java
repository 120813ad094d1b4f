package it.brasabex.mobipos.models.comanda;

import java.io.Serializable;

/**
 * A device that receives order tickets (printer or kitchen monitor): id, description and address.
 */
public abstract class ComandaBase implements Serializable {
    protected final long id;
    protected final String descrizione;
    protected final String ipAddress;

    public ComandaBase(long id, String descrizione, String ipAddress) {
        this.id = id;
        this.descrizione = descrizione;
        this.ipAddress = ipAddress;
    }

    public long getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getIpAddress() {
        return ipAddress;
    }
}
