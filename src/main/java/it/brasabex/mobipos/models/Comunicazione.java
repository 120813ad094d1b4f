package it.brasabex.mobipos.models;

import java.io.Serializable;

/**
 * A message for the operators (tb_comunicazioni): title and text.
 */
public class Comunicazione implements Serializable {
    private final long id;
    private final String titolo;
    private final String descrizione;

    public Comunicazione(long id, String titolo, String descrizione) {
        this.id = id;
        this.titolo = titolo;
        this.descrizione = descrizione;
    }

    public long getId() {
        return id;
    }

    public String getTitolo() {
        return titolo;
    }

    public String getDescrizione() {
        return descrizione;
    }
}
