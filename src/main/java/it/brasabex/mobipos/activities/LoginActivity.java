/*
 * Runs the PIN login screen of the point-of-sale app. On creation it reloads the activation,
 * device and shop configuration in the background, sets the splash image and starts each
 * background service that configuration enables, while an on-screen numeric keypad builds the
 * password. Submitting runs a second background task that waits for any running sync, looks up the
 * cashier by the typed code and checks the configured fiscal printer for pending closures,
 * rounding mode and untransmitted files. On success a chain of dialogs runs in order, each
 * dismissal starting the next, and the chain ends by opening the room view or the counter table.
 * The workers fill the shared fields ao, pc, pv and cassiere, declared outside this class, before
 * the later steps read them.
 */
package it.brasabex.mobipos.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.service.ServiceCommunication;
import it.brasabex.library.printerlibrary.rch.RchHidleStatus;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.ActivityController;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.controllers.SyncController;
import it.brasabex.mobipos.dialogs.ComunicazioniDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.epayments.argentea.ArgenteaController;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.Comunicazione;
import it.brasabex.mobipos.models.ItemFiscaleStampa;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.models.model.ModelloPos;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.printers.epson.EpsonFP81IIPrinter;
import it.brasabex.mobipos.printers.rch.RCHPrinter;
import it.brasabex.mobipos.services.BillSharedService;
import it.brasabex.mobipos.services.LocalBackupService;
import it.brasabex.mobipos.services.MobiposOrderService;
import it.brasabex.mobipos.services.MobiposPhoneService;
import it.brasabex.mobipos.services.OperatoriService;
import it.brasabex.mobipos.services.PrecontoRequestService;
import it.brasabex.mobipos.services.SyncService;
import it.brasabex.mobipos.services.TasksService;
import it.brasabex.mobipos.services.drawers.CimaService;
import it.brasabex.mobipos.services.drawers.GloryService;
import it.brasabex.mobipos.services.kiosk.MobiKioskService;
import it.brasabex.mobipos.services.monitorproduzione.MonitorProduzioneService;
import it.brasabex.mobipos.services.puntipreparazione.PuntiPreparazioneService;
import it.brasabex.mobipos.services.sale.SaleService;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class LoginActivity extends GenericActivity {

    /**
     * Used by the startup worker to build the path of the optional custom splash image.
     */
    private FileManagerController fileManagerController;
    /**
     * Holds the code typed on the keypad. The keypad is the input path used here, and the text is
     * trimmed before each edit and before it is submitted.
     */
    private EditText edPassword;
    private AppCompatButton buttonOne;
    private AppCompatButton buttonTwo;
    private AppCompatButton buttonThree;
    private AppCompatButton buttonFour;
    private AppCompatButton buttonFive;
    private AppCompatButton buttonSix;
    private AppCompatButton buttonSeven;
    private AppCompatButton buttonEight;
    private AppCompatButton buttonNine;
    private AppCompatButton buttonZero;
    private ImageButton btnBackspace;
    private ImageButton btnLogin;
    private TextView txtInsertPassword;
    private TextView labelPassword;
    /**
     * Background image, chosen in the startup worker from the restaurant module flag or a custom
     * splash file.
     */
    private ImageView bgLogin;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle bundle) {
        // The layout variant depends on needToRotateWyCash. Both layouts must define every view id
        // that bindView looks up.
        super.onCreate(bundle, MobiposController.needToRotateWyCash() ? R.layout.l500_login_layout : R.layout.login_layout);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Clears the stored logged-in cashier off the UI thread, so no cashier stays marked as
        // logged in while the login screen is shown.
        new Thread(() -> dbHandler.updateWriteCassiereLogged(null, null)).start();
        hideNavigationBar();
        // Reloads configuration and starts services asynchronously. A login submitted before this
        // worker finishes may still find pv or pc null and return -2.
        new StartLoginWorker(this).execute();
        fileManagerController = FileManagerController.getInstance(LoginActivity.this);
        // One listener serves all keypad buttons. Digit buttons fall to the default branch and
        // append their view tag, so each digit button needs a tag holding its digit.
        View.OnClickListener OnClickVirtualTastier = v -> {

            switch (v.getId()) {
                case R.id.buttonBackspace:
                    // Removes the last character while more than one trimmed character remains;
                    // otherwise it clears the field. For example, "123" becomes "12", and "1"
                    // becomes "".
                    if (edPassword.getText().toString().trim().length() > 1)
                        edPassword.setText(edPassword.getText().toString().substring(0, edPassword.getText().toString().length() - 1));
                    else
                        edPassword.setText("");
                    break;
                case R.id.signin:
                    // An empty code shows the same warning as an unknown code and never starts the
                    // login worker.
                    if (edPassword.getText().toString().trim().isEmpty()) {
                        MessageController.generateMessage(LoginActivity.this, DialogType.WARNING, getResources().getString(R.string.warning), getResources().getString(R.string.login_str2));
                        edPassword.setText("");
                    } else
                        new DoLoginWorker(LoginActivity.this, edPassword.getText().toString().trim()).execute();
                    break;
                default:
                    edPassword.setText(edPassword.getText().toString().trim() + v.getTag());
                    break;
            }
            // Keeps the cursor at the end after every edit, so the next appended digit shows in
            // order.
            edPassword.setSelection(edPassword.getText().toString().trim().length());
        };
        btnBackspace.setOnClickListener(OnClickVirtualTastier);
        btnLogin.setOnClickListener(OnClickVirtualTastier);
        buttonZero.setOnClickListener(OnClickVirtualTastier);
        buttonNine.setOnClickListener(OnClickVirtualTastier);
        buttonEight.setOnClickListener(OnClickVirtualTastier);
        buttonSeven.setOnClickListener(OnClickVirtualTastier);
        buttonSix.setOnClickListener(OnClickVirtualTastier);
        buttonFive.setOnClickListener(OnClickVirtualTastier);
        buttonFour.setOnClickListener(OnClickVirtualTastier);
        buttonThree.setOnClickListener(OnClickVirtualTastier);
        buttonTwo.setOnClickListener(OnClickVirtualTastier);
        buttonOne.setOnClickListener(OnClickVirtualTastier);
    }

    @Override
    protected void bindView() {
        // Every field assigned here is used unguarded in onCreate and the workers, so each id must
        // exist in both login layouts.
        txtInsertPassword = findViewById(R.id.txtInsertPassword);
        labelPassword = findViewById(R.id.labelPassword);
        edPassword = findViewById(R.id.password);
        btnLogin = findViewById(R.id.signin);
        buttonOne = findViewById(R.id.buttonOne);
        buttonTwo = findViewById(R.id.buttonTwo);
        buttonThree = findViewById(R.id.buttonThree);
        buttonFour = findViewById(R.id.buttonFour);
        buttonFive = findViewById(R.id.buttonFive);
        buttonSix = findViewById(R.id.buttonSix);
        buttonSeven = findViewById(R.id.buttonSeven);
        buttonEight = findViewById(R.id.buttonEight);
        buttonNine = findViewById(R.id.buttonNine);
        buttonZero = findViewById(R.id.buttonZero);
        btnBackspace = findViewById(R.id.buttonBackspace);
        bgLogin = findViewById(R.id.bgLogin);
    }

    /**
     * Warns when the licence end date is within 30 whole days of today. A missing or blank end
     * date skips the check, and parse failures are only logged.
     */
    private void CheckLicenceDialog(ActivationObject ao) {
        try {
            if (ao == null || ao.getEndDate() == null || ao.getEndDate().trim().isEmpty())
                return;
            SimpleDateFormat sdf = DateController.getInternationalPatternData();
            Date d1 = sdf.parse(ao.getEndDate());
            Date d2 = sdf.parse(DateController.internTodayDate());
            // Because the difference is absolute, an end date up to 30 days in the past also
            // triggers the warning. A date 10 days ahead gives gg = 10 and shows the message with
            // 10.
            long diff = Math.abs(d1.getTime() - d2.getTime());
            // The conversion truncates, so 30 days and 23 hours still counts as 30.
            long gg = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            if (gg <= 30) MessageController.generateMessage(LoginActivity.this,
                        DialogType.WARNING,
                        getResources().getString(R.string.warning),
                        getString(R.string.scadenzaLicenza, gg));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }

    /**
     * Each service is started only when its configuration flag or licensed module is on, and in
     * most cases only if its static isAlive flag says it is not already running. This keeps
     * repeated logins from starting duplicates. It reads ao, pc and pv without null checks, so it
     * is only called after the startup worker confirms all three loaded.
     */
    private void startService() {
        if (pv.getGestioneOperatori() && !OperatoriService.isAlive)
            startService(new Intent(this, OperatoriService.class));

        if (pc.getFunzionePreconto() == 2 && !PrecontoRequestService.isAlive)
            startService(new Intent(this, PrecontoRequestService.class));

        if (pv.getCondividiConti() && !BillSharedService.isAlive)
            startService(new Intent(this, BillSharedService.class));

        // Refreshes the application-wide people-counter cache from the database, clearing it first
        // so entries are not duplicated.
        if (pc.isServiceContaPersone()) {
            MobiPOSApplication.clearContaPersone();
            MobiPOSApplication.addAllContaPersone(dbHandler.getContaPersone());
        }

        if (pc.getLocalBackup() && !LocalBackupService.isAlive)
            startService(new Intent(this, LocalBackupService.class));

        // Starts the cash drawer service that matches the configured drawer model. Models not
        // listed here start nothing.
        if (pc.getDrawerConfiguration() != null) {
            switch (pc.getDrawerConfiguration().getModelloCassetto()) {
                case GLORY_CI5:
                case GLORY_CI10:
                    if (!GloryService.isAliveAllThread) startService(new Intent(this, GloryService.class));
                    break;
                case CIMA:
                    // Unlike the other services, this one is started with no isAlive check.
                    startService(new Intent(this, CimaService.class));
                    break;
            }
        }

        // Trial activations never start the sync and task services.
        if (!ao.isTrial()) {
            if (!SyncService.isAlive) startService(new Intent(this, SyncService.class));
            if (!TasksService.isAlive) startService(new Intent(this, TasksService.class));
        }

        if (ao.isModuloRistorazione() && pc.getServerRing() && !MobiposPhoneService.isAlive)
            startService(new Intent(this, MobiposPhoneService.class));
        if (ao.isModuloRistorazione() && pc.getServerAndroid() && !MobiposOrderService.isAlive)
            startService(new Intent(this, MobiposOrderService.class));

        if (ao.isModuloPuntiPreparazione() && pc.isServizioPuntiPreparazione() && !PuntiPreparazioneService.isAlive)
            startService(new Intent(this, PuntiPreparazioneService.class));

        if (ao.isModuloMonitorProduzione() && !MonitorProduzioneService.isAlive)
            startService(new Intent(this, MonitorProduzioneService.class));

        if (ao.isModuloRistorazione() && pv.isCondividiSale() && !SaleService.isAlive)
            startService(new Intent(this, SaleService.class));

        if (ao.isModuloKiosk() && !MobiKioskService.isAlive)
            startService(new Intent(this, MobiKioskService.class));
    }

    /**
     * Second link of the post-login chain. It shows the pending telematic transmission notice when
     * needed, and the notice's callback continues to StepOne.
     */
    private void CHeckChiusureNonTrasmesse(boolean showDialogNonTrasmesse, ActivationObject ao, LinkedList<Comunicazione> comunicazioni) {
        if (showDialogNonTrasmesse)
            MessageController.generateMessage(LoginActivity.this, DialogType.INFO, R.string.warning, R.string.trasmissioneTelematciheToSend, view -> StepOne(ao, comunicazioni));
        else
            StepOne(ao, comunicazioni);
    }

    /**
     * First link of the post-login chain. The rounding warning, if any, must be acknowledged
     * before the transmission notice appears.
     */
    private void CheckStampanteArrotondamento(boolean arrotondamentoStampante, boolean showDialogNonTrasmesse, ActivationObject ao, LinkedList<Comunicazione> comunicazioni) {
        if (arrotondamentoStampante)
            MessageController.generateMessage(LoginActivity.this, DialogType.WARNING, R.string.warning, R.string.arrotondamentoAttivo, view -> CHeckChiusureNonTrasmesse(showDialogNonTrasmesse, ao, comunicazioni));
        else
            CHeckChiusureNonTrasmesse(showDialogNonTrasmesse, ao, comunicazioni);
    }

    /**
     * Shows unread communications for the cashier and moves on to goNext only when that dialog is
     * dismissed. With none, it goes straight on.
     */
    private void StepOne(ActivationObject ao, LinkedList<Comunicazione> comunicazioni) {
        if (comunicazioni != null && !comunicazioni.isEmpty()) {
            ComunicazioniDialog di = new ComunicazioniDialog(this, comunicazioni, cassiere, true);
            di.setOnDismissListener(dialogInterface -> goNext(ao));
            di.show();
        } else
            goNext(ao);
    }

    /**
     * Final step: logs the cashier and builds the default counter table with fixed numeric fields,
     * using the "banco" label.
     */
    private void goNext(ActivationObject ao) {
        MainLogger.getInstance(this).writeLog("Utente Loggato : " + cassiere.getNominativo() + " Identificativo : " + cassiere.getId());
        final Tavolo t = new Tavolo(0,
                getResources().getString(R.string.banco),
                0,
                0,
                0,
                1,
                0,
                0,
                0,
                0,
                0);
        // Gives the counter table a unique order reference before it is passed to the next
        // activity.
        t.setRiferimentoComanda(MobiposController.checkUniqIDTavolo(this, t, t.getnConto()));
        // The rooms lookup hits the database, so the branch choice runs on a worker thread. The
        // room view opens only with the restaurant module, the start-in-room option and at least
        // one room for this shop and cashier; otherwise the table view opens.
        new Thread(() -> {
            if (ao.isModuloRistorazione() && pc.avvioRistorazioneSala() && !dbHandler.getAllSale(ao.getIdPuntoVendita(), cassiere).isEmpty())
                ActivityController.goTo(this, createIntent(GestioneSaleActivity.class, t));
            else
                runOnUiThread(() -> ActivityController.goTo(this, createIntent(TavoloActivity.class, t)));
        }).start();
    }

    /**
     * Create Intent.
     *
     * @param cls Class starting Intent
     * @param t   Current Table
     * @return Intent with come_from_login true
     */
    @Override
    protected Intent createIntent(Class<?> cls, Tavolo t) {
        // Marks every intent built by this screen so the target activity can tell it was opened
        // straight from login.
        Intent next = super.createIntent(cls, t);
        next.putExtra("come_from_login", true);
        return next;
    }

    /**
     * Create Intent.
     *
     * @param cls Class starting Intent
     * @return Intent with come_from_login true
     */
    @Override
    protected Intent createIntent(Class<?> cls) {
        // Same marker for intents that carry no table.
        Intent next = super.createIntent(cls);
        next.putExtra("come_from_login", true);
        return next;
    }

    private void hideNavigationBar() {
        try {
            // Lets the window extend past the system bar limits. Errors are logged and do not stop
            // the screen.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the window flag whenever focus returns, for example after a dialog closes.
        if (hasFocus)
            hideNavigationBar();
    }

    /**
     * Startup worker. It shows a progress dialog, reloads configuration off the UI thread, reports
     * through a single progress value whether all three configuration objects loaded, and then
     * decides whether to bypass the keypad.
     */
    class StartLoginWorker extends AsyncTask<Void, Boolean, Void> {
        private final Context mContext;
        private CustomProgressDialog pd;

        public StartLoginWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread. It only touches views and starts services when ao, pc and pv
            // all loaded, since both steps read them.
            if (values[0]) {
                if (ao.isModuloRistorazione())
                    bgLogin.setImageDrawable(getResources().getDrawable(R.drawable.mbgristo, getTheme()));
                else
                    bgLogin.setImageDrawable(getResources().getDrawable(R.drawable.mbg, getTheme()));

                // A custom splash replaces the default only if custom.jpg exists in the storage
                // base path. Otherwise the module-based default is applied again.
                if (ao.isCustomSplash()) {
                    File baseImage = new File(fileManagerController.getStorageBasePath() + "custom.jpg");
                    if (baseImage.exists())
                        bgLogin.setImageDrawable(Drawable.createFromPath(baseImage.getAbsolutePath()));
                    else if (ao.isModuloRistorazione())
                        bgLogin.setImageDrawable(getResources().getDrawable(R.drawable.mbgristo, getTheme()));
                    else
                        bgLogin.setImageDrawable(getResources().getDrawable(R.drawable.mbg, getTheme()));
                }
                startService();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.dismiss();
            // Only trial activations act here. With a cashier already found, the app skips the
            // keypad and opens the counter table directly. Without one, only the licence expiry
            // check runs. Non-trial activations stay on the keypad.
            if (ao.isTrial()) {
                if (cassiere != null) {
                    final Tavolo t = new Tavolo(0,
                            getResources().getString(R.string.banco),
                            0,
                            0,
                            0,
                            1,
                            0,
                            0,
                            0,
                            0,
                            0);
                    t.setRiferimentoComanda(MobiposController.checkUniqIDTavolo(mContext, t, t.getnConto()));
                    ActivityController.goTo(LoginActivity.this, createIntent(TavoloActivity.class, t));
                } else
                    CheckLicenceDialog(ao);
            }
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
        protected Void doInBackground(Void... voids) {
            // Activation, device and shop configuration are reloaded in this order. pc must be
            // loaded before the payment terminal check below.
            ao = MobiPOSApplication.resetAo(mContext);
            pc = MobiPOSApplication.resetPc(mContext);
            // Writes the payment terminal ini file only when at least one terminal of the two
            // listed models is configured.
            if (pc != null && !pc.getPosCfBy(ModelloPos.VERIFONE_VX, ModelloPos.INGENICO_TELIUM).isEmpty())
                new ArgenteaController(pc).writeArgenteaMoneticaIni();
            pv = MobiPOSApplication.resetPv(mContext);
            boolean status = pc != null && ao != null && pv != null;
            // Publishing the status hands the UI work to onProgressUpdate while the cashier lookup
            // continues in the background.
            publishProgress(status);
            dbHandler.updateWriteCassiereLogged(null, null);
            // Looks up the cashier for the fixed code "1". The result is what onPostExecute uses
            // to decide on the trial bypass.
            cassiere = dbHandler.getCassiereSync(0, "1", false);
            return null;
        }
    }

    /**
     * Login worker. Its result is 0 on success, -4 for an unknown code and -2 for missing
     * configuration or any unexpected error. The flags and communications it collects are read in
     * onPostExecute after the background work is done.
     */
    private class DoLoginWorker extends AsyncTask<Void, Integer, Integer> {
        private final Context mContext;
        private final String txtPassword;
        private CustomProgressDialog pd;
        /**
         * Unread communications for the logged cashier, loaded only on the success path.
         */
        private LinkedList<Comunicazione> comunicazioni;
        /**
         * Set when the printer reports fiscal files still to transmit and the alert option is on.
         */
        private boolean showDialogNonTrasmesse;
        /**
         * Set when the printer rounds while the configured rounding type is not 1.
         */
        private boolean arrotondamentoStampante;

        public DoLoginWorker(Context context, String password) {
            this.mContext = context;
            this.txtPassword = password;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.verifypassword);
            pd.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Codes 0 to 3 pick fixed messages. Any other value is shown as a count in the
            // telematic transmission message.
            switch (values[0]) {
                case 0:
                    pd.setMessage(R.string.loadingcloseFiscal);
                    break;
                case 1:
                    pd.setMessage(R.string.syncLoading);
                    break;
                case 2:
                    pd.setMessage(R.string.verifypassword);
                    break;
                case 3:
                    pd.setMessage(R.string.verifyService);
                    break;
                default:
                    pd.setMessage(mContext.getString(R.string.telematicTrasmission, values[0]));
                    break;
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            SF20Printer spx20 = null;
            try {
                // Short fixed delay before the checks, so the progress dialog is shown first.
                Thread.sleep(500L);

                if (SyncController.getOperation() != null) {
                    publishProgress(1);
                    // A sync is running, so the login waits on the status object until the sync
                    // has ended. The message shows the sync state and then switches back to
                    // password verification.
                    synchronized (SyncController.getStatusUpdate()) {
                        while (SyncController.getOperation() != null)
                            SyncController.getStatusUpdate().wait();
                    }
                    publishProgress(2);
                }

                // Clears table locks left from earlier sessions, for the restaurant module only.
                if (ao.isModuloRistorazione()) dbHandler.clearLockedTavoli();

                // Resets the flags so a retry after a failed login does not carry over earlier
                // results.
                showDialogNonTrasmesse = false;
                arrotondamentoStampante = false;
                cassiere = dbHandler.getCassiereSync(0, txtPassword, false);
                MobiposController.ClearCallIncoming(mContext);
                // An unknown code is checked before configuration, so a wrong password always
                // gives -4 even when pv or pc is missing.
                if (cassiere == null) return -4;
                else if (pv == null || pc == null) return -2;
                //Controllo stampante
                ModelPrinter mp = pc.getModelloEcr();
                // Printer errors inside this block are logged and swallowed, so login still
                // succeeds when the printer cannot be reached.
                if (mp.isConfigured()) {
                    try {
                        //noinspection IncompleteSwitch
                        switch ((ModelloEcr) mp.getModello()) {
                            case RCHPRINTF:
                                RchHidleStatus status = RCHPrinter.getInstance(mContext, mp).NoWorkingPeriod();
                                // A reported non-working period of 1 makes the login run a Z
                                // report on this printer before continuing.
                                if (status.getNoWorkingPeriod() == 1) {
                                    RCHPrinter.getInstance(mContext, mp).ZReport();
                                }
                                if (status.getNumeroFilePendenti() > 0 && pc.getAlertTrasmissioniTelematiche())
                                    showDialogNonTrasmesse = true;
                                break;
                            case EPSONFP81:
                                if (EpsonFP81IIPrinter.getInstance(mContext, mp).NoWorkingPeriod() == 1) {
                                    EpsonFP81IIPrinter.getInstance(mContext, mp).ZReport();
                                }

                                if (pc.isXml70()) {
                                    // The rounding check runs only with the Xml70 option on.
                                    boolean hasRoundingMethod = EpsonFP81IIPrinter.getInstance(mContext, mp).hasRoundingMethod();
                                    if (pc.getTipoArrotondamento() != 1 && hasRoundingMethod)
                                        arrotondamentoStampante = true;
                                }

                                if (pc.getAlertTrasmissioniTelematiche())
                                    if (EpsonFP81IIPrinter.getInstance(mContext, mp).GetNumberOfRTFilesToSend() > 0)
                                        showDialogNonTrasmesse = true;
                                break;
                            case AXONSERVICE:
                                publishProgress(3);
                                // Polls every 100 ms until the fiscal service is bound, asking it
                                // to connect on each pass. There is no timeout, so the worker
                                // waits here as long as the service stays unbound.
                                while (ServiceCommunication.getIstance() == null || !ServiceCommunication.getIstance().ismBound()) {
                                    Thread.sleep(100L);
                                    if (ServiceCommunication.getIstance() != null)
                                        ServiceCommunication.getIstance().connectService();
                                    MainLogger.getInstance(mContext).writeLog("FiscalCoreService - ATTENDO STAMPANTE");
                                }
                            // AXONSERVICE has no break above, so once bound it runs the same
                            // checks as these two models.
                            case AXONSF20:
                            case AXONDCRFISCAL:
                                spx20 = new SF20Printer(mContext, mp);
                                spx20.instanceAxon();
                                try {
                                    spx20.getInstance().checkPrinterStatus();
                                } catch (AxonMicrelecProtocolException ex) {
                                    // An inactive-period status means a fiscal closure is due, so
                                    // it is printed here and the Digital SC flag is stored for the
                                    // printer's IP address. Any other protocol error is rethrown
                                    // to the catch below.
                                    if (AxonMicrelecReplyPacketData.isInactivePeriod(ex.getReplyPacketData().getStatus())) {
                                        publishProgress(0);
                                        spx20.getInstance().printChiusuraFiscale();
                                        ItemFiscaleStampa.setValueDigitalSc(mContext, 1, pc.getIpAddress());
                                    } else throw ex;
                                }

                                boolean isG100 = spx20.getInstance().getIsG100();
                                // Non-G100 printers: if ",/10" is refused with status -120, send ",/11" and store the Digital SC flag
                                if (!isG100) {
                                    try {
                                        spx20.getInstance().writeCommand(",/10");
                                    } catch (AxonMicrelecProtocolException ex) {
                                        if (ex.getReplyPacketData().getStatus() == -120) {
                                            spx20.getInstance().writeCommand(",/11");
                                            ItemFiscaleStampa.setValueDigitalSc(mContext, 1, pc.getIpAddress());
                                        }
                                    }
                                }

                                if (pc.isXml70()) {
                                    Thread.sleep(200);
                                    // The reply is split on "/" and the fourth field is read as
                                    // the rounding method. A reply whose fourth field is 1, with a
                                    // configured rounding type other than 1, sets the rounding
                                    // warning.
                                    String info = spx20.getInstance().writeCommand(",/96").getReceivedString();
                                    String[] roundGetInfo = info.split("/");
                                    int methodRound = Integer.parseInt(roundGetInfo[3]);
                                    if (methodRound == 1 && pc.getTipoArrotondamento() != 1)
                                        arrotondamentoStampante = true;
                                }

                                if (pc.getAlertTrasmissioniTelematiche()) {
                                    // The fourth "/" field of this reply is parsed as a count. Any
                                    // value above 0 flags untransmitted files. A short reply
                                    // throws and is caught as a communication error.
                                    String response = spx20.getInstance().writeCommand(",/13/").getReceivedString().trim();
                                    String[] resps = response.split("/");
                                    spx20.getInstance().writeCommand("v/");
                                    String nFiscaleZero = resps[3];
                                    if (Integer.parseInt(nFiscaleZero) > 0)
                                        showDialogNonTrasmesse = true;
                                }
                                break;
                        }
                    } catch (AxonMicrelecProtocolException e) {
                        // Protocol errors log the printer's raw reply, while any other failure
                        // logs a generic message.
                        MainLogger.getInstance(mContext).writeLog("LOGIN CHECK FISCAL PRINTER - " + e.getReplyPacketData().getReceivedString());
                    } catch (Exception e) {
                        MainLogger.getInstance(mContext).writeLog("LOGIN CHECK FISCAL PRINTER - PRINTER COMMUNICATION ERROR");
                    }
                }
                // Runs only after the printer checks, so communications are loaded for the cashier
                // who just logged in.
                comunicazioni = dbHandler.getComunicazioniByIdCassiere(cassiere.getId());
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return -2;
            } finally {
                // Disconnects the Axon printer on every exit path once it was created, including
                // early returns and errors.
                if (spx20 != null) spx20.getInstance().disconnect();
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer res) {
            // Any other result, including -2, only closes the progress dialog and leaves the
            // keypad as it was.
            if (pd != null && pd.isShowing()) pd.dismiss();
            switch (res) {
                case 0:
                    // Starts the post-login dialog chain that ends in goNext.
                    CheckStampanteArrotondamento(arrotondamentoStampante, showDialogNonTrasmesse, ao, comunicazioni);
                    break;

                case -4:
                    MessageController.generateMessage(mContext, DialogType.WARNING, getResources().getString(R.string.warning), getResources().getString(R.string.login_str2));
                    edPassword.setText("");
                    break;
            }
        }
    }
}
