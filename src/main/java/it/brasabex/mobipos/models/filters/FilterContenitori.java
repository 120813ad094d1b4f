/*
 * Immutable filter on barcode or description text, a preparation state and an onlyInterested flag.
 */
package it.brasabex.mobipos.models.filters;

import it.brasabex.mobipos.evalue.StatoPreparazioneType;

public class FilterContenitori {
    
    private final String descBarcode;
    private final StatoPreparazioneType stato;
    private final boolean onlyInterested;
    
    /**
     * Copies all three fields from another filter; a null argument throws NullPointerException.
     */
    public FilterContenitori(FilterContenitori filterContenitori) {
        this(filterContenitori.getDescBarcode(), 
                filterContenitori.getStato(),
                filterContenitori.isOnlyInterested());
    }
    
    public FilterContenitori(String descBarcode, StatoPreparazioneType stato, boolean onlyInterested) {
        this.descBarcode = descBarcode;
        this.stato = stato;
        this.onlyInterested = onlyInterested;
    }
    
    /**
     * onlyInterested defaults to false.
     */
    public FilterContenitori(String descBarcode, StatoPreparazioneType stato) {
        this(descBarcode, stato, false);
    }

    public String getDescBarcode() {
        return descBarcode;
    }

    public StatoPreparazioneType getStato() {
        return stato;
    }

    public boolean isOnlyInterested() {
        return onlyInterested;
    }
}
