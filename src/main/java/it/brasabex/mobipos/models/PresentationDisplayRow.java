/*
 * Snapshot of a sale row for display. It takes the ECR description, type, quantity, prices and
 * discount from a RigaVenditaAbstract and derives a printable quantity and rounded totals from
 * them.
 */
package it.brasabex.mobipos.models;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;

public class PresentationDisplayRow {
    private final String descrizione, tipo;
    private final double qty, prezzo, prezzoScontato, sconto;

    public PresentationDisplayRow(String descrizione, String tipo, double qty, double prezzo, double prezzoScontato, double sconto) {
        this.descrizione = descrizione;
        this.tipo = tipo;
        this.qty = qty;
        this.prezzo = prezzo;
        this.prezzoScontato = prezzoScontato;
        this.sconto = sconto;
    }

    public PresentationDisplayRow(RigaVenditaAbstract riga) {
        this(riga.getDescrizioneProdottoEcr(), riga.getTipo(), riga.getQty(), riga.getPrezzo(), riga.getPrezzoScontato(), riga.getSconto());
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getTipo() {
        return tipo;
    }

    public double getQty() {
        return qty;
    }

    /**
     * Whole quantities print without decimals, so 2.0 gives "2", while 0.375 goes to
     * Utils.threeDecimalFormat.
     */
    public String getQtyToPrint() {
        return ((getQty() % 1) == 0 ? String.valueOf(Double.valueOf(getQty()).intValue()) : Utils.threeDecimalFormat(getQty()));
    }

    public double getPrezzo() {
        return prezzo;
    }

    public double getPrezzoScontato() {
        return prezzoScontato;
    }

    public double getSconto() {
        return sconto;
    }

    /**
     * For example, prezzo 1.99 and qty 3 give 5.97.
     */
    public double getTotale() {
        // Half-up to 2 decimals, like the sale rows and the weighed total on the display.
        return Precision.round(prezzo * qty, 2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Same rounding on the discounted price, so the totals before and after discount are each
     * rounded on their own rather than derived from one another.
     */
    public double getTotaleScontato() {
        return Precision.round(prezzoScontato * qty, 2, BigDecimal.ROUND_HALF_UP);
    }
}
