/*
 * Marks a cash point as online or offline in the local database, then tells the other cash points
 * over the LAN. The background step returns -6 if the local update fails, -3 without a LAN
 * connection, 500 on an exception, and otherwise 200. It stores the per-cash-point communication
 * results in statusPc for onPostExecute. When the changed cash point is this device, it also syncs
 * with the recovery node: it pulls table states when going online and pushes everything when going
 * offline.
 */
package it.brasabex.mobipos.workers.risto.gestsale;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.SaleController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.StatoComunicazioneSale;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.HashMap;

public class UpdateStatoCondSaleWorker extends AsyncTask<Void, Integer, Integer> {

    private final PuntoCassa currentPc;
    private final Context mContext;
    private final IOperation iCommunication;
    private final boolean isOnline;
    private final PuntoCassa opPc;
    /**
     * Starts as an empty map; the LAN step replaces it with the result of
     * SaleController.updateStatusCassa, which may be null.
     */
    private HashMap<PuntoCassa, StatoComunicazioneSale> statusPc;

    @SuppressWarnings("FieldCanBeLocal")
    private CustomProgressDialog pd;

    public UpdateStatoCondSaleWorker(Context context, PuntoCassa currentPc, PuntoCassa opPc, boolean isOnline, IOperation iCommunication) {
        this.mContext = context;
        this.iCommunication = iCommunication;
        this.currentPc = currentPc;
        this.isOnline = isOnline;
        this.opPc = opPc;
        statusPc = new HashMap<>();

    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingOperation);
        pd.show();
    }

    @Override
    public Integer doInBackground(Void... voids) {
        try {
            DBHandler dbHandler = DBHandler.getInstance(mContext);
            // The local update runs first and is kept even when there is no LAN, so a -3 result
            // still leaves the new status stored.
            if (!dbHandler.updateCassaStatus(opPc.getId(), isOnline)) {
                return -6;
            }
            // INVIO COMUNICAZIONE LAN
            if (Utils.haveLanConnection(mContext)) {
                statusPc = SaleController.updateStatusCassa(mContext, currentPc, opPc, isOnline);

                // Cash points are compared by id, so this branch runs only when the device changes
                // its own status.
                if (currentPc.getId() == opPc.getId()) {
                    if (isOnline) {
                        SaleController.getStatiTavoliRecoveryNode(mContext);
                    } else {
                        SaleController.sendAllToRecoveryNode(mContext);
                    }
                }
                return 200;
            } else {
                return -3;//no lan
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return 500;
        }
    }

    @Override
    public void onPostExecute(Integer result) {
        if (pd.isShowing()) {
            pd.dismiss();
        }
        // The four cases match the only values doInBackground returns, so every run reaches the
        // callback.
        switch (result) {
            case 200:
                // A null map is reported as 409 with the generic exception text rather than as
                // success.
                if (statusPc == null) {
                    iCommunication.completeOperation(409, mContext.getString(R.string.errorException));
                    break;
                }
                String report = SaleController.concactStatusComSale(mContext, statusPc);
                // An empty report means every cash point was told successfully. A non-empty one is
                // passed back with 409 so the caller can show which ones failed.
                if (report.isEmpty()) {
                    iCommunication.completeOperation(result, "");
                } else {
                    iCommunication.completeOperation(409, report);
                }
                break;
            case 500:
                iCommunication.completeOperation(result, mContext.getString(R.string.errorException));
                break;
            case -3:
                iCommunication.completeOperation(result, mContext.getString(R.string.checkLanConnection));
                break;
            case -6:
                iCommunication.completeOperation(result, mContext.getString(R.string.errorOnUpdateStatusPc));
                break;
        }
    }

}
