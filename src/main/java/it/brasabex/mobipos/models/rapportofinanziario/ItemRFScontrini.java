/*
 * Holds the receipt summary: the euro total and count of receipts, the total pieces, and the count
 * and euro total of discounts. The no-argument constructor zeroes all five values so they can be
 * filled later. Each setter replaces its value rather than adding to it, so any summing is done by
 * the caller before setting.
 */
package it.brasabex.mobipos.models.rapportofinanziario;

public class ItemRFScontrini {

    private double totaleEuroScontrini;

    private int totaleNumeroScontrini;

    private double totalePezzi;

    private int totaleMovimentiSconti;

    private double totaleEuroSconti;

    public ItemRFScontrini() {
        this.totaleEuroScontrini = 0.0;
        this.totaleNumeroScontrini = 0;
        this.totalePezzi = 0.0;
        this.totaleMovimentiSconti = 0;
        this.totaleEuroSconti = 0.0;
    }

    /**
     * Takes the three receipt figures first and the two discount figures last. totaleEuroScontrini
     * and totalePezzi are both doubles, so passing them in swapped order still compiles and
     * silently mislabels the values.
     */
    public ItemRFScontrini(double totaleEuroScontrini, int totaleNumeroScontrini, double totalePezzi, int totaleMovimentiSconti, double totaleEuroSconti) {
        this.totaleEuroScontrini = totaleEuroScontrini;
        this.totaleNumeroScontrini = totaleNumeroScontrini;
        this.totalePezzi = totalePezzi;
        this.totaleMovimentiSconti = totaleMovimentiSconti;
        this.totaleEuroSconti = totaleEuroSconti;
    }

    public int getTotaleMovimentiSconti() {
        return totaleMovimentiSconti;
    }

    public void setTotaleMovimentiSconti(int totaleMovimentiSconti) {
        this.totaleMovimentiSconti = totaleMovimentiSconti;
    }

    public double getTotaleEuroSconti() {
        return totaleEuroSconti;
    }

    public void setTotaleEuroSconti(double totaleEuroSconti) {
        this.totaleEuroSconti = totaleEuroSconti;
    }

    public double getTotalePezzi() {
        return totalePezzi;
    }

    public void setTotalePezzi(double totalePezzi) {
        this.totalePezzi = totalePezzi;
    }

    public double getTotaleEuroScontrini() {
        return totaleEuroScontrini;
    }

    public void setTotaleEuroScontrini(double totaleEuroScontrini) {
        this.totaleEuroScontrini = totaleEuroScontrini;
    }

    public int getTotaleNumeroScontrini() {
        return totaleNumeroScontrini;
    }

    public void setTotaleNumeroScontrini(int totaleNumeroScontrini) {
        this.totaleNumeroScontrini = totaleNumeroScontrini;
    }

}
