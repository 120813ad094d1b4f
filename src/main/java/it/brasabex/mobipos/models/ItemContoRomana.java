/*
 * Holds one portion of a split sale: an amount linked to a generic sale line, two flags that start
 * false, and its own list of payments.
 */
package it.brasabex.mobipos.models;

import it.brasabex.mobipos.models.vendite.VenbanPayment;
import it.brasabex.mobipos.models.vendite.VenditaVoceGenerica;
import it.brasabex.utilslibrary.Precision;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ItemContoRomana {
    private double totale;
    private boolean selected, editTotale;
    private VenditaVoceGenerica venditaVoceGenerica;
    private ArrayList<VenbanPayment> formaPagamentos;

    public ItemContoRomana(double totale, VenditaVoceGenerica venditaVoceGenerica) {
        this.totale = totale;
        this.selected = false;
        this.editTotale = false;
        this.venditaVoceGenerica = venditaVoceGenerica;
        this.formaPagamentos = new ArrayList<>();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The stored amount keeps full precision, and rounding happens only on read: 33.3333 is
     * returned as 33.33.
     */
    public double getTotale() {
        return Precision.round(totale, 2, BigDecimal.ROUND_HALF_UP);
    }

    public void setTotale(double totale) {
        this.totale = totale;
    }

    public VenditaVoceGenerica getVenditaVoceGenerica() {
        return venditaVoceGenerica;
    }

    public void setVenditaVoceGenerica(VenditaVoceGenerica venditaVoceGenerica) {
        this.venditaVoceGenerica = venditaVoceGenerica;
    }

    public ArrayList<VenbanPayment> getFormaPagamentos() {
        return formaPagamentos;
    }

    /**
     * Replaces the list reference, so later edits to the passed list show up here.
     */
    public void setFormaPagamentos(ArrayList<VenbanPayment> formaPagamentos) {
        this.formaPagamentos = formaPagamentos;
    }

    public boolean isEditTotale() {
        return editTotale;
    }

    public void setEditTotale(boolean editTotale) {
        this.editTotale = editTotale;
    }

}
