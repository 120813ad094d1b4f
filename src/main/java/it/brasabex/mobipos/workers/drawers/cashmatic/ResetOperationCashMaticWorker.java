/*
 * Resets a CashMatic drawer in the background behind a progress dialog. It logs the request, calls
 * deletePagamento and then finishFondoCassa on the drawer, and writes the outcome to the CashMatic
 * log. The result is shown as a success or error dialog.
 */
package it.brasabex.mobipos.workers.drawers.cashmatic;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.cashmaticalibray.protocol.CashMatic;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.OperationGloryLogger;
import it.brasabex.mobipos.loggers.drawer.CMProtocolLogger;
import it.brasabex.mobipos.loggers.drawer.CashMaticLogger;
import it.brasabex.mobipos.models.configurazione.drawer.CashMaticConfiguration;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;

public class ResetOperationCashMaticWorker extends AsyncTask<Void, Void, Boolean> {
    private final Context mContext;
    private final CashMaticConfiguration configuration;
    private final Cassiere cassiere;
    private CustomProgressDialog pd;
    private CashMatic cashRegister;

    public ResetOperationCashMaticWorker(Context context, CashMaticConfiguration configuration, Cassiere cassiere) {
        this.mContext = context;
        this.cassiere = cassiere;
        this.configuration = configuration;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.drawerResetLoading);
        pd.show();

        // Created on the UI thread before doInBackground runs, and used only by doInBackground.
        this.cashRegister = new CashMatic(configuration.getIp(), configuration.getPassword(), CMProtocolLogger.getInstance(mContext));
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // Logged before the drawer is contacted, so the attempt is recorded even if the calls
            // below fail.
            OperationGloryLogger.getInstance(mContext).writeLog(cassiere, "Reset Cassetto");
            // The two calls run in this order; if deletePagamento throws, finishFondoCassa is
            // skipped, and the catch logs the exception message and the task reports false.
            cashRegister.deletePagamento();
            cashRegister.finishFondoCassa();
            CashMaticLogger.getInstance(mContext).writeLog(cassiere, "EFFETTUATE RESET CASSETTO");
            return true;
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            CashMaticLogger.getInstance(mContext).writeLog(cassiere, "EFFETTUATE RESET CASSETTO EXCEPTION " + ex.getMessage());
        }
        // Reached only through the catch, which turns any failure into the error dialog.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        if (aBoolean)
            MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.resetCompleted);
        else
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.resetError);
    }
}
