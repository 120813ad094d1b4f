/*
 * Fetches orders for a single platform from the web service's orders endpoint and delivers them,
 * together with a row total, to an IListOrdini callback. doInBackground only sends the POST and
 * returns the raw HttpResponse. Parsing into order objects happens in onPostExecute on the UI
 * thread, where the runtime type of the filter chooses the concrete order class. T serves only as
 * a cast target, so the caller must pick a T that matches the filter type. A progress dialog spans
 * the request and is dismissed after the callback has run.
 */
package it.brasabex.mobipos.workers.estore;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.ordini.IListOrdini;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.estore.AbstractOrdine;
import it.brasabex.mobipos.models.estore.deliverect.OrdineDeliverect;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineMenuDigitale;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;
import it.brasabex.mobipos.models.filters.ordini.FilterItemOrdiniAbstract;
import it.brasabex.mobipos.models.filters.ordini.FilterItemOrdiniEstore;
import it.brasabex.mobipos.models.filters.ordini.FilterItemOrdiniMenuDigitale;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListOrdiniWorker<T extends AbstractOrdine> extends AsyncTask<Void, Void, HttpResponse> {
    private final Context mContext;
    private final FilterItemOrdiniAbstract filterItem;
    private CustomProgressDialog customDialogProgress;
    private final IListOrdini<T> iOperation;

    public ListOrdiniWorker(Context context,CustomProgressDialog customDialogProgress, FilterItemOrdiniAbstract filterItem, IListOrdini<T> ordini) {
        this.mContext = context;

        this.filterItem = filterItem;

        this.iOperation = ordini;

        this.customDialogProgress = customDialogProgress;
    }

    /**
     * Convenience form that passes no dialog to the main constructor.
     */
    public ListOrdiniWorker(Context context, FilterItemOrdiniAbstract filterItem, IListOrdini<T> ordini) {
        this(context,null, filterItem, ordini);
    }

    @Override
    protected void onPreExecute() {
        customDialogProgress = new CustomProgressDialog(mContext);
        customDialogProgress.setTitle(R.string.listOrdine);
        customDialogProgress.setMessage(R.string.loading);

        customDialogProgress.show();
    }

    @Override
    protected void onPostExecute(HttpResponse result) {
        // A null result means doInBackground caught an exception, and it is reported with code -1.
        if (result == null) {
            iOperation.errorResponse(-1, mContext.getString(R.string.errorLoadResponse));
        } else {
            switch (result.getHttpCode()) {
                case 200: //Ok
                    try {
                        int totalRows = 0;
                        // totalRows is optional in the response and defaults to 0 when absent. For
                        // example, with 20 orders and totalRows 135, the callback receives the 20
                        // parsed orders and 135.
                        if(result.getJsonObject().has("totalRows"))
                            totalRows = result.getJsonObject().getInt("totalRows");

                        JSONArray array = result.getJsonObject().getJSONArray("orders");
                        final ArrayList<T> data = new ArrayList<>();

                        // The filter class picks the order model: FilterItemOrdiniEstore gives
                        // OrdineEstore, FilterItemOrdiniMenuDigitale gives OrdineMenuDigitale, and
                        // any other filter gives OrdineDeliverect. The casts to T are unchecked,
                        // so a mismatched T only fails later, where the caller reads the elements.
                        if (filterItem instanceof FilterItemOrdiniEstore) {
                            for (int i = 0; i < array.length(); i++)
                                data.add((T) new OrdineEstore(array.getJSONObject(i)));
                        } else if (filterItem instanceof FilterItemOrdiniMenuDigitale) {
                            for (int i = 0; i < array.length(); i++)
                                data.add((T) new OrdineMenuDigitale(array.getJSONObject(i)));
                        } else {
                            for (int i = 0; i < array.length(); i++)
                                data.add((T) new OrdineDeliverect(mContext, array.getJSONObject(i)));
                        }

                        iOperation.completeOperation(data, totalRows);
                    } catch (JSONException ex) {
                        MainLogger.getInstance(mContext).writeLog("Errore nel recupero risposta : " + ex.getMessage());
                        iOperation.errorResponse(result.getHttpCode(), mContext.getString(R.string.errorExceptionMsg, ex.getMessage()));
                    }
                    break;
                case 403://Sessione scaduta
                    iOperation.errorResponse(result.getHttpCode(), mContext.getString(R.string.noAuth));
                    break;
                case 400://Bad request
                    iOperation.errorResponse(result.getHttpCode(), mContext.getString(R.string.errorRequest));
                    break;
                case 401://No autorizzato
                    iOperation.errorResponse(result.getHttpCode(), mContext.getString(R.string.noAuth));
                    break;
                default:
                    // Also reached by the 408 built locally when no connection is available. Here
                    // the response message is not included in the text.
                    iOperation.errorResponse(result.getHttpCode(), mContext.getString(R.string.errorGenericMsg));
                    break;
            }
        }

        if (customDialogProgress != null) {
            customDialogProgress.dismiss();
        }
    }

    @Override
    protected HttpResponse doInBackground(Void... params) {
        HttpResponse response;
        try {
            if (Utils.internetAvailability()) {
                ActivationObject ao = MobiPOSApplication.getAo(mContext);

                Map<String, String> headers;
                headers = MobiAPIController.getHeaders(ao.getWSEndpoint());

                JSONObject jObject = new JSONObject();
                jObject.put("authCode", ao.getDbName());
                jObject.put("idPuntoVendita", ao.getIdPuntoVendita());
                jObject.put("toPrint", 0);
                // The filter supplies both the platform sent here and, in onPostExecute, the model
                // class used for parsing.
                jObject.put("platform", FilterItemOrdiniAbstract.getPlatformApi(filterItem));
                jObject.put("filter", filterItem.getJSonObj());

                HttpRequestMaker hrm = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                response = hrm.makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/estore/orders/get", jObject, headers);
                return response;
            } else {
                return new HttpResponse(408, mContext.getString(R.string.connectivity_check));
            }
        } catch (Exception ex) {
            // Any exception while building or sending the request is logged and yields a null
            // result.
            DebugLogger.getInstance().writeException(ex);
            MainLogger.getInstance(mContext).writeLog("Errore durante il caricamento degli ordini remoti | " + ex.getMessage());
        }
        return null;
    }
}
