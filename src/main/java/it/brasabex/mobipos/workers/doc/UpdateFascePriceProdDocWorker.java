/*
 * Fetches from the web service the price bands of one document product under a given price list
 * and stores them on that product. doInBackground posts the auth code, list id and product id as
 * JSON. It turns a missing connection into a 408 response and any exception into a 500 that
 * carries the exception text. onPostExecute maps the HTTP code to a user message, dismisses the
 * progress dialog and always passes the code and message to the IOperation callback, leaving any
 * display to the caller.
 */
package it.brasabex.mobipos.workers.doc;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.gestmag.doc.ProdottoDoc;
import it.brasabex.mobipos.models.products.PriceListino;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFascePriceProdDocWorker extends AsyncTask<Void, Void, HttpResponse> {

    private final Context mContext;
    private final IOperation iCommunication;
    private final ProdottoDoc prodottoDoc;
    private final Listino listino;
    private CustomProgressDialog pd;

    public UpdateFascePriceProdDocWorker(Context mContext, ProdottoDoc prodottoDoc, Listino listino, IOperation iCommunication) {
        super();
        this.mContext = mContext;
        this.prodottoDoc = prodottoDoc;
        this.iCommunication = iCommunication;
        this.listino = listino;
    }

    @Override
    protected void onPreExecute() {
        // The guards keep a single dialog instance and skip show() when it is already visible.
        if (pd == null)
            pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.checkDocListino);
        if (!pd.isShowing())
            pd.show();
    }

    @Override
    protected HttpResponse doInBackground(Void... voids) {
        try {
            if (Utils.checkConnectivity(mContext)) {
                JSONObject params = new JSONObject();
                ActivationObject activationObject = MobiPOSApplication.getAo(mContext);
                // The headers are built from the same endpoint that the request is posted to.
                final Map<String, String> headers = MobiAPIController.getHeaders(activationObject.getWSEndpoint());
                params.put("authCode", activationObject.getDbName());
                params.put("idListino", listino.getId());
                params.put("idProdotto", prodottoDoc.getId());
                return HttpRequestMaker.getInstance(DebugLogger.getInstance()).
                        makeJPostRequest(activationObject.getWSEndpoint() +
                                        "/ws/punto-cassa-api.php/documenti/getFasceByListinoAndProd",
                                params, headers);
            } else {
                // no connectivity
                return new HttpResponse(408, "");
            }
        } catch (Exception ex) {
            // The exception is logged and turned into a 500 response whose message is the
            // formatted exception text, so onPostExecute shows that text through its default
            // branch.
            DebugLogger.getInstance().writeException(ex);
            String generic_msg = mContext.getString(R.string.errorExceptionMsg, ex.getMessage());
            return new HttpResponse(500, generic_msg);
        }
    }

    @Override
    protected void onPostExecute(HttpResponse httpResponse) {
        // The message stays empty only on a 200 whose result parses, and the callback receives it
        // empty in that case.
        String generic_msg = "";
        switch (httpResponse.getHttpCode()) {
            case 200:
                try {
                    // The response's "result" array and the list together build the PriceListino.
                    // If the key is missing or is not an array, the JSONException only sets the
                    // message, and the code passed on is still 200.
                    prodottoDoc.setPriceDetails(new PriceListino(listino, httpResponse.getJsonObject().getJSONArray("result")));
                } catch (JSONException e) {
                    generic_msg = mContext.getString(R.string.errorExceptionMsg, e.getMessage());
                }
                break;
            // A 408 built by the offline branch has an empty message, so a fixed connectivity
            // string is used instead.
            case 408:
                generic_msg = mContext.getString(R.string.connectivity_check);
                break;
            case 403:
                generic_msg = mContext.getString(R.string.noAuth);
                break;
            // -6 gets the generic error string and not the response message.
            case -6:
                generic_msg = mContext.getString(R.string.generic_error);
                break;
            // Any other code, including the 500 built above, uses the response message when it has
            // text, and otherwise a string formatted with the code; a 404 with an empty message,
            // for example, gives genericHttpCode filled with 404.
            default:
                if (httpResponse.getMessage() != null && !httpResponse.getMessage().isEmpty())
                    generic_msg = httpResponse.getMessage();
                else
                    generic_msg = mContext.getString(R.string.genericHttpCode, httpResponse.getHttpCode());
                break;
        }
        // pd is non-null here because onPreExecute creates it before the task runs.
        pd.dismiss();
        // The callback runs after the dialog is gone, even when the message is empty.
        iCommunication.completeOperation(httpResponse.getHttpCode(), generic_msg);
    }
}
