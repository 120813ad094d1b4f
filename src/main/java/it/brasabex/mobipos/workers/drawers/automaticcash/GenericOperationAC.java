/*
 * Runs one simple command on an automatic cash drawer, chosen by a VneConfiguration.DrawerFeatures
 * value: unlocking the door, restarting, shutting down or reading its state. The command is logged
 * to the operation logger and then sent in the background, while a progress dialog shows the
 * loading text of the chosen feature. onPostExecute dismisses the dialog and logs the reply. It
 * then passes the reply to the IOperationGeneric callback, either as completed or as an error with
 * a readable message.
 */
package it.brasabex.mobipos.workers.drawers.automaticcash;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.automaticcash.protocol.AutomaticCash;
import it.brasabex.automaticcash.protocol.models.ACTraduce;
import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;
import it.brasabex.automaticcash.protocol.models.response.AcResStato;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.IOperationGeneric;
import it.brasabex.mobipos.loggers.OperationGloryLogger;
import it.brasabex.mobipos.loggers.drawer.AutomaticCashLogger;
import it.brasabex.mobipos.models.configurazione.drawer.VneConfiguration;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;

public class GenericOperationAC extends AsyncTask<Void, Void, ACBasicResponse> {
    private final Context mContext;
    private final IOperationGeneric<ACBasicResponse> iResOp;
    private final Cassiere cassiere;
    private final AutomaticCash cash;
    private final VneConfiguration.DrawerFeatures drawerFeatures;
    /**
     * option is used only by UNLOCK, where it is sent with the door-unlock request.
     */
    private final int option;
    private CustomProgressDialog pd;

    /**
     * Uses option 0 for callers that do not pass one.
     */
    public GenericOperationAC(Context mContext, Cassiere cassiere, VneConfiguration drawerConfiguration, VneConfiguration.DrawerFeatures drawerFeatures, IOperationGeneric<ACBasicResponse> iResOp) {
        this(mContext, cassiere, drawerConfiguration, drawerFeatures, 0, iResOp);
    }

    public GenericOperationAC(Context mContext, Cassiere cassiere, VneConfiguration drawerConfiguration, VneConfiguration.DrawerFeatures drawerFeatures, int option, IOperationGeneric<ACBasicResponse> iResOp) {
        this.mContext = mContext;
        this.cassiere = cassiere;
        this.drawerFeatures = drawerFeatures;
        this.option = option;
        this.iResOp = iResOp;
        // The drawer address is taken from the given configuration, not looked up from a stored
        // point of sale.
        this.cash = new AutomaticCash(drawerConfiguration.getIp());
    }

    @Override
    protected void onPreExecute() {
        this.pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(drawerFeatures.getLoading());
        if (!pd.isShowing()) pd.show();
    }

    @Override
    protected ACBasicResponse doInBackground(Void... strings) {
        try {
            ACBasicResponse response = null;
            // A feature with no case here leaves response null, which onPostExecute reports as
            // errorResponse.
            switch (drawerFeatures) {
                case UNLOCK -> {
                    OperationGloryLogger.getInstance(mContext).writeLog(cassiere, "Sblocco Cassetto con Option : " + option);
                    response = cash.sbloccaPorta(cassiere.getNominativo(), option);
                }
                case RIAVVIO -> {
                    OperationGloryLogger.getInstance(mContext).writeLog(cassiere, "Riavvio Cassetto");
                    response = cash.riavvia(cassiere.getNominativo());
                }
                case SPEGNI -> {
                    OperationGloryLogger.getInstance(mContext).writeLog(cassiere, "Spegni Cassetto");
                    response = cash.spegnimento(cassiere.getNominativo());
                }
                case CHECKSTATO -> {
                    OperationGloryLogger.getInstance(mContext).writeLog(cassiere, "Controlla stato Cassetto");
                    response = cash.statoCassetto(cassiere.getNominativo());
                }
            }
            // A successful command holds the background thread for 2 seconds before returning, so
            // the dialog stays up that long; failed replies return at once.
            if (response != null && response.getReq_status() == 1)
                Thread.sleep(2000);
            return response;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(ACBasicResponse response) {
        if (pd != null && pd.isShowing()) pd.dismiss();
        if (response != null) {
            AutomaticCashLogger.getInstance(mContext).writeLog(cassiere, String.format("Generic operation : %s - Response -> %s", drawerFeatures, response.getMess()));
            // A state reply is always treated as completed, whatever its req_status, so the
            // callback must inspect it; other replies complete only with req_status 1.
            if (response instanceof AcResStato)
                iResOp.completeOperation(response);
            else {
                if (response.getReq_status() == 1) {
                    iResOp.completeOperation(response);
                } else {
                    iResOp.errorComunication(response, mContext.getString(R.string.erroGenericDrawerStr, ACTraduce.traudceMess(response.getMess())));
                }
            }
        } else {
            AutomaticCashLogger.getInstance(mContext).writeLog(cassiere, String.format("Generic operation : %s - Response -> null", drawerFeatures));
            // The callback gets null as the response on this path, so it cannot rely on a reply
            // object being present.
            iResOp.errorComunication(null, mContext.getString(R.string.errorResponse));
        }
    }
}
