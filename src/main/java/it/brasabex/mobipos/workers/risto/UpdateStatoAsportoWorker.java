/*
 * Changes the state of an Asporto order in the background and reports the result to an optional
 * handler. If the point of sale shares sales, the change is first sent through SaleController's
 * socket call, and the per-till status map it returns is kept. The local database is then updated;
 * doInBackground returns 200, 503 when that update reports failure, or 500 on an exception.
 * onPostExecute closes the dialog and, on 200, passes the status map to completeOperation,
 * otherwise a generic error.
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
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.HashMap;

public class UpdateStatoAsportoWorker extends AsyncTask<Void, Integer, Integer> {

    private final Asporto asporto;
    private final Venban venban;
    private final Asporto.Stato stato;
    private final Context context;
    private final IClickCondSaleHandler iClickCondSaleHandler;
    private CustomProgressDialog customProgressDialog;
    /**
     * Starts empty and stays so when sharing is off; on success this map, possibly empty, reaches
     * the handler.
     */
    private HashMap<PuntoCassa, StatoComunicazioneSale> status;

    public UpdateStatoAsportoWorker(Context context, Asporto asporto, Asporto.Stato stato, IClickCondSaleHandler iClickCondSaleHandler) {
        this(context, asporto, stato, null, iClickCondSaleHandler);
    }

    public UpdateStatoAsportoWorker(Context context, Asporto asporto, Asporto.Stato stato, Venban venban, IClickCondSaleHandler iClickCondSaleHandler) {
        this.context = context;
        status = new HashMap<>();
        this.asporto = asporto;
        this.venban = venban;
        this.stato = stato;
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

            if (pv.isActiveCondividiSale(context))
                status = SaleController.updateStatoAsportoSocket(context, pc, asporto, venban, stato);
            // Only an empty combined status together with SCONTRINATO uses
            // updateScontrinoatoAsporto with venban; any other state, or SCONTRINATO with a
            // non-empty status, goes to updateStatoAsporto.
            if (SaleController.concactStatusComSale(context, status).isEmpty() && stato.equals(Asporto.Stato.SCONTRINATO)) {
                if (!DBHandler.getInstance(context).updateScontrinoatoAsporto(asporto, venban))
                    return 503;
            } else if (!DBHandler.getInstance(context).updateStatoAsporto(asporto, -2.0, stato))
                return 503;
            return 200;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return 500;
        }
    }

    @Override
    public void onPostExecute(Integer status) {
        if (customProgressDialog.isShowing())
            customProgressDialog.dismiss();

        if (iClickCondSaleHandler != null) {
            // This status is the result code, which shadows the map field; 503 and 500 give the
            // same message.
            if (status != 200)
                iClickCondSaleHandler.errorOperation(context.getString(R.string.generic_error));
            else
                iClickCondSaleHandler.completeOperation(this.status);
        }

    }
}
