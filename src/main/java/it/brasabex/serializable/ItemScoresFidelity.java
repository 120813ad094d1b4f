/*
 * Immutable serializable record of one fidelity card's points earned, used and available, plus the
 * two related dates as plain strings. All fields are set once in the constructor and only read
 * afterwards.
 */
package it.brasabex.serializable;

import java.io.Serializable;

/**
 * Classe che rappresenta il punteggio del singolo utente
 */
public class ItemScoresFidelity implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable; changing it makes
     * their deserialization fail with InvalidClassException.
     */
    private static final long serialVersionUID = 8417322597517767751L;

    private final long idFidelity;
    private final long puntiPresi;
    private final long puntiUsati;
    private final long puntiDisponibili;
    private final String dataPresi;
    private final String dataUsati;

    /**
     * Values are stored as passed. Nothing checks that available points equal earned minus used,
     * or that the date strings have any format.
     */
    public ItemScoresFidelity(long idFidelity, long puntiPresi, long puntiUsati, long puntiDisponibili,String dataPresi,String dataUsati) {
        this.idFidelity = idFidelity;
        this.puntiPresi = puntiPresi;
        this.puntiUsati = puntiUsati;
        this.puntiDisponibili = puntiDisponibili;
        this.dataPresi = dataPresi;
        this.dataUsati = dataUsati;
    }

    public long getIdFidelity() {
        return idFidelity;
    }

    public long getPuntiPresi() {
        return puntiPresi;
    }

    public long getPuntiUsati() {
        return puntiUsati;
    }

    public long getPuntiDisponibili() {
        return puntiDisponibili;
    }

    public String getDataPresi() {
        return dataPresi;
    }

    public String getDataUsati() {
        return dataUsati;
    }
}
