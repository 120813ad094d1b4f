/*
 * Shows a full-screen planner of one room's bookings for one date and lets the user select a
 * booking and then add, edit, delete, change the state of, move, read the notes of, or seat that
 * booking. Two pieces of state tie everything together: the shared filter (room, date, state,
 * client) and the selected booking. Every change to either of them ends with a new
 * LoadBookingWorker run. That worker rebuilds the planner view, posts each booking returned by the
 * server into it, and then wires the planner's click callbacks. selectBooking and updateSpostaInfo
 * decide which action buttons and which text appear for the current selection and move flag.
 */
package it.brasabex.mobipos.dialogs.booking;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.ComunicazioniDialog;
import it.brasabex.mobipos.dialogs.LegendaDialog;
import it.brasabex.mobipos.dialogs.anagrafica.risto.NewOrEditPrenotazioneDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomOperationDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.dialogs.custom.FragmentCustomDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.SorgeteBooking;
import it.brasabex.mobipos.evalue.StatoBooking;
import it.brasabex.mobipos.evalue.StatoExtBooking;
import it.brasabex.mobipos.gui.booking.PlannerBookingView;
import it.brasabex.mobipos.interfaces.booking.ICalendarClick;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.Comunicazione;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.booking.BookingCreate;
import it.brasabex.mobipos.models.booking.BookingOnline;
import it.brasabex.mobipos.models.filters.FilterBooking;
import it.brasabex.mobipos.models.tavoli.BancoAbstract;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.anagrafica.booking.DeleteBookingrWorker;
import it.brasabex.mobipos.workers.anagrafica.booking.MoveBookingWorker;
import it.brasabex.mobipos.workers.anagrafica.booking.NewOrEditBookingWorker;
import it.brasabex.mobipos.workers.anagrafica.booking.UpdateStateBookingWorker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The dialog must be built through instance, because instaceDialog reads the cashier and the room
 * id from the argument bundle.
 */
public class PlannerBookingDialog extends FragmentCustomDialog {

    /**
     * Fragment tag used by show(FragmentManager).
     */
    private static final String TAG = "dialog_calendar_booking";

    private LinearLayout llCalendar, llActionBooking;
    private SpinnerView spnSale, spnFiltro;
    private TextView title, infoBooking;
    private ImageButton btAggiorna, btSposta, btClose, btDate, btNoteBook, btDeleteBook, btEditBook, btChangeStato, btAddBook, btLegenda, btGestisci;

    private DBHandler dbHandler;
    private Cassiere cassiere;
    private ActivationObject ao;
    /**
     * Rooms for the current store and cashier. List indices match spnSale positions, so the room
     * spinner's listener and selectSala both convert between index and room id through this list.
     */
    private ArrayList<Sala> sale;

    /**
     * One filter object is shared by the spinners, the date picker, FilterBookingDialog and
     * BookingCreate. FilterBookingDialog edits it in place, and every LoadBookingWorker reads its
     * current values.
     */
    private FilterBooking filter;
    /**
     * Replaced by a new instance on each load that gets past the room-table check. It stays null
     * until the first such load.
     */
    private PlannerBookingView plannerBookingView;
    /**
     * The booking the action bar refers to. A load swaps in the fresh server copy with the same
     * id, and a confirmed move replaces it with the rebuilt booking.
     */
    private BookingOnline selected;

    /**
     * activeSpinner stays false while the spinners are set up or resynced, so their selection
     * callbacks only update the filter and do not start a load. activeSposta is move mode: while
     * it is true, selectBooking keeps the current selection and planner taps become move targets.
     */
    private boolean activeSpinner, activeSposta;

    /**
     * Packs the cashier and the starting room id into the arguments, which instaceDialog reads
     * back.
     */
    public static PlannerBookingDialog instance(Cassiere cassiere, int idSala) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("cassiere", cassiere);
        bundle.putInt("idSala", idSala);

