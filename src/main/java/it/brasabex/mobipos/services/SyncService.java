package it.brasabex.mobipos.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import it.brasabex.eventbus.RefreshUIEvent;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.activities.SplashScreen;
import it.brasabex.mobipos.controllers.ActivityController;
import it.brasabex.mobipos.controllers.ContaPersoneController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.controllers.SyncController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.loggers.SyncServiceLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.ItemStatusService;
import it.brasabex.mobipos.models.ftpa.Fattura;
import it.brasabex.mobipos.models.vendite.VenbanToTransmitt;
import it.brasabex.mobipos.utils.DebugLogger;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background sync with the cloud: every few minutes (at once when a sale is put in
 * MobiPOSApplication.venbansIdToSync) it sends what the till has not sent yet, the sales, the
 * invoices and the waste, voids and read communications, marking each sent once the cloud has it,
 * then applies the changes of the master data (SyncController.syncUpdates) and records the outcome
 * for the service status; every three minutes it reads the people counters loaded at login and
 * sends their counts with the other data; every hour it checks the licence, and a licence no longer
 * in force brings the till back to the launcher, which checks it again.
 */
public class SyncService extends Service {
    private static final long LICENCE_CHECK_INTERVAL = 60 * 60 * 1000L;
    public static boolean isAlive = false;
    private Thread thread;

    @Override
    public void onCreate() {
        isAlive = true;
        startThread();
    }

    private void startThread() {
        try {
            SyncServiceLogger.getInstance(getApplicationContext()).writeLog("SYNC SERVICE - TRY START");
            if (thread == null)
                thread = new Thread(() -> {
                    SyncServiceLogger.getInstance(getApplicationContext()).writeLog("SYNC SERVICE - STARTED");
                    long lastLicenceCheck = 0, lastContaPersone = 0;
                    try {
                        while (isAlive) {
                            ActivationObject ao = MobiPOSApplication.getAo(getApplicationContext());
                            if (ao == null)
                                break;

                            if (System.currentTimeMillis() - lastLicenceCheck >= LICENCE_CHECK_INTERVAL) {
                                lastLicenceCheck = System.currentTimeMillis();
                                if (!checkLicence(ao))
                                    break;
                            }

                            sync(ao);
                            for (long slept = 0; slept < ItemStatusService.ServiceType.INCREMENTALE.getTime() && MobiPOSApplication.venbansIdToSync.isEmpty(); slept += 1000) {
                                if (System.currentTimeMillis() - lastContaPersone >= ItemStatusService.ServiceType.CONTA_PERSONE.getTime()) {
                                    lastContaPersone = System.currentTimeMillis();
                                    contaPersone(ao);
                                }
                                Thread.sleep(1000);
                            }
                        }
                    } catch (InterruptedException e) {
                        SyncServiceLogger.getInstance(getApplicationContext()).writeLog("SYNC SERVICE - INTERRUPTED");
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                        SyncServiceLogger.getInstance(getApplicationContext()).writeLog("SYNC SERVICE - EXCEPTION " + e.getMessage());
                    }
                    SyncServiceLogger.getInstance(getApplicationContext()).writeLog("SYNC SERVICE - FINISH");
                });

            if (!thread.isAlive())
                thread.start();
        } catch (Exception e) {
            SyncServiceLogger.getInstance(getApplicationContext()).writeLog("SYNC SERVICE - EXCEPTION START - " + e.getMessage());
        }
    }

    /**
     * The light licence check; a refused licence stops the service and opens the launcher.
     */
    private boolean checkLicence(ActivationObject ao) throws Exception {
        int result = MobiAPIController.CheckLightActivation(getApplicationContext(), ao);
        String message = MobiAPIController.GetMessageByLicenceError(getApplicationContext(), result, ao);
        if (message.isEmpty())
            return true;
        SyncServiceLogger.getInstance(getApplicationContext()).writeLog("SYNC SERVICE - LICENZA NON VALIDA : " + result + " - " + message);
        isAlive = false;
        Intent splash = new Intent(getApplicationContext(), SplashScreen.class);
        splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(splash);
        stopSelf();
        return false;
    }

