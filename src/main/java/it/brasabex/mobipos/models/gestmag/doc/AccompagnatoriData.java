/*
 * Immutable bundle of transport details for a document: destination, carrier, vehicle, appearance
 * of goods, port type, parcel count, transport date and time. Every value is set once in the
 * constructor and is only read afterwards. The transport date is the only value with a formatted
 * variant for printing.
 */
package it.brasabex.mobipos.models.gestmag.doc;

import android.content.Context;

import it.brasabex.mobipos.models.customer.Destinazione;
import it.brasabex.utilslibrary.DateController;

public class AccompagnatoriData {
    private final Destinazione destinazione;
    private final VettoreDoc vettore;
    private final MezzoTrasportoDoc mezzoTrasporto;
    private final String aspettoBeni;
    private final String tipoPorto;
    private final int numColli;
    private final String dataTrasporto;
    private final String oraAsporto;

    public AccompagnatoriData(Destinazione destinazione, VettoreDoc vettore, MezzoTrasportoDoc mezzoTrasporto, String aspettoBeni, String tipoPorto, int numColli, String dataTrasporto, String oraAsporto) {
        this.destinazione = destinazione;
        this.vettore = vettore;
        this.mezzoTrasporto = mezzoTrasporto;
        this.aspettoBeni = aspettoBeni;
        this.tipoPorto = tipoPorto;
        this.numColli = numColli;
        this.dataTrasporto = dataTrasporto;
        this.oraAsporto = oraAsporto;
    }

    public Destinazione getDestinazione() {
        return destinazione;
    }

    public VettoreDoc getVettore() {
        return vettore;
    }

    public MezzoTrasportoDoc getMezzoTrasporto() {
        return mezzoTrasporto;
    }

    public String getAspettoBeni() {
        return aspettoBeni;
    }

    public String getTipoPorto() {
        return tipoPorto;
    }

    public int getNumColli() {
        return numColli;
    }

    public String getDataTrasporto() {
        return dataTrasporto;
    }

    /**
     * An empty transport date prints as an empty string and skips the date conversion. Otherwise
     * the date is read as yyyy-MM-dd, converted to the context's current pattern, and its slashes
     * become dashes. A null date is not guarded and fails on isEmpty.
     */
    public String getDataTrasportoPrint(Context context) {
        if (getDataTrasporto().isEmpty())
            return "";

        return DateController.traduceDate(getDataTrasporto(), "yyyy-MM-dd", DateController.getInstance(context).getStrCurrPatternData()).replace("/", "-");
    }

    public String getOraAsporto() {
        return oraAsporto;
    }
}
