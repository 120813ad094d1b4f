/*
 * Deletes a document on the cloud service by id on behalf of a cashier, showing a progress dialog
 * while the request runs and then a success or error dialog. doInBackground returns only the
 * status code, -3 when offline or -6 on an exception, and onPostExecute maps that code to a
 * message. The IOperation handler is called from the result dialog's callback with 0 on success or
 * -1 on failure, never directly from the task.
 */
package it.brasabex.mobipos.workers.doc;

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
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.Map;

import org.json.JSONObject;

public class EliminaDocumentoWorker extends AsyncTask<Void, Void, Integer> {

    private final Context mContext;
    private final long idDoc;
    private final Cassiere cassiere;
    /**
     * Receives 0 after a successful delete or -1 after a failure, both with an empty message.
     */
    private final IOperation completeSucessHandler;
    private CustomProgressDialog pd;

    public EliminaDocumentoWorker(Context mContext, Cassiere cassiere, long idDoc, IOperation completeSucessHandler) {
        this.mContext = mContext;
        this.completeSucessHandler = completeSucessHandler;
        this.idDoc = idDoc;
        this.cassiere = cassiere;
    }

    @Override
    protected void onPreExecute() {
        if (pd == null) {
            pd = new CustomProgressDialog(mContext);
        }
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingsSendToCloud);
        if (!pd.isShowing()) pd.show();
    }

    // Returns the HTTP code, -3 when offline, -6 on exception
    @Override
    protected Integer doInBackground(Void... params) {
        try {
            if (Utils.checkConnectivity(mContext)) {
                JSONObject obj = new JSONObject();
                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                obj.put("authCode", ao.getDbName());
                obj.put("id", this.idDoc);
                obj.put("idCassiere", cassiere.getId());
                // Body is authCode, document id and cashier id; the response body is not read,
                // only its code.
                HttpResponse httpResponse = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/documenti/delete", obj, headers);

                return httpResponse.getHttpCode();
            } else return -3;
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return -6;
        }
    }


    @Override
    protected void onPostExecute(Integer httpResponse) {
        String message;
        switch (httpResponse) {
            case 200:
                message = "";
                break;
            case 403:
                message = mContext.getString(R.string.noAuth);
                break;
            case 404:
                // A 404 is reported with the notFoundCousaleMag text.
                message = mContext.getString(R.string.notFoundCousaleMag);
                break;
            case 500:
                message = mContext.getString(R.string.errorDeleteDoc);
                break;
            case -3:
                message = mContext.getString(R.string.connectivity_check);
                break;
            case -6:
                message = mContext.getString(R.string.generic_error);
                break;
            default:
                // Unmapped codes are reported as a generic error and go down the failure path
                // below.
                message = mContext.getString(R.string.generic_error);
                break;

        }
        // The progress dialog is closed before the result dialog opens.
        pd.dismiss();
        if (message.isEmpty()) {
            // Only a 200 leaves the message empty, so the success dialog appears just for that
            // code, and the handler runs only when its callback fires.
            MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.deleteDoc, v -> completeSucessHandler.completeOperation(0, ""));
        } else {
            // The error text is shown in the dialog, but the handler gets only -1 and an empty
            // string, not the message.
            MessageController.generateMessage(mContext, DialogType.ERROR, message, v -> completeSucessHandler.completeOperation(-1, ""));
        }
    }
}
