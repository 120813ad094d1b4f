/*
 * Immutable sales row for one extra. It stores the raw quantity and euro value and works out its
 * share of a report total on request. Callers pass the report-wide totals to the percentage
 * methods, so the same row can be measured against any total.
 */
package it.brasabex.mobipos.models.rapportofinanziario;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;

public class ItemRFVenditaExtra {
    private final int idExtra;
    private final String descrizione;
    private final double pezziVenduti;
    private final double valoreEuro;

    public ItemRFVenditaExtra(int idExtra, String descrizione, double pezziVenduti, double valoreEuro) {
        this.idExtra = idExtra;
        this.descrizione = descrizione;
        this.pezziVenduti = pezziVenduti;
        this.valoreEuro = valoreEuro;
    }

    public int getIdExtra() {
        return idExtra;
    }

    public String getDescrizione() {
        return descrizione;
    }

    /**
     * Unlike the cashier and waiter rows, the text is not trimmed before Utils.substring shortens
     * it.
     */
    public String getDescrizione(int length){
        return Utils.substring(Utils.fixStringSf20(getDescrizione()),length);
    }

    public double getPezziVenduti() {
        return Precision.round(pezziVenduti, 3, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Gives the percentage of pzTot, rounded half-up to two decimals, e.g. 3 of 40 pieces gives
     * 7.5. A zero total returns 0. It uses the unrounded quantity, not getPezziVenduti.
     */
    public double getPezziVendutiPerc(double pzTot) {
        if (pzTot == 0)
            return 0;
        return Precision.round((pezziVenduti/pzTot)*100, 2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Same scheme for the euro value: 12.5 out of 250.0 gives 5.0, and a zero total returns 0.
     */
    public double getValoreVendutiPerc(double totEuro){
        if (totEuro == 0)
            return 0;
        return Precision.round((valoreEuro/totEuro)*100, 2, BigDecimal.ROUND_HALF_UP);
    }

    public double getValoreEuro() {
        return valoreEuro;
    }
}
