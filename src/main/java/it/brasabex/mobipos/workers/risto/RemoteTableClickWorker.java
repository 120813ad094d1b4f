/*
 * Synchronises one clicked table with the shared-room system off the UI thread and reports the
 * outcome to an IClickCondSaleHandler. onPreExecute shows a progress dialog. doInBackground calls
 * SaleController.sincronizzaTavoloSocket only when the point of sale has room sharing active.
 * onPostExecute dismisses the dialog and routes the result code to completeOperation or
 * errorOperation.
 */
package it.brasabex.mobipos.workers.risto;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.SaleController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.IClickCondSaleHandler;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.StatoComunicazioneSale;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.HashMap;

public class RemoteTableClickWorker extends AsyncTask<Void, Integer, Integer> {
    private final Context context;
    private CustomProgressDialog customProgressDialog;
    private final Tavolo thisTavolo;
    private final int contoCheck;
    private final IClickCondSaleHandler iClickCondSaleHandler;
    private HashMap<PuntoCassa,StatoComunicazioneSale> status;

    public RemoteTableClickWorker(Context context,Tavolo thisTavolo, int contoCheck, IClickCondSaleHandler iClickCondSaleHandler) {
        this.context = context;
        // Starts empty, so when sharing is off and no sync runs, completeOperation receives an
        // empty map instead of null.
        this.status = new HashMap<>();
        this.thisTavolo = thisTavolo;
        this.contoCheck = contoCheck;
        this.iClickCondSaleHandler = iClickCondSaleHandler;
    }

    @Override
    public void onPreExecute(){
        customProgressDialog = new CustomProgressDialog(context,R.string.waiting,R.string.loadingOperation);
        customProgressDialog.show();
    }

    @Override
    public Integer doInBackground(Void... voids) {
        try {
            PuntoVendita pv = MobiPOSApplication.getPv(context);
            PuntoCassa pc = MobiPOSApplication.getPc(context);
            if(pv.isActiveCondividiSale(context)) {
                // thisTavolo and contoCheck are passed through unchanged, and the returned
                // per-PuntoCassa status map replaces the empty one.
                status = SaleController.sincronizzaTavoloSocket(context, pc, thisTavolo, contoCheck);
            }
            return 200;
        } catch (Exception e){
            // Any exception, whether from getPv, getPc or the sync itself, is logged and mapped to
            // 500.
            DebugLogger.getInstance().writeException(e);
            return 500;
        }
    }

    @Override
    public void onPostExecute(Integer code) {
        if(customProgressDialog.isShowing())
            customProgressDialog.dismiss();
        // Only exactly 200 counts as success; 200 and 500 are internal codes read nowhere but
        // here.
        if(code != 200){
            iClickCondSaleHandler.errorOperation(context.getString(R.string.generic_error));
        }else{
            iClickCondSaleHandler.completeOperation(status);
        }
    }
}
