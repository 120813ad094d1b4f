/*
 * Click callback that passes the selected BookingOnline to the listener.
 */
package it.brasabex.mobipos.interfaces.booking;

import it.brasabex.mobipos.models.booking.BookingOnline;

public interface IBookingClick {
    void OnBookingClick(BookingOnline booking);
}
