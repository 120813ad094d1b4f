/*
 * Activates this device as a point-of-sale till on a background thread, then performs the first
 * full data download before the activation is stored. doInBackground posts the activation request,
 * builds the ActivationObject from the reply and the caller's choices, and asks the sync service
 * for a checksum and revision counters. It then downloads a zip, checks its MD5 against that
 * checksum and hands it to SyncController.syncByFile, which is also given a callback for
 * advertising files. The background step only fills fields (ao, lastMD5, the revision counters)
 * and returns an integer code. onPostExecute then runs on the UI thread, reads those fields,
 * persists them on success and maps every other code to an error dialog.
 */
package it.brasabex.mobipos.workers;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.SplashScreen;
import it.brasabex.mobipos.controllers.ActivityController;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.controllers.SyncController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.ISyncADV;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.LastUpdate;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Integer result codes are the only channel from background to UI: 200 and 0 mean success,
 * negative values and HTTP codes select an error message in onPostExecute.
 */
public class SigninWorker extends AsyncTask<Void, String, Integer> {

    /**
     * Must be an Activity, because onPostExecute casts it to one to open the splash screen; it is
     * also used for the dialog, resources and device id.
     */
    private final Context mContext;
    /**
     * Only compared with null: a non-null value tells dbHandler that this activation replaces an
     * existing one.
     */
    private final ActivationObject oldActivation;
    private final String authCode;
    private final int idPuntoVenditaSelezionato;
    private final int idPuntoCassaSelezionato;
    private final int moduloRistorazione;
    private final int moduloFidelity;
    private final int moduloKiosk;
    private final int moduloMagazzino;
    /**
     * Base URL for the request headers, the sync call and every file download; the activation
     * request itself goes to MobiAPIController.ACTIVATION_ENDPOINT instead.
     */
    private final String EndPoint;
    private final int moduloPresentationDisplay;
    private final int moduloEStore;
    private final int moduloBuoniPastoElettronici;
    private final int moduloPagamentiElettronici;
    private final int moduloValoriNutrizionali;
    private final DBHandler dbHandler;
    private final FileManagerController fileManagerController;
    private CustomProgressDialog pd;
    /**
     * Built in doInBackground from the activation reply and read in onPostExecute; it stays null
     * on any path that returns before the activation succeeds.
     */
    private ActivationObject ao;
    private String dbName;
    /**
     * Holds the server checksum, not the locally computed MD5; onPostExecute stores it in the
     * LastUpdate row.
     */
    private String lastMD5;
    private long lastRevZone;
    /**
     * Revision counters from the sync/all reply, written in doInBackground and copied into the
     * LastUpdate row by onPostExecute.
     */
    private long lastRevValoriNutrizionali;
    private long lastRevContenitoriPreparazione;
    private long lastRevTipologie;
    private long lastRevAdvsScheduling;
    private long lastRevAdvs;
    private long lastRevKitchenMonitorsProducts;
    private long lastRevKitchenMonitors;
    private long lastRevComunicazioni;
    private long lastRevCausaliScarto;
    private long lastRevSottoCategorieMerceologiche;
    private long lastRevCategorieMerceologiche;
    private long lastRevStpProdotti;
    private long lastRevTavoli;
    private long lastRevSale;
    private long lastRevVarianti;
    private long lastRevCommenti;
    private long lastRevCamerieri;
    private long lastRevIntestazioni;
    private long lastRevPromoArticoli;
    private long lastRevPromo;
    private long lastRevPagamenti;
    private final int moduloKitchenMonitors;
    private final int moduloMonitorProduzione;
    private final int moduloPuntiPreparazione;
    /**
     * The lstRev fields follow the same pattern as the lastRev fields; only the prefix differs.
     */
    private long lstRevNegozi;
    private long lstRevProdotti;
    private long lstRevCassieri;
    private long lstRevUom;
    private long lstRevListini;
    private long lstRevIva;
    private long lstRevCategorie;
    private long lstRevCasse;
    private long lstRevFidelity;
    private long lstRevClienti;
    private long lastRevStpComande;
    private long lstrevEliminaCode;

