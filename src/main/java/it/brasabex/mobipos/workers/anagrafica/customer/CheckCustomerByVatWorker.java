/*
 * Looks up a customer by VAT number on the remote web service in the background while a progress
 * dialog is shown. onPreExecute opens the dialog, and doInBackground posts the VAT together with
 * activation data and returns the HTTP response. onPostExecute closes the dialog and either passes
 * the response's "data" object to the ILoadJson callback or shows an error. The execute arguments
 * are never read, because the VAT comes from the constructor.
 */
package it.brasabex.mobipos.workers.anagrafica.customer;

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
import it.brasabex.mobipos.interfaces.ILoadJson;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class CheckCustomerByVatWorker extends AsyncTask<String, Void, HttpResponse> {

    private CustomProgressDialog pd;
    private final Context mContext;
    private final String vatToSearch;
    private final ILoadJson iLoadJson;

    public CheckCustomerByVatWorker(Context mContext, String vatToSearch, ILoadJson iLoadJson){
        this.mContext = mContext;
        this.vatToSearch = vatToSearch;
        this.iLoadJson = iLoadJson;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created here and read in onPostExecute, which assumes this step has
        // already run on the UI thread.
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingPivaSearch);
        pd.show();
    }

    @Override
    protected HttpResponse doInBackground(String... strings) {
        HttpResponse response;
        try {
            // Without connectivity, no request is made: a 408 response with an empty message is
            // built, so onPostExecute takes the error branch.
            if (Utils.internetAvailability()) {
                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                JSONObject object = new JSONObject();
                // The VAT is URL-encoded even though it travels in a JSON body; the one-argument
                // encode uses the platform default charset.
                object.put("vat", URLEncoder.encode(vatToSearch));
                object.put("authCode", ao.getDbName());
                object.put("idPuntoCassa", ao.getIdPuntoCassa());
                response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/customers/byvat", object, headers);
            } else {
                response = new HttpResponse(408, "");
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            // Any failure is turned into a 400 response, including a null activation object or a
            // failed request, so the UI still gets a response to handle.
            response = new HttpResponse(400, "");
        }
        return response;
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        if (pd.isShowing()) {
            pd.dismiss();
        }

        try {
            // Both 0 and 200 count as success. The body must contain a "data" object, or
            // getJSONObject throws and the generic exception message is shown instead.
            if (response.getHttpCode() == 0 || response.getHttpCode() == 200) {
                iLoadJson.loadComplete(response.getJsonObject().getJSONObject("data"));
            } else {
                MainLogger.getInstance(mContext).writeLog("ERRORE CHECK IVA | CODE : " + response.getHttpCode() + " - MSG : " + response.getMessage());
                // Every other code, including the locally built 408 and 400, is logged and shows
                // the same VAT-not-found warning.
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.PIvaNotFoundVies);
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.errorException);
        }

    }
}
