/*
 * Deletes a product on the remote web service and, only when the service answers HTTP 200, also
 * removes it from the local database. doInBackground returns an integer code: the HTTP status, -3
 * when no internet is available, or 500 for an unknown operation or any exception. onPostExecute
 * dismisses the progress dialog and maps 200 to SuccessCommunication and every other code to
 * ErrorCommunication.
 */
package it.brasabex.mobipos.workers.banco;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.ICommunication;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.Map;

import org.json.JSONObject;

public class RemoteProductsWorker extends AsyncTask<Void, Integer, Integer> {
    private final DBHandler dbHandler;
    /**
     * Only "D" is handled; any other value returns 500 without sending a request.
     */
    private final String Operation;
    private final Prodotto prodotto;
    private final ICommunication iCommunication;
    private final Context mContext;
    private CustomProgressDialog pd;

    public RemoteProductsWorker(Context mContext, String Operation, Prodotto prodotto, ICommunication iCommunication) {
        this.mContext = mContext;
        this.Operation = Operation;
        this.prodotto = prodotto;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.iCommunication = iCommunication;
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingOperation);
        pd.show();
    }

    @Override
    public Integer doInBackground(Void... insertonly) {
        try {
            if (Utils.internetAvailability()) {
                ActivationObject ao = MobiPOSApplication.getAo(mContext);

                // Parametri comuni della richiesta
                JSONObject params = new JSONObject();
                // Parameters shared by every operation: the activation db name as authCode and the
                // store id as a string.
                params.put("authCode", ao.getDbName());
                params.put("IdPuntoVendita", String.valueOf(ao.getIdPuntoVendita()));

                Map headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                switch (Operation) {
                    case "D":
                        // Costruisco la richiesta da inviare al web service
                        params.put("IdProdotto", String.valueOf(prodotto.getId()));

                        // Ottengo la risposta dal web service
                        HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/prodotto/delete", params, headers);

                        // Se la comunicazione si è completata con successo
                        if (response.getHttpCode() == 200) {
                            // The local delete runs only after the server confirms, so a failed or
                            // non-200 request leaves the local product in place.
                            dbHandler.deleteProdotto(prodotto);
                        }
                        return response.getHttpCode();
                    default:
                        return 500;
                }
            } else {
                // -3 is returned without building a request, and reaches the caller through
                // ErrorCommunication.
                return -3;
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            // Exceptions from the JSON build, the HTTP call or the local delete all collapse into
            // 500, the same code as an unknown operation.
            return 500;
        }
    }

    @Override
    public void onPostExecute(Integer responseCode) {

        // Chiudo e resetto la progress dialog
        if (pd.isShowing()) {
            pd.dismiss();
        }

        // Ritorno il codice di risposta all'activity chiamante
        if (responseCode == 200) {
            iCommunication.SuccessCommunication();
        } else {
            iCommunication.ErrorCommunication(responseCode);
        }
    }
}
