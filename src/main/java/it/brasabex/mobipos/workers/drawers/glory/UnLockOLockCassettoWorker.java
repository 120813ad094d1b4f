/*
 * Unlocks a Glory drawer device in the background and reports success or failure through an
 * IOperationDrawer.InterfaceUnLockGlory callback. The constructor loads the drawer configuration
 * of the punto cassa at index 0 from the database. onPreExecute notifies the callback and picks
 * the register client. doInBackground occupies the register, sends the unlock for deviceValigia
 * and releases it. The withSession flag decides whether the worker also opens and closes a session
 * around these steps.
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
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryUnLockRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryOccupyResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.interfaces.drawer.IOperationDrawer;
import it.brasabex.mobipos.loggers.drawer.GloryLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.configurazione.drawer.GloryConfiguration;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

public class UnLockOLockCassettoWorker extends AsyncTask<Void, Void, GloryResponse> {

    private final IOperationDrawer.InterfaceUnLockGlory interfaceUnLockGlory;
    private final GloryConfiguration configuration;
    private final Context mContext;
    private final int deviceValigia;
    /**
     * When false, no open session or close session request is sent on either branch; only occupy,
     * unlock and release are sent.
     */
    private final boolean withSession;

    private GloryCashRegister cashRegister;

    public UnLockOLockCassettoWorker(Context mContext, int deviceValigia, boolean withSession, IOperationDrawer.InterfaceUnLockGlory interfaceUnLockGlory) {
        this.mContext = mContext;
        // Runs on the thread that creates the worker. The cast throws ClassCastException if the
        // stored drawer configuration is not a GloryConfiguration.
        PuntoCassa pc = DBHandler.getInstance(mContext).getPuntoCassa(0);
        configuration = (GloryConfiguration) pc.getDrawerConfiguration();
        this.deviceValigia = deviceValigia;
        this.interfaceUnLockGlory = interfaceUnLockGlory;
        this.withSession = withSession;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Called on the UI thread before any request is sent to the register.
        interfaceUnLockGlory.UpdateData();

        cashRegister = GloryCashRegister.getIstance(configuration.getIp());
    }

    @Override
    protected GloryResponse doInBackground(Void... voids) {
        try {
            if (withSession) {
                GloryRequest request = new GloryOpenSessionRequest(Utils.getDeviceId(mContext), configuration.getUsername(), configuration.getPassword());
                cashRegister.sendData(request);
            }

            GloryRequest request = new GloryOccupyRequest(Utils.getDeviceId(mContext));
            GloryResponse response = (GloryOccupyResponse) cashRegister.sendData(request);

            // proceed unless the occupy request returned an explicit failure
            if (response == null || response.getResult() == 0 || response.getResult() == 4) {
                request = new GloryUnLockRequest(Utils.getDeviceId(mContext), deviceValigia);
                GloryLogger.getInstance(mContext).writeLog(null, "GLORY REQUEST : " + request.getBodySoap());
                // The unlock reply replaces the occupy reply. If this is null, onPostExecute
                // reports it as a failure.
                response = cashRegister.sendData(request);
                cashRegister.sendData(new GloryReleaseRequest(Utils.getDeviceId(mContext)));

                if (withSession) {
                    request = new GloryCloseSessionRequest(Utils.getDeviceId(mContext));
                    cashRegister.sendData(request);
                }

            } else if (withSession)
                cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(mContext)));
            return response;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(GloryResponse result) {
        if (result != null) {
            GloryLogger.getInstance(mContext).writeLog(null, "GLORY RESPONSE : " + result.getFullResponse());
            // Only result 0 counts as success. Any non-zero unlock or occupy code, for example a
            // busy code, gets the same error text with the true flag.
            if (result.getResult() != 0) {
                interfaceUnLockGlory.ErrorOperation(mContext.getString(R.string.errorsbloccaDrawer), true);
            } else {
                interfaceUnLockGlory.CompleteOperation();
            }
        } else {
            interfaceUnLockGlory.ErrorOperation(mContext.getString(R.string.errorsbloccaDrawer), true);
            GloryLogger.getInstance(mContext).writeLog(null, "GLORY RESPONSE : NULL");
        }
    }

}
