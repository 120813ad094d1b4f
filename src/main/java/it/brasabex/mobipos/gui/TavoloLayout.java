/*
 * Builds a view tile for one table, either as a square cell in a TableRow grid (the size
 * constructor) or placed on a floor plan at the coordinates in the table's CFTavolo (the CFSala
 * constructors). Each constructor runs the same three steps in order. defaultView inflates the
 * layout, resolves joined tables and hides every optional field. An updateContent overload then
 * sets the layout params. Last, contentView loads the table's accounts through DBHandler and shows
 * covers, total, last operation, turns, elapsed time, booking and a status background, each gated
 * by the flags of the current CFSala.
 */
package it.brasabex.mobipos.gui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.models.booking.BookingOnline;
import it.brasabex.mobipos.models.configurazione.sala.CFSala;
import it.brasabex.mobipos.models.configurazione.sala.CFTavolo;
import it.brasabex.mobipos.models.tavoli.ContoTavolo;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TavoloLayout extends RelativeLayout {
    private final DBHandler dbHandler;
    private final Context mContext;
    private final boolean turniComanda;
    private final boolean test;
    /**
     * Base text size before scaling: 16 in grid mode, 11 in floor-plan mode, where updateContent()
     * multiplies it by the table's dimF.
     */
    private final float textSize;
    private Chronometer chronometer;
    private TextView txtTitle, txtTotale, txtCoperto, txtUltimaOP, txtTurni, txtConti, txtPrenotazione;
    private ImageView imgPrenotazione, imgSlowTime, imgTurniToPrint;
    /**
     * Can be replaced in defaultView by the table this one is joined into, so later reads see the
     * resolved table, not always the one passed in.
     */
    private Tavolo tavolo;
    private LinearLayout llStato;
    private boolean selected;
    private CFSala cfSala;
    private RelativeLayout main;

    public TavoloLayout(Context c, Tavolo t, int size, boolean turniComanda) {
        super(c);
        dbHandler = DBHandler.getInstance(c);
        tavolo = t;
        mContext = c;
        textSize = 16;
        this.turniComanda = turniComanda;
        this.test = false;

        // Grid tiles have no floor-plan configuration, so a default CFSala is built here;
        // contentView reads its display flags to decide which fields appear.
        cfSala = new CFSala(0, 1, 1, 1, 1, 1, 1, "", null);

        // defaultView must run first: it binds the child views that updateContent and contentView
        // dereference, and those fields would still be null otherwise.
        defaultView();
        updateContent(size);
        contentView();
    }

    public TavoloLayout(Context c, Tavolo t, CFSala cfPiantina, boolean turniComanda) {
        this(c, t, cfPiantina, false, turniComanda);
    }

    public TavoloLayout(Context c, Tavolo t, CFSala cfPiantina, boolean test, boolean turniComanda) {
        super(c);
        dbHandler = DBHandler.getInstance(c);
        tavolo = t;
        mContext = c;
        textSize = 11;
        cfSala = cfPiantina;
        this.test = test;
        this.turniComanda = turniComanda;

        defaultView();
        updateContent();
        contentView();
    }

    /**
     * Maps the status codes to background selectors: 1 occupied, 2 pre-bill, 3 in bill, 6 order
     * sent, 7 to confirm. Any other value, 0 included, falls to the free selector.
     */
    public static int translateTableStatus(int stato) {
        switch (stato) {
            case 3:
                return R.drawable.selector_tavolo_inconto;
            case 1:
                return R.drawable.selector_tavolo_occupato;
            case 2:
                return R.drawable.selector_tavolo_preconto;
            case 6:
                return R.drawable.selector_tavolo_comanda_uscita;
            case 7:
                return R.drawable.selector_tavolo_confermare;
            default:
                return R.drawable.selector_tavolo_libero;
        }
    }

    /**
     * Same status codes as translateTableStatus, mapped to plain colour resources instead of
     * selector drawables.
     */
    public static int translateTableStatusColor(int stato) {
        switch (stato) {
            case 3:
                return R.color.tavinconto;
            case 1:
                return R.color.tavoccupato;
            case 2:
                return R.color.tavpreconto;
            case 6:
                return R.color.tavuscita;
            case 7:
                return R.color.tavconfermare;
            default:
                return R.color.tavlibero;
        }
    }

    /**
     * Toggles the current selection by passing its negation to the overload.
     */
    public void selectedTavolo() {
        selectedTavolo(!selected);
    }

    /**
     * Setting selected on the inflated root lets the selector backgrounds show their selected
     * state; bringToFront raises this tile above overlapping siblings in the parent.
     */
    public void selectedTavolo(boolean selected) {
        this.selected = selected;

        main.setSelected(selected);

        setClickable(true);
        requestLayout();
        bringToFront();
    }

    /**
     * Floor-plan placement: width and height come from dimX/dimY and position from left/top
     * margins. Text is scaled by dimF, e.g. textSize 11 with dimF 1.5 gives 16.5.
     */
    public void updateContent() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tavolo.getCfTavolo().getDimX(), tavolo.getCfTavolo().getDimY());

        params.leftMargin = tavolo.getCfTavolo().getPosX();
        params.topMargin = tavolo.getCfTavolo().getPosY();
        params.rightMargin = -250;
        params.bottomMargin = -250;

        float size = (float) (this.textSize * tavolo.getCfTavolo().getDimF());

        txtTotale.setTextSize(size);
        txtTitle.setTextSize(size);
        txtCoperto.setTextSize(size);
        txtUltimaOP.setTextSize(size);
        txtConti.setTextSize(size);

        chronometer.setTextSize(size);

        setLayoutParams(params);
    }

    /**
     * Grid placement: a size-by-size square with 3px margins, centred in its cell; the params type
     * assumes the parent is a TableRow.
     */
    public void updateContent(int size) {
        TableRow.LayoutParams params = new TableRow.LayoutParams(size, size);
        params.setMargins(3, 3, 3, 3);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
    }

    /**
     * An account counts as used when it has a last-operation time, a non-zero total or at least
     * one cover, e.g. three accounts of which one has 2 covers gives "1 / 3". Returns an empty
     * string for single-account tables or when the account flag is off.
     */
    private String numContiOccupati() {
        if (tavolo.getnConto() > 1 && cfSala.getFlConti() == 1) {
            int numContiOcc = 0;

            for (ContoTavolo contoTavolo : tavolo.getConti()) {
                if (!contoTavolo.getTimeUltOp().isEmpty() || contoTavolo.getTotale() != 0 || contoTavolo.getCoperti() > 0)
                    numContiOcc++;
            }
            String content = "<font color=\"#F5F5F5\"> %s </font>" +
                    "<font color=\"#F5F5F5\" weight=\"bold\"><b> %d / %d </b></font>";

            return String.format(Locale.getDefault(), content,
                    getResources().getString(R.string.contiTav), numContiOcc, tavolo.getnConto());
        }
        return "";
    }

    /**
     * Accounts are loaded from the database only when absent. Multi-account tables show just the
     * used-account count; single-account tables with a non-zero status show details taken from the
     * first account.
     */
    public void contentView() {
        if (tavolo.getConti() == null || tavolo.getConti().isEmpty())
            tavolo.setConti(dbHandler.getContiTavolo(tavolo.getId()));

        if (tavolo.getnConto() > 1) {
            String numeroConti = numContiOccupati();

            if (!numeroConti.isEmpty()) {
                txtConti.setVisibility(VISIBLE);
                txtConti.setText(Html.fromHtml(numeroConti));
            }
        } else if (tavolo.getStato() != 0) {
            int coperti = tavolo.getConti().get(0).getCoperti();

            // The test flag forces covers, total and last operation to show even when their values
            // are zero or empty.
            if ((coperti > 0 || test) && cfSala.getFlCoperti() == 1) {
                if (tavolo.getMaxCoperti() > 0)
                    txtCoperto.setText(Html.fromHtml(String.format(Locale.getDefault(), "<font color=\"#F5F5F5\" weight=\"bold\">C: <b>%d / %d</b></font>", coperti, tavolo.getMaxCoperti())));
                else
                    txtCoperto.setText(Html.fromHtml(String.format(Locale.getDefault(), "<font color=\"#F5F5F5\" weight=\"bold\">C: <b>%d</b></font>", coperti)));

                txtCoperto.setVisibility(VISIBLE);
            }

            double totale = tavolo.getConti().get(0).getTotale();

            if ((totale > 0 || test) && cfSala.getFlTotale() == 1) {
                txtTotale.setText(Html.fromHtml(String.format(Locale.getDefault(), "<font color=\"#F5F5F5\" weight=\"bold\"><b>%s %s</b></font>", Utils.decimalFormat(totale), DigitUtils.currencySymbol())));
                txtTotale.setVisibility(VISIBLE);
            }

            // One ParseException ends the whole block: if the last-operation time fails to parse,
            // turns and the chronometer are skipped too. This includes an empty time reached
            // through the test flag.
            try {
                SimpleDateFormat format = DateController.getInternationalPattern();

                if ((!tavolo.getConti().get(0).getTimeUltOp().isEmpty() || test) && cfSala.getFlUltimoOp() == 1) {
                    Date dt = format.parse(tavolo.getConti().get(0).getTimeUltOp());
                    DateFormat formatter = DateController.getInstance(mContext).getCurrentPatternHourNoSec();

                    txtUltimaOP.setText(Html.fromHtml(String.format(Locale.getDefault(), "<font color=\"#F5F5F5\">%s</font>" +
                            "<font color=\"#F5F5F5\" weight=\"bold\"><b>%s</b></font>", getResources().getString(R.string.lastOpTav), formatter.format(dt))));
                    txtUltimaOP.setVisibility(VISIBLE);
                }

                // With turniComanda the current turn comes from the selected account; otherwise it
                // is read from the database for this table, room and account number.
                if (cfSala.getFlTurni() == 1) {
                    int currentTurno;
                    if (turniComanda)
                        currentTurno = tavolo.getContoSelected().getCurrentTurno();
                    else
                        currentTurno = dbHandler.getCurrentTurnoByTavoloAndSalaAndNConto(tavolo);

                    if (tavolo.getContoSelected().getNumTurni() > 1 || currentTurno == 0) {
                        // Clamps the shown turn to at least 0 with turniComanda, otherwise at
                        // least 1. For example, turn 0 of 3 without turniComanda displays 1/3.
                        int _currentTurno = Math.max(currentTurno, turniComanda ? 0 : 1);

                        txtTurni.setText(Html.fromHtml(String.format(Locale.getDefault(), "<font color=\"#F5F5F5\">%s </font>" +
                                "<font color=\"#F5F5F5\" weight=\"bold\"><b>%d/%d</b></font>",
                                getResources().getString(R.string.turniTav), _currentTurno, tavolo.getContoSelected().getNumTurni())));
                        txtTurni.setVisibility(VISIBLE);
                        // The print icon stays visible until the shown turn equals the total, e.g.
                        // visible at 1/3, hidden at 3/3.
                        imgTurniToPrint.setVisibility(_currentTurno != tavolo.getContoSelected().getNumTurni() ? VISIBLE : GONE);
                    }
                }

                if (!tavolo.getContoSelected().getTimeApertura().isEmpty() && cfSala.getFlApertura() == 1) {
                    // stati 1, 3, 6, 2: occupato, in conto, comanda uscita, preconto
                    if (tavolo.getnConto() == 1 && (tavolo.getStato() == 1 || tavolo.getStato() == 3 || tavolo.getStato() == 6 || tavolo.getStato() == 2)) {
                        Date dt = format.parse(tavolo.getContoSelected().getTimeApertura());
                        long timestamp = dt.getTime();

                        if (timestamp != 0) {
                            // Chronometer measures from SystemClock.elapsedRealtime, so the
                            // wall-clock offset converts the opening time into that timebase. For
                            // an account opened 10 minutes ago, the base becomes elapsedRealtime
                            // minus 600000 and the display reads 10:00.
                            long offset = System.currentTimeMillis() - SystemClock.elapsedRealtime();

                            chronometer.setBase(timestamp - offset);
                            chronometer.start();
                            chronometer.setVisibility(VISIBLE);
                        }
                    }
                }
            } catch (ParseException e) {
                DebugLogger.getInstance().writeException(e);
            }
        }

        // Shows the slow icon when timeSlow minutes have passed since the last operation, e.g.
        // timeSlow 20 with a last operation 25 minutes ago. The long cast keeps the milliseconds
        // product from overflowing int, and get(0) expects at least one account.
        imgSlowTime.setVisibility(tavolo.getTimeSlow() > 0 && tavolo.getConti().get(0).getLongTimeUltOp() > 0 && (System.currentTimeMillis() - tavolo.getConti().get(0).getLongTimeUltOp() > ((long) tavolo.getTimeSlow() * 60 * 1000)) ? VISIBLE : GONE);
        imgPrenotazione.setVisibility(tavolo.currentBooking() > 0 ? VISIBLE : GONE);

        // Resets the booking label background so a tile without a booking today shows no booking
        // drawable.
        txtPrenotazione.setBackgroundColor(getResources().getColor(R.color.transparent));

        // Takes the first booking today for the table, starting from the current booking id.
        long idBooking = dbHandler.getFirstBookingForToday(tavolo.getId(), tavolo.currentBooking());

        if (idBooking > 0) {
            BookingOnline booking = dbHandler.getBooking(idBooking);
            txtPrenotazione.setText(Html.fromHtml(String.format(Locale.getDefault(), "<font color=\"#F5F5F5\"> %s %s </font>", getResources().getString(R.string.pren), DateController.getInstance(mContext).toCurrentPatternHourNoSec(booking.getOraInizio()))));
            txtPrenotazione.setBackground(getResources().getDrawable(R.drawable.selector_next_prenotazione));

            Calendar c = Calendar.getInstance();
            // The start time is read as HH:mm from character positions 0-2 and 3-5, applied to
            // today's date, then moved 30 minutes earlier.
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(booking.getOraInizio().substring(0, 2)));
            c.set(Calendar.MINUTE, Integer.parseInt(booking.getOraInizio().substring(3, 5)));
            c.add(Calendar.MINUTE, -30);

            // The animation is started through post so it runs on the view's UI thread, not on the
            // scheduler thread.
            Runnable progressRunnable = () -> txtPrenotazione.post(() -> ((AnimationDrawable) txtPrenotazione.getBackground()).start());
            ScheduledExecutorService pool = Executors.newScheduledThreadPool(1);
            // The delay is at least 1 ms, so a booking whose window has already begun starts its
            // animation at once. Shutting the pool down still lets this single delayed task run by
            // the executor's default policy.
            pool.schedule(progressRunnable, Math.max(1, c.getTimeInMillis() - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            pool.shutdown();
        }

        // Movements still to print override the status background with the to-confirm selector,
        // unless an active sale is reported by getActiveSale.
        if (!MobiPOSApplication.getActiveSale(mContext) && dbHandler.thereAreMovimentiRistoByTavoloAndSalaToPrint(tavolo.getId(), tavolo.getIdSala(), tavolo.getnConto()))
            llStato.setBackground(mContext.getResources().getDrawable(R.drawable.selector_tavolo_confermare, mContext.getTheme()));
        else {
            llStato.setBackground(getResources().getDrawable(translateTableStatus(tavolo.getStato()), mContext.getTheme()));

            // stato 6: comanda uscita
            if (tavolo.getStato() == 6)
                ((AnimationDrawable) llStato.getBackground()).start();
        }
    }

    private void bindView() {
        // With attachToRoot true, inflate returns this view itself holding the layout's children.
        // The cast requires the context to be an Activity.
        main = (RelativeLayout) ((Activity) mContext).getLayoutInflater().inflate(R.layout.layout_tavolo, this, true);

        txtTitle = main.findViewById(R.id.title);
        txtTotale = main.findViewById(R.id.totale);
        txtCoperto = main.findViewById(R.id.coperti);
        txtUltimaOP = main.findViewById(R.id.ultimaOP);
        txtTurni = main.findViewById(R.id.turni);
        imgTurniToPrint = main.findViewById(R.id.imgTurniToPrint);
        txtConti = main.findViewById(R.id.conti);
        chronometer = main.findViewById(R.id.chronometer);
        txtPrenotazione = main.findViewById(R.id.txtPrenotazione);
        llStato = main.findViewById(R.id.llStato);
        imgPrenotazione = main.findViewById(R.id.imgPrenotazione);
        imgSlowTime = main.findViewById(R.id.imgSlowTime);
    }

    private void defaultView() {
        bindView();

        int idTavolo = tavolo.getId();
        StringBuilder title = new StringBuilder(tavolo.getDescrizione());

        // For a joined table, the tile shows the destination table loaded from the database but
        // keeps the original CFTavolo, so its position on the plan does not move.
        if (tavolo.getIdUnitoDestinatario() != 0) {
            CFTavolo cfTavolo = tavolo.getCfTavolo();
            tavolo = dbHandler.getTavoloById(tavolo.getIdUnitoDestinatario());

            if (tavolo == null) {
                // joined table not found: reload this one
                tavolo = dbHandler.getTavoloById(idTavolo);
            } else {
                // If the destination points back to this id, the title reads "destination >> its
                // source"; otherwise this table's name is followed by ">> destination", e.g. "A >>
                // B".
                if (idTavolo == tavolo.getIdUnitoDestinatario()) {
                    Tavolo sorgente = dbHandler.getTavoloById(tavolo.getIdUnitoSorgente());
                    title = new StringBuilder(tavolo.getDescrizione()).append(" >> ").append(sorgente.getDescrizione());
                } else {
                    title.append(" >> ").append(tavolo.getDescrizione());
                }

                tavolo.setCfTavolo(cfTavolo);
            }
        }

        initView(title);
    }

    private void initView(StringBuilder title) {
        // The tag holds the resolved table, so for a joined table anything reading the tag gets
        // the destination table.
        setTag(tavolo);
        txtTitle.setTextSize(textSize);
        txtTitle.setText(title);
        chronometer.setVisibility(GONE);
        txtConti.setVisibility(GONE);
        txtCoperto.setVisibility(GONE);
        imgTurniToPrint.setVisibility(GONE);
        txtTotale.setVisibility(GONE);
        txtUltimaOP.setVisibility(GONE);
        txtTurni.setVisibility(GONE);
        imgPrenotazione.setVisibility(GONE);
        txtConti.setVisibility(GONE);
        imgSlowTime.setVisibility(GONE);
    }

    public Tavolo getTavolo() {
        return tavolo;
    }

    /**
     * True only after contentView has filled the booking label, which happens when a booking
     * exists today.
     */
    public boolean havePrenotazione() {
        return !txtPrenotazione.getText().toString().isEmpty();
    }

    /**
     * Only stores the configuration; it takes effect on the next contentView call.
     */
    public void setCfSala(CFSala cfSala) {
        this.cfSala = cfSala;
    }
}
