/*
 * Fetches the merchant's readers in the background: the network call runs off the main thread,
 * then on the UI thread the result is parsed into SumupDevice objects and passed to the handler.
 */
package it.brasabex.eletronicpayment.sumup.workers;

import android.os.AsyncTask;

import it.brasabex.eletronicpayment.sumup.controllers.SumupController;
import it.brasabex.eletronicpayment.sumup.interfaces.SumupDevicesListHandler;
import it.brasabex.eletronicpayment.sumup.models.SumupConfiguration;
import it.brasabex.eletronicpayment.sumup.models.SumupDevice;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SumupDevicesListWorker extends AsyncTask<Void, HttpResponse, HttpResponse> {

    protected final SumupDevicesListHandler sumupDevicesListHandler;
    protected final SumupController sumupController;

    public SumupDevicesListWorker(SumupConfiguration sumupConfiguration, LoggerDefault mainLogger, SumupDevicesListHandler sumupDevicesListHandler) {
        this.sumupDevicesListHandler = sumupDevicesListHandler;
        // Each worker owns its own controller, built from the given configuration and logger.
        sumupController = new SumupController(sumupConfiguration, mainLogger);
    }

    @Override
    protected HttpResponse doInBackground(Void... voids) {
        try {
            // Reachability is checked first, and without it no request is sent.
            if(SumupController.hasInternet()) {
                return sumupController.getDevicesList();
            }
            // A 408 with a user-facing Italian message signals no connectivity and reaches the
            // handler's error callback.
            return new HttpResponse(408, "Verificare la connessione ad internet e riprovare!");
        } catch (Exception e) {
            return new HttpResponse(500,"Exception "+e.getMessage());
        }
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    protected void onPostExecute(HttpResponse httpResponse) {
        // Only 200 counts as success; any other code, including the synthetic 408 and 500, goes
        // straight to error.
        if (httpResponse.getHttpCode() == 200) {
            try {
                // Expects a JSON object holding an items array; an empty array produces an empty
                // list, which is passed to complete.
                JSONArray itemsArray = httpResponse.getJsonObject().getJSONArray("items");
                List<SumupDevice> deviceList = new ArrayList<>();
                for (int i = 0; i < itemsArray.length(); i++) {
                    deviceList.add(new SumupDevice(itemsArray.getJSONObject(i)));
                }
                sumupDevicesListHandler.complete(deviceList);
            } catch (Exception e) {
                // A missing items array or a malformed element is reported as a 500 built from the
                // parse exception.
                sumupDevicesListHandler.error(new HttpResponse(500, "Exception " + e.getMessage()));
            }
        } else {
            sumupDevicesListHandler.error(httpResponse);
        }
    }
}
