/*
 * Sends a sync command to the configured CashMatic drawer in the background, with no dialog and no
 * callback. It writes the start of the sync and the byte the drawer returns to the CashMatic log.
 */
package it.brasabex.mobipos.workers.drawers.cashmatic;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.cashmaticalibray.protocol.CashMatic;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.loggers.drawer.CMProtocolLogger;
import it.brasabex.mobipos.loggers.drawer.CashMaticLogger;
import it.brasabex.mobipos.models.configurazione.drawer.CashMaticConfiguration;
import it.brasabex.mobipos.utils.DebugLogger;

public class SyncCashMatic extends AsyncTask<Void, Void, Byte> {
    private final Context mContext;

    public SyncCashMatic(Context context) {
        this.mContext = context;
    }

    @Override
    protected Byte doInBackground(Void... voids) {
        // The drawer configuration is read from the application each time the task runs rather
        // than passed in.
        CashMaticConfiguration cashMaticConfiguration = (CashMaticConfiguration) MobiPOSApplication.getPc(mContext).getDrawerConfiguration();
        CashMaticLogger.getInstance(mContext).writeLog(null, "AVVIO - SEND SYNC");
        try {
            CashMatic cm = new CashMatic(cashMaticConfiguration.getIp(), cashMaticConfiguration.getPassword(), CMProtocolLogger.getInstance(mContext));
            return cm.sync();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        // After any exception the result is null, which onPostExecute writes to the log as "RESULT
        // SYNC null".
        return null;
    }

    @Override
    protected void onPostExecute(Byte result) {
        CashMaticLogger.getInstance(mContext).writeLog(null, "AVVIO - RESULT SYNC " + result);
    }
}
