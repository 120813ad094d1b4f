/*
 * A dialog fragment for creating or editing a table booking: it collects a customer, party size,
 * start and end date and time, room, up to two tables, deposit, notes, phone and a colour. On
 * confirm it checks the input, builds a BookingOnline and passes it to NewOrEditBookingWorker. The
 * static factories pack the arguments into a Bundle, and instaceDialog unpacks them under the same
 * keys. onCreate fetches the database handler and bindView resolves the views. onCreateView fills
 * the form from an existing booking or from defaults and wires the listeners. After the dialog is
 * dismissed, a caller can read isEdited and getBookingCreate.
 */
package it.brasabex.mobipos.dialogs.anagrafica.risto;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.guielementlibrary.TagView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.MultiSelectionSpinner;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.SearchDialogCustomers;
import it.brasabex.mobipos.dialogs.booking.BookingListAlertCustomerDialog;
import it.brasabex.mobipos.dialogs.custom.ChooseColorDialog;
import it.brasabex.mobipos.dialogs.custom.FragmentCustomDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.SorgeteBooking;
import it.brasabex.mobipos.evalue.StatoBooking;
import it.brasabex.mobipos.interfaces.dialog.IDismissFragment;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.booking.BookingCreate;
import it.brasabex.mobipos.models.booking.BookingOnline;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.MessageException;
import it.brasabex.mobipos.workers.anagrafica.booking.NewOrEditBookingWorker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

public class NewOrEditPrenotazioneDialog extends FragmentCustomDialog {

    /**
     * Fragment tag passed by show(FragmentManager) when the dialog is added to a manager.
     */
    public static final String TAG = "dialog_new_or_edit_prenotazione";
    private EditText numPerson;
    private SpinnerView spinnerSala;
    private SpinnerView spnFrequenza;
    private DataTimePicker daOraPicker, aOraPicker, daDataPicker, aDataPicker;
    private TextView txtTitle, txtDescCliente;
    private ArrayList<Sala> sale;
    /**
     * Id of the room currently chosen in spinnerSala; starts from crea and is replaced on every
     * room selection.
     */
    private long idSala;
    private Cliente cliente;
    private Cassiere cassiere;
    private MultiSelectionSpinner multiTavoli;
    /**
     * Tables of the selected room, in the same order as the multiTavoli items, so a selected index
     * in multiTavoli is a position in this list.
     */
    private ArrayList<Tavolo> tavoli;
    private EditText edtAcconto, note, telefono;
    private ImageButton btnClose, btnApply, btnSearchCustomer;
    private BookingCreate crea;
    private BookingOnline existsingBooking;
    private LinearLayout llColor, llFrequenza;
    /**
     * Booking colour as an ARGB int; it comes from the existing booking, a random opaque colour or
     * the colour picker.
     */
    private int oldColor;
    private TagView tagNoShow, tagAnnullate, tagChiuse;
    /**
     * Set to true only after the worker reports code 200; the cancel button sets it to false.
     */
    private boolean isEdited;
    private DBHandler dbHandler;
    private String number;
    /**
     * The last booking built on confirm; it is assigned before the worker runs, so it can be
     * non-null even when the save did not succeed.
     */
    private BookingOnline bookingCreate;

    /**
     * Edit entry point: passes the booking as existsingBooking, with a BookingCreate built from
     * its start date and the given date; no customer and an empty number.
     */
    public static NewOrEditPrenotazioneDialog instance(Cassiere _Cassiere, long date, BookingOnline existingBooking) {
        return instance(_Cassiere, new BookingCreate(existingBooking.getDataInizio(), date), existingBooking, null, "");
    }

    /**
     * New-booking entry point for a known customer and/or phone number; today's date is used and a
     * non-empty number opens the customer search automatically.
     */
    public static NewOrEditPrenotazioneDialog instance(Cassiere _Cassiere, Cliente _Cliente, String number) {
        return instance(_Cassiere, new BookingCreate(DateController.internTodayDate(), 0), null, _Cliente, number);
    }

