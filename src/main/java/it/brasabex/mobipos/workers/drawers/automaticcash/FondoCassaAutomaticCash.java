/*
 * Sets the float of an automatic cash drawer from a list of denominations and reports the total to
 * the IDrawerInventory.InventoryDrawerOperation callback. onPreExecute shows a drawer progress
 * dialog whose stop button lets the cashier try to stop the running deposit. That stop request
 * runs on the executor, and a failure is brought back to the UI thread through btHander.
 * doInBackground computes the total in insert and sends configuraFondoCassa. onPostExecute closes
 * the dialog and reports success with insert, or an error.
 */
package it.brasabex.mobipos.workers.drawers.automaticcash;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import it.brasabex.automaticcash.protocol.AutomaticCash;
import it.brasabex.automaticcash.protocol.acdenomination.ACDenomination;
import it.brasabex.automaticcash.protocol.models.ACTraduce;
import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.evalue.TypeOperationStampaDrawer;
import it.brasabex.mobipos.interfaces.drawer.IDrawerInventory;
import it.brasabex.mobipos.loggers.drawer.AutomaticCashLogger;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.drawers.StampaInfoDrawerWorker;
import it.brasabex.utilslibrary.Precision;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FondoCassaAutomaticCash extends AsyncTask<Void, Void, ACBasicResponse> {
    private final Context mContext;

    private final ArrayList<ACDenomination> list;

    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the task;
     * that thread must have a looper.
     */
    private final Handler btHander;

    private final ExecutorService executor;

    /**
     * Total value of list, computed in doInBackground and reported to the callback only on
     * success.
     */
    private double insert;

    private final Cassiere cassiere;

    private final IDrawerInventory.InventoryDrawerOperation inventoryDrawerTrasnferValigia;

    private final AutomaticCash cash;

    private ProgressCustomDialogCassetto pdc;


    public FondoCassaAutomaticCash(Context mContext, Cassiere cassiere, ArrayList<ACDenomination> list, IDrawerInventory.InventoryDrawerOperation inventoryDrawerTrasnferValigia) {
        this.mContext = mContext;
        this.list = list;
        this.insert = 0;
        this.cassiere = cassiere;
        this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;
        this.btHander = new Handler();
        this.executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
        this.cash = new AutomaticCash(DBHandler.getInstance(mContext).getPuntoCassa(0).getDrawerConfiguration().getIp());
    }

    @Override
    protected void onPreExecute() {
        this.pdc = new ProgressCustomDialogCassetto(mContext);
        pdc.setMessage(R.string.loadingRequest);
        pdc.setTitle(R.string.insertBankCoin);
        pdc.setBtOperation1(R.string.drawerStopOperation, view -> {
            // Ferma l'operazione di versamento in corso
            pdc.setBtOperation1Enable(false);
            // fermaVersamento is a network request, so it runs on the executor and not on the UI
            // thread.
            executor.submit(() -> {
                try {
                    AutomaticCashLogger.getInstance(mContext).writeLog(cassiere, "AutomaticCash - Fonda cassa - Pagamento annullato");
                    ACBasicResponse acBasicResponse = cash.fermaVersamento(cassiere.getNominativo());
                    // A null response or any req_status other than 1 counts as a failed stop; a
                    // successful stop does nothing more in this handler.
                    if (acBasicResponse == null || acBasicResponse.getReq_status() != 1) {
                        btHander.post(() -> {
                            // Qui vuol dire che non è riuscito ad annullare l'operazione
                            AutomaticCashLogger.getInstance(mContext).writeLog(cassiere, "AutomaticCash - Fonda cassa - Errore annullamento pagamento : " + ((acBasicResponse != null) ? acBasicResponse.toString() : "null"));
                            pdc.setFindError(true);
                            ConfirmDialog confirmDialog = new ConfirmDialog(mContext, R.string.warning, R.string.drawerInErrorCancelOp);
                            confirmDialog.setPositiveButton(R.string.annullaOp, result -> {
                                // cancel(false) does not interrupt doInBackground, but AsyncTask
                                // then calls onCancelled instead of onPostExecute, so only
                                // CancelComunication reaches the callback.
                                cancel(false);
                                if (pdc.isShowing()) pdc.dismiss();
                                // Money already inserted, as counted by the dialog, is printed
                                // with the transaction number as a hardware-error slip before the
                                // cancel is reported.
                                if (pdc.getTotalAmountInserted() > 0) {
                                    new StampaInfoDrawerWorker(mContext, pdc.getTotalAmountInserted(), pdc.getNumtransaction(), TypeOperationStampaDrawer.ERRHARDWARE).execute();
                                }
                                inventoryDrawerTrasnferValigia.CancelComunication(mContext.getString(R.string.operationCancel));
                            });
                            // Choosing no re-enables the stop button so the cashier can try to
                            // stop again.
                            confirmDialog.setNegativeButton(R.string.no, result -> pdc.setBtOperation1Enable(true));
                            confirmDialog.show();
                        });
                    }
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
            });
        });
        pdc.show();
        pdc.setBtOperation1Enable(false);
    }

    @Override
    protected void onPostExecute(ACBasicResponse response) {
        if (pdc != null && pdc.isShowing()) pdc.dismiss();
        if (response != null) {
            AutomaticCashLogger.getInstance(mContext).writeLog(cassiere, "AutomaticCash - Fonda cassa : " + response);
            if (response.getReq_status() == 1) {
                inventoryDrawerTrasnferValigia.CompleteComunicatoin(insert);
            } else {
                // The dialog was already dismissed above, so null is passed in place of a dialog
                // on both error paths.
                inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getString(R.string.erroGenericDrawerStr, ACTraduce.traudceMess(response.getMess())), false, null);
            }
        } else {
            inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getString(R.string.errorResponse), false, null);
            AutomaticCashLogger.getInstance(mContext).writeLog(cassiere, "AutomaticCash - Fonda cassa : null");
        }
    }

    @Override
    protected ACBasicResponse doInBackground(Void... strings) {
        try {
            // Each denomination adds piece times value/100, rounded half up to 2 decimals; 3
            // pieces of value 50 add 1.50 and 2 pieces of value 200 add 4.00, so insert is 5.50.
            insert = list.stream().mapToDouble(x -> Precision.round(((x.getPiece() * (x.getValue() / 100.0))), 2, BigDecimal.ROUND_HALF_UP)).sum();
            return cash.configuraFondoCassa(list, cassiere.getNominativo());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }
}
