package it.brasabex.mobipos.workers.drawers.glory;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCloseSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryReleaseRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryEndCashInResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.interfaces.drawer.IDrawerInventory;
import it.brasabex.mobipos.loggers.drawer.GloryLogger;
import it.brasabex.mobipos.models.configurazione.drawer.GloryConfiguration;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

/**
 * Ends the cash-in started by GloryInsertCoinStartWorker: the money inserted is counted into the
 * drawer, the drawer is released (and the session closed when the start opened one), and the
 * inserted amount goes to the callback.
 */
public class GloryInsertCoinFinishWorker extends AsyncTask<Void, Void, GloryResponse> {
    private final Context mContext;
    private final GloryConfiguration configuration;
    private final ProgressCustomDialogCassetto pdc;
    private final IDrawerInventory.InventoryDrawerOperation inventoryDrawerTrasnferValigia;
    private final boolean withSession;

    public GloryInsertCoinFinishWorker(Context context, GloryConfiguration configuration, ProgressCustomDialogCassetto pdc,
                                       IDrawerInventory.InventoryDrawerOperation inventoryDrawerTrasnferValigia, boolean withSession) {
        this.mContext = context;
        this.configuration = configuration;
        this.pdc = pdc;
        this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;
        this.withSession = withSession;
    }

    @Override
    protected void onPreExecute() {
        pdc.setBtOperation1Enable(false);
        pdc.setBtOperation2Enable(false);
        pdc.setMessage(R.string.loadingRequest);
    }

    @Override
    protected GloryResponse doInBackground(Void... voids) {
        try {
            GloryCashRegister cashRegister = GloryCashRegister.getIstance(configuration.getIp());
            GloryRequest request = new GloryEndCashInRequest(Utils.getDeviceId(mContext));
            GloryLogger.getInstance(mContext).writeLog(null, "GLORY REQUEST : " + request.getBodySoap());
            GloryResponse response = cashRegister.sendData(request);
            cashRegister.sendData(new GloryReleaseRequest(Utils.getDeviceId(mContext)));
            if (withSession)
                cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(mContext)));
            return response;
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return null;
        }
    }

    @Override
    protected void onPostExecute(GloryResponse response) {
        if (response == null) {
            GloryLogger.getInstance(mContext).writeLog(null, "GLORY RESPONSE : null");
            inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getString(R.string.errorReadResponse), false, pdc);
            return;
        }
        GloryLogger.getInstance(mContext).writeLog(null, "GLORY RESPONSE : " + response.getFullResponse());
        switch (response.getResult()) {
            case 0:
                double amount = 0;
                if (response instanceof GloryEndCashInResponse && ((GloryEndCashInResponse) response).getDenominations() != null)
                    for (Denomination d : ((GloryEndCashInResponse) response).getDenominations())
                        amount += (double) d.getValue() * d.getPiece() / 100.;
                if (pdc.isShowing())
                    pdc.dismiss();
                inventoryDrawerTrasnferValigia.CompleteComunicatoin(amount);
                break;
            case 3:
            case 17:
                inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getString(R.string.drawerBusy), true, pdc);
                break;
            default:
                inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getString(R.string.erroGenericDrawer, response.getResult()), false, pdc);
        }
    }

    /**
     * The EndCashinOperation request of the drawer.
     */
    static class GloryEndCashInRequest extends GloryRequest {
        GloryEndCashInRequest(String id) {
            super(id, "EndCashinOperation");
        }

        @Override
        public String getBodySoap() {
            return getBodySoap("EndCashinRequest");
        }
    }
}
