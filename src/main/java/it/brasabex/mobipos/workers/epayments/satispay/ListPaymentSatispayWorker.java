/*
 * Fetches one page of up to 20 Satispay payments for the store, filtered by status, with
 * lastLoaded sent in the request body, while a progress dialog is shown. onPostExecute keeps the
 * entries without a "flow" key, turns them into SatispayItem objects and passes them to
 * IListSatisPay with the has_more flag. An empty result, a parse failure or a non-200 code goes to
 * errorResponse instead. A null response shows an error message dialog and calls neither callback.
 */
package it.brasabex.mobipos.workers.epayments.satispay;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.epayments.satispay.SatisPayController;
import it.brasabex.mobipos.epayments.satispay.SatispayItem;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.satispay.IListSatisPay;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.utils.DebugLogger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPaymentSatispayWorker extends AsyncTask<Void, Void, HttpResponse> {
    private final Context mContext;
    private final DBHandler dbHandler;
    private final SatispayItem.PaymentStatus statusFilter;
    private final String lastLoaded;
    private final IListSatisPay iOperation;
    /**
     * Created in onPreExecute and dismissed at the end of onPostExecute.
     */
    private CustomProgressDialog customDialogProgress;


    /**
     * Defaults to the PENDING filter and an empty lastLoaded marker, both passed unchanged to the
     * request body.
     */
    public ListPaymentSatispayWorker(Context mContext, IListSatisPay iOperation) {
        this(mContext, SatispayItem.PaymentStatus.PENDING, "", iOperation);
    }

    public ListPaymentSatispayWorker(Context mContext, SatispayItem.PaymentStatus statusFilter, String lastLoaded, IListSatisPay iOperation) {
        this.mContext = mContext;
        this.statusFilter = statusFilter;
        this.lastLoaded = lastLoaded;
        this.iOperation = iOperation;
        this.dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    protected void onPreExecute() {
        customDialogProgress = new CustomProgressDialog(mContext);
        customDialogProgress.setTitle(R.string.listPaymentSatispay);
        customDialogProgress.setMessage(R.string.loadingOperation);
        customDialogProgress.show();
    }

    @Override
    protected void onPostExecute(HttpResponse result) {
        // Null comes from a caught exception in doInBackground. The user sees a message dialog,
        // and iOperation is not called.
        if (result == null) {
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.errorReadResponse);
        } else {
            switch (result.getHttpCode()) {
                case 200:
                    ArrayList<SatispayItem> items = new ArrayList<>();
                    try {
                        final JSONObject jsonObject = result.getJsonObject().getJSONObject("payments");
                        final JSONArray resources = jsonObject.getJSONArray("data");
                        for (int i = 0; i < resources.length(); i++) {
                            // Entries with a "flow" key are skipped, so a page can yield fewer
                            // than 20 items.
                            if (!resources.getJSONObject(i).has("flow"))
                                items.add(new SatispayItem(resources.getJSONObject(i)));
                        }
                        // A page whose entries were all skipped is reported as having no payments,
                        // and has_more is not read in that case.
                        if (items.isEmpty()) {
                            iOperation.errorResponse(result.getHttpCode(), mContext.getResources().getString(R.string.nopaymentSaitspay));
                        } else {
                            iOperation.completeOperation(items, jsonObject.getBoolean("has_more"));
                        }
                    } catch (JSONException | ParseException e) {
                        MainLogger.getInstance(mContext).writeLog("Errore nel recupero risposta SATISPAY : " + e.getMessage());
                        iOperation.errorResponse(result.getHttpCode(), mContext.getString(R.string.errorExceptionMsg, e.getMessage()));
                    }
                    break;
                case 400:
                    iOperation.errorResponse(result.getHttpCode(), mContext.getString(R.string.errorRequest));
                    break;
                case 403:
                case 401:
                    iOperation.errorResponse(result.getHttpCode(), mContext.getString(R.string.noAuth));
                    break;
                // Unlike the other workers, this message carries the response's message text
                // rather than the numeric code.
                default:
                    iOperation.errorResponse(result.getHttpCode(), mContext.getString(R.string.errorGenericMsg, result.getMessage()));
            }

        }
        // Reached on every path, including the null result, so the dialog never stays open.
        if (customDialogProgress != null)
            customDialogProgress.dismiss();
    }

    @Override
    protected HttpResponse doInBackground(Void... values) {
        try {
            ActivationObject ao = MobiPOSApplication.getAo(mContext);
            Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
            return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(
                    ao.getWSEndpoint() + "/ws/punto-cassa-api.php/satispay/payment/all",
                    SatisPayController.bodyRequestList(ao.getDbName(), ao.getIdPuntoVendita(), 20, lastLoaded, statusFilter), headers);

        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

}
