/*
 * Stores a unit of measure: its id, code, description and how many decimals its quantities use.
 */
package it.brasabex.mobipos.models.products;

public class Uom {

    private final int id;
    private final String codice;
    private final String descrizione;
    /**
     * Number of decimals for quantities in this unit.
     */
    private final int decimali;

    public Uom(int id, String codice, String descrizione, int decimali) {
        this.id = id;
        this.codice = codice;
        this.descrizione = descrizione;
        this.decimali = decimali;
    }

    public int getId() {
        return id;
    }

    public String getCodice() {
        return codice;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public int getDecimali() {
        return decimali;
    }
}
