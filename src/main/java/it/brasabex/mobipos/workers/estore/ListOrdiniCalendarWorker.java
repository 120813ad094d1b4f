/*
 * Loads the orders for a calendar view from the web service with two POST requests to the same
 * orders endpoint, then hands both lists to an IListCalendarOrdini callback. doInBackground fills
 * the dataEstore and dataDeliverct fields off the UI thread, and onPostExecute reads them on the
 * UI thread. The callback gets the lists only when the returned response is a 200. A progress
 * dialog is shown in onPreExecute and dismissed after the callback has run.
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
import it.brasabex.mobipos.interfaces.ordini.IListCalendarOrdini;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.estore.deliverect.OrdineDeliverect;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;
import it.brasabex.mobipos.models.filters.ordini.FilterItemOrdiniCalendar;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListOrdiniCalendarWorker extends AsyncTask<Void, Void, HttpResponse> {
    private final Context mContext;
    private final FilterItemOrdiniCalendar filterItem;
    private CustomProgressDialog customDialogProgress;
    private final IListCalendarOrdini iOperation;
    /**
     * Filled by doInBackground and read by onPostExecute. Both stay null unless the first request
     * returns 200.
     */
    private ArrayList<OrdineDeliverect> dataDeliverct;
    private ArrayList<OrdineEstore> dataEstore;

    public ListOrdiniCalendarWorker(Context context, FilterItemOrdiniCalendar filterItem, IListCalendarOrdini ordini) {
        this.mContext = context;

        this.filterItem = filterItem;

        this.iOperation = ordini;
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
            // The code checked is that of the last request made. If the first call succeeds but
            // the second fails, the second call's code is reported and the already parsed estore
            // orders are not delivered.
            switch (result.getHttpCode()) {
                case 200: //Ok
                    // Both lists are non-null here, but dataDeliverct may be empty.
                    iOperation.completeOperation(dataEstore, dataDeliverct);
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
                    // Also reached by the 408 that doInBackground builds locally when no
                    // connection is available, so that message is shown through this generic text.
                    iOperation.errorResponse(result.getHttpCode(), mContext.getString(R.string.errorGenericMsg, result.getMessage()));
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
                JSONObject jObject = new JSONObject();
                Map<String, String> headers;
                headers = MobiAPIController.getHeaders(ao.getWSEndpoint());

                // These body fields are shared by both requests. Before the second call only
                // platform and filter are overwritten, since put replaces an existing key.
                jObject.put("authCode", ao.getDbName());
                jObject.put("idPuntoVendita", ao.getIdPuntoVendita());
                jObject.put("toPrint", 0);
                jObject.put("platform", 10);
                jObject.put("filter", filterItem.getJSonObj(10));

                HttpRequestMaker hrm = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                response = hrm.makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/estore/orders/get", jObject, headers);
                if (response.getHttpCode() == 200) {
                    //Scorro e genero l'arraylist di ordini
                    JSONArray array = response.getJsonObject().getJSONArray("orders");

                    dataEstore = new ArrayList<>();
                    dataDeliverct = new ArrayList<>();

                    // Each element of the first response's orders array becomes an OrdineEstore.
                    for (int i = 0; i < array.length(); i++)
                        dataEstore.add(new OrdineEstore(array.getJSONObject(i)));

                    // The second request reuses the same headers and body with platform 20 and the
                    // filter built for 20, and its orders become OrdineDeliverect objects.
                    jObject.put("platform", 20);
                    jObject.put("filter", filterItem.getJSonObj(20));

                    response = hrm.makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/estore/orders/get", jObject, headers);

                    if (response.getHttpCode() == 200) {
                        array = response.getJsonObject().getJSONArray("orders");

                        for (int i = 0; i < array.length(); i++)
                            dataDeliverct.add(new OrdineDeliverect(mContext, array.getJSONObject(i)));
                    }
                }

                // Returns the second response when the first one succeeded, otherwise the first
                // response.
                return response;
            } else {
                return new HttpResponse(408, mContext.getString(R.string.connectivity_check));
            }
        } catch (Exception ex) {
            // Any failure, including a missing orders array or a JSON error, is logged and becomes
            // a null result.
            DebugLogger.getInstance().writeException(ex);
            MainLogger.getInstance(mContext).writeLog("Errore durante il caricamento degli ordini remoti | " + ex.getMessage());
        }
        return null;
    }
}
