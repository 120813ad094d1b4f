/*
 * Clears the stacker contents of an automatic cash drawer for a cashier, passing the caller's tipo
 * straight to the drawer protocol. The drawer address is read from point of sale 0 in the database
 * when the task is built. onPreExecute first asks the callback to print the valigia and then shows
 * a progress dialog. The background request's response is logged and reported to the callback,
 * with the dialog dismissed on success or handed over on error.
 */
package it.brasabex.mobipos.workers.drawers.automaticcash;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.automaticcash.protocol.AutomaticCash;
import it.brasabex.automaticcash.protocol.models.ACTraduce;
import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.drawer.IDrawerInventory;
import it.brasabex.mobipos.loggers.drawer.AutomaticCashLogger;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;

public class CancellaContenutoStackerAutomatic extends AsyncTask<Void, Void, ACBasicResponse> {
    private final Context mContext;

    private final IDrawerInventory.InventoryDrawerOperation inventoryDrawerTrasnferValigia;

    private final AutomaticCash cashRegister;

    private final Cassiere cassiere;

    /**
     * tipo is not checked here; it is passed unchanged to cancellaStacker.
     */
    private final int tipo;

    private CustomProgressDialog pd;


    public CancellaContenutoStackerAutomatic(Context mContext, Cassiere cassiere, IDrawerInventory.InventoryDrawerOperation inventoryDrawerTrasnferValigia, int tipo) {
        this.mContext = mContext;
        this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;

        this.cassiere = cassiere;
        this.cashRegister = new AutomaticCash(DBHandler.getInstance(mContext).getPuntoCassa(0).getDrawerConfiguration().getIp());
        this.tipo = tipo;
    }

    @Override
    protected void onPreExecute() {
        // PrintValigia runs on the UI thread before the request is sent, so the print is requested
        // even if clearing the stacker later fails.
        inventoryDrawerTrasnferValigia.PrintValigia();
        this.pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.azzeramentoLoading);
        if(!pd.isShowing())
            pd.show();
    }

    @Override
    protected ACBasicResponse doInBackground(Void... strings) {
        try {
            // Any exception is logged and turned into a null response, which onPostExecute reports
            // as errorResponse.
            return cashRegister.cancellaStacker(cassiere.getNominativo(), tipo);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(ACBasicResponse response) {
        if(!isCancelled()) {
            if (response != null) {
                AutomaticCashLogger.getInstance(mContext).writeLog(cassiere, "AutomaticCash - CancellaStacker : " + response);
                // req_status 1 is success and reports 0.0 as the amount; any other status shows
                // the drawer message translated by ACTraduce and leaves the dialog to the
                // callback.
                if (response.getReq_status() == 1) {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    inventoryDrawerTrasnferValigia.CompleteComunicatoin(0.0);
                } else {
                    inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getString(R.string.errorStartTransaction, ACTraduce.traudceMess(response.getMess())), false, pd);
                }
            } else {
                AutomaticCashLogger.getInstance(mContext).writeLog(cassiere, "AutomaticCash -  CancellaStacker : null");
                inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getString(R.string.errorResponse), false, pd);
            }
        }
    }
}
