/*
 * Creates or updates a takeaway order in the background and reports the outcome to an
 * IClickCondSaleHandler. When room sharing is active, doInBackground first syncs takeaways with
 * the other cash points over a socket and writes to the local database only if their combined
 * status is empty. onPostExecute maps the numeric result code to the handler's error or completion
 * callback.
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
import it.brasabex.mobipos.models.filters.FilterAsporto;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.HashMap;

public class CreaModificaAsportoWorker extends AsyncTask<Void, Integer, Integer> {
    private final Asporto asporto;
    private final Context context;
    private final DBHandler dbHandler;
    private final IClickCondSaleHandler iClickCondSaleHandler;
    /**
     * Per-cash-point outcome of the socket sync; it stays the empty map built in the constructor
     * when sharing is off, and is passed to the handler on success.
     */
    private HashMap<PuntoCassa, StatoComunicazioneSale> status;
    private CustomProgressDialog customProgressDialog;

    public CreaModificaAsportoWorker(Context context, Asporto asporto, IClickCondSaleHandler iClickCondSaleHandler) {
        this.asporto = asporto;
        this.context = context;
        this.dbHandler = DBHandler.getInstance(context);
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
                status = SaleController.sincronizzaAsportiSocket(context, pc, FilterAsporto.syncFilter());
            }

            // When the combined status is not empty, the local write and rider creation are
            // skipped, yet the method still returns 200 and leaves the status for the handler to
            // show.
            if (SaleController.concactStatusComSale(context, status).isEmpty()) {
                // A failed save returns 503; an exception returns 500.
                if (!dbHandler.newUpdateAsporto(asporto, pc)) {
                    return 503;
                }
                // Aggiungo eventuali nuovi Rider
                if (!asporto.getDescRider().isEmpty()) {
                    dbHandler.createRider(asporto.getDescRider());
                }
            }

            return 200;
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return 500;
        }
    }

    @Override
    public void onPostExecute(Integer responseCode) {
        if (customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
        }

        // Both 503 and 500 end in the same generic error message.
        if (responseCode != 200) { //ERROR
            iClickCondSaleHandler.errorOperation(context.getString(R.string.generic_error));
        } else { // OK
            iClickCondSaleHandler.completeOperation(status);
        }
    }
}
