/*
 * Immutable report row that pairs a description with a total amount and a count (battute), all
 * supplied by the caller.
 */
package it.brasabex.mobipos.models.rapportofinanziario;

import it.brasabex.utilslibrary.Utils;

public class ItemRFVenditaMance {

    private final String descrizione;
    private final double totale;
    private final int battute;

    public ItemRFVenditaMance(String descrizione, double totale, int battute) {
        this.descrizione = descrizione;
        this.totale = totale;
        this.battute = battute;
    }

    public String getDescrizione() {
        return descrizione;
    }

    /**
     * The description goes through fixStringSf20 and is cut to length with Utils.substring,
     * without trimming.
     */
    public String getDescrizione(int length){
        return Utils.substring(Utils.fixStringSf20(getDescrizione()),length);
    }

    public double getTotale() {
        return totale;
    }

    public int getBattute() {
        return battute;
    }
}
