/*
 * Paints booking events as coloured blocks over a calendar grid and turns taps on those blocks
 * into booking callbacks. onDraw walks the event list and draws each block with its cover count
 * and name, an optional deposit line, an unconfirmed banner and a source icon. It records each
 * block's rectangle in drawRect at the same index as its event. onTouchEvent relies on that shared
 * index order, so taps resolve only after a draw, and the event list must not be reordered between
 * a draw and a touch.
 */
package it.brasabex.mobipos.gui.booking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import it.brasabex.guielementlibrary.utils.DesignController;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.evalue.SorgeteBooking;
import it.brasabex.mobipos.evalue.StatoExtBooking;
import it.brasabex.mobipos.interfaces.booking.IBookingClick;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class BookingCanvas extends View {

    private final Paint paint = new Paint();
    private final TextPaint textPaint = new TextPaint();
    private final ArrayList<BookingEventCalendar> events;
    private final IBookingClick iBookingClick;
    private final ArrayList<Rect> drawRect;

    public BookingCanvas(Context context, ArrayList<BookingEventCalendar> eventCalendar, IBookingClick iBookingClick) {
        super(context);
        this.events = eventCalendar;
        this.iBookingClick = iBookingClick;
        drawRect = new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
        textPaint.setStyle(Paint.Style.FILL);

        // The list is rebuilt on each draw so that drawRect indices keep matching the events list.
        drawRect.clear();

        for (BookingEventCalendar ev : events) {
            textPaint.setTextSize(13 * getResources().getDisplayMetrics().density);

            paint.setColor(ev.getColor());
            // Each block is inset by 2 pixels on every side, so adjacent blocks keep a visible
            // gap.
            Rect rect = new Rect(ev.getLeft(2), ev.getTop(2), ev.getRight(-2), ev.getBottom(-2));
            canvas.drawRect(rect, paint);
            drawRect.add(rect);

            // Arrived bookings get an 8-pixel strip, from top+2 to top+10, in a contrasting
            // colour.
            if (ev.getBookingOnline().isArrived()) {
                paint.setColor(DesignController.negativeColor(ev.getColor()));
                canvas.drawRect(new Rect(ev.getLeft(2), ev.getTop(2), ev.getRight(-2), ev.getTop(10)), paint);
            }

            // A " * " between the cover count and the name marks a booking on more than one table.
            // The width leaves room for the source icon plus 5 pixels: a 150-pixel block with a
            // 60-pixel image budget allows 85 pixels of text.
            CharSequence txt = TextUtils.ellipsize(ev.getCoperti() + (ev.getBookingOnline().getIdTavoli().size() > 1 ? " * " : " ") + ev.getPrenotazione(),
                    textPaint, rect.width() - (ev.getMaxHeightImg() + 5), TextUtils.TruncateAt.END);

            textPaint.setColor(DesignController.textColorByBg(ev.getColor()));
            canvas.drawText(txt.toString(), rect.left + 5, rect.exactCenterY(), textPaint);

            if (ev.getBookingOnline().getAcconto() > 0) {
                textPaint.setTextSize(11 * getResources().getDisplayMetrics().density);
                txt = TextUtils.ellipsize(
                        getContext().getString(R.string.accontoLower) + " : " + Utils.decimalFormat(ev.getBookingOnline().getAcconto()) + " €",
                        textPaint, rect.width() - (ev.getMaxHeightImg() + 5), TextUtils.TruncateAt.END);

                String scritta = txt.toString();
                canvas.drawText(scritta, rect.left + 5, rect.bottom - 13, textPaint);
            }

            if (ev.getBookingOnline().getSorgente().equals(SorgeteBooking.PLATEFORM) && ev.getBookingOnline().getStatoExt().equals(StatoExtBooking.NO_CONFERMATO)) {
                paint.setColor(Color.RED);

                // The metrics are taken at the current text size, which is 13 dp, or 11 dp when a
                // deposit line was drawn, so the red bar's height follows that size.
                Paint.FontMetrics fm = textPaint.getFontMetrics();

                canvas.drawRect(new Rect(rect.left + 3, (int) (rect.bottom - 1 - Math.abs(fm.ascent)),
                        rect.left + 3 + rect.width() - (ev.getMaxHeightImg() + 10), rect.bottom - 1), paint);

                textPaint.setTextSize(11 * getResources().getDisplayMetrics().density);
                textPaint.setColor(getResources().getColor(R.color.WhiteSmoke, getContext().getTheme()));
                txt = TextUtils.ellipsize(getContext().getString(R.string.notConfirmed), textPaint,
                        rect.width() - (ev.getMaxHeightImg() + 10), TextUtils.TruncateAt.END);

                String scritta = txt.toString();
                canvas.drawText(scritta, rect.left + 5, rect.bottom - 3, textPaint);
            }

            // The icon is decoded and scaled on each draw. For a 60-pixel-high block it is a
            // 40-pixel square whose left edge sits 42 pixels left of the event's right edge, so it
            // ends 2 pixels inside the block, centred vertically.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), ev.getIconSorgente());
            int dim = ev.getMaxHeightImg() - 20;
            bmp = Bitmap.createScaledBitmap(bmp, dim, dim, false);
            canvas.drawBitmap(bmp, ev.getRight(-(ev.getMaxHeightImg() - 18)), rect.exactCenterY() - (dim / 2), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (iBookingClick != null) {
                // The scan runs from last to first, so where blocks overlap, the one drawn on top
                // receives the tap.
                for (int i = drawRect.size() - 1; i >= 0; i--) {
                    if (drawRect.get(i).contains((int) event.getX(), (int) event.getY())) {
                        iBookingClick.OnBookingClick(events.get(i).getBookingOnline());
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        // Returning false means this view does not claim the gesture and gets no further events of
        // it, so the callback runs on the initial press.
        return false;
    }
}
