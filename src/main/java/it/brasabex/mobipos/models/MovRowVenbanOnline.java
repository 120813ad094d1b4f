/*
 * Immutable line of a sales movement: id, code, description, VAT and barcode as strings, a type,
 * and quantity, price, discount, discounted price and total as doubles. Every value is stored as
 * given. The total is not recomputed from the quantity and the discounted price, so any
 * consistency between them depends on the caller.
 */
package it.brasabex.mobipos.models;

public class MovRowVenbanOnline {
    private final int id;
    private final String codice;
    private final String descrizione;
    private final String iva;
    private final String barcode;
    private final String tipo;
    private final double qty;
    private final double prezzo;
    private final double sconto;
    private final double prezzoScontato;
    private final double totale;

    /**
     * The five doubles are positional and come in the same order as the fields, so swapping two of
     * them compiles silently and mixes up the amounts.
     */
    public MovRowVenbanOnline(int id, String codice, String descrizione, String iva, String barcode, String tipo, double qty, double prezzo, double sconto, double prezzoScontato, double totale){
        this.id = id;
        this.codice = codice;
        this.descrizione = descrizione;
        this.iva = iva;
        this.barcode = barcode;
        this.tipo = tipo;
        this.qty = qty;
        this.prezzo = prezzo;
        this.sconto = sconto;
        this.prezzoScontato = prezzoScontato;
        this.totale = totale;
    }

    public int getId() {
        return id;
    }

    public String getCodice() {
        return codice;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getIva() {
        return iva;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getTipo() {
        return tipo;
    }

    public double getQty() {
        return qty;
    }

    public double getPrezzo() {
        return prezzo;
    }

    public double getSconto() {
        return sconto;
    }

    public double getPrezzoScontato() {
        return prezzoScontato;
    }

    public double getTotale() {
        return totale;
    }
}
