/*
 * Requests the self-order PIN for a table on a background thread behind a progress dialog, then
 * passes the resulting text to an IOperation callback. doInBackground returns what
 * MenuDigitaleController.getPinByTavolo gives, or an empty string when there is no connectivity or
 * the call throws. onPostExecute closes the dialog and calls completeOperation with 0 and that
 * string.
 */
package it.brasabex.mobipos.workers.risto;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MenuDigitaleController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

public class GetPinSelfOrderByTavWorker extends AsyncTask<Void, Void, String> {

    private final Context mContext;
    private CustomProgressDialog pd;
    private final IOperation completeSucessHandler;
    private final Tavolo tavolo;
    private final Cassiere cassiere;

    public GetPinSelfOrderByTavWorker(Context mContext,
                                      Cassiere cassiere,
                                      Tavolo tavolo,
                                      IOperation completeHandler) {
        this.mContext = mContext;
        this.completeSucessHandler = completeHandler;
        this.tavolo = tavolo;
        this.cassiere = cassiere;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.requestPin);
        pd.show();
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            // Without connectivity, no request is made and the empty string below is returned.
            if (Utils.checkConnectivity(mContext)) {
                return MenuDigitaleController.getPinByTavolo(mContext, cassiere, MobiPOSApplication.getAo(mContext), tavolo);
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        // Unlike a guarded dismiss, this runs even if the dialog is no longer showing.
        pd.dismiss();
        // The code passed is always 0; only the string tells success from failure.
        completeSucessHandler.completeOperation(0, result);
    }
}
