/*
 * Shows a form that creates or edits an Asporto order for a customer, with delivery date and time,
 * mode, address, rider, notes and payment details. The static instance overloads pack their inputs
 * into the fragment arguments. instaceDialog unpacks them, onCreate gets the database handler and
 * the point of sale, and bindView finds the widgets. onCreateView then fills the form from an
 * existing Asporto or from defaults and attaches every listener. Saving checks the input, asks the
 * database whether the time slot can accept the order, builds the Asporto and runs
 * CreaModificaAsportoWorker; on success it sets the update flag and dismisses, so callers read
 * getAsporto and isUpdate afterwards.
 */
package it.brasabex.mobipos.dialogs.anagrafica.risto;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.fragment.app.FragmentManager;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.guielementlibrary.EditDecimalText;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.SaleController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.SearchDialogCustomers;
import it.brasabex.mobipos.dialogs.StatusCasseDialog;
import it.brasabex.mobipos.dialogs.VenbanByClienteDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.FragmentCustomDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.IClickCondSaleHandler;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.StatoComunicazioneSale;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.MessageException;
import it.brasabex.mobipos.workers.risto.CreaModificaAsportoWorker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * The tag passed to the fragment manager by show(FragmentManager).
 */
public class NewOrEditAsportoDialog extends FragmentCustomDialog {

    public static final String TAG = "dialog_new_or_edit_asporto";

    private ImageButton btnClose;
    private ImageButton btnApply;
    private ImageButton btMovimimenti;
    private ImageButton btSearcClient;

    /**
     * While true, each edit of the paid amount rewrites the change field as paid minus order
     * total. It is set for a new order with a nonzero total, for an edited order whose stored
     * change is 0, and whenever the change field is emptied.
     */
    private boolean restoCanceled;
    /**
     * Gates the guided chain date picker, then time picker, then customer search, then note focus;
     * cancelling either picker or clearing the customer sets it false.
     */
    private boolean isFirstOpen;
    /**
     * Set to true only after the worker reports no sale errors; read by callers through isUpdate.
     */
    private boolean update;

    private Cliente clienteSelezionato;

    private Asporto asporto;

    /**
     * Table passed by the caller. checkShowResto uses it to look up the order total when no
     * Asporto is being edited.
     */
    private Tavolo tavoloCreat;

    private Cassiere cassiere;

    private DBHandler dbHandler;

    private PuntoCassa pc;

    private TextView txtTitle;
    private TextView txtDescCliente;
    private EditText edtNote;
    private EditText edtAdress;
    private EditDecimalText edtTotalOrdine;
    private EditDecimalText edtResto;
    private EditDecimalText edtPagato;
    private LinearLayout llDomicilio;
    private LinearLayout llResto;

    private DataTimePicker dataPicker;
    private DataTimePicker oraPicker;

    private SpinnerView spnConsegna;
    private SpinnerView spnTipoPagamento;

    /**
     * Phone number handed on to the customer search; a non-empty value with no customer opens the
     * search automatically.
     */
    private String number;
    private String data;
    private String ora;

    private AppCompatAutoCompleteTextView edtRider;

    /**
     * Each shorter overload forwards to the seven-argument one, passing null for missing objects
     * and "" for missing strings. This keeps number, data and ora non-null, which onCreateView
     * relies on when it calls isEmpty.
     */
    public static NewOrEditAsportoDialog instance(Cassiere cassiere, Cliente clienteSelezionato, String number, Tavolo tavolo) {
        return instance(cassiere, null, "", "", clienteSelezionato, number, tavolo);
    }

    public static NewOrEditAsportoDialog instance(Cassiere cassiere, Asporto asporto) {
        return instance(cassiere, asporto, "", "", null, "", null);
    }

    public static NewOrEditAsportoDialog instance(Cassiere cassiere) {
        return instance(cassiere, null, "", "", null, "", null);
    }

