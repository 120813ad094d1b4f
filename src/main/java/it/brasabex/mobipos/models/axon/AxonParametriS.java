/*
 * Immutable parameter set holding two drawer-opening codes and three amounts: imponibile reparto,
 * total per scontrino and daily total.
 */
package it.brasabex.mobipos.models.axon;

import it.brasabex.utilslibrary.Utils;

public class AxonParametriS {

    private final int aperturaCassetto1, aperturaCassetto2;
    private final double imponibileReparto, totScontrino, totGiornaliero;

    public AxonParametriS(int aperturaCassetto1, int aperturaCassetto2, double imponibileReparto, double totScontrino, double totGiornaliero) {
        this.aperturaCassetto1 = aperturaCassetto1;
        this.aperturaCassetto2 = aperturaCassetto2;
        this.imponibileReparto = imponibileReparto;
        this.totScontrino = totScontrino;
        this.totGiornaliero = totGiornaliero;
    }

    /**
     * Overload of equals: the drawer codes must match exactly, while each amount matches when
     * Utils.substract of the two values returns 0.
     */
    public boolean equals(AxonParametriS b) {
        return b != null
                && aperturaCassetto1 == b.aperturaCassetto1
                && aperturaCassetto2 == b.aperturaCassetto2
                && Utils.substract(imponibileReparto, b.imponibileReparto) == 0
                && Utils.substract(totScontrino, b.totScontrino) == 0
                && Utils.substract(totGiornaliero, b.totGiornaliero) == 0;
    }

    public int getAperturaCassetto1() {
        return aperturaCassetto1;
    }

    public int getAperturaCassetto2() {
        return aperturaCassetto2;
    }

    public double getImponibileReparto() {
        return imponibileReparto;
    }

    public double getTotScontrino() {
        return totScontrino;
    }

    public double getTotGiornaliero() {
        return totGiornaliero;
    }

}
