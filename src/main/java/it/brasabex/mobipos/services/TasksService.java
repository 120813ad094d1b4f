package it.brasabex.mobipos.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.ActivityController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.loggers.SyncServiceLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.utils.DebugLogger;

/**
 * Background tasks towards the cloud that must not be lost when the till is offline: every ten
 * minutes it sends again the fiscal closures not yet transmitted.
 */
public class TasksService extends Service {
    private static final long INTERVAL = 10 * 60 * 1000L;
    public static boolean isAlive = false;
    private Thread thread;

    @Override
    public void onCreate() {
        isAlive = true;
        startThread();
    }

    private void startThread() {
        try {
            SyncServiceLogger.getInstance(getApplicationContext()).writeLog("TASKS SERVICE - TRY START");
            if (thread == null)
                thread = new Thread(() -> {
                    SyncServiceLogger.getInstance(getApplicationContext()).writeLog("TASKS SERVICE - STARTED");
                    try {
                        while (isAlive) {
                            try {
                                ActivationObject ao = MobiPOSApplication.getAo(getApplicationContext());
                                if (ao != null)
                                    MobiAPIController.SendToCloudChiusureFiscali(getApplicationContext(), ao, null);
                            } catch (Exception e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                            Thread.sleep(INTERVAL);
                        }
                    } catch (InterruptedException e) {
                        SyncServiceLogger.getInstance(getApplicationContext()).writeLog("TASKS SERVICE - INTERRUPTED");
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                    SyncServiceLogger.getInstance(getApplicationContext()).writeLog("TASKS SERVICE - FINISH");
                });

            if (!thread.isAlive())
                thread.start();
        } catch (Exception e) {
            SyncServiceLogger.getInstance(getApplicationContext()).writeLog("TASKS SERVICE - EXCEPTION START - " + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        isAlive = false;
        try {
            if (thread != null)
                thread.interrupt();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        ActivityController.restartService(SyncServiceLogger.getInstance(this), this);
        super.onDestroy();
    }
}
