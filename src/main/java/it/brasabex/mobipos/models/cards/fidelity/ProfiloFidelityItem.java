/*
 * Immutable reward step of a loyalty profile that pairs a point count with a discount or a prize
 * product. FidelitySaleObject reads these values when it builds its winner messages.
 */
package it.brasabex.mobipos.models.cards.fidelity;

import it.brasabex.mobipos.evalue.PFidelityType;
import it.brasabex.mobipos.models.products.Prodotto;

public class ProfiloFidelityItem {

    private final int id, puntiAssegnati;
    private final double sconto;
    private final Prodotto premio;
    private final PFidelityType type;

    public ProfiloFidelityItem(int id, int puntiAssegnati, double sconto, Prodotto premio, PFidelityType tipo) {
        this.id = id;
        this.puntiAssegnati = puntiAssegnati;
        this.sconto = sconto;
        this.premio = premio;
        this.type = tipo;
    }

    public int getId() {
        return id;
    }

    public int getPuntiAssegnati() {
        // Value-accumulation profiles report 0 points here, whatever count was stored at
        // construction.
        return type.equals(PFidelityType.ACCUMULO_VALORE_QTA) ? 0 : puntiAssegnati;
    }

    public double getSconto() {
        return sconto;
    }

    public Prodotto getPremio() {
        return premio;
    }
}
