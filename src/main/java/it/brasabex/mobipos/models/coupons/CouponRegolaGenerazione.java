/*
 * Immutable holder for the values of a coupon generation rule. It stores a code, an int type, a
 * value, two minimum spends, from and to strings, an expiry, a header configuration and a flag
 * restricting the rule to fidelity customers. The constructor stores everything as given, and the
 * getters return it unchanged.
 */
package it.brasabex.mobipos.models.coupons;

import java.io.Serializable;

public class CouponRegolaGenerazione implements Serializable {

    private static final long serialVersionUID = -7369155495182582118L;

    private final String codice, from, to;
    /**
     * Stored as given; no check ties it to any code list.
     */
    private final int tipo;
    /**
     * Two separate minimum spends are kept, one for the rule and one for the coupon. Nothing here
     * compares or relates them.
     */
    private final double valore, spesaMinimaRegola, spesaMinimaCoupon;
    /**
     * Both objects are kept by reference, with no null check.
     */
    private final ScadenzaCouponRegolaGenerazione scadenza;
    private final IntestazioneConfigurazione intestazioneConfigurazione;
    private final boolean usaSoloFidelizzati;

    public CouponRegolaGenerazione(String codice, int tipo, String from, String to, double valore, double spesaMinimaRegola, double spesaMinimaCoupon, ScadenzaCouponRegolaGenerazione scadenza, IntestazioneConfigurazione intestazioneConfigurazione, boolean usaSoloFidelizzati) {
        this.codice = codice;
        this.tipo = tipo;
        this.from = from;
        this.to = to;
        this.valore = valore;
        this.spesaMinimaRegola = spesaMinimaRegola;
        this.spesaMinimaCoupon = spesaMinimaCoupon;
        this.scadenza = scadenza;
        this.intestazioneConfigurazione = intestazioneConfigurazione;
        this.usaSoloFidelizzati = usaSoloFidelizzati;
    }

    public boolean isUsaSoloFidelizzati() {
        return usaSoloFidelizzati;
    }

    public String getCodice() {
        return codice;
    }

    public ScadenzaCouponRegolaGenerazione getScadenza() {
        return scadenza;
    }

    public int getTipo() {
        return tipo;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public double getValore() {
        return valore;
    }

    public double getSpesaMinimaRegola() {
        return spesaMinimaRegola;
    }

    public IntestazioneConfigurazione getIntestazioneConfigurazione() {
        return intestazioneConfigurazione;
    }

    public double getSpesaMinimaCoupon() {
        return spesaMinimaCoupon;
    }
}
