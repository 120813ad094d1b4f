/*
 * Sends an unlock command to the cash drawer off the UI thread, either for a bag of a given
 * collection type or for the cassette. The constructor builds a CimaDrawer from the drawer
 * configuration the application holds and the cashier's id. onPreExecute shows a progress dialog,
 * doInBackground logs and sends the unlock, and onPostExecute dismisses the dialog and turns the
 * response status into a success or error message. A null result, produced when the background
 * step throws, is reported as a communication error.
 */
package it.brasabex.mobipos.workers.drawers.cima;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.cimalibrary.evalue.BagCollectionTypeEnum;
import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.CimaDrawer;
import it.brasabex.cimalibrary.protocol.DefinationProtocol;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.drawer.CimaLogger;
import it.brasabex.mobipos.models.configurazione.drawer.CimaConfiguration;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;

public class UnLockOperationCimaWorker extends AsyncTask<Void, Void, ApiResponse<DefaultResponse>> {

    private final Context mContext;
    private final CimaDrawer cashRegister;
    private final BagCollectionTypeEnum bagCollectionTypeEnum;
    private final CimaConfiguration configuration;
    private final Cassiere cassiere;
    private final boolean isBag;
    private CustomProgressDialog pd;

    public UnLockOperationCimaWorker(Context context, Cassiere cassiere) {
        // Delegates with isBag false and a null bag type, so doInBackground takes the cassette
        // branch and never reads the enum.
        this(context, cassiere, false, null);
    }

    public UnLockOperationCimaWorker(Context context, Cassiere cassiere, boolean isBag, BagCollectionTypeEnum bagCollectionTypeEnum) {
        this.mContext = context;
        this.cassiere = cassiere;
        this.isBag = isBag;
        this.bagCollectionTypeEnum = bagCollectionTypeEnum;
        // The cast requires the configured drawer to be a CimaConfiguration; otherwise a
        // ClassCastException is thrown here, before the task can run.
        this.configuration = (CimaConfiguration) MobiPOSApplication.getPc(mContext).getDrawerConfiguration();
        cashRegister = new CimaDrawer(mContext, configuration.getIp(), "" + cassiere.getId(), configuration.getAppId());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        // Same dialog title for both cases; only the message follows isBag.
        pd.setMessage(isBag ? R.string.loadingClearBag : R.string.loadingClearDraweInsert);
        pd.show();
    }

    @Override
    protected ApiResponse<DefaultResponse> doInBackground(Void... params) {
        try {

            // Logged before the command is sent, so the attempt is recorded even if the call then
            // throws; the bag type appears in the text only for bag unlocks.
            CimaLogger.getInstance(mContext).writeLog(cassiere, "Sblocco cassetto " + (isBag ? "Bag " + bagCollectionTypeEnum : "Valigia"));
            if (isBag)
                return cashRegister.unLockBag(bagCollectionTypeEnum);
            else
                return cashRegister.unLockCassette();

        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // Null tells onPostExecute to show the communication error instead of a status-based
            // message.
            return null;
        }
    }

    @Override
    protected void onPostExecute(ApiResponse<DefaultResponse> response) {
        if (pd != null)
            if (pd.isShowing())
                pd.dismiss();

        CimaLogger.getInstance(mContext).writeLog(cassiere, "CIMA RESPONSE : " + response);

        if (response != null) {
            // Only SUCCES and AUTH_REQUIRED get their own message; any other status code falls to
            // the generic unlock error.
            DefinationProtocol.CodeReponse code = DefinationProtocol.CodeReponse.getCode(response.getStatusCode());
            switch (code) {
                case SUCCES:
                    MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.operationSuccess);
                    break;
                case AUTH_REQUIRED:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.errorAuth);
                    break;
                default:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.sbloccoError);
            }
        } else
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.errorCommunicationDrawer);
    }
}
