/*
 * Counts the pieces held for one cash Denominazione. The denomination is fixed while pezzi can
 * change, and getTotale computes the value again from both on every call.
 */
package it.brasabex.mobipos.models;

import it.brasabex.mobipos.evalue.Denominazione;
import it.brasabex.utilslibrary.Precision;

import java.math.BigDecimal;

public class TagliContanti {

    private final Denominazione denominazione;
    /**
     * The only mutable field; getTotale reads it on each call, so a change through setPezzi shows
     * up in the next total.
     */
    private int pezzi;

    public TagliContanti(Denominazione denominazione, int pezzi) {
        this.denominazione = denominazione;
        this.pezzi = pezzi;
    }

    public Denominazione getDenominazione() {
        return denominazione;
    }

    public int getPezzi() {
        return pezzi;
    }

    public void setPezzi(int pezzi) {
        this.pezzi = pezzi;
    }

    /**
     * Pieces times the face value, rounded half up to 2 decimals; e.g. 3 pieces of
     * 0.10 give 0.30, not 0.30000000000000004.
     */
    public double getTotale() {
        return Precision.round(pezzi * denominazione.getValore(), 2, BigDecimal.ROUND_HALF_UP);
    }

}
