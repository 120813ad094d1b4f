/*
 * Holds one waiter's row of a sales report. The id and name are fixed at construction, while the
 * quantity and euro value are set by the constructor. The cover totals start at zero until the
 * setters fill them. The quantity can later be reduced through updatePezziVenduti. The average per
 * cover is worked out from the stored euro value and cover count on each read.
 */
package it.brasabex.mobipos.models.rapportofinanziario;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;

public class ItemRFVenditaCameriere {
    private final int idCameriere;
    private final String nominativo;
    private double pezziVenduti;
    private double valoreEuro;
    private double totCoperto;
    private double pzCoperto;

    public ItemRFVenditaCameriere(int idCameriere, String nominativo, double pezziVenduti, double valoreEuro) {
        this.idCameriere = idCameriere;
        this.nominativo = nominativo;
        this.pezziVenduti = pezziVenduti;
        this.valoreEuro = valoreEuro;
        this.totCoperto = 0;
        this.pzCoperto = 0;
    }

    public int getIdCameriere() {
        return idCameriere;
    }

    public String getNominativo() {
        return nominativo;
    }

    /**
     * Passes the name through Utils.fixStringSf20, trims it, then shortens it with Utils.substring
     * to the given length for fixed-width output.
     */
    public String getNominativo(int length){
        return Utils.substring(Utils.fixStringSf20(nominativo).trim(),length);
    }

    public double getPezziVenduti() {
        return Precision.round(pezziVenduti,3,BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Subtracts rather than adds: passing 2.5 when 10 pieces are stored leaves 7.5, and a negative
     * argument raises the count.
     */
    public void updatePezziVenduti(double valore) {
        this.pezziVenduti-=valore;
    }

    public double getValoreEuro() {
        return valoreEuro;
    }

    /**
     * Divides the whole euro value by the cover count and rounds half-up to two decimals, e.g.
     * 125.0 over 4 covers gives 31.25. Zero covers returns 0 instead of dividing by zero.
     */
    public double getValoreMedioPerCoperto(){
        if(pzCoperto == 0)
            return 0;
        return Precision.round((valoreEuro/pzCoperto), 2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * The cast truncates the stored double toward zero, so 3.9 covers reads as 3.
     */
    public int getPzCoperto() {
        return (int)pzCoperto;
    }

    public double getTotCoperto() {
        return totCoperto;
    }

    public void setPzCoperto(double pzCoperto){
        this.pzCoperto = pzCoperto;
    }

    public void setTotCoperto(double totCoperto){
        this.totCoperto = totCoperto;
    }

}