    void sync(ActivationObject ao) throws Exception {
        ItemStatusService.ServiceType type = ItemStatusService.ServiceType.INCREMENTALE;
        MobiPOSApplication.updateLastRequest(getApplicationContext(), type);
        MobiPOSApplication.updateLastStato(getApplicationContext(), type, ItemStatusService.StatusType.INSYNC);
        transmit(ao);

        int result = SyncController.syncUpdates(getApplicationContext(), ao, null);
        if (result == HttpURLConnection.HTTP_OK) {
            MobiPOSApplication.updateLastUpdate(getApplicationContext(), type);
            MobiPOSApplication.updateLastStato(getApplicationContext(), type, ItemStatusService.StatusType.OK);
            // changed master data are read again on next use
            MobiPOSApplication.resetAo(getApplicationContext());
            MobiPOSApplication.resetPc(getApplicationContext());
            MobiPOSApplication.resetPv(getApplicationContext());
            MobiPOSApplication.clearProducts();

            // new communications for the operators are shown by the screens
            JSONObject notification = new JSONObject();
            notification.put("Action", 4);
            notification.put("Data", new JSONObject());
            EventBus.getDefault().post(new RefreshUIEvent(notification.toString()));
        } else
            MobiPOSApplication.updateLastStato(getApplicationContext(), type, ItemStatusService.StatusType.ERROR);
    }

    /**
     * The hourly passages that the people counters give for the days not sent yet (and today) go to
     * the cloud with the other data (sync/transfer/data, key contaPersone).
     */
    void contaPersone(ActivationObject ao) throws Exception {
        if (MobiPOSApplication.listContaPersone.isEmpty())
            return;
        JSONArray dati = ContaPersoneController.getDatiFromContaPersone(getApplicationContext(), MobiPOSApplication.listContaPersone);
        if (dati.length() > 0)
            send(ao, MobiAPIController.WSYNC_TRANSFER_SCARTI_ANNULLI_COMUNICAZIONI_URL, new JSONObject().put("contaPersone", dati));
    }

    /**
     * Sends the sales (five at a time, newest first, until none is left), the invoices and the
     * other data not sent yet; what the cloud accepts is marked sent, the rest waits for the next
     * pass.
     */
    private void transmit(ActivationObject ao) throws Exception {
        DBHandler dbHandler = DBHandler.getInstance(getApplicationContext());
        ArrayList<Long> woken = new ArrayList<>(MobiPOSApplication.venbansIdToSync); // sent here with the others
        for (ArrayList<VenbanToTransmitt> venbans; !(venbans = dbHandler.getVenbansToTransmitt()).isEmpty(); ) {
            JSONArray sales = new JSONArray();
            ArrayList<Long> ids = new ArrayList<>();
            for (VenbanToTransmitt venban : venbans) {
                sales.put(venban.venbanToJSONObject());
                ids.add(venban.getId());
            }
            if (!send(ao, MobiAPIController.WSYNC_TRANSFER_VENBANS_URL, new JSONObject().put("venbans", sales)) || !dbHandler.setVenbansTrasmessi(ids))
                break;
        }
        MobiPOSApplication.venbansIdToSync.removeAll(woken);

        JSONArray invoices = new JSONArray();
        ArrayList<Integer> ids = new ArrayList<>();
        for (Fattura fattura : dbHandler.getFattureNonTrasmesse()) {
            invoices.put(fattura.fatturaToJSONObject());
            ids.add(fattura.getId());
        }
        if (!ids.isEmpty() && send(ao, MobiAPIController.WSYNC_TRANSFER_INVOICES_URL, new JSONObject().put("invoices", invoices)))
            dbHandler.setFattureTrasmesse(ids);

        JSONObject data = dbHandler.getDatiNonTrasmessi(ao.getIdPuntoVendita(), ao.getIdPuntoCassa());
        for (Iterator<String> keys = data.keys(); keys.hasNext(); )
            if (data.getJSONArray(keys.next()).length() > 0) {
                if (send(ao, MobiAPIController.WSYNC_TRANSFER_SCARTI_ANNULLI_COMUNICAZIONI_URL, data))
                    dbHandler.setDatiTrasmessi(data);
                break;
            }
    }

    private boolean send(ActivationObject ao, String url, JSONObject params) throws Exception {
        params.put("authCode", ao.getDbName());
        params.put("idPuntoVendita", String.valueOf(ao.getIdPuntoVendita()));
        params.put("idPuntoCassa", String.valueOf(ao.getIdPuntoCassa()));
        HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + url, params, MobiAPIController.getHeaders(ao.getWSEndpoint()));
        SyncServiceLogger.getInstance(getApplicationContext()).writeLog("SYNC TRANSFER " + url + " - RISPOSTA " + response.getHttpCode());
        return response.getHttpCode() == HttpURLConnection.HTTP_OK;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        boolean restart = isAlive;
        isAlive = false;
        try {
            if (thread != null)
                thread.interrupt();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        if (restart)
            ActivityController.restartService(SyncServiceLogger.getInstance(this), this);
        super.onDestroy();
    }
}
