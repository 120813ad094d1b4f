/*
 * One payment line of a sale, with its amount, quantity, taglioMinimo and type codes. id, the two
 * payment-form strings, codiceEcr, corrispettivoNonRiscosso and tipoPagamento are final, while
 * idVenban, importo, importoStampa, qty and taglioMinimo can change through setters. toJSONObject
 * writes ten fields under keys named like the constructor parameters.
 */
package it.brasabex.mobipos.models.vendite;

import it.brasabex.mobipos.utils.DebugLogger;

import java.io.Serializable;

import org.json.JSONObject;

public class VenbanPayment implements Serializable {

    private final long id;
    private long idVenban;
    private final String formaPagamento;
    private final int codiceEcr;
    private final String formaPagamentoPrimaria;
    private final int corrispettivoNonRiscosso;
    private double importo;
    /**
     * Not a constructor parameter, so it stays 0.0 until setImportoStampa is called, and
     * toJSONObject leaves it out.
     */
    private double importoStampa;
    private int qty;
    private double taglioMinimo;
    private final int tipoPagamento;

    /**
     * Parameters match by position only, and importo sits fourth, between formaPagamento and
     * codiceEcr, unlike the field order; swapping neighbouring ints such as codiceEcr and
     * corrispettivoNonRiscosso still compiles.
     */
    public VenbanPayment(long id, long idVenban, String formaPagamento, double importo, int codiceEcr, String formaPagamentoPrimaria, int corrispettivoNonRiscosso, int qty, double taglioMinimo, int tipoPagamento) {
        this.id = id;
        this.idVenban = idVenban;
        this.formaPagamento = formaPagamento;
        this.codiceEcr = codiceEcr;
        this.formaPagamentoPrimaria = formaPagamentoPrimaria;
        this.corrispettivoNonRiscosso = corrispettivoNonRiscosso;
        this.importo = importo;
        this.qty = qty;
        this.taglioMinimo = taglioMinimo;
        this.tipoPagamento = tipoPagamento;
    }

    public int getTipoPagamento() {
        return tipoPagamento;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public double getTaglioMinimo() {
        return taglioMinimo;
    }

    public void setTaglioMinimo(double taglioMinimo) {
        this.taglioMinimo = taglioMinimo;
    }

    public int getCorrispettivoNonRiscosso() {
        return corrispettivoNonRiscosso;
    }

    public long getId() {
        return id;
    }

    public long getIdVenban() {
        return idVenban;
    }

    public void setIdVenban(long idVenban) {
        this.idVenban = idVenban;
    }

    public String getFormaPagamento() {
        return formaPagamento;
    }

    public int getCodiceEcr() {
        return codiceEcr;
    }

    public double getImportoStampa() {
        return importoStampa;
    }

    public void setImportoStampa(double importoStampa) {
        this.importoStampa = importoStampa;
    }

    public double getImporto() {
        return importo;
    }

    public void setImporto(double importo) {
        this.importo = importo;
    }

    public String getFormaPagamentoPrimaria() {
        return formaPagamentoPrimaria;
    }

    /**
     * Any exception while filling the object is logged through DebugLogger and makes the whole
     * result null, so callers must check for it. For example, an importo of NaN makes put throw
     * JSONException, and the payment serializes to null.
     */
    public JSONObject toJSONObject(){
        try{
            JSONObject object = new JSONObject();
            object.put("id",getId());
            object.put("idVenban",getIdVenban());
            object.put("formaPagamento",getFormaPagamento());
            object.put("importo", getImporto());
            object.put("codiceEcr",getCodiceEcr());
            object.put("formaPagamentoPrimaria",getFormaPagamentoPrimaria());
            object.put("corrispettivoNonRiscosso",getCorrispettivoNonRiscosso());
            object.put("qty",getQty());
            object.put("taglioMinimo",getTaglioMinimo());
            object.put("tipoPagamento",getTipoPagamento());
            return object;
        }catch (Exception e){
            DebugLogger.getInstance().writeException(e);
            return null;
        }
    }
}
