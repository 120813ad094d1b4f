/*
 * Sends a lock or unlock tare command to the Waage scale and mirrors the result on the counter.
 * onPreExecute picks the wait message from bloccaTara, and doInBackground passes that same flag to
 * WaageController.sbloccaTara. On COMPLETED, onPostExecute flips the lock state held in the
 * counter's TaraObj, stores or deletes that object through MobiposController, and restyles the
 * lock button. Any other answer shows the scale error.
 */
package it.brasabex.mobipos.workers.banco.waage;

import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.Button;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.controllers.WaageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.waage.WaageResponse;

public class BloccaSbloccaTaraWorker extends AsyncTask<Void, WaageResponse, WaageResponse> {

    private final IBanco banco;
    /**
     * Sets the direction of the command sent to the scale; the local toggle below reads the
     * TaraObj flag instead.
     */
    private final boolean bloccaTara;
    private final PuntoCassa pc;
    /**
     * Button restyled after a completed command; its label and colours follow the new lock state.
     */
    private final Button btnBloccaTara;
    private CustomProgressDialog pd;

    public BloccaSbloccaTaraWorker(IBanco banco, boolean bloccaTara, PuntoCassa pc, Button btnBloccaTara) {
        this.banco = banco;
        this.bloccaTara = bloccaTara;
        this.pc = pc;
        this.btnBloccaTara = btnBloccaTara;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(banco.getMContext());
        pd.setTitle(banco.getResources().getString(R.string.waiting));
        pd.setMessage(banco.getResources().getString(bloccaTara ? R.string.bil18 : R.string.bil19));
        pd.show();
    }

    @Override
    protected WaageResponse doInBackground(Void... arg0) {
        WaageController wc = new WaageController(banco.getMContext());
        return wc.sbloccaTara(pc, bloccaTara);
    }

    @Override
    protected void onPostExecute(WaageResponse result) {
        if (pd.isShowing())
            pd.dismiss();

        switch (result.getMessage()) {
            case "COMPLETED":
                MainLogger.getInstance(banco.getMContext()).writeLog("STRINGA RICEVUTA DALLA BILANCIA WAAGE " + result.getReceivedString());
                // The local state is toggled from the current TaraObj flag rather than from
                // bloccaTara.
                if (banco.getTaraObj().isBloccaTara()) {
                    // Unlocking deletes the persisted tare and returns the button to the bil02
                    // label with white text on the default balance selector.
                    banco.getTaraObj().setBloccaTara(false);
                    MobiposController.DeleteTaraObj(banco.getMContext());
                    btnBloccaTara.setText(banco.getResources().getString(R.string.bil02));
                    btnBloccaTara.setTextColor(Color.WHITE);
                    btnBloccaTara.setBackground(banco.getResources().getDrawable(R.drawable.balance_selector, banco.getMContext().getTheme()));
                } else {
                    // Locking persists the whole TaraObj and switches the button to the bil03
                    // label with black text on the yellow selector.
                    banco.getTaraObj().setBloccaTara(true);
                    MobiposController.SaveTaraObj(banco.getMContext(), banco.getTaraObj());
                    btnBloccaTara.setText(banco.getResources().getString(R.string.bil03));
                    btnBloccaTara.setTextColor(Color.BLACK);
                    btnBloccaTara.setBackground(banco.getResources().getDrawable(R.drawable.yellow_balance_button_selector, banco.getMContext().getTheme()));
                }
                break;
            default:
                // Dismissing the error dialog gives focus back to the barcode field.
                MessageController.generateMessage(banco.getMContext(), DialogType.ERROR, banco.getResources().getString(R.string.warning),
                        new WaageController(banco.getMContext()).manageWaageError(result), view -> banco.barcodeRequestFocus());
                break;
        }
    }
}
