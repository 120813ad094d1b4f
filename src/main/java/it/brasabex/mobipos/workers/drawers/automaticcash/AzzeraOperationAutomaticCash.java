/*
 * Empties either the banknote stacker or the coin hopper of an automatic cash drawer for a
 * cashier, sending the request in the background while a progress dialog is shown. The drawer
 * address comes from the current point of sale's drawer configuration when the task is built. The
 * response, or null after an exception, is logged and passed to the
 * IDrawerInventory.InventoryDrawerOperation callback in onPostExecute.
 */
package it.brasabex.mobipos.workers.drawers.automaticcash;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.automaticcash.protocol.AutomaticCash;
import it.brasabex.automaticcash.protocol.models.ACTraduce;
import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.drawer.IDrawerInventory;
import it.brasabex.mobipos.loggers.drawer.AutomaticCashLogger;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;

public class AzzeraOperationAutomaticCash extends AsyncTask<Void, Void, ACBasicResponse> {
    private final Context mContext;

    private final IDrawerInventory.InventoryDrawerOperation inventoryDrawerTrasnferValigia;

    private final AutomaticCash cashRegister;

    private final Cassiere cassiere;

    /**
     * full is sent inverted: true becomes 0 and false becomes 1 in the empty request.
     */
    private final boolean full;
    private final AzzeraOperationType operation;

    private CustomProgressDialog pd;


    public AzzeraOperationAutomaticCash(Context mContext, Cassiere cassiere, IDrawerInventory.InventoryDrawerOperation inventoryDrawerTrasnferValigia, AzzeraOperationType operation, boolean full) {
        this.mContext = mContext;
        this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;

        this.cassiere = cassiere;
        this.cashRegister = new AutomaticCash(MobiPOSApplication.getPc(mContext).getDrawerConfiguration().getIp());
        this.operation = operation;
        this.full = full;
    }

    @Override
    protected void onPreExecute() {
        this.pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.azzeramentoLoading);

        if(!pd.isShowing())
            pd.show();
    }

    @Override
    protected ACBasicResponse doInBackground(Void... strings) {
        try {
            // Only the two AzzeraOperationType values are handled; a null operation throws inside
            // the try and so yields null.
            switch(operation){
                case AZZERASTACKER:
                    return cashRegister.svuotaBanconote(cassiere.getNominativo(), !full ? 1 : 0);
                case AZZERAHOPPER:
                    return cashRegister.svuotaMonete(cassiere.getNominativo(), !full ? 1 : 0);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(ACBasicResponse response) {
        if(!isCancelled()) {
            if (response != null) {
                AutomaticCashLogger.getInstance(mContext).writeLog(cassiere, "AutomaticCash - AzzeraOperation : " + response);
                // Only req_status 1 counts as success, and the dialog is dismissed here only then;
                // on error the dialog is handed to ErrorComunication together with the drawer
                // message translated by ACTraduce.
                if (response.getReq_status() == 1) {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    inventoryDrawerTrasnferValigia.CompleteComunicatoin(0.0);
                } else {
                    inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getString(R.string.errorStartTransaction, ACTraduce.traudceMess(response.getMess())), false, pd);
                }
            } else {
                // A null response, as after an exception, is reported as a generic response error.
                AutomaticCashLogger.getInstance(mContext).writeLog(cassiere, "AutomaticCash - AzzeraOperation : null");
                inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getString(R.string.errorResponse), false, pd);
            }
        }
    }


    /**
     * Selects which container doInBackground empties: the stacker through svuotaBanconote, the
     * hopper through svuotaMonete.
     */
    public enum AzzeraOperationType{
        AZZERASTACKER,
        AZZERAHOPPER
    }
}
