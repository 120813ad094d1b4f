/*
 * Registers a new fidelity card: a form collects a customer's personal data, the choices are
 * checked, and the data is posted as JSON to the remote web service, whose reply becomes a
 * Fidelity saved in the local database. When the dialog is created, LoaderWorker reads the
 * fidelity profiles for the price list and the country list in the background and fills the
 * spinners. The choice in the generation-method spinner decides which form sections are shown. The
 * apply button starts SaveFidelityCardWorker, which may be followed by Worker to post an initial
 * points amount. The click handler reads profili and countries, which are only filled when
 * LoaderWorker finishes.
 */
package it.brasabex.mobipos.dialogs.anagrafica.cards;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.FidelityController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomOperationDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.PFidelityType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.Country;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Dialog bound to the cashier and price list it was opened with; the card it creates is kept in
 * selectedFidelityCard, which stays null until a save succeeds.
 */
public class NewFidelityCardDialog extends BasicDialog {

    /**
     * Loaded for listino by LoaderWorker; spinnerProfile positions index straight into this list,
     * so the adapter must be built in the same order.
     */
    private ArrayList<ProfiloFidelity> profili;
    /**
     * Filled by LoaderWorker; the country id sent to the service is read at spinnerCountries'
     * selected position.
     */
    private ArrayList<Country> countries;
    private EditText name;
    private EditText surname;
    private EditText address;
    private EditText city;
    private EditText cap;
    private EditText province;
    private EditText professione;
    private EditText phone;
    private EditText email;
    private EditText note;
    private EditText bornDate;
    /**
     * Card number typed by the user; in manual mode it is seeded with the selected profile's
     * prefix.
     */
    private EditText enterFidelityCard;
    private SpinnerView spinnerCountries;
    private SpinnerView spinnerSex;
    private SpinnerView spinnerGenerazione;
    private SpinnerView spinnerCondizioniVendita;
    private SpinnerView spinnerMaterialePromozionale;
    private SpinnerView spinnerLoyaltyProgram;
    private SpinnerView spinnerPrivacy;
    private SpinnerView spinnerProfile;
    private ImageButton applyButton;
    private ImageButton closeButton;
    private final Cassiere cassiere;
    private final Listino listino;
    private final DBHandler dbHandler;
    /**
     * Section made visible only when the generation spinner offers more than one method.
     */
    private LinearLayout ll;
    /**
     * Card number entry, hidden in automatic mode.
     */
    private LinearLayout llreadfc;
    /**
     * Profile selector, hidden in "Pre" mode.
     */
    private LinearLayout llSpinnerProfile;
    /**
     * Written by SaveFidelityCardWorker on its background thread once the local insert succeeds;
     * Worker later changes its points in place.
     */
    private Fidelity selectedFidelityCard;

