/*
 * Holds one immutable row per day description, with issued and collected totals and their receipt
 * counts. Every numeric getter returns the absolute value, so a row stored with negative figures
 * reads as positive.
 */
package it.brasabex.mobipos.models.rapportofinanziario;

public class ItemRFPayCardGiorni {
    private final String descrizione;
    private final float totaleEmessi;
    private final float totaleRiscossi;
    private final int numScontriniEmessi;
    private final int numScontriniRiscossi;

    public ItemRFPayCardGiorni(String descrizione, float totaleEmessi, float totaleRiscossi, int numScontriniEmessi, int numScontriniRiscossi) {
        this.descrizione = descrizione;
        this.totaleEmessi = totaleEmessi;
        this.totaleRiscossi = totaleRiscossi;
        this.numScontriniEmessi = numScontriniEmessi;
        this.numScontriniRiscossi = numScontriniRiscossi;
    }

    public String getDescrizione() {
        return descrizione;
    }

    /**
     * A stored value of -25.5 reads as 25.5. For the two int getters, Math.abs(Integer.MIN_VALUE)
     * stays negative, because its positive counterpart does not fit in an int.
     */
    public float getTotaleEmessi() {
        return Math.abs(totaleEmessi);
    }

    public float getTotaleRiscossi() {
        return Math.abs(totaleRiscossi);
    }

    public int getNumScontriniEmessi() {
        return Math.abs(numScontriniEmessi);
    }

    public int getNumScontriniRiscossi() {
        return Math.abs(numScontriniRiscossi);
    }
}
