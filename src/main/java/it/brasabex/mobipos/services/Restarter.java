package it.brasabex.mobipos.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.ActivityController;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;

/**
 * Receives "restartservice" from a service that is being destroyed and starts again the services
 * that the till's configuration enables and that are not running.
 */
public class Restarter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"restartservice".equals(intent.getAction()))
            return;
        ActivationObject ao = MobiPOSApplication.getAo(context);
        PuntoCassa pc = MobiPOSApplication.getPc(context);
        PuntoVendita pv = MobiPOSApplication.getPv(context);
        if (ao == null || pc == null || pv == null)
            return;
        MainLogger.getInstance(context).writeLog("RESTARTER - RIAVVIO SERVIZI");
        ActivityController.startService(pv, pc, ao, context);
    }
}
