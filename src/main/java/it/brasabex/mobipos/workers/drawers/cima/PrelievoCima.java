/*
 * Withdraws an amount from a CIMA cash drawer as an Android AsyncTask and reports through
 * IOperation.completeOperation, always with 0 as the first argument and a message. The message is
 * empty only when the full amount was dispensed. onPreExecute shows a progress dialog.
 * doInBackground checks the application's cimaController, publishes the amount and blocks on the
 * drawer's prelievo call. onPostExecute closes the dialog, maps the status code to a message, and
 * prints a change-type info receipt when the drawer dispensed less than requested.
 */
package it.brasabex.mobipos.workers.drawers.cima;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.WithdrawalOperationStatus;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.CimaDrawer;
import it.brasabex.cimalibrary.protocol.DefinationProtocol;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.TypeOperationStampaDrawer;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.loggers.drawer.CimaLogger;
import it.brasabex.mobipos.models.configurazione.drawer.CimaConfiguration;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.drawers.StampaInfoDrawerWorker;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import java.math.BigDecimal;

public class PrelievoCima extends AsyncTask<Void, Double, ApiResponse<DefaultResponse>> {

    private final Context mContext;

    private final CimaDrawer cashRegister;

    private final IOperation iOperation;

    private final double totPrelievo;

    /**
     * Created in onPreExecute, which runs before onProgressUpdate, so the progress update can use
     * it without a null check.
     */
    private CustomProgressDialog pd;

    public PrelievoCima(Context mContext, CimaConfiguration configuration, Cassiere cassiere, double totale, IOperation iOperation) {
        this.mContext = mContext;
        this.totPrelievo = totale;
        this.iOperation = iOperation;
        this.cashRegister = new CimaDrawer(mContext, configuration.getIp(), String.valueOf(cassiere.getId()), configuration.getAppId());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.dispensingCoinBanknote);
        pd.setMessage(R.string.calculateCoinBanknote);
        pd.show();
    }

    @Override
    protected ApiResponse<DefaultResponse> doInBackground(Void... params) {
        try {
            // A refused launch returns null without contacting the drawer.
            if (MobiPOSApplication.cimaController.launchPrelievo()) {
                // Published before the blocking call, so the dialog shows the requested amount
                // while the drawer dispenses.
                this.publishProgress(totPrelievo);
                return cashRegister.prelievo(totPrelievo);
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        // Both a refused launch and an exception end here; onPostExecute tells them apart by
        // asking launchPrelievo again.
        return null;
    }

    @Override
    protected void onProgressUpdate(Double... total) {
        pd.setMessage(mContext.getResources().getString(R.string.dispensingTotal, Utils.decimalFormat(total[0]), DigitUtils.currencySymbol()));
    }

    @Override
    protected void onPostExecute(final ApiResponse<DefaultResponse> result) {
        // The result is logged before the null check, so a null result is logged as well.
        CimaLogger.getInstance(mContext).writeLog(null, "CIMA RESPONSE " + result);
        if (pd != null && pd.isShowing())
            pd.dismiss();
        if (result != null) {
            switch (DefinationProtocol.CodeReponse.getCode(result.getStatusCode())) {
                case ERROR:
                    iOperation.completeOperation(0, mContext.getResources().getString(R.string.generic_error));
                    break;
                case AUTH_REQUIRED:
                case NOT_FOUND:
                    iOperation.completeOperation(0, mContext.getResources().getString(R.string.errorAuth));
                    break;
                case NOT_READY:
                    iOperation.completeOperation(0, mContext.getResources().getString(R.string.drawerNotReady));
                    break;
                case SUCCES:
                    // A SUCCES code is assumed to carry a WithdrawalOperationStatus.
                    WithdrawalOperationStatus status = (WithdrawalOperationStatus) result.getData();
                    // Statuses other than FAULTED and COMPLETED send no completeOperation call.
                    switch (status.getStatus()) {
                        case FAULTED:
                            iOperation.completeOperation(0, mContext.getResources().getString(R.string.errorOnCompleteOperation));
                            break;
                        case COMPLETED:
                            // The dispensed total is rebuilt from value times quantity and rounded
                            // to 2 decimals (half up) to avoid float drift. For example,
                            // 2×5.00 plus 3×0.20 gives 10.60.
                            double total = Precision.round(status.getDispenseCounting().stream().mapToDouble(d -> d.getValue() * d.getQuantita()).sum(), 2, BigDecimal.ROUND_HALF_UP);
                            // With 12.00 requested and 10.60 dispensed, a receipt for 1.40 is
                            // printed, and the message reports 1.40 as not dispensed. If the
                            // dispensed total equals or exceeds the request, the message is empty.
                            if (totPrelievo > total)
                                new StampaInfoDrawerWorker(mContext, Math.abs(Utils.substract(totPrelievo, total)), 0, TypeOperationStampaDrawer.RESTO).execute();
                            iOperation.completeOperation(0, totPrelievo > total ? mContext.getString(R.string.importoNotErogato, Utils.decimalFormat(Utils.substract(totPrelievo, total)), DigitUtils.currencySymbol()) : "");
                            break;
                    }
                    break;
            }
        } else {
            // A null result while launchPrelievo still refuses is explained by the global status.
            // If launchPrelievo now allows it, the null came from a failure in prelievo and is
            // reported as a communication error.
            if (!MobiPOSApplication.cimaController.launchPrelievo()) {
                switch (MobiPOSApplication.cimaController.getGlobalStatus()) {
                    case BUSY:
                        iOperation.completeOperation(0, mContext.getString(R.string.drawerBusy));
                        break;
                    case OFFLINE:
                        iOperation.completeOperation(0, mContext.getString(R.string.drawerOffline));
                        break;
                    default:
                        iOperation.completeOperation(0, mContext.getString(R.string.disabledFunctionPrelievoDrawer));
                        break;
                }
            } else {
                iOperation.completeOperation(0, mContext.getString(R.string.errorCommunicationDrawer));
            }
        }
    }
}
