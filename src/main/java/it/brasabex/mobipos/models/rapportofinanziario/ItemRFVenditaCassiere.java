/*
 * Immutable row for one cashier in a sales report. Every figure, including the percentages, the
 * receipt average and the receipt count, is worked out by the caller and passed to the
 * constructor. The getters return those values unchanged, with no rounding or derivation here.
 */
package it.brasabex.mobipos.models.rapportofinanziario;

import it.brasabex.utilslibrary.Utils;

public class ItemRFVenditaCassiere {
    private final int idCassiere;
    private final String nominativo;
    private final double pezziVenduti;
    private final double percPezziVenduti;
    private final double valoreEuro;
    private final double valorePerc;
    private final double mediaScontrini;
    private final int numeroScontrini;

    /**
     * Argument order matters: pieces, piece percentage, euro value, value percentage, then receipt
     * average and receipt count. Swapping two adjacent doubles still compiles.
     */
    public ItemRFVenditaCassiere(int idCassiere, String nominativo, double pezziVenduti,double percPezziVenduti, double valoreEuro,double valorePerc, double mediaScontrini, int numeroScontrini) {
        this.idCassiere = idCassiere;
        this.nominativo = nominativo;
        this.pezziVenduti = pezziVenduti;
        this.percPezziVenduti = percPezziVenduti;
        this.valoreEuro = valoreEuro;
        this.valorePerc = valorePerc;
        this.mediaScontrini = mediaScontrini;
        this.numeroScontrini = numeroScontrini;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    public String getNominativo() {
        return nominativo;
    }

    /**
     * The name goes through fixStringSf20, is trimmed, then is shortened with Utils.substring to
     * length, the same as the waiter row.
     */
    public String getNominativo(int length){
        return Utils.substring(Utils.fixStringSf20(nominativo).trim(),length);
    }

    public double getPezziVenduti() {
        return pezziVenduti;
    }

    public double getPercPezziVenduti() {
        return percPezziVenduti;
    }

    public double getValoreEuro() {
        return valoreEuro;
    }

    public double getValorePerc() {
        return valorePerc;
    }

    /**
     * Returned as supplied; this class never derives it from valoreEuro and numeroScontrini.
     */
    public double getMediaScontrini() {
        return mediaScontrini;
    }

    public int getNumeroScontrini() {
        return numeroScontrini;
    }
}
