/*
 * Describes one cash denomination: its face value, its drawable, and piece counts for the float
 * (fondo) and the drawer (cassetto). The counts stay mutable. Each device library has its own
 * constructor, and a plain constructor takes the value directly.
 */
package it.brasabex.mobipos.models.cassetto;

import it.brasabex.cashmaticalibray.maticdenomination.IMaticDenomination;
import it.brasabex.cimalibrary.denomination.ICimaDenomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.CassettoController;

public class ItemGACassetto {
    private int pzFondo, pzCassetto;
    private final double value;
    private final int srcImage;

    public ItemGACassetto(double value, int pzFondo, int pzCassetto){
        this.value = value;
        this.pzFondo = pzFondo;
        this.pzCassetto = pzCassetto;
        // With no denomination to map, the error drawable is used as the image.
        this.srcImage = R.drawable.ic_dialog_error;
    }

    public ItemGACassetto(IMaticDenomination denomination, int pzFondo, int pzCassetto){
        // The library value is divided by 100.0, so 200 becomes 2.0.
        this.value = denomination.getValue()/100.0;
        this.pzFondo = pzFondo;
        this.pzCassetto = pzCassetto;
        this.srcImage = CassettoController.getDrawableMoneta(denomination);
    }

    public ItemGACassetto(IDenomination denomination, int pzFondo, int pzCassetto){
        this.value = denomination.getValue()/100.0;
        this.pzFondo = pzFondo;
        this.pzCassetto = pzCassetto;
        this.srcImage = CassettoController.getDrawableMoneta(denomination);
    }

    public ItemGACassetto(ICimaDenomination denomination, int pzFondo, int pzCassetto){
        // Unlike the other two library constructors, the value is used without division.
        this.value = denomination.getValue();
        this.pzFondo = pzFondo;
        this.pzCassetto = pzCassetto;
        this.srcImage = CassettoController.getDrawableMoneta(denomination);
    }

    public int getSrcImage() {
        return srcImage;
    }

    public double getValue() {
        return value;
    }

    public int getPzFondo() {
        return pzFondo;
    }

    public void setPzFondo(int pzFondo) {
        this.pzFondo = pzFondo;
    }

    public int getPzCassetto() {
        return pzCassetto;
    }

    public void setPzCassetto(int pzCassetto) {
        this.pzCassetto = pzCassetto;
    }
}
