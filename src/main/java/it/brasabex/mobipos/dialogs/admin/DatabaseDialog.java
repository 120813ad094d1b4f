/*
 * Runs an admin dialog for database upkeep: the cashier ticks checkboxes naming groups of data to
 * wipe, picks date ranges for period deletions, or starts a forced database upgrade, a file move,
 * a counter reset or an electronic-voucher realignment. onCreate first hides the controls that the
 * activation modules, till point and cashier do not allow, then sends most buttons through one
 * shared click listener. The heavy work runs in four AsyncTask inner classes. Each one shows a
 * progress dialog in onPreExecute, calls DBHandler or a controller in doInBackground, and reports
 * success or a generic error in onPostExecute. All of them use the dialog's dbHandler, and the
 * dialog's cassiere is passed to every MainLogger entry they write.
 */
package it.brasabex.mobipos.dialogs.admin;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.controllers.UIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.database.DBHelper;
import it.brasabex.mobipos.dialogs.MaterialDatePickerDialog;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.dialogs.ftpa.ResetContatoreFatturaDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.model.ModelloBP;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.epayments.argentea.ReallinamentoBPEWorker;
import it.brasabex.utilslibrary.DateController;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Dialog built on BasicDialog. Its view fields are filled by bindView, and onCreate wires
 * visibility and listeners onto them, so a new control needs both a lookup in bindView and
 * handling in onCreate.
 */
public class DatabaseDialog extends BasicDialog {

    private ImageButton btnAnnulla, btnConferma, btnFileChange, btnUpgrade;
    private GridLayout gridDb;
    /**
     * One checkbox per data group that can be wiped, plus chkMovimentiPeriodo. That box does not
     * join the batch wipe; ticking it opens a date picker for a period deletion.
     */
    private CheckBox chkTabProdotti, chkTabAliquote, chkTabConfigurazioni, chkTabPromo, chkTabOperazioniCassa, chkTabFidelityCard, chkRaggruppamentoPulsanti, chkCategorieMerceologiche, chkSottoCategorieMerceologiche,
            chkTabFatture, chkTabClienti, chkTabListini, chkTabUom, chkContatori, chkTabPulsantiPreferiti, chkTavoli, chkSale, chkCamerieri, chkStpComande, chkVarianti, chkCommenti, chkMovimentiScontriniTotali, chMovimentiScontriniParziali,
            chkMovimentiPeriodo, chkComunicazioni, chkMovimentiNonCompletati, chkAzzeraChiusureTelematiche, chkCommentiPersonalizzati, chkVariantiPersonalizzate;
    /**
     * Operator who opened the dialog. It drives which buttons are shown and is passed to every
     * MainLogger entry the workers write.
     */
    private final Cassiere cassiere;
    /**
     * Shared database singleton. Every wipe and period deletion in the workers goes through it.
     */
    private final DBHandler dbHandler;
    /**
     * Activation data, read once here; onCreate checks which modules are enabled.
     */
    private final ActivationObject ao;
    /**
     * Action buttons, each opening its own flow rather than the batch wipe. btDeleteAsporto gets
     * its own listener instead of the shared one.
     */
    private Button reimpostaVendutoDaSincronizzare, reimpostaContatore, resetDematerializzazioneBP, operazioneGlory, btDeleteAsporto;
    /**
     * Till point configuration, read once here. onCreate uses it for the receipt series, drawer
     * configuration, ECR model and electronic-voucher settings.
     */
    private final PuntoCassa pc;

