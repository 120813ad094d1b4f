package it.brasabex.mobipos.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import it.brasabex.eventbus.RefreshUIEvent;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.activities.SplashScreen;
import it.brasabex.mobipos.controllers.ActivityController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.controllers.SyncController;
import it.brasabex.mobipos.loggers.SyncServiceLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.ItemStatusService;
import it.brasabex.mobipos.utils.DebugLogger;

import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Background sync with the cloud: every few minutes it applies the changes of the master data
 * (SyncController.syncUpdates) and records the outcome for the service status; every hour it checks
 * the licence, and a licence no longer in force brings the till back to the launcher, which checks
 * it again.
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
                    long lastLicenceCheck = 0;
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
                            Thread.sleep(ItemStatusService.ServiceType.INCREMENTALE.getTime());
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

    private void sync(ActivationObject ao) throws Exception {
        ItemStatusService.ServiceType type = ItemStatusService.ServiceType.INCREMENTALE;
        MobiPOSApplication.updateLastRequest(getApplicationContext(), type);
        MobiPOSApplication.updateLastStato(getApplicationContext(), type, ItemStatusService.StatusType.INSYNC);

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
