/*
 * Immutable IVA entry holding a row, a natura code and a rate. Equality compares the rate through
 * Utils.substract, matching when the result is 0.
 */
package it.brasabex.mobipos.models.axon;

import it.brasabex.utilslibrary.Utils;

public class AxonIva {

    private final int row, natura;
    private final double iva;

    public AxonIva(int row, int natura, double iva) {
        this.row = row;
        this.natura = natura;
        this.iva = iva;
    }

    public int getRow() {
        return row;
    }

    public int getNatura() {
        return natura;
    }

    public double getIva() {
        return iva;
    }

    /**
     * Overload of equals, used only when the argument's static type is AxonIva.
     */
    public boolean equals(AxonIva obj) {
        return obj != null && row == obj.row && natura == obj.natura && Utils.substract(iva, obj.iva) == 0;
    }

}
