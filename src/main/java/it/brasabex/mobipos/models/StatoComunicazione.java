/*
 * Immutable record tying a comunicazione id (a long) to a cassiere id with a sync value, all set
 * once in the constructor; sync is kept as a raw int with no conversion.
 */
package it.brasabex.mobipos.models;

public class StatoComunicazione {

    private final int id;
    private final long idComunicazione;
    private final int idCassiere;
    private final int sync;

    public StatoComunicazione(int id, long idComunicazione, int idCassiere, int sync) {
        this.id = id;
        this.idComunicazione = idComunicazione;
        this.idCassiere = idCassiere;
        this.sync = sync;
    }

    public int getId() {
        return id;
    }

    public long getIdComunicazione() {
        return idComunicazione;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    public int getSync() {
        return sync;
    }

}
