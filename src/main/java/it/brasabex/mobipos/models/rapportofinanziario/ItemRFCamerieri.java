/*
 * Collects sales figures. totaleVenduto can only grow, through addTotaleVenduto, while
 * totaleCoperti, pezzi and pezziCoperto are replaced through their setters. The no-argument
 * constructor zeroes all four, so a caller can start empty and add figures one at a time.
 */
package it.brasabex.mobipos.models.rapportofinanziario;

public class ItemRFCamerieri {
    private double totaleVenduto;

    private double totaleCoperti;

    private double pezzi;

    private int pezziCoperto;

    public ItemRFCamerieri() {
        this.totaleVenduto = 0.0;
        this.totaleCoperti = 0.0;
        this.pezzi = 0.0;
        this.pezziCoperto = 0;
    }

    public ItemRFCamerieri(double totaleVenduto, double totaleCoperti, double pezzi, int pezziCoperto) {
        this.totaleVenduto = totaleVenduto;
        this.totaleCoperti = totaleCoperti;
        this.pezzi = pezzi;
        this.pezziCoperto = pezziCoperto;
    }

    public double getTotaleVenduto() {
        return totaleVenduto;
    }

    /**
     * Adds to the current value instead of replacing it: starting at 0.0, adding 12.5 and then 7.5
     * leaves 20.0. There is no setter, so the only way to reset the total is a new instance.
     */
    public void addTotaleVenduto(double totaleVenduto){
        this.totaleVenduto += totaleVenduto;
    }

    public double getTotaleCoperti() {
        return totaleCoperti;
    }

    public void setTotaleCoperti(double totaleCoperti) {
        this.totaleCoperti = totaleCoperti;
    }

    public double getPezzi() {
        return this.pezzi;
    }

    public void setPezzi(double pezzi){
        this.pezzi = pezzi;
    }

    public int getPezziCoperto() {
        return this.pezziCoperto;
    }

    public void setPezziCoperto(int pezziCoperto){
        this.pezziCoperto = pezziCoperto;
    }
}
