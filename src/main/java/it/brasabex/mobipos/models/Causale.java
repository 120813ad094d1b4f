/*
 * Cash movement entry whose type string selects a translated label; the short constructors chain
 * into the six-argument one, filling id 0, empty date and time strings and pagaPrelievo 0 when not
 * given. importo is never set by any constructor, so it starts at 0.0 until setImporto is called.
 */
package it.brasabex.mobipos.models;

import android.content.Context;

import it.brasabex.mobipos.R;

public class Causale {
    private final long id;
    private final String type, descrizione;
    private final boolean pagaPrelievo;
    private String dateMov, ora;
    private double importo;

    public Causale(long id, String type, String descrizione, int pagaPrelievo) {
        this(id, type, descrizione, "", "", pagaPrelievo);
    }

    public Causale(String type, String descrizione) {
        this(0, type, descrizione, "", "", 0);
    }

    public Causale(String type, String descrizione, String dateMov, String ora) {
        this(0, type, descrizione, dateMov, ora, 0);
    }

    public Causale(long id, String type, String descrizione, String dateMov, String ora, int pagaPrelievo) {
        this.id = id;
        this.type = type;
        this.descrizione = descrizione;
        this.dateMov = dateMov;
        // Only 1 sets pagaPrelievo; any other int leaves it false.
        this.pagaPrelievo = (pagaPrelievo == 1);
        this.ora = ora;
    }

    public long getId() {
        return id;
    }

    public String getDateMov() {
        return dateMov;
    }

    public void setDateMov(String dateMov) {
        this.dateMov = dateMov;
    }

    public String getOra() {
        return ora;
    }

    public void setOra(String ora) {
        this.ora = ora;
    }

    public String getType() {
        return type;
    }

    /**
     * Maps "VRS" and "FND" to their own strings; "PRL" and every unknown code share the default
     * prelievo label. A null type makes the String switch throw a NullPointerException.
     */
    public String getTypeTraduce(Context context) {
        switch (type) {
            case "VRS":
                return context.getString(R.string.versamento);
            case "FND":
                return context.getString(R.string.fondoCassa);
            case "PRL":
            default:
                return context.getString(R.string.prelievo);
        }
    }

    public String getDescrizione() {
        return descrizione;
    }

    public double getImporto() {
        return importo;
    }

    public void setImporto(double importo) {
        this.importo = importo;
    }

    public boolean isPagaPrelievo() {
        return pagaPrelievo;
    }
}
