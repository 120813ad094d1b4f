/*
 * Holds one row per payment type: its name, a float amount, a receipt count, an int
 * corrispettivoNonPagato and two flags. Every value is set in the constructor. isPrimaria has no
 * setter and keeps its constructed value, while every other field can be replaced.
 */
package it.brasabex.mobipos.models.rapportofinanziario;

import it.brasabex.utilslibrary.Utils;

public class ItemRFFormePagamento {
    private String tipoPagamento;
    private float valore;
    private int numScontrini;
    /**
     * Kept as an int rather than a boolean, and its getter returns it unchanged.
     */
    private int corrispettivoNonPagato;
    private boolean isPrimaria;
    private boolean oneLevelPayment;

    public ItemRFFormePagamento(String tipoPagamento, float valore, int numScontrini, int corrispettivoNonPagato, boolean isPrimaria, boolean oneLevelPayment) {
        this.tipoPagamento = tipoPagamento;
        this.valore = valore;
        this.numScontrini = numScontrini;
        this.corrispettivoNonPagato = corrispettivoNonPagato;
        this.isPrimaria = isPrimaria;
        this.oneLevelPayment = oneLevelPayment;
    }

    public int getCorrispettivoNonPagato() {
        return corrispettivoNonPagato;
    }

    public void setCorrispettivoNonPagato(int corrispettivoNonPagato) {
        this.corrispettivoNonPagato = corrispettivoNonPagato;
    }

    public String getTipoPagamento() {
        return tipoPagamento;
    }

    /**
     * Trims tipoPagamento and then passes it to Utils.substring with the given length. A null
     * tipoPagamento throws NullPointerException at trim, whereas the getter without a length
     * simply returns null.
     */
    public String getTipoPagamento(int substring) {
        return Utils.substring(tipoPagamento.trim(), substring);
    }

    public void setTipoPagamento(String tipoPagamento) {
        this.tipoPagamento = tipoPagamento;
    }

    public float getValore() {
        return valore;
    }

    public void setValore(float valore) {
        this.valore = valore;
    }

    public int getNumScontrini() {
        return numScontrini;
    }

    public void setNumScontrini(int numScontrini) {
        this.numScontrini = numScontrini;
    }

    public boolean isOneLevelPayment() {
        return oneLevelPayment;
    }

    public void setOneLevelPayment(boolean oneLevelPayment) {
        this.oneLevelPayment = oneLevelPayment;
    }

    public boolean isPrimaria() {
        return isPrimaria;
    }

}
