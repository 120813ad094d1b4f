/*
 * Immutable set of exactly five PrinterRowData header rows, each with its own getter.
 * CouponRegolaGenerazione holds one of these.
 */
package it.brasabex.mobipos.models.coupons;

import it.brasabex.mobipos.models.PrinterRowData;

import java.io.Serializable;

public class IntestazioneConfigurazione implements Serializable {

    private static final long serialVersionUID = 2781463445157216193L;

    /**
     * Five named fields instead of a list, so adding a row needs a new field, a constructor
     * parameter and a getter.
     */
    private final PrinterRowData row1, row2, row3, row4, row5;

    public IntestazioneConfigurazione(PrinterRowData row1, PrinterRowData row2, PrinterRowData row3, PrinterRowData row4, PrinterRowData row5) {
        this.row1 = row1;
        this.row2 = row2;
        this.row3 = row3;
        this.row4 = row4;
        this.row5 = row5;
    }

    public PrinterRowData getRow1() {
        return row1;
    }

    public PrinterRowData getRow2() {
        return row2;
    }

    public PrinterRowData getRow3() {
        return row3;
    }

    public PrinterRowData getRow4() {
        return row4;
    }

    public PrinterRowData getRow5() {
        return row5;
    }
}
