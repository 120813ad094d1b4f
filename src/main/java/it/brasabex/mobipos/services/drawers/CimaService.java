package it.brasabex.mobipos.services.drawers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import it.brasabex.cimalibrary.evalue.DeviceGlobalStatusEnum;
import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.DeviceStatusResponse;
import it.brasabex.cimalibrary.model.status.DeviceStatus;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.CimaController;
import it.brasabex.cimalibrary.protocol.CimaDrawer;
import it.brasabex.eventbus.RefreshUIEvent;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.ActivityController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.loggers.drawer.CimaLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.configurazione.drawer.CimaConfiguration;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Watches the Cima cash recycler: every second (unless an operation asked to pause, stopCimaServce)
 * it reads the device status into MobiPOSApplication.cimaController, which the drawer workers
 * consult, and posts to the screens the change of state (offline, error with its recovery image,
 * open cover).
 */
public class CimaService extends Service {
    private static final long INTERVAL = 1000L;
    public static boolean isAlive = false;
    private Thread thread;

    @Override
    public void onCreate() {
        isAlive = true;
        PuntoCassa pc = MobiPOSApplication.getPc(getApplicationContext());
        if (pc != null && pc.getDrawerConfiguration() instanceof CimaConfiguration)
            startThread((CimaConfiguration) pc.getDrawerConfiguration());
    }

    private void startThread(CimaConfiguration configuration) {
        try {
            CimaLogger.getInstance(getApplicationContext()).writeLog("CIMA SERVICE - TRY START");
            if (thread == null)
                thread = new Thread(() -> {
                    CimaLogger.getInstance(getApplicationContext()).writeLog("CIMA SERVICE - STARTED");
                    Cassiere cassiere = DBHandler.getInstance(getApplicationContext()).getFirstLoggedInCassiere();
                    CimaDrawer drawer = new CimaDrawer(getApplicationContext(), configuration.getIp(), String.valueOf(cassiere != null ? cassiere.getId() : 0), configuration.getAppId());
                    String lastEvent = "";
                    try {
                        while (isAlive) {
                            if (!MobiPOSApplication.stopCimaServce) {
                                CimaController status = readStatus(drawer);
                                MobiPOSApplication.cimaController = status;
                                JSONObject event = status.traduceEvent();
                                String current = event.toString();
                                if (event.length() > 0 && !current.equals(lastEvent)) {
                                    CimaLogger.getInstance(getApplicationContext()).writeLog("CIMA SERVICE - EVENT " + current);
                                    EventBus.getDefault().post(new RefreshUIEvent(current));
                                }
                                lastEvent = current;
                            }
                            Thread.sleep(INTERVAL);
                        }
                    } catch (InterruptedException e) {
                        CimaLogger.getInstance(getApplicationContext()).writeLog("CIMA SERVICE - INTERRUPTED");
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                    CimaLogger.getInstance(getApplicationContext()).writeLog("CIMA SERVICE - FINISH");
                });

            if (!thread.isAlive())
                thread.start();
        } catch (Exception e) {
            CimaLogger.getInstance(getApplicationContext()).writeLog("CIMA SERVICE - EXCEPTION START - " + e.getMessage());
        }
    }

    /**
     * The device status; a device that does not answer is offline.
     */
    private CimaController readStatus(CimaDrawer drawer) {
        try {
            ApiResponse<DefaultResponse> response = drawer.checkStatus();
            if (response != null && response.getData() instanceof DeviceStatusResponse) {
                DeviceStatusResponse statusResponse = (DeviceStatusResponse) response.getData();
                DeviceStatus deviceStatus = statusResponse.getDeviceStatus();
                boolean coverBanknoteOpen = deviceStatus.getBanknotesModuleStatus() != null && deviceStatus.getBanknotesModuleStatus().isCoverOpened();
                boolean coverCoinOpen = deviceStatus.getCoinsModuleStatus() != null && deviceStatus.getCoinsModuleStatus().isCoverOpened();
                String gifUrl = deviceStatus.isBlockingError() && statusResponse.getResolutionGifURL() != null ? statusResponse.getResolutionGifURL() : "";
                return new CimaController(deviceStatus.getGlobalStatus(), deviceStatus.getErrorCode(), new HashMap<>(statusResponse.getOperationsAvailability()),
                        coverBanknoteOpen, coverCoinOpen, gifUrl);
            }
        } catch (Exception e) {
            CimaLogger.getInstance(getApplicationContext()).writeLog("CIMA SERVICE - STATUS NOT READ - " + e.getMessage());
        }
        return new CimaController(DeviceGlobalStatusEnum.OFFLINE, 0, new HashMap<>(), false, false, "");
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
        ActivityController.restartService(CimaLogger.getInstance(this), this);
        super.onDestroy();
    }
}
