/*
 * Looks up a scanned code as a product on a background thread and, on the UI thread, either adds
 * it to the counter sale or tells the user why it could not. The constructor resolves the context,
 * database handler and point of sale from the counter; onPreExecute shows a wait dialog;
 * doInBackground stores the match in prodotto; onPostExecute reads that field after closing the
 * dialog.
 */
package it.brasabex.mobipos.workers.banco.barcodelistner;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.Arrays;

public class CheckProductFromBarcodeAndCodart extends AsyncTask<Void, Void, Boolean> {

    private final Context mContext;
    private final PuntoVendita pv;
    private final DBHandler dbHandler;
    private final String barcode;
    private final IBanco banco;
    private Prodotto prodotto;
    private CustomProgressDialog pd;

    public CheckProductFromBarcodeAndCodart(IBanco banco, String barcode) {
        this.barcode = barcode;
        this.mContext = banco.getMContext();
        this.dbHandler = DBHandler.getInstance(mContext);
        this.banco = banco;
        this.pv = MobiPOSApplication.getPv(mContext);
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.ma_str9);
        pd.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // The search uses the point of sale's country and the counter's current price list, so
            // the same code can resolve to a different product, or none, when either changes.
            prodotto = dbHandler.getProductByBarcodeOrCodart(barcode, pv.getCountryId(), banco.getListino(), false);
            return prodotto != null;
        } catch (Exception ex) {
            MainLogger.getInstance(banco.getMContext()).writeLog("ERROR - CHECK PRODUCT FROM BARCODE - " + ex.getMessage() + " - " + Arrays.toString(ex.getStackTrace()));
            DebugLogger.getInstance().writeException(ex);
            // Any lookup exception is logged and reported the same way as a missing product.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean b) {
        try {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (b) {
                // A product is found but the entered quantity is zero: the dialog's button only
                // clears the typed digits, and the product is not added.
                if (banco.getQty() == 0) {
                    banco.showDialogWrongFunction(view -> banco.resetDigits());
                    return;
                }
                banco.doOneClick(prodotto, true);
            } else {
                banco.showNotFoundProductAndBarcodeFocus();
            }
        } catch (Exception ex) {
            MainLogger.getInstance(mContext).writeLog("ERROR - " + ex.getMessage() +
                    " - " + Arrays.toString(ex.getStackTrace()));
            DebugLogger.getInstance().writeException(ex);
            // Errors raised by the counter callbacks end up here, so the user sees a generic error
            // and focus returns to the barcode field.
            banco.showErrorDialogAndBarcodeFocus();
        }
    }
}
