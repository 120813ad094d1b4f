/*
 * Runs a cash deposit on the drawer and reports the device's resulting inventory. The background
 * call blocks while money is inserted. Its callbacks add a stop button and update the dialog text
 * on the UI thread. onPostExecute then passes the total and the denominations with a positive
 * count to an InventoryDrawerOperation, or reports an error. A caller may supply its own dialog;
 * otherwise one is created in onPreExecute, and either way it is dismissed when the task finishes.
 */
package it.brasabex.mobipos.workers.drawers.safemoney;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.ditronsafemoney.ditrondenomination.DeviceType;
import it.brasabex.ditronsafemoney.ditrondenomination.DitronDenomination;
import it.brasabex.ditronsafemoney.interfaces.UpdateAmountInsert;
import it.brasabex.ditronsafemoney.protocol.SafeMoney;
import it.brasabex.ditronsafemoney.protocol.SafeMoneyRes;
import it.brasabex.ditronsafemoney.response.DInventoryResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.interfaces.drawer.IDrawerInventory;
import it.brasabex.mobipos.loggers.drawer.SafeMoneyLogger;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import it.brasabex.mobipos.models.configurazione.drawer.SafeMoneyConfiguration;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;

public class VersamentoSafeMoneyWorker extends AsyncTask<Void, Void, SafeMoneyRes<DInventoryResponse>> {

    private final Context mContext;
    private final IDrawerInventory.InventoryDrawerOperation inventoryDrawerTrasnferValigia;
    /**
     * Not final because onPreExecute creates a dialog when the caller passed null.
     */
    private ProgressCustomDialogCassetto pdc;
    private final SafeMoney cashRegister;

    public VersamentoSafeMoneyWorker(Context context, SafeMoneyConfiguration configuration, IDrawerInventory.InventoryDrawerOperation inventoryDrawerTrasnferValigia) {
        // Delegates with a null dialog, so onPreExecute builds a new one.
        this(context, configuration, inventoryDrawerTrasnferValigia, null);
    }

    public VersamentoSafeMoneyWorker(Context context, SafeMoneyConfiguration configuration, IDrawerInventory.InventoryDrawerOperation inventoryDrawerTrasnferValigia, ProgressCustomDialogCassetto pdc) {
        this.mContext = context;
        this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;
        this.pdc = pdc;
        cashRegister = new SafeMoney(configuration.getIp(), configuration.getUserName(), configuration.getPassword());
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so pdc is non-null by the time the
        // background callbacks post their updates.
        if (pdc == null)
            pdc = new ProgressCustomDialogCassetto(mContext);
        pdc.setMessage(R.string.loadingRequest);
        pdc.setTitle(R.string.insertBankCoin);
        pdc.show();
    }

    @Override
    protected void onPostExecute(SafeMoneyRes<DInventoryResponse> res) {
        // The dialog is dismissed here even when the caller supplied it.
        if (pdc != null && pdc.isShowing())
            pdc.dismiss();
        if (res != null) {
            switch (res.getResChiamata()) {
                case 200:
                    if (res.getResponse().getResult() == 0) {
                        // The total is reported first. The denomination list follows only when the
                        // inventory is non-null and non-empty; otherwise the caller gets a total
                        // without an UpdateFondoCassa call.
                        inventoryDrawerTrasnferValigia.CompleteComunicatoin(res.getResponse().getTotal());
                        if (res.getResponse().getInventory() != null && !res.getResponse().getInventory().isEmpty()) {
                            ArrayList<ItemDenominationStampa> app = new ArrayList<>();
                            for (DitronDenomination c : res.getResponse().getInventory()) {
                                // Only denominations with a positive inventory count are kept.
                                // Notes are tagged device1 and every other device type device2.
                                // For example, a note with 3 pieces is kept as device1, and a coin
                                // with 0 pieces is dropped.
                                if (c.getPieceInventario() > 0)
                                    app.add(new ItemDenominationStampa(c.getValue(), c.getPieceInventario(), c.getDeviceType().equals(DeviceType.NOTE) ? "device1" : "device2"));
                            }
                            // The list is passed on even if it ended up empty because every
                            // denomination had zero pieces.
                            inventoryDrawerTrasnferValigia.UpdateFondoCassa(app);
                        }
                    } else {
                        // Every error path passes false and null as the extra arguments.
                        inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getString(R.string.checkSafeMoney, res.getResponse().getResult(), res.getResponse().getResDesc()), false, null);
                    }
                    break;
                case 401:
                    inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getString(R.string.errorAuth), false, null);
                    break;
                case 403:
                    inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getString(R.string.errorCheckSendParameter), false, null);
                    break;
                default:
                    // Unlisted HTTP codes produce a message with the numeric code in parentheses;
                    // for example, 500 gives a message ending in (500).
                    inventoryDrawerTrasnferValigia.ErrorComunication("Errore connessione risposta http (" + res.getResChiamata() + ")", false, null);

            }
            SafeMoneyLogger.getInstance(mContext).writeLog("Operazione Versamento - HTTP : " + res.getResChiamata() + " - RES " + res.getResponse().getResDesc());
        } else {
            // A null result only comes from an exception during the deposit call.
            inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getString(R.string.errorCommunicationDrawer), false, null);
            SafeMoneyLogger.getInstance(mContext).writeLog("Operazione Versamento - RESULT : null ");
        }
    }

    @Override
    protected SafeMoneyRes<DInventoryResponse> doInBackground(Void... voids) {
        try {
            // startOperation and completeOperation post to the UI thread with runOnUiThread, and
            // the cast requires mContext to be an Activity.
            return cashRegister.versamento(new UpdateAmountInsert() {
                @Override
                public void startOperation() {
                    ((Activity) mContext).runOnUiThread(() -> {
                        // The stop button is added only once the device reports that the deposit
                        // has started, and it calls stopVersamento to end insertion.
                        pdc.setBtOperation1(mContext.getString(R.string.drawerStopOperation), view -> cashRegister.stopVersamento());
                        pdc.setMessage(R.string.insertMoneyAndCloseOperation);
                    });
                }

                // Running amounts are ignored; the deposit total reaches the caller only from the
                // final response.
                @Override
                public void updateStatusAmount(double totAmount) {

                }

                @Override
                public void completeOperation() {
                    ((Activity) mContext).runOnUiThread(() -> {
                        // Disables the stop button once the device reports completion, so
                        // stopVersamento is no longer sent.
                        pdc.setBtOperation1Enable(false);
                        pdc.setMessage(R.string.completed);
                    });
                }
            });
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return null;
        } finally {
            // Because this is in finally, disconnect runs both after a normal return and after an
            // exception.
            cashRegister.disconnect();
        }
    }
}
