/*
 * Builds the data for a new booking: table, room, start date and time, and an end date and time.
 * The end is always derived by fineDefault as one hour after the start. The start comes from a
 * calendar cell, or it is the current time rounded up to the next quarter hour, combined with a
 * given date. Times use the form HH:mm.
 */
package it.brasabex.mobipos.models.booking;

import it.brasabex.mobipos.models.filters.FilterBooking;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;

public class BookingCreate implements Serializable
{
    private static final long serialVersionUID = -1453205765392099692L;
    private final long idTavolo;
    private final long idSala;
    private final String oraInizio;
    private final String oraFine;
    private final String dataInizio;
    private final String dataFine;

    public BookingCreate(BookingCalendar bookingCalendar, long idSala)
    {
        this.idTavolo = bookingCalendar.getIdTavolo();
        this.idSala = idSala;
        // Zero-padding gives HH:mm, for example hour 9 and minute 5 become "09:05", which is the
        // form fineDefault parses.
        this.oraInizio =  String.format("%02d",bookingCalendar.getOra()) + ":" + String.format("%02d",bookingCalendar.getMinuti());

        this.dataInizio = bookingCalendar.getData();
        String[] fine = fineDefault(this.dataInizio, this.oraInizio);
        this.dataFine = fine[0];
        this.oraFine = fine[1];
    }

    public BookingCreate(FilterBooking filterBooking)
    {
        this(filterBooking.getData(),filterBooking.getIdSala());
    }

    /**
     * Used when no table is chosen, so idTavolo is 0. The second argument is stored as the room
     * id.
     */
    public BookingCreate(String dataInizio, long filterBooking)
    {
        this.idTavolo = 0;
        this.dataInizio = dataInizio;
        this.idSala = filterBooking;

        Calendar c = Calendar.getInstance();

        // Moves forward to the next quarter hour, and an exact quarter still moves a full 15
        // minutes. For example, 10:07 gets +8 and becomes 10:15, 10:52 gets +8 and becomes 11:00,
        // and 10:00 gets +15 and becomes 10:15.
        c.add(Calendar.MINUTE, - (c.get(Calendar.MINUTE) % 15) + 15);

        // Only the clock time of the rounded instant is kept. The date is the dataInizio argument,
        // not the calendar's own date.
        oraInizio = DateController.formatToInternationalHourNoSec(c.getTime());

        String[] fine = fineDefault(dataInizio, oraInizio);
        this.dataFine = fine[0];
        this.oraFine = fine[1];
    }

    /**
     * The end of the default 60-minute slot as {date, time}: past midnight it falls on the next
     * day. Falls back to the start if parsing fails, which gives a zero-length slot.
     */
    private static String[] fineDefault(String data, String ora)
    {
        try
        {
            Calendar c = Calendar.getInstance();
            // The date and time are joined with a space, so the pair must match the pattern as a
            // whole. For example, a start of 23:30 gives 00:30 on the following date.
            c.setTime(DateController.getInternationalPatterNoSec().parse(data + " " + ora));
            c.add(Calendar.MINUTE,60);
            return new String[]{DateController.formatToInternationalData(c.getTime()), DateController.formatToInternationalHourNoSec(c.getTime())};
        }
        catch (ParseException e)
        {
            DebugLogger.getInstance().writeException(e);
            return new String[]{data, ora};
        }
    }

    public long getIdTavolo() {
        return idTavolo;
    }

    public String getOraInizio() {
        return oraInizio;
    }

    public String getOraFine() {
        return oraFine;
    }

    public String getDataInizio() {
        return dataInizio;
    }

    public String getDataFine() {
        return dataFine;
    }

    public long getIdSala() {
        return idSala;
    }

}
