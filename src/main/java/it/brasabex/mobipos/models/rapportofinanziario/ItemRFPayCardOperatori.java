/*
 * Holds one immutable row per cashier: id, nominativo, issued and collected totals, and the issued
 * and collected counts. Every value is fixed by the constructor, and no setters exist.
 */
package it.brasabex.mobipos.models.rapportofinanziario;

public class ItemRFPayCardOperatori {

    private final int idCassiere;
    private final String nominativo;
    private final float totaleEmessi;
    private final float totaleRiscossi;
    private final int numGiftCardEmessi;
    private final int numGiftCardRiscossi;

    public ItemRFPayCardOperatori(int idCassiere, String nominativo, float totaleEmessi, float totaleRiscossi, int numGiftCardEmessi, int numGiftCardRiscossi) {
        this.idCassiere = idCassiere;
        this.nominativo = nominativo;
        this.totaleEmessi = totaleEmessi;
        this.totaleRiscossi = totaleRiscossi;
        this.numGiftCardEmessi = numGiftCardEmessi;
        this.numGiftCardRiscossi = numGiftCardRiscossi;
    }

    public String getNominativo() {
        return nominativo;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    /**
     * The two totals come back as absolute values, so -40.0 reads as 40.0. The two counts are
     * returned exactly as stored, sign included.
     */
    public float getTotaleEmessi() {
        return Math.abs(totaleEmessi);
    }

    public float getTotaleRiscossi() {
        return Math.abs(totaleRiscossi);
    }

    public int getNumGiftCardEmessi() {
        return numGiftCardEmessi;
    }

    public int getNumGiftCardRiscossi() {
        return numGiftCardRiscossi;
    }

}
