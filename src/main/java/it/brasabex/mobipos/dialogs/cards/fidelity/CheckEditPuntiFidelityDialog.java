/*
 * Shows a fidelity card holder's details and point totals, and lets cashiers with edit permission
 * change points taken and points used, then sends the new totals to a remote web service and to
 * the local database. onCreate fills the customer fields and, after 300 ms, runs
 * CheckFidelityScoresWorker, whose callback hands its result to updateScores to fill the point
 * fields or close the dialog. updateView switches between a read-only view with a print-balance
 * button and an edit view with an apply button, driven by the edit flag. For ACCUMULO_VALORE_QTA
 * profiles the shown values are stored integers divided by 100, and apply multiplies them back by
 * 100. The inner Worker posts the update and, on success, writes the new totals into the shared
 * Fidelity and the database.
 */
package it.brasabex.mobipos.dialogs.cards.fidelity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import it.brasabex.guielementlibrary.EditDecimalText;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.PFidelityType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.cards.fidelities.CheckFidelityScoresWorker;
import it.brasabex.mobipos.workers.cards.fidelities.PrintSaldoPuntiFidWorker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CheckEditPuntiFidelityDialog extends BasicDialog {

    /**
     * False means the read-only view; flipped by the editUpdateFidelity button, and updateView
     * redraws according to it.
     */
    private boolean edit;

    private Button btStampaSaldo;
    private ImageButton close, apply, editUpdateFidelity;

    private TextView
            name,
            surname,
            fidelitycard,
            city,
            address,
            contatti,
            puntiDisponibili,
            dataPuntiUsati,
            dataPuntiPresi;
    private EditDecimalText
            puntiUsati,
            puntiPresi;
    private TextView txtTitleGestFid;

    /**
     * Background of the points field as first laid out; the read-only view replaces it with a
     * transparent colour, so edit mode needs this copy to give the fields their editable look
     * back.
     */
    private Drawable originalDrawable;

    private final Cassiere cassiere;
    private final ProfiloFidelity profiloFidelity;
    private final PuntoCassa pc;
    private final DBHandler dbHandler;
    private final Fidelity selectedFidelity;
    private final ActivationObject ao;

    public CheckEditPuntiFidelityDialog(Context mContext, Cassiere cassiere, Fidelity selectedFidelity, ProfiloFidelity profilo) {
        super(mContext);
        this.cassiere = cassiere;
        this.selectedFidelity = selectedFidelity;
        this.ao = MobiPOSApplication.getAo(mContext);
        this.edit = false;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.pc = MobiPOSApplication.getPc(mContext);
        this.profiloFidelity = profilo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_fidelity_scores);

        originalDrawable = puntiPresi.getBackground();

        // Only cashiers whose getEditPuntiFidelity is true see the toggle; others can only view
        // and print the balance.
        if(cassiere.getEditPuntiFidelity()) {
            editUpdateFidelity.setVisibility(View.VISIBLE);
        } else {
            editUpdateFidelity.setVisibility(View.GONE);
        }

        close.setOnClickListener(view -> dismiss());

        //carico dati cliente
        name.setText(selectedFidelity.getNome());
        surname.setText(selectedFidelity.getCognome());
        fidelitycard.setText(selectedFidelity.getNumCard());
        city.setText(selectedFidelity.getCity());
        address.setText(selectedFidelity.getIndirizzo());
        // The " | " separator is added only when both phone and email are non-empty, e.g. phone
        // "123" and email "a@b" give "123 | a@b".
        contatti.setText(selectedFidelity.getPhone() + (!StringUtils.isEmpty(selectedFidelity.getEmail()) && !StringUtils.isEmpty(selectedFidelity.getPhone()) ? " | " : "") + selectedFidelity.getEmail());

        editUpdateFidelity.setOnClickListener(view -> {
            edit = !edit;
            updateView();
        });

        // First draw uses edit == false, so fields start disabled and the apply button hidden
        // until the scores arrive.
        updateView();

        // updateScores reads its totals from selectedFidelity; a callback value of 0 fills the
        // fields, any other value closes the dialog.
        new Handler().postDelayed(() -> {
            CheckFidelityScoresWorker worker = new CheckFidelityScoresWorker( getMContext(), selectedFidelity, ao,
                    (isCancelled, logMessage) -> updateScores(isCancelled), null);
            worker.execute();
        }, 300);
    }

    @Override
    protected void bindView() {
        close = findViewById(R.id.close_fidelity_dialog);
        apply = findViewById(R.id.apply_fidelity_dialog);
        txtTitleGestFid = findViewById(R.id.txtTitleGestFid);

        editUpdateFidelity = findViewById(R.id.editUpdateFidelity);

        btStampaSaldo = findViewById(R.id.btStampaSaldo);

        name = findViewById(R.id.nome);
        surname = findViewById(R.id.cognome);
        fidelitycard = findViewById(R.id.fidelitycard);
        city = findViewById(R.id.city);
        address = findViewById(R.id.address);
        contatti = findViewById(R.id.contatti);
        puntiDisponibili = findViewById(R.id.puntidisponibili);
        puntiUsati = findViewById(R.id.puntiusati);
        dataPuntiPresi = findViewById(R.id.datapuntipresi);
        dataPuntiUsati = findViewById(R.id.datapuntiusati);
        puntiPresi = findViewById(R.id.puntipresi);
    }

    private void updateView() {
        if(edit) {
            // Value-type profiles get a title about values, the others one about points.
            txtTitleGestFid.setText( profiloFidelity.getTipo().equals(PFidelityType.ACCUMULO_VALORE_QTA) ? R.string.gestFidelityEditVal : R.string.gestFidelityEditPunti);
            // Moving down from points taken lands on points used; both Enter and losing focus
            // recompute the available figure.
            puntiPresi.setNextFocusDownId(puntiUsati.getId());
            puntiPresi.setOnKeyListener(onPuntiEdit);
            puntiUsati.setOnKeyListener(onPuntiEdit);
            puntiPresi.setOnFocusChangeListener(onChangeEdit);
            puntiUsati.setOnFocusChangeListener(onChangeEdit);
            btStampaSaldo.setVisibility(View.GONE);
            apply.setVisibility(View.VISIBLE);
            apply.setOnClickListener(view -> {
                // Converts the displayed decimal back to stored integer units: for a value profile
                // "12.5" becomes 1250, for a points profile "12" stays 12.
                int multiplier = profiloFidelity.getTipo().equals(PFidelityType.ACCUMULO_VALORE_QTA) ? 100 : 1;
                int myPuntiPresi  = (int) Math.round(Utils.zeroIfNullOrEmpty(puntiPresi.getText().toString()) * multiplier);
                int myPuntiUsati  = (int) Math.round(Utils.zeroIfNullOrEmpty(puntiUsati.getText().toString()) * multiplier);
                int myPuntiDisp   = (int) Math.round(Utils.zeroIfNullOrEmpty(puntiDisponibili.getText().toString()) * multiplier);

                // When neither total changed, success is shown and the dialog closes without any
                // network call.
                if(myPuntiUsati == selectedFidelity.getPuntiUsati() && myPuntiPresi == selectedFidelity.getPuntiPresi()) {
                    MessageController.generateMessage(
                            getMContext(),
                            DialogType.SUCCESS,
                            R.string.operationSuccess,
                            view1 -> {
                                dismiss();
                            }
                    );
                } else {
                    // The available field must already equal taken minus used, which holds only
                    // after updatePuntiDisponibili has run; e.g. taken 1250, used 300 needs
                    // available 950 (shown as 9.50), otherwise the warning asks the cashier to
                    // recompute.
                    if((myPuntiPresi - myPuntiUsati) != myPuntiDisp) {
                        MessageController.generateMessage(
                                getMContext(),
                                DialogType.INFO,
                                R.string.warning,
                                R.string.calcolateDisponibiliPoint
                        );
                    } else {
                        // Sends the integer totals; the available figure is not sent.
                        Worker worker = new Worker(getMContext(), selectedFidelity, myPuntiUsati, myPuntiPresi);
                        worker.execute();
                    }
                }
            });
            puntiUsati.setEnabled(true);
            puntiPresi.setEnabled(true);
            // Restores the editable background that the read-only view turned transparent.
            puntiPresi.setBackground(originalDrawable);
            puntiUsati.setBackground(originalDrawable);
        } else {
            txtTitleGestFid.setText( profiloFidelity.getTipo().equals(PFidelityType.ACCUMULO_VALORE_QTA) ? R.string.gestFidelityShowVal : R.string.gestFidelityShowPunti);
            // Prints the card balance through the cash register model held by the point of sale.
            btStampaSaldo.setOnClickListener(view -> {
                PrintSaldoPuntiFidWorker worker = new PrintSaldoPuntiFidWorker(getMContext(), pc.getModelloEcr(), selectedFidelity);
                worker.execute();
            });
            btStampaSaldo.setVisibility(View.VISIBLE);

            // Overrides the visibility just set: with no configured register model there is
            // nothing to print on.
            if (!pc.getModelloEcr().isConfigured())
                btStampaSaldo.setVisibility(View.GONE);

            apply.setVisibility(View.GONE);
            puntiUsati.setEnabled(false);
            puntiPresi.setEnabled(false);
            // Transparent background makes the disabled fields read as plain labels.
            puntiPresi.setBackgroundColor(getResources().getColor(R.color.transparent, getTheme()));
            puntiUsati.setBackgroundColor(getResources().getColor(R.color.transparent, getTheme()));
        }
    }

    /**
     * Recomputes available points when either edited field loses focus (b is false).
     */
    private final View.OnFocusChangeListener onChangeEdit = (view, b) -> {
        if(!b)
            updatePuntiDisponibili();
    };

    /**
     * Value profiles subtract as decimals and format with decimals; points profiles subtract whole
     * numbers, e.g. taken 10 and used 3 show 7.
     */
    private void updatePuntiDisponibili() {
        if(profiloFidelity.getTipo().equals(PFidelityType.ACCUMULO_VALORE_QTA))
            puntiDisponibili.setText(Utils.decimalFormat(Utils.substract(
                    Utils.zeroIfNullOrEmpty(puntiPresi.getText().toString()),
                    Utils.zeroIfNullOrEmpty(puntiUsati.getText().toString())
            )));
        else
            puntiDisponibili.setText(String.valueOf(
                    Utils.zeroIfNullOrEmptyToInt(puntiPresi.getText().toString()) -
                            Utils.zeroIfNullOrEmptyToInt(puntiUsati.getText().toString())
            ));
    }

    /**
     * Recomputes on the Enter key-down only, so the key-up of the same press does not trigger it
     * twice.
     */
    private final View.OnKeyListener onPuntiEdit = (v, keyCode, event) -> {
        if( event.getAction() == KeyEvent.ACTION_DOWN ) {
            if(keyCode == KeyEvent.KEYCODE_ENTER) {
                updatePuntiDisponibili();
            }
        }
        // Returning false leaves the key unconsumed, so the view still handles Enter, e.g. moving
        // focus to the next field.
        return false;
    };

    /**
     * isCancelled 0 means the score check succeeded; any other value closes the dialog.
     */
    public void updateScores(int isCancelled) {
        if(isCancelled == 0) {
            if(profiloFidelity.getTipo().equals(PFidelityType.ACCUMULO_VALORE_QTA)) {
                // Stored values are hundredths: 1250 is shown as 12.5 through decimalFormat.
                puntiPresi.setText(Utils.decimalFormat(selectedFidelity.getPuntiPresi() / 100.0));
                puntiUsati.setText(Utils.decimalFormat(selectedFidelity.getPuntiUsati() / 100.0));
                puntiDisponibili.setText(Utils.decimalFormat(selectedFidelity.getPuntiDisponibli() / 100.0));
                // Two decimals are allowed for value profiles, none for points, matching the
                // multiplier used on apply.
                puntiUsati.setMaxDecimali(2);
                puntiPresi.setMaxDecimali(2);
            } else {
                puntiUsati.setText(String.valueOf(selectedFidelity.getPuntiUsati()));
                puntiPresi.setText(String.valueOf(selectedFidelity.getPuntiPresi()));
                puntiDisponibili.setText(String.valueOf(selectedFidelity.getPuntiDisponibli()));
                puntiUsati.setMaxDecimali(0);
                puntiPresi.setMaxDecimali(0);
            }

            // Both dates are cleared first, so a card with no date shows blank instead of text
            // left from a previous fill.
            dataPuntiPresi.setText("");
            dataPuntiUsati.setText("");

            if (!StringUtils.isEmpty(selectedFidelity.getDataPuntiUsati())) {
                // Stored dates are reformatted into the pattern DateController currently uses.
                dataPuntiUsati.setText(DateController.getInstance(getMContext()).toCurrentPattern(selectedFidelity.getDataPuntiUsati()));
            }

            if (!StringUtils.isEmpty(selectedFidelity.getDataPuntiPresi())) {
                dataPuntiPresi.setText(DateController.getInstance(getMContext()).toCurrentPattern(selectedFidelity.getDataPuntiPresi()));
            }
        } else {
            dismiss();
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Keeps the soft keyboard hidden when the dialog appears, since the fields start
        // read-only.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Background task posting the new totals; its result is the HTTP status code, -3 for no
     * connectivity, or 500 for a null card or any exception.
     */
    private class Worker extends AsyncTask<Void,Integer,Integer> {

        private final Fidelity fidelity;
        private final Context mContext;
        private final int puntiUsati;
        private final int puntiPresi;
        /**
         * Created in onPreExecute and dismissed in onPostExecute, covering the whole request.
         */
        private CustomProgressDialog pd;

        public Worker(Context mContext, Fidelity fidelity, int puntiUsati, int puntiPresi) {
            this.mContext = mContext;
            this.fidelity = fidelity;
            this.puntiUsati = puntiUsati;
            this.puntiPresi = puntiPresi;
        }

        @Override
        protected void onPreExecute() {
            pd  = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingUpdateFidelityPoint);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                if(Utils.internetAvailability()) {
                    if(fidelity != null) {
                        // The body carries the database name as authCode, the card id, and both
                        // totals as strings; the headers come from MobiAPIController for the same
                        // endpoint.
                        Map<String,String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                        JSONObject obj = new JSONObject();
                        obj.put("authCode",ao.getDbName());
                        obj.put("fidelity",fidelity.getId());
                        obj.put("puntiPresi",String.valueOf(puntiPresi));
                        obj.put("puntiUsati",String.valueOf(puntiUsati));
                        // Only the HTTP status is kept; the response body is not read.
                        return HttpRequestMaker.getInstance(DebugLogger.getInstance())
                                .makeJPostRequest(ao.getWSEndpoint()+ "/ws/punto-cassa-api.php/fidelity/scores/update", obj, headers)
                                .getHttpCode();
                    } else
                        return 500;
                } else
                    return -3;
            } catch (Exception ex) {
                // Exceptions are logged and mapped to 500, which lands in the generic error branch
                // below.
                DebugLogger.getInstance().writeException(ex);
                return 500;
            }
        }

        @Override
        protected void onPostExecute(Integer isCancelled) {
            if(pd.isShowing())
                pd.dismiss();

            // Both 0 and 200 count as success.
            switch (isCancelled) {
                case 0:
                case 200:
                    MainLogger.getInstance(mContext).writeLog(cassiere,"AGGIORNATI PUNTI FIDELITY : " + fidelity.getNumCard());
                    // These lines log old -> new, so they must come before the setters below
                    // overwrite the old values on the card.
                    MainLogger.getInstance(mContext).writeLog(cassiere, "AGGIORNATI PUNTI FIDELITY PRESI : " + fidelity.getPuntiPresi() + " -> " + puntiPresi);
                    MainLogger.getInstance(mContext).writeLog(cassiere, "AGGIORNATI PUNTI FIDELITY USATI : " + fidelity.getPuntiUsati() + " -> " + puntiUsati);
                    // fidelity is the same object passed in from selectedFidelity, so the dialog's
                    // card now holds the new totals; both dates become today even if only one
                    // total changed.
                    fidelity.setPuntiPresi(puntiPresi);
                    fidelity.setPuntiUsati(puntiUsati);
                    fidelity.setDataPuntiUsati(DateController.internToday());
                    fidelity.setDataPuntiPresi(DateController.internToday());
                    // A local database failure shows a generic error and leaves the dialog open,
                    // although the remote update has already returned success.
                    if(dbHandler.updateFidelityScores(fidelity)) {
                        MessageController.generateMessage(
                                mContext,
                                DialogType.SUCCESS,
                                R.string.UpdateFidelityPointSuccess,
                                view -> {
                                    dismiss();
                                }
                        );
                    } else {
                        MessageController.generateMessage(
                                mContext,
                                DialogType.ERROR,
                                R.string.warning,
                                R.string.generic_error
                        );
                    }
                    break;
                // No connectivity: the failure is logged with the card number and the dialog
                // closes once the message is confirmed.
                case -3:
                    MainLogger.getInstance(mContext).writeLog(cassiere,"AGGIORNATI PUNTI FIDELITY : " + fidelity.getNumCard() + " | ERRORE CONNESSIONE");
                    MessageController.generateMessage(
                            mContext,
                            DialogType.ERROR,
                            R.string.warning,
                            R.string.fidelityNoConnection,
                            view -> {
                                dismiss();
                            }
                    );
                    break;
                // Any other code is logged with its value; the dialog stays open so the cashier
                // can apply again.
                default:
                    MainLogger.getInstance(mContext).writeLog(cassiere,"AGGIORNATI PUNTI FIDELITY : " + fidelity.getNumCard() + " | ERRORE -> " + isCancelled);
                    MessageController.generateMessage(
                            mContext,
                            DialogType.ERROR,
                            R.string.warning,
                            R.string.generic_error
                    );
                    break;
            }
        }
    }

}
