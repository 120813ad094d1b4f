package it.brasabex.mobipos.models.rapportofinanziario;

import java.io.Serializable;

/**
 * Cancelled receipts of the financial report: how many, their total and pieces.
 */
public class ItemRFAnnulli implements Serializable {
    private int numero;
    private double totale;
    private double totalePezzi;

    public ItemRFAnnulli() {
    }

    public ItemRFAnnulli(int numero, double totale, double totalePezzi) {
        this.numero = numero;
        this.totale = totale;
        this.totalePezzi = totalePezzi;
    }

    public int getNumero() {
        return numero;
    }

    public double getTotale() {
        return totale;
    }

    public double getTotalePezzi() {
        return totalePezzi;
    }
}
