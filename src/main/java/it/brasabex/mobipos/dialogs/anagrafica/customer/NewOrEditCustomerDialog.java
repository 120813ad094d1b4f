/*
 * Shows a dialog for creating or editing a customer, built from three tab fragments in a
 * ViewPager2. The static instance factories pack their inputs into the fragment arguments,
 * instaceDialog unpacks them, and onCreateView creates the tabs and wires the buttons. On apply,
 * the data of CLTabAnagrafica goes through a chain of checks that stop at the first failure. Only
 * then does creaCliente build a Cliente, which NewOrEditCustomerWorker saves. The outcome is kept
 * in clienteEdited for callers reading getCliente. A full-customer toggle shows the extra fields
 * and the tab bar, and CheckUnivocoPA fetches details for a code and fills the registry tab from
 * them.
 */
package it.brasabex.mobipos.dialogs.anagrafica.customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.ViewPager2Adapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.dialogs.custom.FragmentCustomDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.fragments.anagrafica.customer.CLTabAnagrafica;
import it.brasabex.mobipos.fragments.anagrafica.customer.CLTabDestinazioni;
import it.brasabex.mobipos.fragments.anagrafica.customer.CLTabRiferimentiAmministrativi;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.customer.RiferimentoAmministrativo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.anagrafica.customer.NewOrEditCustomerWorker;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Holds the dialog state: the record being edited (null when creating), the cashier passed to the
 * save worker, the full-mode flag that tightens validation, and references to the tab fragments
 * that validation and creaCliente read from.
 */
public class NewOrEditCustomerDialog extends FragmentCustomDialog {

    public static final String TAG = "dialog_customer";
    private Cliente clienteToEdit;
    private Cassiere cassiere;
    /**
     * Set to the built customer before saving and reset to null on a failing worker code or on
     * close, so callers of getCliente see null unless a save was started and not reported as
     * failed.
     */
    private Cliente clienteEdited;
    private DBHandler dbHandler;
    private JSONObject jsonObject;
    private boolean createClienteFull;
    private PuntoCassa pc;
    private ViewPager2Adapter adapter;
    //Components
    private ImageButton btFullClient, btnApply, btnClose;
    private TextView txtTitle;
    private CLTabAnagrafica CLTabAnagrafica;
    private CLTabRiferimentiAmministrativi CLTabRiferimentiAmministrativi;
    private CLTabDestinazioni CLTabDestinazioni;
    private ViewPager2 viewPager;
    private TabLayout tab;

    /**
     * Create mode: no record and no prefill JSON, with the caller choosing whether the full field
     * set starts visible.
     */
    public static NewOrEditCustomerDialog instance(Cassiere cassiere, boolean createClienteFull) {
        return instance(cassiere, null, null, createClienteFull);
    }

    public static NewOrEditCustomerDialog instance(Cassiere cassiere, Cliente c) {
        // Edit mode: full mode starts on when the customer has a non-empty partita IVA or a
        // non-empty codice fiscale. For example, an empty piva with a non-empty cf gives true. c
        // must not be null.
        return instance(cassiere, null, c, !c.getPiva().isEmpty() || !c.getCf().isEmpty());
    }

