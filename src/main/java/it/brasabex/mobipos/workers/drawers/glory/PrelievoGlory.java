/*
 * Withdraws cash from a Glory drawer as an Android background task. onPreExecute shows a progress
 * dialog. doInBackground runs the same open session, status, occupy, inventory, change, release
 * and close sequence used for payments, but with the amount negated. onPostExecute closes the
 * dialog and reports through IOperation.completeOperation. Release and close session are sent in a
 * finally block around the change request, and there is no cancel button or printer check. Each
 * outcome calls completeOperation with 0 as the first argument; only success passes an empty
 * message.
 */
package it.brasabex.mobipos.workers.drawers.glory;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryChangeRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCloseSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryInventoryRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOccupyRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOpenSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryReleaseRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryStatusRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryChangeResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryOccupyResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryStatusResponse;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.loggers.drawer.GloryLogger;
import it.brasabex.mobipos.models.configurazione.drawer.GloryConfiguration;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

public class PrelievoGlory extends AsyncTask<Void, Double, GloryResponse> {

    private final Context mContext;
    private final IOperation iOperation;
    private CustomProgressDialog pd;
    private final double totPrelievo;
    private final GloryConfiguration configuration;
    /**
     * Resolved once from the configured IP in the constructor.
     */
    private final GloryCashRegister cashRegister;

    public PrelievoGlory(Context context, GloryConfiguration cc, double totTicket, IOperation iOperation) {
        mContext = context;
        totPrelievo = totTicket;
        configuration = cc;
        this.iOperation = iOperation;
        cashRegister = GloryCashRegister.getIstance(cc.getIp());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.dispensingCoin);
        pd.setMessage(R.string.calculateCoin);
        pd.show();
    }

    @Override
    protected GloryResponse doInBackground(Void... voids) {
        try {
            GloryOpenSessionRequest openSessionRequest = new GloryOpenSessionRequest(Utils.getDeviceId(mContext), configuration.getUsername(), configuration.getPassword());
            cashRegister.sendData(openSessionRequest);

            // The negative amount is what separates this withdrawal from a payment; a withdrawal
            // of 20.0 is sent as -20.0.
            GloryChangeRequest cdr = new GloryChangeRequest(Utils.getDeviceId(mContext), -totPrelievo);
            GloryStatusRequest statusRequest = new GloryStatusRequest(Utils.getDeviceId(mContext));
            GloryStatusResponse statusResponse = (GloryStatusResponse) cashRegister.sendData(statusRequest);
            //ERRORE!
            if (!statusResponse.isAvaibleForOperation(cdr)) {
                cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(mContext)));
                return statusResponse;
            }

            GloryOccupyRequest occupyRequest = new GloryOccupyRequest(Utils.getDeviceId(mContext));
            GloryOccupyResponse or = (GloryOccupyResponse) cashRegister.sendData(occupyRequest);
            //ERRORE!
            if (or == null || or.getResult() == 0 || or.getResult() == 4 /*M_DRAWER_NOT_CLOSE_ERROR*/) {
                GloryInventoryRequest inventoryRequest = new GloryInventoryRequest(Utils.getDeviceId(mContext), 0);
                cashRegister.sendData(inventoryRequest);

                GloryLogger.getInstance(mContext).writeLog(null, "GLORY REQUEST : " + cdr.getBodySoap());
                GloryChangeResponse response;
                // The finally block releases the drawer and closes the session even when the
                // change request throws. That exception then reaches the outer catch, and the task
                // returns null.
                try {
                    response = (GloryChangeResponse) cashRegister.sendData(cdr);
                } finally {
                    GloryReleaseRequest releaseRequest = new GloryReleaseRequest(Utils.getDeviceId(mContext));
                    cashRegister.sendData(releaseRequest);

                    GloryCloseSessionRequest closeSessionRequest = new GloryCloseSessionRequest(Utils.getDeviceId(mContext));
                    cashRegister.sendData(closeSessionRequest);
                }
                return response;
            } else {
                cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(mContext)));
                return or;
            }
        } catch (Exception e) {
            // Failures are only written to the debug log; the null result is reported in
            // onPostExecute.
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        pd.setMessage(mContext.getResources().getString(R.string.dispensingTotal, Utils.decimalFormat(values[0]), DigitUtils.currencySymbol()));
    }

    @Override
    protected void onPostExecute(GloryResponse result) {
        // The dialog is closed before any outcome is reported.
        if (pd != null)
            if (pd.isShowing())
                pd.dismiss();

        if (result != null) {
            GloryLogger.getInstance(mContext).writeLog(null, "GLORY RESPONSE : " + result.getFullResponse());
            if (result instanceof GloryOccupyResponse) {
                switch (result.getResult()) {
                    case 3: //OPERAZIONE ERRATA
                    case 17:
                        iOperation.completeOperation(0, mContext.getResources().getString(R.string.drawerBusy));
                        break;
                    case 20: //PO01_SOCKET_ERROR
                    case 21: //PO02_SOCKET_ERROR
                    case 22: //PO03_SOCKET_ERROR
                        iOperation.completeOperation(0, mContext.getResources().getString(R.string.draweSessionError));
                        break;
                    default:
                        iOperation.completeOperation(0, mContext.getResources().getString(R.string.erroGenericDrawer, result.getResult()));
                        break;
                }
            } else if (result instanceof GloryChangeResponse) {
                switch (result.getResult()) {
                    // Code 10 counts as success here, the same as 0.
                    case 0: //OPERAZIONE OK
                    case 10: //SONO STATI ACCETTATI UN PO DI SOLDI MA L'OP VIENE CMA COMPLETATA CON SUCCESS
                        iOperation.completeOperation(0, "");
                        break;
                    case 1: //ANNULLATO DALL'OP
                    // Results 1 and 9 both report the operation as cancelled.
                    case 9: //CHISURA DI FORZA CASSETTO
                        iOperation.completeOperation(0, mContext.getString(R.string.operationCancel));
                        break;
                    case 3: //OPERAZIONE ERRATA
                    case 17:
                        iOperation.completeOperation(0, mContext.getResources().getString(R.string.drawerBusy));
                        break;
                    case 20: //PO01_SOCKET_ERROR
                    case 21: //PO02_SOCKET_ERROR
                    case 22: //PO03_SOCKET_ERROR
                        iOperation.completeOperation(0, mContext.getResources().getString(R.string.draweSessionError));
                        break;
                    default:
                        iOperation.completeOperation(0, mContext.getResources().getString(R.string.erroGenericDrawer, result.getResult()));
                }
            } else {
                // Reached by a status response from a refused change, so its result code is shown
                // in the generic error text.
                iOperation.completeOperation(0, mContext.getResources().getString(R.string.erroGenericDrawer, result.getResult()));
            }
        } else {
            // Null means the exchange threw or the change request got no response.
            iOperation.completeOperation(0, mContext.getResources().getString(R.string.errorOnCompleteOperation));
            GloryLogger.getInstance(mContext).writeLog(null, "GLORY RESPONSE : null");
        }
    }
}
