/*
 * Holds the offer settings attached to a product: the kind of offer, a percentage, an amount in
 * euro, and whether the offer applies only to loyalty customers.
 */
package it.brasabex.mobipos.models.products;

public class PromozioneProdotto {


    public enum OffertaType {
        NESSUNA,
        PRENDIXPAGHIY,
        OFFERTAEURO,
        OFFERTAPERCENTUALE
    }

    private final OffertaType tipoOfferta;
    private final double percentualeSconto;
    private final double scontoEuro;
    private final boolean soloFidelizzati;

    public PromozioneProdotto(int tipoOfferta, double percentualeSconto, double scontoEuro, boolean soloFidelizzati) {
        // The int is used as an index into the enum constants: 0 gives NESSUNA and 3 gives
        // OFFERTAPERCENTUALE. A value outside 0..3 throws ArrayIndexOutOfBoundsException.
        // Reordering the constants changes the mapping.
        this.tipoOfferta = OffertaType.values()[tipoOfferta];
        this.percentualeSconto = percentualeSconto;
        this.scontoEuro = scontoEuro;
        this.soloFidelizzati = soloFidelizzati;
    }

    public OffertaType getTipoOfferta() {
        return tipoOfferta;
    }

    public double getPercentualeSconto() {
        return percentualeSconto;
    }

    public double getScontoEuro() {
        return scontoEuro;
    }

    public boolean isSoloFidelizzati() {
        return soloFidelizzati;
    }
}
