/*
 * Searches fidelity cards in the local database by holder name or card number, lists them, and
 * lets the cashier apply one to the current sale or create a new one. The result is a
 * FidelitySaleObject that callers read after the dialog closes. A search runs when Enter is
 * pressed with at least three characters, or when the search button is tapped. Each search runs in
 * SearchFidelityWorker, which rebuilds the list adapter. The click listener reads the adapter's
 * selection to open the edit, points, movements, yearly-trend and email actions. Applying a card
 * goes through acceptance, in-use and profile checks, and sometimes a remote score check, before
 * the result is stored and the dialog dismisses itself.
 */
package it.brasabex.mobipos.dialogs.cards.fidelity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.cards.fidelity.FidelityCustomAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.anagrafica.cards.NewFidelityCardDialog;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.PFidelityType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.models.cards.fidelity.FidelitySaleObject;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.cards.fidelities.CheckFidelityScoresWorker;
import it.brasabex.mobipos.workers.cards.fidelities.ReinviaEmailFidelityWorker;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

/**
 * Callers show this dialog and read getFidelitySaleObject once it is dismissed. The value stays
 * null unless a card was applied, a new card with a known profile was created, or
 * setFidelitySaleObject was called.
 */
public class FidelityCardListDialog extends BasicDialog {

    /**
     * Cashier passed to every database search and log entry; its permission flags decide which
     * detail buttons appear for the selected card.
     */
    private final Cassiere cassiere;
    /**
     * Price list used by most profile lookups; the points-check action looks the profile up with
     * null instead.
     */
    private final Listino listino;
    private final DBHandler dbHandler;
    /**
     * Activation data read once from the application, then handed to the score-check worker and
     * the movements dialog.
     */
    private final ActivationObject ao;
    private ImageButton close;
    private ImageButton newFidelityButton;
    private ImageButton searchButton;
    private ImageButton applyFidelityButton;
    private ImageButton editFidelityButton;
    private Button andamentoFidelity;
    private Button movimentiFidelity;
    private Button sendEmail;
    private Button controllaPuntiFidelity;

    private RecyclerView listView;
    private TextView lbNoResult;
    /**
     * Null until the first search succeeds, and replaced with a new instance on every successful
     * search, so a selected row does not carry over to the next search.
     */
    private FidelityCustomAdapter fidelityCustomAdapter;
    private EditText fidelitySearch;
    /**
     * The dialog's result: set only just before a dismiss on the apply and new-card paths, or from
     * outside through the setter.
     */
    private FidelitySaleObject fidelitySaleObject;
    /**
     * Holds the per-card action buttons; it is hidden whenever a search starts and shown again
     * only when a result row is clicked.
     */
    private LinearLayout ll;

