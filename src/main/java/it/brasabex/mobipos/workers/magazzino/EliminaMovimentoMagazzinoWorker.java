/*
 * Deletes one warehouse movement on the web service by its id and tells the user the outcome.
 * doInBackground posts the id and returns the HTTP code without reading the body, or -3 without
 * connectivity and -6 on an exception. onPostExecute maps that code to a message, closes the
 * progress dialog, and shows a success or error dialog whose closing triggers the callback.
 */
package it.brasabex.mobipos.workers.magazzino;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.Map;

import org.json.JSONObject;

public class EliminaMovimentoMagazzinoWorker extends AsyncTask<Void, Void, Integer> {

    private final Context mContext;
    /**
     * Sent as idMovimentoMagazzino, so it must be the server-side id of the movement.
     */
    private final long idMov;
    private final IOperation completeSucessHandler;
    private CustomProgressDialog pd;

    /**
     * Thread per eliminare sul server un movimento di magazzino
     *
     * @param mContext             contesto da cui viene eseguito il thread
     * @param idMov                id del movimento da eliminare
     * @param completeSucessHandler callback chiamata alla chiusura del messaggio di esito
     */
    public EliminaMovimentoMagazzinoWorker(Context mContext, long idMov, IOperation completeSucessHandler) {
        this.mContext = mContext;
        this.completeSucessHandler = completeSucessHandler;
        this.idMov = idMov;
    }

    @Override
    protected void onPreExecute() {
        // Reuses an existing dialog and shows it only if it is not already visible.
        if (pd == null)
            pd = new CustomProgressDialog(mContext);

        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingsSendToCloud);
        if (!pd.isShowing())
            pd.show();
    }

    @Override
    protected Integer doInBackground(Void... aVoid) {
        try {
            //launch request
            if (Utils.checkConnectivity(mContext)) {
                // Request params
                JSONObject jsonParams = new JSONObject();

                // Request headers
                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());

                // Request params
                jsonParams.put("authCode", ao.getDbName());
                jsonParams.put("idMovimentoMagazzino", idMov);

                HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/magazzino/delete", jsonParams, headers);

                // Only the status code decides the outcome; any 200 counts as a successful delete,
                // whatever the body says.
                return response.getHttpCode();
            } else {
                // nessuna connessione a internet
                return -3;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // -6 covers any exception, from building the request to the network call.
            return -6;
        }
    }

    @Override
    protected void onPostExecute(Integer httpStatusCode) {
        String error = "";
        // -3 and -6 come from this task; 500, 403 and 404 are server replies with their own
        // messages, and 200 leaves the error empty.
        switch (httpStatusCode) {
            case -6:
                error = mContext.getString(R.string.generic_error);
                break;
            case -3:
                error = mContext.getString(R.string.connectivity_check);
                break;
            case 200:
                break;
            case 500:
                error = mContext.getString(R.string.errorDeleteMovMag);
                break;
            case 403:
                error = mContext.getString(R.string.noAuth);
                break;
            case 404:
                error = mContext.getString(R.string.notFoundCousaleMag);
                break;
            default:
                error = mContext.getString(R.string.generic_error);
                break;
        }

        // The progress dialog is closed before the result dialog is shown, so the two do not
        // overlap on screen.
        pd.dismiss();
        // The callback runs only when the user closes the result dialog, with 0 on success and -1
        // on error; unmapped codes are reported as a generic error.
        if(error.isEmpty())
            MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.deleteMovMagComplete, view-> completeSucessHandler.completeOperation(0, ""));
        else
            MessageController.generateMessage(mContext, DialogType.ERROR, error, view-> completeSucessHandler.completeOperation(-1, ""));
    }
}
