/*
 * Shows a dialog that creates a new gift card or prepaid card, or edits the name, surname, email
 * and lock state of an existing card. onCreate wires the buttons and the profile spinner, then
 * after 150 ms starts LoaderWorker. LoaderWorker reads the profiles for the card type on a
 * background thread and fills the form on the UI thread. On save, a new card is only built in
 * memory and handed back through getPayedCardBasic, while an edit is sent through
 * NewOrEditCardWorker and the dialog closes after a 200 response. The caller checks getAdded after
 * dismissal.
 */
package it.brasabex.mobipos.dialogs.anagrafica.cards;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.PFidelityType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.cards.payment.GiftCard;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.cards.payment.Prepagata;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.cards.payed.NewOrEditCardWorker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class NewOrEditPayedDialog extends BasicDialog {

    private Cassiere cassiere;
    private PayedCardBasic payedCardBasic;
    private PFidelityType fidelityType;
    /**
     * Amount to prefill; when nonzero, the loader writes it into the amount field and disables
     * that field, and 0.0 leaves the field editable.
     */
    private final double importo;

    private EditText edtNome, edtCognome, edtEmail, edtCaricaSaldo;
    private TextView txtTitle, txtScadenza, labelSaldoCaricato, labelCardNumer;
    private ImageButton btClose, btSave;
    private LinearLayout llBloccata;
    private Switch spnBloccato;

    private SpinnerView spnProfili;
    /**
     * Written by LoaderWorker on its background thread and read on the UI thread in onPostExecute
     * and in the spinner listener; it is null until loading ends.
     */
    private ArrayList<ProfiloFidelity> profili;
    /**
     * Assigned when loading finishes and on each spinner change; the save handler reads its
     * scadenza, so saving depends on loading having completed.
     */
    private ProfiloFidelity profiloSelected;

    /**
     * Starts false and is set true only when a card is created or an edit is saved.
     */
    private boolean added = false;

    private final DBHandler dbHandler;

    public NewOrEditPayedDialog(Context context, Cassiere cassiere, PayedCardBasic card, PFidelityType fidelityType) {
        this(context, cassiere, card, fidelityType, 0.0);
    }

    /**
     * New-card mode: card is null, so the amount field is required and saving builds a new card.
     */
    public NewOrEditPayedDialog(Context context, Cassiere cassiere, PFidelityType fidelityType) {
        this(context, cassiere, null, fidelityType, 0.0);
    }

    public NewOrEditPayedDialog(Context context, Cassiere cassiere, PayedCardBasic card, PFidelityType fidelityType, double importo) {
        super(context);
        this.cassiere = cassiere;
        this.payedCardBasic = card;
        this.fidelityType = fidelityType;
        this.importo = importo;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_new_gift_card);
        btSave.setOnClickListener(handler);
        btClose.setOnClickListener(handler);
        spnProfili.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes profili directly, because the adapter is built from profili in
                // the same order.
                profiloSelected = profili.get(position);
                try {
                    if (profiloSelected.getScadenza() > 0) {
                        // An existing card shows its own expiry date, and only a new card shows
                        // the date computed from the profile's scadenza; a scadenza of 0 or less
                        // shows the unlimited text in both cases.
                        if (payedCardBasic != null) {
                            txtScadenza.setText(payedCardBasic.getDataScadenzaStr(getMContext()));
                        } else {
                            txtScadenza.setText(DateController.getInstance(getMContext()).getCurrentPatternData().format(DateController.todayAppendsMoth(profiloSelected.getScadenza())));
                        }
                    } else {
                        txtScadenza.setText(R.string.illimitata);
                    }
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        edtNome.postDelayed(() -> edtNome.requestFocus(), 200);
        // The loader starts 150 ms after onCreate, and until then profili and profiloSelected are
        // still unset.
        new Handler().postDelayed(() -> {
            LoaderWorker worker = new LoaderWorker(getMContext());
            worker.execute();
        }, 150);
    }

    private final View.OnClickListener handler = view -> {
        switch (view.getId()) {
            case R.id.btSalva:
                // The emptiness check uses the untrimmed text; the values are trimmed and
                // uppercased with the default locale only afterwards.
                if (!edtCognome.getText().toString().isEmpty() && !edtNome.getText().toString().isEmpty()) {
                    // This local shadows the field importo and is read from the amount field only
                    // for a new card; that field holds the prefilled field value when it was
                    // nonzero. Blank text gives 0, which the check below rejects, so a new card
                    // needs a positive amount.
                    double importo = 0;
                    if (payedCardBasic == null) {
                        importo = Utils.zeroIfNullOrEmpty(edtCaricaSaldo.getText().toString());
                        if (importo <= 0.0) {
                            MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.insertImportoValido);
                            return;
                        }
                    }
                    String email = edtEmail.getText().toString().trim();
                    // Email is optional: an empty value passes, and anything else must pass
                    // Utils.validateEmail.
                    if (!email.isEmpty() && !Utils.validateEmail(email)) {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.insertMailValid);
                        return;
                    }
                    String name = edtNome.getText().toString().trim().toUpperCase();
                    String surname = edtCognome.getText().toString().trim().toUpperCase();
                    // Expiry string in the international pattern, or empty when the profile's
                    // scadenza is 0 or less; only the new-card branch below passes it on.
                    String scadenza = profiloSelected.getScadenza() > 0 ? DateController.getInternationalPatternData().format(DateController.todayAppendsMoth(profiloSelected.getScadenza())) : "";
                    if (payedCardBasic == null) {
                        // The card type picks GiftCard or Prepagata, and the amount is given for
                        // both amount arguments with today as the date. No worker runs for a new
                        // card; the caller takes it from getPayedCardBasic.
                        payedCardBasic = fidelityType.equals(PFidelityType.GIFT_CARD) ? new GiftCard(cassiere.getId(), profiloSelected, name, surname, email, importo, importo, DateController.internToday(), scadenza)
                                : new Prepagata(cassiere.getId(), profiloSelected, name, surname, email, importo, importo, DateController.internToday(), scadenza);
                        added = true;
                        dismiss();
                    } else {
                        // The edits are applied to the passed card before the request, so the
                        // caller's object holds the new values even when the request fails.
                        payedCardBasic.setNome(name);
                        payedCardBasic.setCognome(surname);
                        payedCardBasic.setEmail(email);
                        payedCardBasic.setLocked(spnBloccato.isChecked());
                        NewOrEditCardWorker worker = new NewOrEditCardWorker(getMContext(), payedCardBasic, (responseCode, errorMessage) -> {
                            MainLogger.getInstance(getMContext()).writeLog(cassiere, "");
                            // Only a 200 response marks the edit saved, and the dialog then closes
                            // from the success message's callback; any other code shows
                            // errorMessage and keeps the dialog open.
                            if (responseCode == 200) {
                                MainLogger.getInstance(getMContext()).writeLog(cassiere, "MODIFICA CARD COMPLETATO " + payedCardBasic.getNumCard() + "(" + payedCardBasic.getId() + ")");
                                added = true;
                                MessageController.generateMessage(getMContext(), DialogType.SUCCESS, (R.string.operationSuccess), view1 -> {
                                    dismiss();
                                });
                            } else {
                                MessageController.generateMessage(getMContext(), DialogType.ERROR, getString(R.string.warning), errorMessage);
                            }
                        });
                        worker.execute();
                    }
                } else {
                    MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.errorInsertNameSurname);
                }
                break;
            case R.id.btClose:
                dismiss();
                break;
        }
    };

    @Override
    protected void bindView() {
        this.btClose = (findViewById(R.id.btClose));
        this.btSave = (findViewById(R.id.btSalva));
        this.edtNome = (findViewById(R.id.name));
        this.edtCognome = (findViewById(R.id.surname));
        this.edtEmail = (findViewById(R.id.email));
        this.txtTitle = (findViewById(R.id.title));
        this.llBloccata = (findViewById(R.id.llBloccata));
        this.spnBloccato = (findViewById(R.id.spnBloccata));
        this.spnProfili = (findViewById(R.id.spinnerProfilo));
        this.txtScadenza = (findViewById(R.id.txtScadenza));
        this.edtCaricaSaldo = (findViewById(R.id.edtSaldoCaricato));
        this.labelSaldoCaricato = (findViewById(R.id.txtSaldoCaricato));
        this.labelCardNumer = (findViewById(R.id.labelCardNumer));
    }

    public boolean getAdded() {
        return added;
    }

    /**
     * For a new card this is null until a valid save; in edit mode it is the card that was passed
     * in.
     */
    public PayedCardBasic getPayedCardBasic() {
        return payedCardBasic;
    }

    /**
     * Inner class, so it writes the dialog's profili and updates its views directly; AsyncTask
     * runs doInBackground off the UI thread and the other callbacks on it.
     */
    class LoaderWorker extends AsyncTask<Void, Void, Boolean> {

        private CustomProgressDialog pd;

        private final Context mContext;

        public LoaderWorker(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loading);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            profili = dbHandler.getProfiliByType(fidelityType);
            // A null list from the database counts as a load failure, while an empty list counts
            // as success and is handled in onPostExecute.
            return profili != null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (success) {
                // With no profiles for this type nothing can be selected, so a warning is shown
                // and the dialog closes from its callback.
                if (profili.isEmpty()) {
                    MessageController.generateMessage(mContext, DialogType.WARNING, fidelityType.equals(PFidelityType.GIFT_CARD) ? R.string.noProfiliGift : R.string.noProfiliPrepagata, view -> {
                        dismiss();
                    });
                    return;
                }
                // Edit mode preselects the profile whose id matches the card's, and if none
                // matches, index 0 stays. For example, profile ids 4, 7, 9 with the card on 7 give
                // defaultSelection 1.
                int defaultSelection = 0;
                String[] profiliStr = new String[profili.size()];
                for (int i = 0; i < profili.size(); i++) {
                    if (payedCardBasic != null) {
                        if (payedCardBasic.getProfilo().getId() == profili.get(i).getId()) {
                            defaultSelection = i;
                        }
                    }
                    profiliStr[i] = profili.get(i).getDescrizione();
                }
                // Set directly so profiloSelected is non-null even before the spinner reports a
                // selection.
                profiloSelected = profili.get(defaultSelection);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, profiliStr);
                spnProfili.setAdapter(adapter);
                spnProfili.setSelection(defaultSelection);
                // The new-card layout is applied first; the edit-mode block below overrides the
                // title, amount field, labels and visibility.
                labelCardNumer.setVisibility(View.GONE);
                if (importo != 0.0) {
                    edtCaricaSaldo.setText(Utils.decimalFormat(importo));
                }
                txtTitle.setText(fidelityType.equals(PFidelityType.GIFT_CARD) ? R.string.gestNewGift : R.string.gestNewPrepagata);
                if (importo != 0.0) {
                    edtCaricaSaldo.setBackground(mContext.getResources().getDrawable(R.color.transparent, mContext.getTheme()));
                    edtCaricaSaldo.setEnabled(false);
                }
                labelSaldoCaricato.setText(mContext.getString(R.string.importo) + " " + DigitUtils.currencySymbol());
                llBloccata.setVisibility(View.GONE);
                // Edit mode shows the current balance read-only, shows the card number and lock
                // switch, and disables the profile spinner so the profile cannot change.
                if (payedCardBasic != null) {
                    edtCaricaSaldo.setText(Utils.decimalFormat(payedCardBasic.getSaldo()));
                    llBloccata.setVisibility(View.VISIBLE);
                    spnProfili.setEnabled(false);
                    txtTitle.setText(fidelityType.equals(PFidelityType.GIFT_CARD) ? R.string.gestEditGift : R.string.gestEditPrepagata);
                    edtCaricaSaldo.setBackground(mContext.getResources().getDrawable(R.color.transparent, mContext.getTheme()));
                    edtCaricaSaldo.setEnabled(false);
                    labelSaldoCaricato.setText(mContext.getString(R.string.saldo) + " " + DigitUtils.currencySymbol());
                    labelCardNumer.setText(payedCardBasic.getNumCard());
                    labelCardNumer.setVisibility(View.VISIBLE);
                    edtCognome.setText(payedCardBasic.getCognome());
                    edtNome.setText(payedCardBasic.getNome());
                    edtEmail.setText(payedCardBasic.getEmail());
                    txtScadenza.setTextColor(mContext.getResources().getColor(R.color.WhiteSmoke, mContext.getTheme()));
                    spnBloccato.setChecked(payedCardBasic.isLocked());
                    try {
                        // The expiry background is green when the card has no expiry or
                        // isValidateGift is true, and dark red otherwise.
                        if (payedCardBasic.haveScadenza()) {
                            txtScadenza.setText(payedCardBasic.getDataScadenzaStr(mContext));
                            if (payedCardBasic.isValidateGift()) {
                                txtScadenza.setBackgroundColor(mContext.getResources().getColor(R.color.Green, mContext.getTheme()));
                            } else {
                                txtScadenza.setBackgroundColor(mContext.getResources().getColor(R.color.DarkRed, mContext.getTheme()));
                            }
                        } else {
                            txtScadenza.setBackgroundColor(mContext.getResources().getColor(R.color.Green, mContext.getTheme()));
                            txtScadenza.setText(R.string.illimitata);
                        }
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                        txtScadenza.setText("");
                    }
                }
            } else {
                // A null profile list leaves the spinner empty and shows an error, and the dialog
                // is not dismissed here.
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.errorLoadResponse);
            }
        }
    }
}
