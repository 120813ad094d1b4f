/*
 * Immutable value holding an id, the id of its parent categoria merceologica and a descrizione,
 * all fixed by the constructor and exposed only through getters.
 */
package it.brasabex.mobipos.models;

public class SottoCategoriaMerceologica {

    private final int id;
    private final int idCategoriaMerceologica;
    private final String descrizione;

    public SottoCategoriaMerceologica(int id, int idCategoriaMerceologica, String descrizione) {
        this.id = id;
        this.idCategoriaMerceologica = idCategoriaMerceologica;
        this.descrizione = descrizione;
    }

    public int getId() {
        return id;
    }

    public int getIdCategoriaMerceologica() {
        return idCategoriaMerceologica;
    }

    public String getDescrizione() {
        return descrizione;
    }

}
