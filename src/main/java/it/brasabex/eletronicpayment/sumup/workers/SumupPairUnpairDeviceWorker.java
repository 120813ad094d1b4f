/*
 * Pairs or unpairs one reader in the background, chosen by the action flag, then reports the HTTP
 * outcome to the handler on the UI thread.
 */
package it.brasabex.eletronicpayment.sumup.workers;

import android.os.AsyncTask;

import it.brasabex.eletronicpayment.sumup.controllers.SumupController;
import it.brasabex.eletronicpayment.sumup.interfaces.SumupDeviceActionHandler;
import it.brasabex.eletronicpayment.sumup.models.SumupConfiguration;
import it.brasabex.eletronicpayment.sumup.models.SumupDevice;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

public class SumupPairUnpairDeviceWorker extends AsyncTask<Void, HttpResponse, HttpResponse> {

    protected final SumupDeviceActionHandler sumupDeviceActionHandler;
    protected final SumupDevice sumupDevice;
    protected final int action;
    protected final SumupController sumupController;

    public SumupPairUnpairDeviceWorker(SumupDeviceActionHandler sumupDeviceActionHandler, SumupConfiguration sumupConfiguration, SumupDevice sumupDevice, int action, LoggerDefault mainLogger) {
        this.sumupDeviceActionHandler = sumupDeviceActionHandler;
        this.sumupDevice = sumupDevice;
        this.action = action;
        // The controller is created per worker from the given configuration and logger.
        sumupController = new SumupController(sumupConfiguration, mainLogger); 
    }

    @Override
    protected HttpResponse doInBackground(Void... voids) {
        try {
            if(SumupController.hasInternet()) {
                // Only ActionPair sends a pair request; any other action value, not just
                // ActionUnpair, sends the unpair DELETE.
                return (action == SumupDeviceActionHandler.ActionPair) ? sumupController.pairDevice(sumupDevice) : sumupController.unpairDevice(sumupDevice);
            }
            // With no connectivity this returns a 408 response with a user-facing message, so the
            // handler's error callback runs.
            return new HttpResponse(408, "Verificare la connessione ad internet e riprovare!");
        } catch (Exception e) {
            return new HttpResponse(500,"Exception "+e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(HttpResponse httpResponse) {
        // Both 200 and 201 count as success; every other code, including the local 408 and 500,
        // goes to error.
        if (httpResponse.getHttpCode() == 200 || httpResponse.getHttpCode() == 201){
            sumupDeviceActionHandler.complete(httpResponse);
        } else {
            sumupDeviceActionHandler.error(httpResponse);
        }
    }
}
