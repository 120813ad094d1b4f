/*
 * Time band given as start and end strings of the form HH:mm. It turns each into a Date on the
 * current day.
 */
package it.brasabex.mobipos.models;

import java.util.Calendar;
import java.util.Date;

public class FasceCondSale {
    private final String oraInizio, oraFine;

    public FasceCondSale(String oraInizio, String oraFine) {
        this.oraInizio = oraInizio;
        this.oraFine = oraFine;
    }

    public String getOraInizio() {
        return oraInizio;
    }

    public String getOraFine() {
        return oraFine;
    }

    /**
     * Reads the hour from characters 0–2 and the minute from 3–5, keeping today's date. For
     * example, 08:15 becomes today at 08:15:00. A string shorter than five characters throws
     * StringIndexOutOfBoundsException.
     */
    public Date getDataInizio() {
        Calendar inz = Calendar.getInstance();
        inz.set(Calendar.HOUR_OF_DAY, Integer.parseInt(getOraInizio().substring(0, 2)));
        inz.set(Calendar.MINUTE, Integer.parseInt(getOraInizio().substring(3, 5)));
        inz.set(Calendar.SECOND, 0);
        return inz.getTime();
    }

    public Date getDataFine() {
        Calendar fine = Calendar.getInstance();
        fine.set(Calendar.HOUR_OF_DAY, Integer.parseInt(getOraFine().substring(0, 2)));
        fine.set(Calendar.MINUTE, Integer.parseInt(getOraFine().substring(3, 5)));
        // Seconds are set to 59, so 22:30 becomes today at 22:30:59 and the whole end minute falls
        // inside the band.
        fine.set(Calendar.SECOND, 59);
        return fine.getTime();
    }
}
