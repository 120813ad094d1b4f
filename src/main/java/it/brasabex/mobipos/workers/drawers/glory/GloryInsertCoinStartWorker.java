/*
 * Starts a Glory drawer coin cash-in on a background thread while a progress dialog is shown.
 * onPreExecute gets the register client for the configured IP and shows the dialog. doInBackground
 * optionally opens a session, occupies the drawer and, if that succeeds, sends the start cash-in
 * request. If the occupy is refused, it closes the session and returns the occupy response
 * instead. onPostExecute reports errors through reportError, or on success adds stop and cancel
 * buttons that hand the same dialog, configuration, callback and session flag to the finish or
 * cancel worker.
 */
package it.brasabex.mobipos.workers.drawers.glory;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCloseSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOccupyRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOpenSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryStartCashInRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryOccupyResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryStartCashInResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.interfaces.drawer.IDrawerInventory;
import it.brasabex.mobipos.loggers.drawer.GloryLogger;
import it.brasabex.mobipos.models.configurazione.drawer.GloryConfiguration;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

public class GloryInsertCoinStartWorker extends AsyncTask<Void, Void, GloryResponse> {
    private final Context mContext;
    private final GloryConfiguration configuration;
    private final boolean withSession;
    private GloryCashRegister cashRegister;
    private ProgressCustomDialogCassetto pdc;
    private final IDrawerInventory.InventoryDrawerOperation inventoryDrawerTrasnferValigia;

    /**
     * No inventory callback is set here, so any error outcome in onPostExecute only closes the
     * dialog.
     */
    public GloryInsertCoinStartWorker(Context context, boolean withSession) {
        this(context, null, withSession);
    }

    public GloryInsertCoinStartWorker(Context context, IDrawerInventory.InventoryDrawerOperation inventoryDrawerTrasnferValigia) {
        // With the session flag false, doInBackground sends no open or close session requests.
        this(context, inventoryDrawerTrasnferValigia, false);
    }

    public GloryInsertCoinStartWorker(Context context, IDrawerInventory.InventoryDrawerOperation inventoryDrawerTrasnferValigia, boolean withSession) {
        this.mContext = context;
        this.withSession = withSession;
        this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;
        // The configuration is read once, from the point of sale at index 0, and cast to
        // GloryConfiguration. A different configuration type throws ClassCastException here, in
        // the constructor.
        this.configuration = (GloryConfiguration) DBHandler.getInstance(context).getPuntoCassa(0).getDrawerConfiguration();
    }

    @Override
    protected void onPreExecute() {
        // The client and dialog are created on the UI thread. AsyncTask runs this before
        // doInBackground, so cashRegister is set when the background work uses it.
        cashRegister = GloryCashRegister.getIstance(configuration.getIp());
        pdc = new ProgressCustomDialogCassetto(mContext);
        pdc.setTitle(R.string.insertBankCoin);
        pdc.setMessage(R.string.loadingRequest);
        pdc.show();
    }

    @Override
    protected GloryResponse doInBackground(Void... voids) {
        try {
            // The open session reply is not checked, so the occupy request is sent whatever it
            // answers.
            if (withSession)
                cashRegister.sendData(new GloryOpenSessionRequest(Utils.getDeviceId(mContext), configuration.getUsername(), configuration.getPassword()));
            GloryOccupyResponse occupy = (GloryOccupyResponse) cashRegister.sendData(new GloryOccupyRequest(Utils.getDeviceId(mContext)));
            // start the cash-in only when the drawer could be occupied (or no occupy answer came back)
            if (occupy == null || occupy.getResult() == 0 || occupy.getResult() == 4) {
                GloryStartCashInRequest in = new GloryStartCashInRequest(Utils.getDeviceId(mContext));
                GloryLogger.getInstance(mContext).writeLog(null, "GLORY REQUEST :" + in.getBodySoap());
                // Whatever sendData answers becomes the task result. onPostExecute sets up the
                // operation buttons only if that answer is a GloryStartCashInResponse with result
                // 0.
                return cashRegister.sendData(in);
            }
            // The occupy was refused, so the session opened above is closed again before the
            // refusal is returned for reporting.
            if (withSession)
                cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(mContext)));
            return occupy;
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return null;
        }
    }

    @Override
    protected void onPostExecute(GloryResponse gloryResponse) {
        // If the dialog is already gone, the result is dropped without being logged or reported.
        if (pdc != null && pdc.isShowing()) {
            if (gloryResponse != null) {
                GloryLogger.getInstance(mContext).writeLog(null, "GLORY RESPONSE : " + gloryResponse.getFullResponse());
                // An occupy response only arrives here when it was non-null and its result was
                // neither 0 nor 4, so every case is an error. For example, result 3 reports drawer
                // busy with retry true, while result 9 reports the generic error formatted with 9
                // and retry false.
                if (gloryResponse instanceof GloryOccupyResponse) {
                    switch (gloryResponse.getResult()) {
                        case 3:
                        case 17:
                            reportError(mContext.getString(R.string.drawerBusy), true);
                            return;
                        default:
                            reportError(mContext.getString(R.string.erroGenericDrawer, gloryResponse.getResult()), false);
                            return;
                    }
                } else if (gloryResponse instanceof GloryStartCashInResponse) {
                    switch (gloryResponse.getResult()) {
                        case 0:
                            // Only result 0 leaves the switch and reaches the button setup below.
                            // Every other code returns after reporting.
                            break;
                        case 3:
                        case 17:
                            reportError(mContext.getString(R.string.drawerBusy), true);
                            return;
                        default:
                            reportError(mContext.getString(R.string.erroGenericDrawer, gloryResponse.getResult()), false);
                            return;
                    }
                    // The dialog stays open, and the stop button passes it to the finish worker
                    // together with the same configuration, callback and session flag.
                    pdc.setBtOperation1(mContext.getResources().getString(R.string.drawerStopOperation), v ->
                            new GloryInsertCoinFinishWorker(mContext,
                                    configuration,
                                    pdc,
                                    inventoryDrawerTrasnferValigia,
                                    withSession).execute()
                    );
                    pdc.setBtOperation2(mContext.getResources().getString(R.string.drawerCancelOperation), v -> {
                        new GloryInsertCoinCancelWorker(mContext,
                                configuration,
                                pdc,
                                inventoryDrawerTrasnferValigia,
                                withSession).execute();
                    });
                    // No error is reported on success. The dialog just switches to asking the user
                    // to insert money and then close the operation.
                    pdc.setMessage(R.string.insertMoneyAndCloseOperation);
                }
            } else {
                reportError(mContext.getString(R.string.errorReadResponse), false);
                GloryLogger.getInstance(mContext).writeLog(null, "GLORY RESPONSE : null");
            }
        }
    }

    /**
     * With a callback, the callback receives the message, the retry flag and the dialog, and the
     * dialog is not dismissed here. Without one, the dialog is dismissed and the retry flag is
     * ignored.
     */
    private void reportError(String message, boolean retry) {
        if (inventoryDrawerTrasnferValigia != null)
            inventoryDrawerTrasnferValigia.ErrorComunication(message, retry, pdc);
        else
            pdc.dismiss();
    }

}
