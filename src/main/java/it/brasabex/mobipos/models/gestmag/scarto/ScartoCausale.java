package it.brasabex.mobipos.models.gestmag.scarto;

import java.io.Serializable;

/**
 * A waste reason (tb_scarto_causali).
 */
public class ScartoCausale implements Serializable {
    private final int id;
    private final String descrizione;

    public ScartoCausale(int id, String descrizione) {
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
