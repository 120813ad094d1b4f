/*
 * Sends RSE data to the cloud in the background while a progress dialog is visible, then reports
 * the outcome. The integer returned by MobiposController.SendToCloudRse, or -2 after an exception,
 * is passed to onPostExecute, which maps it to a success, warning or error message.
 */
package it.brasabex.mobipos.workers;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.SyncServiceLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.Arrays;

public class TransferRSEWorker extends AsyncTask<Void, Void, Integer> {

    private final Context mContext;
    private final ActivationObject ao;
    private CustomProgressDialog pd;

    public TransferRSEWorker(Context context, ActivationObject ao){

        this.mContext = context;
        this.ao = ao;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(mContext.getResources().getString(R.string.waiting));
        pd.setMessage(R.string.loadingSendRSE);
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try{
            // The returned code reaches onPostExecute unchanged. Only 0, 200, 500, -2 and -4 get
            // their own messages, and every other value shows the generic error.
            return MobiposController.SendToCloudRse(mContext, ao);
        }
        catch (Exception e){
            DebugLogger.getInstance().writeException(e);
            // The failure goes to both the debug logger and the sync service log, the latter with
            // message and full stack trace. Execution then falls through to return -2.
            SyncServiceLogger.getInstance(mContext).writeLog("ERROR - TRANSFER RSE WORKER - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
        }

        return -2;
    }

    @Override
    protected void onPostExecute(Integer response) {

        //chiudo la progress dialog
        if(pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        switch(response){
            case 0:
            case 200:
                MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.rseSendSuccess);
                break;

            case 500:
            case -2:
                MessageController.generateMessage(mContext, DialogType.WARNING, R.string.errorException);
                break;

            // -4 produces the "RSE not found" warning rather than an error.
            case -4:
                MessageController.generateMessage(mContext, DialogType.WARNING, R.string.rseNotFound);
                break;

            default:
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
                break;
        }
    }
}