    /**
     * Holds the caller's till selection and module flags unchanged, and gets the database and file
     * helpers through their getInstance methods.
     */
    public SigninWorker(Context c, ActivationObject oldAO, String authCode, int idPuntoVendita, int idPuntoCassa, int moduloRistorazione, int moduloFidelity, int moduloMagazzino, String endPoint, int moduloPresentationDisplay, int moduloEStore, int moduloPagamentiElettronici, int moduloBuoniPastoElettronici, int moduloKitchenMonitors, int moduloKiosk, int moduloMonitorProduzione, int moduloPuntiPreparazione, String dbName, int moduloValoriNutrizionali) {
        this.mContext = c;
        this.oldActivation = oldAO;
        this.authCode = authCode;
        this.idPuntoVenditaSelezionato = idPuntoVendita;
        this.idPuntoCassaSelezionato = idPuntoCassa;
        this.moduloRistorazione = moduloRistorazione;
        this.moduloFidelity = moduloFidelity;
        this.moduloKiosk = moduloKiosk;
        this.moduloMagazzino = moduloMagazzino;
        this.EndPoint = endPoint;
        this.moduloPresentationDisplay = moduloPresentationDisplay;
        this.moduloEStore = moduloEStore;
        this.moduloBuoniPastoElettronici = moduloBuoniPastoElettronici;
        this.moduloPagamentiElettronici = moduloPagamentiElettronici;
        this.moduloValoriNutrizionali = moduloValoriNutrizionali;
        this.dbHandler = DBHandler.getInstance(c);
        this.dbName = dbName;
        // Zeroing the counters means any revision the sync reply does not supply for a disabled
        // module is saved as 0. lastRevStpComande and lstrevEliminaCode are not listed but start
        // at 0 as Java field defaults.
        lastRevZone = 0;
        lastRevValoriNutrizionali = 0;
        lastRevContenitoriPreparazione = 0;
        lastRevTipologie = 0;
        lastRevAdvsScheduling = 0;
        lastRevAdvs = 0;
        lastRevKitchenMonitorsProducts = 0;
        lastRevKitchenMonitors = 0;
        lastRevComunicazioni = 0;
        lastRevCausaliScarto = 0;
        lastRevSottoCategorieMerceologiche = 0;
        lastRevCategorieMerceologiche = 0;
        lastRevStpProdotti = 0;
        lastRevTavoli = 0;
        lastRevSale = 0;
        lastRevVarianti = 0;
        lastRevCommenti = 0;
        lastRevCamerieri = 0;
        lastRevIntestazioni = 0;
        lastRevPromoArticoli = 0;
        lastRevPromo = 0;
        lastRevPagamenti = 0;
        lstRevNegozi = 0;
        lstRevProdotti = 0;
        lstRevCassieri = 0;
        lstRevUom = 0;
        lstRevListini = 0;
        lstRevIva = 0;
        lstRevCategorie = 0;
        lstRevCasse = 0;
        lstRevFidelity = 0;
        lstRevClienti = 0;
        this.moduloKitchenMonitors = moduloKitchenMonitors;
        this.moduloMonitorProduzione = moduloMonitorProduzione;
        this.moduloPuntiPreparazione = moduloPuntiPreparazione;
        this.fileManagerController = FileManagerController.getInstance(c);
    }

