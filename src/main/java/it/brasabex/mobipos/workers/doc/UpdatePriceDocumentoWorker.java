/*
 * Sends a document's products to the web service to have their prices recalculated for a causal, a
 * customer and a price list, then hands the returned JSON to an ILoadJson listener. doInBackground
 * posts the parameters, turning a missing connection into 408 and any exception into 500 with the
 * exception text. onPostExecute turns the code into a message and dismisses the progress dialog.
 * It then either passes the response JSON to the listener or shows an error dialog, never both.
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
import it.brasabex.mobipos.interfaces.ILoadJson;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdatePriceDocumentoWorker extends AsyncTask<Void, Void, HttpResponse> {

    /**
     * These are the recalculation modes that the "type" parameter can carry.
     */
    public static final int RICALCOLA_LISTINO  = 0;
    public static final int RICALCOLA_ACQUISTO = 1;
    public static final int RICALCOLA_VENDITA  = 2;

    private final Context mContext;
    private final ILoadJson iLoadJson;
    /**
     * The product array is stored as given and sent unchanged under the "product" key.
     */
    private final JSONArray jsonProdotti;
    private final int idCli;
    private final int idCausale;
    private final int idListino;
    private CustomProgressDialog pd;

    public UpdatePriceDocumentoWorker(Context mContext, JSONArray prodotti, int idCausale, int idListino, int idCli, ILoadJson iLoadJson) {
        super();
        this.mContext = mContext;
        jsonProdotti = prodotti;
        this.idCausale = idCausale;
        this.idListino = idListino;
        this.iLoadJson = iLoadJson;
        this.idCli = idCli;
    }

    @Override
    protected void onPreExecute() {
        // The guards keep a single dialog instance and skip show() when it is already visible.
        if (pd == null)
            pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingsSendToCloud);
        if (!pd.isShowing())
            pd.show();
    }

    @Override
    protected HttpResponse doInBackground(Void... voids) {
        try {
            if (Utils.checkConnectivity(mContext)) {
                JSONObject params = new JSONObject();
                ActivationObject activationObject = MobiPOSApplication.getAo(mContext);
                Map<String, String> headers = MobiAPIController.getHeaders(activationObject.getWSEndpoint());
                params.put("authCode", activationObject.getDbName());
                // The point-of-sale id comes from the activation data, not from the constructor
                // arguments.
                params.put("idPv", activationObject.getIdPuntoVendita());
                params.put("idCausale", idCausale);
                params.put("idClifor", idCli);
                params.put("idListino", idListino);
                params.put("product", jsonProdotti);
                // The mode is fixed to RICALCOLA_LISTINO, so RICALCOLA_ACQUISTO and
                // RICALCOLA_VENDITA are not sent by this worker.
                params.put("type", RICALCOLA_LISTINO);
                return HttpRequestMaker.getInstance(DebugLogger.getInstance()).
                        makeJPostRequest(activationObject.getWSEndpoint() +
                                        "/ws/punto-cassa-api.php/documenti/reloadPrice",
                                params, headers);
            } else {
                // no connectivity
                return new HttpResponse(408, "");
            }
        } catch (Exception ex) {
            // The exception is logged and becomes a 500 whose message is the formatted exception
            // text, which the default branch then displays.
            DebugLogger.getInstance().writeException(ex);
            String generic_msg = mContext.getString(R.string.errorExceptionMsg, ex.getMessage());
            return new HttpResponse(500, generic_msg);
        }
    }

    @Override
    protected void onPostExecute(HttpResponse httpResponse) {
        // The empty string marks success: the 200 branch leaves it untouched, and every other
        // branch assigns text to it.
        String generic_msg = "";
        switch (httpResponse.getHttpCode()) {
            case 200:
                break;
            case 408:
                generic_msg = mContext.getString(R.string.connectivity_check);
                break;
            case 403:
                generic_msg = mContext.getString(R.string.noAuth);
                break;
            case -6:
                generic_msg = mContext.getString(R.string.generic_error);
                break;
            // Other codes, including the 500 built above, show the response's own message when it
            // has text; otherwise genericHttpCode is filled with the code, for example 502.
            default:
                if (httpResponse.getMessage() != null && !httpResponse.getMessage().isEmpty())
                    generic_msg = httpResponse.getMessage();
                else
                    generic_msg = mContext.getString(R.string.genericHttpCode, httpResponse.getHttpCode());
                break;
        }
        pd.dismiss();
        // On success the listener receives the response's JSON object. On failure the listener is
        // not called and the error dialog has no completion handler, so the flow stops at the
        // dialog.
        if (generic_msg.isEmpty()) {
            iLoadJson.loadComplete(httpResponse.getJsonObject());
        } else {
            MessageController.generateMessage(mContext, DialogType.ERROR, generic_msg);
        }
    }
}
