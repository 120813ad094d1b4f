/*
 * Holds a euro amount and a count as plain mutable state, with no arithmetic of its own. Callers
 * read and replace both values only through the accessors.
 */
package it.brasabex.mobipos.models.rapportofinanziario;

public class ItemRFServizio {

    private double totaleEuro;

    private int totaleNumero;

    /**
     * Both values start at zero, so an empty instance can be filled later through the setters.
     */
    public ItemRFServizio() {
        this.totaleEuro = 0.0;
        this.totaleNumero = 0;
    }

    public ItemRFServizio(double totaleEuro, int totaleNumero) {
        this.totaleEuro = totaleEuro;
        this.totaleNumero = totaleNumero;
    }

    public double getTotaleEuro() {
        return totaleEuro;
    }

    public void setTotaleEuro(double totaleEuro) {
        this.totaleEuro = totaleEuro;
    }

    public int getTotaleNumero() {
        return totaleNumero;
    }

    public void setTotaleNumero(int totaleNumero) {
        this.totaleNumero = totaleNumero;
    }
}
