/*
 * Runs a single maintenance command against the cash drawer on a background thread and reports the
 * outcome to a listener supplied by the caller. The constructor builds a SafeMoney client from the
 * configuration's address and credentials. onPreExecute shows a progress dialog whose text comes
 * from the chosen DrawerFeatures value. doInBackground writes an operator audit entry and sends
 * the matching command, and onPostExecute closes the dialog, classifies the response and writes it
 * to the drawer log. AsyncTask allows one execute per instance, and the client is disconnected at
 * the end of that run.
 */
package it.brasabex.mobipos.workers.drawers.safemoney;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.ditronsafemoney.protocol.SafeMoney;
import it.brasabex.ditronsafemoney.protocol.SafeMoneyRes;
import it.brasabex.ditronsafemoney.response.DitronResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.IOperationGeneric;
import it.brasabex.mobipos.loggers.OperationGloryLogger;
import it.brasabex.mobipos.loggers.drawer.SafeMoneyLogger;
import it.brasabex.mobipos.models.configurazione.drawer.SafeMoneyConfiguration;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;

public class GenericOpSafeMoneyWorker extends AsyncTask<Void, Void, SafeMoneyRes<? extends DitronResponse>> {
    private final Context mContext;
    private final SafeMoney cashRegister;
    private final IOperationGeneric<SafeMoneyRes<? extends DitronResponse>> iResOp;
    private final Cassiere cassiere;
    /**
     * Selects both the dialog text and the command. Values other than RESET, RIAVVIO, SPEGNI and
     * CHECKSTATO fall to the default branch and yield a null result, which the listener receives
     * as a communication error.
     */
    private final SafeMoneyConfiguration.DrawerFeatures operationSafeMoney;
    private CustomProgressDialog pdc;

    public GenericOpSafeMoneyWorker(Context mContext, SafeMoneyConfiguration configuration, Cassiere cassiere, SafeMoneyConfiguration.DrawerFeatures operationSafeMoney, IOperationGeneric<SafeMoneyRes<? extends DitronResponse>> iResOp) {
        this.mContext = mContext;
        this.iResOp = iResOp;
        this.cassiere = cassiere;
        this.operationSafeMoney = operationSafeMoney;
        cashRegister = new SafeMoney(configuration.getIp(), configuration.getUserName(), configuration.getPassword());
    }

    @Override
    protected void onPreExecute() {
        pdc = new CustomProgressDialog(mContext);
        pdc.setTitle(R.string.waiting);
        pdc.setMessage(operationSafeMoney.getLoading());
        pdc.show();
    }

    @Override
    protected void onPostExecute(SafeMoneyRes<? extends DitronResponse> res) {
        if (pdc != null && pdc.isShowing())
            pdc.dismiss();

        if (res != null) {
            // Success needs both HTTP 200 and a device result of 0. For example, HTTP 200 with
            // result 5, or any non-200 code such as 500, goes to errorComunication with the
            // response attached and an empty message.
            if (res.getResChiamata() != 200) {
                iResOp.errorComunication(res, "");
            } else {
                if (res.getResponse().getResult() == 0) {
                    iResOp.completeOperation(res);
                } else {
                    iResOp.errorComunication(res, "");
                }
            }
            SafeMoneyLogger.getInstance(mContext).writeLog("Operazione " + operationSafeMoney.name() + " - HTTP : " + res.getResChiamata() + " - RES " + res.getResponse().getResDesc());
        } else {
            // A null result covers both an exception in doInBackground and an unsupported
            // operation, so the listener gets null instead of a response object.
            iResOp.errorComunication(null, "");
            SafeMoneyLogger.getInstance(mContext).writeLog("Operazione - " + operationSafeMoney.name() + " - RESULT : null ");

        }
    }

    @Override
    protected SafeMoneyRes<? extends DitronResponse> doInBackground(Void... voids) {
        SafeMoneyRes<? extends DitronResponse> res;
        try {
            switch (operationSafeMoney) {
                case RESET:
                    // Each branch writes the audit entry before sending the command, so the
                    // attempt is recorded even if the call then throws.
                    OperationGloryLogger.getInstance(mContext).writeLog(cassiere, "Reset Cassetto");
                    res = cashRegister.reset();
                    break;
                case RIAVVIO:
                    OperationGloryLogger.getInstance(mContext).writeLog(cassiere, "Riavvio Cassetto");
                    res = cashRegister.reboot();
                    break;
                case SPEGNI:
                    OperationGloryLogger.getInstance(mContext).writeLog(cassiere, "Spegnimento Cassetto");
                    res = cashRegister.powerOff();
                    break;
                case CHECKSTATO:
                    OperationGloryLogger.getInstance(mContext).writeLog(cassiere, "Controlla stato Cassetto");
                    res = cashRegister.appStatus();
                    break;
                default:
                    res = null;
            }
        } catch (Exception e) {
            // Any failure from the client is logged and turned into a null result instead of
            // propagating out of the background thread.
            DebugLogger.getInstance().writeException(e);
            res = null;
        } finally {
            // Because this is in finally, disconnect runs on success, after an exception and on
            // the default branch alike.
            cashRegister.disconnect();
        }
        return res;
    }
}
