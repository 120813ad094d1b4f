/*
 * Holds one immutable cell of the booking calendar: a position, an hour, a minute, a table id and
 * a start date string. BookingCreate reads it to build a new booking.
 */
package it.brasabex.mobipos.models.booking;

public class BookingCalendar
{
    private final int pos;
    private final int ora;
    private final int minuti;
    private final long idTavolo;
    private final String data;


    public BookingCalendar(int pos,int ora,int  minuti,long idTavolo,String dataInizio)
    {
        this.pos = pos;
        this.ora = ora;
        this.minuti = minuti;
        this.idTavolo = idTavolo;
        this.data = dataInizio;
    }

    public int getPos() {
        return pos;
    }

    public long getIdTavolo() {
        return idTavolo;
    }

    public String getData() {
        return data;
    }

    public int getOra() {
        return ora;
    }

    public int getMinuti() {
        return minuti;
    }
}
