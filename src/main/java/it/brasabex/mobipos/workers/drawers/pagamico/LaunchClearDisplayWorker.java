/*
 * Sends one clear-display command to a PagAmico device in the background. Success is returned as a
 * boolean.
 */
package it.brasabex.mobipos.workers.drawers.pagamico;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.drawer.PagaAmicoLogger;
import it.brasabex.mobipos.models.configurazione.drawer.PagamicoConfiguration;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.pagaamicolibrary.protocol.PagAmico;

public class LaunchClearDisplayWorker extends AsyncTask<Void, Void, Boolean> {

    private final CustomProgressDialog customProgressDialog;
    private final PagAmico pagaAmico;
    private final Context mContext;

    public LaunchClearDisplayWorker(Context mContext, PagamicoConfiguration configuration) {
        this.mContext = mContext;
        this.pagaAmico = new PagAmico(configuration.getIp(), configuration.getPorta(), PagaAmicoLogger.getInstance(mContext));
        // Because this field is null, onPostExecute shows no message, and the outcome is only
        // written to the log.
        this.customProgressDialog = null;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            PagaAmicoLogger.getInstance(mContext).writeLog(null, "SEND CLEAR CL");
            // The command's return code is ignored, so true only means no exception was thrown.
            pagaAmico.cancellaMonitor();
            return true;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            PagaAmicoLogger.getInstance(mContext).writeLog(null, "SEND CLEAR CL | EXCEPTION " + e.getMessage());
            // On failure the connection is closed and false is returned.
            pagaAmico.disconnect();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (customProgressDialog != null) {
            customProgressDialog.dismiss();
            if (result)
                MessageController.generateMessage(mContext, DialogType.SUCCESS, mContext.getString(R.string.operationSuccess));
            else
                MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getString(R.string.errorCommuncation));
        }
    }

}
