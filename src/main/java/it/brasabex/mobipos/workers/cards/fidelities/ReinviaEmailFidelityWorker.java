/*
 * Asks the remote service to send a fidelity card's email again and reports the HTTP outcome in a
 * message. doInBackground posts the database name and card id to the reprint endpoint. It returns
 * the request's response, or a -3 response when there is no connectivity or an error occurs.
 * onPostExecute maps the code to a message.
 */
package it.brasabex.mobipos.workers.cards.fidelities;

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
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.Map;

import org.json.JSONObject;

public class ReinviaEmailFidelityWorker extends AsyncTask<Void, Void, HttpResponse> {
    private final Context mContext;
    private final Fidelity fidelity;
    private CustomProgressDialog customDialogProgress;

    public ReinviaEmailFidelityWorker(Context mContext, Fidelity fidelity) {
        this.mContext = mContext;
        this.fidelity = fidelity;
    }

    @Override
    protected void onPreExecute() {
        customDialogProgress = new CustomProgressDialog(mContext);
        customDialogProgress.setTitle(R.string.waiting);
        customDialogProgress.setMessage(R.string.loadingOperation);
        customDialogProgress.show();
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        if (customDialogProgress != null) {
            customDialogProgress.dismiss();
        }

        // doInBackground itself never builds a null, so this branch covers only a null coming back
        // from makeJPostRequest.
        if (response == null) {
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.errorReadResponse);
            return;
        }

        switch (response.getHttpCode()) {
            case 200:
                MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.operationSuccess);
                break;
            // -3 is the code doInBackground builds itself when there is no connectivity or the
            // request threw.
            case -3:
                MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.needConnection);
                break;
            case 400:
                MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.errorRequest);
                break;
            // 401 and 403 share the same not-authorized message.
            case 403:
            case 401:
                MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.noAuth);
                break;
            case 404:
                MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.fidelityNotFounded);
                break;
            default:
                // Any other code, such as 500, shows the response's own message inside the generic
                // error text.
                MessageController.generateMessage(mContext, DialogType.SUCCESS, mContext.getString(R.string.errorGenericMsg, response.getMessage()));
                break;
        }
    }

    @Override
    protected HttpResponse doInBackground(Void... voids) {
        try {
            if (Utils.checkConnectivity(mContext)) {
                // The activation object is read from the application at run time and supplies both
                // the endpoint and the auth code.
                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                JSONObject object = new JSONObject();
                Map<String, String> params = MobiAPIController.getHeaders(ao.getWSEndpoint());
                object.put("authCode", ao.getDbName());
                object.put("idFidelity", fidelity.getId());
                return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/fidelity/reprint", object, params);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

        // Reached with no connectivity or after an exception; the -3 code selects the
        // needConnection message.
        return new HttpResponse(-3, "");
    }
}
