/*
 * Dialog that moves the open counter bill NumeroConto onto a table. It first fills a six-column
 * grid with room buttons. Tapping a room reloads the grid with that room's tables, and tapping a
 * table asks for confirmation (and for a bill number when the table has several) before
 * RemoteTableClickWorker runs. That worker may sync the table with the other cash points and
 * report their status; only then does it move the bill in the database, mark the table's current
 * bill as locked, check the price list and possibly print. Callers read getTavoloDestinazione
 * after dismissal, and it stays null unless the move succeeded.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.SaleController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.gui.ButtonTavConti;
import it.brasabex.mobipos.models.PianificazioneListini;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.StatoComunicazioneSale;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.printer.PrintSpostaTavoloWorker;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class SpostaContoTavoloDialog extends BasicDialog {

    /**
     * Number of the counter bill being moved; it is passed to spostaContoBancoNelTavolo and shown
     * in the title and confirmations.
     */
    private final int NumeroConto;
    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    private final PuntoCassa pc;
    private final PuntoVendita pv;

    private ImageButton close;
    private TextView title;
    private Button saleButton;

    /**
     * Set only in completeOperation after the database move succeeds, and cleared when the user
     * closes with the cancel button.
     */
    private Tavolo TavoloDestinazione;

    /**
     * A single grid is reused for both rooms and tables: each worker clears it and resets six
     * columns before adding buttons.
     */
    private GridLayout gridrichiamaconti;

    public SpostaContoTavoloDialog(Context context, int NumeroConto, Cassiere cassiere) {
        super(context);
        this.NumeroConto = NumeroConto;
        this.cassiere = cassiere;
        dbHandler = DBHandler.getInstance(context);
        pc = MobiPOSApplication.getPc(context);
        pv = MobiPOSApplication.getPv(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_cambio_conti_banco);
        title.setText(getString(R.string.moveContoTable, NumeroConto));
        saleButton.setVisibility(View.VISIBLE);
        // Reloads the room list from the database each time, replacing any table buttons shown in
        // the grid.
        saleButton.setOnClickListener(view -> {
            new SaleWorker(getMContext()).execute();
        });
        close.setOnClickListener(view -> {
            TavoloDestinazione = null;
            dismiss();
        });
        // Clicks the room button through post so the room list loads automatically after onCreate
        // returns; the workers' constructors read the grid width, which is zero until the view has
        // been laid out.
        saleButton.post(() -> {
            saleButton.performClick();
        });
    }

    @Override
    protected void bindView() {
        title = findViewById(R.id.title);
        close = findViewById(R.id.annulla);
        gridrichiamaconti = findViewById(R.id.gridrichiamaconti);
        saleButton = findViewById(R.id.sale);
    }

    /**
     * Handles a tap on a table button. With more than one bill on the table the user first picks
     * one in SelectContiDialog, and a selection of 0 means none was chosen, so nothing happens.
     * Otherwise the move targets the table's current nConto.
     */
    private final View.OnClickListener tavoliClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getTag() instanceof Tavolo) {
                Tavolo tavolo = (Tavolo) view.getTag();
                if(tavolo.getnConto() > 1) {
                    SelectContiDialog selectContiDialog = new SelectContiDialog(getMContext(), tavolo);
                    selectContiDialog.setOnDismissListener(dialogInterface -> {
                        if(selectContiDialog.getSelectedConto() != 0) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
                            confirmDialog.setTitle(R.string.warning);
                            confirmDialog.setSubtitle(getString(R.string.secureMoveContoTable,NumeroConto,tavolo.getDescrizione()));
                            confirmDialog.setPositiveButton(R.string.yesnext,view1 -> {
                                // Must run before the worker is built, because
                                // RemoteTableClickWorker's two-argument constructor captures
                                // getnConto() as the target bill.
                                tavolo.setnConto(selectContiDialog.getSelectedConto());
                                new RemoteTableClickWorker(getMContext(),tavolo).execute();
                            });
                            confirmDialog.setNegativeButton(R.string.cancel,null);
                            confirmDialog.show();
                        }
                    });
                    selectContiDialog.show();
                } else {
                    ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
                    confirmDialog.setTitle(R.string.warning);
                    confirmDialog.setSubtitle(getString(R.string.secureMoveContoTable,NumeroConto,tavolo.getDescrizione()));
                    confirmDialog.setPositiveButton(R.string.yesnext,view1 -> {
                        new RemoteTableClickWorker(getMContext(),tavolo).execute();
                    });
                    confirmDialog.setNegativeButton(R.string.cancel,null);
                    confirmDialog.show();
                }
            }
        }
    };

    /**
     * Room buttons carry their Sala in the tag; a tap replaces the grid contents with that room's
     * tables.
     */
    private final View.OnClickListener saleClickHandler = view -> {
        if(view.getTag() instanceof Sala) {
            Sala sala = (Sala) view.getTag();
            new TavoliWorker(getMContext(),sala).execute();
        }
    };

    /**
     * Null when the dialog was closed without a completed move.
     */
    public Tavolo getTavoloDestinazione() {
        return TavoloDestinazione;
    }

    /**
     * Loads one room's tables: the button views are built in doInBackground and published one by
     * one, so onProgressUpdate adds each to the grid on the UI thread.
     */
    private class TavoliWorker extends AsyncTask<Void, ButtonTavConti, Boolean> {

        private CustomProgressDialog progressDialog;
        private final Context mContext;
        private final Sala sala;
        private final LinearLayout.LayoutParams param;

        public TavoliWorker(Context mContext, Sala sala) {
            this.mContext = mContext;
            this.sala = sala;
            // Six equal columns: each button is a sixth of the grid width minus 4, and the 2 px
            // margins on each side give the 4 back, e.g. a 600 px grid gives 96 px buttons in 100
            // px cells; gravity 17 is Gravity.CENTER.
            param = new LinearLayout.LayoutParams(gridrichiamaconti.getWidth() / 6 - 4, Utils.dpToPx(80f));
            param.setMargins(2, 2, 2, 2);
            param.gravity = 17;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new CustomProgressDialog(mContext);
            progressDialog.setTitle(R.string.waiting);
            progressDialog.setMessage(R.string.loadingTavoli);
            progressDialog.show();
            gridrichiamaconti.removeAllViews();
            gridrichiamaconti.setColumnCount(6);
        }

        @Override
        protected void onProgressUpdate(ButtonTavConti... values) {
            super.onProgressUpdate(values);
            gridrichiamaconti.addView(values[0]);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                ArrayList<Tavolo> tavoloArray = dbHandler.getTavoliByIdSala(sala.getId());
                for(Tavolo tavolo : tavoloArray) {
                    ButtonTavConti buttonTavoli = new ButtonTavConti(mContext, tavolo.getDescrizione(), param);
                    // Tables with stato above zero get the red selector, the rest the standard
                    // one.
                    if (tavolo.getStato() > 0) {
                        buttonTavoli.setBackground(mContext.getResources().getDrawable(R.drawable.red_button_selector, mContext.getTheme()));
                    } else {
                        buttonTavoli.setBackground(mContext.getResources().getDrawable(R.drawable.cal_button_selector, mContext.getTheme()));
                    }
                    buttonTavoli.setOnClickListener(tavoliClickHandler);
                    // The Tavolo in the tag is what tavoliClickHandler reads back.
                    buttonTavoli.setTag(tavolo);
                    publishProgress(buttonTavoli);
                }
                return true;
            } catch (Exception ex) {
                // On failure, buttons already published stay in the grid and onPostExecute shows a
                // generic error.
                DebugLogger.getInstance().writeException(ex);
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if(!result) {
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
            }
        }
    }

    /**
     * Loads the rooms for the current point of sale and cashier; unlike TavoliWorker it creates
     * the buttons on the UI thread in onProgressUpdate and only passes Sala objects from the
     * background.
     */
    private class SaleWorker extends AsyncTask<Void, Sala, Boolean> {
        private CustomProgressDialog progressDialog;
        private final Context mContext;
        private final LinearLayout.LayoutParams param;

        public SaleWorker(Context mContext) {
            this.mContext = mContext;
            // Same six-column split with 3 px margins (width/6 - 6, plus 6 px of margin per cell);
            // the height of 70 is in raw pixels, not dp.
            param = new LinearLayout.LayoutParams(gridrichiamaconti.getWidth()/6 - 6, 70);
            param.setMargins(3, 3, 3, 3);
            param.gravity = 17;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new CustomProgressDialog(mContext);
            progressDialog.setTitle(R.string.waiting);
            progressDialog.setMessage(R.string.loadingSale);
            progressDialog.show();
            gridrichiamaconti.removeAllViews();
            gridrichiamaconti.setColumnCount(6);
        }

        @Override
        protected void onProgressUpdate(Sala... values) {
            super.onProgressUpdate(values);
            ButtonTavConti buttonSala = new ButtonTavConti(mContext, values[0].getDescrizione(), param);
            buttonSala.setBackground(mContext.getResources().getDrawable(R.drawable.cal_button_selector, mContext.getTheme()));
            buttonSala.setOnClickListener(saleClickHandler);
            buttonSala.setTag(values[0]);
            gridrichiamaconti.addView(buttonSala);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                ArrayList<Sala> sale = dbHandler.getAllSale(MobiPOSApplication.getPv(mContext).getId(),cassiere);
                for (Sala s : sale) {
                    publishProgress(s);
                }
                return true;
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if(!result) {
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
            }
        }
    }

    /**
     * Prepares and completes the move onto one table and bill. doInBackground contacts the other
     * cash points only when room sharing is active, onPostExecute decides from their status
     * whether the move may proceed, and completeOperation performs it.
     */
    private class RemoteTableClickWorker extends AsyncTask<Void,Integer,Integer> {

        private final Context context;
        private CustomProgressDialog customProgressDialog;
        /**
         * Starts empty and stays empty when sharing is inactive, so the status checks in
         * onPostExecute then find nothing to report.
         */
        private HashMap<PuntoCassa, StatoComunicazioneSale> statusPc;
        private final Tavolo thisTavolo;
        /**
         * Target bill number on the table, fixed at construction.
         */
        private final int contoCheck;

        public RemoteTableClickWorker(Context context, Tavolo thisTavolo, int n_conto) {
            this.context = context;
            this.thisTavolo = thisTavolo;
            this.statusPc = new HashMap<>();
            this.contoCheck = n_conto;
        }

        public RemoteTableClickWorker(Context context, Tavolo thisTavolo) {
            this(context,thisTavolo,thisTavolo.getnConto());
        }

        @Override
        public void onPreExecute() {
            customProgressDialog = new CustomProgressDialog(context,R.string.waiting,R.string.loadingOperation);
            customProgressDialog.show();
        }

        @Override
        public Integer doInBackground(Void... voids) {
            try {
                if(pv.isActiveCondividiSale(getMContext())) {
                    statusPc = SaleController.sincronizzaTavoloSocket(getMContext(), pc, thisTavolo, contoCheck);
                }
                // HTTP codes serve only as a success flag here: OK is returned whenever no
                // exception was thrown, whatever the sync reported.
                return HttpsURLConnection.HTTP_OK;
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }
            return HttpsURLConnection.HTTP_INTERNAL_ERROR;
        }

        @Override
        public void onPostExecute(Integer response) {
            if(customProgressDialog.isShowing())
                customProgressDialog.dismiss();

            if(response != HttpsURLConnection.HTTP_OK) {
                MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
                return;
            }

            // A lock error from any cash point blocks the move. A cashier with
            // getDisabilitaCondivisioneSale set is offered StatusCasseDialog with the collected
            // statuses, and other cashiers just see the message. Otherwise a non-empty message is
            // shown first and the move completes once it is acknowledged, while an empty one
            // completes it at once.
            String result = SaleController.concactStatusComSale(getMContext(),statusPc);
            if(SaleController.haveErrorToLock(statusPc)) {
                if(cassiere.getDisabilitaCondivisioneSale()) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), getString(R.string.warning), getString(R.string.disableSharedSale));
                    confirmDialog.setPositiveButton(R.string.yesDisable, view1 -> new StatusCasseDialog(getMContext(), pc, statusPc).show());
                    confirmDialog.setNegativeButton(R.string.cancel,null);
                    confirmDialog.show();
                } else {
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, getString(R.string.warning), result);
                }
                return;
            }

            if(result.isEmpty()) {
                completeOperation();
            } else {
                MessageController.generateMessage(getMContext(), DialogType.INFO, result, view -> {
                    completeOperation();
                });
            }
        }

        /**
         * Moves the bill in the database and, only on success, records the destination and locks
         * its current bill. The dialog is dismissed in every success branch after
         * TavoloDestinazione is set, so dismiss listeners can read it. On failure the dialog stays
         * open with a generic error.
         */
        void completeOperation() {
            if(thisTavolo != null) {
                if(dbHandler.spostaContoBancoNelTavolo(NumeroConto, thisTavolo, contoCheck)) {
                    TavoloDestinazione = thisTavolo;
                    thisTavolo.setnConto(contoCheck);
                    thisTavolo.setLockedCurrentConto(true);
                    dbHandler.updateLockedTavolo(thisTavolo);

                    Sala sala = dbHandler.getSalaById(thisTavolo.getIdSala());
                    PianificazioneListini pianificazioneListini = dbHandler.getPianificazioneCurrent(sala.getId());
                    // A current price-list plan overrides the room's list when they differ: room
                    // list 3 with planned list 5 gives 5, and no plan gives 3.
                    int idListino = pianificazioneListini != null && sala.getIdListino() != pianificazioneListini.getIdListino() ? pianificazioneListini.getIdListino() : sala.getIdListino();

                    // When the moved items use another price list the user may re-price them to
                    // idListino; either answer closes the dialog.
                    if(dbHandler.checkDifferentListinoMovRisto(thisTavolo.getId(),thisTavolo.getIdSala(),contoCheck, idListino)) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), getString(R.string.warning), getString(R.string.reloadListini, dbHandler.getListinoById(idListino).getDescrizione()));
                        confirmDialog.setPositiveButton(R.string.yes, view -> {
                            dbHandler.updateListinoMovimenti(thisTavolo.getId(), thisTavolo.getIdSala(), contoCheck, idListino);
                            dismiss();
                        });
                        confirmDialog.setNegativeButton(R.string.no, view -> {
                            dismiss();
                        });
                        confirmDialog.show();
                    } else {
                        dismiss();
                    }

                    // The print job starts right away, without waiting for the price-list answer.
                    if (pc.getOpSpostaTavolo() == 1) {
                        new PrintSpostaTavoloWorker(getMContext(), cassiere, pc, TavoloDestinazione, null, contoCheck).execute();
                    }
                } else {
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
                }
            }
        }
    }
}
