/*
 * Asks the Waage scale to clear its tare. On COMPLETED it sets the counter's tare to zero, resets
 * the tare button and writes zeros to the presentation display. The request runs in
 * doInBackground, between the wait dialog opened in onPreExecute and closed in onPostExecute. Any
 * other answer shows the scale error.
 */
package it.brasabex.mobipos.workers.banco.waage;

import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.Button;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.WaageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.TaraObj;
import it.brasabex.mobipos.models.waage.WaageResponse;

public class WaageClearTaraWorker extends AsyncTask<Void, WaageResponse, WaageResponse> {

    private final IBanco banco;
    private final PuntoCassa pc;
    private final Button btnTara;
    private CustomProgressDialog pd;

    public WaageClearTaraWorker(IBanco banco, PuntoCassa pc, Button btnTara) {
        this.banco = banco;
        this.pc = pc;
        this.btnTara = btnTara;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(banco.getMContext());
        pd.setTitle(banco.getResources().getString(R.string.waiting));
        pd.setMessage(banco.getResources().getString(R.string.bil17));
        pd.show();
    }

    @Override
    protected WaageResponse doInBackground(Void... arg0) {
        WaageController wc = new WaageController(banco.getMContext());
        return wc.clearTara(pc);
    }

    @Override
    protected void onPostExecute(WaageResponse result) {
        if (pd.isShowing())
            pd.dismiss();

        switch (result.getMessage()) {
            case "COMPLETED":
                MainLogger.getInstance(banco.getMContext()).writeLog("STRINGA RICEVUTA DALLA BILANCIA WAAGE " + result.getReceivedString());
                try {

                    // An existing TaraObj keeps its lock flag and only has its weight zeroed;
                    // without one, a new unlocked zero tare is created.
                    if (banco.getTaraObj() != null)
                        banco.getTaraObj().setTara(0.0);
                    else
                        banco.setTaraObj(new TaraObj(0.0, false));

                    // The button goes back to the bil01 label, white text and the default balance
                    // selector.
                    btnTara.setText(banco.getResources().getString(R.string.bil01));
                    btnTara.setTextColor(Color.WHITE);
                    btnTara.setBackground(banco.getResources().getDrawable(R.drawable.balance_selector, banco.getMContext().getTheme()));
                    // Both values written to the presentation display are zero.
                    banco.writePresentRow(0.0, 0.0);
                } catch (Exception e) {
                    MainLogger.getInstance(banco.getMContext()).writeLog("RICEVUTO PESO NON VALIDO!");
                    MessageController.generateMessage(banco.getMContext(), DialogType.ERROR, R.string.warning, R.string.waage4, view -> banco.barcodeRequestFocus());
                }
                break;
            default:
                // The error text comes from manageWaageError, and dismissing the dialog refocuses
                // the barcode field.
                MessageController.generateMessage(banco.getMContext(), DialogType.ERROR, banco.getResources().getString(R.string.warning),
                        new WaageController(banco.getMContext()).manageWaageError(result), view -> banco.barcodeRequestFocus());
                break;
        }
    }
}