    public static NewOrEditCustomerDialog instance(Cassiere cassiere, JSONObject jsonObject, Cliente cliente, boolean createClienteFull) {
        Bundle args = new Bundle();
        args.putSerializable("clienteToEdit", cliente);
        args.putSerializable("cassiere", cassiere);
        args.putBoolean("createClienteFull", createClienteFull);
        // The JSON is stored as text because the Bundle keeps only serializable or parcelable
        // values. It is parsed back in instaceDialog, and null stays null.
        args.putString("jsonObject", jsonObject != null ? jsonObject.toString() : null);
        NewOrEditCustomerDialog dialog = new NewOrEditCustomerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void instaceDialog() {
        // Any failure while reading arguments, such as malformed JSON text, is only logged, and
        // the fields not yet assigned keep their defaults.
        try {
            super.instaceDialog();
            clienteToEdit = (Cliente) getArguments().getSerializable("clienteToEdit");
            cassiere = (Cassiere) getArguments().getSerializable("cassiere");
            this.createClienteFull = getArguments().getBoolean("createClienteFull");
            this.jsonObject = getArguments().getString("jsonObject") != null ? new JSONObject(getArguments().getString("jsonObject")) : null;

        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched before onCreateView runs, because the registry tab is built with dbHandler and
        // the apply checks read pc.
        dbHandler = DBHandler.getInstance(getContext());
        pc = MobiPOSApplication.getPc(getContext());
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // viewPager, tab and the buttons are used right after this call, so they must already be
        // bound from the layout by then.
        final View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_customer);
        setCancelable(false);

        adapter = new ViewPager2Adapter(getActivity());
        CLTabAnagrafica = new CLTabAnagrafica(this, clienteToEdit, jsonObject, dbHandler);
        adapter.addFragment(CLTabAnagrafica, getString(R.string.tabAnagrafica));
        // When creating, both list tabs start from fresh empty lists instead of the edited
        // record's lists.
        CLTabDestinazioni = new CLTabDestinazioni(clienteToEdit != null ? clienteToEdit.getDestinazioni() : new ArrayList<>());
        adapter.addFragment(CLTabDestinazioni, getString(R.string.tabDestinazione));
        // Built here but not added to the adapter. It becomes a page only through
        // enableTabRiferimentiAmministrativi(true), yet creaCliente and the type-0 check always
        // read its list.
        CLTabRiferimentiAmministrativi = new CLTabRiferimentiAmministrativi(clienteToEdit != null ? clienteToEdit.getRiferimentiAmministrativi() : new ArrayList<>());

        viewPager.setAdapter(adapter);
        // Retains up to ten pages on each side, more than the tabs this dialog adds, so no tab
        // fragment is dropped while the user swipes between them.
        viewPager.setOffscreenPageLimit(10);
        adapter.attachAdapter(tab, viewPager);

        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.add_customer_dialog:
                    // Rejects a slash in any of these thirteen fields. Cap and codice destinatario
                    // are not checked here.
                    if (CLTabAnagrafica.getIndirizzo().contains("/") || CLTabAnagrafica.getRagioneSociale().contains("/") || CLTabAnagrafica.getNome().contains("/")
                            || CLTabAnagrafica.getCognome().contains("/") || CLTabAnagrafica.getCity().contains("/") || CLTabAnagrafica.getProvincia().contains("/")
                            || CLTabAnagrafica.getPartitaIva().contains("/") || CLTabAnagrafica.getCodiceFiscale().contains("/") || CLTabAnagrafica.getPec().contains("/")
                            || CLTabAnagrafica.getEmail().contains("/") || CLTabAnagrafica.getTelefono().contains("/") || CLTabAnagrafica.getFax().contains("/")
                            || CLTabAnagrafica.getNote().contains("/")) {
                        MessageController.generateMessage(getContext(), DialogType.WARNING, getResources().getString(R.string.cantUseChar, "/"));
                        return;
                    }

                    // Checks depend on the subject type. Types 0 and 3 need a ragione sociale and
                    // a codice fiscale of 1 to 16 characters. Type 2 needs a ragione sociale and a
                    // partita IVA of 1 to 11 characters, so a 12-digit value is rejected. Type 1
                    // needs a nome, and in full mode also a cognome and a codice fiscale. When
                    // pc.getFatturaProforma() is true, the length checks on codice fiscale and
                    // partita IVA are skipped.
                    switch (CLTabAnagrafica.getTipoSoggetto()) {
                        case 0:
                        case 3:
                            if (CLTabAnagrafica.getRagioneSociale().isEmpty()) {
                                MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.insertRagioneSocialValid);
                                return;
                            } else if ((CLTabAnagrafica.getCodiceFiscale().isEmpty() || CLTabAnagrafica.getCodiceFiscale().length() > 16) && !pc.getFatturaProforma()) {
                                MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.insertCFValid);
                                return;
                            }
                            break;
                        case 2:
                            if (CLTabAnagrafica.getRagioneSociale().isEmpty()) {
                                MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.insertRagioneSocialValid);
                                return;
                            } else if ((CLTabAnagrafica.getPartitaIva().isEmpty() || CLTabAnagrafica.getPartitaIva().length() > 11) && !pc.getFatturaProforma()) {
                                MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.insertPIVAValid);
                                return;
                            }
                            break;
                        case 1:
                            if (CLTabAnagrafica.getNome().isEmpty() || (CLTabAnagrafica.getCognome().isEmpty() && createClienteFull)) {
                                MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.errorInsertNameSurname);
                                return;
                            } else if ((CLTabAnagrafica.getCodiceFiscale().isEmpty() || CLTabAnagrafica.getCodiceFiscale().length() > 16) && createClienteFull && !pc.getFatturaProforma()) {
                                MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.insertCFValid);
                                return;
                            }
                            break;
                        // Type 4 and any unlisted type pass this step with no checks.
                        case 4:
                        default:
                    }

                    // Address checks run only in full mode and only when pc.getFatturaProforma()
                    // is false. The provincia must be 1 or 2 characters.
                    if (!pc.getFatturaProforma()) {
                        if (CLTabAnagrafica.getIndirizzo().isEmpty() && createClienteFull) {
                            MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.insertAdressValid);
                            return;
                        } else if (CLTabAnagrafica.getCity().isEmpty() && createClienteFull) {
                            MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.insertCityValid);
                            return;
                        } else if ((CLTabAnagrafica.getProvincia().isEmpty() || CLTabAnagrafica.getProvincia().length() > 2) && createClienteFull) {
                            MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.insertProvinciaValid);
                            return;
                        }

                        // For types 0, 2 and 3, a country whose description is not "italy"
                        // (ignoring case) requires the literal code "xxxxxxx". Otherwise the cap
                        // must have at least 5 characters, and a codice destinatario or a PEC is
                        // required.
                        if (CLTabAnagrafica.getTipoSoggetto() == 2 || CLTabAnagrafica.getTipoSoggetto() == 0 || CLTabAnagrafica.getTipoSoggetto() == 3) {
                            if (!CLTabAnagrafica.getCountry().getDescription().equalsIgnoreCase("italy")) {
                                if (!CLTabAnagrafica.getCodiceDestinatario().equalsIgnoreCase("xxxxxxx") && createClienteFull) {
                                    MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.insertCodDestStranieri);
                                    return;
                                }
                            } else {
                                if ((CLTabAnagrafica.getCap().isEmpty() || CLTabAnagrafica.getCap().length() < 5) && createClienteFull) {
                                    MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.insertCapValid);
                                    return;
                                } else if (CLTabAnagrafica.getCodiceDestinatario().isEmpty() && CLTabAnagrafica.getPec().isEmpty() && createClienteFull) {
                                    MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.insertCodDestAndPecValid);
                                    return;
                                }
                            }
                        } else {
                            // For the remaining types, a country other than "italy" requires the
                            // literal code "0000000" in full mode.
                            if (!CLTabAnagrafica.getCountry().getDescription().equalsIgnoreCase("italy") && !CLTabAnagrafica.getCodiceDestinatario().equalsIgnoreCase("0000000") && createClienteFull) {
                                MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.insertCodDestFisiche);
                                return;
                            }
                        }
                    }

                    // For type 0, a non-empty reference list must have at least one entry marked
                    // predefinito. An empty list passes.
                    if (CLTabAnagrafica.getTipoSoggetto() == 0) {
                        if ((!CLTabRiferimentiAmministrativi.getRiferimenti().isEmpty())) {
                            boolean j = false;
                            for (RiferimentoAmministrativo riferimento : CLTabRiferimentiAmministrativi.getRiferimenti()) {
                                if (riferimento.isPredefinito()) {
                                    j = true;
                                    break;
                                }
                            }

                            if (!j) {
                                MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.insertRiffPredefinito);
                                return;
                            }
                        }
                    }

                    // Built and stored before the asynchronous save. The callback dismisses the
                    // dialog on code 0 or 200, and any other code clears the result so the dialog
                    // stays open for corrections.
                    clienteEdited = creaCliente();
                    new NewOrEditCustomerWorker(getContext(), cassiere, clienteEdited, createClienteFull, (code, message) -> {
                        if (code == 0 || code == 200) {
                            dismiss();
                        } else {
                            clienteEdited = null;
                        }
                    }).execute();
                    break;
                case R.id.close_customer_dialog:
                    // Cancelling clears the result so getCliente reports nothing saved.
                    clienteEdited = null;
                    dismiss();
                    break;

                case R.id.btFullClient:
                    // The assignment flips the field first, so both the later validation and
                    // createFullCustomer see the new mode.
                    createFullCustomer(createClienteFull = !createClienteFull);
                    break;
                default:
                    break;
            }
        };

        btnApply.setOnClickListener(onClickListener);
        btnClose.setOnClickListener(onClickListener);

        // Starting in full mode hides the toggle, so the extra fields cannot be collapsed.
        if (createClienteFull) {
            btFullClient.setVisibility(View.GONE);
        }

        if (clienteToEdit != null) {
            txtTitle.setText(R.string.getCustomerEdit);
        }

        btFullClient.setOnClickListener(onClickListener);

        // The tab bar starts hidden. Half a second later, a posted task applies the current mode,
        // which shows the bar again when in full mode.
        tab.setVisibility(View.GONE);
        tab.postDelayed(() -> createFullCustomer(createClienteFull), 500);

        return view;
    }

    @Override
    protected void bindView(View v) {
        btFullClient = v.findViewById(R.id.btFullClient);
        viewPager = v.findViewById(R.id.pager);
        tab = v.findViewById(R.id.tabs);
        btnClose = v.findViewById(R.id.close_customer_dialog);
        btnApply = v.findViewById(R.id.add_customer_dialog);
        txtTitle = v.findViewById(R.id.txtTitle);
    }

    /**
     * Copies the tab values into a new Cliente. Id, idListino and the three reservation counters
     * come from the edited record, or are 0 when creating. Only the free-text fields pass through
     * stripAccents, so a city typed as "Città" is stored as "Citta", while codes, phone numbers
     * and e-mail addresses are kept as typed. The address field after the street is always an
     * empty string.
     */
    private Cliente creaCliente() {
        return new Cliente(clienteToEdit == null ? 0 : clienteToEdit.getId(), CLTabAnagrafica.getCountry().getId(), StringUtils.stripAccents(CLTabAnagrafica.getRagioneSociale()),
                StringUtils.stripAccents(CLTabAnagrafica.getIndirizzo()), "", CLTabAnagrafica.getCap(), CLTabAnagrafica.getProvincia(), StringUtils.stripAccents(CLTabAnagrafica.getCity()),
                CLTabAnagrafica.getTelefono(), CLTabAnagrafica.getFax(), CLTabAnagrafica.getPartitaIva(), CLTabAnagrafica.getCodiceFiscale(), StringUtils.stripAccents(CLTabAnagrafica.getNote()),
                CLTabAnagrafica.getEmail(), CLTabAnagrafica.getTipoSoggetto(), CLTabAnagrafica.getPec(), CLTabAnagrafica.getCodiceDestinatario(),
                StringUtils.stripAccents(CLTabAnagrafica.getNome()), StringUtils.stripAccents(CLTabAnagrafica.getCognome()), CLTabAnagrafica.getPaymentSelected(), CLTabAnagrafica.getSplitPayment(),
                clienteToEdit == null ? 0 : clienteToEdit.getIdListino(),
                CLTabRiferimentiAmministrativi.getRiferimenti(), CLTabDestinazioni.getDestinazioni(), clienteToEdit != null ? clienteToEdit.getNumPrenoNoShow() : 0, clienteToEdit != null ? clienteToEdit.getNumPreAnnullate() : 0, clienteToEdit != null ? clienteToEdit.getNumPreChiuse() : 0);
    }

    private void createFullCustomer(boolean show) {
        // The icon offers the opposite action: the show icon while fields are hidden, the hide
        // icon while they are shown.
        btFullClient.setImageDrawable(getResources().getDrawable(!show ? R.drawable.ic_show_full_client : R.drawable.ic_hide_full_client, getContext().getTheme()));
        CLTabAnagrafica.createFullCustomer(show);
        tab.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Enabling appends the references tab at the end. Disabling removes index 2, which is the
     * position it takes after the two fixed tabs, and only when at least three pages exist.
     * notifyDataSetChanged then refreshes the pager in both cases.
     */
    public void enableTabRiferimentiAmministrativi(boolean enable) {
        if (enable) {
            adapter.addFragment(CLTabRiferimentiAmministrativi, getString(R.string.rifAmministrativi));
        } else if (adapter.getItemCount() >= 3) {
            adapter.remove(2);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Focus moves at once, but the soft keyboard is requested half a second later, using the
     * implicit flag.
     */
    public void requestFocus(EditText editText) {
        editText.requestFocus();

        editText.postDelayed(() -> {
            InputMethodManager imgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }, 500);
    }

    @Override
    public void show(FragmentManager fragmentManager) {
        super.show(fragmentManager, TAG);
    }

    /**
     * Returns the customer passed to the save worker. It is null before apply, after close, or
     * after a failing worker code.
     */
    public Cliente getCliente() {
        return clienteEdited;
    }

    /**
     * Starts the lookup for the given code. Results come back only as messages or through
     * CLTabAnagrafica.popuplateByCodiceUnivocoPA.
     */
    public void launchCheckUnivocoPa(String codUnivoco) {
        new CheckUnivocoPA(getContext(), codUnivoco).execute();
    }

    @SuppressLint("StaticFieldLeak")
    private class CheckUnivocoPA extends AsyncTask<Void, Void, HttpResponse> {
        private final Context mContext;
        private final String codUnivoco;
        private CustomProgressDialog pd;

        public CheckUnivocoPA(Context context, String codUnivoco) {
            mContext = context;
            this.codUnivoco = codUnivoco;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingUnivocoSearch);
            pd.show();
        }

        @Override
        protected HttpResponse doInBackground(Void... params) {
            // Encodes failures as fake response codes that onPostExecute reads: -3 when no
            // connection is available, and -6 when the call throws.
            try {
                if (Utils.internetAvailability()) {
                    ActivationObject ao = MobiPOSApplication.getAo(mContext);
                    return new MobiAPIController(ao.getWSEndpoint(), ao.getDbName()).getInfoPAByUnivoco(codUnivoco);
                } else {
                    return new HttpResponse(-3, "");
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return new HttpResponse(-6, "");
            }
        }

        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            // The progress dialog is closed before any message is shown, on every path.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            try {
                // A null response or code -6 gives the severe-error message. Code -3 gives the
                // connectivity message, and any code other than 200 gives the generic error.
                if (httpResponse != null && httpResponse.getHttpCode() != -6) {
                    if (httpResponse.getHttpCode() == -3) {
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.connectivity_check);
                        return;
                    } else if (httpResponse.getHttpCode() != 200) {
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.generic_error);
                        return;
                    }

                    JSONObject json = httpResponse.getJsonObject();
                    // Reads data.result.cod_err. Values 30 and 31 show one message, while 32, or a
                    // null data.data, shows another. Any other value passes data.data to the
                    // registry tab to fill its fields.
                    if (json.getJSONObject("data").getJSONObject("result").getInt("cod_err") == 30
                            || json.getJSONObject("data").getJSONObject("result").getInt("cod_err") == 31) {
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.InsertUnivicoSearch);
                    } else if (json.getJSONObject("data").getJSONObject("result").getInt("cod_err") == 32 || json.getJSONObject("data").isNull("data")) {
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.errorInsertUnivicoSearch);
                    } else {
                        JSONObject data = json.getJSONObject("data").getJSONObject("data");
                        CLTabAnagrafica.popuplateByCodiceUnivocoPA(data);
                    }
                } else {
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.erroreGrave);
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MessageController.generateMessage(mContext, DialogType.ERROR, getString(R.string.errorExceptionMsg, e.getMessage()));
            }
        }
    }
}