    /**
     * Runs on the UI thread before doInBackground, so pd exists by the time publishProgress
     * messages arrive.
     */
    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.activation_str3);
        pd.show();
    }

    /**
     * Every publishProgress call in this class passes a single string, so only values[0] is shown.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        pd.setMessage(values[0]);
    }

    /**
     * Runs off the UI thread; it must not touch views directly, so all status text goes through
     * publishProgress.
     */
    @Override
    protected Integer doInBackground(Void... params) {
        try {
            String deviceID = Utils.getDeviceId(mContext);

            JSONObject param = new JSONObject();
            // A null header map stops the run early with -3, which onPostExecute shows as
            // activation_str42.
            Map headers = MobiAPIController.getHeaders(EndPoint);
            if (headers == null)
                return -3;

            // Body of the activation request: a fixed platform value, the entered auth code, this
            // device's id and the chosen database name.
            param.put("platform", "0");
            param.put("authCode", authCode);
            param.put("deviceId", deviceID);
            param.put("dbName", dbName);

            // The activation call is made without the headers map; its HTTP status is returned
            // unchanged when it is not 200, so 403, 404 and 429 reach their own messages in
            // onPostExecute.
            HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(MobiAPIController.ACTIVATION_ENDPOINT + "/api/web-service.php/punto-cassa/activation/new", param, null);
            int code = response.getHttpCode();
            if (code == 200) {
                JSONObject jObj = response.getJsonObject();
                // Server fields (name, company, customer id, trial flag, splash flag, licence end)
                // are merged with the caller's selections and today's date. Any missing key makes
                // getString or getInt throw JSONException, which ends the run with 500.
                ao = new ActivationObject(
                        jObj.getString("name"),
                        jObj.getString("surname"),
                        jObj.getString("ragioneSociale"),
                        jObj.getInt("customerId"),
                        idPuntoVenditaSelezionato,
                        idPuntoCassaSelezionato,
                        jObj.getInt("isTrial"),
                        moduloRistorazione,
                        jObj.getInt("customSplash"),
                        jObj.getString("fineLicenza"),
                        DateController.internTodayDate(),
                        authCode,
                        moduloFidelity,
                        moduloMagazzino,
                        EndPoint,
                        0,
                        moduloPresentationDisplay,
                        moduloEStore,
                        moduloPagamentiElettronici,
                        moduloBuoniPastoElettronici,
                        moduloKitchenMonitors,
                        moduloKiosk,
                        "",
                        moduloMonitorProduzione,
                        moduloPuntiPreparazione,
                        dbName,
                        "",
                        0,
                        0,
                        moduloValoriNutrizionali,
                        "");

                publishProgress(mContext.getResources().getString(R.string.activation_str4));
                JSONObject jParam = new JSONObject();

                // The custom splash image is optional: any failure here is only logged, and
                // activation continues without it.
                if (ao.isCustomSplash()) {
                    try {
                        // The image is fetched as customer id plus ".jpg" from the splash path and
                        // always saved as custom.jpg under the storage base path.
                        URL url = new URL(EndPoint + MobiAPIController.WREMOTE_SPLASH_FILE + ao.getClId() + ".jpg");
                        url.openConnection().connect();
                        InputStream input = new BufferedInputStream(url.openStream(), 8192);
                        OutputStream output = new FileOutputStream(fileManagerController.getStorageBasePath() + "custom.jpg");

                        byte[] data = new byte[1024];
                        int count;
                        // Copies in 1 KB chunks until read returns -1 at end of stream; count
                        // bytes are written each time because the last chunk may be partial.
                        while ((count = input.read(data)) != -1)
                            output.write(data, 0, count);

                        output.flush();
                        output.close();
                        input.close();
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                }

                // Not called here: it is passed to syncByFile, which supplies a JSON object with a
                // "files" array whose entries carry Filename and AdvsId. Each file lands in the
                // advertising directory under a subfolder named after its AdvsId.
                ISyncADV isyncADV = data -> {
                    JSONArray files = data.getJSONArray("files");
                    for (int i = 0; i < files.length(); i++) {
                        JSONObject fileJSONData = files.getJSONObject(i);
                        publishProgress("Download Advertising " + fileJSONData.getString("Filename") + " ...");
                        File advDir = new File(fileManagerController.getAdvsDir());
                        // mkdir creates only one level, so the parent advertising directory is
                        // made before the per-AdvsId subfolder.
                        if (!advDir.exists())
                            advDir.mkdir();

                        File advDirID = new File(fileManagerController.getAdvsDir() + fileJSONData.getLong("AdvsId"));
                        if (!advDirID.exists())
                            advDirID.mkdir();

                        // A failure on one file is logged and the loop moves on to the next, so
                        // one bad download does not stop the rest.
                        try {
                            File advFile = new File(advDirID, fileJSONData.getString("Filename"));
                            // The canonical path must stay inside the AdvsId folder. A Filename
                            // such as "../x.jpg" resolves outside it and is rejected before any
                            // download starts.
                            if (!advFile.getCanonicalPath().startsWith(advDirID.getCanonicalPath() + File.separator))
                                throw new IOException("Invalid file name: " + fileJSONData.getString("Filename"));

                            URL url = new URL(EndPoint + MobiAPIController.WREMOTE_SYNC_DATA_FILE + ao.getClId() + "/Advs/" + fileJSONData.getLong("AdvsId") + "/" + fileJSONData.getString("Filename"));
                            url.openConnection().connect();
                            InputStream input = new BufferedInputStream(url.openStream(), 8192);
                            OutputStream output = new FileOutputStream(advFile);

                            byte[] data2 = new byte[1024];
                            int count;
                            while ((count = input.read(data2)) != -1)
                                output.write(data2, 0, count);

                            output.flush();
                            output.close();
                            input.close();
                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                    }
                };

                // The sync request sends the activation's database name under the authCode key,
                // and copies the X-Token header value into the body.
                jParam.put("authCode", ao.getDbName());
                jParam.put("token", headers.get("X-Token"));
                jParam.put("idPuntoVendita", String.valueOf(ao.getIdPuntoVendita()));
                jParam.put("idPuntoCassa", String.valueOf(ao.getIdPuntoCassa()));
                jParam.put("customerId", String.valueOf(ao.getClId()));
                jParam.put("version", String.valueOf(1));
                jParam.put("locale", Locale.getDefault());
                JSONObject jFirst = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(EndPoint + "/ws/punto-cassa-api.php/sync/all", jParam, headers).getJsonObject();
                // A null body or a reply without checksum ends the run with -23, shown as a server
                // error.
                if (jFirst != null && jFirst.has("checksum")) {
                    String checksum = jFirst.getString("checksum");
                    // Counters read with getLong here are required: a missing key throws
                    // JSONException and the run returns 500.
                    lstRevClienti = jFirst.getLong("rev_clienti");
                    lstRevFidelity = jFirst.getLong("rev_fidelity");
                    lstRevCasse = jFirst.getLong("rev_casse");
                    lstRevCategorie = jFirst.getLong("rev_categorie");
                    lstRevIva = jFirst.getLong("rev_iva");
                    lstRevListini = jFirst.getLong("rev_listini");
                    lstRevUom = jFirst.getLong("rev_uom");
                    lstRevCassieri = jFirst.getLong("rev_cassieri");
                    lstRevProdotti = jFirst.getLong("rev_prodotti");
                    lstRevNegozi = jFirst.getLong("rev_negozi");
                    lastRevPagamenti = jFirst.getLong("rev_pagamenti");
                    lastRevIntestazioni = jFirst.getLong("rev_intestazioni");
                    lastRevCategorieMerceologiche = jFirst.getLong("rev_catmerceologica");
                    lastRevSottoCategorieMerceologiche = jFirst.getLong("rev_sottocatmerceologica");
                    lastRevCausaliScarto = jFirst.getLong("rev_causali_scarto");
                    lstrevEliminaCode = jFirst.getLong("revEliminaCode");
                    lastRevValoriNutrizionali = jFirst.getLong("revValoriNutrizionali");

                    // Module flags decide which counters are read. For example, with
                    // moduloRistorazione equal to 0 the restaurant counters keep their constructor
                    // value 0 and are stored that way.
                    if (moduloPresentationDisplay == 1) {
                        lastRevAdvs = jFirst.getLong("rev_advs");
                        lastRevAdvsScheduling = jFirst.getLong("rev_advs_scheduling");
                    }

                    lastRevComunicazioni = jFirst.getLong("rev_comunicazioni");
                    lastRevPromo = jFirst.getLong("rev_promo");
                    lastRevPromoArticoli = jFirst.getLong("rev_promo_articoli");

                    if (moduloRistorazione == 1) {
                        // revZone and revStpComande are optional even for restaurants; has() falls
                        // back to 0 instead of throwing.
                        lastRevZone = jFirst.has("revZone") ?jFirst.getLong("revZone") : 0;
                        lastRevCamerieri = jFirst.getLong("rev_camerieri");
                        lastRevCommenti = jFirst.getLong("rev_commenti");
                        lastRevVarianti = jFirst.getLong("rev_varianti");
                        lastRevSale = jFirst.getLong("rev_sale");
                        lastRevTavoli = jFirst.getLong("rev_tavoli");
                        lastRevStpProdotti = jFirst.getLong("rev_stp_prodotti");
                        lastRevKitchenMonitors = jFirst.getLong("revKitchenMonitors");
                        lastRevKitchenMonitorsProducts = jFirst.getLong("revKitchenMonitorsProducts");
                        lastRevStpComande = jFirst.has("revStpComande") ? jFirst.getLong("revStpComande") : 0;
                    }

                    // This check accepts any non-zero value, whereas the other module checks
                    // require exactly 1; a flag of 2 enables this block but not those.
                    if (moduloPuntiPreparazione != 0) {
                        lastRevContenitoriPreparazione = jFirst.getLong("revContenitoriPreparazione");
                    }

                    if (moduloMonitorProduzione == 1) {
                        lastRevTipologie = jFirst.getLong("revTipologie");
                    }


                    // The root data directory is emptied before the new full data set is
                    // downloaded.
                    File oldDir = new File(fileManagerController.getRootDir());
                    if (oldDir.isDirectory()) {
                        String[] children = oldDir.list();
                        // Only the directory's direct entries are deleted.
                        for (String child : children) new File(oldDir, child).delete();
                    }

                    // The full data zip is addressed by customer, store and till ids, so it
                    // belongs to the selected till.
                    URL url = new URL(EndPoint + MobiAPIController.WREMOTE_SYNC_DATA_FILE + ao.getClId() + File.separator + ao.getIdPuntoVendita() + File.separator + ao.getIdPuntoCassa() + File.separator + "full" + File.separator + "first-data.zip");
                    url.openConnection().connect();
                    InputStream input = new BufferedInputStream(url.openStream(), 8192);
                    File firstDir = new File(fileManagerController.getFirsDir());
                    // The first-time folder is created if needed before the FileOutputStream opens
                    // a file inside it.
                    if (!firstDir.exists())
                        firstDir.mkdir();

                    OutputStream output = new FileOutputStream(fileManagerController.getFirsDir() + "first-data.zip");

                    byte data[] = new byte[1024];
                    int count;
                    while ((count = input.read(data)) != -1)
                        output.write(data, 0, count);

                    output.flush();
                    output.close();
                    input.close();

                    // The MD5 of the saved zip is compared case-insensitively with the server
                    // checksum, so hex letter case does not matter. A mismatch returns -9 and
                    // nothing is imported.
                    String md5 = Utils.md5Checksum(fileManagerController.getFirsDir() + "first-data.zip");
                    DebugLogger.getInstance().write("CHECKSUM", "REMOTE " + checksum + " LOCAL " + md5);
                    // Stored before the comparison, but it is only saved when the run succeeds.
                    lastMD5 = checksum;
                    if (md5.equalsIgnoreCase(checksum)) {
                        // The import runs in FIRST_TIME mode, and its result becomes this task's
                        // result. Its progress callback turns string resource ids into text for
                        // the dialog.
                        return SyncController.syncByFile(ao, mContext, FileManagerController.SyncData.FIRST_TIME, values -> publishProgress(mContext.getString(values)), isyncADV, "");
                    } else
                        return -9;
                } else
                    return -23;
            } else
                return code;
        } catch (JSONException | IOException e) {
            // Network and JSON failures anywhere above become 500, which onPostExecute shows as a
            // generic error.
            DebugLogger.getInstance().writeException(e);
            return 500;
        }
    }

    /**
     * Runs on the UI thread after doInBackground and reads the fields it set.
     */
    @Override
    protected void onPostExecute(Integer i) {
        try {
            // The dialog is closed before any message or navigation, whatever the result.
            if (pd != null && pd.isShowing())
                pd.dismiss();

            switch (i) {
                case 200:
                case 0:
                    // Only on success is the activation persisted. If saving fails, the partial
                    // activation is deleted and a generic error is shown instead of a revision
                    // record.
                    if (dbHandler.newActivation(ao, oldActivation != null)) {
                        // The revision record takes the stored server checksum and every counter
                        // gathered in doInBackground. Counters for modules that were not enabled
                        // are 0.
                        LastUpdate lastUpdate = new LastUpdate(1, DateController.internToday(), lastMD5, "", lstRevClienti, lstRevFidelity, lstRevProdotti, lstRevCassieri, lstRevIva, lstRevListini, lstRevUom, lstRevNegozi, lstRevCategorie, lstRevCasse, 0, lastRevPagamenti, lastRevPromo, lastRevPromoArticoli, lastRevIntestazioni, lastRevCamerieri, lastRevCommenti, lastRevVarianti, lastRevSale, lastRevTavoli, lastRevStpProdotti, lastRevCategorieMerceologiche, lastRevSottoCategorieMerceologiche, lastRevCausaliScarto, lastRevComunicazioni, lastRevAdvs, lastRevAdvsScheduling, lastRevKitchenMonitors, lastRevKitchenMonitorsProducts, lastRevTipologie, lastRevContenitoriPreparazione, lstrevEliminaCode, lastRevZone, lastRevValoriNutrizionali, lastRevStpComande);
                        dbHandler.insertLastUpdate(lastUpdate, oldActivation != null);
                        // Opens the splash screen; the cast needs mContext to be an Activity.
                        ActivityController.goTo((Activity) mContext, SplashScreen.class);
                    } else {
                        dbHandler.deleteActivation();
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
                    }

                    break;
                case -3:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.activation_str42);
                    break;
                // -4 and -5 share their messages with 404 and 429.
                case -4:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.activation_str40);
                    break;
                case -5:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.activation_str41);
                    break;
                case -10:
                // -9 is the checksum mismatch from doInBackground; -10 shares its message.
                case -9:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.activation_str35);
                    break;
                case -16:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.activation_str32);
                    break;
                case -17:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.activation_str34);
                    break;
                case -18:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.activation_str33);
                    break;
                case -23:
                    //PROBLEMA IN DOWNLOAD DEI DATI
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.errorServer);
                    break;
                // -1 is treated like HTTP 403.
                case -1:
                case 403:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.activation_str39);
                    break;
                case 404:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.activation_str40);
                    break;
                case 429:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.activation_str41);
                    break;
                case 500:
                // Any code not listed, including 500 from caught exceptions, falls through to the
                // generic error.
                default:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
                    break;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.errorException);
        }
    }
}