        PlannerBookingDialog fragment = new PlannerBookingDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void instaceDialog() {
        // Any failure while reading the arguments is logged and swallowed, and both flags start
        // false.
        try {
            this.cassiere = (Cassiere) getArguments().getSerializable("cassiere");
            this.filter = new FilterBooking(getArguments().getInt("idSala"));

            activeSpinner = false;
            activeSposta = false;
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHandler = DBHandler.getInstance(getContext());
        ao = MobiPOSApplication.getAo(getContext());
        // No frame, with the drawer style. onStart then makes the window full screen and gives it
        // a transparent background.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogDrawer);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState, R.layout.planner_booking_dialog);

        // The window fills the screen. setCancelable(false) leaves the close button as the only
        // way out, apart from the dismiss after a load error.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(false);
        sale = dbHandler.getAllSale(ao.getIdPuntoVendita(), cassiere);

        // The action bar stays hidden until selectBooking receives a non-null booking.
        llActionBooking.setVisibility(View.GONE);
        spnSale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The room id in the filter is updated even when activeSpinner is false, so the
                // initial selection still sets the room. A load is started only once the spinners
                // are live.
                filter.setIdSala(sale.get(position).getId());
                if (activeSpinner) {
                    new Handler().postDelayed(() -> new LoadBookingWorker().execute(), 200);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spnSale.setAdapter(new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item, sale));

        // Spinner positions are stored directly as the filter's state code. selectBooking treats
        // position 0 and position 1 specially, and the worker compares against the NO_SHOW
        // ordinal.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner_dialog, getContext().getResources().getStringArray(R.array.spnFiltroBooking));
        spnFiltro.setAdapter(arrayAdapter);

        spnFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                filter.setStato(position);
                if (activeSpinner) {
                    // The selection is cleared before the reload because the old booking may not
                    // pass the new state filter.
                    PlannerBookingDialog.this.selectBooking(null);
                    new Handler().postDelayed(() -> new LoadBookingWorker().execute(), 200);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // DatePickerDialog reports a zero-based month, hence the +1. For example, picking the
        // third month arrives as month 2 and is stored as 3. A load follows 300 ms later.
        DatePickerDialog.OnDateSetListener listener = (view, year, month, dayOfMonth) -> {
            filter.setData(DateController.traduceToInternationFormat(year, month + 1, dayOfMonth));
            new Handler().postDelayed(() -> new LoadBookingWorker().execute(), 300);
        };

        // One listener serves every button and the title, and switches on the view id. Any
        // exception thrown inside a case, such as a date parse failure, is shown to the user as an
        // error message.
        View.OnClickListener l = v1 -> {
            try {
                switch (v1.getId()) {
                    case R.id.btAggiorna:
                        // Refresh: clear the selection, leave move mode and reload with the same
                        // filter.
                        selectBooking(null);
                        activeSposta = false;
                        new LoadBookingWorker().execute();
                        break;
                    case R.id.btAddBook:
                        activeSposta = false;
                        // The new booking is prefilled from the current filter, such as the room
                        // and the date.
                        NewOrEditPrenotazioneDialog addBook = NewOrEditPrenotazioneDialog.instance(cassiere, new BookingCreate(filter));
                        addBook.setOnDismissListener(dialog -> {
                            selectBooking(null);
                            // The selection is first cleared and then, when the booking was saved,
                            // set to the booking from the add dialog.
                            if (addBook.isEdited()) {
                                selected = addBook.getBookingCreate();
                                new LoadBookingWorker().execute();
                            }
                        });
                        addBook.show(getChildFragmentManager());
                        break;
                    case R.id.btClose:
                        // The selection is cleared so getSelected returns null after a plain
                        // close. closeDialog, by contrast, dismisses with the seated booking still
                        // selected.
                        selected = null;
                        dismiss();
                        break;
                    case R.id.btLegenda:
                        new LegendaDialog(getContext(), LegendaDialog.TipoLegenda.BOOKING).show();
                        break;
                    case R.id.btDeleteBook:
                        activeSposta = false;
                        if (selected != null) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), getString(R.string.deleteBooking), getString(R.string.secureDeleteBooking, selected.getPrenotazione()));
                            confirmDialog.setPositiveButton(R.string.delete, view -> {
                                // The callback reloads whether or not the delete succeeded, so the
                                // planner always reflects the server afterwards.
                                DeleteBookingrWorker deleteBookingrWorker = new DeleteBookingrWorker(getContext(), selected, (success, message) -> {
                                    PlannerBookingDialog.this.selectBooking(null);
                                    new LoadBookingWorker().execute();
                                });
                                deleteBookingrWorker.execute();
                            });
                            confirmDialog.setNegativeButton(R.string.cancel, null);
                            confirmDialog.show();
                        } else {
                            MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.selectBooking);
                        }
                        break;
                    case R.id.btDate:
                        FilterBookingDialog filterBookingDialog = new FilterBookingDialog(getContext(), cassiere, filter);
                        filterBookingDialog.setOnDismissListener(d -> {
                            // When the filter was changed, the spinners are resynced to it with
                            // activeSpinner off, so their callbacks do not fire extra loads. A
                            // single load runs 200 ms later, and only then are the spinners
                            // re-enabled.
                            if (filterBookingDialog.isEdit()) {
                                activeSpinner = false;
                                spnFiltro.setSelection(filter.getStato(), false);
                                selectSala();
                                PlannerBookingDialog.this.selectBooking(null);
                                new Handler().postDelayed(() -> {
                                    new LoadBookingWorker().execute();
                                    activeSpinner = true;
                                }, 200);
                            }
                        });
                        filterBookingDialog.show();
                        break;
                    case R.id.title:
                        PlannerBookingDialog.this.selectBooking(null);
                        // The picker opens on the filter's current date. The month is reduced by 1
                        // because DatePickerDialog expects a zero-based month, and the listener
                        // above adds it back.
                        DateFormat format = DateController.getInternationalPatternData();
                        Date d = format.parse(filter.getData());
                        new DatePickerDialog(getContext(), listener, DateController.currentYear(d), DateController.currentMoth(d) - 1, DateController.currentDay(d)).show();
                        break;
                    case R.id.btEditBook:
                        activeSposta = false;
                        if (selected != null) {
                            // The edit dialog gets the current room and the selected booking. When
                            // it saves, the selection becomes the dialog's booking, and the reload
                            // then replaces it with the server copy that has the same id.
                            NewOrEditPrenotazioneDialog editBook = NewOrEditPrenotazioneDialog.instance(cassiere, filter.getIdSala(), selected);
                            editBook.setOnDismissListener(dialog -> {
                                if (editBook.isEdited()) {
                                    PlannerBookingDialog.this.selected = editBook.getBookingCreate();
                                    new LoadBookingWorker().execute();
                                }
                            });
                            editBook.show(getChildFragmentManager());
                        } else {
                            MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.selectBooking);
                        }
                        break;
                    case R.id.btSposta:
                        // Toggles move mode. updateSpostaInfo then shows the move banner or, when
                        // move mode is off, redraws the normal detail through selectBooking.
                        activeSposta = !activeSposta;
                        updateSpostaInfo();
                        break;
                    case R.id.btChangeStato:
                        activeSposta = false;
                        if (selected != null) {
                            CustomOperationDialog customOperationDialog = new CustomOperationDialog(getContext(), getString(R.string.changeStatusBooking), "");
                            // The offered states depend on the booking's current state. The chosen
                            // spinner position is mapped back to a state value by
                            // getUpdateStatoByVal.
                            ArrayAdapter<String> a = new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item, getContext().getResources().getStringArray(selected.getArrayStatoByCurrentStato()));
                            SpinnerView spn = new SpinnerView(getContext());
                            spn.setAdapter(a);

                            customOperationDialog.setView(spn);
                            customOperationDialog.setPositiveButton(R.string.changeStato, view -> {
                                // As with delete, the callback clears the selection and reloads
                                // whatever the outcome.
                                UpdateStateBookingWorker worker = new UpdateStateBookingWorker(getContext(), cassiere, selected, selected.getUpdateStatoByVal(spn.getSelectedItemPosition()), (success, message) -> {
                                    PlannerBookingDialog.this.selectBooking(null);
                                    new LoadBookingWorker().execute();
                                });
                                worker.execute();
                            });
                            customOperationDialog.setNegativeButton(null);
                            customOperationDialog.show();
                        } else {
                            MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.selectBooking);
                        }
                        break;
                    case R.id.btNoteBook:
                        activeSposta = false;
                        if (selected != null) {
                            LinkedList<Comunicazione> note = new LinkedList<>();
                            // The note text gets the deposit appended only when the deposit is
                            // positive. For example, a note "Window" with a deposit of 20 shows
                            // "Window", a blank line, then the deposit label and the formatted 20.
                            note.add(new Comunicazione(0, "Note", selected.getNote() + (selected.getAcconto() > 0 ? "\n\n" + getString(R.string.accontoLower) + " : " + Utils.decimalFormat(selected.getAcconto()) : "")));
                            new ComunicazioniDialog(getContext(), note, cassiere, false, false).show();
                        } else {
                            MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.selectBooking);
                        }
                        break;
                    case R.id.btGestisci:
                        activeSposta = false;
                        if (selected != null) {
                            // The booking is handled directly when it has neither a note nor a
                            // deposit. Notes are shown first when either is present.
                            if (selected.getNote().isEmpty() && selected.getAcconto() == 0) {
                                closeDialog();
                            } else {
                                LinkedList<Comunicazione> note = new LinkedList<>();
                                note.add(new Comunicazione(0, "Note", selected.getNote() + (selected.getAcconto() > 0 ? "\n\n" + getString(R.string.accontoLower) + " : " + Utils.decimalFormat(selected.getAcconto()) : "")));
                                // Here the notes dialog is opened with its last flag true. When it
                                // closes, the booking is seated through closeDialog.
                                ComunicazioniDialog comunicazioniDialog = new ComunicazioniDialog(getContext(), note, cassiere, false, true);
                                comunicazioniDialog.setOnDismissListener(di -> closeDialog());
                                comunicazioniDialog.show();
                            }
                        } else {
                            MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.selectBooking);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                MessageController.generateMessage(getContext(), DialogType.ERROR, getString(R.string.errorExceptionMsg, e.getMessage()));
            }
        };

        btAddBook.setOnClickListener(l);
        btDate.setOnClickListener(l);
        btEditBook.setOnClickListener(l);
        btChangeStato.setOnClickListener(l);
        btClose.setOnClickListener(l);
        btGestisci.setOnClickListener(l);
        btNoteBook.setOnClickListener(l);
        btSposta.setOnClickListener(l);
        btAggiorna.setOnClickListener(l);
        btDeleteBook.setOnClickListener(l);
        btLegenda.setOnClickListener(l);
        // The title opens the date picker only for cashiers who may consult bookings. Otherwise it
        // has no click listener.
        title.setOnClickListener(cassiere.getConsultaPrenotazioni() ? l : null);

        // These are the starting visibilities, based on permissions. selectBooking recomputes them
        // for each selected booking.
        btDate.setVisibility(cassiere.getConsultaPrenotazioni() ? View.VISIBLE : View.GONE);
        spnFiltro.setVisibility(cassiere.getConsultaPrenotazioni() ? View.VISIBLE : View.GONE);
        btAddBook.setVisibility(cassiere.getNewPrenotazione() ? View.VISIBLE : View.GONE);
        btEditBook.setVisibility(cassiere.getEditPrenotazione() ? View.VISIBLE : View.GONE);
        btChangeStato.setVisibility(cassiere.getDeletePrenotazione() ? View.VISIBLE : View.GONE);
        btSposta.setVisibility(cassiere.getEditPrenotazione() ? View.VISIBLE : View.GONE);

        // The room spinner is set to the filter's room first. Spinners go live and the first load
        // starts 100 ms later, so the setup selections do not trigger extra loads.
        selectSala();
        new Handler().postDelayed(() -> {
            activeSpinner = true;
            new LoadBookingWorker().execute();
        }, 100);

        return v;
    }

    /**
     * Linear search for the filter's room in sale. For example, with room ids [5, 8, 12] and
     * filter room 8, the result is position 1. A room id not in the list leaves the position at
     * -1.
     */
    private void selectSala() {
        int position = -1;
        int i = 0;
        for (Sala s : sale)
            if (s.getId() == filter.getIdSala()) {
                position = i;
                break;
            } else
                i++;
        spnSale.setSelection(position, false);
    }

    @Override
    protected void bindView(@NonNull View v) {
        llCalendar = v.findViewById(R.id.llCalendar);
        btClose = v.findViewById(R.id.btClose);
        btDate = v.findViewById(R.id.btDate);
        btAggiorna = v.findViewById(R.id.btAggiorna);
        btSposta = v.findViewById(R.id.btSposta);

        title = v.findViewById(R.id.title);
        spnSale = v.findViewById(R.id.spnSale);

        llActionBooking = v.findViewById(R.id.llActionBooking);
        btNoteBook = v.findViewById(R.id.btNoteBook);
        infoBooking = v.findViewById(R.id.infoBooking);

        spnFiltro = v.findViewById(R.id.spnFiltro);
        btLegenda = v.findViewById(R.id.btLegenda);

        btAddBook = v.findViewById(R.id.btAddBook);
        btEditBook = v.findViewById(R.id.btEditBook);
        btChangeStato = v.findViewById(R.id.btChangeStato);
        btDeleteBook = v.findViewById(R.id.btDeleteBook);

        btGestisci = v.findViewById(R.id.btGestisci);
    }

    /**
     * The title shows the day name and the localized date of the filter date. Scrolling is posted
     * so that it runs after the planner has been laid out.
     */
    private void updateInfo() {
        try {
            title.setText(getContext().getString(R.string.listBooking, DateController.toDayName(DateController.getInternationalPatternData().parse(filter.getData())) + " - " + DateController.getInstance(getContext()).toCurrentPatternData(filter.getData())));
            if (plannerBookingView != null) {
                if (selected != null)
                    plannerBookingView.post(() -> plannerBookingView.scrollToBooking(selected));
                else
                    plannerBookingView.post(() -> plannerBookingView.scrollToNow());

                // Runs after each successful load so the move banner or the action buttons match
                // the selection that the load may have refreshed.
                updateSpostaInfo();
            }
        } catch (ParseException e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * In move mode with a booking selected, the action bar becomes a banner with the booking, its
     * period and its tables. The edit buttons are hidden and the move icon becomes a remove icon.
     * In move mode with no selection, nothing changes. Outside move mode, the normal view is
     * redrawn through selectBooking with the current selection.
     */
    private void updateSpostaInfo() throws ParseException {
        if (activeSposta) {
            if (selected != null) {
                String prenotazione = selected.getPrenotazione();

                Date data = DateController.getInternationalPatternData().parse(selected.getDataInizio());
                Date data2 = DateController.getInternationalPatternData().parse(selected.getDataFine());

                String dataS = DateController.toDayName(data) + " " + DateController.getInstance(getContext()).toCurrentPatternDataNoYear(selected.getDataInizio());
                String hourS = DateController.getInstance(getContext()).toCurrentPatternHourNoSec(selected.getOraInizio()) + " - " + DateController.getInstance(getContext()).toCurrentPatternHourNoSec(selected.getOraFine());
                String periodo = dataS + " " + hourS;

                // Same-day bookings show one date and a time range, such as "<day> <date> 20:00 -
                // 22:30". Bookings that span days show the day, date and time at each end, using
                // the end date's day name from data2.
                if (!selected.getDataInizio().equals(selected.getDataFine())) {
                    String second = DateController.toDayName(data) + " " + DateController.getInstance(getContext()).toCurrentPatternDataNoYear(selected.getDataInizio()) + " " + DateController.getInstance(getContext()).toCurrentPatternHourNoSec(selected.getOraInizio())
                            + " - " + DateController.toDayName(data2) + " " + DateController.getInstance(getContext()).toCurrentPatternDataNoYear(selected.getDataFine()) + " " + DateController.getInstance(getContext()).toCurrentPatternHourNoSec(selected.getOraFine());

                    periodo = second;
                }

                prenotazione += " " + periodo;

                // Table descriptions are added in parentheses, comma-separated, only when the
                // booking has tables.
                if (!selected.getIdTavoli().isEmpty())
                    prenotazione += " (" + Utils.joinString(",", dbHandler.getTavoliById(selected.getIdTavoli()), BancoAbstract::getDescrizione) + ")";

                infoBooking.setText(getContext().getString(R.string.spostaBooking, prenotazione));

                infoBooking.setTextSize(18);
                // The banner fills the action bar and is centred. selectBooking restores
                // wrap_content and start gravity.
                infoBooking.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));
                infoBooking.setGravity(Gravity.CENTER);

                btChangeStato.setVisibility(View.GONE);
                btDeleteBook.setVisibility(View.GONE);
                btNoteBook.setVisibility(View.GONE);
                btAddBook.setVisibility(View.GONE);
                btEditBook.setVisibility(View.GONE);
                btGestisci.setVisibility(View.GONE);
                btSposta.setImageDrawable(getResources().getDrawable(R.drawable.ic_remove, getContext().getTheme()));
            }
        } else {
            selectBooking(selected);
        }
    }

    /**
     * In move mode the argument is ignored: the booking being moved stays selected, and only the
     * banner is refreshed. Taps on other bookings therefore cannot change the move source.
     * Otherwise the booking is stored, and null hides the action bar.
     */
    private void selectBooking(BookingOnline selected) {
        if (activeSposta) {
            try {
                updateSpostaInfo();
            } catch (ParseException e) {
                MessageController.generateMessage(getContext(), DialogType.ERROR, getString(R.string.errorExceptionMsg, e.getMessage()));
            }
        } else {
            this.selected = selected;
            try {
                boolean visibleButton = false;
                btAddBook.setVisibility(cassiere.getNewPrenotazione() ? View.VISIBLE : View.GONE);
                if (this.selected == null) {
                    llActionBooking.setVisibility(View.GONE);
                } else {
                    // btGestisci starts hidden. It is shown again only when the booking has tables
                    // and visibleButton was set, which guarantees that closeDialog can read the
                    // first table.
                    btGestisci.setVisibility(View.GONE);
                    switch (this.selected.getSorgente()) {
                        case MOBIPOS:
                            // For bookings created here, edit, delete and move need filter state
                            // 0, and state change needs any state other than 1. Only state 0
                            // allows seating.
                            btEditBook.setVisibility(cassiere.getEditPrenotazione() && filter.getStato() == 0 ? View.VISIBLE : View.GONE);
                            btChangeStato.setVisibility(cassiere.getEditPrenotazione() && filter.getStato() != 1 ? View.VISIBLE : View.GONE);
                            btDeleteBook.setVisibility(cassiere.getDeletePrenotazione() && filter.getStato() == 0 ? View.VISIBLE : View.GONE);
                            btSposta.setVisibility(cassiere.getEditPrenotazione() && filter.getStato() == 0 ? View.VISIBLE : View.GONE);
                            visibleButton = filter.getStato() == 0;
                            break;
                        case PLATEFORM:
                            // Platform bookings can never be deleted here. Their external state
                            // decides what is allowed, and only confirmed, arrived or no-show
                            // bookings can be seated.
                            btDeleteBook.setVisibility(View.GONE);
                            switch (this.selected.getStatoExt()) {
                                case NO_CONFERMATO:
                                    btSposta.setVisibility(cassiere.getEditPrenotazione() ? View.VISIBLE : View.GONE);
                                    btEditBook.setVisibility(cassiere.getEditPrenotazione() ? View.VISIBLE : View.GONE);
                                    btChangeStato.setVisibility(cassiere.getEditPrenotazione() ? View.VISIBLE : View.GONE);
                                    break;
                                case CONFERMATO:
                                case ARRIVATO:
                                case NO_ARRIVATO:
                                    btSposta.setVisibility(cassiere.getEditPrenotazione() ? View.VISIBLE : View.GONE);
                                    btEditBook.setVisibility(cassiere.getEditPrenotazione() ? View.VISIBLE : View.GONE);
                                    btChangeStato.setVisibility(cassiere.getEditPrenotazione() ? View.VISIBLE : View.GONE);
                                    visibleButton = true;
                                    break;
                                case RIGETTATO:
                                case CHIUSO:
                                case ELIMINATO:
                                    btEditBook.setVisibility(View.GONE);
                                    btChangeStato.setVisibility(View.GONE);
                                    break;
                            }
                            break;
                    }
                    llActionBooking.setVisibility(View.VISIBLE);
                    // When the first table is already serving this very booking and has movements,
                    // every change action is hidden, leaving notes and, if allowed, seating.
                    if (!this.selected.getIdTavoli().isEmpty()) {
                        Tavolo t = dbHandler.getTavoloById(this.selected.getIdTavoli().get(0));
                        if (t.currentBooking() == this.selected.getId() && dbHandler.containMovimentiTavolo(t)) {
                            btEditBook.setVisibility(View.GONE);
                            btChangeStato.setVisibility(View.GONE);
                            btDeleteBook.setVisibility(View.GONE);
                            btSposta.setVisibility(View.GONE);
                        }

                        btGestisci.setVisibility(visibleButton ? View.VISIBLE : View.GONE);
                    }
                    infoBooking.setTextSize(14);
                    infoBooking.setTypeface(Typeface.DEFAULT);
                    infoBooking.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
                    infoBooking.setGravity(Gravity.START);
                    btSposta.setImageDrawable(getResources().getDrawable(R.drawable.ic_move, getContext().getTheme()));

                    Date data = DateController.getInternationalPatternData().parse(selected.getDataInizio());
                    Date data2 = DateController.getInternationalPatternData().parse(selected.getDataFine());

                    // The name is passed through Utils.substring with 32 before it goes into the
                    // detail text.
                    String prenotazione = Utils.substring(selected.getPrenotazione(), 32);
                    String dataS = DateController.toDayName(data) + " " + DateController.getInstance(getContext()).toCurrentPatternDataNoYear(selected.getDataInizio());
                    String hourS = DateController.getInstance(getContext()).toCurrentPatternHourNoSec(selected.getOraInizio()) + " - " + DateController.getInstance(getContext()).toCurrentPatternHourNoSec(selected.getOraFine());
                    String periodo = dataS + " " + hourS;

                    if (!selected.getDataInizio().equals(selected.getDataFine())) {
                        String second = DateController.toDayName(data) + " " + DateController.getInstance(getContext()).toCurrentPatternDataNoYear(selected.getDataInizio()) + " " + DateController.getInstance(getContext()).toCurrentPatternHourNoSec(selected.getOraInizio())
                                + " - " + DateController.toDayName(data2) + " " + DateController.getInstance(getContext()).toCurrentPatternDataNoYear(selected.getDataFine()) + " " + DateController.getInstance(getContext()).toCurrentPatternHourNoSec(selected.getOraFine());

                        periodo = second;
                    }

                    // This is the same test btGestisci uses to skip the notes dialog: no note and
                    // no deposit means there is nothing to show.
                    btNoteBook.setVisibility(selected.getNote().isEmpty() && this.selected.getAcconto() == 0 ? View.GONE : View.VISIBLE);
                    String tav = Utils.joinString(",", dbHandler.getTavoliById(selected.getIdTavoli()), BancoAbstract::getDescrizione);
                    // The phone number appears in parentheses only when it is present, and is
                    // otherwise an empty string.
                    String tel = this.selected.getCellulare().isEmpty() ? "" : "(" + this.selected.getCellulare() + ")";
                    // The detail resource is HTML. It receives the name, the phone, the period,
                    // the covers, the number of tables and the table descriptions.
                    infoBooking.setText(Html.fromHtml(getContext().getString(R.string.detailBooking, prenotazione, tel, periodo, selected.getCoperti(), selected.getIdTavoli().size(), tav)));
                }
            } catch (ParseException e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            // Full screen with a transparent background, so the layout draws its own frame over
            // the whole display.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void show(@NonNull FragmentManager manager) {
        super.show(manager, TAG);
    }

    /**
     * Returns null after a close through the close button, and the seated booking after
     * closeDialog.
     */
    public BookingOnline getSelected() {
        return selected;
    }

    /**
     * Seats the selected booking. The booking is first stored locally if it is missing, then the
     * first table is read, which requires at least one table id. If that table already has
     * movements for this booking, the dialog just closes. Otherwise the booking is joined or
     * opened on its tables, and a confirmed platform booking is then marked as arrived.
     */
    private void closeDialog() {
        if (dbHandler.getBooking(this.selected.getId()) == null)
            dbHandler.newOrEditBooking(this.selected);
        Tavolo primo = dbHandler.getTavoloById(this.selected.getIdTavoli().get(0));
        if (dbHandler.containMovimentiTavolo(primo) && primo.currentBooking() == this.selected.getId())
            dismiss();
        else {
            // Only the first two tables are considered. If either link field is set, they must
            // point at each other. For example, primo id 3 with destination 4 and secondo id 4
            // with source 3 passes without a new join, while any other link shows a warning and
            // leaves the dialog open. With no links, the tables are joined for this booking.
            if (this.selected.getIdTavoli().size() > 1) {
                Tavolo secondo = dbHandler.getTavoloById(this.selected.getIdTavoli().get(1));
                if (primo.getIdUnitoDestinatario() > 0 || secondo.getIdUnitoSorgente() > 0) {
                    if (primo.getIdUnitoDestinatario() != secondo.getId() || secondo.getIdUnitoSorgente() != primo.getId()) {
                        MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.tavoloJoinErrorUnito);
                        return;
                    }
                } else
                    dbHandler.unisciTavoli(primo, secondo, this.selected.getId());
            } else {
                // With one table, a bill is inserted on that table for this booking.
                dbHandler.insertConti(primo.getId(), 1, this.selected.getId());
            }

            if (this.selected.getSorgente().equals(SorgeteBooking.PLATEFORM) && this.selected.getStatoExt().equals(StatoExtBooking.CONFERMATO)) {
                // A confirmed platform booking is first set to ARRIVED. The dialog closes in the
                // callback whether or not the update succeeded.
                UpdateStateBookingWorker updateStateBookingWorker = new UpdateStateBookingWorker(getContext(), cassiere, this.selected, StatoExtBooking.ARRIVATO.getVal(), (success, message) -> dismiss());
                updateStateBookingWorker.execute();
            } else
                dismiss();
        }
    }

    /**
     * Loads the bookings for the current filter. A progress dialog shows while it runs. The
     * background step publishes null to rebuild the planner and then one booking at a time, and
     * onPostExecute wires the planner's callbacks or reports the error code.
     */
    private class LoadBookingWorker extends AsyncTask<Void, BookingOnline, Integer> {

        private CustomProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(getContext());
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingBooking);
            pd.show();
        }

        @Override
        protected void onProgressUpdate(BookingOnline... values) {
            super.onProgressUpdate(values);
            // A null value is the rebuild signal. It is published before any booking, and progress
            // values reach this method in publish order, so plannerBookingView exists when
            // insertBooking runs. The new view is sized to the dialog's decor view for the
            // filter's date and room.
            if (values[0] == null) {
                llCalendar.removeAllViews();
                plannerBookingView = new PlannerBookingView(getContext(), dbHandler, filter.getData(), filter.getIdSala(), getDialog().getWindow().getDecorView().getWidth(), getDialog().getWindow().getDecorView().getHeight());
                llCalendar.addView(plannerBookingView);
            } else {
                // The selected booking is swapped for the fresh server copy with the same id, so
                // later actions and detail text use the current data.
                if(PlannerBookingDialog.this.selected != null && values[0].getId() == PlannerBookingDialog.this.selected.getId())
                    PlannerBookingDialog.this.selected = values[0];
                plannerBookingView.insertBooking(values[0]);
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                List<Tavolo> list = dbHandler.getTavoliByIdSala(filter.getIdSala());
                // no tables in the selected room
                if (list.isEmpty()) return -4;

                publishProgress((BookingOnline) null);

                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());

                // The request body carries the store id, the database name as authCode, and the
                // filter's date, state, room and client text.
                JSONObject obj = new JSONObject();
                obj.put("idPuntoVendita", ao.getIdPuntoVendita());
                obj.put("authCode", ao.getDbName());
                obj.put("data", filter.getData());
                obj.put("stato", filter.getStato());
                obj.put("idSala", filter.getIdSala());
                obj.put("clienteFilter", filter.getClienteFilter());

                HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(
                        ao.getWSEndpoint() + "/ws/punto-cassa-api.php/bookings/list",
                        obj,
                        headers
                );

                JSONArray array = null;
                // Any HTTP code other than 200, or any exception, falls through to -2. A 200
                // response without a "bookings" key still returns 0 with an empty planner.
                if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
                    if (response.getJsonObject().has("bookings"))
                        array = response.getJsonObject().getJSONArray("bookings");

                    // The current time is taken once and used for every no-show test in this load.
                    Calendar calendar = Calendar.getInstance();

                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            BookingOnline b = new BookingOnline(array.getJSONObject(i));
                            // Marks whether the booking is already on a local table before the
                            // planner draws it.
                            b.setArrived(dbHandler.checkBookingIsOnTavolo(b.getId()));
                            // Under the NO_SHOW state filter, only bookings that getNoShow counts
                            // as no-show at the current time are shown. Under every other filter,
                            // each returned booking is shown.
                            if (filter.getStato() != StatoBooking.NO_SHOW.ordinal() || b.getNoShow(calendar.getTime()))
                                publishProgress(b);
                        }
                    }
                    return 0;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }

            return -2;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // 0 wires the planner and refreshes the title and selection. -2 shows a warning whose
            // acknowledgement closes the whole dialog. -4 shows the no-tables warning and leaves
            // the dialog open.
            switch (integer) {
                case 0:
                    // Tapping a booking routes to selectBooking, which in move mode keeps the
                    // booking being moved.
                    plannerBookingView.setIBookingClick(PlannerBookingDialog.this::selectBooking);
                    plannerBookingView.notifyEventChanged();
                    updateInfo();
                    pd.dismiss();
                    plannerBookingView.setiCalendarClick(new ICalendarClick() {
                        @Override
                        public void OnBookingClick(BookingCreate booking) {
                            // In move mode, a tap on a slot that has a table moves the selected
                            // booking there. Taps with no table do nothing. Outside move mode, the
                            // tap opens a new booking for that slot if the cashier may create one.
                            if (activeSposta && selected != null) {
                                if (booking.getIdTavolo() != 0) {
                                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), R.string.editBooking, R.string.sureEditBooking);
                                    confirmDialog.setPositiveButton(R.string.confirm, view -> {
                                        try {
                                            // The duration is kept. For example, 20:00–22:30 is
                                            // 9000 seconds, so a tap at 23:00 gives 23:00 to 01:30
                                            // on the next date, and the end date is then formatted
                                            // separately.
                                            int diffSec = DateController.timesBetween(DateController.getInternationalPatterNoSec().parse(selected.getDataInizio() + " " + selected.getOraInizio()),
                                                    DateController.getInternationalPatterNoSec().parse(selected.getDataFine() + " " + selected.getOraFine()), Calendar.SECOND);

                                            Calendar c = Calendar.getInstance();
                                            c.setTime(DateController.getInternationalPatterNoSec().parse(booking.getDataInizio() + " " + booking.getOraInizio()));
                                            Date newDataI = c.getTime();
                                            c.add(Calendar.SECOND, diffSec);
                                            Date newDataF = c.getTime();

                                            ArrayList<Long> tavoli = new ArrayList<>();
                                            tavoli.add(booking.getIdTavolo());
                                            // The moved booking is rebuilt from the listed fields
                                            // with the tapped table as its only table and with
                                            // source MOBIPOS. It is then saved, and the reload
                                            // runs whatever the outcome.
                                            selected = new BookingOnline(selected.getId(), selected.getIdCliente(), selected.getCoperti(), DateController.formatToInternationalHourNoSec(newDataI), DateController.formatToInternationalHourNoSec(newDataF),
                                                    DateController.formatToInternationalData(newDataI), DateController.formatToInternationalData(newDataF),
                                                    selected.getNote(), selected.getCellulare(), selected.getColor(), SorgeteBooking.MOBIPOS, tavoli, selected.getAcconto());
                                            NewOrEditBookingWorker newOrEditBookingWorker = new NewOrEditBookingWorker(getContext(), cassiere, selected, (success, message) -> {
                                                activeSposta = false;
                                                new LoadBookingWorker().execute();
                                            });
                                            newOrEditBookingWorker.execute();
                                        } catch (ParseException e) {
                                            DebugLogger.getInstance().writeException(e);
                                            MainLogger.getInstance(getContext()).writeLog(cassiere, getString(R.string.errorExceptionMsg, e.getMessage()));
                                        }
                                    });
                                    // Cancelling leaves move mode. updateSpostaInfo then falls
                                    // through to selectBooking and restores the normal buttons for
                                    // the kept selection.
                                    confirmDialog.setNegativeButton(R.string.cancel, view -> {
                                        activeSposta = false;
                                        try {
                                            updateSpostaInfo();
                                        } catch (ParseException e) {
                                            MessageController.generateMessage(getContext(), DialogType.ERROR, getString(R.string.errorExceptionMsg, e.getMessage()));
                                        }
                                    });
                                    confirmDialog.show();
                                }
                            } else if (cassiere.getNewPrenotazione()) {
                                NewOrEditPrenotazioneDialog addBook = NewOrEditPrenotazioneDialog.instance(cassiere, booking);
                                addBook.setOnDismissListener(dialog -> {
                                    if (addBook.isEdited()) {
                                        new LoadBookingWorker().execute();
                                    }
                                });
                                addBook.show(getChildFragmentManager());
                            }
                        }

                        @Override
                        public void OnRowTavoloClick(Tavolo tavolo) {
                            // Moving to a table row needs move mode, a table and a selected
                            // booking. Otherwise the click does nothing.
                            if(activeSposta && tavolo != null && selected != null) {
                                ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), R.string.editBooking, R.string.sureEditBooking);
                                confirmDialog.setPositiveButton(R.string.confirm,
                                        view -> {
                                            MoveBookingWorker worker = new MoveBookingWorker(getContext(), cassiere, selected, tavolo, (success, message) -> {
                                                activeSposta = false;
                                                new LoadBookingWorker().execute();
                                            });
                                            worker.execute();
                                        }
                                );

                                confirmDialog.setNegativeButton(R.string.cancel, view -> {
                                    activeSposta = false;
                                    try {
                                        updateSpostaInfo();
                                    } catch (ParseException e) {
                                        MessageController.generateMessage(getContext(), DialogType.ERROR, getString(R.string.errorExceptionMsg, e.getMessage()));
                                    }
                                });
                                confirmDialog.show();
                            }
                        }
                    });
                    break;
                case -2:
                    pd.dismiss();
                    // After a failed load the planner may be out of date, so acknowledging the
                    // warning closes the dialog.
                    MessageController.generateMessage(getContext(), DialogType.WARNING, R.string.generic_error, view -> dismiss());
                    break;
                case -4:
                    pd.dismiss();
                    // The dialog stays open, so the user can pick another room or date.
                    MessageController.generateMessage(getContext(), DialogType.WARNING, R.string.noTavoliInSala);
                    break;
            }
        }
    }
}
