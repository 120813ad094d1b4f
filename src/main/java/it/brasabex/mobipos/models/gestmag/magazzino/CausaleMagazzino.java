/*
 * Immutable warehouse movement reason made of an id, a description and a numeric movement type,
 * with a helper that reduces a list of reasons to their descriptions.
 */
package it.brasabex.mobipos.models.gestmag.magazzino;

import java.util.ArrayList;

public class CausaleMagazzino {
    private final long id;
    private final String descrizione;
    private final int tipoMovimento;

    public CausaleMagazzino(long id, String descrizione, int tipo) {
        this.id = id;
        this.descrizione = descrizione;
        this.tipoMovimento = tipo;
    }

    public long getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public int getTipoMovimento() {
        return tipoMovimento;
    }

    /**
     * Descriptions keep the input order, so index i of the result belongs to causali.get(i); an
     * empty input gives an empty list.
     */
    public static ArrayList<String> getArrayAdapter(ArrayList<CausaleMagazzino> causali) {
        ArrayList<String> listCausali = new ArrayList<>();
        for (CausaleMagazzino causale : causali)
            listCausali.add(causale.getDescrizione());
        return listCausali;
    }
}
