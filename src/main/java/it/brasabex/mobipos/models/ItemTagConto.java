/*
 * Immutable pair that ties a selected cash-point number to the selected ContiPuntoVendita account,
 * so both can be passed around as one object.
 */
package it.brasabex.mobipos.models;

public class ItemTagConto {
    private final int selectedPuntoCassa;
    private final ContiPuntoVendita selectedConto;

    public ItemTagConto(int selectedPuntoCassa, ContiPuntoVendita selectedConto) {
        this.selectedPuntoCassa = selectedPuntoCassa;
        this.selectedConto = selectedConto;
    }

    public int getSelectedPuntoCassa() {
        return selectedPuntoCassa;
    }

    public ContiPuntoVendita getSelectedConto() {
        return selectedConto;
    }
}
