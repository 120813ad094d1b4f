/*
 * Runs the shared-room synchronisation of asporti in the background, using the fixed
 * FilterAsporto.syncFilter() rather than a caller-supplied filter. A progress dialog covers the
 * operation. The resulting per-PuntoCassa status map, or the generic error message, goes to the
 * IClickCondSaleHandler once the dialog is dismissed.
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
import it.brasabex.mobipos.models.filters.FilterAsporto;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.HashMap;

public class SincronizzaAsportiWorker extends AsyncTask<Void, Integer, Integer> {
    private final Context context;
    private CustomProgressDialog customProgressDialog;
    private final IClickCondSaleHandler iClickCondSaleHandler;
    private HashMap<PuntoCassa, StatoComunicazioneSale> status;

    public SincronizzaAsportiWorker(Context context, IClickCondSaleHandler iClickCondSaleHandler) {
        this.context = context;
        // Pre-filled with an empty map so a point of sale without room sharing still yields a
        // non-null, empty status on success.
        this.status = new HashMap<>();
        this.iClickCondSaleHandler = iClickCondSaleHandler;
    }

    @Override
    public void onPreExecute() {
        customProgressDialog = new CustomProgressDialog(context, R.string.waiting, R.string.loadingOperation);
        customProgressDialog.show();
    }

    @Override
    public Integer doInBackground(Void... voids) {
        try {
            PuntoVendita pv = MobiPOSApplication.getPv(context);
            PuntoCassa pc = MobiPOSApplication.getPc(context);
            // When sharing is inactive nothing is contacted and the task still reports success.
            if (pv.isActiveCondividiSale(context)) {
                status = SaleController.sincronizzaAsportiSocket(context,pc, FilterAsporto.syncFilter());
            }
            return 200;
        } catch (Exception e) {
            // Exceptions from the context lookups or the socket sync are logged and reduced to
            // code 500; the exception detail never reaches the handler.
            DebugLogger.getInstance().writeException(e);
            return 500;
        }
    }

    @Override
    public void onPostExecute(Integer code) {
        if (customProgressDialog.isShowing())
            customProgressDialog.dismiss();
        // Anything other than 200 shows the generic error string instead of the exception message.
        if (code != 200) {
            iClickCondSaleHandler.errorOperation(context.getString(R.string.generic_error));
        } else {
            iClickCondSaleHandler.completeOperation(status);
        }
    }
}
