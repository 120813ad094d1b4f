/*
 * Immutable criteria for product documents: a price list plus causale, cashier and client ids.
 */
package it.brasabex.mobipos.models.filters;

import it.brasabex.mobipos.models.Listino;

public class FilterProdDoc {

    private final Listino listino;
    private final long idCausale;
    private final long idCassiere;
    private final long idCliente;

    public FilterProdDoc(Listino listino, long idCausale, long idCassiere, long idCliente) {
        this.listino = listino;
        this.idCausale = idCausale;
        this.idCassiere = idCassiere;
        this.idCliente = idCliente;
    }

    /**
     * Delegates to the price list, so a null listino throws NullPointerException here.
     */
    public long getIdListino() {
        return listino.getId();
    }

    public Listino getListino() {
        return listino;
    }

    public long getIdCausale() {
        return idCausale;
    }

    public long getIdCassiere() {
        return idCassiere;
    }

    public long getIdCliente() {
        return idCliente;
    }

}