    public static NewOrEditPrenotazioneDialog instance(Cassiere _Cassiere, BookingCreate _Crea) {
        return instance(_Cassiere, _Crea, null, null, "");
    }

    /**
     * Every overload ends here; each key written to the Bundle must match the key read back in
     * instaceDialog, or that field stays null.
     */
    public static NewOrEditPrenotazioneDialog instance(Cassiere _Cassiere, BookingCreate _Crea, BookingOnline _ExistingBooking, Cliente _Cliente, String number) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("cliente", _Cliente);
        bundle.putSerializable("cassiere", _Cassiere);
        bundle.putSerializable("crea", _Crea);
        bundle.putSerializable("existsingBooking", _ExistingBooking);
        bundle.putString("number", number);
        NewOrEditPrenotazioneDialog frag = new NewOrEditPrenotazioneDialog();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    protected void instaceDialog() {
        // On any exception while reading arguments the error is only logged, and the remaining
        // fields keep their previous (null) values.
        try {
            super.instaceDialog();
            cliente = (Cliente) getArguments().getSerializable("cliente");
            cassiere = (Cassiere) getArguments().getSerializable("cassiere");
            crea = (BookingCreate) getArguments().getSerializable("crea");
            existsingBooking = (BookingOnline) getArguments().getSerializable("existsingBooking");
            number = getArguments().getString("number");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained here because onCreateView uses it for customer, room and table lookups.
        dbHandler = DBHandler.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views used below are assigned only in bindView, so they must already be bound when
        // this call returns.
        final View v = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_new_prenotazione);
        // Back press and outside touches do not close the dialog; it closes only through the
        // cancel button or a successful save.
        setCancelable(false);

        // For a new booking, the frequency row is shown only when the chosen end date differs from
        // the start date; in edit mode it is left as is.
        aDataPicker.setOnDateSetListener((view, year, month, dayOfMonth) -> {
            if (existsingBooking == null) {
                llFrequenza.setVisibility(aDataPicker.getDataFormatted().equalsIgnoreCase(daDataPicker.getDataFormatted()) ? View.GONE : View.VISIBLE);
            }
        });

        if (existsingBooking != null) {
            txtTitle.setText(getResources().getString(R.string.editBooking));
            txtDescCliente.setText(existsingBooking.getPrenotazione());
            // Each stored date and time string is converted to the display pattern before it goes
            // into the pickers.
            daDataPicker.setData(DateController.getInstance(getContext()).toCurrentPatternData(existsingBooking.getDataInizio()));
            daOraPicker.setData(DateController.getInstance(getContext()).toCurrentPatternHourNoSec(existsingBooking.getOraInizio()));
            aDataPicker.setData(DateController.getInstance(getContext()).toCurrentPatternData(existsingBooking.getDataFine()));
            aOraPicker.setData(DateController.getInstance(getContext()).toCurrentPatternHourNoSec(existsingBooking.getOraFine()));
            numPerson.setText(String.valueOf(existsingBooking.getCoperti()));
            edtAcconto.setText(Utils.decimalFormat(existsingBooking.getAcconto()));
            // Parses the booking's stored colour string into the int used for llColor and, later,
            // for the hex sent on save.
            oldColor = Color.parseColor(existsingBooking.getColor());
            // A booking without an embedded customer is filled in from the local database by its
            // customer id. The booking's own notes and phone are set after it, over the customer's.
            selectCliente(existsingBooking.getCliente() == null ? dbHandler.getClienteById(existsingBooking.getIdCliente()) : existsingBooking.getCliente());
            note.setText(existsingBooking.getNote());
            telefono.setText(existsingBooking.getCellulare());
            // A multi-day booking opened for edit selects frequency item 1; on save this makes
            // multiple false even though the dates differ.
            spnFrequenza.setSelection(!aDataPicker.getDataFormatted().equalsIgnoreCase(daDataPicker.getDataFormatted()) ? 1 : 0);
        } else {
            txtDescCliente.setText("");
            Calendar c = Calendar.getInstance();
            // Rounds down to the quarter hour and then adds an hour, e.g. 10:37 gives -7 + 60 = 53
            // minutes, so the start becomes 11:30.
            c.add(Calendar.MINUTE, -(c.get(Calendar.MINUTE) % 15) + 60);
            Random rnd = new Random();
            // Each new booking gets a random fully opaque colour until the user picks one.
            oldColor = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            // Both dates default to today and are overwritten below when crea is present.
            daDataPicker.setData(GregorianCalendar.getInstance().getTime());
            aDataPicker.setData(GregorianCalendar.getInstance().getTime());
            daOraPicker.setData(c.getTime());
            // The default end time is 15 minutes after the default start, e.g. 11:30 to 11:45.
            c.add(Calendar.MINUTE, 15);
            aOraPicker.setData(c.getTime());
            txtTitle.setText(getResources().getString(R.string.createBooking));
            edtAcconto.setText(Utils.decimalFormat(0.0));
            if (crea != null) {
                // Values from crea take precedence over the defaults computed above.
                daDataPicker.setData(DateController.getInstance(getContext()).toCurrentPatternData(crea.getDataInizio()));
                daOraPicker.setData(DateController.getInstance(getContext()).toCurrentPatternHourNoSec(crea.getOraInizio()));
                aDataPicker.setData(DateController.getInstance(getContext()).toCurrentPatternData(crea.getDataFine()));
                aOraPicker.setData(DateController.getInstance(getContext()).toCurrentPatternHourNoSec(crea.getOraFine()));
            }

            if (cliente != null) {
                selectCliente(cliente);
            } else {
                // With no customer but a phone number, the search button is clicked after a 50 ms
                // delay, opening the customer search with that number.
                if (!number.isEmpty()) {
                    btnSearchCustomer.postDelayed(() -> btnSearchCustomer.performClick(), 50);
                }
            }
        }
        llColor.setBackgroundColor(oldColor);
        // Without crea the id is 0, so no room matches in the loop below.
        idSala = crea != null ? crea.getIdSala() : 0;
        // Only the rooms for this point of sale that are available to this cashier are offered.
        sale = dbHandler.getAllSale(MobiPOSApplication.getAo(getContext()).getIdPuntoVendita(), cassiere);
        spinnerSala.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View v,
                                       int position, long id) {
                // Each room selection reloads the tables from the database and rebuilds the
                // multi-select items and the preselection.
                idSala = sale.get(position).getId();
                tavoli = dbHandler.getTavoliByIdSala(idSala);
                String[] s = new String[tavoli.size()];
                int i = 0;
                for (Tavolo tavolo : tavoli) {
                    // Tables with a positive max cover count get it appended to their label, e.g.
                    // "T4 Numero max coperti 6"; with 0 only the description is shown.
                    s[i] = tavolo.getDescrizione() + (tavolo.getMaxCoperti() > 0 ? " Numero max coperti " + tavolo.getMaxCoperti() : "");
                    ++i;
                }
                multiTavoli.setItems(s);
                ArrayList<Integer> selected = new ArrayList<>();
                if (existsingBooking != null) {
                    // Maps each stored table id to its position in this room's list; ids that are
                    // not in the selected room are skipped.
                    for (long idTavolo : existsingBooking.getIdTavoli()) {
                        int k = -1;
                        for (Tavolo t : tavoli) {
                            ++k;
                            if (t.getId() == idTavolo) {
                                selected.add(k);
                                break;
                            }
                        }
                    }
                } else {
                    if (crea != null) {
                        // For a new booking, only the single table from crea is preselected, and
                        // only when its id is positive.
                        if (crea.getIdTavolo() > 0) {
                            int k = -1;
                            for (Tavolo t : tavoli) {
                                ++k;
                                if (t.getId() == crea.getIdTavolo()) {
                                    selected.add(k);
                                    break;
                                }
                            }
                        }
                    }
                }
                // Applied even when the list is empty, which clears any earlier selection after a
                // room change.
                multiTavoli.setSelection(selected);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
        ArrayList<String> nomiSale = new ArrayList<>(sale.size());
        int flag = -1;
        int k = -1;
        // Builds the spinner labels in the same order as sale and records the index of the room
        // whose id equals idSala; if several match, the last one is kept.
        for (Sala sala : sale) {
            nomiSale.add(sala.getDescrizione());
            ++k;
            if (sala.getId() == idSala) {
                flag = k;
            }
        }


        ArrayAdapter<String> adp1 = new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item, nomiSale);
        spinnerSala.setAdapter(adp1);
        // The spinner's initial selection is the sala whose id matches idSala, the room crea was
        // opened from; if nothing matches, flag stays -1.
        spinnerSala.setSelection(flag);