    /**
     * Only stores the arguments; every view field is assigned later, in bindView.
     */
    public NewFidelityCardDialog(Context mContext, Cassiere cassiere, Listino listino) {
        super(mContext);
        this.cassiere = cassiere;
        this.listino = listino;
        this.dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view fields are assigned only in bindView, so it must have run by the time this call
        // returns, or the lines below would dereference null.
        super.onCreate(savedInstanceState, R.layout.dialog_new_fidelity_card);

        // All three sections start hidden; the generation spinner's listener reveals them when a
        // method is selected, and ll is revealed by the loader.
        llreadfc.setVisibility(View.GONE);
        llSpinnerProfile.setVisibility(View.GONE);
        ll.setVisibility(View.GONE);

        // Choosing a profile clears the card number; in manual mode the field is then seeded with
        // that profile's prefix, so the prefix check on apply passes unless the user removes it.
        // With prefix "12", the field shows "12" and the user types the rest.
        spinnerProfile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                enterFidelityCard.setText("");
                if (spinnerGenerazione.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.tipoGenerazioneFidManuale))) {
                    enterFidelityCard.setText(profili.get(position).getPrefix());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Choosing a method first shows both sections, then hides per mode. Automatic hides card
        // entry, since no number is typed and the one shown later comes from the service. "Pre"
        // hides the profile selector. Other methods keep both.
        spinnerGenerazione.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                enterFidelityCard.setText("");
                llreadfc.setVisibility(View.VISIBLE);
                llSpinnerProfile.setVisibility(View.VISIBLE);
                // Modes are recognised by comparing the displayed text with localized string
                // resources, ignoring case, so the adapter items must carry exactly those strings.
                if (spinnerGenerazione.getAdapter().getItem(position).toString().equalsIgnoreCase(getString(R.string.tipoGenerazioneFidAuto))) {
                    llreadfc.setVisibility(View.GONE);
                }
                if (spinnerGenerazione.getAdapter().getItem(position).toString().equalsIgnoreCase(getString(R.string.tipoGenerazioneFidPre))) {
                    llSpinnerProfile.setVisibility(View.GONE);
                }
                // Resets the profile to the first entry; the guard avoids selecting a position in
                // an empty list.
                if (!profili.isEmpty())
                    spinnerProfile.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // One listener serves both buttons and dispatches on the clicked view's id.
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.close_dialog:
                    dismiss();
                    break;
                case R.id.apply_dialog:

                    // Checks run in a fixed order: name, surname, card number, privacy, loyalty,
                    // profile, prefix. The first failure shows its message and returns, so the
                    // user sees one problem at a time and nothing is sent.
                    if (StringUtils.isEmpty(name.getText().toString())) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.errorInsertName);
                        return;
                    }

                    if (StringUtils.isEmpty(surname.getText().toString())) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.errorInsertSurname);
                        return;
                    }

                    // A card number is required for every method except automatic; whitespace-only
                    // text counts as empty.
                    if (!spinnerGenerazione.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.tipoGenerazioneFidAuto)) && enterFidelityCard.getText().toString().trim().isEmpty()) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.errorInsertFidelity);
                        return;
                    }

                    // Position 0 of the privacy and loyalty spinners counts as not accepted. Any
                    // other position passes, and the loyalty position itself is sent later as
                    // acceptLoyalty, so that value is never 0.
                    if (spinnerPrivacy.getSelectedItemPosition() == 0) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.errorPrivacyFidelity);
                        return;
                    }

                    if (spinnerLoyaltyProgram.getSelectedItemPosition() == 0) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.errorLoyaltyFidelity);
                        return;
                    }

                    // Manual, auto and "Pre" modes need a profile, because the worker call below
                    // reads profili at the selected position.
                    if ((spinnerGenerazione.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.tipoGenerazioneFidManuale)) ||
                            spinnerGenerazione.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.tipoGenerazioneFidAuto)) ||
                            spinnerGenerazione.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.tipoGenerazioneFidPre)))
                                    &&
                            profili.isEmpty()) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.errorProfiloFidelity);
                        return;
                    }

                    // In manual mode the raw, untrimmed text must start with the profile's prefix,
                    // compared case-sensitively. With prefix "ABC", "ABC123" passes while "XABC1"
                    // or " ABC1" fail; the message appends the expected prefix.
                    if (spinnerGenerazione.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.tipoGenerazioneFidManuale))) {
                        if (!enterFidelityCard.getText().toString().startsWith(profili.get(spinnerProfile.getSelectedItemPosition()).getPrefix())) {
                            MessageController.generateMessage(getMContext(), DialogType.INFO, getString(R.string.warning), getString(R.string.errorPrefixProfiloFidelity) + "\n" + profili.get(spinnerProfile.getSelectedItemPosition()).getPrefix());
                            return;
                        }
                    }

                    // Sex spinner positions map to codes: 1 gives "F", 2 gives "A", and any other
                    // position, including 0, keeps "M".
                    String sex = "M";
                    if (spinnerSex.getSelectedItemPosition() == 1)
                        sex = "F";
                    else if (spinnerSex.getSelectedItemPosition() == 2)
                        sex = "A";

                    // The attempt is logged before the worker starts; the outcome is logged again
                    // in onPostExecute with the status code.
                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "Creazione nuova card fidelity");
                    // Text values are trimmed and upper-cased with the default locale; the birth
                    // date is only trimmed, since the worker reformats it. The three acceptance
                    // spinners pass their positions, in the worker's order acceptCommerciale,
                    // acceptPromozionale, acceptLoyalty. The profile id is read even in "Pre"
                    // mode, where the hidden spinner was reset to the first profile.
                    new SaveFidelityCardWorker(getMContext(),
                            name.getText().toString().trim().toUpperCase(Locale.getDefault()),
                            surname.getText().toString().trim().toUpperCase(Locale.getDefault()),
                            bornDate.getText().toString().trim(),
                            address.getText().toString().trim().toUpperCase(Locale.getDefault()),
                            city.getText().toString().trim().toUpperCase(Locale.getDefault()),
                            cap.getText().toString().trim().toUpperCase(Locale.getDefault()),
                            province.getText().toString().trim().toUpperCase(Locale.getDefault()),
                            professione.getText().toString().trim().toUpperCase(Locale.getDefault()),
                            countries.get(spinnerCountries.getSelectedItemPosition()).getId(),
                            phone.getText().toString().trim().toUpperCase(Locale.getDefault()),
                            email.getText().toString().trim().toUpperCase(Locale.getDefault()),
                            sex,
                            note.getText().toString().trim().toUpperCase(Locale.getDefault()),
                            FidelityController.getMetodoGenerazioneFidelityByStringAdapter(getMContext(), spinnerGenerazione.getSelectedItem().toString()),
                            enterFidelityCard.getText().toString().trim().toUpperCase(Locale.getDefault()),
                            spinnerCondizioniVendita.getSelectedItemPosition(),
                            spinnerMaterialePromozionale.getSelectedItemPosition(),
                            spinnerLoyaltyProgram.getSelectedItemPosition(),
                            profili.get(spinnerProfile.getSelectedItemPosition()).getId()
                    ).execute();
                    break;
            }
        };

        applyButton.setOnClickListener(onClickListener);
        closeButton.setOnClickListener(onClickListener);

        // Focus starts on the card number. The chain below sets where "next" moves: card, name,
        // surname, birth date, address, city, cap, province, profession, country, phone, email,
        // sex, profile, note.
        enterFidelityCard.requestFocus();

        enterFidelityCard.setNextFocusDownId(name.getId());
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

        // Loading starts after the listeners are attached, so the selections made when it finishes
        // reach the generation listener and apply the section visibility.
        new LoaderWorker(getMContext()).execute();

    }

    @Override
    protected void bindView() {
        applyButton = findViewById(R.id.apply_dialog);
        closeButton = findViewById(R.id.close_dialog);
        llreadfc = findViewById(R.id.llreadfc);
        llSpinnerProfile = findViewById(R.id.llSpinnerProfilo);
        spinnerPrivacy = findViewById(R.id.privacy);
        name = findViewById(R.id.name);
        surname = findViewById(R.id.surname);
        address = findViewById(R.id.address);
        city = findViewById(R.id.city);
        cap = findViewById(R.id.cap);
        province = findViewById(R.id.provincia);
        professione = findViewById(R.id.professione);
        phone = findViewById(R.id.phone);
        email = findViewById(R.id.email);
        note = findViewById(R.id.note);
        bornDate = findViewById(R.id.borndate);
        spinnerCountries = findViewById(R.id.country);
        spinnerSex = findViewById(R.id.sex);
        spinnerProfile = findViewById(R.id.profilo);
        ll = findViewById(R.id.ll);
        spinnerGenerazione = findViewById(R.id.generazione);
        spinnerCondizioniVendita = findViewById(R.id.condizioniVendita);
        spinnerMaterialePromozionale = findViewById(R.id.materialePromozionale);
        spinnerLoyaltyProgram = findViewById(R.id.loyaltyProgram);
        enterFidelityCard = findViewById(R.id.enterFidelityCard);
    }

    /**
     * Returns null until SaveFidelityCardWorker stores a card; if points were then assigned, the
     * object already carries them from Worker's constructor.
     */
    public Fidelity getSelectedFidelityCard() {
        return selectedFidelityCard;
    }

    /**
     * Posts the new customer to the service and stores the reply locally. It returns a status
     * code: the service's HTTP code, 408 when offline, 200 after a successful local insert, and
     * 500 for an empty reply, a failed insert or any exception. onPostExecute turns the code into
     * a message.
     */
    private class SaveFidelityCardWorker extends AsyncTask<Void, Integer, Integer> {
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
        /**
         * Method code produced by FidelityController from the generation spinner's text.
         */
        private final int generazione;
        private final String enteredFidelityCard;
        /**
         * The three accept values are spinner positions, not booleans; the constructor receives
         * them as acceptCommerciale, acceptPromozionale, acceptLoyalty.
         */
        private final int acceptLoyalty;
        private final int acceptPromozionale;
        private final int acceptCommerciale;
        private final int profilo;
        private CustomProgressDialog pd;
        private Fidelity fidelity;
        /**
         * Read from the service reply in the background and used by onPostExecute to choose the
         * follow-up dialog.
         */
        private int useScores;
        private String receivedFidelityCard;

        public SaveFidelityCardWorker(Context mContext, String name, String surname, String bornDate, String address, String city, String cap, String province, String professione, int countryId, String phone, String email, String sex, String note, int generazione, String enteredFidelityCard, int acceptCommerciale, int acceptPromozionale, int acceptLoyalty, int profilo) {
            this.mContext = mContext;
            this.name = name;
            this.surname = surname;
            // Converts the typed dd/MM/yyyy date to yyyy-MM-dd, so "05/03/1990" becomes
            // "1990-03-05"; an empty field stays empty and is not converted.
            this.bornDate = bornDate.isEmpty() ? "" : DateController.traduceDate(bornDate, "dd/MM/yyyy", "yyyy-MM-dd");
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
            this.generazione = generazione;
            this.enteredFidelityCard = enteredFidelityCard;
            this.acceptLoyalty = acceptLoyalty;
            this.acceptPromozionale = acceptPromozionale;
            this.acceptCommerciale = acceptCommerciale;
            this.profilo = profilo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the progress dialog is showing while
            // the request is in flight.
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingCreateFidelity);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... Voids) {
            try {
                // When no connection is detected the service is not contacted and 408 is returned,
                // which onPostExecute maps to the no-connection message.
                if (Utils.internetAvailability()) {
                    ActivationObject ao = MobiPOSApplication.getAo(mContext);

                    Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                    JSONObject postParams = new JSONObject();
                    // authCode carries the activation object's database name. Ids and text are
                    // sent as strings, while the accept flags, profile, version and method are
                    // sent as numbers.
                    postParams.put("authCode", ao.getDbName());
                    postParams.put("name", name);
                    postParams.put("surname", surname);
                    postParams.put("borndate", bornDate);
                    postParams.put("address", address);
                    postParams.put("city", city);
                    postParams.put("cap", cap);
                    postParams.put("province", province);
                    postParams.put("professione", professione);
                    postParams.put("countryid", String.valueOf(countryId));
                    postParams.put("phone", phone);
                    postParams.put("email", email);
                    postParams.put("sex", sex);
                    postParams.put("note", note);
                    postParams.put("puntovendita", String.valueOf(ao.getIdPuntoVendita()));
                    postParams.put("puntocassa", String.valueOf(ao.getIdPuntoCassa()));
                    postParams.put("cassiere", String.valueOf(cassiere.getId()));
                    postParams.put("acceptCommerciale", acceptCommerciale);
                    postParams.put("acceptPromozionale", acceptPromozionale);
                    postParams.put("acceptLoyalty", acceptLoyalty);
                    postParams.put("profile", profilo);
                    postParams.put("version", 1);
                    postParams.put("metodoGenerazione", generazione);
                    postParams.put("fidelity", String.valueOf(enteredFidelityCard));

                    // Any status other than 200 is returned unchanged, so 409, 204, 403 and 404
                    // reach their own messages in onPostExecute.
                    HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/fidelity/new", postParams, headers);
                    if (response.getHttpCode() != 200)
                        return response.getHttpCode();

                    // A 200 reply without a JSON body falls through to 500. A missing key makes
                    // getInt or getString throw, which the catch below also turns into 500.
                    if (response.getJsonObject() != null) {
                        int remoteId = response.getJsonObject().getInt("remoteid");
                        int remoteProfileId = response.getJsonObject().getInt("remoteProfileId");
                        int punti_presi = response.getJsonObject().getInt("puntiAssegnati");
                        receivedFidelityCard = response.getJsonObject().getString("fidelity");
                        useScores = response.getJsonObject().getInt("use_scores");
                        // The card number stored is the one the service returns, not the typed
                        // one, so in automatic mode it is the generated number. Remote ids and the
                        // points granted at creation come from the reply.
                        fidelity = new Fidelity(remoteId, name, surname, sex, bornDate, address, cap, city, province, phone, email, professione, note, receivedFidelityCard, "", "", countryId, remoteProfileId, 0, punti_presi, acceptCommerciale, acceptPromozionale, acceptLoyalty);

                        // Success needs both the remote creation and the local insert. If the
                        // insert fails, the card created on the service is not saved locally and
                        // the user sees the generic error.
                        if (dbHandler.newFidelityCard(fidelity)) {
                            // Set before returning 200 so that onPostExecute and the points Worker
                            // can use the stored card.
                            selectedFidelityCard = fidelity;
                            return 200;
                        }
                    }
                } else
                    return 408;

                return 500;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return 500;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The progress dialog is closed before any result message is shown.
            if (pd.isShowing())
                pd.dismiss();
            try {
                // The card number is logged whenever a Fidelity was built, which also happens when
                // the local insert failed and the result is 500.
                MainLogger.getInstance(getMContext()).writeLog(cassiere, "Creazione nuova card fidelity - OPERAZIONE COMPLETATA | STATO = " + result + (fidelity != null ? " | Card : " + fidelity.getNumCard() : ""));
                switch (result) {
                    case 200: {
                        // Success has three outcomes. If points were granted at creation, a
                        // message shows them. If none were granted, but the points type collects
                        // points and the cashier may edit them, the user is offered base points.
                        // Otherwise a plain message appears. Closing a success message dismisses
                        // this dialog.
                        if (fidelity.getPuntiPresi() > 0) {
                            MessageController.generateMessage(mContext, DialogType.SUCCESS, mContext.getResources().getString(R.string.fidelityCreatedWithPunti, receivedFidelityCard, fidelity.getPuntiPresi()), view -> dismiss());
                        } else {
                            // useScores from the reply is mapped through PFidelityType to decide
                            // whether the card collects points.
                            if (PFidelityType.getByValue(useScores).isRaccolta() && cassiere.getEditPuntiFidelity()) {
                                ConfirmDialog cd = new ConfirmDialog(mContext);
                                cd.setTitle(R.string.completed);
                                cd.setSubtitle(mContext.getString(R.string.fidelityCreatedAddPunti, receivedFidelityCard));
                                cd.setPositiveButton(R.string.yesnext, v -> {
                                    CustomOperationDialog cod = new CustomOperationDialog(mContext);
                                    cod.setTitle(R.string.addBasePunti);
                                    cod.setMessage(mContext.getResources().getString(R.string.addBasePuntiFidelity, receivedFidelityCard));

                                    // Number-only input; an empty entry is read as 0 by
                                    // Utils.zeroIfNullOrEmptyToInt, matching the "0" hint.
                                    EditText input = new EditText(mContext);
                                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    input.setText("");
                                    input.setHint("0");
                                    cod.setView(input);

                                    cod.setPositiveButton(R.string.assegna, view -> {
                                        // Starts a points update with 0 points used and the typed
                                        // amount as points taken; typing 50 sends puntiPresi 50
                                        // and puntiUsati 0 for the card just stored.
                                        new Worker(mContext, selectedFidelityCard, 0, Utils.zeroIfNullOrEmptyToInt(input.getText().toString())).execute();
                                    });
                                    // Declining here dismisses the whole new-card dialog; the card
                                    // already exists, just without base points.
                                    cod.setNegativeButton(view -> dismiss());
                                    cod.show();
                                });
                                cd.setNegativeButton(R.string.no, view -> dismiss());
                                cd.show();
                            } else {
                                MessageController.generateMessage(mContext, DialogType.SUCCESS, mContext.getResources().getString(R.string.fidelityCreated, receivedFidelityCard), view -> dismiss());
                            }
                        }
                        break;
                    }
                    // Other service codes map to fixed messages: 409 card already exists, 204 card
                    // not distributed, 403 not authorised, 404 not found, and 408 (set locally) no
                    // connection.
                    case 409:
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.fidelityAleadyExists);
                        break;
                    case 204:
                        MessageController.generateMessage(mContext, DialogType.WARNING, R.string.fidelityNotDistributed);
                        break;
                    case 403:
                        MessageController.generateMessage(mContext, DialogType.WARNING, R.string.noAuth);
                        break;
                    case 404:
                        MessageController.generateMessage(mContext, DialogType.WARNING, R.string.fidelityNotFounded);
                        break;
                    case 408:
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.fidelityNoConnection);
                        break;
                    default:
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
                        break;
                }
            } catch (Exception e) {
                // An exception while building the outcome dialogs is logged and shown with its
                // message.
                DebugLogger.getInstance().writeException(e);
                MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getResources().getString(R.string.errorExceptionMsg, e.getMessage()));
            }
        }
    }

    /**
     * Reads profiles for listino and the country list in the background. It reports true only when
     * both lists are non-null; onPostExecute then fills the spinners and selects the outlet's
     * default generation method.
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
            pd.setMessage(mContext.getResources().getString(R.string.loading));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... Voids) {
            try {

                // Both fields are assigned off the UI thread and read by onPostExecute and the
                // click handler afterwards.
                profili = dbHandler.getFidelityCardProfili(listino);
                countries = dbHandler.getCountries();
                return (profili != null) && (countries != null);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pd.isShowing())
                pd.dismiss();
            // If loading failed, the spinners keep no adapter and only the generic error is shown.
            if (result) {
                try {
                    ArrayList<String> descrizioni_profili = new ArrayList<String>();
                    for (ProfiloFidelity pf : profili) {
                        descrizioni_profili.add(pf.getDescrizione());
                    }

                    // Descriptions are added in profili's order, so spinner position N always
                    // refers to profili.get(N).
                    ArrayAdapter<String> adapter_profili = new ArrayAdapter<String>(mContext, R.layout.simple_spinner_item, descrizioni_profili);
                    spinnerProfile.setAdapter(adapter_profili);

                    if (!descrizioni_profili.isEmpty())
                        spinnerProfile.setSelection(0);

                    ArrayList<String> descrizioni_country = new ArrayList<String>();
                    for (Country country : countries) {
                        descrizioni_country.add(country.getDescription());
                    }

                    ArrayAdapter<String> adapter_country = new ArrayAdapter<String>(mContext, R.layout.simple_spinner_item, descrizioni_country);
                    spinnerCountries.setAdapter(adapter_country);
                    // Preselects the fixed position 108 of the country list; which country that is
                    // depends on the order in the database, and the list must hold at least 109
                    // entries for it to exist.
                    spinnerCountries.setSelection(108);


                    PuntoVendita pv = MobiPOSApplication.getPv(mContext);

                    // The methods offered are restricted by the outlet's generation setting, so
                    // some outlets see only one choice.
                    ArrayAdapter<String> adapter_generazione = new ArrayAdapter<String>(mContext, R.layout.simple_spinner_item, FidelityController.getAdapterMetodoGenerazioneFidelityByRestrizionePV(pv.getTipoGenerazioneFidelity(), mContext));
                    spinnerGenerazione.setAdapter(adapter_generazione);

                    // Selects the entry matching the outlet's default code: 1 picks automatic, 5
                    // picks "Pre", 3 picks manual. With any other code, or when the matching
                    // method is not offered, the adapter's first entry stays selected.
                    for (int i = 0; i < spinnerGenerazione.getAdapter().getCount(); i++) {
                        if (spinnerGenerazione.getAdapter().getItem(i).toString().equalsIgnoreCase(mContext.getString(R.string.tipoGenerazioneFidAuto)) && pv.getTipoGenerazioneFidelityDefault() == 1)
                            spinnerGenerazione.setSelection(i, true);
                        if (spinnerGenerazione.getAdapter().getItem(i).toString().equalsIgnoreCase(mContext.getString(R.string.tipoGenerazioneFidPre)) && pv.getTipoGenerazioneFidelityDefault() == 5)
                            spinnerGenerazione.setSelection(i, true);
                        if (spinnerGenerazione.getAdapter().getItem(i).toString().equalsIgnoreCase(mContext.getString(R.string.tipoGenerazioneFidManuale)) && pv.getTipoGenerazioneFidelityDefault() == 3)
                            spinnerGenerazione.setSelection(i, true);
                    }

                    // With a single method the choice is fixed, so the section stays hidden; with
                    // two or more it is shown.
                    if (spinnerGenerazione.getAdapter().getCount() > 1)
                        ll.setVisibility(View.VISIBLE);

                    //INIT SPINNER SESSO

                    ArrayAdapter<String> adapter_sex = new ArrayAdapter<String>(mContext, R.layout.simple_spinner_item, mContext.getResources().getStringArray(R.array.sex));
                    // Sex labels come from the string array in the same order that the apply
                    // handler maps to "M", "F" and "A".
                    spinnerSex.setAdapter(adapter_sex);

                } catch (Exception e) {
                    // A failure while filling the spinners is logged and reported as the generic
                    // error; the dialog stays open.
                    DebugLogger.getInstance().writeException(e);
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
                }
            } else
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
        }
    }

    /**
     * Posts a points update for the new card and, on success, updates the local record. It returns
     * the HTTP status, -3 when offline, and 500 when the card is null or an exception occurs.
     */
    private class Worker extends AsyncTask<Void, Integer, Integer> {
        private final Context mContext;
        private final Fidelity fidelity;
        private final int puntiUsati;
        private final int puntiPresi;
        private CustomProgressDialog pd;

        public Worker(Context mContext, Fidelity fidelity, int puntiUsati, int puntiPresi) {
            this.mContext = mContext;
            this.fidelity = fidelity;
            // The points are written into the passed object itself, the dialog's
            // selectedFidelityCard, before any request is made, so the object holds them even if
            // the update later fails.
            this.fidelity.setPuntiPresi(puntiPresi);
            this.fidelity.setPuntiUsati(puntiUsati);
            this.puntiUsati = puntiUsati;
            this.puntiPresi = puntiPresi;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingUpdateFidelityPoint);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... Voids) {
            try {
                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                // No connection returns -3 before any request, which onPostExecute maps to the
                // no-connection message.
                if (Utils.internetAvailability()) {
                    // A null card skips the request and falls through to 500.
                    if (fidelity != null) {
                        Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                        JSONObject postParams = new JSONObject();
                        postParams.put("authCode", ao.getDbName());
                        postParams.put("fidelity", fidelity.getId());
                        postParams.put("puntiPresi", String.valueOf(puntiPresi));
                        postParams.put("puntiUsati", String.valueOf(puntiUsati));
                        HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/fidelity/scores/update", postParams, headers);
                        // The service status is returned unchanged, so only 200 (or 0) leads to
                        // the local update.
                        return response.getHttpCode();
                    }
                } else
                    return -3;

                return 500;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return 500;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (pd.isShowing())
                pd.dismiss();
            // Both 0 and 200 are treated as success and trigger the local score update. The
            // success message, whose close dismisses this dialog, appears only if that update
            // succeeds; otherwise the generic error is shown and the dialog stays open.
            switch (result) {
                case -3:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.fidelityNoConnection);
                    break;
                case 0:
                case 200: {
                    if (dbHandler.updateScoreFidelity(puntiUsati, puntiPresi, fidelity, true, true)) {
                        MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.UpdateFidelityPointSuccess, view -> dismiss());
                        break;
                    } else
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
                    break;
                }
                default:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
                    break;
            }
        }
    }
}
