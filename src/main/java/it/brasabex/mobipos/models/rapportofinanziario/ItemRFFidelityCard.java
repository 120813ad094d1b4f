/*
 * Holds one row per card: the fidelityCard value, the nominativo, and float pezzi and totale. All
 * four come from the only constructor, and each has a setter that replaces it. There is no method
 * that adds to a value, so any summing is left to the caller before a setter is called.
 */
package it.brasabex.mobipos.models.rapportofinanziario;

public class ItemRFFidelityCard {
    private String fidelityCard;
    private String nominativo;
    private float pezzi;
    private float totale;

    public ItemRFFidelityCard(String fidelityCard, String nominativo, float pezzi, float totale) {
        this.fidelityCard = fidelityCard;
        this.nominativo = nominativo;
        this.pezzi = pezzi;
        this.totale = totale;
    }

    public String getFidelityCard() {
        return fidelityCard;
    }

    public void setFidelityCard(String fidelityCard) {
        this.fidelityCard = fidelityCard;
    }

    public String getNominativo() {
        return nominativo;
    }

    public void setNominativo(String nominativo) {
        this.nominativo = nominativo;
    }

    public float getPezzi() {
        return pezzi;
    }

    public void setPezzi(float pezzi) {
        this.pezzi = pezzi;
    }

    public float getTotale() {
        return totale;
    }

    public void setTotale(float totale) {
        this.totale = totale;
    }
}
