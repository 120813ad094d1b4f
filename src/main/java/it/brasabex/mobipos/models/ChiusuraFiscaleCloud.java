/*
 * Immutable record of one fiscal closure, built once through a constructor and then only read
 * through getters. It carries the data, matricola, type, endDateLimit and firmware version
 * strings, twelve totaleRep amounts, and the daily VAT and daily, void, refund, cancel and fiscal
 * totals. It also keeps returned and voided document totals and counts, receipt count, ejIndex, SD
 * capacity and free space, limit days, zClosure, cashier id, the pending flag and serieDue. The
 * short constructor covers the case with only five rep totals by delegating to the full one with
 * zeros.
 */
package it.brasabex.mobipos.models;

public class ChiusuraFiscaleCloud {
    /**
     * fwVersion is filled from the full constructor's parameter named fw_version, and from
     * fwVersion in the short one.
     */
    private final String data, matricola, type, endDateLimit, fwVersion;
    /**
     * When the five-rep constructor is used, totaleRep6 to totaleRep12 hold 0.0 rather than a
     * missing marker.
     */
    private final double totaleRep1, totaleRep2, totaleRep3, totaleRep4, totaleRep5, dailyVat,
            dailyTotal, voidsTotal, refundsTotal, cancelsTotal, fiscalTotal, totaleDocResi,
            totaleDocAnnulli, totaleRep6, totaleRep7, totaleRep8, totaleRep9, totaleRep10, totaleRep11,
            totaleRep12;
    /**
     * hasPendingCF is kept as an int and returned as-is. The class never turns it into a boolean,
     * so callers decide which values count as pending.
     */
    private final int receipts, numeroDocResi, numeroDocAnnullo, ejIndex, sdCapacity, limitDays,
            freeSpace, zClosure, idCassiere, hasPendingCF, serieDue;

    /**
     * The parameter order differs from the field declarations: the twelve rep totals come first,
     * then the daily figures, then the counts, with strings placed among the ints. Many
     * neighbouring parameters share a type, so swapping two of them still compiles and quietly
     * stores values in the wrong fields. Callers must follow this exact positional order.
     */
    public ChiusuraFiscaleCloud(String data, double totaleRep1, double totaleRep2, double totaleRep3, double totaleRep4, double totaleRep5,
                                double totaleRep6, double totaleRep7, double totaleRep8, double totaleRep9, double totaleRep10, double totaleRep11,
                                double totaleRep12, double dailyVat, double dailyTotal, double voidsTotal, double refundsTotal, double cancelsTotal,
                                double fiscalTotal, double totaleDocResi, double totaleDocAnnulli, int receipts, int numeroDocResi, int numeroDocAnnullo,
                                String matricola, String type, int ejIndex, int sdCapacity, int limitDays, int freeSpace, String endDateLimit,
                                int zClosure, int idCassiere, int hasPendingCF, String fw_version, int serieDue) {
        this.data = data;
        this.totaleRep1 = totaleRep1;
        this.totaleRep2 = totaleRep2;
        this.totaleRep3 = totaleRep3;
        this.totaleRep4 = totaleRep4;
        this.totaleRep5 = totaleRep5;
        this.totaleRep6 = totaleRep6;
        this.totaleRep7 = totaleRep7;
        this.totaleRep8 = totaleRep8;
        this.totaleRep9 = totaleRep9;
        this.totaleRep10 = totaleRep10;
        this.totaleRep11 = totaleRep11;
        this.totaleRep12 = totaleRep12;
        this.dailyVat = dailyVat;
        this.dailyTotal = dailyTotal;
        this.voidsTotal = voidsTotal;
        this.refundsTotal = refundsTotal;
        this.cancelsTotal = cancelsTotal;
        this.fiscalTotal = fiscalTotal;
        this.totaleDocResi = totaleDocResi;
        this.totaleDocAnnulli = totaleDocAnnulli;
        this.receipts = receipts;
        this.numeroDocResi = numeroDocResi;
        this.numeroDocAnnullo = numeroDocAnnullo;
        this.matricola = matricola;
        this.type = type;
        this.ejIndex = ejIndex;
        this.sdCapacity = sdCapacity;
        this.limitDays = limitDays;
        this.freeSpace = freeSpace;
        this.endDateLimit = endDateLimit;
        this.zClosure = zClosure;
        this.idCassiere = idCassiere;
        this.hasPendingCF = hasPendingCF;
        this.fwVersion = fw_version;
        this.serieDue = serieDue;
    }

