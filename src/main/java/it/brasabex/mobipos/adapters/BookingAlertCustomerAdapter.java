/*
 * Lists online bookings, with each row showing the booking's date and time range plus its status
 * text. Date and hour strings from BookingOnline are reformatted through DateController using the
 * adapter's context. addItems appends to the shared list and rebinds every row.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.booking.BookingOnline;
import it.brasabex.utilslibrary.DateController;

import java.util.ArrayList;

public class BookingAlertCustomerAdapter extends RecyclerView.Adapter<BookingAlertCustomerAdapter.ViewHolder> {

    private final Context mContext;

    /**
     * Kept by reference, so addItems also grows the list the caller passed in.
     */
    private final ArrayList<BookingOnline> bookingOnlines;

    public BookingAlertCustomerAdapter(Context mContext, ArrayList<BookingOnline> items) {
        this.mContext = mContext;
        this.bookingOnlines = items;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView stato, dataPren;

        public ViewHolder(View view) {
            super(view);

            stato = (TextView) view.findViewById(R.id.stato);
            dataPren = (TextView) view.findViewById(R.id.dataPren);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_booking_alert, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        BookingOnline booking = getItem(i);
        if (booking != null) {
            StringBuilder sb = new StringBuilder();
            // The start and end dates are compared as strings, ignoring case. When they match, the
            // date is shown once, as "D start - end"; otherwise both dates appear, as "D1 start -
            // D2 end". Times are formatted without seconds in both cases.
            if (booking.getDataInizio().equalsIgnoreCase(booking.getDataFine())) {
                sb.append(DateController.getInstance(mContext).toCurrentPatternData(booking.getDataInizio()))
                        .append(" ").append(DateController.getInstance(mContext).toCurrentPatternHourNoSec(booking.getOraInizio()))
                        .append(" - ").append(DateController.getInstance(mContext).toCurrentPatternHourNoSec(booking.getOraFine()));
            } else {
                sb.append(DateController.getInstance(mContext).toCurrentPatternData(booking.getDataInizio()))
                        .append(" ").append(DateController.getInstance(mContext).toCurrentPatternHourNoSec(booking.getOraInizio()))
                        .append(" - ").append(DateController.getInstance(mContext).toCurrentPatternData(booking.getDataFine()))
                        .append(" ").append(DateController.getInstance(mContext).toCurrentPatternHourNoSec(booking.getOraFine()));
            }
            viewHolder.dataPren.setText(sb.toString());
            // The status text comes from the booking itself, which receives the context.
            viewHolder.stato.setText(booking.getStato(mContext));
        }
    }

    /**
     * Bounds-checked: any position outside the list returns null, so onBindViewHolder skips the
     * row.
     */
    public BookingOnline getItem(int pos) {
        if (pos >= 0 && pos < getItemCount()) {
            return bookingOnlines.get(pos);
        }
        return null;
    }

    /**
     * Appends the new bookings and calls notifyDataSetChanged, which rebinds every row rather than
     * only the new ones.
     */
    public void addItems(ArrayList<BookingOnline> items) {
        bookingOnlines.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null.
        return bookingOnlines != null ? bookingOnlines.size() : 0;
    }
}
