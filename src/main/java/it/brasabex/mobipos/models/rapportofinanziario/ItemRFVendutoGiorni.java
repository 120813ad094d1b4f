/*
 * Immutable row that pairs a description with a total and a receipt count.
 */
package it.brasabex.mobipos.models.rapportofinanziario;

public class ItemRFVendutoGiorni {

    private final String descrizione;
    /**
     * The total is a float, unlike the double amounts in the other report rows, so it keeps less
     * precision.
     */
    private final float totale;
    private final int numScontrini;

    public ItemRFVendutoGiorni(String descrizione, float totale, int numScontrini) {
        this.descrizione = descrizione;
        this.totale = totale;
        this.numScontrini = numScontrini;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public float getTotale() {
        return totale;
    }

    public int getNumScontrini() {
        return numScontrini;
    }
}
