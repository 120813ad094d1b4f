/*
 * Maps one online booking onto screen geometry and derives the colour, icon and label text the
 * canvas draws for it. Its block spans from the start view's top-left to the end view's
 * bottom-right, shifted by the parent view's position. Positions are read live from the views, so
 * they are valid only after layout.
 */
package it.brasabex.mobipos.gui.booking;

import android.graphics.Color;
import android.view.View;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.booking.BookingOnline;

public class BookingEventCalendar {
    private final View start, end, parent;
    private final BookingOnline bookingOnline;

    public BookingEventCalendar(BookingOnline bookingOnline, View start, View end, View parent) {
        this.start = start;
        this.end = end;
        this.parent = parent;
        this.bookingOnline = bookingOnline;
    }

    public int getIconSorgente() {
        switch (bookingOnline.getSorgente()) {
            case PLATEFORM:
                return R.drawable.ic_platform;
        }

        // Bookings from the platform source get the platform icon, and every other source gets the
        // launcher icon.
        return R.drawable.ic_launcher;
    }

    public View getStart() {
        return start;
    }

    public View getEnd() {
        return end;
    }

    public int getHeight() {
        return getBottom() - getTop();
    }

    public int getMaxHeightImg() {
        // The image budget is capped at 75 pixels: a 40-pixel-high block gives 40, and a 120-pixel
        // one gives 75.
        return Math.min(getHeight(), 75);
    }

    /**
     * mrg is added unchanged, so callers pass positive values to move inward on the top and left
     * sides and negative values on the bottom and right.
     */
    public int getTop(int mrg) {
        return getParent().getTop() + getStart().getTop() + mrg;
    }

    public int getLeft(int mrg) {
        return getParent().getLeft() + getStart().getLeft() + mrg;
    }

    public int getBottom(int mrg) {
        return getParent().getTop() + getEnd().getBottom() + mrg;
    }

    public int getRight(int mrg) {
        return getParent().getLeft() + getEnd().getRight() + mrg;
    }

    public int getTop() {
        return getTop(0);
    }

    public int getLeft() {
        return getLeft(0);
    }

    public int getBottom() {
        return getBottom(0);
    }

    public int getRight() {
        return getRight(0);
    }

    public View getParent() {
        return parent;
    }

    public int getColor() {
        // An empty colour string falls back to yellow. Otherwise it must be a string
        // Color.parseColor accepts, such as "#FF8800".
        return bookingOnline.getColor().isEmpty() ? Color.YELLOW : Color.parseColor(bookingOnline.getColor());
    }

    public String getPrenotazione() {
        String pren = getBookingOnline().getPrenotazione();
        return pren.isEmpty() ? "" : " - " + pren;
    }

    public int getCoperti() {
        return getBookingOnline().getCoperti();
    }

    public BookingOnline getBookingOnline() {
        return bookingOnline;
    }
}
