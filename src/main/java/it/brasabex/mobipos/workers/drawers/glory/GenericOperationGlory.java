package it.brasabex.mobipos.workers.drawers.glory;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCloseSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCollectRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOccupyRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOpenSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryPowerControlRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryReleaseRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryResetRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryStatusRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.IOperationGeneric;
import it.brasabex.mobipos.loggers.drawer.GloryLogger;
import it.brasabex.mobipos.models.configurazione.drawer.GloryConfiguration;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

/**
 * Runs one maintenance feature of the Glory drawer (reset, restart, status check, collect of the
 * denominations to verify) inside its own session and reports the answer to iResOp.
 */
public class GenericOperationGlory extends AsyncTask<Void, Void, GloryResponse> {
    private final Context mContext;
    private final Cassiere cassiere;
    private final GloryConfiguration configuration;
    private final GloryConfiguration.DrawerFeatures drawerFeatures;
    private final IOperationGeneric<GloryResponse> iResOp;
    private CustomProgressDialog pd;

    public GenericOperationGlory(Context context, Cassiere cassiere, GloryConfiguration configuration,
                                 GloryConfiguration.DrawerFeatures drawerFeatures, IOperationGeneric<GloryResponse> iResOp) {
        this.mContext = context;
        this.cassiere = cassiere;
        this.configuration = configuration;
        this.drawerFeatures = drawerFeatures;
        this.iResOp = iResOp;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(drawerFeatures.getLoading());
        pd.show();
    }

    @Override
    protected GloryResponse doInBackground(Void... voids) {
        GloryCashRegister cashRegister = GloryCashRegister.getIstance(configuration.getIp());
        String id = Utils.getDeviceId(mContext);
        try {
            cashRegister.sendData(new GloryOpenSessionRequest(id, configuration.getUsername(), configuration.getPassword()));
            GloryRequest request;
            switch (drawerFeatures) {
                case CHECKSTATO:
                    request = new GloryStatusRequest(id, 1, 1);
                    break;
                case RESET:
                    request = new GloryResetRequest(id);
                    break;
                case RIAVVIO:
                    request = new GloryPowerControlRequest(id, GloryPowerControlRequest.POWER_CONTROL_REBOOT);
                    break;
                case VERIFY_COLLECT:
                    request = new GloryCollectRequest(id, 1);
                    break;
                default:
                    return null;
            }
            // the status is read without occupying the drawer; the other features need it
            boolean occupy = drawerFeatures != GloryConfiguration.DrawerFeatures.CHECKSTATO;
            if (occupy) {
                GloryResponse occupied = cashRegister.sendData(new GloryOccupyRequest(id));
                if (occupied != null && occupied.getResult() != 0 && occupied.getResult() != 4) {
                    cashRegister.sendData(new GloryCloseSessionRequest(id));
                    return occupied;
                }
            }
            GloryLogger.getInstance(mContext).writeLog(cassiere, "GLORY REQUEST " + drawerFeatures + " : " + request.getBodySoap());
            GloryResponse response = cashRegister.sendData(request);
            if (occupy && drawerFeatures != GloryConfiguration.DrawerFeatures.RIAVVIO)
                cashRegister.sendData(new GloryReleaseRequest(id));
            if (drawerFeatures != GloryConfiguration.DrawerFeatures.RIAVVIO)
                cashRegister.sendData(new GloryCloseSessionRequest(id));
            return response;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(GloryResponse response) {
        if (pd != null && pd.isShowing())
            pd.dismiss();
        GloryLogger.getInstance(mContext).writeLog(cassiere, "GLORY RESPONSE " + drawerFeatures + " : " + (response != null ? response.getFullResponse() : "null"));
        if (iResOp == null)
            return;
        if (response == null)
            iResOp.errorComunication(null, mContext.getString(R.string.errorCommunicationDrawer));
        else if (response.getResult() == 0)
            iResOp.completeOperation(response);
        else if (response.getResult() == 3 || response.getResult() == 17)
            iResOp.errorComunication(response, mContext.getString(R.string.drawerBusy));
        else
            iResOp.errorComunication(response, mContext.getString(R.string.erroGenericDrawer, response.getResult()));
    }
}
