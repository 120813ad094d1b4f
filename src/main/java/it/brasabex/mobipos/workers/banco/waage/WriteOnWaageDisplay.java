/*
 * Writes a sale line or a subtotal to the Waage scale's display while a wait dialog is shown.
 * doInBackground chooses the command from subtotal. onPostExecute only closes the dialog and does
 * not check the WaageResponse, so a failed write shows no message.
 */
package it.brasabex.mobipos.workers.banco.waage;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.WaageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.waage.WaageResponse;

public class WriteOnWaageDisplay extends AsyncTask<Void, WaageResponse, WaageResponse> {

    private final PuntoCassa pc;
    private final String descrizioneScontrino;
    /**
     * The quantity arrives already formatted as text, unlike the prices.
     */
    private final String rqty;
    private final double rtotale;
    private final double rprice;
    private final Context mContext;

    private boolean subtotal;
    private CustomProgressDialog pd;

    public WriteOnWaageDisplay(Context context, String rqty, double rprice, double rtotale,
                               String descrizioneScontrino, PuntoCassa pc, boolean subtotal) {
        this.mContext = context;
        this.rqty = rqty;
        this.rprice = rprice;
        this.rtotale = rtotale;
        this.pc = pc;
        this.descrizioneScontrino = descrizioneScontrino;
        this.subtotal = subtotal;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingOperation);
        pd.show();
    }

    @Override
    protected WaageResponse doInBackground(Void... arg0) {
        WaageController wc = new WaageController(mContext);
        // With subtotal set, only rtotale reaches writeSubtotalOnDisplay; the quantity, unit price
        // and description are ignored.
        if (subtotal)
            return wc.writeSubtotalOnDisplay(pc, rtotale);

        // Otherwise the full line goes to writeOnDisplay: quantity, unit price, total and receipt
        // description.
        return wc.writeOnDisplay(pc, rqty, rprice, rtotale, descrizioneScontrino);
    }


    @Override
    protected void onPostExecute(WaageResponse result) {
        if (pd.isShowing())
            pd.dismiss();
    }
}
