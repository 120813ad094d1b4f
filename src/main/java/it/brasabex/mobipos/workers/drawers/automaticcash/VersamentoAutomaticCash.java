/*
 * Runs a cash deposit on the AutomaticCash machine as an AsyncTask and reports the outcome to an
 * inventory listener. onPreExecute shows the progress dialog and wires its stop button.
 * doInBackground blocks in cash.versamento while the machine callbacks enable that button and
 * record the running total. onPostExecute hands the listener either the completed total or an
 * error. The stop button sends the stop request on a separate executor and, if the machine
 * refuses, asks the user whether to abandon the operation.
 */
package it.brasabex.mobipos.workers.drawers.automaticcash;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import it.brasabex.automaticcash.protocol.AutomaticCash;
import it.brasabex.automaticcash.protocol.interfaces.IVersamento;
import it.brasabex.automaticcash.protocol.models.ACTraduce;
import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;
import it.brasabex.automaticcash.protocol.models.response.polling.AcResVersamentoPoll;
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

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Classe AsyncTask per gestire l'operazione di versamento di AutomaticCash
 */
public class VersamentoAutomaticCash extends AsyncTask<Void, Void, ACBasicResponse> {

    /**
     * Must be an Activity, because StartPagamento casts it to post work to the UI thread; it is
     * also used for loggers and string lookups.
     */
    private final Context mContext;

    /**
     * Interfaccia di INVENTARIO CASSETTO per dare feedback sui versamenti
     */
    private final IDrawerInventory.InventoryDrawerOperation inventoryDrawerTrasnferValigia;

    /**
     * Oggetto gestione comunicazione con AutomaticCash
     */
    private final AutomaticCash cash;

    /**
     * Progress Dialog del cassetto
     */
    private final ProgressCustomDialogCassetto pdc;

    /**
     * Totale di denaro inserito nel dispenser
     */
    private double totaleInserito;

    /**
     * Cassiere che effettua versamento
     */
    private final Cassiere cassiere;

    /**
     * new Handler() binds to the looper of the thread running the constructor, so the task must be
     * built on the UI thread for the dialog code posted from the executor to run there.
     */
    private final Handler btHandler;

    /**
     * Runs the stop request off the UI thread while doInBackground is still blocked in the deposit
     * call.
     */
    private final ExecutorService executor;

    /**
     * Costruttore classe
     *
     * @param context                        Context dove &egrave; stata chiamata la AsyncTask
     * @param cassiere                       Cassiere che effettua il versamento
     * @param inventoryDrawerTrasnferValigia interfaccia per inviare i dati dei versamenti
     * @param pdc                            l'oggetto che visualizza l'avanzamento delle operazioni
     */
    public VersamentoAutomaticCash(Context context, Cassiere cassiere, IDrawerInventory.InventoryDrawerOperation inventoryDrawerTrasnferValigia, ProgressCustomDialogCassetto pdc) {
        this.mContext = context;
        this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;
        this.pdc = pdc;
        this.cassiere = cassiere;
        totaleInserito = 0;
        // The machine address comes from the drawer configuration of punto cassa 0 and is read
        // once, so later configuration changes do not affect a running task.
        cash = new AutomaticCash(DBHandler.getInstance(context).getPuntoCassa(0).getDrawerConfiguration().getIp());
        btHandler = new Handler();
        executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
    }

