/*
 * Carries four integer settings for a menu item, covering variant configuration, rounding
 * configuration and fraction settings, passed through unchanged from the constructor to the
 * getters.
 */
package it.brasabex.mobipos.models.products.menu;

public class ItemCfFrazVar {

    private final int confVariante;
    private final int confArrondamento;
    private final int frazionato;
    private final int frazionamento;

    public ItemCfFrazVar(int confVariante, int confArrondamento, int frazionato, int frazionamento) {
        this.confVariante = confVariante;
        this.confArrondamento = confArrondamento;
        this.frazionato = frazionato;
        this.frazionamento = frazionamento;
    }

    public int getConfVariante() {
        return confVariante;
    }

    public int getConfArrondamento() {
        return confArrondamento;
    }

    public int getFrazionato() {
        return frazionato;
    }

    public int getFrazionamento() {
        return frazionamento;
    }
}
