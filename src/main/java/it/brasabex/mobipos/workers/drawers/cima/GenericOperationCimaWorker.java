/*
 * Runs one CIMA drawer feature, a status check or a reset, in the background behind a progress
 * dialog. It reports the reply to an IOperationGeneric callback, or shows a dialog when no
 * callback is given. The CimaDrawer client is built in the constructor from the configuration's
 * address and app id and the cashier's id. During a launched reset, the shared
 * MobiPOSApplication.stopCimaServce flag is set, and onPostExecute clears it again. A null reply
 * is explained from the shared cimaController's reset and global status.
 */
package it.brasabex.mobipos.workers.drawers.cima;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.CimaDrawer;
import it.brasabex.cimalibrary.protocol.DefinationProtocol;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.IOperationGeneric;
import it.brasabex.mobipos.loggers.drawer.CimaLogger;
import it.brasabex.mobipos.models.configurazione.drawer.CimaConfiguration;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;

public class GenericOperationCimaWorker extends AsyncTask<Void, Void, ApiResponse<DefaultResponse>> {
    private final Context mContext;
    private final CimaConfiguration.DrawerFeatures drawerFeatures;
    private final IOperationGeneric<ApiResponse<DefaultResponse>> iResOp;
    private final Cassiere cassiere;
    private final CimaDrawer cashRegister;
    private CustomProgressDialog pd;

    /**
     * Without a callback, completeOperation falls back to MessageController dialogs.
     */
    public GenericOperationCimaWorker(Context mContext, CimaConfiguration cashMaticConfiguration, Cassiere cass, CimaConfiguration.DrawerFeatures drawerFeatures) {
        this(mContext, cashMaticConfiguration, cass, drawerFeatures, null);
    }

    public GenericOperationCimaWorker(Context mContext, CimaConfiguration cashMaticConfiguration, Cassiere cass, CimaConfiguration.DrawerFeatures drawerFeatures, IOperationGeneric<ApiResponse<DefaultResponse>> iResOp) {
        this.mContext = mContext;
        this.cassiere = cass;
        this.drawerFeatures = drawerFeatures;
        this.iResOp = iResOp;

        // Built on the calling thread at construction, so cass must be non-null; its id is passed
        // as a string.
        cashRegister = new CimaDrawer(mContext, cashMaticConfiguration.getIp(), String.valueOf(cass.getId()), cashMaticConfiguration.getAppId());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(drawerFeatures.getLoading());
        pd.show();
    }

    @Override
    protected ApiResponse<DefaultResponse> doInBackground(Void... voids) {
        try {
            // Features other than CHECKSTATO and RESET match no case and return null.
            switch (drawerFeatures) {
                case CHECKSTATO:
                    return cashRegister.getDeviceInfo();
                case RESET:
                    // When the controller does not allow a launched reset, cancellaPamento is
                    // called instead and nothing is returned, so onPostExecute receives null.
                    if (MobiPOSApplication.cimaController.launchReset()) {
                        CimaLogger.getInstance(mContext).writeLog(cassiere, "CIMA LAUNCH RESET");
                        // Set just before the reset call; onPostExecute clears it on every
                        // outcome, including a failed call.
                        MobiPOSApplication.stopCimaServce = true;
                        return cashRegister.resetOperation();
                    }
                    cashRegister.cancellaPamento();
                    break;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(ApiResponse<DefaultResponse> res) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        MobiPOSApplication.stopCimaServce = false;
        CimaLogger.getInstance(mContext).writeLog(cassiere, "CIMA RESPONSE " + res);
        if (res != null) {
            // The status code is mapped to a CodeReponse value: SUCCES takes the non-error path,
            // and every other code is reported as an error together with the response.
            switch (DefinationProtocol.CodeReponse.getCode(res.getStatusCode())) {
                case SUCCES:
                    completeOperation(false, mContext.getString(R.string.operationSuccess), res);
                    break;
                case AUTH_REQUIRED:
                    completeOperation(true, mContext.getString(R.string.errorAuth), res);
                    break;
                default:
                    // The default message includes the exception text taken from the response
                    // data.
                    completeOperation(true, mContext.getString(R.string.errorGenericMsg, res.getData().getException()), res);
                    break;
            }
        } else {
            // With no reply, launchReset is read again here on the UI thread. When it is false,
            // the message comes from the controller's global status; when it is true, a
            // communication error is reported.
            if (!MobiPOSApplication.cimaController.launchReset()) {
                switch (MobiPOSApplication.cimaController.getGlobalStatus()) {
                    case OFFLINE:
                        completeOperation(true, mContext.getString(R.string.drawerOffline), null);
                        break;
                    case BUSY:
                        completeOperation(true, mContext.getString(R.string.drawerBusy), null);
                        break;
                    default:
                        completeOperation(true, mContext.getString(R.string.checkDrawerAndReset), null);
                }
            } else
                completeOperation(true, mContext.getString(R.string.errorCommunicationDrawer), null);
        }
    }

    /**
     * Routes a result. With a callback, errors go to errorComunication and success goes to
     * completeOperation. Without a callback, a dialog is shown, and on success the message
     * argument is ignored in favour of the fixed operationSuccess string.
     */
    private void completeOperation(boolean isError, String message, ApiResponse<DefaultResponse> response) {
        if (isError) {
            if (iResOp == null)
                MessageController.generateMessage(mContext, DialogType.ERROR, message);
            else
                iResOp.errorComunication(response, message);
        } else {
            if (iResOp == null)
                MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.operationSuccess);
            else
                iResOp.completeOperation(response);
        }
    }
}
