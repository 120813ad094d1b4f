/*
 * Holds a euro amount and a count, numero, as plain mutable state that callers read and replace
 * only through the accessors.
 */
package it.brasabex.mobipos.models.rapportofinanziario;

public class ItemRFFatture {

    private double totaleEuro;

    private int numero;

    /**
     * Starts both values at zero, so the setters can fill them later.
     */
    public ItemRFFatture() {
        this.totaleEuro = 0.0;
        this.numero = 0;
    }

    public ItemRFFatture(double totaleEuro, int numero) {
        this.totaleEuro = totaleEuro;
        this.numero = numero;
    }

    public double getTotaleEuro() {
        return totaleEuro;
    }

    public void setTotaleEuro(double totaleEuro) {
        this.totaleEuro = totaleEuro;
    }

    public int getNumero() {
        return numero;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }
}