    /**
     * Only stores collaborators. No view exists yet, so every widget work is left to onCreate.
     */
    public DatabaseDialog(Context context, Cassiere cassiere) {
        super(context);
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(context);
        this.ao = MobiPOSApplication.getAo(context);
        this.pc = MobiPOSApplication.getPc(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The rest of onCreate reads the view fields that bindView fills, so those fields must
        // already be bound when this call returns.
        super.onCreate(savedInstanceState, R.layout.dialog_database);

        //modulo ristorazione
        if(!ao.isModuloRistorazione()) {
            // Without the restaurant module, the eight restaurant-related boxes are set to GONE. A
            // GONE view cannot be tapped, so those boxes stay unchecked and their flags reach the
            // batch wipe as false.
            chkTavoli.setVisibility(View.GONE);
            chkSale.setVisibility(View.GONE);
            chkCamerieri.setVisibility(View.GONE);
            chkStpComande.setVisibility(View.GONE);
            chkVarianti.setVisibility(View.GONE);
            chkCommenti.setVisibility(View.GONE);
            chkCommentiPersonalizzati.setVisibility(View.GONE);
            chkVariantiPersonalizzate.setVisibility(View.GONE);
        }

        //Vengono mostrati i pulsanti in base al permesso
        reimpostaContatore.setVisibility(View.GONE);
        // Both buttons start hidden and are shown again only when their own checks pass below, so
        // the default is to deny.
        resetDematerializzazioneBP.setVisibility(View.GONE);
        // The counter reset appears in two cases. One is an operator who can both print invoices
        // and edit invoice counters. The other is a till point with a non-empty receipt series and
        // an operator with fiscal-closing rights. For example, getStampaFattura true with
        // getModificaContatoriFattura false gives no button unless the second case holds.
        if((cassiere.getStampaFattura() && cassiere.getModificaContatoriFattura()) || (!pc.getSerieScontrino().isEmpty() && cassiere.isChiusuraFiscale()))
            reimpostaContatore.setVisibility(View.VISIBLE);
        // With no drawer configuration, the drawer operation button is hidden, so its dialog is
        // never opened from here.
        if(pc.getDrawerConfiguration()==null)
            operazioneGlory.setVisibility(View.GONE);

        // The telematic-closures box is shown only when the till point's ECR id maps to a known
        // model and that model answers true to isFiscalAxon. An unknown id gives null and keeps it
        // hidden.
        chkAzzeraChiusureTelematiche.setVisibility(View.GONE);
        ModelloEcr me = ModelloEcr.getModelloByID(pc.getIdModelloEcr());
        // The null check comes first because getModelloByID can return null for an id it does not
        // know.
        if(me != null && me.isFiscalAxon()) {
            chkAzzeraChiusureTelematiche.setVisibility(View.VISIBLE);
        }

        // The realignment button needs three things at once: electronic-voucher settings present,
        // the voucher module enabled, and the voucher model equal to one of the two ModelloBP
        // constants tested here. The null check comes first, so a missing config never reaches
        // getModelloBP.
        if(pc.getArgenteaAmoneyBPE()!=null && ao.isModuloBuoniPastoElettronici() && (pc.getArgenteaAmoneyBPE().getModelloBP().equals(ModelloBP.VERIFONE) || pc.getArgenteaAmoneyBPE().getModelloBP().equals(ModelloBP.BUONO_CHIARO)))
            resetDematerializzazioneBP.setVisibility(View.VISIBLE);

        // One listener serves the upgrade, cancel, drawer, file move, counter, realignment, resync
        // and confirm buttons, telling them apart by view id.
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()){
                // The forced upgrade is guarded by a password prompt checked against
                // MobiposController's secret code. The worker starts only from that prompt's
                // callback.
                case R.id.dataUpgrade -> UIController.createCustomPasswordDialog(getMContext(), R.string.forceUpgrageDB, MobiposController.getCodiceSegreto(), v1 -> new UpgradeTableWorker(getMContext()).execute()).show();
                case R.id.databaseAnnulla -> dismiss();
                case R.id.btOperazioneGlory -> new OperationGloryDialog(getMContext()).show();
                // The file move uses the same password gate as the upgrade, with a different
                // message.
                case R.id.fileChange -> UIController.createCustomPasswordDialog(getMContext(), R.string.moveFileFromOld, MobiposController.getCodiceSegreto(), v12 -> new MoveFileWorker(getMContext()).execute()).show();
                case R.id.reimpostaContatore -> new ResetContatoreFatturaDialog(getMContext(), cassiere).show();
                // The realignment asks for a confirmation first. Cancel passes a null listener, so
                // it only closes the prompt.
                case R.id.resetDematerializzazioneBP -> {
                    ConfirmDialog dm = new ConfirmDialog(getMContext());
                    dm.setTitle(R.string.warning);
                    dm.setSubtitle(R.string.doResetProgessivodematerilizzazione);
                    dm.setPositiveButton(R.string.yesnext, v13 -> new ReallinamentoBPEWorker(getMContext(), cassiere).execute());
                    dm.setNegativeButton(R.string.cancel, null);
                    dm.show();
                }
                // After the password, a range picker asks which sales to mark for resync. The
                // chosen dates go to contrassegnaVendutoDaSincronizzare on the calling thread, and
                // its boolean result picks the success or error message.
                case R.id.reimpostaVendutoDaSincronizzare -> UIController.createCustomPasswordDialog(getMContext(), R.string.setVendutoToResync, MobiposController.getCodiceSegreto(), v1 -> {
                    MaterialDatePickerDialog materialDatePicker = new MaterialDatePickerDialog(getContext(), getString(R.string.selectVendutoSetToResync),
                            ((AppCompatActivity) getMContext()).getSupportFragmentManager());
                    materialDatePicker.setOnPositiveButtonClickListener(selection -> {
                        // The pattern is fetched when the range is confirmed. The period-box flow
                        // below fetches it when the box is ticked.
                        SimpleDateFormat sdf = DateController.getInstance(getMContext()).getCurrentPatternData();
                        // The picker's selection holds two epoch-millisecond values. Each becomes
                        // a Date, is formatted in the current display pattern, and is then
                        // converted to the international form the database methods take.
                        Date first = new Date(selection.first), second = new Date(selection.second);
                        String from = sdf.format(first), to = sdf.format(second);
                        if (dbHandler.contrassegnaVendutoDaSincronizzare(DateController.getInstance(getMContext()).toInternationalData(from), DateController.getInstance(getMContext()).toInternationalData(to)))
                            MessageController.generateMessage(getMContext(), DialogType.SUCCESS, R.string.vendutoSetToResync);
                        else
                            MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.generic_error);
                    });
                    materialDatePicker.show();
                }).show();
                // Confirm button for the batch wipe. If none of the 28 boxes is ticked, the dialog
                // just closes, with no prompt and no worker.
                case R.id.databaseSeleziona -> {
                    if (!(chkTabProdotti.isChecked() || chkTabAliquote.isChecked() || chkTabConfigurazioni.isChecked() || chkTabPromo.isChecked() || chkTabOperazioniCassa.isChecked() || chkTabFidelityCard.isChecked() ||
                            chkRaggruppamentoPulsanti.isChecked() || chkCategorieMerceologiche.isChecked() || chkSottoCategorieMerceologiche.isChecked() || chkTabFatture.isChecked() || chkTabClienti.isChecked()
                            || chkTabListini.isChecked() || chkTabUom.isChecked() || chkContatori.isChecked() || chkTavoli.isChecked() || chkSale.isChecked() || chkVarianti.isChecked() || chkCamerieri.isChecked() || chkCommenti.isChecked() ||
                            chkStpComande.isChecked() || chkMovimentiScontriniTotali.isChecked() || chMovimentiScontriniParziali.isChecked() || chkTabPulsantiPreferiti.isChecked() || chkVariantiPersonalizzate.isChecked() || chkCommentiPersonalizzati.isChecked()
                            || chkComunicazioni.isChecked() || chkAzzeraChiusureTelematiche.isChecked() || chkMovimentiNonCompletati.isChecked()))
                        this.dismiss();
                    else {
                        ConfirmDialog dm = new ConfirmDialog(getMContext());
                        dm.setTitle(R.string.warning);
                        // The subtitle gets an extra warning only when the incomplete-movements
                        // box is ticked.
                        dm.setSubtitle(getString(R.string.d_25) + (chkMovimentiNonCompletati.isChecked() ? getString(R.string.warningMovCompletati) : ""));
                        dm.setPositiveButton(R.string.yesnext, v1 -> {
                            // The flags are passed by position. Their order must match the
                            // EreaseTableWorker constructor exactly, because a swapped pair would
                            // wipe the wrong table. They are read when Yes is pressed, not when
                            // Confirm was pressed.
                            EreaseTableWorker worker = new EreaseTableWorker(getMContext(), chkTabProdotti.isChecked(), chkTabAliquote.isChecked(), chkTabConfigurazioni.isChecked(), chkTabPromo.isChecked(), chkTabOperazioniCassa.isChecked(),
                                    chkTabFidelityCard.isChecked(), chkRaggruppamentoPulsanti.isChecked(), chkTabFatture.isChecked(), chkTabClienti.isChecked(), chkTabListini.isChecked(), chkTabUom.isChecked(),
                                    chkContatori.isChecked(), chkTavoli.isChecked(), chkSale.isChecked(), chkCamerieri.isChecked(), chkVarianti.isChecked(), chkCommenti.isChecked(), chkStpComande.isChecked(),
                                    chkMovimentiScontriniTotali.isChecked(), chMovimentiScontriniParziali.isChecked(), chkTabPulsantiPreferiti.isChecked(), chkCategorieMerceologiche.isChecked(),
                                    chkSottoCategorieMerceologiche.isChecked(), chkCommentiPersonalizzati.isChecked(), chkVariantiPersonalizzate.isChecked(), chkComunicazioni.isChecked(), chkAzzeraChiusureTelematiche.isChecked(),
                                    chkMovimentiNonCompletati.isChecked());
                            worker.execute();
                        });
                        dm.setNegativeButton(R.string.cancel, null);
                        dm.show();
                    }
                }
            }
        };

        // btDeleteAsporto is not in this list; its listener is set separately below.
        btnFileChange.setOnClickListener(onClickListener);
        btnConferma.setOnClickListener(onClickListener);
        btnUpgrade.setOnClickListener(onClickListener);
        operazioneGlory.setOnClickListener(onClickListener);
        btnAnnulla.setOnClickListener(onClickListener);
        reimpostaContatore.setOnClickListener(onClickListener);
        reimpostaVendutoDaSincronizzare.setOnClickListener(onClickListener);
        resetDematerializzazioneBP.setOnClickListener(onClickListener);
        // Ticking the period box opens a range picker, and confirming it starts an invoice-sales
        // deletion for that range. Cancelling the picker unticks the box. Unticking fires this
        // listener again with isChecked false, which does nothing, so no loop arises.
        chkMovimentiPeriodo.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                // The display pattern is captured here, when the box is ticked, and reused inside
                // the positive callback.
                SimpleDateFormat sdf = DateController.getInstance(getMContext()).getCurrentPatternData();
                MaterialDatePickerDialog materialDatePicker = new MaterialDatePickerDialog(getContext(), getString(R.string.selectPeriod), ((AppCompatActivity) getMContext()).getSupportFragmentManager());
                materialDatePicker.setOnPositiveButtonClickListener(selection -> {
                    Date first = new Date(selection.first), second = new Date(selection.second);
                    String from = sdf.format(first), to = sdf.format(second);
                    new EreaseFromPeriod(getMContext(), DateController.getInstance(getMContext()).toInternationalData(from), DateController.getInstance(getMContext()).toInternationalData(to), EreaseType.VENBAN_FATTURE).execute();
                });
                // Cancelling the picker unticks the box, so it does not stay ticked with nothing
                // deleted.
                materialDatePicker.setOnNegativeButtonClickListener(view -> chkMovimentiPeriodo.setChecked(false));
                materialDatePicker.show();
            }
        });
        // The takeaway deletion adds a second confirmation after the range is picked. Nothing is
        // deleted until both the picker and the ConfirmDialog are accepted.
        btDeleteAsporto.setOnClickListener(v -> {
            SimpleDateFormat sdf = DateController.getInstance(getMContext()).getCurrentPatternData();
            MaterialDatePickerDialog materialDatePicker = new MaterialDatePickerDialog(getContext(), getString(R.string.selectPeriod), ((AppCompatActivity) getMContext()).getSupportFragmentManager());
            materialDatePicker.setOnPositiveButtonClickListener(selection -> {
                ConfirmDialog cf = new ConfirmDialog(getMContext(), R.string.warning, R.string.confirmDeleteAsporto);
                cf.setPositiveButton(R.string.confirm, v1 -> {
                    // The dates are converted only after the second confirmation, using the
                    // selection captured by the outer callback.
                    Date first = new Date(selection.first), second = new Date(selection.second);
                    String from = sdf.format(first), to = sdf.format(second);
                    new EreaseFromPeriod(getMContext(), DateController.getInstance(getMContext()).toInternationalData(from), DateController.getInstance(getMContext()).toInternationalData(to), EreaseType.ASPORTO).execute();
                });
                cf.setNegativeButton(R.string.cancel, null);
                cf.show();
            });
            // No cancel action is needed here, since no checkbox has to be reset.
            materialDatePicker.setOnNegativeButtonClickListener(null);
            materialDatePicker.show();
        });

        // Runs last, after all visibility and listener setup, and is handed the grid that holds
        // the dialog's controls.
        MobiposController.RemoveFunctionByGrid(gridDb);
    }

    @Override
    public void bindView() {
        btnAnnulla = findViewById(R.id.databaseAnnulla);
        btnConferma = findViewById(R.id.databaseSeleziona);
        gridDb = findViewById(R.id.gridDb);
        btnUpgrade = findViewById(R.id.dataUpgrade);
        reimpostaVendutoDaSincronizzare = findViewById(R.id.reimpostaVendutoDaSincronizzare);
        resetDematerializzazioneBP = findViewById(R.id.resetDematerializzazioneBP);
        operazioneGlory = findViewById(R.id.btOperazioneGlory);
        reimpostaContatore = findViewById(R.id.reimpostaContatore);

        chkTabAliquote = findViewById(R.id.chkTabAliquote);
        chkRaggruppamentoPulsanti = findViewById(R.id.chkRaggruppamenti);
        chkCategorieMerceologiche = findViewById(R.id.chkCategorieMerceologiche);
        chkSottoCategorieMerceologiche = findViewById(R.id.chkSottoCategorieMerceologiche);
        chkTabClienti = findViewById(R.id.chkTabClienti);
        chkTabConfigurazioni = findViewById(R.id.chkTabConfigurazioni);
        chkTabFatture = findViewById(R.id.chkTabFatture);
        chkTabFidelityCard = findViewById(R.id.chkFidelityCard);
        chkTabListini = findViewById(R.id.chkTabListini);
        chkTabOperazioniCassa = findViewById(R.id.chkTabOperazioni);
        chkTabProdotti = findViewById(R.id.chkTabProdotti);
        chkTabPromo = findViewById(R.id.chkTabPromo);
        chkTabUom = findViewById(R.id.chkTabUOM);
        chkContatori = findViewById(R.id.chkTabContatori);
        chkTabPulsantiPreferiti = findViewById(R.id.chkTabPreferiti);
        chkTavoli = findViewById(R.id.chkTabTavoli);
        chkSale = findViewById(R.id.chkTabSale);
        chkCamerieri = findViewById(R.id.chkTabCamerieri);
        chkStpComande = findViewById(R.id.chkTabStpComande);
        chkVarianti = findViewById(R.id.chkTabVarianti);
        chkCommentiPersonalizzati = findViewById(R.id.chkCommentiPersonalizzati);
        chkVariantiPersonalizzate = findViewById(R.id.chkVariantiPersonalizzate);
        chkCommenti = findViewById(R.id.chkTabCommenti);
        chkMovimentiScontriniTotali = findViewById(R.id.chkTabMovimentiScontriniTotali);
        chMovimentiScontriniParziali = findViewById(R.id.chkTabMovimentiScontriniParziali);
        chkMovimentiPeriodo = findViewById(R.id.chkMovimentiPeriodo);
        btDeleteAsporto = findViewById(R.id.btDeleteAsporto);
        chkComunicazioni = findViewById(R.id.chkComunicazioni);
        chkMovimentiNonCompletati = findViewById(R.id.chkMovimentiNonCompletati);
        btnFileChange = findViewById(R.id.fileChange);
        chkAzzeraChiusureTelematiche = findViewById(R.id.chkChiusureTelematiche);
    }

    /**
     * Chooses which period deletion EreaseFromPeriod runs: invoice sales or takeaway orders.
     */
    private enum EreaseType {
        VENBAN_FATTURE,
        ASPORTO;
    }

    /**
     * Re-runs the database upgrade in the background. It returns true only when the upgrade and
     * the success log both complete without an exception.
     */
    private class UpgradeTableWorker extends AsyncTask<Void, Boolean, Boolean> {

        private CustomProgressDialog pd;
        private final Context mContext;

        public UpgradeTableWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            // AsyncTask calls onPreExecute on the UI thread before doInBackground, so pd is always
            // set by the time onPostExecute reads it.
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingOperation);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The writable database comes from the shared handler, so the upgrade works on the
                // same connection the rest of the app uses.
                SQLiteDatabase db = dbHandler.getWritableDatabase();

                // The two version numbers are fixed, so every run passes the same pair whatever
                // the current schema is.
                DBHelper.upgradeDatabase(db, mContext, 2000, 2001);

                MainLogger.getInstance(mContext).writeLog(cassiere, "RIAGGIORNAMENTO DATABASE DALLA VERSIONE 2000 COMPLETATO");
                return true;
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                MainLogger.getInstance(mContext).writeLog(cassiere, "RIAGGIORNAMENTO DATABASE DALLA VERSIONE 2000 - " + ex.getMessage() + " - " + Arrays.toString(ex.getStackTrace()));
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean results) {
            // The isShowing check avoids dismissing a dialog that is already gone.
            if(pd.isShowing())
                pd.dismiss();
            // On success the message asks for an app reload, because the changed schema is only
            // picked up after a restart.
            if(results)
                MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.reloadAppAfterEdit);
            else
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
        }
    }

    /**
     * Moves stored files from the old directory to the new one in the background. The result is
     * the controller's own boolean, and an exception becomes false.
     */
    private class MoveFileWorker extends AsyncTask<Void, Boolean, Boolean> {

        private CustomProgressDialog pd;
        private final Context mContext;

        public MoveFileWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingOperation);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The start is logged before the move, so a crash during it still leaves a trace
                // of the attempt.
                MainLogger.getInstance(mContext).writeLog(cassiere, "SPOSTAMENTO DATI DA VECCHIA DIR A NUOVA");
                return FileManagerController.getInstance(mContext).moveFolderFromInternalStorage();
            }catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                MainLogger.getInstance(mContext).writeLog(cassiere, "SPOSTAMENTO DATI DA VECCHIA DIR A NUOVA ERRORE  "+ex.getMessage()+" - "+ Arrays.toString(ex.getStackTrace()));
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean results) {
            if(pd.isShowing())
                pd.dismiss();

            // The outcome is logged on the UI thread after the dialog closes, for both true and
            // false results.
            MainLogger.getInstance(mContext).writeLog(cassiere, "SPOSTAMENTO DATI DA VECCHIA DIR A NUOVA COMPLETATA - RES : "+results);
            if(results)
                MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.reloadAppAfterEdit);
            else
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
        }
    }

    /**
     * Wipes, in one background pass, every data group whose flag is true. The 28 flags are copied
     * once in the constructor, so the ticked state at Yes time is fixed for the whole run.
     */
    private class EreaseTableWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private CustomProgressDialog pd;
        private final boolean ereaseAliquote, ereaseUom, ereasePromo, ereaseRaggruppamenti, ereaseCategorieMerceologiche, ereaseSottoCategorieMerceologiche, ereaseProdotti, ereaseTavoli, ereaseSale, ereaseCamerieri, ereaseVarianti, ereaseCommenti,
                ereaseStpComande, ereaseMovimentiScontriniTotali, ereasePulsantiPreferiti, ereaseCommentiPersonalizzati, ereaseVariantiPersonalizzate, ereaseComunicazioni,
                ereaseChiusureTelematiche, ereaseMovimentiNonCompletati, ereaseClienti, ereaseFatture,
                ereaseFidelity, ereaseListini, ereaseOperazioni, ereaseMovimentiScontriniParziali, ereaseConfigurazioni, ereaseContatori;

        /**
         * Positional boolean parameters. The caller in onCreate passes the checkbox states in
         * exactly this order, so any change here needs the same change there.
         */
        public EreaseTableWorker(Context mContext, boolean ereaseProdotti, boolean ereaseAliquote, boolean ereaseConfigurazioni, boolean ereasePromo, boolean ereaseOperazioni, boolean ereaseFidelity,
                                 boolean ereaseRaggruppamenti, boolean ereaseFatture, boolean ereaseClienti, boolean ereaseListini, boolean ereaseUom, boolean ereaseContatori, boolean ereaseTavoli, boolean ereaseSale,
                                 boolean ereaseCamerieri, boolean ereaseVarianti, boolean ereaseCommenti, boolean ereaseStpComande,
                                 boolean ereaseMovimentiScontriniTotali, boolean ereaseMovimentiScontriniParziali, boolean ereasePulsantiPreferiti, boolean ereaseCategorieMerceologiche, boolean ereaseSottoCategorieMerceologiche,
                                 boolean ereaseCommentiPersonalizzati, boolean ereaseVariantiPersonalizzate, boolean ereaseComunicazioni, boolean ereaseChiusureTelematiche, boolean ereaseMovimentiNonCompletati){
            this.mContext = mContext;
            this.ereaseMovimentiNonCompletati = ereaseMovimentiNonCompletati;
            this.ereaseAliquote = ereaseAliquote;
            this.ereaseRaggruppamenti = ereaseRaggruppamenti;
            this.ereaseCategorieMerceologiche = ereaseCategorieMerceologiche;
            this.ereaseSottoCategorieMerceologiche = ereaseSottoCategorieMerceologiche;
            this.ereaseClienti = ereaseClienti;
            this.ereaseConfigurazioni = ereaseConfigurazioni;
            this.ereaseFatture = ereaseFatture;
            this.ereaseFidelity = ereaseFidelity;
            this.ereaseListini = ereaseListini;
            this.ereaseOperazioni = ereaseOperazioni;
            this.ereaseProdotti = ereaseProdotti;
            this.ereasePromo = ereasePromo;
            this.ereaseUom = ereaseUom;
            this.ereaseContatori = ereaseContatori;
            this.ereaseTavoli = ereaseTavoli;
            this.ereaseSale = ereaseSale;
            this.ereaseCamerieri = ereaseCamerieri;
            this.ereaseVarianti = ereaseVarianti;
            this.ereaseCommenti = ereaseCommenti;
            this.ereaseStpComande = ereaseStpComande;
            this.ereaseMovimentiScontriniParziali = ereaseMovimentiScontriniParziali;
            this.ereaseMovimentiScontriniTotali = ereaseMovimentiScontriniTotali;
            this.ereasePulsantiPreferiti = ereasePulsantiPreferiti;
            this.ereaseCommentiPersonalizzati = ereaseCommentiPersonalizzati;
            this.ereaseVariantiPersonalizzate = ereaseVariantiPersonalizzate;
            this.ereaseComunicazioni = ereaseComunicazioni;
            this.ereaseChiusureTelematiche = ereaseChiusureTelematiche;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingOperation);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Collects the name of each group wiped so far, each followed by a comma. The success
            // log and the error log both report it.
            String log = "";
            try{
                // Groups are wiped in this fixed order, whatever the checkbox layout. Processing
                // stops at the first exception, and any group after the failing one is left
                // untouched.
                if (ereaseAliquote) {
                    dbHandler.azzeraAliquote();
                    log = log + "Aliquote" + ",";
                }
                if (ereaseUom) {
                    dbHandler.azzeraUom();
                    log = log + "Unità di misura" + ",";
                }
                if (ereaseChiusureTelematiche) {
                    dbHandler.azzeraChiusureTelematiche();
                    log = log + "Chiusure telematiche" + ",";
                }
                if (ereasePromo) {
                    dbHandler.azzeraPromo();
                    log = log + "Promozioni" + ",";
                }
                if (ereaseProdotti) {
                    dbHandler.azzeraProdotti();
                    log = log + "Prodotti" + ",";
                }
                if (ereasePulsantiPreferiti) {
                    dbHandler.azzeraPulsantiPreferiti();
                    log = log + "Pulsanti preferiti" + ",";
                }
                if (ereaseRaggruppamenti) {
                    dbHandler.azzeraRaggruppamenti();
                    log = log + "Raggruppamenti" + ",";
                }
                if (ereaseCategorieMerceologiche) {
                    dbHandler.azzeraCategorieMerceologiche();
                    log = log + "Categorie merceologiche" + ",";
                }
                if (ereaseSottoCategorieMerceologiche) {
                    dbHandler.azzeraSottoCategorieMerceologiche();
                    log = log + "Sottocategorie merceologiche" + ",";
                }
                if (ereaseClienti) {
                    // Unlike the other wipes, azzeraClienti takes an argument; it is always passed
                    // true here.
                    dbHandler.azzeraClienti(true);
                    log = log + "Clienti" + ",";
                }
                if (ereaseComunicazioni) {
                    dbHandler.azzeraComunicazioni();
                    log = log + "Comunicazioni" + ",";
                }
                if (ereaseFatture) {
                    dbHandler.azzeraFatture();
                    log = log + "Fatture" + ",";
                }
                if (ereaseFidelity) {
                    dbHandler.azzeraFidelity();
                    log = log + "Fidelity" + ",";
                }
                if (ereaseListini) {
                    dbHandler.azzeraListini();
                    log = log + "Listini" + ",";
                }
                if (ereaseOperazioni) {
                    dbHandler.azzeraOperazioni();
                    log = log + "Operazioni" + ",";
                }
                if (ereaseContatori) {
                    dbHandler.azzeraContatori();
                    log = log + "Contatori" + ",";
                }
                if (ereaseConfigurazioni){
                    dbHandler.azzeraConfigurazioni();
                    log = log + "Configurazioni" + ",";
                }
                if (ereaseTavoli) {
                    dbHandler.azzeraTavoli();
                    log = log + "Tavoli" + ",";
                }
                if (ereaseCommenti) {
                    dbHandler.azzeraCommenti();
                    log = log + "Commenti" + ",";
                }
                if (ereaseCommentiPersonalizzati) {
                    dbHandler.azzeraCommentiPersonalizzati();
                    log = log + "Commenti personalizzati" + ",";
                }
                if (ereaseVarianti) {
                    dbHandler.azzeraVarianti();
                    log = log + "Varianti" + ",";
                }
                if (ereaseVariantiPersonalizzate) {
                    dbHandler.azzeraVariantiPersonalizzate();
                    log = log + "Varianti personalizzate" + ",";
                }
                if (ereaseSale) {
                    dbHandler.azzeraSale();
                    log = log + "Sale" + ",";
                }
                if (ereaseCamerieri) {
                    dbHandler.azzeraCamerieri();
                    log = log + "Camerieri" + ",";
                }
                if (ereaseStpComande) {
                    dbHandler.azzeraStpComande();
                    log = log + "Comande" + ",";
                }
                if (ereaseMovimentiScontriniTotali) {
                    dbHandler.azzeraMovimentiScontriniTotali();
                    log = log + "Movimenti scontrini totali" + ",";
                }
                if (ereaseMovimentiScontriniParziali) {
                    dbHandler.azzeraMovimentiScontriniParziali();
                    log = log + "Movimenti scontrini parziali" + ",";
                }
                // This label already includes its comma inside the literal, so it follows the same
                // format as the other steps.
                if(ereaseMovimentiNonCompletati) {
                    dbHandler.azzeraNonCompletati();
                    log = log + "Movimenti non completati,";
                }
                // The trailing comma is cut off before logging. With Prodotti and Clienti ticked,
                // log becomes "Prodotti,Clienti," and the entry ends with "Prodotti,Clienti".
                MainLogger.getInstance(mContext).writeLog(cassiere, "AZZERAMENTO TABELLE COMPLETATO : " + log.substring(0, log.length() - 1));
                // True means every selected wipe ran without an exception.
                return true;
            }catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                // the first table may fail before anything is appended to the log
                String done = log.isEmpty() ? "" : log.substring(0, log.length() - 1);
                // The error entry lists the groups finished before the failure, then the exception
                // message and stack trace.
                MainLogger.getInstance(mContext).writeLog(cassiere, "AZZERAMENTO TABELLE ERRORE : "+done+" - "+ex.getMessage()+" - "+ Arrays.toString(ex.getStackTrace()));
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean results) {
            if(pd.isShowing())
                pd.dismiss();

            // Success again asks for an app reload, since the wiped data may still be held in
            // memory elsewhere.
            if(results)
                MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.reloadAppAfterEdit);
            else
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
        }
    }

    /**
     * Deletes one kind of data within a date range. dal and al are the range bounds already
     * converted to the international format.
     */
    private class EreaseFromPeriod extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private CustomProgressDialog pd;
        private final String dal, al;
        private final EreaseType ereaseType;

        public EreaseFromPeriod(Context mContext, String dal, String al, EreaseType ereaseType){
            this.mContext = mContext;
            this.dal = dal;
            this.al = al;
            this.ereaseType = ereaseType;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.azzeraMov);
            // The progress message shows both range bounds in the format the worker was given.
            pd.setMessage(getString(R.string.deleteMovPeriod, dal, al));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try{
                // Each arrow case runs only its own block; there is no fall-through between the
                // two types.
                switch (ereaseType) {
                    case VENBAN_FATTURE -> {
                        // The operator log is written only after the deletion call returns, so a
                        // failure leaves no success entry.
                        dbHandler.azzeraVenbanFatture(dal, al);
                        MainLogger.getInstance(mContext).writeLog(cassiere, "AZZERAMENTO FATTURE COMPLETATO NEL PERIODO " + dal + " - " + al);
                    }   case ASPORTO -> {
                        dbHandler.azzeraAsporto(dal, al);
                        MainLogger.getInstance(mContext).writeLog(cassiere, "AZZERAMENTO ASPORTO COMPLETATO NEL PERIODO " + dal + " - " + al);
                    }
                }
                return true;
            }catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean results) {
            if(pd.isShowing())
                pd.dismiss();

            if(results)
                MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.azzeramentoSuccess);
            else
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);

            // The period box is unticked after every run, whatever the type or result. The
            // listener ignores false, so this does not reopen the picker. Takeaway runs also pass
            // through here, even though they never tick the box.
            chkMovimentiPeriodo.setChecked(false);
        }
    }

}
