/*
 * Records an order whose comanda was printed, with the order id, cloud order type, delivery date
 * as text, display id and customer, all settable. getTimeConsegna turns the stored date text into
 * epoch milliseconds.
 */
package it.brasabex.mobipos.models.estore;

import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.util.Date;

public class OrdineStampatoComanda {

    private long idOrdine;
    private TipoOrdineCloud tipoOrdine;
    private String dataConsegna;
    private String displayId;
    private String cliente;

    /**
     * The parameter order puts cliente before displayId, unlike the field order, so callers must
     * pass the two strings in this sequence.
     */
    public OrdineStampatoComanda(long idOrdine, TipoOrdineCloud tipoOrdine, String dataConsegna, String cliente, String displayId) {
        this.idOrdine = idOrdine;
        this.tipoOrdine = tipoOrdine;
        this.dataConsegna = dataConsegna;
        this.displayId = displayId;
        this.cliente = cliente;
    }

    public long getIdOrdine() {
        return idOrdine;
    }

    public void setIdOrdine(long idOrdine) {
        this.idOrdine = idOrdine;
    }

    public TipoOrdineCloud getTipoOrdine() {
        return tipoOrdine;
    }

    public void setTipoOrdine(TipoOrdineCloud tipoOrdine) {
        this.tipoOrdine = tipoOrdine;
    }

    public String getDataConsegna() {
        return dataConsegna;
    }

    public void setDataConsegna(String dataConsegna) {
        this.dataConsegna = dataConsegna;
    }

    public String getCliente() {
        return cliente;
    }

    public String getDisplayId() {
        return displayId;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    
    public long getTimeConsegna() {
        // Starts at 1, so a failed parse returns 1 ms instead of a real time.
        long returnValue = 1;
        try {
            // Parses the trimmed text with the pattern from
            // DateController.getInternationalPattern. A null dataConsegna throws
            // NullPointerException here, and the catch below handles that as well.
            Date date = DateController.getInternationalPattern().parse(this.getDataConsegna().trim());
            returnValue = date.getTime();
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        return returnValue;
    }
}
