/*
 * Builds one clickable grid cell for a booking calendar slot, sized dim_cell wide and dim_side
 * tall, and keeps its slot model for later lookup.
 */
package it.brasabex.mobipos.gui.booking;

import android.content.Context;
import android.widget.LinearLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.booking.BookingCalendar;

public class BookingCalendarView extends LinearLayout {
    private final BookingCalendar bookingCalendar;

    public BookingCalendarView(Context context, BookingCalendar calendar, int dim_cell, int dim_side) {
        super(context);
        bookingCalendar = calendar;

        setBackground(getResources().getDrawable(R.drawable.selector_calendar_booking, getContext().getTheme()));
        setOrientation(VERTICAL);
        setClickable(true);
        // Positions 1 to 96 are activated, 97 to 192 are not, and so on, which gives alternating
        // shaded bands.
        setActivated(((calendar.getPos() - 1) / 96) % 2 == 0);

        LayoutParams layoutParams = new LayoutParams(dim_cell, dim_side, 0);
        // Every fourth position (4, 8, ...) gets a 1-pixel gap on its right.
        layoutParams.setMargins(0, 0, calendar.getPos() % 4 == 0 ? 1 : 0, 0);

        setLayoutParams(layoutParams);
    }

    public BookingCalendar getBookingCalendar() {
        return bookingCalendar;
    }
}
