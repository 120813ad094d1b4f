/*
 * Fragment tab inside the new/edit customer dialog that shows and edits a customer's registry
 * data: names, address, tax ids, recipient code, contacts, country, subject type and default
 * payment. On view creation it binds the widgets and defers filling them: from a JSON prefill
 * object when one is given, otherwise from an existing Cliente, and then it loads countries and
 * payments from DBHandler into spinners. Spinner listeners switch the visible sections and input
 * rules by subject type and by country. The VAT search button runs CheckCustomerByVatWorker, and
 * the recipient-code button asks the dialog to look the code up; both results come back through
 * the popuplate methods. The dialog reads the edited values through the public getters, which
 * return defaults before the view exists.
 */
package it.brasabex.mobipos.fragments.anagrafica.customer;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.anagrafica.customer.NewOrEditCustomerDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.Country;
import it.brasabex.mobipos.models.PagamentoFTPA;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.filters.FiltroCountry;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.anagrafica.customer.CheckCustomerByVatWorker;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CLTabAnagrafica extends Fragment {

    private SpinnerView spinnerTipoSoggetto,
            spinnerCountries,
            spinnerSplitPayment,
            spinnerPayment;
    /**
     * Customer being edited, or null for a new customer; it also decides isLoading and the default
     * spinner selections.
     */
    private final Cliente cliente;
    private ImageButton searchVIESAPI,
            btUnivoco;
    private LinearLayout llTypeSogetto, llPagamento, llFiscale, llSplitPayment;
    private EditText ragioneSociale, indirizzo, partitaIva, codiceFiscale, email,
            pec, telefono, fax, note, cap, city, provincia, codiceDestinatario, nome, cognome;
    private final NewOrEditCustomerDialog dialogFragment;
    private final DBHandler dbHandler;
    /**
     * Shared handler for the VAT search and recipient-code buttons, dispatched on the clicked
     * view's id.
     */
    final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.searchVIESAPI) {
                // Rejected when the VAT number is blank, or when the selected country reads
                // "Italy" and the number is not exactly 11 characters; for other countries any
                // non-blank value is searched.
                if (partitaIva.getText().toString().trim().isEmpty() || (partitaIva.getText().toString().trim().length() != 11
                        && spinnerCountries.getSelectedItem().toString().equalsIgnoreCase("Italy"))) {
                    MessageController.generateMessage(getContext(), DialogType.WARNING, R.string.insertPIVAValid);
                } else {
                    // The callback fills the form from the worker's JSON through
                    // popuplateByCodiceVat; a JSONException from a missing or mistyped value
                    // becomes an error message instead of propagating.
                    new CheckCustomerByVatWorker(getContext(), partitaIva.getText().toString().trim(), object -> {
                        try {
                            popuplateByCodiceVat(object);
                        } catch (JSONException e) {
                            MessageController.generateMessage(getContext(), DialogType.ERROR, getContext().getString(R.string.errorExceptionMsg, e.getMessage()));
                        }
                    }).execute(new String[0]);
                }
            } else if (id == R.id.btUnivoco) {
                if (!codiceDestinatario.getText().toString().trim().isEmpty()) {
                    // The lookup itself is run by the dialog, which can hand the result back
                    // through popuplateByCodiceUnivocoPA.
                    dialogFragment.launchCheckUnivocoPa(codiceDestinatario.getText().toString().trim());
                } else {
                    MessageController.generateMessage(getContext(), DialogType.WARNING, R.string.InsertUnivicoSearch);
                }
            }
        }
    };
    /**
     * True only when an existing customer was passed in; the country listener consumes it on its
     * first selection, so the loaded cap, VAT number and recipient code are not overwritten with
     * foreign-country placeholders.
     */
    private boolean isLoading;
    /**
     * Parallel to spinnerPayment's entries, with the "nessuno" entry at index 0, so a spinner
     * position indexes straight into this list.
     */
    private ArrayList<PagamentoFTPA> payments;
    /**
     * Optional prefill data; when present it takes priority over cliente in populatesCustomerData.
     */
    private final JSONObject jsonObject;

    public CLTabAnagrafica(NewOrEditCustomerDialog dialogFragment, Cliente cliente, JSONObject jsonObject, DBHandler dbHandler) {
        this.dialogFragment = dialogFragment;
        this.cliente = cliente;
        this.isLoading = cliente != null;
        this.jsonObject = jsonObject;
        this.dbHandler = dbHandler;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cl_tab_anagrafica, container, false);
        searchVIESAPI = root.findViewById(R.id.searchVIESAPI);
        btUnivoco = root.findViewById(R.id.btUnivoco);
        spinnerTipoSoggetto = root.findViewById(R.id.tipoSoggettoCustomer);
        ragioneSociale = root.findViewById(R.id.ragioneSocialeCustomer);
        nome = root.findViewById(R.id.nameCustomer);
        cognome = root.findViewById(R.id.surnameCustomer);
        indirizzo = root.findViewById(R.id.indirizzoCustomer);
        city = root.findViewById(R.id.cityCustomer);
        codiceDestinatario = root.findViewById(R.id.codiceDestinatarioCustomer);
        cap = root.findViewById(R.id.capCustomer);
        provincia = root.findViewById(R.id.provinciaCustomer);
        partitaIva = root.findViewById(R.id.pivaCustomer);
        codiceFiscale = root.findViewById(R.id.cfCustomer);
        pec = root.findViewById(R.id.pecCustomer);
        email = root.findViewById(R.id.emailCustomer);
        telefono = root.findViewById(R.id.phoneCustomer);
        fax = root.findViewById(R.id.faxCustomer);
        note = root.findViewById(R.id.noteCustomer);
        spinnerCountries = root.findViewById(R.id.countryCustomer);
        spinnerSplitPayment = root.findViewById(R.id.spinnerSplitPayment);
        spinnerPayment = root.findViewById(R.id.paymentType);
        llTypeSogetto = root.findViewById(R.id.llSogetto);
        llPagamento = root.findViewById(R.id.llPagamento);
        llFiscale = root.findViewById(R.id.llFiscale);
        llSplitPayment = root.findViewById(R.id.llSplitPayment);
        llRagioneSociale = root.findViewById(R.id.llRagioneSociale);
        llNomeCognome = root.findViewById(R.id.llNomeCognome);
        // Name and surname stay hidden until subject type 1 or createFullCustomer(false) shows
        // them.
        llNomeCognome.setVisibility(View.GONE);
        spinnerCountries.setOnItemSelectedListener(spinnerCountriesSelectedListener);
        ArrayAdapter<String> sogettoAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item,
                getContext().getResources().getStringArray(R.array.soggetti));
        spinnerTipoSoggetto.setAdapter(sogettoAdapter);
        spinnerTipoSoggetto.setOnItemSelectedListener(spinnerTipoSoggettoSelectedListener);
        // Default subject type is position 2, the same value getTipoSoggetto reports before the
        // view exists.
        spinnerTipoSoggetto.post(() -> spinnerTipoSoggetto.setSelection(2));
        searchVIESAPI.setOnClickListener(clickListener);
        btUnivoco.setOnClickListener(clickListener);
        // Filling is deferred to a posted runnable, so it runs after onCreateView has returned the
        // view.
        root.post(this::populatesCustomerData);
        return root;
    }

    /**
     * Resets split payment and the recipient-code button to hidden, then fills from jsonObject or
     * cliente, or with neither just focuses the recipient code; the country and payment spinners
     * are loaded last in every case.
     */
    private void populatesCustomerData() {
        llSplitPayment.setVisibility(View.GONE);
        btUnivoco.setVisibility(View.GONE);
        if (jsonObject != null) {
            try {

                // Each section defaults to an empty object, so a missing section or key leaves the
                // matching fields empty instead of throwing.
                JSONObject anag = jsonObject.has("anag") ? jsonObject.getJSONObject("anag") : new JSONObject();
                JSONObject domFisc = jsonObject.has("domFisc") ? jsonObject.getJSONObject("domFisc") : new JSONObject();
                JSONObject sdi = jsonObject.has("SDI") ? jsonObject.getJSONObject("SDI") : new JSONObject();

                partitaIva.setText(anag.has("piva") ? anag.getString("piva") : "");
                codiceFiscale.setText(anag.has("cf") ? anag.getString("cf") : "");
                ragioneSociale.setText(anag.has("denom") ? anag.getString("denom") : "");
                telefono.setText(anag.has("number") ? anag.getString("number") : "");

                provincia.setText(domFisc.has("prov") ? domFisc.getString("prov") : "");
                cap.setText(domFisc.has("cap") ? domFisc.getString("cap") : "");
                city.setText(domFisc.has("com") ? domFisc.getString("com") : "");
                indirizzo.setText(domFisc.has("ind") ? domFisc.getString("ind") : "");

                codiceDestinatario.setText(sdi.has("cod") ? sdi.getString("cod") : "");
                pec.setText(sdi.has("pec") ? sdi.getString("pec") : "");

            } catch (Exception e) {
                // Any parse failure is only logged; fields set before the failing call keep their
                // values.
                DebugLogger.getInstance().writeException(e);
            }
        } else if (this.cliente != null) {
            spinnerTipoSoggetto.setSelection(cliente.getTipoSoggetto());
            // This index is provisional, since populatesSpinnerCountries, called at the end,
            // selects the country again by matching ids.
            spinnerCountries.setSelection(cliente.getCountryId() - 1);
            // Position 1 means split payment on and 0 means off; getSplitPayment returns this same
            // position.
            spinnerSplitPayment.setSelection(cliente.isSplitPayment() ? 1 : 0);
            Country country = dbHandler.getCountryBy(new FiltroCountry(cliente.getCountryId(), ""));
            if (country != null) {
                // Filters are set here because isLoading makes the country listener skip this
                // customer's first selection: Italy gets a 5-character cap and an 11-digit numeric
                // VAT number, other countries get no limits and free text.
                if (country.getIso2().equalsIgnoreCase("IT")) {
                    cap.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                    partitaIva.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                    partitaIva.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    cap.setFilters(new InputFilter[]{});
                    partitaIva.setFilters(new InputFilter[]{});
                    partitaIva.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
            cap.setText(cliente.getCap());
            partitaIva.setText(cliente.getPiva());
            codiceFiscale.setText(cliente.getCf());
            ragioneSociale.setText(cliente.getRagioneSociale());
            provincia.setText(cliente.getProvincia());
            city.setText(cliente.getCity());
            indirizzo.setText(cliente.getIndirizzo());
            codiceDestinatario.setText(cliente.getCodiceDestinatario());
            pec.setText(cliente.getPec());
            nome.setText(cliente.getNome());
            cognome.setText(cliente.getCognome());
            email.setText(cliente.getEmail());
            telefono.setText(cliente.getPhone());
            fax.setText(cliente.getFax());
            note.setText(cliente.getNote());
            // Split payment is offered only for the public-administration and company subject
            // types.
            llSplitPayment.setVisibility(cliente.getTipoSoggetto() == Cliente.tipoSoggettoPubblicaAmministrazione || cliente.getTipoSoggetto() == Cliente.tipoSoggettoDitta ? View.VISIBLE : View.GONE);
            if (cliente.getTipoSoggetto() == Cliente.tipoSoggettoPubblicaAmministrazione) {
                // Public-administration customers also get the administrative-references tab and
                // the recipient-code lookup button.
                dialogFragment.enableTabRiferimentiAmministrativi(true);
                btUnivoco.setVisibility(View.VISIBLE);
            }
        } else if (codiceDestinatario.getVisibility() != View.GONE) {
            codiceDestinatario.requestFocus();
        }
        populatesSpinnerCountries();
        populatesSpinnerPayment();
    }

    private LinearLayout llRagioneSociale, llNomeCognome;
    private ArrayList<Country> countries;
    // The first selection is ignored: only then is the real listener installed.
    final AdapterView.OnItemSelectedListener spinnerTipoSoggettoSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            spinnerTipoSoggetto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Every change first resets to the same state: a 7-character recipient code,
                    // the references tab disabled, and split payment and lookup hidden; the cases
                    // then add to it.
                    codiceDestinatario.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                    dialogFragment.enableTabRiferimentiAmministrativi(false);
                    llSplitPayment.setVisibility(View.GONE);
                    btUnivoco.setVisibility(View.GONE);
                    // Cases fall through: position 0 runs the blocks of 0, 2 and 3, so it shows
                    // the tab, split payment and lookup plus the company layout; position 2 adds
                    // split payment to the company layout; position 3 gets the company layout
                    // only; position 1 runs into the empty case 4; position 4 keeps just the
                    // reset.
                    switch (position) {
                        case 0:
                            dialogFragment.enableTabRiferimentiAmministrativi(true);
                            llSplitPayment.setVisibility(View.VISIBLE);
                            btUnivoco.setVisibility(View.VISIBLE);
                        case 2:
                            llSplitPayment.setVisibility(View.VISIBLE);
                        case 3:
                            llNomeCognome.setVisibility(View.GONE);
                            llRagioneSociale.setVisibility(View.VISIBLE);
                            codiceDestinatario.setEnabled(true);
                            searchVIESAPI.setVisibility(View.VISIBLE);
                            // Clears the all-zero code that position 1 writes, so moving back to a
                            // company type leaves the field empty for input.
                            if (codiceDestinatario.getText().toString().equalsIgnoreCase("0000000")) {
                                codiceDestinatario.setText("");
                            }
                            break;
                        case 1:
                            llNomeCognome.setVisibility(View.VISIBLE);
                            llRagioneSociale.setVisibility(View.GONE);
                            // For position 1 the recipient code is fixed to seven zeros and
                            // locked, and the VAT search is hidden.
                            codiceDestinatario.setText("0000000");
                            codiceDestinatario.setEnabled(false);
                            searchVIESAPI.setVisibility(View.GONE);
                        case 4:
                            break;

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Picks the selected country: with no customer the first entry whose description is "italy"
     * ignoring case, otherwise the entry whose id equals the customer's country id. Example: for
     * [France, Italy, Spain] and no customer, selection counts 0 then stops at 1, so Italy is
     * selected. With no match the loop runs to the end and selected stays 0, the first entry.
     */
    private void populatesSpinnerCountries() {
        countries = dbHandler.getCountries();
        int selection = 0;
        int selected = 0;
        int countryId = this.cliente != null ? cliente.getCountryId() : 0;
        for (Country country : countries) {
            if (countryId == 0 && country.getDescription().equalsIgnoreCase("italy")) {
                selected = selection;
                break;
            } else if (countryId > 0 && country.getId() == countryId) {
                selected = selection;
                break;
            } else {
                selection++;
            }
        }
        // countries keeps the same order as these entries, which getCountry and the country
        // listener rely on when they index by position.
        spinnerCountries.setEntries(countries, Country::getDescription);
        spinnerCountries.setSelection(selected);
    }

    private void populatesSpinnerPayment() {
        payments = dbHandler.getPagamentiFTPA();
        // The placeholder has id 0 and is inserted before the spinner is filled, so spinner
        // positions and list indexes stay aligned.
        payments.add(0, new PagamentoFTPA(0, getString(R.string.nessuno), "", ""));
        int selection = 0;
        int selected = 0;
        // A new customer has idDefault 0, which matches the placeholder at index 0; an id found
        // nowhere in the list also leaves the selection at 0.
        int idDefault = this.cliente != null ? cliente.getPagamentoDefault() : 0;
        for (PagamentoFTPA pagamentoFTPA : payments) {
            if (pagamentoFTPA.getId() == idDefault) {
                selected = selection;
                break;
            } else {
                selection++;
            }
        }
        spinnerPayment.setEntries(payments, PagamentoFTPA::getDescrizione);
        spinnerPayment.setSelection(selected);
    }

    /**
     * With false the form shrinks to a quick private contact: the subject-type, payment and fiscal
     * sections are hidden, name and surname replace the business name, subject type 1 is selected,
     * and the dialog moves focus to the name field. With true the three sections are shown again,
     * but the name and business-name layouts are left as they are.
     */
    public void createFullCustomer(boolean b) {
        if (!b) {
            llTypeSogetto.setVisibility(View.GONE);
            llPagamento.setVisibility(View.GONE);
            llFiscale.setVisibility(View.GONE);
            llNomeCognome.setVisibility(View.VISIBLE);
            llRagioneSociale.setVisibility(View.GONE);
            spinnerTipoSoggetto.setSelection(1);
            this.dialogFragment.requestFocus(nome);
        } else {
            llTypeSogetto.setVisibility(View.VISIBLE);
            llPagamento.setVisibility(View.VISIBLE);
            llFiscale.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies per-country input rules whenever the user changes the country, except for the one
     * selection that isLoading skips.
     */
    private final AdapterView.OnItemSelectedListener spinnerCountriesSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            Country country = countries.get(position);
            // Skips the selection made while an existing customer is being loaded.
            if (isLoading) {
                isLoading = false;
            } else if (countries != null && !countries.isEmpty()) {
                if (country != null) {
                    // Back to Italy: placeholders written for foreign countries are cleared. For
                    // example, a recipient code of "XXXXXXX" and a cap of "00000" both become
                    // empty, and any cap longer than 5 characters is cleared before the
                    // 5-character limit is set.
                    if (country.getIso2().equalsIgnoreCase("IT")) {
                        partitaIva.setInputType(InputType.TYPE_CLASS_NUMBER);
                        if (codiceDestinatario.getText().toString().equals("XXXXXXX")) {
                            codiceDestinatario.setText("");
                        }
                        if (cap.getText().toString().equals("00000") || cap.getText().toString().length() > 5) {
                            cap.setText("");
                        }
                        cap.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                        partitaIva.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                    } else {
                        // Outside Italy the recipient code becomes the seven-X placeholder and a
                        // non-empty cap becomes "00000"; an empty cap is left empty. Length limits
                        // are removed and the VAT number accepts text.
                        codiceDestinatario.setText("XXXXXXX");
                        if (!cap.getText().toString().isEmpty()) {
                            cap.setText("00000");
                        }
                        cap.setFilters(new InputFilter[]{});
                        partitaIva.setFilters(new InputFilter[]{});
                        partitaIva.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Fills the form from a recipient-code lookup result and empties the VAT number. getString
     * throws JSONException when any listed key is missing, which can leave the earlier fields
     * already overwritten. PEC and recipient code are not touched.
     */
    public void popuplateByCodiceUnivocoPA(JSONObject jsonObject) throws JSONException {
        ragioneSociale.setText(jsonObject.getString("des_ou"));
        provincia.setText(jsonObject.getString("provincia"));
        partitaIva.setText("");
        city.setText(jsonObject.getString("comune"));
        cap.setText(jsonObject.getString("cap"));
        indirizzo.setText(jsonObject.getString("indirizzo"));
        telefono.setText(jsonObject.getString("tel"));
        fax.setText(jsonObject.getString("fax"));
        email.setText(jsonObject.getString("mail1"));
        codiceFiscale.setText(jsonObject.getString("cf"));
    }

    /**
     * Fills the form from a VAT lookup; each key is optional and becomes an empty field when
     * absent. Values are URL-decoded, so "%20" and "+" both become spaces. Phone, fax and email
     * are cleared because the result carries none.
     */
    public void popuplateByCodiceVat(JSONObject jsonObject) throws JSONException {
        ragioneSociale.setText(URLDecoder.decode(jsonObject.has("businessname") ? jsonObject.getString("businessname") : ""));
        provincia.setText(URLDecoder.decode(jsonObject.has("provincia") ? jsonObject.getString("provincia") : ""));
        partitaIva.setText(URLDecoder.decode(jsonObject.has("vatNumber") ? jsonObject.getString("vatNumber") : ""));
        city.setText(URLDecoder.decode(jsonObject.has("city") ? jsonObject.getString("city") : ""));
        cap.setText(URLDecoder.decode(jsonObject.has("cap") ? jsonObject.getString("cap") : ""));
        indirizzo.setText(URLDecoder.decode(jsonObject.has("address") ? jsonObject.getString("address") : ""));
        telefono.setText("");
        fax.setText("");
        email.setText("");
        pec.setText(URLDecoder.decode(jsonObject.has("pec") ? jsonObject.getString("pec") : ""));
        codiceDestinatario.setText(URLDecoder.decode(jsonObject.has("codiceUnivoco") ? jsonObject.getString("codiceUnivoco") : ""));
        codiceFiscale.setText(URLDecoder.decode(jsonObject.has("cf") ? jsonObject.getString("cf") : ""));
    }

    /**
     * These getters return trimmed text, upper-cased in the default locale, or an empty string
     * while the view has not been created.
     */
    public String getIndirizzo() {
        return indirizzo != null ? indirizzo.getText().toString().trim().toUpperCase(Locale.getDefault()) : "";
    }

    public String getRagioneSociale() {
        return ragioneSociale != null ? ragioneSociale.getText().toString().trim().toUpperCase(Locale.getDefault()) : "";
    }

    public String getNome() {
        return nome != null ? nome.getText().toString().trim().toUpperCase(Locale.getDefault()) : "";
    }

    public String getCognome() {
        return cognome != null ? cognome.getText().toString().trim().toUpperCase(Locale.getDefault()) : "";
    }

    public String getCity() {
        return city != null ? city.getText().toString().trim().toUpperCase(Locale.getDefault()) : "";
    }

    public String getProvincia() {
        return provincia != null ? provincia.getText().toString().trim().toUpperCase(Locale.getDefault()) : "";
    }

    public String getPartitaIva() {
        return partitaIva != null ? partitaIva.getText().toString().trim().toUpperCase(Locale.getDefault()) : "";
    }

    public String getCodiceFiscale() {
        return codiceFiscale != null ? codiceFiscale.getText().toString().trim().toUpperCase(Locale.getDefault()) : "";
    }

    /**
     * Contact fields, notes and cap are only trimmed and keep their case.
     */
    public String getPec() {
        return pec != null ? pec.getText().toString().trim() : "";
    }

    public String getEmail() {
        return email != null ? email.getText().toString().trim() : "";
    }

    public String getTelefono() {
        return telefono != null ? telefono.getText().toString().trim() : "";
    }

    public String getFax() {
        return fax != null ? fax.getText().toString().trim() : "";
    }

    public String getNote() {
        return note != null ? note.getText().toString().trim() : "";
    }

    public String getCap() {
        return cap != null ? cap.getText().toString().trim() : "";
    }

    public int getTipoSoggetto() {
        // The position in R.array.soggetti, with 2 as the default before the view exists, matching
        // the initial selection.
        return spinnerTipoSoggetto != null ? spinnerTipoSoggetto.getSelectedItemPosition() : 2;
    }

    public String getCodiceDestinatario() {
        return codiceDestinatario != null ? codiceDestinatario.getText().toString().trim().toUpperCase(Locale.getDefault()) : "";
    }

    public void setCodiceDestinatario(String value) {
        if (codiceDestinatario != null) {
            // Does nothing before the view exists; the value is stored upper-cased, like the
            // getter returns it.
            codiceDestinatario.setText(value.toUpperCase(Locale.getDefault()));
        }
    }

    public String getCountryName() {
        // Uses the spinner's selected item text, or "Italy" before the view exists.
        return spinnerCountries != null ? spinnerCountries.getSelectedItem().toString() : "Italy";
    }

    public Country getCountry() {
        // Indexes countries with the spinner position, so it expects populatesSpinnerCountries to
        // have run; before the view exists it returns Country.getItaly().
        return spinnerCountries != null ? countries.get(spinnerCountries.getSelectedItemPosition()) : Country.getItaly();
    }

    public int getSplitPayment() {
        // Returns 0 when split payment is off and 1 when it is on, the same mapping
        // populatesCustomerData uses.
        return spinnerSplitPayment.getSelectedItemPosition();
    }

    public int getPaymentSelected() {
        // Maps the position to the payment id; the "nessuno" entry at position 0 gives id 0, as
        // does the case where the view has not been created.
        return spinnerPayment != null ? payments.get(spinnerPayment.getSelectedItemPosition()).getId() : 0;
    }

}
