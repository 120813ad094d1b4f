/*
 * Holds one row per slot: a description, a total and a receipt count. All three are set at
 * construction and can be replaced through setters. The total is a float, so it carries less
 * precision than the double totals kept by classes such as ItemRFCamerieri.
 */
package it.brasabex.mobipos.models.rapportofinanziario;

public class ItemRFFasciaOraria {
    private String descrizione;
    private float totale;
    private int numScontrini;

    public ItemRFFasciaOraria(String descrizione, float totale, int numScontrini) {
        this.descrizione = descrizione;
        this.totale = totale;
        this.numScontrini = numScontrini;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public float getTotale() {
        return totale;
    }

    public void setTotale(float totale) {
        this.totale = totale;
    }

    public int getNumScontrini() {
        return numScontrini;
    }

    public void setNumScontrini(int numScontrini) {
        this.numScontrini = numScontrini;
    }
}