    /**
     * This constructor takes only five rep totals and passes everything else straight to the full
     * constructor. For example, totaleRep1 = 10.5 with totaleRep6 not given yields getTotaleRep1()
     * = 10.5 and getTotaleRep6() = 0.0.
     */
    public ChiusuraFiscaleCloud(String data, double totaleRep1, double totaleRep2, double totaleRep3, double totaleRep4,
                                double totaleRep5, double dailyVat, double dailyTotal, double voidsTotal, double refundsTotal,
                                double cancelsTotal, double fiscalTotal, double totaleDocResi, double totaleDocAnnulli, int receipts,
                                int numeroDocResi, int numeroDocAnnullo, String matricola, String type, int ejIndex, int sdCapacity,
                                int limitDays, int freeSpace, String endDateLimit, int zClosure, int idCassiere, int hasPendingCF,
                                String fwVersion, int serieDue) {
        // The seven literal zeros sit in the positions of totaleRep6 to totaleRep12. Adding or
        // removing a rep parameter in the full constructor means changing this count too.
        this(data, totaleRep1, totaleRep2, totaleRep3, totaleRep4, totaleRep5,
                0, 0, 0, 0, 0, 0, 0, dailyVat, dailyTotal, voidsTotal, refundsTotal,
                cancelsTotal, fiscalTotal, totaleDocResi, totaleDocAnnulli, receipts,
                numeroDocResi, numeroDocAnnullo, matricola, type, ejIndex, sdCapacity,
                limitDays, freeSpace, endDateLimit, zClosure, idCassiere, hasPendingCF,
                fwVersion, serieDue);
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public int getHasPendingCF() {
        return hasPendingCF;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    /**
     * The getter is spelled getzClosure with a lowercase z, so reflective or bean-style lookups
     * must use that exact name.
     */
    public int getzClosure() {
        return zClosure;
    }

    public int getEjIndex() {
        return ejIndex;
    }

    public int getSdCapacity() {
        return sdCapacity;
    }

    public int getLimitDays() {
        return limitDays;
    }

    public int getFreeSpace() {
        return freeSpace;
    }

    public String getEndDateLimit() {
        return endDateLimit;
    }

    public String getData() {
        return data;
    }

    public double getTotaleRep1() {
        return totaleRep1;
    }

    public double getTotaleRep2() {
        return totaleRep2;
    }

    public double getTotaleRep3() {
        return totaleRep3;
    }

    public double getTotaleRep4() {
        return totaleRep4;
    }

    public double getTotaleRep5() {
        return totaleRep5;
    }

    public double getDailyVat() {
        return dailyVat;
    }

    public double getDailyTotal() {
        return dailyTotal;
    }

    public double getVoidsTotal() {
        return voidsTotal;
    }

    public double getRefundsTotal() {
        return refundsTotal;
    }

    public double getCancelsTotal() {
        return cancelsTotal;
    }

    public double getFiscalTotal() {
        return fiscalTotal;
    }

    public double getTotaleDocResi() {
        return totaleDocResi;
    }

    public double getTotaleDocAnnulli() {
        return totaleDocAnnulli;
    }

    public int getReceipts() {
        return receipts;
    }

    public int getNumeroDocResi() {
        return numeroDocResi;
    }

    public int getNumeroDocAnnullo() {
        return numeroDocAnnullo;
    }

    public String getMatricola() {
        return matricola;
    }

    public String getType() {
        return type;
    }

    /**
     * This and the getters down to getTotaleRep12 return 0 for objects built with the five-rep
     * constructor.
     */
    public double getTotaleRep6() {
        return totaleRep6;
    }

    public double getTotaleRep7() {
        return totaleRep7;
    }

    public double getTotaleRep8() {
        return totaleRep8;
    }

    public double getTotaleRep9() {
        return totaleRep9;
    }

    public double getTotaleRep10() {
        return totaleRep10;
    }

    public double getTotaleRep11() {
        return totaleRep11;
    }

    public double getTotaleRep12() {
        return totaleRep12;
    }

    public int getSerieDue() {
        return serieDue;
    }
}
