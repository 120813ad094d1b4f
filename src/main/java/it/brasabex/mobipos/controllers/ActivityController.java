/*
 * Moves between activities by starting the target and finishing the current one, logging each
 * move, and opens or closes the Axon print service connection. It also starts the background
 * services that the sale point, cash point and activation settings call for. tryToRestartServices
 * reconnects the Axon service when the cash point's model uses it, then delegates to startService.
 * startService checks each service's static isAlive flag and then isMyServiceRunning before
 * starting it, so repeated calls do not send duplicate start requests. restartService instead
 * sends a broadcast to Restarter.
 */
package it.brasabex.mobipos.controllers;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import it.brasabex.library.printerlibrary.axon.service.ServiceCommunication;
import it.brasabex.mobipos.loggers.Logger;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.services.BillSharedService;
import it.brasabex.mobipos.services.LocalBackupService;
import it.brasabex.mobipos.services.MobiposOrderService;
import it.brasabex.mobipos.services.MobiposPhoneService;
import it.brasabex.mobipos.services.OperatoriService;
import it.brasabex.mobipos.services.PrecontoRequestService;
import it.brasabex.mobipos.services.Restarter;
import it.brasabex.mobipos.services.SyncService;
import it.brasabex.mobipos.services.TasksService;
import it.brasabex.mobipos.services.kiosk.MobiKioskService;
import it.brasabex.mobipos.services.monitorproduzione.MonitorProduzioneService;
import it.brasabex.mobipos.services.puntipreparazione.PuntiPreparazioneService;
import it.brasabex.mobipos.services.sale.SaleService;

public class ActivityController {

    /**
     * A null class does nothing. The current activity is finished right after the start, so
     * pressing back does not return to it.
     */
    public static void goTo(Activity activity, Class<?> c) {
        if (c != null) {
            MainLogger.getInstance(activity).writeLog("ActivityController - MOVE " + activity.getClass().getSimpleName() + " -> " + c.getSimpleName());
            activity.startActivity(new Intent(activity, c));
            activity.finish();
        }
    }

    /**
     * Only intents with an explicit component are started; an implicit intent, whose component is
     * null, is silently ignored. The component also names the target in the log line.
     */
    public static void goTo(Activity activity, Intent intent) {
        if (intent != null && intent.getComponent() != null) {
            MainLogger.getInstance(activity).writeLog("ActivityController - MOVE " + activity.getClass().getSimpleName() + " -> " + intent.getComponent());
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Disconnects only when a ServiceCommunication instance exists; tryToRestartServices
     * reconnects it when the app resumes work.
     */
    public static void onPauseApp() {
        if (ServiceCommunication.getIstance() != null)
            ServiceCommunication.getIstance().disconnectService();
    }


    /**
     * Any exception is caught and logged, including one raised partway through startService, so
     * the services checked after the failing one stay unstarted until the next call.
     */
    public static void tryToRestartServices(Activity activity, PuntoCassa puntoCassa, PuntoVendita puntoVendita, ActivationObject activationObject) {
        try {
            if (puntoCassa.getModelloEcr().isServiceAxon() && ServiceCommunication.getIstance() != null)
                ServiceCommunication.getIstance().connectService();

            startService(puntoVendita, puntoCassa, activationObject, activity);
        } catch (Exception ex) {
            MainLogger.getInstance(activity).writeLog("ActivityController - Try To Restart Services - Exception " + ex.getMessage());
        }
    }


    /**
     * Matches by fully qualified class name against every entry the platform reports for this
     * caller, with Integer.MAX_VALUE asking for no limit, and returns false when none match.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends an explicit broadcast with action "restartservice" addressed to the Restarter receiver
     * class.
     */
    public static void restartService(Logger logger, Context context) {
        logger.writeLog("ActivityController - Restart Service");
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("restartservice");
        broadcastIntent.setClass(context, Restarter.class);
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * Each service needs its enabling setting, a false isAlive flag and no running instance. The
     * cheap static flag is tested before the system query. Services already running are left
     * untouched, and nothing here stops a service whose setting has been turned off.
     */
    public static void startService(PuntoVendita puntoVendita, PuntoCassa puntoCassa, ActivationObject activationObject, Context context) {
        if (puntoVendita.getGestioneOperatori() && !OperatoriService.isAlive && !isMyServiceRunning(OperatoriService.class, context))
            context.startService(new Intent(context, OperatoriService.class));
        if (puntoCassa.getFunzionePreconto() == 2 && !PrecontoRequestService.isAlive && !isMyServiceRunning(PrecontoRequestService.class, context))
            context.startService(new Intent(context, PrecontoRequestService.class));
        if (puntoVendita.getCondividiConti() && !BillSharedService.isAlive && !isMyServiceRunning(BillSharedService.class, context))
            context.startService(new Intent(context, BillSharedService.class));
        if (puntoCassa.getLocalBackup() && !LocalBackupService.isAlive && !isMyServiceRunning(LocalBackupService.class, context))
            context.startService(new Intent(context, LocalBackupService.class));
        // Trial activations never start SyncService or TasksService, whatever the other settings
        // are.
        if (!activationObject.isTrial()) {
            if (!SyncService.isAlive && !isMyServiceRunning(SyncService.class, context))
                context.startService(new Intent(context, SyncService.class));

            if (!TasksService.isAlive && !isMyServiceRunning(TasksService.class, context))
                context.startService(new Intent(context, TasksService.class));
        }

        // The restaurant module gates this service and the next one independently: with
        // getServerAndroid true and getServerRing false, only MobiposOrderService is started.
        if (activationObject.isModuloRistorazione() && puntoCassa.getServerAndroid() && !MobiposOrderService.isAlive && !isMyServiceRunning(MobiposOrderService.class, context))
            context.startService(new Intent(context, MobiposOrderService.class));
        if (activationObject.isModuloRistorazione() && puntoCassa.getServerRing() && !MobiposPhoneService.isAlive && !isMyServiceRunning(MobiposPhoneService.class, context))
            context.startService(new Intent(context, MobiposPhoneService.class));
        if (activationObject.isModuloPuntiPreparazione() && puntoCassa.isServizioPuntiPreparazione() && !PuntiPreparazioneService.isAlive && !isMyServiceRunning(PuntiPreparazioneService.class, context))
            context.startService(new Intent(context, PuntiPreparazioneService.class));
        if (activationObject.isModuloMonitorProduzione() && !MonitorProduzioneService.isAlive && !isMyServiceRunning(MonitorProduzioneService.class, context))
            context.startService(new Intent(context, MonitorProduzioneService.class));
        // SaleService needs the restaurant module plus shared rooms at the sale point level, not
        // at the cash point.
        if(activationObject.isModuloRistorazione() && puntoVendita.isCondividiSale() && !SaleService.isAlive && !isMyServiceRunning(SaleService.class, context))
            context.startService(new Intent(context, SaleService.class));
        if(activationObject.isModuloKiosk() && !MobiKioskService.isAlive && !isMyServiceRunning(MobiKioskService.class, context))
            context.startService(new Intent(context, MobiKioskService.class));

    }
}
