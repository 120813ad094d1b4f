package it.brasabex.mobipos.models;

import java.io.Serializable;

/**
 * A course of a table's order (id 0 is the immediate course).
 */
public class Turno implements Serializable {
    private final int id;
    private final String descrizione;

    public Turno(int id, String descrizione) {
        this.id = id;
        this.descrizione = descrizione;
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }
}
