/*
 * Time band with start and end strings, a maximum quantity and an active flag. It can report its
 * bounds as HHmmss integers for numeric comparison.
 */
package it.brasabex.mobipos.models;

import it.brasabex.utilslibrary.Utils;

public class FasceAsporto {
    private final String oraInizio, oraFine;
    private final int maxOrdinabile;
    private final boolean active;

    public FasceAsporto(String oraInizio, String oraFine, int quantita, int active) {
        this.oraInizio = oraInizio;
        this.oraFine = oraFine;
        this.maxOrdinabile = quantita;
        // The flag is inverted: a stored 0 means active, and any other value means inactive.
        this.active = active == 0;
    }

    public String getOraInizio() {
        return Utils.substring(oraInizio, 5);
    }

    public int getOraInizioAsInteger() {
        // Removes the colon and adds seconds 00. For example, 12:30 gives "123000", which is
        // 123000, and 09:00 gives 90000, because the leading zero drops.
        return Integer.parseInt(getOraInizio().replace(":", "") + "00");
    }

    public int getOraFineAsInteger() {
        // The end gets seconds 59, so 14:45 gives 144559 and the band includes its whole last
        // minute.
        return Integer.parseInt(getOraFine().replace(":", "") + "59");
    }

    public String getOraFine() {
        return Utils.substring(oraFine, 5);
    }

    public int getQty() {
        return maxOrdinabile;
    }

    public boolean isActive() {
        return active;
    }
}
