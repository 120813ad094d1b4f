/*
 * Runs a CashLogy cash payment for a fixed amount and lets the user cancel it while it is pending.
 * doInBackground opens a CashlogyProtocol connection and signals onProgressUpdate so the cancel
 * button is enabled. It then sends an OP_PAYMENT command, and the reply decides the outcome. The
 * cancel button sends OP_CANCEL on the same protocol object from a separate executor thread while
 * the payment task is still running, and any error dialog is posted back through a Handler.
 * onPostExecute closes the progress dialog and maps the reply status onto the
 * InventoryDrawerOperation callbacks.
 */
package it.brasabex.mobipos.workers.drawers.logy;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import it.brasabex.cashlogy.CashlogyModels;
import it.brasabex.cashlogy.CashlogyProtocol;
import it.brasabex.cashlogy.CashlogyReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.interfaces.drawer.IDrawerInventory;
import it.brasabex.mobipos.loggers.drawer.CashlogyLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.configurazione.drawer.CashLogyConfiguration;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CashLogyVersamento extends AsyncTask<Void, Void, CashlogyReplyPacketData> {

    private final IDrawerInventory.InventoryDrawerOperation inventoryDrawerTrasnferValigia;
    /**
     * Amount requested from the drawer. Both the payment and the cancel commands use it, and it is
     * the base of the total reported on success.
     */
    private final double importInsert;
    private final Context mContext;
    /**
     * Date string taken once at construction, so the payment and any cancel carry the same date.
     */
    private final String data;
    private final ProgressCustomDialogCassetto pdc;
    /**
     * A pool separate from the task lets the cancel command run while doInBackground is still
     * running its payment command.
     */
    private final ExecutorService executor;
    /**
     * new Handler() binds to the looper of the constructing thread, so the worker must be created
     * on a thread that has a looper. Posted dialogs run on that thread.
     */
    private final Handler btHander;
    private final PuntoCassa pc;
    private final Cassiere cassiere;
    private final CashLogyConfiguration configuration;
    /**
     * Assigned in doInBackground and read by the cancel thread, so it stays null until the
     * connection object exists.
     */
    private CashlogyProtocol cashlogyProtocol;

    public CashLogyVersamento(Context context, CashLogyConfiguration configuration, Cassiere cassiere, double importInsert, IDrawerInventory.InventoryDrawerOperation inventoryDrawerTrasnferValigia, ProgressCustomDialogCassetto pdc) {
        this.mContext = context;
        this.importInsert = importInsert;
        this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;
        this.cassiere = cassiere;
        this.pdc = pdc;

        data = DateController.internToday();
        btHander = new Handler();
        pc = MobiPOSApplication.getPc(mContext);
        this.configuration = configuration;
        executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
    }

    @Override
    protected void onPreExecute() {
        // A task cancelled before it starts shows no dialog.
        if (!isCancelled()) {
            pdc.setTitle(R.string.insertBankCoin);
            pdc.setMessage(R.string.loadingRequest);
            pdc.setBtOperation1(R.string.annullaOp, v -> {
                // Disabling the button first stops further taps from submitting more cancel
                // commands while one is running.
                pdc.setBtOperation1Enable(false);
                executor.submit(() -> {
                    try {

                        ArrayList<CashlogyModels.Payment> pl = new ArrayList<>();
                        pl.add(new CashlogyModels.Payment(CashlogyModels.PaymentsType.CASH, importInsert));

                        // The cancel command carries the same amount, date, cashier and payment
                        // list as the payment, with the punto cassa description, and ends with a
                        // newline.
                        CashlogyReplyPacketData cashlogyReplyPacketData = cashlogyProtocol.writeCommand(CashlogyProtocol.OP_CANCEL + "|" + CashlogyModels.getInstance(CashlogyProtocol.OP_CANCEL, CashlogyModels.TP_RECEIPT, importInsert, data, pc.getDescrizione(), cassiere.getNominativo(), pl).getJSONObj() + "\n");

                        // A non-zero status means the drawer did not accept the cancel. The dialog
                        // is posted to the handler because this code runs on an executor thread.
                        if (cashlogyReplyPacketData.getStatus() != 0) {
                            btHander.post(() -> {
                                try {
                                    ConfirmDialog confirmDialog = new ConfirmDialog(mContext, mContext.getString(R.string.warning), mContext.getString(R.string.drawerInErrorCancelOp) + "\n(" + cashlogyReplyPacketData.getReceivedString() + ")");
                                    // Annulla closes the progress dialog. No enables the cancel
                                    // button again so the user can retry.
                                    confirmDialog.setPositiveButton(R.string.annullaOp, v1 -> pdc.dismiss());
                                    confirmDialog.setNegativeButton(R.string.no, v1 -> {
                                        pdc.setBtOperation1Enable(true);
                                    });
                                    confirmDialog.show();
                                } catch (Exception e) {
                                    DebugLogger.getInstance().writeException(e);
                                    CashlogyLogger.getInstance(mContext).writeLog("CASHLOGY - EXCEPTION " + e.getMessage());
                                    cashlogyProtocol.disconnect();
                                }
                            });
                        }
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                        CashlogyLogger.getInstance(mContext).writeLog("CASHLOGY - EXCEPTION " + e.getMessage());
                        cashlogyProtocol.disconnect();
                    }
                    // Runs after every cancel attempt, whether it succeeded, failed or threw.
                    pdc.setBtOperation1Enable(false);
                });
            });
            pdc.show();
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        // Enables the cancel button once doInBackground has created the protocol object that the
        // cancel command writes to.
        pdc.setBtOperation1Enable(true);
    }

    @Override
    protected CashlogyReplyPacketData doInBackground(Void... voids) {
        try {
            cashlogyProtocol = new CashlogyProtocol(CashlogyLogger.getInstance(mContext), configuration.getIp(), configuration.getPorta());
            // Published only after cashlogyProtocol is assigned, which onProgressUpdate relies on.
            publishProgress();
            ArrayList<CashlogyModels.Payment> pl = new ArrayList<>();
            pl.add(new CashlogyModels.Payment(CashlogyModels.PaymentsType.CASH, importInsert));
            // The command is the operation code, a pipe, the JSON of the payment model and a
            // newline. Its reply becomes the task result.
            return cashlogyProtocol.writeCommand(CashlogyProtocol.OP_PAYMENT + "|" + CashlogyModels.getInstance(CashlogyProtocol.OP_PAYMENT, CashlogyModels.TP_RECEIPT, importInsert, data, configuration.getDesc(), cassiere.getNominativo(), pl).getJSONObj() + "\n");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            CashlogyLogger.getInstance(mContext).writeLog("CASHLOGY - EXCEPTION " + e.getMessage());
            return null;
        } finally {
            // Disconnects on every path, including after a successful reply, as long as the
            // protocol object was created.
            if (cashlogyProtocol != null) {
                cashlogyProtocol.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(CashlogyReplyPacketData result) {
        // The dialog is dismissed before the status is handled, so the callbacks below run with
        // the progress dialog already closed.
        if (pdc != null && pdc.isShowing()) {
            pdc.dismiss();
        }

        if (result == null) {
            // Null comes from an exception in doInBackground. It is reported as an error with the
            // false flag and no extra data.
            inventoryDrawerTrasnferValigia.ErrorComunication("Attenzione si è verificato un errore", false, null);
            return;
        }

        try {
            CashlogyLogger.getInstance(mContext).writeLog("CASHLOGY RESULT : " + result.getStatus() + "|" + result.getReceivedString());

            // Status 1 and 3 are cancellations with different texts, 2 is an error, and any other
            // code is a cancellation that shows the code.
            switch (result.getStatus()) {
                case 0:
                    // The total is the requested amount plus the resto from the reply. For
                    // example, 50.0 requested with a resto of 2.5 reports 52.5.
                    double total = importInsert + result.getResto();
                    inventoryDrawerTrasnferValigia.CompleteComunicatoin(total);
                    pdc.setImportInserted(total);
                    break;
                case 1:
                    inventoryDrawerTrasnferValigia.CancelComunication("Cancellata dall'utente");
                    break;
                case 2:
                    inventoryDrawerTrasnferValigia.ErrorComunication("Attenzione si è verificato un errore", false, null);
                    break;
                case 3:
                    inventoryDrawerTrasnferValigia.CancelComunication("Transazione annullata");
                    break;
                default:
                    inventoryDrawerTrasnferValigia.CancelComunication("Errore generico codice : " + result.getStatus());
            }
        } catch (Exception e) {
            // Exceptions thrown by the callbacks are logged here and go no further.
            DebugLogger.getInstance().writeException(e);
            CashlogyLogger.getInstance(mContext).writeLog("CASHLOGY RESULT : " + e.getMessage());
        }
    }

}
