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

/**
 * Sends the preset tare to the scale and locks it; an error or no answer from the scale is shown
 * as the other workers show it.
 */
public class WaageSetTaraPreimpostataAndBloccaWorker extends AsyncTask<Void, WaageResponse, WaageResponse> {

    private final Context mContext;
    private final IBanco iBanco;
    private final PuntoCassa pc;
    private CustomProgressDialog pd;

    public WaageSetTaraPreimpostataAndBloccaWorker(IBanco iBanco, PuntoCassa pc) {
        this.mContext = iBanco.getMContext();
        this.iBanco = iBanco;
        this.pc = pc;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.bil22);
        pd.show();
    }

    @Override
    protected WaageResponse doInBackground(Void... arg0) {
        WaageController wc = new WaageController(mContext);
        // The tare value is read from the counter on the background thread.
        return wc.setAndBloccaTaraPreimpostata(pc, iBanco.getTaraByTaraObj());
    }

    @Override
    protected void onPostExecute(WaageResponse result) {
        if (pd != null && pd.isShowing()) pd.dismiss();
        switch (result.getMessage()) {
            case "COMPLETED":
                // The local tare is shown as locked only once the scale has taken it.
                iBanco.updateWaageTara(true, iBanco.getTaraByTaraObj());

                MainLogger.getInstance(mContext).writeLog("STRINGA RICEVUTA DALLA BILANCIA WAAGE " + result.getReceivedString());

                iBanco.writePresentRow(0, 0);
                break;
            default:
                // As the counter does without connectivity: it keeps no tare the scale has not
                // taken. The stored tare stays, to be sent again at the next start.
                iBanco.setTaraObj(null);
                MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getResources().getString(R.string.warning),
                        new WaageController(mContext).manageWaageError(result), view -> iBanco.barcodeRequestFocus());
                break;
        }
    }
}
