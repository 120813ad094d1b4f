/*
 * Searches the local customer database and returns the choice through getCliente after dismissal,
 * where null means the search was cancelled. instance packs the arguments into a Bundle, and
 * instaceDialog unpacks them. Every search runs SearchCustomersWorker: typed text with Enter, a
 * scanned QR code, a newly created customer and the initial prefilled number. The worker fills the
 * shared clienti list off the UI thread and then rebuilds the adapter. If a search that carries a
 * JSON payload finds nothing, the worker opens NewOrEditCustomerDialog prefilled from that
 * payload, and a saved customer closes this dialog as the result. Selecting or editing a listed
 * customer also sets cliente and dismisses.
 */
package it.brasabex.mobipos.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.SearchCustomerAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.anagrafica.customer.NewOrEditCustomerDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.dialogs.custom.FragmentCustomDialog;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog di ricerca cliente
 */

public class SearchDialogCustomers extends FragmentCustomDialog {
    /**
     * Fragment tag used by show.
     */
    private static final String TAG = "dialog_search_customer";

    /**
     * 0 keeps the layout's default title.
     */
    private int resTitle;
    private EditText customerToSearch;
    private ImageButton searchSeleziona;
    private ImageButton searchAnnulla;
    private ImageButton addCustomer;
    private ImageButton editCustomer;
    private RecyclerView listViewSearch;
    private ImageButton QRCodeReader;

    private SearchCustomerAdapter adapter;
    /**
     * The worker's background step writes it and onPostExecute reads it; each search replaces it.
     */
    private ArrayList<Cliente> clienti;

    /**
     * Starts as the customer passed in and is the result read by getCliente; Annulla sets it to
     * null.
     */
    private Cliente cliente;
    private Cassiere cassiere;
    private DBHandler dbHandler;
    /**
     * Only forwarded to SearchCustomerAdapter.
     */
    private boolean isPrenotazioni;
    /**
     * Prefill text: when non-empty it becomes the first query and seeds the JSON payload for
     * creating a customer.
     */
    private String number;
    /**
     * Forwarded both to the database query and to the creation dialog.
     */
    private boolean createFull;

    private TextView lblTitle;

    /**
     * Effettua una ricerca clienti
     *
     * @param cliente    - oggetto cliente di partenza
     * @param cassiere   - cassiere chiamante
     * @param resTitle   - risorsa del titolo della finestra,
     *                   inserire 0 se si vuole utilizzare un titolo standard
     */
    public static SearchDialogCustomers instance(Cliente cliente, Cassiere cassiere, int resTitle, boolean createFull, boolean isPrenotazioni) {
        // Delegates with an empty number, so there is no prefill and no creation payload for the
        // first search.
        return instance(cliente, cassiere, resTitle, createFull, "", isPrenotazioni);
    }

