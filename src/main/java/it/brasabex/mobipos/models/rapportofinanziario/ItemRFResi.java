/*
 * Holds a euro amount and a movement count, totaleMovimenti, as plain mutable state that callers
 * read and replace through the accessors.
 */
package it.brasabex.mobipos.models.rapportofinanziario;

public class ItemRFResi {

    private double totaleEuro;

    private int totaleMovimenti;

    /**
     * Both values start at zero, so an empty instance can be filled later through the setters.
     */
    public ItemRFResi() {
        this.totaleEuro = 0.0;
        this.totaleMovimenti = 0;
    }

    public ItemRFResi(double totaleEuro, int totaleMovimenti) {
        this.totaleEuro = totaleEuro;
        this.totaleMovimenti = totaleMovimenti;
    }

    public double getTotaleEuro() {
        return totaleEuro;
    }

    public void setTotaleEuro(double totaleEuro) {
        this.totaleEuro = totaleEuro;
    }

    public int getTotaleMovimenti() {
        return totaleMovimenti;
    }

    public void setTotaleMovimenti(int totaleMovimenti) {
        this.totaleMovimenti = totaleMovimenti;
    }

}