    public static NewOrEditAsportoDialog instance(Cassiere cassiere, Tavolo tavolo) {
        return instance(cassiere, null, "", "", null, "", tavolo);
    }

    public static NewOrEditAsportoDialog instance(Cassiere cassiere, String data, String ora, Tavolo tavolo) {
        return instance(cassiere, null, data, ora, null, "", tavolo);
    }

    /**
     * A null Asporto opens the dialog in create mode; a non-null one opens it in edit mode.
     */
    public static NewOrEditAsportoDialog instance(Cassiere cassiere, Asporto asporto, String data, String ora, Cliente clienteSelezionato, String number, Tavolo tavolo) {
        Bundle args = new Bundle();
        args.putSerializable("cliente", clienteSelezionato);
        args.putSerializable("cassiere", cassiere);
        args.putSerializable("asporto", asporto);
        args.putSerializable("tavoloCreat", tavolo);
        args.putString("number", number);
        args.putString("ora", ora);
        args.putString("data", data);
        NewOrEditAsportoDialog fragmentInputDialog = new NewOrEditAsportoDialog();
        fragmentInputDialog.setArguments(args);
        return fragmentInputDialog;
    }

    @Override
    protected void instaceDialog() {
        // Any failure, including arguments that were not built by instance(), is only logged, and
        // the fields keep their defaults.
        try {
            super.instaceDialog();
            clienteSelezionato = (Cliente) getArguments().getSerializable("cliente");
            cassiere = (Cassiere) getArguments().getSerializable("cassiere");
            asporto = (Asporto) getArguments().getSerializable("asporto");
            tavoloCreat = (Tavolo) getArguments().getSerializable("tavoloCreat");
            number = getArguments().getString("number");
            ora = getArguments().getString("ora");
            data = getArguments().getString("data");
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHandler = DBHandler.getInstance(getContext());
        pc = MobiPOSApplication.getPc(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The widget fields used below are assigned only in bindView, so they must be bound by the
        // time this call returns.
        View view = onCreateView(inflater, container, savedInstanceState, R.layout.new_edit_asporto);

        // Spinner positions are read as Asporto.Tipo ordinals both here and when saving. Position
        // 0 hides the delivery section with address and rider, and any other position shows it.
        spnConsegna.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                llDomicilio.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Re-evaluates the order total whenever the payment type changes, and shows the paid and
        // change section only if that total is positive.
        spnTipoPagamento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                llResto.setVisibility(checkShowResto() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        btMovimimenti.setVisibility(View.GONE);

        // Computed before the payment spinner is set from the Asporto, so it uses the spinner's
        // initial position; the selection listener recomputes the section's visibility later.
        double totComanda = checkShowResto();
        llResto.setVisibility(View.GONE);
        if (asporto != null) {
            txtTitle.setText(R.string.editAsporto);
            txtDescCliente.setText(asporto.getDescrizione());
            try {
                // Stored dates use the international pattern. They are parsed once and
                // re-formatted into the device's date and time patterns for the two pickers, and a
                // parse failure leaves the pickers unset.
                Date dateIntPattern = DateController.getInternationalPattern().parse(asporto.getDataOraConsegna());
                dataPicker.setData(DateController.getInstance(getContext()).getCurrentPatternData().format(dateIntPattern));
                oraPicker.setData(DateController.getInstance(getContext()).getCurrentPatternHourNoSec().format(dateIntPattern));
            } catch (ParseException ex) {
                DebugLogger.getInstance().writeException(ex);
            }

            edtAdress.setText(asporto.getIndirizzo());
            edtRider.setText(asporto.getDescRider());
            edtResto.setText(Utils.decimalFormat(asporto.getRestoCosegnato()));
            spnConsegna.setSelection(asporto.getTipo().ordinal());
            spnTipoPagamento.setSelection(asporto.getTipoPagamentoInt());
            edtNote.setText(asporto.getNote());
            edtAdress.setSelection(edtAdress.getText().toString().trim().length());
            edtNote.setSelection(edtNote.getText().toString().trim().length());
            // In edit mode the customer cannot be changed. It is reloaded from the database by the
            // Asporto's customer id.
            btSearcClient.setEnabled(false);
            setClienteSelezionato(dbHandler.getClienteById(asporto.getIdClienteAsporto()));

            if (totComanda != 0) {
                edtTotalOrdine.setText(Utils.decimalFormat(totComanda));
                llResto.setVisibility(View.VISIBLE);
                edtPagato.setText(Utils.decimalFormat(asporto.getPagatoCon()));
                edtResto.setText(Utils.decimalFormat(asporto.getRestoCosegnato()));
                // A stored change of 0 lets later edits of the paid amount recalculate it. A
                // nonzero stored change is kept as entered until the field is emptied.
                restoCanceled = asporto.getRestoCosegnato() == 0;
            }
        } else {
            // Empty preset strings fall back to the current date and time. Otherwise the preset
            // values are converted to the device patterns.
            if (data.isEmpty())
                dataPicker.setData(GregorianCalendar.getInstance().getTime());
            else
                dataPicker.setData(DateController.getInstance(getContext()).toCurrentPatternData(data));

            if (ora.isEmpty())
                oraPicker.setData(GregorianCalendar.getInstance().getTime());
            else
                oraPicker.setData(DateController.getInstance(getContext()).toCurrentPatternHourNoSec(ora));

            // With a phone number but no customer, the search opens by itself 50 ms later and
            // receives that number.
            if (clienteSelezionato == null && !number.isEmpty()) {
                btSearcClient.postDelayed(() -> btSearcClient.performClick(), 50);
            }

            setClienteSelezionato(clienteSelezionato);
            if (totComanda != 0) {
                edtTotalOrdine.setText(Utils.decimalFormat(totComanda));
                llResto.setVisibility(View.VISIBLE);
                // In create mode the change starts at 0 and is always recalculated from what the
                // customer pays.
                restoCanceled = true;
                edtPagato.setText(Utils.decimalFormat(0));
                edtResto.setText(Utils.decimalFormat(0));
            }
        }

        // After a date is picked during the guided chain, the time picker opens next.
        dataPicker.setOnDateSetListener((view1, year, monthOfYear, dayOfMonth) -> {
            if (isFirstOpen)
                oraPicker.performClick();
        });

        // After a time is picked during the guided chain, the customer search opens next.
        oraPicker.setOnTimeSetListener((view2, hourOfDay, minute) -> {
            if (isFirstOpen)
                btSearcClient.performClick();
        });

        oraPicker.setOnCancelListener(dialogInterface -> isFirstOpen = false);

        dataPicker.setOnCancelListener(dialogInterface -> isFirstOpen = false);

        // One listener serves all four buttons and dispatches on the view id.
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.btSave:
                    try {
                        // MessageException carries its own dialog type and is shown as is. Any
                        // other exception, such as a ParseException from the pickers' text, is
                        // shown as a generic warning.
                        if (clienteSelezionato == null)
                            throw new MessageException(getString(R.string.selectCustomer), DialogType.INFO);
                        // Joins the two pickers' text with a space and parses it with the combined
                        // device pattern. The result is then formatted into the international
                        // date, time and date-time strings.
                        Date dateInt = DateController.getInstance(getContext()).getCurrentPatternNoSec().parse(dataPicker.getDataFormatted() + " " + oraPicker.getDataFormatted());
                        String dataInt = DateController.getInternationalPatternData().format(dateInt);
                        String oraInt = DateController.getInternationalPatterHourNoSec().format(dateInt);
                        String datatOraInt = DateController.getInternationalPattern().format(dateInt);
                        // Calendar numbers Sunday as 1 through Saturday as 7. For Wednesday, 4
                        // gives (4+5)%7 = 2, and Sunday gives (1+5)%7 = 6.
                        Calendar instance = Calendar.getInstance();
                        instance.setTime(dateInt);
                        // day of week with Monday = 0 ... Sunday = 6
                        int currentDay = ((instance.get(Calendar.DAY_OF_WEEK) + 5) % 7);
                        int mode = spnConsegna.getSelectedItemPosition();
                        String indirizzo = mode == Asporto.Tipo.DOMICILIO.ordinal() ? edtAdress.getText().toString().trim() : "";
                        String note = edtNote.getText().toString().trim();
                        String rider = mode == Asporto.Tipo.DOMICILIO.ordinal() ? edtRider.getText().toString().trim() : "";
                        String desc = txtDescCliente.getText().toString().trim();
                        int tipoPagamento = spnTipoPagamento.getSelectedItemPosition();
                        // Change and paid amounts are kept only for DOMICILIO; every other mode
                        // saves them as 0.
                        double restoConsegnato = mode == Asporto.Tipo.DOMICILIO.ordinal() ? Utils.zeroIfNullOrEmpty(edtResto.getText().toString().trim()) : 0;
                        double pagatoCon = mode == Asporto.Tipo.DOMICILIO.ordinal() ? Utils.zeroIfNullOrEmpty(edtPagato.getText().toString().trim()) : 0;
                        if (mode == Asporto.Tipo.DOMICILIO.ordinal() && indirizzo.isEmpty()) {
                            throw new MessageException(getString(R.string.insertAdressValid), DialogType.WARNING);
                        } else if (mode == Asporto.Tipo.DOMICILIO.ordinal() && tipoPagamento == 0 && pagatoCon > 0 && restoConsegnato < 0) {
                            throw new MessageException(getString(R.string.insertImportoValido), DialogType.WARNING);
                        } else {
                            boolean onlyProduction = false;
                            // Passes the Asporto's id when editing, or 0 for a new one, along with
                            // the point of sale's limit type. Only responses -4 and -8 change the
                            // flow; every other value lets the save go ahead.
                            int response = dbHandler.canCreateAsportoInFascia(currentDay, dataInt, oraInt, this.asporto != null ? this.asporto.getId() : 0, pc.getTipoMaxAsportoOrdinabile());
                            switch (response) {
                                case -4:
                                    throw new MessageException(getString(R.string.nessunaFasciaPresente), DialogType.WARNING);
                                // For -8, limit type ORDINI blocks the save and
                                // PRODOTTI_PRODUZIONE allows it but flags a warning for after
                                // success. Any other type saves normally. Control then falls into
                                // the default branch, which only breaks.
                                case -8:
                                    onlyProduction = true;
                                    switch (pc.getTipoMaxAsportoOrdinabile()) {
                                        case ORDINI:
                                            throw new MessageException(getString(R.string.maxAsportoPerFascia), DialogType.WARNING);
                                        case PRODOTTI_PRODUZIONE:
                                            break;
                                        default:
                                            onlyProduction = false;
                                            break;
                                    }
                                default:
                                    break;
                            }
                            // A new Asporto takes the description and customer id. An edit builds
                            // from the existing Asporto, replacing the date-time, notes, address,
                            // rider, mode and payment fields.
                            if (asporto == null)
                                asporto = new Asporto(desc, clienteSelezionato.getId(), datatOraInt, note, indirizzo, rider, mode, restoConsegnato, pagatoCon, tipoPagamento);
                            else
                                asporto = new Asporto(asporto, datatOraInt, note, indirizzo, rider, mode, restoConsegnato, pagatoCon, tipoPagamento);

                            // Copied into an effectively final local so the anonymous handler
                            // below can read it.
                            boolean finalOnlyProduction = onlyProduction;
                            new CreaModificaAsportoWorker(getContext(), asporto, new IClickCondSaleHandler() {
                                @Override
                                public void completeOperation(HashMap<PuntoCassa, StatoComunicazioneSale> statoCassa) {
                                    // A non-empty status text from SaleController means at least
                                    // one till reported a problem. In that case the dialog stays
                                    // open and checkErrorSale decides how to report it.
                                    if (!SaleController.concactStatusComSale(getContext(), statoCassa).isEmpty()) {
                                        checkErrorSale(statoCassa);
                                    } else {
                                        update = true;
                                        // When the slot was accepted only for production, the
                                        // warning must be acknowledged before the dialog closes.
                                        if (finalOnlyProduction)
                                            MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.maxProductForFascia, view1 -> dismiss());
                                        else
                                            dismiss();
                                    }
                                }

                                @Override
                                public void errorOperation(String message) {
                                    // Worker failures are shown as an error, and the dialog stays
                                    // open so the user can retry.
                                    MessageController.generateMessage(getContext(), DialogType.ERROR, getString(R.string.warning), message);
                                }
                            }).execute();
                        }
                    } catch (MessageException ex) {
                        MessageController.generateMessage(getContext(), ex.getDialogType(), ex.getMessage());
                    } catch (Exception ex) {
                        MessageController.generateMessage(getContext(), DialogType.WARNING, getString(R.string.errorExceptionMsg, ex.getMessage()));
                    }
                    break;
                case R.id.btClose:
                    dismiss();
                    break;
                case R.id.btMovimimenti:
                    new VenbanByClienteDialog(getContext(), clienteSelezionato).show();
                    break;
                case R.id.btSearcClient:
                    // The dismiss listener copies whatever the search holds, so closing it with no
                    // choice clears the current customer.
                    SearchDialogCustomers searchClient = SearchDialogCustomers.instance(null, cassiere, R.string.searchCustomer, false, number, false);
                    searchClient.setOnDismissListener(dialog -> setClienteSelezionato(searchClient.getCliente()));
                    searchClient.show(getChildFragmentManager());
                    break;
            }
        };
        btSearcClient.setOnClickListener(listener);
        btnClose.setOnClickListener(listener);
        btMovimimenti.setOnClickListener(listener);
        btnApply.setOnClickListener(listener);

        edtNote.clearFocus();

        // Starts the guided chain by opening the date picker 200 ms after the view is built.
        if (isFirstOpen)
            new Handler().postDelayed(() -> dataPicker.performClick(), 200);

        edtPagato.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Change equals paid minus the order total field; for example, paid 50.00 and
                // total 32.50 give 17.50.
                if (restoCanceled) {
                    double totale = Utils.zeroIfNullOrEmpty(edtTotalOrdine.getText().toString());
                    double pagato = Utils.zeroIfNullOrEmpty(edtPagato.getText().toString());
                    edtResto.setText(Utils.decimalFormat(Utils.substract(pagato, totale)));
                }
            }
        });


        edtResto.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the change field hands it back to automatic calculation from the paid
                // amount.
                if (edtResto.getText().toString().isEmpty())
                    restoCanceled = true;
            }
        });

        // Riders are suggested from the database list. Returning false after showing the dropdown
        // lets the touch still reach the text field, so it keeps its normal focus and cursor
        // handling.
        edtRider.setAdapter(new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item, dbHandler.getRiderList()));
        edtRider.setOnTouchListener((v, event) -> {
            edtRider.showDropDown();
            return false;
        });

        return view;
    }

    @Override
    protected void bindView(View v) {
        btnClose = v.findViewById(R.id.btClose);
        btnApply = v.findViewById(R.id.btSave);
        btMovimimenti = v.findViewById(R.id.btMovimimenti);
        edtResto = v.findViewById(R.id.edtResto);
        edtPagato = v.findViewById(R.id.edtPagato);
        edtTotalOrdine = v.findViewById(R.id.edtTotalOrdine);

        edtRider = v.findViewById(R.id.edtRider);

        btSearcClient = v.findViewById(R.id.btSearcClient);

        txtTitle = v.findViewById(R.id.txtTittle);
        txtDescCliente = v.findViewById(R.id.txtNomeCliente);

        edtNote = v.findViewById(R.id.edtNote);
        edtAdress = v.findViewById(R.id.edtAdress);
        spnConsegna = v.findViewById(R.id.spnConsegna);
        spnTipoPagamento = v.findViewById(R.id.spnTipoPagamento);
        llDomicilio = v.findViewById(R.id.llDomicilio);
        llResto = v.findViewById(R.id.llResto);

        dataPicker = v.findViewById(R.id.dataPicker);
        oraPicker = v.findViewById(R.id.oraPicker);
    }

    /**
     * Returns 0 unless payment type 0 is selected. Otherwise it returns the edited Asporto's own
     * total, or the table total from the database when that total is 0. If a creation table is
     * also set and the Asporto total is nonzero, the table total from the database is returned
     * instead. Only with neither a table nor a nonzero Asporto total does it return 0.
     */
    private double checkShowResto() {
        if (spnTipoPagamento.getSelectedItemPosition() == 0) {
            double tot = 0;
            if (asporto != null) {
                tot = asporto.getTotale();
                if (tot == 0)
                    return dbHandler.getTotaleTavolo(asporto.getId(), asporto.getIdSala(), asporto.getnConto());
            }
            if (tavoloCreat != null)
                return dbHandler.getTotaleTavolo(tavoloCreat.getId(), tavoloCreat.getIdSala(), tavoloCreat.getnConto());
            return tot;
        }
        return 0;
    }

    /**
     * Stores the customer and refreshes the dependent fields. For an existing Asporto the address
     * and notes stay its own; otherwise they come from the customer, with accents stripped from
     * the notes. A null customer clears the name, hides the history button and ends the guided
     * chain.
     */
    private void setClienteSelezionato(Cliente clienteSelezionato) {
        this.clienteSelezionato = clienteSelezionato;
        if (clienteSelezionato != null) {
            txtDescCliente.setText(clienteSelezionato.getDescrizione());
            if (this.asporto != null) {
                edtAdress.setText(this.asporto.getIndirizzo());
                edtNote.setText(this.asporto.getNote());
            } else {
                edtAdress.setText(this.clienteSelezionato.getIndirizzoInfo(true));
                edtNote.setText(StringUtils.stripAccents(this.clienteSelezionato.getNote()));
            }
            if (isFirstOpen)
                edtNote.requestFocus();
            // Places the cursor at the end of the notes and address text.
            edtNote.setSelection(edtNote.getText().toString().length());
            edtAdress.setSelection(edtAdress.getText().toString().length());
            btMovimimenti.setVisibility(View.VISIBLE);
        } else {
            txtDescCliente.setText("");
            btMovimimenti.setVisibility(View.GONE);
            isFirstOpen = false;
        }
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the soft keyboard hidden when the dialog first appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Holds the Asporto passed in for editing, or the Asporto built by the last save that passed
     * validation.
     */
    public Asporto getAsporto() {
        return asporto;
    }

    public boolean isUpdate() {
        return update;
    }

    /**
     * When a till reports an error that calls for locking and the cashier's
     * getDisabilitaCondivisioneSale flag is set, the user is asked to confirm. Confirming opens
     * the till status dialog. In every other case the concatenated status text is shown as an
     * error.
     */
    public void checkErrorSale(HashMap<PuntoCassa, StatoComunicazioneSale> statoCassa) {
        String errorsP1 = SaleController.concactStatusComSale(getContext(), statoCassa);
        if (SaleController.haveErrorToLock(statoCassa) && cassiere.getDisabilitaCondivisioneSale()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), getResources().getString(R.string.warning), getString(R.string.disableSharedSale));
            confirmDialog.setPositiveButton(R.string.yesDisable, view -> new StatusCasseDialog(getContext(), pc, statoCassa).show());
            confirmDialog.setNegativeButton(R.string.cancel, null);
            confirmDialog.show();
        } else
            MessageController.generateMessage(getContext(), DialogType.ERROR, getString(R.string.warning), errorsP1);
    }

    @Override
    public void show(FragmentManager manager) {
        super.show(manager, TAG);
    }
}
