package it.brasabex.mobipos.models.booking;

import it.brasabex.mobipos.models.filters.FilterBooking;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;

/**
 * Default values for a new booking, serialized so they can be passed between screens.
 */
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
        // Times are zero-padded to "HH:mm"; hour 9, minute 5 gives "09:05".
        this.oraInizio =  String.format("%02d",bookingCalendar.getOra()) + ":" + String.format("%02d",bookingCalendar.getMinuti());

        // Falls back to the start time if parsing fails, which gives a zero-length slot.
        String oraFine =  String.format("%02d",bookingCalendar.getOra()) + ":" + String.format("%02d",bookingCalendar.getMinuti());
        try
        {
            Calendar c = Calendar.getInstance();
            c.setTime(DateController.getInternationalPatterHourNoSec().parse(this.oraInizio));
            // The default length is 60 minutes; "23:30" becomes "00:30" without any change to
            // dataFine.
            c.add(Calendar.MINUTE,60);

            oraFine =  DateController.formatToInternationalHourNoSec(c.getTime());
        }
        catch (ParseException e)
        {
            DebugLogger.getInstance().writeException(e);
        }

        this.oraFine =  oraFine;
        this.dataInizio = bookingCalendar.getData();
        this.dataFine = bookingCalendar.getData();

    }

    public BookingCreate(FilterBooking filterBooking)
    {
        this(filterBooking.getData(),filterBooking.getIdSala());
    }

    /**
     * No table is preselected (idTavolo 0); the second argument is the room id.
     */
    public BookingCreate(String dataInizio, long filterBooking)
    {
        this.idTavolo = 0;
        this.dataInizio = dataInizio;
        this.dataFine = dataInizio;
        this.idSala = filterBooking;

        Calendar c = Calendar.getInstance();

        // Rounds the current time up to the next quarter hour, and always moves it forward: 10:07
        // becomes 10:15 and 10:15 becomes 10:30.
        c.add(Calendar.MINUTE, - (c.get(Calendar.MINUTE) % 15) + 15);

        oraInizio = DateController.formatToInternationalHourNoSec(c.getTime());

        c.add(Calendar.MINUTE,60);

        oraFine = DateController.formatToInternationalHourNoSec(c.getTime());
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
