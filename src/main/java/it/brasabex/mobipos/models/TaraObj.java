/*
 * Mutable pair of a tara value and a bloccaTara flag. Both are set in the constructor and can be
 * changed later through their setters.
 */
package it.brasabex.mobipos.models;

import java.io.Serializable;

public class TaraObj implements Serializable {

    private static final long serialVersionUID = -8924251172964281755L;
    private double tara;
    private boolean bloccaTara;

    public TaraObj(double tara, boolean bloccaTara){
        this.tara = tara;
        this.bloccaTara = bloccaTara;
    }

    public double getTara() {
        return tara;
    }

    public void setTara(double tara) {
        this.tara = tara;
    }

    public boolean isBloccaTara() {
        return bloccaTara;
    }

    public void setBloccaTara(boolean bloccaTara) {
        this.bloccaTara = bloccaTara;
    }

}
