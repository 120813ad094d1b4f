/*
 * Holds the criteria of an order search and turns them into the JSON body of a request. Subclasses
 * call super.getJSonObj() first and then add or replace keys, most often "orderStatus". The
 * ultimaRiga field works as a paging cursor: incrementRow moves it forward, resetLastRow sets it
 * back to 0, and getJSonObj sends it as "latestRow". getPlatformApi maps the concrete filter class
 * to a numeric platform code, which FilterItemOrdiniCalendar.getJSonObj(int) branches on.
 */
package it.brasabex.mobipos.models.filters.ordini;

import it.brasabex.mobipos.utils.DebugLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The int criteria use a negative value to mean "not set", and getJSonObj leaves such a criterion
 * out of the JSON; tipoPagamento is the exception and is also left out at 0.
 */
public abstract class FilterItemOrdiniAbstract {
    protected String numeroOrdine;
    protected int tipoPagamento;
    protected int statoOrdine;
    protected int tipoConsegna;
    protected int ultimaRiga;
    protected String daDataOrdine;
    protected String aDataOrdine;
    protected String daDataConsegna;
    protected String aDataConsegna;
    protected String cliente;

    public FilterItemOrdiniAbstract(String numeroOrdine, int tipoPagamento, int statoOrdine, int tipoConsegna, int ultimaRiga, String daDataOrdine, String aDataOrdine, String daDataConsegna, String aDataConsegna, String cliente) {
        this.numeroOrdine = numeroOrdine;
        this.tipoPagamento = tipoPagamento;
        this.statoOrdine = statoOrdine;
        this.tipoConsegna = tipoConsegna;
        this.ultimaRiga = ultimaRiga;
        this.daDataOrdine = daDataOrdine;
        this.aDataOrdine = aDataOrdine;
        this.daDataConsegna = daDataConsegna;
        this.aDataConsegna = aDataConsegna;
        this.cliente = cliente;
    }

    /**
     * Moves the paging cursor forward: a filter at 0 that gets incrementRow(20) sends latestRow 20
     * on the next request, and 40 after a second call.
     */
    public void incrementRow(int increment) {
        this.ultimaRiga += increment;
    }

    /**
     * Call this before a new search so paging starts again from the first row instead of the last
     * cursor.
     */
    public void resetLastRow() {
        this.ultimaRiga = 0;
    }

    public String getNumeroOrdine() {
        return numeroOrdine;
    }

    public void setNumeroOrdine(String numeroOrdine) {
        this.numeroOrdine = numeroOrdine;
    }

    public int getTipoPagamento() {
        return tipoPagamento;
    }

    public void setTipoPagamento(int tipoPagamento) {
        this.tipoPagamento = tipoPagamento;
    }

    public int getStatoOrdine() {
        return statoOrdine;
    }

    public void setStatoOrdine(int statoOrdine) {
        this.statoOrdine = statoOrdine;
    }

    public int getTipoConsegna() {
        return tipoConsegna;
    }

    public void setTipoConsegna(int tipoConsegna) {
        this.tipoConsegna = tipoConsegna;
    }

    public int getUltimaRiga() {
        return ultimaRiga;
    }

    public void setUltimaRiga(int ultimaRiga) {
        this.ultimaRiga = ultimaRiga;
    }

    public String getDaDataOrdine() {
        return daDataOrdine;
    }

    public void setDaDataOrdine(String daDataOrdine) {
        this.daDataOrdine = daDataOrdine;
    }

    public String getaDataOrdine() {
        return aDataOrdine;
    }

    public void setaDataOrdine(String aDataOrdine) {
        this.aDataOrdine = aDataOrdine;
    }

    public String getDaDataConsegna() {
        return daDataConsegna;
    }

    public void setDaDataConsegna(String daDataConsegna) {
        this.daDataConsegna = daDataConsegna;
    }

    public String getaDataConsegna() {
        return aDataConsegna;
    }

    public void setaDataConsegna(String aDataConsegna) {
        this.aDataConsegna = aDataConsegna;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    /**
     * The instanceof checks are tried in order, and anything that is not a Deliverect or
     * MenuDigitale filter gets 10, including Calendar, Estore and a null argument (instanceof on
     * null is false).
     */
    public static int getPlatformApi(FilterItemOrdiniAbstract fio) {
        if (fio instanceof FilterItemOrdiniDeliverect) {
            return 20;
        } else if (fio instanceof FilterItemOrdiniMenuDigitale) {
            return 30;
        } else {
            return 10;
        }
    }

    /**
     * The String criteria must be non-null, because isEmpty() on null throws a
     * NullPointerException that the JSONException catch does not handle; an empty string only
     * leaves the key out.
     */
    public JSONObject getJSonObj() {
        JSONObject obj = new JSONObject();
        try {
            if (!this.daDataOrdine.isEmpty())
                obj.put("fromDateOrder", this.daDataOrdine);
            if (!this.aDataOrdine.isEmpty())
                obj.put("toDateOrder", this.aDataOrdine);
            if (!this.daDataConsegna.isEmpty())
                obj.put("fromDateDelivery", this.daDataConsegna);
            if (!this.aDataConsegna.isEmpty())
                obj.put("toDateDelivery", this.aDataConsegna);

            if (!this.numeroOrdine.isEmpty())
                obj.put("orderNumber", this.numeroOrdine);
            if (this.tipoConsegna >= 0)
                obj.put("shipmentType", this.tipoConsegna);
            // Here the check is > 0, not >= 0, so a payment type of 0 is never sent.
            if (this.tipoPagamento > 0)
                obj.put("paymentType", this.tipoPagamento);
            // The status goes in as a one-element array, for example 3 becomes [3], so subclasses
            // can put a multi-status list under the same key.
            if (this.statoOrdine >= 0) {
                JSONArray arr = new JSONArray();
                arr.put(this.statoOrdine);
                obj.put("orderStatus", arr);
            }
            // "customer" and "latestRow" are put even when no other filter is set.
            obj.put("customer", this.cliente);

            obj.put("latestRow", this.ultimaRiga);
        } catch (JSONException ex) {
            DebugLogger.getInstance().writeException(ex);
        }

        return obj;
    }
}