    public FidelityCardListDialog(Context context, Cassiere cassiere, Listino listino) {
        super(context);
        this.cassiere = cassiere;
        this.listino = listino;
        this.dbHandler = DBHandler.getInstance(context);
        this.ao = MobiPOSApplication.getAo(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view fields are dereferenced right after this call, so bindView must already have
        // assigned them when it returns.
        super.onCreate(savedInstanceState, R.layout.dialog_fidelity_card);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // No card is selected yet, so the per-card actions start hidden.
        ll.setVisibility(View.GONE);

        // Enter only starts a search once the field holds three or more characters, the same
        // threshold that enables the search button. Returning false leaves the key event
        // unconsumed, so the text field still handles it.
        fidelitySearch.setOnKeyListener((view, i, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (fidelitySearch.getText().toString().length() >= 3 && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    new SearchFidelityWorker(getMContext(), fidelitySearch.getText().toString()).execute();
                }
            }
            return false;
        });

        fidelitySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "ab" keeps the button disabled; the third character, as in
                // "abc", enables it. Deleting back to two characters disables it again.
                searchButton.setEnabled(s.toString().length() >= 3);
            }
        });

        // One listener serves all nine buttons and branches on the clicked view's id. Every
        // per-card action first reads the adapter's current selection.
        View.OnClickListener fidelityListener = view -> {
            switch (view.getId()) {
                case R.id.close_fidelity_dialog:
                    dismiss();
                    break;
                case R.id.new_fidelity_card:
                    // Creating a card needs a network connection; without one only a warning is
                    // shown and nothing opens.
                    if (Utils.checkConnectivity(getMContext())) {
                        NewFidelityCardDialog newFidelityCardDialog = new NewFidelityCardDialog(getMContext(), cassiere, listino);
                        // This dialog closes whenever the new-card dialog closes. A sale object is
                        // built only when a card was picked there and its profile exists for this
                        // price list; otherwise the result keeps its previous value.
                        newFidelityCardDialog.setOnDismissListener(dialogInterface -> {
                            if (newFidelityCardDialog.getSelectedFidelityCard() != null) {
                                ProfiloFidelity fidelityProfile = dbHandler.getFidelityProfileById(newFidelityCardDialog.getSelectedFidelityCard().getIdProfilo(), listino);
                                if (fidelityProfile != null)
                                    fidelitySaleObject = new FidelitySaleObject(newFidelityCardDialog.getSelectedFidelityCard(), fidelityProfile);
                            }
                            dismiss();
                        });
                        newFidelityCardDialog.show();
                    } else {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, getString(R.string.fidelityNoConnection));
                    }
                    break;
                case R.id.searchButton:
                    new SearchFidelityWorker(getMContext(), fidelitySearch.getText().toString()).execute();
                    break;
                case R.id.apply_fidelity_dialog:
                    // Any exception on this path, such as having no adapter because no search has
                    // succeeded yet, is reported the same way as having no card selected.
                    try {
                        Fidelity fd = fidelityCustomAdapter.getItemSelected();
                        if (fd != null) {
                            // A card whose holder does not accept the loyalty program is refused,
                            // and the dialog stays open.
                            if (fd.getAcceptLoyalty() == 0) {
                                MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.loyaltyNotAccept);
                                return;
                            }

                            // Controllo se la carta fedeltà già inconto ad un altro tavolo/utente
                            if (dbHandler.checkIfFidelityIsInconto(fd)) {
                                // The warning appends the name of the account that already holds
                                // this card.
                                MessageController.generateMessage(getMContext(), DialogType.WARNING, getString(R.string.fidelityAlredyInVend) + '\n' + dbHandler.getNomeContoFidelityInVendita(fd, cassiere));
                                return;
                            }
                            ProfiloFidelity fp = dbHandler.getFidelityProfileById(fd.getIdProfilo(), listino);
                            if (fp != null) {
                                // Profiles that neither collect points nor have a usage frequency
                                // skip the remote check, so the card is applied at once. Every
                                // other profile goes through CheckFidelityScoresWorker first.
                                if (!fp.isRaccoltaPunti() && fp.getUtilizzoFrequenza() == 0) {
                                    fidelitySaleObject = new FidelitySaleObject(fd, fp);
                                    dismiss();
                                } else {
                                    ProfiloFidelity finalFp = fp;
                                    new CheckFidelityScoresWorker(getMContext(), fd, ao, (result, count) -> {
                                        // Only a result of zero applies the card and closes the
                                        // dialog; any other result leaves it open with no new sale
                                        // object.
                                        if (result == 0) {
                                            fidelitySaleObject = new FidelitySaleObject(fd, finalFp);
                                            dismiss();
                                        }
                                    }, fp).execute();
                                }
                            } else {
                                MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.cantLoadFidelityProfile);
                            }
                        } else {
                            MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.selectFidelity);
                        }
                    } catch (Exception ex) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.selectFidelity);
                    }
                    break;
                case R.id.edit_fidelity_card:
                    try {
                        Fidelity fd = fidelityCustomAdapter.getItemSelected();
                        if (fd != null) {
                            if (Utils.checkConnectivity(getMContext())) {
                                EditFidelityCardDialog editFidelityCardDialog = new EditFidelityCardDialog(getMContext(), cassiere, fd);
                                // After editing, the search field is set to the card's number and
                                // searched again, so the list shows the edited record.
                                editFidelityCardDialog.setOnDismissListener(dialogInterface -> {
                                    fidelitySearch.setText(fd.getNumCard());
                                    new SearchFidelityWorker(getMContext(), fd.getNumCard()).execute();
                                });
                                editFidelityCardDialog.show();
                            } else {
                                MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.fidelityNoConnection);
                            }
                        } else {
                            MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.selectFidelity);
                        }
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.selectFidelity);
                    }
                    break;
                case R.id.sendEmail: {
                    Fidelity fd = fidelityCustomAdapter.getItemSelected();
                    if (fd != null) {
                        if (Utils.checkConnectivity(getMContext())) {
                            // The email is resent only for a selected card and only while a
                            // connection is available.
                            new ReinviaEmailFidelityWorker(getMContext(), fd).execute();
                        } else {
                            MessageController.generateMessage(getMContext(), DialogType.WARNING, getString(R.string.needConnection));
                        }
                    } else {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.selectFidelity);
                    }
                    // the list is searched again afterwards
                    new SearchFidelityWorker(getMContext(), fidelitySearch.getText().toString()).execute();
                    break;
                }
                case R.id.controllaPuntiFidelity: {
                    Fidelity fd = fidelityCustomAdapter.getItemSelected();
                    if (fd != null) {
                        if (Utils.checkConnectivity(getMContext())) {
                            // The profile here is looked up with a null price list, unlike the
                            // other lookups in this file.
                            CheckEditPuntiFidelityDialog checkEditPuntiFidelityDialog = new CheckEditPuntiFidelityDialog(getMContext(), cassiere, fd, dbHandler.getFidelityProfileById(fd.getIdProfilo(), null));
                            // On close the existing rows are only redrawn, not fetched again from
                            // the database.
                            checkEditPuntiFidelityDialog.setOnDismissListener(dialog -> fidelityCustomAdapter.notifyDataSetChanged());
                            checkEditPuntiFidelityDialog.show();
                        } else {
                            MessageController.generateMessage(getMContext(), DialogType.WARNING, getString(R.string.fidelityNoConnection));
                        }
                    } else {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.selectFidelity);
                    }
                    break;
                }
                case R.id.movimentiFidelity: {
                    Fidelity fd = fidelityCustomAdapter.getItemSelected();
                    if (fd != null) {
                        if (Utils.checkConnectivity(getMContext())) {
                            // The consultation is logged under the cashier before the movements
                            // dialog opens.
                            MainLogger.getInstance(getMContext()).writeLog(cassiere, "Consultazione Movimenti Fidelity Card");
                            FidelityCardMovementsDialog fcmd = new FidelityCardMovementsDialog(getMContext(), fd, ao);
                            fcmd.show();
                        } else {
                            MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.fidelityNoConnection);
                        }
                    } else {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.selectFidelity);
                    }
                    break;
                }
                case R.id.andamentoFidelity: {
                    Fidelity fd = fidelityCustomAdapter.getItemSelected();
                    if (fd != null) {
                        if (Utils.checkConnectivity(getMContext())) {
                            // As with movements, the consultation is logged under the cashier
                            // before the yearly dialog is shown.
                            MainLogger.getInstance(getMContext()).writeLog(cassiere, "Consultazione Andamento Fidelity Card");
                            FidelityCardYearlyDialog fcyd = new FidelityCardYearlyDialog(getMContext(), fd);
                            fcyd.show();
                        } else {
                            MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.fidelityNoConnection);
                        }
                    } else {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.selectFidelity);
                    }
                    break;
                }
            }
        };

        close.setOnClickListener(fidelityListener);
        newFidelityButton.setOnClickListener(fidelityListener);
        andamentoFidelity.setOnClickListener(fidelityListener);
        sendEmail.setOnClickListener(fidelityListener);
        searchButton.setOnClickListener(fidelityListener);
        movimentiFidelity.setOnClickListener(fidelityListener);
        controllaPuntiFidelity.setOnClickListener(fidelityListener);
        applyFidelityButton.setOnClickListener(fidelityListener);
        editFidelityButton.setOnClickListener(fidelityListener);
        listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // After 200 ms the search field is cleared and focused, ready for the next card number or
        // name.
        fidelitySearch.postDelayed(this::barcodeRequestFocus, 200L);
    }

    @Override
    protected void bindView() {
        // Assigns every view field used elsewhere. The list, no-result label and action container
        // get no listeners here; the search worker drives them.
        close = findViewById(R.id.close_fidelity_dialog);
        newFidelityButton = findViewById(R.id.new_fidelity_card);
        editFidelityButton = findViewById(R.id.edit_fidelity_card);
        searchButton = findViewById(R.id.searchButton);
        applyFidelityButton = findViewById(R.id.apply_fidelity_dialog);
        listView = findViewById(R.id.list);
        lbNoResult = findViewById(R.id.lbNoResult);
        fidelitySearch = findViewById(R.id.fidelitySearch);
        ll = findViewById(R.id.ll);
        controllaPuntiFidelity = findViewById(R.id.controllaPuntiFidelity);
        andamentoFidelity = findViewById(R.id.andamentoFidelity);
        movimentiFidelity = findViewById(R.id.movimentiFidelity);
        sendEmail = findViewById(R.id.sendEmail);
    }

    /**
     * Clearing the text also disables the search button through the text watcher, since the length
     * drops below three.
     */
    private void barcodeRequestFocus() {
        fidelitySearch.setText("");
        fidelitySearch.requestFocus();
    }

    /**
     * Replaces the dialog's result directly, without any of the checks the apply button runs.
     */
    public void setFidelitySaleObject(FidelitySaleObject fidelitySaleObject) {
        this.fidelitySaleObject = fidelitySaleObject;
    }

    /**
     * Null unless one of the paths described on the class has set it.
     */
    public FidelitySaleObject getFidelitySaleObject() {
        return fidelitySaleObject;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks for the soft keyboard to be shown when the dialog starts. Focus is requested only
        // if bindView has already assigned the search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        if (fidelitySearch != null)
            fidelitySearch.requestFocus();
    }

    /**
     * One instance per search. It hides the action container when constructed, shows a progress
     * dialog, queries the database off the main thread, and then rebuilds the adapter and
     * selection callbacks on the main thread.
     */
    private class SearchFidelityWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private final String txtToSearch;
        private ArrayList<Fidelity> fidelities;
        private CustomProgressDialog pd;

        public SearchFidelityWorker(Context mContext, String txtToSearch) {
            this.mContext = mContext;
            this.txtToSearch = txtToSearch;

            // Runs on the thread that creates the task, so it must be constructed on the UI
            // thread, as every caller in this file does.
            ll.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.dfid_2);
            pd.show();

            // A stale "no result" label from an earlier search is hidden until this search
            // finishes.
            lbNoResult.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // A null list counts as failure just like an exception; both make onPostExecute
                // show the generic error.
                fidelities = dbHandler.getFidelityCardSearchByNominativoOrCard(txtToSearch, cassiere);
                return fidelities != null;
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The progress dialog is closed before anything else, whether the search succeeded or
            // not.
            if (pd.isShowing())
                pd.dismiss();
            if (result) {
                // On each row click the container is shown and both optional buttons are hidden
                // first. Only then are they shown again for the newly selected card, so a previous
                // card's buttons do not linger.
                fidelityCustomAdapter = new FidelityCustomAdapter(mContext, fidelities, view -> {
                    ll.setVisibility(View.VISIBLE);
                    controllaPuntiFidelity.setVisibility(View.GONE);
                    andamentoFidelity.setVisibility(View.GONE);
                    Fidelity fidelity = fidelityCustomAdapter.getItemSelected();
                    if (fidelity != null) {
                        ProfiloFidelity fp = dbHandler.getFidelityProfileById(fidelity.getIdProfilo(), listino);
                        if (fp != null && fp.isRaccoltaPunti()) {
                            // Either the consult or the edit points permission is enough to show
                            // the points button. The button's label is set even when the button
                            // stays hidden.
                            if (cassiere.getConsultaPuntiFidelity() || cassiere.getEditPuntiFidelity())
                                controllaPuntiFidelity.setVisibility(View.VISIBLE);
                            // Accumulation-by-value profiles label the button as a discount check;
                            // every other points profile labels it as a points check.
                            controllaPuntiFidelity.setText(fp.getTipo().equals(PFidelityType.ACCUMULO_VALORE_QTA) ? R.string.checkScontoVal : R.string.checkPunti);
                            if (cassiere.getConsultaStatisticheFidelity()) {
                                // The yearly trend is offered only for point-collecting profiles
                                // and only to cashiers allowed to see fidelity statistics.
                                andamentoFidelity.setVisibility(View.VISIBLE);
                            }
                        }
                        // The resend-email button is visible only when the selected card has a
                        // non-empty email address.
                        sendEmail.setVisibility(fidelity.getEmail().isEmpty() ? View.GONE : View.VISIBLE);
                    }
                });

                listView.setAdapter(fidelityCustomAdapter);
                // An empty result still installs the new, empty adapter, which clears the previous
                // rows, and then shows the label.
                if (fidelities.isEmpty())
                    lbNoResult.setVisibility(View.VISIBLE);

                // Example: searching "ab123" returns a single card numbered "AB123". The number
                // matches ignoring case, so row 0 is selected and the apply button is clicked
                // programmatically. The full apply checks then run and may close the dialog. A
                // name search, or more than one result, waits for a tap instead.
                if (fidelities.size() == 1 && fidelities.get(0).getNumCard().equalsIgnoreCase(txtToSearch)) {
                    fidelityCustomAdapter.setSelected(0);
                    applyFidelityButton.performClick();
                }
            } else
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
        }
    }
}
