/*
 * Shows the customer form of a fidelity card for editing, filled in from the given card, and saves
 * the changes first to the remote API and then to the local database. onCreate binds the shared
 * layout, hides the parts not used when editing, and starts LoaderWorker. LoaderWorker reads the
 * countries off the UI thread, fills the country and sex spinners and copies the card's fields
 * into the form. On apply, the form is checked and its values go to EditFidelityCardWorker. That
 * worker posts them as JSON, updates the same Fidelity object and its database row on success, and
 * reports the result as an HTTP-style status code. The dialog and both workers share the countries
 * list and the selected card.
 */
package it.brasabex.mobipos.dialogs.cards.fidelity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.Country;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class EditFidelityCardDialog extends BasicDialog {
    private final DBHandler dbHandler;
    private final Cassiere cassiere;
    /**
     * The card being edited. Both workers read it, and EditFidelityCardWorker overwrites its
     * fields with the saved values, so after a successful save the object held by the caller
     * already shows the edit.
     */
    private final Fidelity selectedFidelityCard;
    /**
     * Set by LoaderWorker. Spinner position i of spinnerCountries matches countries.get(i), and
     * the apply handler relies on this to turn the selected position into a country id, so the
     * apply path expects loading to have finished.
     */
    private ArrayList<Country> countries;
    private SpinnerView spinnerCountries;
    private SpinnerView spinnerSex;
    private SpinnerView spinnerProfile;
    private SpinnerView spinnerGenerazione;
    private ImageButton closeButton, applyButton;
    private EditText name, surname, address, phone, email, note, bornDate, city, cap, province, professione, enterFidelityCard;
    private LinearLayout llSpinnerProfile, llPrivacy, ll;
    private TextView t1;
    private SpinnerView spinnerCondizioniVendita;
    private SpinnerView spinnerLoyaltyProgram;
    private SpinnerView spinnerMaterialePromozionale;

    /**
     * Stores the card and cashier for the workers, and takes the shared DBHandler instance used to
     * load countries and to update the card row.
     */
    public EditFidelityCardDialog(Context context, Cassiere cassiere, Fidelity selectedFidCard) {
        super(context);
        this.cassiere = cassiere;
        this.selectedFidelityCard = selectedFidCard;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Uses the same layout as card creation. The view fields used below are set only in
        // bindView, so they must be bound by the time this call returns.
        super.onCreate(savedInstanceState, R.layout.dialog_new_fidelity_card);
        t1.setText(R.string.gestFidelityEdit);
        // Profile, privacy and the ll section are hidden because editing does not use them. The
        // spinners inside them are still read when saving, so their positions still matter.
        llSpinnerProfile.setVisibility(View.GONE);
        llPrivacy.setVisibility(View.GONE);
        ll.setVisibility(View.GONE);

        // The card number is shown but locked, so an edit can change the holder's data but never
        // the number itself.
        enterFidelityCard.setEnabled(false);
        spinnerGenerazione.setVisibility(View.GONE);
        View.OnClickListener listener = view -> {
            switch (view.getId()) {
                case R.id.apply_dialog:
                    // Only name and surname are required. Every other field may be left empty and
                    // is sent as an empty string.
                    if (name.getText().toString().trim().isEmpty()) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.errorInsertName);
                        return;
                    }

                    if (surname.getText().toString().trim().isEmpty()) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.errorInsertSurname);
                        return;
                    }

                    String sesso;

                    // Maps the sex spinner position to a code: position 1 gives "F", position 2
                    // gives "A", and position 0 or no selection gives "M". LoaderWorker uses the
                    // reverse mapping when it fills the form.
                    if (spinnerSex.getSelectedItemPosition() == 1) {
                        sesso = "F";
                    } else if (spinnerSex.getSelectedItemPosition() == 2) {
                        sesso = "A";
                    } else {
                        sesso = "M";
                    }

                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "Modifica card fidelity " + selectedFidelityCard.getNumCard());
                    // All text values are trimmed and uppercased, except the birth date, which the
                    // worker converts instead. The three consent spinners send their selected
                    // positions as the flag values, so a position equals the stored flag.
                    EditFidelityCardWorker editFidelityCardWorker = new EditFidelityCardWorker(getMContext(),
                            name.getText().toString().trim().toUpperCase(),
                            surname.getText().toString().trim().toUpperCase(),
                            bornDate.getText().toString().trim(),
                            address.getText().toString().trim().toUpperCase(),
                            city.getText().toString().trim().toUpperCase(),
                            cap.getText().toString().trim().toUpperCase(),
                            province.getText().toString().trim().toUpperCase(),
                            professione.getText().toString().trim().toUpperCase(),
                            countries.get(spinnerCountries.getSelectedItemPosition()).getId(),
                            phone.getText().toString().trim().toUpperCase(),
                            email.getText().toString().trim().toUpperCase(),
                            sesso,
                            note.getText().toString().trim().toUpperCase(),
                            enterFidelityCard.getText().toString().trim().toUpperCase(),
                            spinnerCondizioniVendita.getSelectedItemPosition(),
                            spinnerMaterialePromozionale.getSelectedItemPosition(),
                            spinnerLoyaltyProgram.getSelectedItemPosition());
                    // The save runs off the UI thread. The dialog stays open until the worker
                    // reports success.
                    editFidelityCardWorker.execute();
                    break;
                // Closing discards any unsaved changes, because nothing is written until apply
                // runs the worker.
                case R.id.close_dialog:
                    dismiss();
                    break;
            }
        };
        applyButton.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);

        name.requestFocus();

        // Sets the keyboard "next" order through the form, going from the text fields to the
        // country, sex and profile spinners and ending at the note field.
        name.setNextFocusDownId(surname.getId());
        surname.setNextFocusDownId(bornDate.getId());
        bornDate.setNextFocusDownId(address.getId());
        address.setNextFocusDownId(city.getId());
        city.setNextFocusDownId(cap.getId());
        cap.setNextFocusDownId(province.getId());
        province.setNextFocusDownId(professione.getId());
        professione.setNextFocusDownId(spinnerCountries.getId());
        spinnerCountries.setNextFocusDownId(phone.getId());
        phone.setNextFocusDownId(email.getId());
        email.setNextFocusDownId(spinnerSex.getId());
        spinnerSex.setNextFocusDownId(spinnerProfile.getId());
        spinnerProfile.setNextFocusDownId(note.getId());

        // Starts loading only after the listeners and focus chain are set, so the form is complete
        // when the data arrives.
        LoaderWorker loaderWorker = new LoaderWorker(getMContext());
        loaderWorker.execute();
    }

    @Override
    protected void bindView() {
        applyButton = (ImageButton) findViewById(R.id.apply_dialog);
        closeButton = (ImageButton) findViewById(R.id.close_dialog);
        llSpinnerProfile = (LinearLayout) findViewById(R.id.llSpinnerProfilo);
        t1 = (TextView) findViewById(R.id.t1);
        spinnerCondizioniVendita = (SpinnerView) findViewById(R.id.condizioniVendita);
        spinnerMaterialePromozionale = (SpinnerView) findViewById(R.id.materialePromozionale);
        spinnerLoyaltyProgram = (SpinnerView) findViewById(R.id.loyaltyProgram);
        llPrivacy = (LinearLayout) findViewById(R.id.llPrivacy);
        ll = (LinearLayout) findViewById(R.id.ll);
        name = (EditText) findViewById(R.id.name);
        surname = (EditText) findViewById(R.id.surname);
        address = (EditText) findViewById(R.id.address);
        city = (EditText) findViewById(R.id.city);
        cap = (EditText) findViewById(R.id.cap);
        province = (EditText) findViewById(R.id.provincia);
        professione = (EditText) findViewById(R.id.professione);
        phone = (EditText) findViewById(R.id.phone);
        email = (EditText) findViewById(R.id.email);
        note = (EditText) findViewById(R.id.note);
        bornDate = (EditText) findViewById(R.id.borndate);
        spinnerCountries = (SpinnerView) findViewById(R.id.country);
        spinnerSex = (SpinnerView) findViewById(R.id.sex);
        spinnerProfile = (SpinnerView) findViewById(R.id.profilo);
        spinnerGenerazione = (SpinnerView) findViewById(R.id.generazione);
        enterFidelityCard = (EditText) findViewById(R.id.enterFidelityCard);
    }

    /**
     * Loads the country list in the background behind a progress dialog, then fills the spinners
     * and copies the selected card into the form on the UI thread.
     */
    private class LoaderWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private CustomProgressDialog pd;

        public LoaderWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loading);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // A null list counts as a failure, the same as an exception, so onPostExecute
                // never loops over a missing list.
                countries = dbHandler.getCountries();
                return countries != null;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean res) {
            if (pd.isShowing())
                pd.dismiss();

            // On failure an error message is shown and the spinners and form stay empty.
            if (!res)
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
            else {
                ArrayList<String> itemListCountries = new ArrayList<>();

                for (Country c : countries)
                    itemListCountries.add(c.getDescription());

                ArrayAdapter<String> arrayAdapterCountries = new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, itemListCountries);
                spinnerCountries.setAdapter(arrayAdapterCountries);
                // Sets a fixed default country position first. The card's own country id, if
                // valid, replaces it below.
                spinnerCountries.setSelection(108);

                ArrayAdapter<String> arrayAdapterSex = new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, mContext.getResources().getStringArray(R.array.sex));
                spinnerSex.setAdapter(arrayAdapterSex);

                // With no card, the form keeps only the spinner defaults and all text fields stay
                // blank.
                if (selectedFidelityCard != null) {
                    name.setText(selectedFidelityCard.getNome());
                    surname.setText(selectedFidelityCard.getCognome());
                    // The card stores the date as yyyy-MM-dd and the form shows dd/MM/yyyy. For
                    // example, 1980-03-15 is shown as 15/03/1980.
                    bornDate.setText(DateController.traduceDate(selectedFidelityCard.getDataNascita(), "yyyy-MM-dd", "dd/MM/yyyy"));
                    address.setText(selectedFidelityCard.getIndirizzo());
                    city.setText(selectedFidelityCard.getCity());
                    cap.setText(selectedFidelityCard.getCap());
                    province.setText(selectedFidelityCard.getProvincia());
                    professione.setText(selectedFidelityCard.getProfessione());
                    // Country ids are treated as 1-based spinner positions. For example, id 5
                    // selects position 4. An id of 0 fails the check and keeps the default position.
                    if (selectedFidelityCard.getCountryId() <= countries.size() && selectedFidelityCard.getCountryId() > 0)
                        spinnerCountries.setSelection(selectedFidelityCard.getCountryId() - 1);
                    phone.setText(selectedFidelityCard.getPhone());
                    email.setText(selectedFidelityCard.getEmail());
                    note.setText(selectedFidelityCard.getNote());
                    enterFidelityCard.setText(selectedFidelityCard.getNumCard());
                    spinnerSex.setSelection(1);
                    // The stored consent flags are used directly as spinner positions, which
                    // mirrors how apply saves the positions as flags.
                    spinnerCondizioniVendita.setSelection(selectedFidelityCard.getAcceptCommerciale());
                    spinnerMaterialePromozionale.setSelection(selectedFidelityCard.getAcceptPromozionale());
                    spinnerLoyaltyProgram.setSelection(selectedFidelityCard.getAcceptLoyalty());
                    // Reverses the apply mapping: "m" selects 0 and "f" selects 1, whatever the
                    // case, and any other code selects 2. A stored "F" therefore shows as position
                    // 1 and is saved again as "F".
                    if (selectedFidelityCard.getSesso().equalsIgnoreCase("m"))
                        spinnerSex.setSelection(0);
                    else if (selectedFidelityCard.getSesso().equalsIgnoreCase("f"))
                        spinnerSex.setSelection(1);
                    else
                        spinnerSex.setSelection(2);
                }
            }
        }
    }

    /**
     * Sends the edited values to the remote API and, only if it accepts them, writes them into the
     * card object and its local database row. The result is an HTTP-style code that onPostExecute
     * turns into a message.
     */
    private class EditFidelityCardWorker extends AsyncTask<Void, Integer, Integer> {

        private final Context mContext;
        private final String name;
        private final String surname;
        private final String bornDate;
        private final String address;
        private final String city;
        private final String cap;
        private final String province;
        private final String professione;
        private final int countryId;
        private final String phone;
        private final String email;
        private final String sex;
        private final String note;
        private final String enteredFidelityCard;
        private final int acceptCommerciale;
        private final int acceptPromozionale;
        private final int acceptLoyalty;
        private CustomProgressDialog pd;

        public EditFidelityCardWorker(Context mContext, String name, String surname, String bornDate, String address, String city,
                                      String cap, String province, String professione, int countryId, String phone, String email,
                                      String sex, String note, String enteredFidelityCard, int acceptCommerciale, int acceptPromozionale, int acceptLoyalty) {
            this.mContext = mContext;
            this.name = name;
            this.surname = surname;

            // An empty birth date stays empty. Otherwise the form value is converted to the
            // storage format, for example 15/03/1980 becomes 1980-03-15.
            if (bornDate.isEmpty())
                this.bornDate = "";
            else
                this.bornDate = DateController.traduceDate(bornDate, "dd/MM/yyyy", "yyyy-MM-dd");

            this.address = address;
            this.city = city;
            this.cap = cap;
            this.province = province;
            this.professione = professione;
            this.countryId = countryId;
            this.phone = phone;
            this.email = email;
            this.sex = sex;
            this.note = note;
            this.enteredFidelityCard = enteredFidelityCard;
            this.acceptCommerciale = acceptCommerciale;
            this.acceptPromozionale = acceptPromozionale;
            this.acceptLoyalty = acceptLoyalty;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);

            pd.setTitle(R.string.warning);
            pd.setMessage(R.string.loadingEditFidelity);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                // Without internet, no request is made. The worker returns 408, which
                // onPostExecute shows as a missing-connection message.
                if (Utils.internetAvailability()) {
                    ActivationObject ao = MobiPOSApplication.getAo(mContext);
                    Map header;
                    header = MobiAPIController.getHeaders(ao.getWSEndpoint());

                    JSONObject params = new JSONObject();
                    // The card is identified by its id, not by its number. The activation data
                    // adds the authCode and the point-of-sale and till ids, and the cashier id
                    // records who made the edit.
                    params.put("fid", String.valueOf(selectedFidelityCard.getId()));
                    params.put("authCode", ao.getDbName());
                    params.put("name", name);
                    params.put("surname", surname);
                    params.put("borndate", bornDate);
                    params.put("address", address);
                    params.put("city", city);
                    params.put("cap", cap);
                    params.put("province", province);
                    params.put("professione", professione);
                    params.put("countryid", String.valueOf(countryId));
                    params.put("phone", phone);
                    params.put("email", email);
                    params.put("sex", sex);
                    params.put("note", note);
                    params.put("puntovendita", String.valueOf(ao.getIdPuntoVendita()));
                    params.put("puntocassa", String.valueOf(ao.getIdPuntoCassa()));
                    params.put("cassiere", String.valueOf(cassiere.getId()));
                    // The consent flags and version go in as JSON numbers, while the ids above are
                    // sent as strings.
                    params.put("acceptCommerciale", acceptCommerciale);
                    params.put("acceptPromozionale", acceptPromozionale);
                    params.put("acceptLoyalty", acceptLoyalty);
                    params.put("version", 1);

                    HttpRequestMaker requestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                    HttpResponse httpResponse = requestMaker.makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/fidelity/edit", params, header);
                    int status = httpResponse.getHttpCode();

                    // Any status other than 200 is returned unchanged, so onPostExecute can tell
                    // 403, 404, 409 and 204 apart.
                    if (status != 200)
                        return status;

                    // A 200 reply without a JSON body is treated as a failure and becomes 500, so
                    // the card is not updated locally.
                    if (httpResponse.getJsonObject() == null)
                        return 500;

                    // The card object changes only after the server has accepted the edit. Because
                    // it is the dialog's shared instance, the new values are visible to the
                    // caller.
                    selectedFidelityCard.setNome(name);
                    selectedFidelityCard.setCognome(surname);
                    selectedFidelityCard.setCap(cap);
                    selectedFidelityCard.setCity(city);
                    selectedFidelityCard.setCountryId(countryId);
                    selectedFidelityCard.setDataNascita(bornDate);
                    selectedFidelityCard.setEmail(email);
                    selectedFidelityCard.setIndirizzo(address);
                    selectedFidelityCard.setNote(note);
                    selectedFidelityCard.setProfessione(professione);
                    selectedFidelityCard.setPhone(phone);
                    selectedFidelityCard.setProvincia(province);
                    selectedFidelityCard.setSesso(sex);
                    selectedFidelityCard.setAcceptLoyalty(acceptLoyalty);
                    selectedFidelityCard.setAcceptCommerciale(acceptCommerciale);
                    selectedFidelityCard.setAcceptPromozionale(acceptPromozionale);

                    // Stores the updated card in the local database. If this fails, the result is
                    // 500 and the generic error is shown.
                    if (dbHandler.updateFidelityCard(selectedFidelityCard))
                        return 200;
                    else
                        return 500;
                } else
                    return 408;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return 500;
            }
        }

        @Override
        protected void onPostExecute(Integer res) {
            if (pd.isShowing())
                pd.dismiss();

            // Logs the outcome with the card number and status code, pairing with the log entry
            // written when apply was pressed.
            MainLogger.getInstance(getMContext()).writeLog(cassiere, "Modifica card fidelity : "
                    + selectedFidelityCard.getNumCard()
                    + " - OPERAZIONE COMPLETATA | STATO = " + res);

            switch (res) {
                case 200:
                    // On success, the edit dialog closes only when the user confirms the success
                    // message.
                    MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.editFidelitySuccess, view -> dismiss());

                    break;
                case 403:
                    MessageController.generateMessage(mContext, DialogType.WARNING, R.string.noAuth);
                    break;
                case 409:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.fidelityAleadyExists);
                    break;
                case 404:
                    MessageController.generateMessage(mContext, DialogType.WARNING, R.string.fidelityNotFounded);
                    break;
                case 204:
                    MessageController.generateMessage(mContext, DialogType.WARNING, R.string.fidelityNotDistributed);
                    break;
                case 408:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.fidelityNoConnection);
                    break;
                // Covers 500 and any other server status not handled above.
                default:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
                    break;
            }
        }
    }
}
