/*
 * Fetches one customer's receipts from the remote web service and delivers them to a list-loading
 * callback. The background step posts the activation's database name and the customer id as JSON
 * to the endpoint stored in the activation object. It then parses the returned receipts array into
 * expandable Venban items. It returns an HTTP-style status code, some of them set locally, which
 * onPostExecute maps to completeOperation or to errorResponse with a matching message.
 */
package it.brasabex.mobipos.workers.venbans;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.IListLoading;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.ItemListExpadable;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRicevuteByCliente extends AsyncTask<Void, Void, Integer> {

    private final Context mContext;
    private CustomProgressDialog pd;
    private final Cliente cliente;
    private final IListLoading<ItemListExpadable<Venban, VenbanRow>> iListLoading;

    /**
     * Filled only in doInBackground on a 200 response and handed to the callback from
     * onPostExecute. On every other outcome it stays empty.
     */
    private final ArrayList<ItemListExpadable<Venban, VenbanRow>> listaRicevute;

    public GetRicevuteByCliente(Context ctx, Cliente c, IListLoading<ItemListExpadable<Venban, VenbanRow>> iListLoading) {
        this.mContext = ctx;
        this.cliente = c;
        this.iListLoading = iListLoading;
        this.listaRicevute = new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.listLoadingScontrini);
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Integer webServiceCode;
        try {
            // With no connectivity, no request is made and the code is set locally to 408, so the
            // callback shows the connectivity-check message.
            if (Utils.internetAvailability()) {
                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                // The same endpoint from the activation object builds both the headers and the
                // request URL.
                Map<String, String> header = MobiAPIController.getHeaders(ao.getWSEndpoint());
                JSONObject param = new JSONObject();
                param.put("authCode", ao.getDbName());
                param.put("idCliente", cliente.getId());
                HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/asporto/list", param, header);
                webServiceCode = response.getHttpCode();
                // Any status other than 200 is passed through unchanged. onPostExecute gives 403
                // and 400 their own messages and sends every other status to the default branch.
                if (webServiceCode == HttpsURLConnection.HTTP_OK) {
                    JSONObject json = response.getJsonObject();
                    // A 200 body with no receipts array makes getJSONArray throw, and the catch
                    // below turns that into 400.
                    JSONArray jar = json.getJSONArray("receipts");
                    this.listaRicevute.addAll(MobiposController.getVenbanCliente(jar));
                }
            } else
                webServiceCode = HttpsURLConnection.HTTP_CLIENT_TIMEOUT;
        } catch (Exception ex) {
            // Any exception, including network and JSON errors, becomes 400 whatever the server
            // sent, so a genuine 400 from the server shows the same errorException message.
            webServiceCode = HttpsURLConnection.HTTP_BAD_REQUEST;
            DebugLogger.getInstance().writeException(ex);
        }
        return webServiceCode;
    }

    @Override
    protected void onPostExecute(Integer webServiceCode) {
        // onPostExecute runs on the UI thread after doInBackground, so the dialog created in
        // onPreExecute exists here.
        pd.dismiss();
        // Example: the server answers 500, the default branch is taken, and errorResponse receives
        // 500 with the errorServer message.
        switch (webServiceCode) {
            case HttpsURLConnection.HTTP_OK:
                iListLoading.completeOperation(this.listaRicevute, false);
                break;
            case HttpsURLConnection.HTTP_FORBIDDEN:
                iListLoading.errorResponse(webServiceCode, mContext.getString(R.string.errorAuth));
                break;
            case HttpsURLConnection.HTTP_BAD_REQUEST:
                iListLoading.errorResponse(webServiceCode, mContext.getString(R.string.errorException));
                break;
            case HttpsURLConnection.HTTP_CLIENT_TIMEOUT: {
                iListLoading.errorResponse(webServiceCode, mContext.getString(R.string.connectivity_check));
                break;
            }
            default:
                iListLoading.errorResponse(webServiceCode, mContext.getString(R.string.errorServer));
        }
    }
}
