/*
 * Runs a Satispay payment update off the UI thread for one or more payment ids, all with the same
 * action, then reports the outcome through the IOperation callback. onPreExecute shows a progress
 * dialog. doInBackground posts an update for each id to the store's web-service endpoint and reads
 * the payment back to confirm its new status. onPostExecute dismisses the dialog and turns the
 * chosen HTTP code into a localized message. The two constructors differ only in whether the ids
 * arrive as a list or as a single id wrapped in a one-item list.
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
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.epayments.satispay.SatisPayController;
import it.brasabex.mobipos.epayments.satispay.SatispayItem;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class UpdatePaymentSatispayWorker extends AsyncTask<Void, Void, HttpResponse> {
    private final Context mContext;
    /**
     * Payment ids, updated in list order; the list size also picks the singular or plural success
     * text.
     */
    private final ArrayList<String> list;
    private final SatisPayController.PaymentAction paymentAction;
    private CustomProgressDialog customDialogProgress;
    private final IOperation iOperation;

    public UpdatePaymentSatispayWorker(Context context, ArrayList<String> listPayment, SatisPayController.PaymentAction paymentAction, IOperation iOperation) {
        this.mContext = context;
        this.list = listPayment;
        this.paymentAction = paymentAction;
        this.iOperation = iOperation;
    }

    /**
     * Wraps the single id in a new list, so doInBackground and the success message treat it as a
     * batch of one.
     */
    public UpdatePaymentSatispayWorker(Context context, String satispayPaymentId, SatisPayController.PaymentAction paymentAction, IOperation iOperation) {
        this.mContext = context;
        this.list = new ArrayList<>();
        this.list.add(satispayPaymentId);
        this.paymentAction = paymentAction;
        this.iOperation = iOperation;
    }


    @Override
    protected void onPreExecute() {
        customDialogProgress = new CustomProgressDialog(mContext);
        customDialogProgress.setTitle(R.string.waiting);
        customDialogProgress.setMessage(R.string.loadingUpdateSatispay);
        customDialogProgress.show();
    }

    @Override
    protected void onPostExecute(HttpResponse hr) {
        // The dialog is created in onPreExecute, which runs on the UI thread before
        // doInBackground.
        if (customDialogProgress != null) {
            customDialogProgress.dismiss();
        }

        // A null response comes from an empty list or from the exception path in doInBackground;
        // it only shows an error dialog and never calls iOperation.
        if (hr == null) {
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.errorLoadResponse);
            return;
        }
        switch (hr.getHttpCode()) {
            case 200:
                // Example: three ids all answering 200 give the plural text, while a single id
                // gives the singular one.
                iOperation.completeOperation(200, mContext.getString(list.size() > 1 ? R.string.paymentsUpdateSuccess : R.string.paymentUpdateSuccess));
                break;
            case 401:
            case 403:
                iOperation.completeOperation(hr.getHttpCode(), mContext.getString(R.string.noAuth));
                break;
            case 400:
                iOperation.completeOperation(hr.getHttpCode(), mContext.getString(R.string.errorRequest));
                break;
            // 409 is set locally in doInBackground when the read-back status does not match the
            // request, so the server need not have sent it.
            case 409:
                iOperation.completeOperation(409, mContext.getString(R.string.paymentsUpdateError));
                break;
            // Any other code, such as 500, passes the response message into the generic error
            // text.
            default:
                iOperation.completeOperation(hr.getHttpCode(), mContext.getString(R.string.errorGenericMsg, hr.getMessage()));
        }
    }

    @Override
    protected HttpResponse doInBackground(Void... nothing) {
        try {
            // The activation data supplies the endpoint, database name and point-of-sale id used
            // in every request below.
            ActivationObject ao = MobiPOSApplication.getAo(mContext);
            // The first failed payment's response is returned, otherwise the last one. An empty
            // list returns null, which onPostExecute reports as a
            // load error.
            HttpResponse response = null;
            HttpResponse failed = null;
            for (String satispayPaymentId : list) {
                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/satispay/payment/update", SatisPayController.bodyRequestUpdatePayment(ao.getDbName(), ao.getIdPuntoVendita(), satispayPaymentId, paymentAction), headers);
                // The read-back request is sent only after a successful update; a failed update
                // leaves its own response as the current one.
                if (response.getHttpCode() == 200) {
                    headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                    response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/satispay/payment/get", SatisPayController.bodyRequestPayment(ao.getDbName(), ao.getIdPuntoVendita(), satispayPaymentId), headers);
                    if (response.getHttpCode() == 200) {
                        SatispayItem satispayItem = new SatispayItem(response.getJsonObject().getJSONObject("payment"));
                        // Expected status after the update: ACCEPT should yield ACCEPTED, and any
                        // other action CANCELED.
                        SatispayItem.PaymentStatus local = paymentAction.equals(SatisPayController.PaymentAction.ACCEPT) ? SatispayItem.PaymentStatus.ACCEPTED : SatispayItem.PaymentStatus.CANCELED;

                        // status did not change as requested: report conflict and roll the payment back
                        if (!paymentAction.equals(SatisPayController.PaymentAction.CANCEL_OR_REFUND) && !satispayItem.getStatus().equals(local)) {
                            // The read-back response is relabelled 409 so the failure check below
                            // records it; the response of the rollback request is not kept.
                            response.setHttpCode(409);
                            headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                            MainLogger.getInstance(mContext).writeLog("Errore aggiornamento Pagamento satispay ID : " + satispayPaymentId + " | STATO " + satispayItem.getStatus());
                            HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/satispay/payment/update", SatisPayController.bodyRequestUpdatePayment(ao.getDbName(), ao.getIdPuntoVendita(), satispayPaymentId, SatisPayController.PaymentAction.CANCEL_OR_REFUND), headers);
                        }
                    }
                }
                // Example: for ids A, B and C, if B ends with 409 and C succeeds, B's response is
                // returned.
                if (failed == null && response.getHttpCode() != 200) {
                    failed = response;
                }
            }
            return failed != null ? failed : response;
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog("Errore aggiornamento Pagamento satispay " + e.getMessage() + " | " + Arrays.toString(e.getStackTrace()));
            DebugLogger.getInstance().writeException(e);
            return null;
        }
    }
}
