/*
 * Immutable reparto definition: row, iva and natura codes, classificazione, categoria,
 * descrizione, three prices and eight flags. Flags can be given as booleans or as integers, where
 * only 1 is true. The ...ToString methods write them back as "1" or "0".
 */
package it.brasabex.mobipos.models.axon;

import it.brasabex.utilslibrary.Utils;

public class AxonReparto {

    private final int row, iva, natura, classificazione, categoria;
    private final String descrizione;
    private final double prezzo1, prezzo2, prezzoMax;
    private final boolean flag1, flag2, flag3, flag4, flag5, flag6, flag7, flagOmaggio;

    /**
     * Delegates to the boolean constructor; any value other than 1 becomes false, e.g. flagOmaggio
     * 2 is stored as false.
     */
    public AxonReparto(int row, int iva, int natura, int classificazione, int categoria, String descrizione, double prezzo1, double prezzo2, double prezzoMax, int flag1, int flag2, int flag3, int flag4, int flag5, int flag6, int flag7, int flagOmaggio) {
        this(row, iva, natura, classificazione, categoria, descrizione, prezzo1, prezzo2, prezzoMax, flag1 == 1, flag2 == 1, flag3 == 1, flag4 == 1, flag5 == 1, flag6 == 1, flag7 == 1, flagOmaggio == 1);
    }

    public AxonReparto(int row, int iva, int natura, int classificazione, int categoria, String descrizione, double prezzo1, double prezzo2, double prezzoMax, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flagOmaggio) {
        this.row = row;
        this.iva = iva;
        this.natura = natura;
        this.classificazione = classificazione;
        this.categoria = categoria;
        this.descrizione = descrizione;
        this.prezzo1 = prezzo1;
        this.prezzo2 = prezzo2;
        this.prezzoMax = prezzoMax;
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.flag3 = flag3;
        this.flag4 = flag4;
        this.flag5 = flag5;
        this.flag6 = flag6;
        this.flag7 = flag7;
        this.flagOmaggio = flagOmaggio;
    }

    /**
     * Overload of equals covering every field. The descrizione is trimmed and compared ignoring
     * case, the integer codes and flags must match exactly, and each price matches when
     * Utils.substract of the pair returns 0.
     */
    public boolean equals(AxonReparto obj) {
        return obj != null
                && row == obj.row
                && descrizione.trim().equalsIgnoreCase(obj.descrizione.trim())
                && iva == obj.iva
                && natura == obj.natura
                && classificazione == obj.classificazione
                && categoria == obj.categoria
                && Utils.substract(prezzo1, obj.prezzo1) == 0
                && Utils.substract(prezzo2, obj.prezzo2) == 0
                && Utils.substract(prezzoMax, obj.prezzoMax) == 0
                && flag1 == obj.flag1
                && flag2 == obj.flag2
                && flag3 == obj.flag3
                && flag4 == obj.flag4
                && flag5 == obj.flag5
                && flag6 == obj.flag6
                && flag7 == obj.flag7
                && flagOmaggio == obj.flagOmaggio;
    }

    public int getRow() {
        return row;
    }

    public int getIva() {
        return iva;
    }

    public int getNatura() {
        return natura;
    }

    public int getClassificazione() {
        return classificazione;
    }

    public int getCategoria() {
        return categoria;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public double getPrezzo1() {
        return prezzo1;
    }

    public double getPrezzo2() {
        return prezzo2;
    }

    public double getPrezzoMax() {
        return prezzoMax;
    }

    public boolean isFlag1() {
        return flag1;
    }

    public boolean isFlag2() {
        return flag2;
    }

    public boolean isFlag3() {
        return flag3;
    }

    public boolean isFlag4() {
        return flag4;
    }

    public boolean isFlag5() {
        return flag5;
    }

    public boolean isFlag6() {
        return flag6;
    }

    public boolean isFlag7() {
        return flag7;
    }

    public boolean isFlagOmaggio() {
        return flagOmaggio;
    }

    /**
     * true becomes "1" and false "0", mirroring the integer constructor, so inputs of 0 and 1 come
     * back unchanged.
     */
    public String isFlag1ToString() {
        return flag1 ? "1" : "0";
    }

    public String isFlag2ToString() {
        return flag2 ? "1" : "0";
    }

    public String isFlag3ToString() {
        return flag3 ? "1" : "0";
    }

    public String isFlag4ToString() {
        return flag4 ? "1" : "0";
    }

    public String isFlag5ToString() {
        return flag5 ? "1" : "0";
    }

    public String isFlag6ToString() {
        return flag6 ? "1" : "0";
    }

    public String isFlag7ToString() {
        return flag7 ? "1" : "0";
    }

    public String isFlagOmaggioToString() {
        return flagOmaggio ? "1" : "0";
    }

}
