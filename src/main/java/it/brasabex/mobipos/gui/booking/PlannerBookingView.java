/*
 * Lays out one day of bookings for a single room as a grid with one row per table and 96
 * quarter-hour cells per row, under 24 hour headers. The constructor builds the headers, table
 * rows and cells, and links the header and grid scroll views so they move together. insertBooking
 * stores each booking and turns its start and end times into cell indices. It then disables the
 * covered cells, updates the header and cover counters, and records a BookingEventCalendar in the
 * shared event list, which notifyEventChanged draws on a BookingCanvas. Bookings with no tables go
 * to a second grid that the toggle button shows or hides; each toggle resets every counter and
 * replays the stored bookings.
 */
package it.brasabex.mobipos.gui.booking;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.interfaces.booking.IBookingClick;
import it.brasabex.mobipos.interfaces.booking.ICalendarClick;
import it.brasabex.mobipos.models.booking.BookingCalendar;
import it.brasabex.mobipos.models.booking.BookingCreate;
import it.brasabex.mobipos.models.booking.BookingHeader;
import it.brasabex.mobipos.models.booking.BookingOnline;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class PlannerBookingView extends LinearLayout implements View.OnClickListener {
    private final LinearLayout llHeaderInfo,
            llVerticalInfo,
            llVerticalNotAssing,
            llNonAssegnati,
            llBooking;
    private final View viewQuick,
            dividerGrid,
            dividerVertial;
    private final TextView txtHeader,
            txtInfoCoperti;
    private final ImageButton imgShowNot;
    private final GridLayout gridBooking,
            gridBookingNotAssign;
    /**
     * One header view per hour, in hour order; headers.size() * 4 gives the number of cells in
     * each row.
     */
    private final ArrayList<BookingHeaderView> headers;
    /**
     * Start and end cells of each drawn booking segment, one entry per table row or unassigned
     * row; handed to BookingCanvas and cleared on every toggle.
     */
    private final ArrayList<BookingEventCalendar> event;
    /**
     * Every booking passed to insertBooking, kept so updateShowNotAssegnati can replay them.
     */
    private final ArrayList<BookingOnline> booking;
    private ICalendarClick iCalendarClick;
    private final String date;
    private final long idSala;
    /**
     * width is shared by 24 cells, so one hour of four cells spans width/6; rowHeight is fixed
     * once in the constructor.
     */
    private final int width,
            rowHeight;
    private boolean showNonAssegnati;
    /**
     * Running totals shown by updateInfoBooking; prenotazioniNonAssegnati also picks the
     * unassigned grid row used by the next addNotAssign.
     */
    private int numCoperti,
            numCopertiOccupati,
            numTavoli,
            tavoliOccupati,
            numCopertiNonAssegnati,
            prenotazioniNonAssegnati;
    private IBookingClick iBookingClick;

    public PlannerBookingView(Context context, DBHandler handler, String date, long idSala, int width, int height) {
        super(context);
        /* *
         * Inizializzazione dei parametri
         * */
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.planner_booking_view, this, true);
        setOrientation(VERTICAL);

        this.date = date;
        this.idSala = idSala;
        this.width = width;
        this.numCoperti = 0;
        this.numCopertiOccupati = 0;
        this.numTavoli = 0;
        this.tavoliOccupati = 0;
        this.numCopertiNonAssegnati = 0;
        this.prenotazioniNonAssegnati = 0;

        /* *
         * Inizializzazione controller
         * */
        this.llHeaderInfo = view.findViewById(R.id.llHeaderInfo);
        this.llVerticalInfo = view.findViewById(R.id.llVerticalInfo);
        this.llBooking = view.findViewById(R.id.llBooking);
        this.viewQuick = view.findViewById(R.id.viewQuick);
        this.dividerGrid = view.findViewById(R.id.dividerGrid);
        this.dividerVertial = view.findViewById(R.id.dividerVertial);
        this.imgShowNot = view.findViewById(R.id.imgShowNot);
        this.gridBooking = view.findViewById(R.id.gridBooking);
        this.gridBookingNotAssign = view.findViewById(R.id.gridBookingNotAssign);
        this.llVerticalNotAssing = view.findViewById(R.id.llVerticalNotAssing);
        this.llNonAssegnati = view.findViewById(R.id.llNonAssegnati);
        this.txtHeader = view.findViewById(R.id.txtHeader);
        this.txtInfoCoperti = view.findViewById(R.id.txtInfoCoperti);

        ((View)txtHeader.getParent()).setActivated(false);

        // Clears any cells from the inflated layout so grid child indices start at 0, which all
        // the index arithmetic below relies on.
        this.gridBooking.removeAllViews();
        this.gridBookingNotAssign.removeAllViews();

        // At most 14 rows are fitted to the remaining height; max(1, ...) avoids dividing by zero.
        // For example, height 750 with 20 tables gives 700 / 14 = 50 px rows.
        height = height - 50;
        this.showNonAssegnati = false;

        this.headers = new ArrayList<>();
        this.event = new ArrayList<>();
        this.booking = new ArrayList<>();

        for (BookingHeader header : generateHeader()) {
            // Each header spans four cells of width/24, so six hours fill the given width.
            BookingHeaderView headerView = new BookingHeaderView(context, header, ((width/24)*4));

            this.headers.add(headerView);
            this.llHeaderInfo.addView(headerView);
        }

        ArrayList<Tavolo> tavoli = handler.getTavoliByIdSala(idSala);
        int maxTavoli = Math.min(14, Math.max(1, tavoli.size()));
        this.rowHeight = height / maxTavoli;

        // With no tables the constructor stops here, leaving the column counts, cells, header
        // text, info line and toggle listener unset.
        if (tavoli.isEmpty())
            return;

        // The toggle icon is a square a third of a row high, e.g. 16 px for 50 px rows.
        imgShowNot.setLayoutParams(new LinearLayout.LayoutParams((int) (this.rowHeight/3f), (int) (this.rowHeight/3f), 0));

        int i = 0;
        for (Tavolo tavolo : tavoli) {
            // Row position i is later used to find this table's cells at i * 96.
            BookingRowView rowView = new BookingRowView(context, i, tavolo, Utils.dpToPx(120f), this.rowHeight);

            rowView.setOnClickListener(this);

            numCoperti += tavolo.getMaxCoperti();
            numTavoli++;

            i++;
            this.llVerticalInfo.addView(rowView);
        }

        this.gridBooking.setColumnCount(this.headers.size() * 4);
        this.gridBookingNotAssign.setColumnCount(this.headers.size() * 4);
        this.gridBookingNotAssign.setVisibility(GONE);
        this.llVerticalNotAssing.setVisibility(GONE);
        this.dividerGrid.setVisibility(GONE);
        this.llNonAssegnati.setVisibility(GONE);
        this.dividerVertial.setVisibility(GONE);

        int calendarWidth = width / 24;

        // Cells are added row-major, so table row r, quarter s is child s + r * 96, which
        // insertBookingOnView and the scroll methods depend on. The modulus is never reached, so
        // indexColumn is the running index j. The hour still restarts on each row through %
        // headers.size(): for example, j = 100 is hour 1, minute 0 on row 1.
        for (int j = 0; j < this.gridBooking.getColumnCount() * tavoli.size(); j++) {
            int indexRow = j / this.gridBooking.getColumnCount();
            int indexColumn = j % (this.gridBooking.getColumnCount() * tavoli.size());

            Tavolo tavolo = tavoli.get(indexRow);
            BookingCalendarView cell = new BookingCalendarView(context, new BookingCalendar(indexColumn+1, (indexColumn/4)%this.headers.size(),(indexColumn%4)*15, tavolo.getId(), date),
                    calendarWidth, this.rowHeight);

            cell.setOnClickListener(this);
            this.gridBooking.addView(cell);
        }

        ((HorizontalScrollView) this.llHeaderInfo.getParent()).setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) ->
                ((HorizontalScrollView) gridBooking.getParent().getParent().getParent()).scrollTo(scrollX, 0));

        ((HorizontalScrollView) this.gridBooking.getParent().getParent().getParent()).setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) ->
                ((HorizontalScrollView) llHeaderInfo.getParent()).scrollTo(scrollX, 0));

        ((HorizontalScrollView) this.gridBookingNotAssign.getParent().getParent().getParent()).setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) ->
                ((HorizontalScrollView) llHeaderInfo.getParent()).scrollTo(scrollX, 0));

        this.txtHeader.setText(R.string.d_19);
        this.txtHeader.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(120f), ViewGroup.LayoutParams.WRAP_CONTENT, 0f));
        this.txtHeader.setPadding(4, 4, 4, 4);
        this.txtHeader.setGravity(Gravity.CENTER_HORIZONTAL);
        this.txtHeader.setTextColor(Color.BLACK);
        this.txtHeader.setTypeface(null, Typeface.BOLD);

        // Shows the totals for the tables just counted, with no bookings yet.
        updateInfoBooking();

        this.imgShowNot.setOnClickListener(v -> updateShowNotAssegnati());
    }

    /**
     * Builds 24 headers, one for each hour 0 to 23, with zero counts.
     */
    private static ArrayList<BookingHeader> generateHeader() {
        ArrayList<BookingHeader> bookingHeaders = new ArrayList<>();

        for (int i = 0; i < 24; i++)
            bookingHeaders.add(new BookingHeader(i, 0, 0));

        return bookingHeaders;
    }

    /**
     * Uses the longer text only when unassigned bookings exist. The percentage is occupied covers
     * over total covers, or 0 when there are none; for example, 10 of 40 gives 25. Free covers are
     * floored at 0 because summed booking covers can exceed the table capacity.
     */
    private void updateInfoBooking() {
        if (prenotazioniNonAssegnati > 0) {
            this.txtInfoCoperti.setTextSize(14);
            this.txtInfoCoperti.setText(Html.fromHtml(getResources().getString(R.string.bookingInfoCopertiNotAssign, numCopertiOccupati,
                    Math.max((numCoperti - numCopertiOccupati), 0), numCopertiNonAssegnati, Utils.decimalFormat((numCoperti > 0) ? ((double) numCopertiOccupati / numCoperti) * 100 : 0d), tavoliOccupati,
                    numTavoli - tavoliOccupati, prenotazioniNonAssegnati)));
        } else {
            this.txtInfoCoperti.setTextSize(18);
            this.txtInfoCoperti.setText(Html.fromHtml(getResources().getString(R.string.bookingInfoCoperti, numCopertiOccupati,
                    Math.max((numCoperti - numCopertiOccupati), 0), Utils.decimalFormat((numCoperti > 0) ? ((double) numCopertiOccupati / numCoperti) * 100 : 0d), tavoliOccupati,
                    numTavoli - tavoliOccupati)));
        }
    }

    @Override
    public void onClick(View v) {
        // Cell clicks become a BookingCreate carrying the room id, and row clicks pass the table;
        // nothing happens before setiCalendarClick is called.
        if (v instanceof BookingCalendarView && iCalendarClick != null)
            iCalendarClick.OnBookingClick(new BookingCreate(((BookingCalendarView) v).getBookingCalendar(), idSala));
        else if (v instanceof BookingRowView && iCalendarClick != null)
            iCalendarClick.OnRowTavoloClick(((BookingRowView) v).getTavolo());
    }

    public void setiCalendarClick(ICalendarClick iCalendarClick) {
        this.iCalendarClick = iCalendarClick;
    }

    /**
     * Appends one unassigned row. With n rows already present, its cells become grid children n*96
     * to n*96+95 with table id 0. The cells are added before the row view so getChildCount stays n
     * for the whole loop; as in the constructor, index equals i.
     */
    public void createAssign() {
        int calendarWidth = width / 24;

        for (int i = llVerticalNotAssing.getChildCount() * headers.size() * 4;
             i < ((llVerticalNotAssing.getChildCount() + 1) * headers.size() * 4); i++) {

            int index = i % ((llVerticalNotAssing.getChildCount() + 1) * headers.size() * 4);

            BookingCalendarView cell = new BookingCalendarView(getContext(), new BookingCalendar(index+1, (index/4) % headers.size(),
                    (index%4)*15, 0L, date), calendarWidth, rowHeight);
            cell.setOnClickListener(this);

            gridBookingNotAssign.addView(cell);
        }

        // A placeholder table with zero values labels the row.
        BookingRowView rowView = new BookingRowView(getContext(),
                llVerticalNotAssing.getChildCount(),
                new Tavolo(getContext().getString(R.string.nonAssegnata), 0, 0, 0, 0, 0,
                        0, 0, 0, 0), Utils.dpToPx(120f), rowHeight);

        llVerticalNotAssing.addView(rowView);
    }

    /**
     * The k-th unassigned booking (k = prenotazioniNonAssegnati) uses the k-th unassigned row, so
     * createAssign must already have added at least k + 1 rows; insertBooking adds one row per
     * unassigned booking.
     */
    public void addNotAssign(BookingOnline bookingOnline, int inizio, int fine) {
        int offset = prenotazioniNonAssegnati;

        for (int i = inizio; i <= fine; i++)
            gridBookingNotAssign.getChildAt(i + (offset * 96)).setEnabled(false);

        event.add(new BookingEventCalendar(bookingOnline, gridBookingNotAssign.getChildAt(inizio + (offset * 96)),
                gridBookingNotAssign.getChildAt(fine + (offset * 96)), gridBookingNotAssign));

        prenotazioniNonAssegnati++;
    }

    /**
     * Entry point for a new booking: it stores the booking for replay and adds an unassigned row
     * when the booking has no tables. Nothing is drawn until notifyEventChanged is called.
     */
    public void insertBooking(BookingOnline bookingOnline) {
        booking.add(bookingOnline);

        if (bookingOnline.getIdTavoli().isEmpty()) {
            txtHeader.setText(R.string.nonAssegnati);
            llNonAssegnati.setVisibility(VISIBLE);

            createAssign();
        }

        insertBookingOnView(bookingOnline);
    }

    /**
     * Converts times to quarter indices: h*4 + m/15 for the start, minus one for the end so the
     * end quarter itself is left out. For example, 19:40 to 21:00 gives 78..83. A booking starting
     * on an earlier date begins at 0, and one ending on a later date runs to 95. An end at 00:00
     * on this date gives fine = -1, and the booking is skipped. Dates are compared as strings, so
     * they must share the format of date.
     */
    public void insertBookingOnView(BookingOnline bookingOnline) {
        int inizio = 0, fine = (headers.size() * 4) - 1;
        if (bookingOnline.getDataInizio().equalsIgnoreCase(date)) {
            String[] tmp = bookingOnline.getOraInizio().split(":");
            inizio = (Integer.parseInt(tmp[0])*4) + (Integer.parseInt(tmp[1])/15);

            if (bookingOnline.getDataFine().equalsIgnoreCase(date)) {
                tmp = bookingOnline.getOraFine().split(":");
                fine = ((Integer.parseInt(tmp[0]))*4) + (Integer.parseInt(tmp[1])/15) - 1;
            }
        } else if (bookingOnline.getDataFine().equalsIgnoreCase(date)) {
            String[] tmp = bookingOnline.getOraFine().split(":");
            fine = (Integer.parseInt(tmp[0])*4) + (Integer.parseInt(tmp[1])/15) - 1;
        }

        if (fine < 0 || inizio < 0)
            return;

        // While the unassigned grid is hidden the booking is only counted; the toggle replays it
        // later.
        if (bookingOnline.getIdTavoli().isEmpty()) {
            if (showNonAssegnati)
                addNotAssign(bookingOnline, inizio, fine);
            else
                prenotazioniNonAssegnati++;

            numCopertiNonAssegnati += bookingOnline.getCoperti();
        } else {
            int length = bookingOnline.getIdTavoli().size();
            int[] indexTavoli = new int[length];

            int posizione = 0;
            // Maps each table id to its row position by the row's tag. A table counts as occupied
            // only the first time any booking reaches it.
            for (Long id : bookingOnline.getIdTavoli()) {
                for (int i = 0; i < llVerticalInfo.getChildCount(); i++) {
                    BookingRowView rowTavolo = (BookingRowView) llVerticalInfo.getChildAt(i);
                    int idTavolo = (int) rowTavolo.getTag();

                    if (id == idTavolo) {
                        if (!rowTavolo.isOccupato()) {
                            ++tavoliOccupati;
                            rowTavolo.setOccupato(true);
                        }

                        indexTavoli[posizione] = i;
                        ++posizione;
                        break;
                    }
                }
            }

            numCopertiOccupati += bookingOnline.getCoperti();

            // Every hour touched by the range gets the table and cover counts; for example,
            // quarters 78..83 update hours 19 and 20.
            for (int i = (inizio / 4); i <= (fine / 4); i++) {
                headers.get(i).updateCoperti(bookingOnline.getIdTavoli().size(), bookingOnline.getCoperti());
            }

            // Each table row gets its own run of disabled cells and its own event entry; the end
            // cells are invalidated so they redraw.
            for (int idTavolo : indexTavoli) {
                for (int i = inizio; i <= fine; i++) {
                    gridBooking.getChildAt(i + (idTavolo * 96)).setEnabled(false);
                }
                gridBooking.getChildAt(inizio + (idTavolo * 96)).invalidate();
                gridBooking.getChildAt(fine + (idTavolo * 96)).invalidate();
                event.add(new BookingEventCalendar(bookingOnline, gridBooking.getChildAt(inizio + (idTavolo * 96)),
                        gridBooking.getChildAt(fine + (idTavolo * 96)), gridBooking));
            }
        }
        updateInfoBooking();
    }

    /**
     * Scrolls the header to the start of the current hour, using the x of that cell in row 0; the
     * header's scroll listener then moves the grid too. This needs at least one table row.
     */
    public void scrollToNow() {
        String[] now = DateController.todayFile("HH:mm").split(":");
        int position = Integer.parseInt(now[0])*4;

        ((HorizontalScrollView) llHeaderInfo.getParent()).scrollTo((int) gridBooking.getChildAt(position).getX(), 0);
    }

    /**
     * Uses only the start hour, whatever the start date.
     */
    public void scrollToBooking(BookingOnline bookingOnline) {
        String[] inizio = bookingOnline.getOraInizio().split(":");
        int position = Integer.parseInt(inizio[0])*4;

        ((HorizontalScrollView) llHeaderInfo.getParent()).scrollTo((int) gridBooking.getChildAt(position).getX(), 0);
    }

    /**
     * Flips the unassigned section and rebuilds everything derived from bookings: headers, canvas,
     * counters, row occupancy and events are reset, then every stored booking is replayed.
     */
    private void updateShowNotAssegnati() {
        showNonAssegnati = !showNonAssegnati;
        imgShowNot.setImageDrawable(getResources().getDrawable(showNonAssegnati ? R.drawable.ic_up_arrow :
                R.drawable.ic_down_arrow, getContext().getTheme()));

        dividerGrid.setVisibility(showNonAssegnati ? VISIBLE : GONE);
        dividerVertial.setVisibility(showNonAssegnati ? VISIBLE : GONE);
        gridBookingNotAssign.setVisibility(showNonAssegnati ? VISIBLE : GONE);
        llVerticalNotAssing.setVisibility(showNonAssegnati ? VISIBLE : GONE);

        for (int i = 0; i < headers.size(); i++)
            headers.get(i).reset();

        llBooking.removeAllViews();

        numCoperti = 0;
        numCopertiOccupati = 0;
        // numCoperti and numTavoli are counted again from the table rows below.
        numTavoli = 0;
        tavoliOccupati = 0;
        numCopertiNonAssegnati = 0;
        prenotazioniNonAssegnati = 0;

        // Rows are marked free here, so on replay the !isOccupato() check counts each occupied
        // table again.
        for (int i = 0; i < llVerticalInfo.getChildCount(); i++) {
            BookingRowView rowView = (BookingRowView) llVerticalInfo.getChildAt(i);

            rowView.setOccupato(false);
            numCoperti += rowView.getTavolo().getMaxCoperti();
            numTavoli++;
        }

        event.clear();

        // The button stays disabled until the delayed replay finishes, so a second toggle cannot
        // begin while the counters are being rebuilt.
        imgShowNot.setEnabled(false);
        // The 200 ms delay gives the visibility changes time to lay out before getBottom() is
        // read. The main grid is then moved below the unassigned grid, or back to the top.
        this.gridBookingNotAssign.postDelayed(() -> {
            if (showNonAssegnati) {
                gridBooking.setTop(gridBookingNotAssign.getBottom());
                gridBooking.setBottom(gridBookingNotAssign.getBottom() + gridBooking.getHeight());
            } else {
                gridBooking.setTop(0);
                gridBooking.setBottom(gridBooking.getHeight());
            }

            gridBooking.invalidate();

            // With showNonAssegnati true, addNotAssign starts again at offset 0 and refills the
            // unassigned rows from the top.
            for (BookingOnline bookingOnline : booking) {
                insertBookingOnView(bookingOnline);
            }

            notifyEventChanged();

            imgShowNot.setEnabled(true);
        }, 200);
    }

    /**
     * Each call adds a new canvas over the current event list; the toggle removes the old canvases
     * first, but other callers do not.
     */
    public void notifyEventChanged() {
        llBooking.addView(new BookingCanvas(getContext(), event, iBookingClick));
    }

    public void setIBookingClick(IBookingClick IBookingClick) {
        iBookingClick = IBookingClick;
    }

    /**
     * Copies the scroll offsets of the grid's ancestor views onto viewQuick before returning it.
     */
    public View getView() {
        viewQuick.setScrollX(((View) (gridBooking.getParent().getParent())).getScrollX());
        viewQuick.setScrollY(((View) (gridBooking.getParent().getParent().getParent().getParent())).getScrollY());

        return viewQuick;
    }
}
