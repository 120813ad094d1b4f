/*
 * Shows online bookings in a RecyclerView, each row with the booking name, deposit, date and time
 * range, table names and a notes button. The adapter keeps the full list and a filtered list.
 * filterArray rebuilds the filtered list from the full one, and sortArray reorders both. Row
 * positions index the filtered list, so getItem, onBindViewHolder and the notes click all read
 * from it. Tapping the notes button opens a dialog that shows the booking's note text.
 */
package it.brasabex.mobipos.adapters.bookings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.ComunicazioniDialog;
import it.brasabex.mobipos.models.Comunicazione;
import it.brasabex.mobipos.models.booking.BookingOnline;
import it.brasabex.mobipos.models.tavoli.BancoAbstract;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

public class BookingiAdapter extends RecyclerView.Adapter<BookingiAdapter.ViewHolder>
        implements View.OnClickListener {

    private final Context mContext;
    private final DBHandler dbHandler;
    /**
     * Full list as passed in; each filterArray call matches against it, so earlier filters never
     * narrow later ones.
     */
    private final ArrayList<BookingOnline> bookings;
    private final OnClickListener handler;
    /**
     * Rows shown on screen; starts as the very same list object as bookings and is replaced on
     * each filterArray call.
     */
    private ArrayList<BookingOnline> filtered;
    /**
     * Last filter text; starts empty.
     */
    private CharSequence charSequence = "";

    public BookingiAdapter(Context context, ArrayList<BookingOnline> bookings, OnClickListener handler) {
        this.mContext = context;
        this.dbHandler = DBHandler.getInstance(mContext);

        // The caller's list is held by reference, so changes the caller makes appear after a
        // notify call.
        this.bookings = bookings;
        this.filtered = bookings;
        this.handler = handler;
    }

    /**
     * Counts the full list, not the filtered one that getItemCount uses.
     */
    public int getCount() {
        return bookings.size();
    }

    /**
     * Indexes the filtered list; a position at or past getItemCount gives null.
     */
    public BookingOnline getItem(long i) {
        if (i < getItemCount())
            return filtered.get((int) i);
        else return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.item_booking, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BookingOnline currentItem = getItem(position);
        if (currentItem != null) {
            try {
                holder.txtCliente.setText(currentItem.getPrenotazione());
                // The deposit line is filled only for an amount above zero; zero or less leaves
                // the field blank.
                holder.txtAcconto.setText(currentItem.getAcconto() > 0 ? String.format(Locale.getDefault(), "%s : %s %s", mContext.getString(R.string.acconto), Utils.decimalFormat(currentItem.getAcconto()), DigitUtils.currencySymbol()) : "");
                // Both dates are parsed only to get day names; a parse failure jumps to the catch,
                // and the fields not yet set keep what the recycled holder showed before.
                final Date inizio = DateController.getInternationalPatternData().parse(currentItem.getDataInizio());
                final Date fine = DateController.getInternationalPatternData().parse(currentItem.getDataFine());
                String orario = DateController.toDayName(inizio) + " " + DateController.getInstance(mContext).toCurrentPatternDataNoYear(currentItem.getDataInizio()) + " " + DateController.getInstance(mContext).toCurrentPatternHourNoSec(currentItem.getOraInizio()) + " - " + DateController.getInstance(mContext).toCurrentPatternHourNoSec(currentItem.getOraFine());
                // Dates are compared as strings; when they differ, the text becomes "day date
                // start - day date end" instead of one date with two times.
                if (!currentItem.getDataInizio().equals(currentItem.getDataFine())) {
                    orario = DateController.toDayName(inizio) + " " + DateController.getInstance(mContext).toCurrentPatternDataNoYear(currentItem.getDataInizio()) + " " + DateController.getInstance(mContext).toCurrentPatternHourNoSec(currentItem.getOraInizio())
                            + " - " +
                            DateController.toDayName(fine) + " " + DateController.getInstance(mContext).toCurrentPatternDataNoYear(currentItem.getDataFine()) + " " + DateController.getInstance(mContext).toCurrentPatternHourNoSec(currentItem.getOraFine());
                }
                holder.txtOrario.setText(orario);
                // Cleared first because holders are reused, then filled only when the booking has
                // more than one table id.
                holder.txtTavoli.setText("");
                if (currentItem.getIdTavoli().size() > 1) {
                    holder.txtTavoli.setText(String.format(Locale.getDefault(), "%s : %s", mContext.getString(R.string.d_19), Utils.joinString(",", dbHandler.getTavoliById(currentItem.getIdTavoli()), BancoAbstract::getDescrizione)));
                }
                // INVISIBLE, unlike GONE, keeps the button's space, so rows with and without notes
                // stay aligned.
                holder.btNote.setVisibility(currentItem.getNote().isEmpty() ? View.INVISIBLE : View.VISIBLE);
                holder.btNote.setOnClickListener(this);
                // The position tag lets onClick find the booking in the filtered list.
                holder.btNote.setTag(position);
            } catch (ParseException ex) {
                DebugLogger.getInstance().writeException(ex);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btNote:
                LinkedList<Comunicazione> comunicazioni = new LinkedList<>();
                // Wraps the note in a single Comunicazione with id 0 so the dialog can show it.
                comunicazioni.add(new Comunicazione(0L, "Note", getItem((int) view.getTag()).getNote()));
                ComunicazioniDialog comunicazioniDialog = new ComunicazioniDialog(mContext, comunicazioni, null, false, true);
                comunicazioniDialog.show();
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list.
        if (filtered != null && !filtered.isEmpty())
            return filtered.size();
        else
            return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Upper-cases the query with the default locale and keeps bookings whose getPrenotazione
     * contains it; contains is case-sensitive, so "ros" matches only text holding "ROS".
     */
    public void filterArray(CharSequence cs) {
        charSequence = cs;
        filtered = Utils.filterItems(bookings, (BookingOnline item) -> item.getPrenotazione().contains(charSequence.toString().toUpperCase(Locale.getDefault())));
        notifyDataSetChanged();
    }

    /**
     * Sorting both lists keeps the order after a later filter; until a filter has run, both fields
     * point to one list, which is then sorted twice.
     */
    public void sortArray(Comparator<BookingOnline> cmp) {
        this.filtered.sort(cmp);
        this.bookings.sort(cmp);
        notifyDataSetChanged();
    }

    /**
     * Looks up each row's views once, so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtCliente;
        private final TextView txtTavoli;
        private final TextView txtAcconto;
        private final TextView txtOrario;
        private final ImageButton btNote;

        public ViewHolder(View itemView) {
            super(itemView);
            txtCliente = itemView.findViewById(R.id.txtCliente);
            txtTavoli = itemView.findViewById(R.id.txtTavoli);
            txtAcconto = itemView.findViewById(R.id.txtAcconto);
            txtOrario = itemView.findViewById(R.id.txtOrario);
            btNote = itemView.findViewById(R.id.btNote);
        }
    }
}
