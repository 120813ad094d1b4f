/*
 * Sends a zero-balance command to the Waage scale, between a wait dialog opened in onPreExecute
 * and closed in onPostExecute. On COMPLETED, the reply is logged as a calibration and zeros are
 * written to the presentation display. Any other answer shows the error text from
 * manageWaageError.
 */
package it.brasabex.mobipos.workers.banco.waage;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.WaageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.waage.WaageResponse;

public class WaageSetZeroBalanceWorker extends AsyncTask<Void, WaageResponse, WaageResponse> {

    private final Context mContext;
    private final PuntoCassa pc;
    /**
     * The counter is used only to reset its presentation row after success.
     */
    private final IBanco banco;
    private CustomProgressDialog pd;

    public WaageSetZeroBalanceWorker(IBanco banco, PuntoCassa pc) {
        this.mContext = banco.getMContext();
        this.pc = pc;
        this.banco = banco;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(mContext.getResources().getString(R.string.waiting));
        pd.setMessage(mContext.getResources().getString(R.string.bil25));
        pd.show();
    }

    @Override
    protected WaageResponse doInBackground(Void... arg0) {
        WaageController wc = new WaageController(mContext);
        return wc.setZeroBalance(pc);
    }

    @Override
    protected void onPostExecute(WaageResponse result) {
        if (pd.isShowing())
            pd.dismiss();

        switch (result.getMessage()) {
            case "COMPLETED":
                MainLogger.getInstance(mContext).writeLog("CALIBRAZIONE BILANCIA - STRINGA RICEVUTA DALLA BILANCIA WAAGE " + result.getReceivedString());
                // No weight is parsed and no tare is touched; only the display is reset.
                banco.writePresentRow(0, 0);
                break;
            default:
                MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getResources().getString(R.string.warning),
                        new WaageController(mContext).manageWaageError(result));
                break;
        }
    }
}
