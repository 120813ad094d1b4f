/*
 * Carries the final total, change and optional caption used when closing a table. It formats the
 * amounts with the euro sign and saves them to shared preferences, so getByShared can rebuild them
 * later.
 */
package it.brasabex.mobipos.models.tavoli;

import android.content.Context;

import it.brasabex.utilslibrary.Utils;

import java.io.Serializable;

public class CloseTavolo implements Serializable {

    private final double totale;
    private final double resto;
    private final String desc;

    /**
     * Impostazioni per chiudere il tavolo
     *
     * @param totale il totale finale dell'importo da scostrinare
     * @param resto  il resto da consegnare al cliente se esiste
     * @param desc   stringa opzionale da stampare sulla riga sopra i totali
     */
    public CloseTavolo(double totale, double resto, String desc) {
        this.totale = totale;
        this.resto = resto;
        this.desc = desc;
    }

    public double getTotale() {
        return totale;
    }

    public double getResto() {
        return resto;
    }

    /**
     * Prefixes the euro sign to Utils.decimalFormat of the total.
     */
    public String getTotaleStr() {
        return "\u20ac " + Utils.decimalFormat(totale);
    }

    /**
     * Returns an empty string when the change is zero or negative, so no change line is printed.
     */
    public String getRestoStr() {
        return resto > 0 ? "Resto \u20ac " + Utils.decimalFormat(resto) : "";
    }

    public String getDesc() {
        return desc;
    }

    private static final String SH_TOTALE_CLOSE = "SRZ_CLOSE_TOTALE";
    private static final String SH_RESTO_CLOSE = "SRZ_CLOSE_RESTO";
    private static final String SH_DESC_CLOSE = "SRZ_CLOSE_DESC";

    /**
     * Writes the three values under fixed keys. Each save overwrites the one before, so only the
     * last closing is kept.
     */
    public void saveToShared(Context ctx) {
        Utils.SavePreference(SH_TOTALE_CLOSE, getTotale(), ctx);
        Utils.SavePreference(SH_RESTO_CLOSE, getResto(), ctx);
        Utils.SavePreference(SH_DESC_CLOSE, getDesc(), ctx);
    }

    /**
     * Reads the values back, defaulting to 0 and an empty string when nothing was saved. The
     * amounts pass through a float cast, so a saved double comes back at float precision, e.g. 0.1
     * returns as about 0.10000000149.
     */
    public static CloseTavolo getByShared(Context ctx) {
        double totale = (float) Utils.LoadPreferences(SH_TOTALE_CLOSE, ctx, "double", 0);
        double resto = (float) Utils.LoadPreferences(SH_RESTO_CLOSE, ctx, "double", 0);
        String desc = (String) Utils.LoadPreferences(SH_DESC_CLOSE, ctx, "string", "");
        return new CloseTavolo(totale, resto, desc);
    }
}
