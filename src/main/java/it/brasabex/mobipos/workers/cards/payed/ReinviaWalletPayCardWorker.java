/*
 * Asks the web service to reprint a prepaid gift card by posting its id and balance, with the
 * activation's database name as authCode, while a progress dialog is shown. doInBackground returns
 * either the server response or an HttpResponse built locally with code -3. onPostExecute maps the
 * HTTP status to a success or error message. Because an exception also falls through to the -3
 * response, a failure while building or sending the request is reported as a missing connection
 * rather than as an error.
 */
package it.brasabex.mobipos.workers.cards.payed;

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
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.Map;

import org.json.JSONObject;

public class ReinviaWalletPayCardWorker extends AsyncTask<Void, Void, HttpResponse> {

    private final Context mContext;
    private final PayedCardBasic payedCardBasic;
    private CustomProgressDialog customDialogProgress;

    public ReinviaWalletPayCardWorker(Context mContext, PayedCardBasic payedCardBasic) {
        this.mContext = mContext;
        this.payedCardBasic = payedCardBasic;
    }

    @Override
    protected void onPreExecute() {
        customDialogProgress = new CustomProgressDialog(mContext);
        customDialogProgress.setTitle(R.string.waiting);
        customDialogProgress.setMessage(R.string.loadingOperation);
        customDialogProgress.show();
    }

    @Override
    protected HttpResponse doInBackground(Void... params) {
        try {
            // When there is no connectivity, no request is made and execution falls through to the
            // -3 response below.
            if (Utils.checkConnectivity(mContext)) {
                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                HttpRequestMaker requestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                // Request headers are derived from the same endpoint that the URL is built from.
                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                JSONObject jObj = new JSONObject();
                jObj.put("authCode", ao.getDbName());
                jObj.put("idGiftPrepagata", payedCardBasic.getId());
                jObj.put("saldo", payedCardBasic.getSaldo());

                // The reprint path is appended directly to the endpoint, so the endpoint must not
                // end with a slash or the URL gets a double slash.
                return requestMaker.makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/gift-prepagate/reprint", jObj, headers);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

        // -3: no connection
        return new HttpResponse(-3, "");
    }

    @Override
    protected void onPostExecute(HttpResponse res) {
        if (customDialogProgress != null) customDialogProgress.dismiss();

        // Res is null only if makeJPostRequest returns null, because every other path in
        // doInBackground returns an object.
        if (res == null) {
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.errorReadResponse);
            return;
        }

        // Codes 200 and -3 map to success and missing connection. Client errors get specific
        // messages, and 404 means the wallet was not found.
        switch (res.getHttpCode()) {
            case 200:
                MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.operationSuccess);
                break;
            case -3:
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.needConnection);
                break;
            case 400:
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.errorRequest);
                break;
            case 401:
            // Both unauthenticated and forbidden responses show the same missing-authorization
            // message.
            case 403:
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.noAuth);
                break;
            case 404:
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.noWalletFound);
                break;
            default:
                // Any other code, such as 500, shows the generic message with the response's own
                // message inserted into it.
                MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getString(R.string.errorGenericMsg, res.getMessage()));
                break;
        }
    }
}