    public static SearchDialogCustomers instance(Cliente cliente, Cassiere cassiere, int resTitle, boolean createFull, String number, boolean isPrenotazioni) {
        // The values travel in the arguments Bundle, and instaceDialog reads them back under the
        // same keys.
        Bundle args = new Bundle();
        args.putSerializable("cliente", cliente);
        args.putSerializable("cassiere", cassiere);
        args.putBoolean("createFull", createFull);
        args.putBoolean("isPrenotazioni", isPrenotazioni);
        args.putString("number", number);
        args.putInt("resTitle", resTitle);
        SearchDialogCustomers dialog = new SearchDialogCustomers();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Ritorna il cliente
     *
     * @return - cliente scelto dall'utente, null se l'utente preme annulla
     */
    public Cliente getCliente() {
        return cliente;
    }

    @Override
    protected void instaceDialog() {
        // Any failure, such as missing arguments, is logged and leaves the fields at their
        // defaults.
        try {
            super.instaceDialog();
            cliente = (Cliente) getArguments().getSerializable("cliente");
            cassiere = (Cassiere) getArguments().getSerializable("cassiere");
            resTitle = getArguments().getInt("resTitle");
            isPrenotazioni = getArguments().getBoolean("isPrenotazioni");
            number = getArguments().getString("number");
            createFull = getArguments().getBoolean("createFull");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This one handler serves every search the worker runs.
        dbHandler = DBHandler.getInstance(getContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_search_customers);

        // Back presses and outside taps do not close the dialog, so it ends through its buttons or
        // through a saved or edited customer.
        this.setCancelable(false);

        if (resTitle != 0)
            lblTitle.setText(resTitle);

        listViewSearch.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // Created once and reused on each QR button press, with its dismiss listener set again
        // each time.
        final QRCodeAgenziaEntrateDialog qrCodeDialog = new QRCodeAgenziaEntrateDialog(getContext());
        //Imposto i listener
        View.OnClickListener buttonsclick = (View.OnClickListener) view1 -> {
            switch (view1.getId()) {
                case R.id.searchAnnulla:
                    // A null result marks the search as cancelled for the caller.
                    cliente = null;
                    dismiss();
                    break;
                case R.id.searchSeleziona:
                    try {

                        // Before the first search completes, adapter is null; the resulting
                        // exception is caught below and shows the same select-customer message.
                        if (adapter.getSelectd() == null) {
                            MessageController.generateMessage(getContext(), it.brasabex.mobipos.evalue.DialogType.INFO, R.string.selectCustomer);
                        } else {
                            cliente = adapter.getSelectd();
                            if (cliente != null) {
                                dismiss();
                            } else
                                MessageController.generateMessage(getContext(), it.brasabex.mobipos.evalue.DialogType.INFO, R.string.selectCustomer);
                        }
                    } catch (Exception e) {
                        MessageController.generateMessage(getContext(), it.brasabex.mobipos.evalue.DialogType.INFO, R.string.selectCustomer);
                    }
                    break;
                case R.id.addCustomer:
                    // After a new customer is saved, the list is refreshed in mode 0 with empty
                    // text, and the customer is passed so the worker writes its description into
                    // the search box; this does not close the dialog.
                    final NewOrEditCustomerDialog customerToAddDialog = NewOrEditCustomerDialog.instance(cassiere, createFull);
                    customerToAddDialog.setOnDismissListener(dialog -> {
                        if (customerToAddDialog.getCliente() != null) {
                            new SearchCustomersWorker(getContext(), "", customerToAddDialog.getCliente(), null).execute(0);
                        }
                    });
                    customerToAddDialog.show(getChildFragmentManager());
                    break;
                case R.id.editCustomer:
                    try {
                        if (adapter.getSelectd() != null) {
                            // Editing the selected customer and saving returns the edited one
                            // directly as the result.
                            final NewOrEditCustomerDialog customerToEditDialog = NewOrEditCustomerDialog.instance(cassiere, adapter.getSelectd());
                            customerToEditDialog.setOnDismissListener(dialog -> {
                                if (customerToEditDialog.getCliente() != null) {
                                    cliente = customerToEditDialog.getCliente();
                                    dismiss();
                                }
                            });
                            customerToEditDialog.show(getChildFragmentManager());
                        } else
                            MessageController.generateMessage(getContext(), it.brasabex.mobipos.evalue.DialogType.INFO, R.string.selectCustomer);
                        // Both branches leave the switch here or in the catch, so control never
                        // falls into the QRCode case.
                        break;
                    } catch (Exception e) {
                        MessageController.generateMessage(getContext(), it.brasabex.mobipos.evalue.DialogType.INFO, R.string.selectCustomer);
                        break;
                    }
                case R.id.QRCode:
                    // The scanned JSON must contain anag.piva, and a missing key shows a generic
                    // error; the search uses that value in mode 1 and passes the JSON, so an empty
                    // result opens the creation dialog prefilled.
                    qrCodeDialog.setOnDismissListener(dialog -> {
                        if (qrCodeDialog.getJsonObject() != null) {
                            try {
                                // -1 clears any selection before the list is rebuilt.
                                if (adapter != null) adapter.setSelected(-1);
                                showSoftKey();
                                new SearchCustomersWorker(getContext(), qrCodeDialog.getJsonObject().getJSONObject("anag").getString("piva"), cliente,
                                        qrCodeDialog.getJsonObject()).execute(1);
                            } catch (Exception e) {
                                MessageController.generateMessage(getContext(), it.brasabex.mobipos.evalue.DialogType.ERROR, R.string.generic_error);
                            }
                        }
                    });
                    qrCodeDialog.show();
                    break;
            }
        };

        //SetOnclick
        searchAnnulla.setOnClickListener(buttonsclick);
        addCustomer.setOnClickListener(buttonsclick);
        editCustomer.setOnClickListener(buttonsclick);
        searchSeleziona.setOnClickListener(buttonsclick);
        QRCodeReader.setOnClickListener(buttonsclick);

        customerToSearch.setOnKeyListener((view12, i, keyEvent) -> {
            // Only the key-down of Enter starts a search, so the matching key-up does not run it a
            // second time.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                if (adapter != null)
                    adapter.setSelected(-1);

                showSoftKey();

                // Typed searches use mode 1 and carry no customer and no JSON, so an empty result
                // just shows an empty list.
                new SearchCustomersWorker(getContext(), customerToSearch.getText().toString().trim(), null, null).execute(1);
            }

            // Returning false leaves the key event to the EditText's default handling.
            return false;
        });

        JSONObject jsonObject = null;
        try {
            // Builds {"anag":{"number":number}} so that, if the first search finds nothing, the
            // creation dialog opens with this number.
            if (!number.isEmpty()) {
                customerToSearch.setText(number);

                jsonObject = new JSONObject();

                final JSONObject anag = new JSONObject();
                anag.put("number", number);
                jsonObject.put("anag", anag);
            }

        } catch (JSONException e) {
            //Do nothing
        }

        // The lambda below needs an effectively final copy.
        final JSONObject finalJsonObject = jsonObject;
        // The first search starts 100 ms after the view is created, in mode 0, with the prefilled
        // number and the starting customer; an empty number queries with empty text.
        view.postDelayed(() -> new SearchCustomersWorker(getContext(), number, cliente, finalJsonObject).execute(0), 100);

        return view;
    }

    @Override
    protected void bindView(View view) {
        listViewSearch = view.findViewById(R.id.listviewSearch);
        addCustomer = view.findViewById(R.id.addCustomer);
        editCustomer = view.findViewById(R.id.editCustomer);
        searchAnnulla = view.findViewById(R.id.searchAnnulla);
        searchSeleziona = view.findViewById(R.id.searchSeleziona);
        customerToSearch = view.findViewById(R.id.customerToSearch);
        lblTitle = view.findViewById(R.id.lbTitle);
        QRCodeReader = view.findViewById(R.id.QRCode);
    }

    private void hiddenSoftKey() {
        // The dialog window can be null, so the mode is set only when it exists.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void showSoftKey() {
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Compone la finestra
     */
    @Override
    public void show(FragmentManager fm) {
        super.show(fm, TAG);
    }

    @Override
    public void onStart() {
        super.onStart();
        //Impostazione larghezza dialog
        Dialog dialog = getDialog();

        if (dialog != null) {
            // Fixed width of 650 dp converted to pixels; the height follows the content.
            int width = Utils.dpToPx(650f);
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        }
    }

    /**
     * Task per la ricerca di un cliente
     */
    private class SearchCustomersWorker extends AsyncTask<Integer, Boolean, Boolean> {
        /**
         * Shown from onPreExecute until onPostExecute.
         */
        private CustomProgressDialog pd;

        private final Context mContext;

        private final String textToSearch;

        private final Cliente clienteSearch;

        private final JSONObject jsonObject;

        /**
         * textToSearch is the query; clienteSearch goes to the adapter, and its description is
         * written back into the search box; a non-null jsonObject enables the create-on-empty
         * path.
         */
        public SearchCustomersWorker(Context mContext, String textToSearch, Cliente clienteSearch, JSONObject jsonObject) {
            this.mContext = mContext;
            this.textToSearch = textToSearch;

            this.clienteSearch = clienteSearch;
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setMessage(R.string.loadingCustomer);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {
            try {
                // The integer argument picks the query mode: 0 passes true to getClientiByText,
                // and any other value passes false.
                clienti = dbHandler.getClientiByText(textToSearch, (integers[0] == 0), createFull, false);

                // A null list counts as failure; an exception is logged and also reported as
                // failure.
                return clienti != null;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The progress dialog is closed first, so it never stays over the result or the error
            // message.
            try {
                //Controllo se la progress dialog è in esecuzione
                if (pd.isShowing())
                    pd.dismiss();

                // Hides the keyboard before the results or the creation dialog appear.
                hiddenSoftKey();

                // On failure the ftr20 error message is shown and the previous list stays in
                // place.
                if (result) {
                    // An empty result with a payload opens the creation dialog; an empty result
                    // without one falls to the else branch and shows an empty list.
                    if (clienti.isEmpty() && jsonObject != null) {
                        //Aggiunta di un nuovo cliente
                        final NewOrEditCustomerDialog customerToAddDialog = NewOrEditCustomerDialog.instance(cassiere, jsonObject, null, createFull);
                        customerToAddDialog.setOnDismissListener(dialog -> {
                            if (customerToAddDialog.getCliente() != null) {
                                // A saved new customer becomes the result and closes the search.
                                cliente = customerToAddDialog.getCliente();
                                dismiss();
                            }
                        });
                        customerToAddDialog.show(getChildFragmentManager());
                    } else {
                        // A new adapter is built for every search, which also drops the previous
                        // selection.
                        adapter = new SearchCustomerAdapter(mContext, clienti, clienteSearch, isPrenotazioni);
                        listViewSearch.setAdapter(adapter);
                        if (clienteSearch != null)
                            customerToSearch.setText(clienteSearch.getDescrizione());
                    }
                } else
                    MessageController.generateMessage(mContext, it.brasabex.mobipos.evalue.DialogType.ERROR, R.string.ftr20);
            } catch (Exception e) {
                // Exceptions while handling the result are only logged.
                DebugLogger.getInstance().writeException(e);
            }
        }
    }
}
