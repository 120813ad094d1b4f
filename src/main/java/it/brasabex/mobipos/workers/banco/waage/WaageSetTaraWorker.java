/*
 * Reads the current weight from the Waage scale and uses it as a tare. doInBackground calls
 * WaageController.setTara, and onPostExecute parses the reading in the same way as the checkout
 * worker. A non-zero weight is stored in the counter's TaraObj, passed to updateWaageTara, and
 * followed by zeroing the presentation display. A zero weight, an unparseable reading or a scale
 * error only shows a dialog that refocuses the barcode field.
 */
package it.brasabex.mobipos.workers.banco.waage;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.controllers.WaageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.TaraObj;
import it.brasabex.mobipos.models.waage.WaageResponse;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import java.math.BigDecimal;

/**
 * Set di una tara (tara a peso)
 */
public class WaageSetTaraWorker extends AsyncTask<Void, WaageResponse, WaageResponse> {

    private final Context mContext;
    private final IBanco iBanco;
    private final PuntoCassa pc;
    private CustomProgressDialog pd;

    public WaageSetTaraWorker(IBanco iBanco, PuntoCassa pc) {
        this.mContext = iBanco.getMContext();
        this.iBanco = iBanco;
        this.pc = pc;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.bil21);
        pd.show();
    }

    @Override
    protected WaageResponse doInBackground(Void... arg0) {
        WaageController wc = new WaageController(mContext);
        return wc.setTara(pc);
    }

    @Override
    protected void onPostExecute(WaageResponse result) {
        if (pd.isShowing())
            pd.dismiss();

        switch (result.getMessage()) {
            case "COMPLETED":
                MainLogger.getInstance(mContext).writeLog("STRINGA RICEVUTA DALLA BILANCIA WAAGE " + result.getReceivedString());
                try {
                    // The value passes through waageToPeso and replaceComma and is rounded half-up
                    // to three decimals; a reading that fails to parse goes to the catch.
                    double peso = Precision.round(Double.parseDouble(Utils.replaceComma(MobiposController.waageToPeso(result.getReceivedString(), null))), 3, BigDecimal.ROUND_HALF_UP);
                    // A zero reading leaves any tare already held unchanged and warns with bil23.
                    if (peso == 0) {
                        MessageController.generateMessage(mContext, DialogType.WARNING, mContext.getResources().getString(R.string.bil23), view -> iBanco.barcodeRequestFocus());
                    } else {
                        // An existing TaraObj keeps its lock flag and takes the new weight;
                        // otherwise a new unlocked one is created.
                        if (iBanco.getTaraObj() != null)
                            iBanco.getTaraObj().setTara(peso);
                        else
                            iBanco.setTaraObj(new TaraObj(peso, false));

                        // The preset worker passes true here after locking, while this worker
                        // passes false.
                        iBanco.updateWaageTara(false, peso);
                        iBanco.writePresentRow(0, 0);
                    }
                } catch (Exception e) {
                    // A parse failure is shown here only as a warning, not as an error dialog.
                    MainLogger.getInstance(mContext).writeLog("RICEVUTO PESO NON VALIDO!");
                    MessageController.generateMessage(mContext, DialogType.WARNING, mContext.getResources().getString(R.string.waage4), view -> iBanco.barcodeRequestFocus());
                }
                break;
            default:
                // The error text is built twice, once for the log and once for the dialog.
                MainLogger.getInstance(mContext).writeLog("Wage Error" + new WaageController(mContext).manageWaageError(result));
                MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getResources().getString(R.string.warning),
                        new WaageController(mContext).manageWaageError(result), view -> iBanco.barcodeRequestFocus());
                break;
        }
    }
}
