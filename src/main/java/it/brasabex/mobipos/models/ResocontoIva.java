package it.brasabex.mobipos.models;

import it.brasabex.utilslibrary.Utils;

/**
 * Running totals of one VAT rate: taxable amount and tax, with the rate's description.
 */
public class ResocontoIva {
    private double imponibile;
    private double iva;
    private final String descrizioneIva;

    public ResocontoIva(double imponibile, double iva, String descrizioneIva) {
        this.imponibile = imponibile;
        this.iva = iva;
        this.descrizioneIva = descrizioneIva;
    }

    public double getImponibile() {
        return imponibile;
    }

    public void setImponibile(double imponibile) {
        this.imponibile = imponibile;
    }

    public double getIva() {
        return iva;
    }

    public void setIva(double iva) {
        this.iva = iva;
    }

    public String getDescrizioneIva() {
        return descrizioneIva;
    }

    public String getDescrizioneIva(int pad) {
        return Utils.substring(Utils.fixStringSf20(descrizioneIva.trim()), pad);
    }
}
