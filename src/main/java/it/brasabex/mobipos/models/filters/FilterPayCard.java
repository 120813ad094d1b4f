/*
 * Criteria for a paged card search: search text, a row counter, the card type and a balance class.
 * Constructors without a row set latestRow to -1, while resetLastRow sets it to 0 and incrementRow
 * adds to it. toJSONOBJ sends the trimmed text, the counter, a one- or two-letter type code and
 * the numeric balance value.
 */
package it.brasabex.mobipos.models.filters;

import it.brasabex.mobipos.evalue.PFidelityType;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterPayCard {

    private String search;
    private long latestRow;
    private PFidelityType fidelityType;
    private SaldoType saldo;

    public FilterPayCard(String search, long latestRow, PFidelityType type, SaldoType saldo) {
        this.search = search;
        this.latestRow = latestRow;
        fidelityType = type;
        this.saldo = saldo;
    }

    public FilterPayCard(String search, PFidelityType fidelityType) {
        this(search, -1, fidelityType, SaldoType.TUTTI);
    }

    public FilterPayCard(PFidelityType fidelityType) {
        this("", -1, fidelityType, SaldoType.TUTTI);
    }

    public FilterPayCard(PFidelityType fidelityType, SaldoType saldo) {
        this("", -1, fidelityType, saldo);
    }

    /**
     * The int balance goes through getByVal, so an unknown value becomes TUTTI.
     */
    public FilterPayCard(String search, long latestRow, PFidelityType fidelityType, int saldo) {
        this(search, latestRow, fidelityType, SaldoType.getByVal(saldo));
    }

    /**
     * The text is trimmed on every read; a null search throws NullPointerException here and in
     * toJSONOBJ.
     */
    public String getSearch() {
        return search.trim();
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public long getLatestRow() {
        return latestRow;
    }

    public void setLatestRow(long latestRow) {
        this.latestRow = latestRow;
    }

    public PFidelityType getFidelityType() {
        return fidelityType;
    }

    public void setFidelityType(PFidelityType fidelityType) {
        this.fidelityType = fidelityType;
    }

    public SaldoType getSaldo() {
        return saldo;
    }

    public void setSaldo(SaldoType saldo) {
        this.saldo = saldo;
    }

    public void setSaldo(int saldo) {
        this.saldo = SaldoType.getByVal(saldo);
    }

    public void resetLastRow() {
        latestRow = 0;
    }

    /**
     * Adds to the counter, e.g. from 0, two calls with 20 give 20 and then 40.
     */
    public void incrementRow(int valueToInc) {
        latestRow += valueToInc;
    }

    public JSONObject toJSONOBJ() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("search", search.trim());
        obj.put("latestRow", latestRow);
        // GIFT_CARD sends "gc"; every other type sends "p".
        obj.put("typeOfRequest", fidelityType.equals(PFidelityType.GIFT_CARD) ? "gc" : "p");
        obj.put("saldo", saldo.getVal());
        return obj;
    }

    public enum SaldoType {
        TUTTI(-1), DISATTIVE(0), ATTIVE(1), SALDOPOSITIVO(2), SALDONEGATIVO(3), SALDOZERO(4), NONMOV(5);
        private final int val;

        SaldoType(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }

        /**
         * Scans every constant for a matching val and falls back to TUTTI, e.g. 9 gives TUTTI with
         * val -1.
         */
        public static SaldoType getByVal(int val) {
            for (SaldoType symbolValue : values()) {
                if (symbolValue.getVal() == val) {
                    return symbolValue;
                }
            }
            return TUTTI;
        }
    }

}
