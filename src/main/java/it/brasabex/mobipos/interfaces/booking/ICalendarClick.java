/*
 * Calendar callbacks: one for a tapped BookingCreate booking and one for a chosen table row.
 */
package it.brasabex.mobipos.interfaces.booking;

import it.brasabex.mobipos.models.booking.BookingCreate;
import it.brasabex.mobipos.models.tavoli.Tavolo;

public interface ICalendarClick {
    void OnBookingClick(BookingCreate booking);
    void OnRowTavoloClick(Tavolo tableChoose);
}
