/*
 * Runs a deposit on the drawer in the background and reports the outcome to an
 * IDrawerInventory.InventoryDrawerOperation listener. doInBackground calls CimaDrawer.versamento
 * with a callback that, on the UI thread, changes the progress dialog message and adds a stop
 * button. Pressing that button disables it and hands stopVersamento to a thread pool, so the stop
 * call runs off the UI thread while the deposit call is still blocking the task's own thread.
 * onPostExecute dismisses the dialog, and on success passes the amount and counted denominations
 * to the listener; error statuses go to the listener, and a null response shows a message dialog.
 * The context must be an Activity, since it is cast for runOnUiThread.
 */
package it.brasabex.mobipos.workers.drawers.cima;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.cimalibrary.denomination.CashMediaType;
import it.brasabex.cimalibrary.denomination.CimaDenomination;
import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.RefillOperationStatus;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.CimaDrawer;
import it.brasabex.cimalibrary.protocol.DefinationProtocol;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.drawer.IDrawerInventory;
import it.brasabex.mobipos.loggers.drawer.CimaLogger;
import it.brasabex.mobipos.models.configurazione.drawer.CimaConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VersamentoRequest extends AsyncTask<Void, Void, ApiResponse<DefaultResponse>> {

    private final IDrawerInventory.InventoryDrawerOperation inventoryDrawerTrasnferValigia;
    private final Context mContext;
    private final CimaDrawer cashRegister;
    private ProgressCustomDialogCassetto pdc;
    private final ExecutorService executor;

    public VersamentoRequest(Context context, CimaConfiguration configuration, Cassiere cassiere, IDrawerInventory.InventoryDrawerOperation inventoryDrawerTrasferValigia) {
        // Builds the drawer from the configured IP, the cashier id as a string and the app id,
        // then delegates; the other constructor lets a caller supply an existing drawer.
        this(context, new CimaDrawer(context, configuration.getIp(), "" + cassiere.getId(), configuration.getAppId()), inventoryDrawerTrasferValigia);
    }

    public VersamentoRequest(Context context, CimaDrawer drawer, IDrawerInventory.InventoryDrawerOperation inventoryDrawerTrasferValigia) {
        this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasferValigia;
        this.mContext = context;
        this.cashRegister = drawer;
        // Used only for stop requests triggered from the dialog button.
        this.executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
    }

    @Override
    protected void onPreExecute() {
        // pdc is set here on the UI thread before doInBackground starts, which the versamento
        // callback relies on when it touches the dialog.
        pdc = new ProgressCustomDialogCassetto(mContext);
        pdc.setMessage(R.string.loadingRequest);
        pdc.setTitle(R.string.insertBankCoin);
        pdc.show();
    }

    @Override
    protected void onPostExecute(ApiResponse<DefaultResponse> defaultResponse) {
        if (pdc != null && pdc.isShowing()) {
            pdc.dismiss();
        }

        // No cashier is passed to the log, unlike the unlock worker.
        CimaLogger.getInstance(mContext).writeLog(null, "CIMA LAUNCH " + defaultResponse);
        if (defaultResponse != null) {
            switch (DefinationProtocol.CodeReponse.getCode(defaultResponse.getStatusCode())) {
                case SUCCES:
                    // On success the payload is cast to RefillOperationStatus and its own status
                    // decides what the listener receives.
                    RefillOperationStatus status = (RefillOperationStatus) defaultResponse.getData();
                    switch (status.getStatus()) {
                        case COMPLETED:
                            // The amount is reported first; the denomination list follows only
                            // when the drawer sent a non-empty counting.
                            inventoryDrawerTrasnferValigia.CompleteComunicatoin(status.getAmount());
                            //Riporto i dati in base alla risposta dal cassetto
                            if(status.getCounting() != null && !status.getCounting().isEmpty()){
                                ArrayList<ItemDenominationStampa> list = new ArrayList<>();
                                for (CimaDenomination denomination: status.getCounting()) {
                                    // Banknotes map to "device1" and any other cash media type to
                                    // "device2"; for example a banknote of value 20 with quantity
                                    // 3 becomes ItemDenominationStampa(20.0, 3, "device1").
                                    String diviceId = denomination.getType().getValue().equals(CashMediaType.BANKNOTE) ? "device1" : "device2";
                                    list.add(new ItemDenominationStampa(denomination.getValue().doubleValue(), denomination.getQuantita(), diviceId));
                                }
                                inventoryDrawerTrasnferValigia.UpdateFondoCassa(list);
                            }
                            break;
                        // CANCELLED and STOPPED notify nobody; the only visible effect is the
                        // dialog being dismissed.
                        case CANCELLED:
                            break;
                        case STOPPED:
                            break;
                        case FAULTED:
                            // FAULTED passes true as the second argument, while every other error
                            // case in this switch passes false.
                            inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getString(R.string.errorOnCompleteOperation), true, null);
                            break;
                    }
                    break;
                // An authentication request is reported to the listener with the
                // communication-error text.
                case AUTH_REQUIRED:
                    inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getString(R.string.errorCommunicationDrawer), false, null);
                    break;
                case NOT_READY:
                    inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getString(R.string.drawerNotReady), false, null);
                    break;
                case NOT_FOUND:
                case ERROR:
                    inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getString(R.string.operationError), false, null);
                    break;
                // These two codes produce neither a listener call nor a message.
                case AUTHENTICATION_OTHER_USER:
                case CASSETTO_IN_USO:
                    break;
            }
        } else {
            // With no response, launchRefill is checked again: when false, the message depends on
            // the controller's global status (busy, offline, or otherwise disabled); when true, a
            // communication error is shown.
            if (!MobiPOSApplication.cimaController.launchRefill()) {
                switch (MobiPOSApplication.cimaController.getGlobalStatus()) {
                    case BUSY:
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.drawerBusy);
                        break;
                    case OFFLINE:
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.drawerOffline);
                        break;
                    default:
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.disabledFunctionVersamentpDrawer);
                }
            } else
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.errorCommunicationDrawer);
        }
    }

    @Override
    protected ApiResponse<DefaultResponse> doInBackground(Void... voids) {
        try {
            // launchRefill only decides whether the launch is logged; the deposit below is sent
            // either way.
            if (MobiPOSApplication.cimaController.launchRefill()) {
                CimaLogger.getInstance(mContext).writeLog(null, "CIMA LAUNCH VERSAMENTO ");
            }

            // The callback posts to the UI thread; its work is to add the stop button and replace
            // the waiting message.
            return cashRegister.versamento(() -> ((Activity) mContext).runOnUiThread(() -> {
                pdc.setBtOperation1(mContext.getString(R.string.drawerStopOperation), view -> {
                    // Disabled before the stop is submitted so repeated taps do not queue more
                    // stop requests; the catch below re-enables it so the user can retry after a
                    // failure.
                    pdc.setBtOperation1Enable(false);
                    executor.submit(() -> {
                        try {
                            cashRegister.stopVersamento();
                        } catch (Exception ex) {
                            DebugLogger.getInstance().writeException(ex);
                            ((Activity) mContext).runOnUiThread(() -> pdc.setBtOperation1Enable(true));
                        }
                    });
                });
                pdc.setMessage(R.string.insertMoneyAndCloseOperation);
            }));

        } catch (Exception ex) {
            // Any exception, including one from versamento itself, yields null and sends
            // onPostExecute into its no-response branch.
            DebugLogger.getInstance().writeException(ex);
            return null;
        }
    }
}
