/*
 * Immutable pairing of a PuntoCassa with an integer tipo, both fixed at construction.
 */
package it.brasabex.mobipos.models;

public class TagContoMenu {

    private final PuntoCassa puntoCassa;
    private final int tipo;

    public TagContoMenu(PuntoCassa puntoCassa, int tipo) {
        this.puntoCassa = puntoCassa;
        this.tipo = tipo;
    }

    public PuntoCassa getPuntoCassa() {
        return puntoCassa;
    }

    public int getTipo() {
        return tipo;
    }

}