        // Choosing a start date copies it into the end date; the time fields of newDate are not
        // used by the date picker.
        daDataPicker.setOnDateSetListener((view, year, monthOfYear, dayOfMonth) -> {
            Calendar newDate = Calendar.getInstance();

            newDate.set(Calendar.YEAR, year);
            newDate.set(Calendar.MONTH, monthOfYear);
            newDate.set(Calendar.DATE, dayOfMonth);

        aDataPicker.setData(newDate.getTime());
        });

        // Choosing a start time sets the end time to the same value, so the user must move the end
        // time or the save is rejected as start not before end.
        daOraPicker.setOnTimeSetListener((view, hourOfDay, minute) -> {
            Calendar newDate = Calendar.getInstance();

            newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
            newDate.set(Calendar.MINUTE, minute);

            aOraPicker.setData(newDate.getTime());
        });

        // A single click handler for every button, dispatched by view id; exceptions outside the
        // confirm branch are only logged.
        View.OnClickListener button_click = view -> {
            try {
                switch (view.getId()) {
                    // Each history tag opens the list of this customer's bookings in the matching
                    // state; clicks do nothing without a customer.
                    case R.id.tagAnnullate:
                        if (cliente != null) {
                            new BookingListAlertCustomerDialog(getContext(), cliente, StatoBooking.ANNULLATE).show();
                        }
                        break;
                    case R.id.tagChiuse:
                        if (cliente != null) {
                            new BookingListAlertCustomerDialog(getContext(), cliente, StatoBooking.CHIUSE).show();
                        }
                        break;
                    case R.id.tagNoShow:
                        if (cliente != null) {
                            new BookingListAlertCustomerDialog(getContext(), cliente, StatoBooking.NO_SHOW).show();
                        }
                        break;
                    case R.id.btnSearch:
                        SearchDialogCustomers customerDialog = SearchDialogCustomers.instance(cliente, cassiere, R.string.searchCustomer, false, number, true);
                        // On dismiss, the customer held by the search dialog is applied; a null
                        // result clears the customer fields and tags.
                        customerDialog.setOnDismissListener((IDismissFragment) dialogInterface -> selectCliente(customerDialog.getCliente()));
                        customerDialog.show(getChildFragmentManager());
                        break;
                    case R.id.llColor:
                        ChooseColorDialog frag = new ChooseColorDialog(getContext(), getString(R.string.selectColorBooking), oldColor);
                        // The colour shown and the one later saved are both taken from the picker
                        // when it closes.
                        frag.setOnDismissListener(dialogInterface -> {
                            oldColor = frag.getSelectedColor();
                            llColor.setBackgroundColor(oldColor);
                        });
                        frag.show();
                        break;
                    case R.id.prenoConferma:
                        try {
                            if (cliente != null) {
                                // More than two selected tables is rejected with an info message;
                                // zero tables is allowed.
                                if (multiTavoli.countSelected() > 2) {
                                    throw new MessageException(getString(R.string.selectTwoTable), DialogType.INFO);
                                }
                                int numPersone = Utils.zeroIfNullOrEmptyToInt(numPerson.getText().toString());
                                // An empty or zero party size becomes 1, e.g. "" parses to 0 and
                                // is raised to 1.
                                numPersone = Math.max(numPersone, 1);
                                // Start and end are parsed from the international-pattern date and
                                // time strings joined by a space; a parse failure falls into the
                                // generic error branch.
                                Date da = DateController.getInternationalPatterNoSec().parse(daDataPicker.getDataInternational() + " " + daOraPicker.getDataInternational());
                                Date a = DateController.getInternationalPatterNoSec().parse(aDataPicker.getDataInternational() + " " + aOraPicker.getDataInternational());
                                // The start must be strictly before the end; equal timestamps are
                                // rejected as well.
                                if (da.after(a) || da.compareTo(a) == 0)
                                    throw new MessageException(getString(R.string.errorInsertDate), DialogType.INFO);
                                else {
                                    // A recurring (multiple) save applies only when the dates
                                    // differ and frequency item 0 is selected.
                                    boolean multiple = !daDataPicker.getDataFormatted().equalsIgnoreCase(aDataPicker.getDataFormatted()) && spnFrequenza.getSelectedItemPosition() == 0;
                                    // New bookings are sent with id 0 and state 0; edits keep the
                                    // existing id and state.
                                    long idBooking = existsingBooking != null ? existsingBooking.getId() : 0;
                                    int stato = existsingBooking != null ? existsingBooking.getStatoExtVal() : 0;
                                    // Drops the alpha byte and formats six uppercase hex digits,
                                    // e.g. 0xFF12AB34 becomes "#12AB34".
                                    String mColorHex = String.format("#%06X", (0xFFFFFF & oldColor));
                                    ArrayList<Long> idTavoli = new ArrayList<>();
                                    // Converts the selected positions into table ids through
                                    // tavoli, the list loaded for the room currently selected.
                                    for (int idx : multiTavoli.getSelectedIndicies()) {
                                        idTavoli.add((long) tavoli.get(idx).getId());
                                    }
                                    // An empty deposit field is read as 0.
                                    double acc = Utils.zeroIfNullOrEmpty(edtAcconto.getText().toString().trim());
                                    bookingCreate = new BookingOnline(
                                            idBooking,
                                            cliente.getId(),
                                            numPersone,
                                            DateController.formatToInternationalHourNoSec(da),
                                            DateController.formatToInternationalHourNoSec(a),
                                            DateController.formatToInternationalData(da),
                                            DateController.formatToInternationalData(a), note.getText().toString().trim(),
                                            telefono.getText().toString().trim(), mColorHex,
                                            SorgeteBooking.MOBIPOS, idTavoli, cliente, acc, stato);
                                    // Only a response code of 200 marks the dialog as edited and
                                    // closes it; any other code leaves the form open.
                                    new NewOrEditBookingWorker(getContext(), cassiere, bookingCreate, (code, msg) -> {
                                        if (code == 200) {
                                            isEdited = true;
                                            dismiss();
                                        }
                                    }, multiple).execute();
                                }
                            } else {
                                // Saving without a customer is refused with an info message.
                                throw new MessageException(getString(R.string.selectCustomer), DialogType.INFO);
                            }

                        } catch (MessageException ex) {
                            // Validation errors are shown with their own dialog type; any other
                            // exception is logged and shown as a generic error that includes its
                            // message.
                            MessageController.generateMessage(getContext(),
                                    ex.getDialogType(),
                                    ex.getMessage());
                        } catch (Exception ex) {
                            DebugLogger.getInstance().writeException(ex);
                            MessageController.generateMessage(getContext(),
                                    DialogType.ERROR,
                                    getString(R.string.errorExceptionMsg,
                                            ex.getMessage()));
                        }
                        break;
                    case R.id.prenoAnnulla:
                        // Cancel clears the edited flag so a caller can tell a close from a save.
                        isEdited = false;
                        dismiss();
                        break;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        };

        btnSearchCustomer.setOnClickListener(button_click);
        btnClose.setOnClickListener(button_click);
        btnApply.setOnClickListener(button_click);
        llColor.setOnClickListener(button_click);
        tagNoShow.setOnClickListener(button_click);
        tagChiuse.setOnClickListener(button_click);
        tagAnnullate.setOnClickListener(button_click);
        return v;
    }

    @Override
    protected void bindView(View v) {
        btnClose = (ImageButton) v.findViewById(R.id.prenoAnnulla);
        btnApply = (ImageButton) v.findViewById(R.id.prenoConferma);
        spinnerSala = (SpinnerView) v.findViewById(R.id.spinnerSala);
        txtTitle = (TextView) v.findViewById(R.id.title);
        multiTavoli = v.findViewById(R.id.multiTavoli);
        edtAcconto = v.findViewById(R.id.acconto);
        llColor = v.findViewById(R.id.llColor);
        txtDescCliente = v.findViewById(R.id.descCliente);
        daDataPicker = v.findViewById(R.id.daDataPicker);
        aDataPicker = v.findViewById(R.id.aDataPicker);
        daOraPicker = v.findViewById(R.id.daOraPicker);
        aOraPicker = v.findViewById(R.id.aOraPicker);
        btnSearchCustomer = v.findViewById(R.id.btnSearch);
        note = v.findViewById(R.id.note);
        numPerson = v.findViewById(R.id.numPersone);
        telefono = v.findViewById(R.id.phone);
        spnFrequenza = v.findViewById(R.id.spnFrequenza);
        llFrequenza = v.findViewById(R.id.llFrequenza);
        tagNoShow = v.findViewById(R.id.tagNoShow);
        tagAnnullate = v.findViewById(R.id.tagAnnullate);
        tagChiuse = v.findViewById(R.id.tagChiuse);
    }

    @Override
    public void show(FragmentManager manager) {
        // Always registers the dialog under TAG.
        super.show(manager, TAG);
    }

    /**
     * Reports whether the last close followed a successful save.
     */
    public boolean isEdited() {
        return isEdited;
    }

    public BookingOnline getBookingCreate() {
        return bookingCreate;
    }

    /**
     * Sets the current customer and refreshes the linked fields. The phone and notes fields are
     * overwritten with the customer's values, replacing anything typed; a booking opened for edit
     * sets its own values after this call.
     * Each history tag is shown only when its count is above zero. A null customer clears all
     * fields and hides all tags.
     */
    private void selectCliente(Cliente _Cliente) {
        // The customer is stored even when null, which disables the tag clicks and makes a save
        // fail with the select-customer message.
        cliente = _Cliente;
        if (_Cliente != null) {
            txtDescCliente.setText(_Cliente.getDescrizione());
            telefono.setText(_Cliente.getPhone());
            note.setText(_Cliente.getNote());
            // Each tag label is formatted with its count from the customer record.
            tagAnnullate.setText(getContext().getString(R.string.numAnnullate, _Cliente.getNumPreAnnullate()));
            tagNoShow.setText(getContext().getString(R.string.numNoShow, _Cliente.getNumPrenoNoShow()));
            tagChiuse.setText(getContext().getString(R.string.numChiuse, _Cliente.getNumPreChiuse()));
            tagNoShow.setVisibility(_Cliente.getNumPrenoNoShow() > 0 ? View.VISIBLE : View.GONE);
            tagAnnullate.setVisibility(_Cliente.getNumPreAnnullate() > 0 ? View.VISIBLE : View.GONE);
            tagChiuse.setVisibility(_Cliente.getNumPreChiuse() > 0 ? View.VISIBLE : View.GONE);
        } else {
            txtDescCliente.setText("");
            telefono.setText("");
            note.setText("");
            tagNoShow.setVisibility(View.GONE);
            tagAnnullate.setVisibility(View.GONE);
            tagChiuse.setVisibility(View.GONE);
        }
    }
}
