/*
 * Loads a page of warehouse movement headers from the cloud web service on a background thread
 * while a progress dialog is shown. The constructor keeps the date filter and the last row id.
 * doInBackground posts them with the activation's auth code and point-of-sale id, parses the
 * "movimenti" array into headerMovMag, reads totalRows, and returns the HTTP status, or -3 when
 * offline or on any exception. onPostExecute runs on the UI thread after that: it dismisses the
 * dialog and gives the list and total to completeLoad on 200, or a localized message to errorLoad.
 */
package it.brasabex.mobipos.workers.magazzino;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.ILoadMovimentiMag;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.filters.FilterItemMovimentiScarto;
import it.brasabex.mobipos.models.gestmag.magazzino.HeaderMovMag;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovimentiMagazzinoLoaderWorker extends AsyncTask<Void, Integer, Integer> {

    private final Context mContext;
    private final FilterItemMovimentiScarto filterItemMovimentiScarto;
    private final ILoadMovimentiMag<HeaderMovMag> iLoadMovimentiMag;
    /**
     * Filled only in doInBackground and read only in onPostExecute, which runs after
     * doInBackground has returned.
     */
    private final ArrayList<HeaderMovMag> headerMovMag;
    private CustomProgressDialog pd;
    /**
     * Sent unchanged as latestRow inside the request filter.
     */
    private final int lastid;
    /**
     * Stays 0 when the status is not 200 or the response has no totalRows key.
     */
    private int totalRow;

    public MovimentiMagazzinoLoaderWorker(Context context, FilterItemMovimentiScarto filterItemMovimentiScarto, ILoadMovimentiMag<HeaderMovMag> iLoadMovimentiMag, int lastid) {
        this.mContext = context;
        this.lastid = lastid;
        this.filterItemMovimentiScarto = filterItemMovimentiScarto;
        this.iLoadMovimentiMag = iLoadMovimentiMag;
        this.headerMovMag = new ArrayList<>();
    }

    @Override
    public void onPreExecute() {
        // Created here on the UI thread and dismissed in onPostExecute, so it stays up for the
        // whole request.
        this.pd = new CustomProgressDialog(mContext);
        this.pd.setTitle(mContext.getResources().getString(R.string.waiting));
        this.pd.setMessage(mContext.getResources().getString(R.string.loading));
        this.pd.show();
    }

    @Override
    public Integer doInBackground(Void... voids) {
        try {
            // Without connectivity no request is made, and -3 is returned, the same code an
            // exception gives, so both show the connectivity message.
            if (Utils.checkConnectivity(mContext)) {
                JSONObject jsonObject = new JSONObject();

                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                Map<String, String> header = MobiAPIController.getHeaders(ao.getWSEndpoint());

                // Body shape: {"authCode": dbName, "filter": {fromDate, toDate, idPuntoVendita,
                // latestRow}}.
                jsonObject.put("authCode", ao.getDbName());
                JSONObject filter = new JSONObject();
                filter.put("fromDate", filterItemMovimentiScarto.getDal());
                filter.put("toDate", filterItemMovimentiScarto.getAl());
                filter.put("idPuntoVendita", ao.getIdPuntoVendita());
                filter.put("latestRow", this.lastid);
                jsonObject.put("filter", filter);

                HttpResponse httpResponse = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/magazzino/get", jsonObject, header);
                // Only a 200 body is parsed; any other status is returned as is for onPostExecute
                // to map to a message.
                if (httpResponse.getHttpCode() == 200) {
                    JSONArray jsonArray = httpResponse.getJsonObject().getJSONArray("movimenti");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        this.headerMovMag.add(new HeaderMovMag(jsonArray.getJSONObject(i)));
                    }
                    // Example: a response with 20 entries in movimenti and totalRows 57 gives a
                    // list of 20 headers and totalRow 57.
                    totalRow = httpResponse.getJsonObject().has("totalRows") ? httpResponse.getJsonObject().getInt("totalRows") : 0;
                }
                return httpResponse.getHttpCode();
            } else {
                return -3;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // A JSON error inside a 200 response also lands here, so the user sees the
            // connectivity message; rows parsed before the failure are never delivered, since only
            // 200 calls completeLoad.
            return -3;
        }
    }

    @Override
    public void onPostExecute(Integer integer) {
        if (pd.isShowing()) {
            pd.dismiss();
        }

        String errMsg = "";
        // A status with no case, such as 401, leaves errMsg empty and still reaches errorLoad.
        switch (integer.intValue()) {
            case 404:
                errMsg = mContext.getString(R.string.notFoundMovMag);
                break;
            case 403:
                errMsg = mContext.getString(R.string.noAuth);
                break;
            case 500:
                errMsg = mContext.getString(R.string.errorReadMovimenti);
                break;
            case -3:
                errMsg = mContext.getString(R.string.connectivity_check);
                break;
            case -6:
                errMsg = mContext.getString(R.string.generic_error);
                break;
            case 200:
                iLoadMovimentiMag.completeLoad(this.headerMovMag, totalRow);
                // Returning here keeps errorLoad from also being called, so each run gives exactly
                // one callback.
                return;
        }
        iLoadMovimentiMag.errorLoad(errMsg);

    }
}
