/*
 * Resets a Glory cash drawer off the UI thread and then tells the user how it went. onPreExecute
 * picks the register client for the configured IP. doInBackground sends an open session and an
 * occupy, then either reset, release and close session, or only close session. onPostExecute picks
 * a message from the runtime type and result code of the response it gets back. Any exception ends
 * the sequence where it happened and yields null, which is only logged.
 */
package it.brasabex.mobipos.workers.drawers.glory;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCloseSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOccupyRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOpenSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryReleaseRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryResetRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryOccupyResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResetResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.drawer.GloryLogger;
import it.brasabex.mobipos.models.configurazione.drawer.GloryConfiguration;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

public class ResetOperationGloryWorker extends AsyncTask<Void, Integer, GloryResponse> {

    private final Context mContext;
    private final GloryConfiguration gloryConfiguration;

    /**
     * Assigned in onPreExecute on the UI thread and then used by doInBackground, so the worker has
     * to be started through execute.
     */
    private GloryCashRegister cashRegister;

    public ResetOperationGloryWorker(Context mContext, GloryConfiguration gloryConfiguration) {
        this.mContext = mContext;
        this.gloryConfiguration = gloryConfiguration;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        cashRegister = GloryCashRegister.getIstance(gloryConfiguration.getIp());
    }

    @Override
    protected GloryResponse doInBackground(Void... voids) {
        try {
            // Both branches below send a close session for the session opened here, unless an
            // exception interrupts the sequence first.
            GloryRequest openSession = new GloryOpenSessionRequest(Utils.getDeviceId(mContext), gloryConfiguration.getUsername(), gloryConfiguration.getPassword());
            cashRegister.sendData(openSession);

            GloryRequest request = new GloryOccupyRequest(Utils.getDeviceId(mContext));
            // The cast throws ClassCastException if the register returns another response type,
            // and the catch below turns that into a null result.
            GloryResponse response = (GloryOccupyResponse) cashRegister.sendData(request);

            // proceed unless the occupy request returned an explicit failure
            if (response == null || response.getResult() == 0 || response.getResult() == 4) {
                request = new GloryResetRequest(Utils.getDeviceId(mContext));
                GloryLogger.getInstance(mContext).writeLog(null, "GLORY REQUEST : " + request.getBodySoap());
                // From here response holds the reset reply, which onPostExecute recognises by its
                // type. The replies to release and close session are discarded.
                response = cashRegister.sendData(request);
                cashRegister.sendData(new GloryReleaseRequest(Utils.getDeviceId(mContext)));

                request = new GloryCloseSessionRequest(Utils.getDeviceId(mContext));
                cashRegister.sendData(request);
            } else
                cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(mContext)));

            return response;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(GloryResponse glResp) {

        // A null result, from an exception or a null reset reply, only reaches the log below, and
        // no message is shown.
        if (glResp != null) {
            GloryLogger.getInstance(mContext).writeLog(null, "GLORY RESPONSE : " + glResp.getFullResponse());
            // A response of any type other than reset or occupy is logged but produces no message.
            if (glResp instanceof GloryResetResponse) {
                // Result 0 means success and shows nothing. Codes 20 to 22 share the session error
                // text, and every other code gets the drawer check text.
                switch (glResp.getResult()) {
                    case 0:
                        break;
                    case 20:
                    case 21:
                    case 22:
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.draweSessionError);
                        break;
                    default:
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.checkDrawer);
                }
            } else if (glResp instanceof GloryOccupyResponse) {
                switch (glResp.getResult()) {
                    case 3:
                    case 4:
                    case 17:
                        // Busy codes offer a retry. The retry builds a new worker because an
                        // AsyncTask instance can execute only once, and it reuses the same context
                        // and configuration.
                        ConfirmDialog confirmDialog = new ConfirmDialog(mContext, R.string.warning, R.string.drawerBusy);
                        confirmDialog.setPositiveButton(R.string.retry, view -> new ResetOperationGloryWorker(mContext, gloryConfiguration).execute());
                        confirmDialog.setNegativeButton(R.string.cancel, null);
                        confirmDialog.show();
                        break;
                    case 20:
                    case 21:
                    case 22:
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.draweSessionError);
                        break;
                    default:
                        // Example: result 9 shows the generic drawer text formatted with 9,
                        // followed on a new line by the text traduceResponse returns for 9.
                        MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getString(R.string.erroGenericDrawer, glResp.getResult()) + "\n" + GloryCashRegister.traduceResponse(glResp.getResult()));
                }
            }


        } else {
            GloryLogger.getInstance(mContext).writeLog(null, "GLORY RESPONSE : null");
        }

    }
}
