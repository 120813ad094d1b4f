/*
 * Immutable base for extras, holding an id, a display description and a separate kitchen
 * description; subclasses read the protected fields directly.
 */
package it.brasabex.mobipos.models.extra;

public abstract class ExtraAbstract {

    protected final long id;
    protected final String descrizione;
    protected final String descComanda;

    public ExtraAbstract(long id, String descrizione, String descComanda) {
        this.id = id;
        this.descrizione = descrizione;
        this.descComanda = descComanda;
    }

    public String getDescComanda() {
        return descComanda;
    }

    public long getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }
}
