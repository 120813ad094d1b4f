/*
 * Holds display settings: on/off state, a TypeVisualizzazione mode, a hide time and a position
 * value. It can be built from typed values or from stored int codes, and the getters return the
 * values unchanged.
 */
package it.brasabex.mobipos.models.configurazione.puntocassa;

public class DisplayCf {

    public enum TypeVisualizzazione{
        LISTA,
        ADV,
        COMPATTA;

        @Override
        public String toString() {
            switch (this) {
                case ADV:
                    return "Adv (Solo immagini promozionali)";
                case COMPATTA:
                    return "Compatta (Immagini promozionali + Totale vendita + Ultimo rigo vendita)";
                // LISTA has no case of its own, so it is the constant that falls through to the
                // Estesa label.
                default:
                    return "Estesa (Immagini promozzionali + Dettaglio vendita)";
            }
        }
    }

    private boolean active;
    private TypeVisualizzazione typeVisualizzazione;
    private int timeToHide, posView;

    public DisplayCf(boolean active, TypeVisualizzazione typeVisualizzazione, int timeToHide, int posView) {
        this.active = active;
        this.typeVisualizzazione = typeVisualizzazione;
        this.timeToHide = timeToHide;
        this.posView = posView;
    }

    public DisplayCf(int active, int typeVisualizzazione, int timeToHide, int posView){
        // Only exactly 1 counts as active; 0, 2 or any other code gives false.
        this.active = active == 1;
        // Ordinal lookup: 0 is LISTA, 1 is ADV and 2 is COMPATTA. Any other code throws
        // ArrayIndexOutOfBoundsException.
        this.typeVisualizzazione = TypeVisualizzazione.values()[typeVisualizzazione];
        this.timeToHide = timeToHide;
        this.posView = posView;
    }

    public boolean isActive() {
        return active;
    }

    public TypeVisualizzazione getTypeVisualizzazione() {
        return typeVisualizzazione;
    }

    public int getTimeToHide() {
        return timeToHide;
    }

    public int getPosView() {
        return posView;
    }
}
