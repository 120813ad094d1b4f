/*
 * Deletes a takeaway order in the background and reports the outcome to an IClickCondSaleHandler.
 * With room sharing active, the deletion is first sent over a socket to the other cash points. The
 * local row is then removed by id only when their combined status is empty. onPostExecute turns
 * the result code into the matching callback.
 */
package it.brasabex.mobipos.workers.risto;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.SaleController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.IClickCondSaleHandler;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.StatoComunicazioneSale;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.HashMap;

public class DeleteAsportoWorker extends AsyncTask<Void, Integer, Integer> {
    private final Context context;
    private final Asporto asporto;
    private final IClickCondSaleHandler iClickCondSaleHandler;
    private CustomProgressDialog customProgressDialog;
    /**
     * Per-cash-point result of the socket deletion; it stays the empty map from the constructor
     * unless sharing is active, and is given to the handler on 200.
     */
    private HashMap<PuntoCassa, StatoComunicazioneSale> status;

    public DeleteAsportoWorker(Context context, Asporto asporto, IClickCondSaleHandler iClickCondSaleHandler) {
        this.context = context;
        this.asporto = asporto;
        this.status = new HashMap<>();
        this.iClickCondSaleHandler = iClickCondSaleHandler;
    }

    @Override
    public void onPreExecute() {
        customProgressDialog = new CustomProgressDialog(context, R.string.waiting, R.string.loadingOperation);
        customProgressDialog.show();
    }

    @Override
    public Integer doInBackground(Void... params) {
        try {
            PuntoVendita pv = MobiPOSApplication.getPv(context);
            PuntoCassa pc = MobiPOSApplication.getPc(context);

            if (pv.isActiveCondividiSale(context)) {
                status = SaleController.deleteAsportoSocket(context, asporto, pc);
            }
            // A non-empty combined status skips the local delete but still returns 200.
            if (SaleController.concactStatusComSale(context, status).isEmpty()) {
                // 503 means the local delete reported failure; 500 comes from any exception.
                if (!DBHandler.getInstance(context).deleteAsporto(asporto.getId())) {
                    return 503;
                }
            }
            return 200;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return 500;
        }
    }

    @Override
    public void onPostExecute(Integer responseCode) {
        if (customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
        }

        // 503 gets its own message, while 500 and any other code fall through to the generic
        // error.
        switch (responseCode) {
            case 503: {
                iClickCondSaleHandler.errorOperation(context.getString(R.string.errorOnCompleteOperation));
                break;
            }
            case 200: {
                iClickCondSaleHandler.completeOperation(status);
                break;
            }
            default: {
                iClickCondSaleHandler.errorOperation(context.getString(R.string.generic_error));
                break;
            }
        }
    }
}
