/*
 * Holds one payment form in the drawer: its id, a secondary flag, its total and whether it is
 * paid. CassettoPaymentStructure uses the id and the flag together as a key, and update changes
 * only paid and total, so the key is never modified.
 */
package it.brasabex.mobipos.models.cassetto;

public class CassettoPaymentItem {
    private boolean payed;
    private final long idForma;
    private final boolean isSecondaria;
    private double totale;

    public CassettoPaymentItem(boolean payed, long idForma, boolean isSecondaria, double totale) {
        this.payed = payed;
        this.idForma = idForma;
        this.isSecondaria = isSecondaria;
        this.totale = totale;
    }

    public void update(CassettoPaymentItem item) {
        this.payed = item.isPayed();
        this.totale = item.getTotale();
    }

    public boolean isPayed() {
        return payed;
    }

    public long getIdForma() {
        return idForma;
    }

    public boolean isSecondaria() {
        return isSecondaria;
    }

    public double getTotale() {
        return totale;
    }

    public void setTotale(double totale) {
        this.totale = totale;
    }
}