    @Override
    protected void onPreExecute() {
        if (!isCancelled()) {
            pdc.setTitle(R.string.insertBankCoin);
            pdc.setMessage(R.string.loadingRequest);
            // The button disables itself while the stop request is in flight, so a second press
            // cannot send a duplicate stop.
            pdc.setBtOperation1(R.string.drawerStopOperation, view -> {
                pdc.setTitle(R.string.waiting);
                pdc.setMessage(R.string.loadingReceiptCoinsInserted);
                pdc.setBtOperation1Enable(false);
                executor.submit(() -> {
                    try {
                        AutomaticCashLogger.getInstance(mContext).writeLog(cassiere, "AutomaticCash - Versamento - Annullato ");
                        ACBasicResponse response = cash.fermaVersamento(cassiere.getNominativo());
                        // The stop counts as accepted only when a response arrives with req_status
                        // 1; a null response or any other status opens the confirmation dialog.
                        if (response == null || response.getReq_status() != 1) {
                            btHandler.post(() -> {
                                AutomaticCashLogger.getInstance(mContext).writeLog(cassiere, "AutomaticCash - Versamento - Annullato : " + (response != null ? response.toString() : "null"));
                                pdc.setFindError(true);
                                ConfirmDialog cf = new ConfirmDialog(mContext, R.string.warning, R.string.drawerInErrorCancelOp);
                                cf.setPositiveButton(R.string.annullaOp, view1 -> {
                                    // cancel(false) does not interrupt the blocking deposit call;
                                    // it only marks the task, so onPostExecute ignores its result
                                    // and CancelComunication below reports the outcome instead.
                                    cancel(false);
                                    if (pdc.isShowing()) pdc.dismiss();
                                    // An error receipt is printed only when the dialog shows money
                                    // already inserted.
                                    if (pdc.getTotalAmountInserted() > 0)
                                        new StampaInfoDrawerWorker(mContext, pdc.getTotalAmountInserted(), pdc.getNumtransaction(), TypeOperationStampaDrawer.ERRHARDWARE).execute();
                                    inventoryDrawerTrasnferValigia.CancelComunication(mContext.getString(R.string.operationCancel));
                                });
                                cf.setNegativeButton(R.string.no, view1 -> pdc.setBtOperation1Enable(true));
                                cf.show();
                            });
                        }
                    } catch (Exception ex) {
                        DebugLogger.getInstance().writeException(ex);
                    }
                });
            });
            pdc.show();
            // The button stays disabled until the StartPagamento callback enables it, so a stop
            // cannot be sent before the machine has started the deposit.
            pdc.setBtOperation1Enable(false);
        }
    }

    @Override
    protected ACBasicResponse doInBackground(Void... voids) {
        try {
            // Blocks for the whole deposit; both callbacks arrive off the UI thread, which is why
            // StartPagamento posts its dialog change.
            return cash.versamento(cassiere.getNominativo(), 1, new IVersamento() {
                @Override
                public void StartPagamento() {
                    ((Activity) mContext).runOnUiThread(() -> {
                        pdc.setBtOperation1Enable(true);
                    });
                }

                @Override
                public void UpdateTotale(double updateTotal) {
                    // Only the latest total is kept; onPostExecute passes this last value to
                    // CompleteComunicatoin.
                    totaleInserito = updateTotal;
                }
            });
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            // A null result sends onPostExecute into its read-response error branch.
            return null;
        }
    }

    @Override
    protected void onPostExecute(ACBasicResponse response) {
        if (!isCancelled()) {
            if (response != null) {
                AutomaticCashLogger.getInstance(mContext).writeLog(cassiere, "AutomaticCash - Versamento : " + response);
                if (pdc != null && pdc.isShowing()) pdc.dismiss();
                // Only an AcResVersamentoPoll counts as a completed deposit; any other response
                // type is reported as a start-transaction error with the machine message
                // translated.
                if (response instanceof AcResVersamentoPoll) {
                    if (inventoryDrawerTrasnferValigia != null)
                        inventoryDrawerTrasnferValigia.CompleteComunicatoin(totaleInserito);
                } else {
                    if (inventoryDrawerTrasnferValigia != null)
                        inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getString(R.string.errorStartTransaction, ACTraduce.traudceMess(response.getMess())), false, null);
                }
            } else {
                // On a null result the dialog stays open with the stop button enabled, so the user
                // can still stop the deposit on the machine.
                if (pdc != null && pdc.isShowing()) pdc.setBtOperation1Enable(true);
                AutomaticCashLogger.getInstance(mContext).writeLog(cassiere, "AutomaticCash - Versamento : null");
                inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getString(R.string.errorReadResponse), false, null);
            }
        }
    }
}
