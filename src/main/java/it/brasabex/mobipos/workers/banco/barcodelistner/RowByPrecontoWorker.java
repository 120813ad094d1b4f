/*
 * Rebuilds a shared pre-bill from a scanned barcode. doInBackground makes three controller lookups
 * keyed by the barcode (the bill, the requested row count and the total) and keeps the results in
 * fields. onPostExecute then either reports an error and closes the wait dialog itself, or starts
 * SharedPrecontoCreateRequestWorker with the same dialog and the fetched values.
 */
package it.brasabex.mobipos.workers.banco.barcodelistner;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.banco.IContoPuntoVenditaCom;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ContiPuntoVendita;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.banco.SharedPrecontoCreateRequestWorker;

public class RowByPrecontoWorker extends AsyncTask<Void, Integer, Boolean> {

    private final Context mContext;
    private final String barcode;
    private CustomProgressDialog pd;
    /**
     * Filled only when all three lookups succeed; read in onPostExecute after AsyncTask has
     * published the background results.
     */
    private ContiPuntoVendita nConto;
    private final Cassiere cassiere;
    private final ContiPuntoVendita currentConto;
    private final IContoPuntoVenditaCom iCommunication;
    private int rowReq;
    private double total;

    public RowByPrecontoWorker(Context mContext, Cassiere cassiere, ContiPuntoVendita currentConto,
                               String barcode, IContoPuntoVenditaCom iCommunication) {
        this.mContext = mContext;
        this.barcode = barcode;
        this.cassiere = cassiere;
        this.currentConto = currentConto;
        this.iCommunication = iCommunication;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingRecoveryRow);
        pd.show();
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        try {
            // The fetched bill is wrapped as a new bill object built with zero, an empty string
            // and false as its other arguments.
            nConto = new ContiPuntoVendita(MobiposController.getContoByPreconto(barcode), 0, "", false);
            rowReq = MobiposController.getRowRequestByPreconto(barcode);
            total = MobiposController.getTotalByPreconto(barcode);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            MainLogger.getInstance(mContext).writeLog("Recupero righe preconto eccezione : " + ex.getMessage());
            // If any one of the three lookups fails, the whole recovery is abandoned and no
            // partial values are used.
            return false;
        }
        return true;
    }

    @Override
    public void onPostExecute(Boolean b) {
        if (!b) {
            // Failure is reported with code 500 and the generic exception message, whatever the
            // underlying cause.
            iCommunication.errorComm(500, mContext.getString(R.string.errorException));
            if (pd.isShowing())
                pd.dismiss();
            return;
        }
        // the progress dialog is handed over and closed by the next worker
        new SharedPrecontoCreateRequestWorker(mContext, pd, cassiere, true, nConto, currentConto,
                rowReq, total, iCommunication)
                .execute();
    }
}
