/*
 * Loads the document headers matching a filter from the cloud service in the background and hands
 * them to an ILoadMovimentiMag listener. doInBackground posts the filter, the store id and the
 * cashier id, turns each entry of "result" into a HeaderDocumento in documentHeaders and records
 * totalRows. onPostExecute closes the progress dialog and calls either completeLoad with the list
 * and total or errorLoad with a message. The list and total are written on the worker thread and
 * read only in onPostExecute, after AsyncTask hands the result back.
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
import it.brasabex.mobipos.interfaces.ILoadMovimentiMag;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.filters.FilterItemDocumenti;
import it.brasabex.mobipos.models.gestmag.doc.HeaderDocumento;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentiLoaderWorker extends AsyncTask<Void, Void, HttpResponse> {
    private CustomProgressDialog pd;

    private final Context mContext;
    /**
     * The four-argument constructor sets this to -1.
     */
    private final int lastid;
    private final Cassiere cassiere;
    private final FilterItemDocumenti filterItemDocumenti;
    /**
     * Each worker starts with its own empty list, so a new worker is needed for every load.
     */
    private final ArrayList<HeaderDocumento> documentHeaders;
    private final ILoadMovimentiMag<HeaderDocumento> iLoadMovimentiMag;

    /**
     * Stays 0 unless a 200 response carries totalRows.
     */
    private int totalRow;

    public DocumentiLoaderWorker(Context context, Cassiere cassiere, FilterItemDocumenti filterItemDocumenti, ILoadMovimentiMag<HeaderDocumento> iLoadMovimentiMag) {
        this(context, cassiere, filterItemDocumenti, iLoadMovimentiMag, -1);
    }

    public DocumentiLoaderWorker(Context context, Cassiere cassiere, FilterItemDocumenti filterItemDocumenti, ILoadMovimentiMag<HeaderDocumento> iLoadMovimentiMag, int lastid) {
        this.mContext = context;
        this.lastid = lastid;
        this.cassiere = cassiere;
        this.filterItemDocumenti = filterItemDocumenti;
        this.iLoadMovimentiMag = iLoadMovimentiMag;
        this.documentHeaders = new ArrayList<>();
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(mContext.getResources().getString(R.string.waiting));
        pd.setMessage(mContext.getResources().getString(R.string.loading));
        pd.show();
    }

    // Returns the server response, or code -3 when offline and -6 on exception
    @Override
    public HttpResponse doInBackground(Void... params) {

        try {
            if (Utils.checkConnectivity(mContext)) {
                JSONObject object = new JSONObject();
                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                object.put("authCode", ao.getDbName());
                // The filter is serialized with the store id, and the same id is sent again as
                // puntiVendita.
                object.put("filtro", filterItemDocumenti.toJson(ao.getIdPuntoVendita()));
                object.put("puntiVendita", ao.getIdPuntoVendita());
                object.put("idCassiere", cassiere.getId());
                HttpResponse httpResponse = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/documenti/get", object, headers);
                if (httpResponse.getHttpCode() == 200) {
                    // A 200 body without a "result" array throws and ends as -6.
                    JSONArray jArr = httpResponse.getJsonObject().getJSONArray("result");

                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject currentJson = jArr.getJSONObject(i);
                        documentHeaders.add(new HeaderDocumento(currentJson));
                    }

                    totalRow = httpResponse.getJsonObject().has("totalRows") ? httpResponse.getJsonObject().getInt("totalRows") : 0;
                }
                return httpResponse;
            } else {
                // A synthetic response with code -3 and an empty message stands for no
                // connectivity.
                return new HttpResponse(-3, "");
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            // The -6 response carries a localized text with the exception message, though the -6
            // branch below shows generic_error instead.
            return new HttpResponse(-6, mContext.getString(R.string.errorExceptionMsg, ex.getMessage()));
        }
    }

    @Override
    public void onPostExecute(HttpResponse httpResponse) {
        // The isShowing check avoids dismissing a dialog that is already closed.
        if (pd.isShowing()) pd.dismiss();
        String message;
        switch (httpResponse.getHttpCode()) {
            case 200:
                // Returning here skips errorLoad, so the listener gets exactly one of the two
                // callbacks.
                iLoadMovimentiMag.completeLoad(documentHeaders, totalRow);
                return;
            case 404:
                message = mContext.getString(R.string.notFoundDoc);
                break;
            case 403:
                message = mContext.getString(R.string.noAuth);
                break;
            case -3:
                message = mContext.getString(R.string.connectivity_check);
                break;
            case -6:
                message = mContext.getString(R.string.generic_error);
                break;
            default:
                // For other codes the response message is used, falling back to the JSON "message"
                // field, which can still leave the message null.
                message = httpResponse.getMessage();
                if ((message == null || message.isEmpty()) && httpResponse.getJsonObject() != null && httpResponse.getJsonObject().has("message")) {
                    message = httpResponse.getJsonObject().optString("message");
                }
                break;
        }

        iLoadMovimentiMag.errorLoad(message);
    }
}
