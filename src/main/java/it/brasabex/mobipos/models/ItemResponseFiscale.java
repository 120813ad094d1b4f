/*
 * Holds the result a fiscal operation returns: a matricola string, zReport and operation numbers,
 * a refund total, change, a printed flag and a JSONArray of refund data. Setters store raw
 * doubles, while the two amount getters round on every read. The elimina-code error flag is stored
 * inverted and read through haveErrorEliminaCode.
 */
package it.brasabex.mobipos.models;

import it.brasabex.utilslibrary.Precision;

import java.math.BigDecimal;

import org.json.JSONArray;

public class ItemResponseFiscale {
    private String matricola;
    private int zReport;
    private int numeroOperazione;
    private double totaleReso;
    private double resto;
    private boolean stampato;
    private JSONArray refundArray;
    private boolean errorEliminaCode;

    public ItemResponseFiscale(String matricola, int zReport, int numeroOperazione, double totaleReso, double resto, int stampatoCode, JSONArray refundArray){
        this.matricola = matricola;
        this.zReport = zReport;
        this.numeroOperazione = numeroOperazione;
        this.totaleReso = totaleReso;
        this.resto = resto;
        // Only a code of exactly 1 counts as printed; 0, 2 or any negative code all give false.
        this.stampato = stampatoCode == 1;
        this.refundArray = refundArray;
        // Starts true, so haveErrorEliminaCode reports no error until setErrorEliminaCode(false)
        // is called.
        this.errorEliminaCode = true;
    }

    public String getMatricola() {
        return matricola;
    }

    public void setMatricola(String matricola) {
        this.matricola = matricola;
    }

    public int getzReport() {
        return zReport;
    }

    public void setzReport(int zReport) {
        this.zReport = zReport;
    }

    public int getNumeroOperazione() {
        return numeroOperazione;
    }

    public void setNumeroOperazione(int numeroOperazione) {
        this.numeroOperazione = numeroOperazione;
    }

    public double getTotaleReso() {
        // Rounds with Precision.round to scale 2 in half-up mode on each call and leaves the field
        // unchanged, so a value set through setTotaleReso is stored unrounded.
        return Precision.round(totaleReso, 2, BigDecimal.ROUND_HALF_UP);
    }

    public void setTotaleReso(double totaleReso) {
        this.totaleReso = totaleReso;
    }

    public double getResto() {
        return Precision.round(resto, 2, BigDecimal.ROUND_HALF_UP);
    }

    public void setResto(double resto) {
        this.resto = resto;
    }

    public void setRefundArray(JSONArray refundArray) {
        this.refundArray = refundArray;
    }

    public boolean getStampato() {
        return stampato;
    }

    public void setStampato(boolean stampato) {
        this.stampato = stampato;
    }

    public JSONArray getRefundArray() {
        return refundArray;
    }

    public boolean haveErrorEliminaCode() {
        // Returns the negation of the field: a fresh object gives false, and it becomes true only
        // after setErrorEliminaCode(false).
        return !errorEliminaCode;
    }

    public void setErrorEliminaCode(boolean errorEliminaCode) {
        this.errorEliminaCode = errorEliminaCode;
    }
}
