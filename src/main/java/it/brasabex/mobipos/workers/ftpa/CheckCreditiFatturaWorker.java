/*
 * Asks the web service how many invoice credits are available and hands the count, or an error
 * message, to an IOperation callback. A progress dialog is shown in onPreExecute and dismissed in
 * onPostExecute. doInBackground returns the HTTP code, -3 when there is no connectivity, or 500
 * when an exception is thrown, and onPostExecute turns that code into callback arguments. The
 * sendInvoce flag selects invoice-archived wording for the messages.
 */
package it.brasabex.mobipos.workers.ftpa;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.Map;

import org.json.JSONObject;

public class CheckCreditiFatturaWorker extends AsyncTask<Void, Integer, Integer> {

    private final ActivationObject ao;
    private final IOperation iOperation;
    private final Context mContext;
    /**
     * When true, messages are phrased for an invoice that has just been archived, and a 200 also
     * yields a message saying whether any credits remain.
     */
    private final boolean sendInvoce;

    private CustomProgressDialog pd;

    /**
     * Written in doInBackground and read in onPostExecute; it stays 0 unless a 200 response
     * carries the nested value.
     */
    private int creditiDisponibili;

    public CheckCreditiFatturaWorker(Context mContext, ActivationObject ao, boolean sendInvoce, IOperation iOperation) {
        this.mContext = mContext;
        this.sendInvoce = sendInvoce;
        this.ao = ao;
        this.iOperation = iOperation;
        this.creditiDisponibili = 0;
    }

    public CheckCreditiFatturaWorker(Context mContext, ActivationObject ao, IOperation iOperation) {
        this(mContext, ao, false, iOperation);
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.checkCreditiLoading);
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            // Check connectivity
            if (Utils.checkConnectivity(mContext)) {
                // Request headers
                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());

                // Request params
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("authCode", ao.getDbName());
                jsonParams.put("idPuntoVendita", ao.getIdPuntoVendita());
                // The provider is sent as its enum ordinal, so reordering that enum's constants
                // changes the number the server receives.
                jsonParams.put("provider", ao.getProviderFat().ordinal());

                HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/ftService/credits", jsonParams, headers);

                // The count sits two levels deep: {"crediti":{"crediti":{"disponibiliAttivo":5}}}
                // yields 5. If any level is missing, the count stays 0 but the code is still 200.
                // A level that is not an object throws and becomes 500.
                if (response.getHttpCode() == 200 && response.getJsonObject() != null && response.getJsonObject().has("crediti")) {
                    JSONObject jsonCrediti = response.getJsonObject().getJSONObject("crediti");
                    if (jsonCrediti != null && jsonCrediti.has("crediti")) {
                        JSONObject json = jsonCrediti.getJSONObject("crediti");
                        if (json != null) {
                            creditiDisponibili = json.has("disponibiliAttivo") ? json.getInt("disponibiliAttivo") : 0;
                        }
                    }
                }

                // The raw HTTP code is returned even when parsing found no count.
                return response.getHttpCode();
            } else
                return -3;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // An exception is reported as 500, the same value as a server 500 reply.
            return 500;
        }
    }

    @Override
    protected void onPostExecute(Integer val) {
        if (pd.isShowing())
            pd.dismiss();
        // Every error path calls back with -1; only 200 passes the credit count, which can itself
        // be 0.
        switch (val) {
            case -3:
                iOperation.completeOperation(-1, mContext.getString(this.sendInvoce ? R.string.fatturaArchiviataErrorConnection : R.string.connectivity_check));
                break;
            case 500:
                iOperation.completeOperation(-1, !this.sendInvoce ? mContext.getString(R.string.checkCreditiErrorInternal) : mContext.getString(R.string.fatturaArchiviataErrorCheckCrediti));
                break;
            case 404:
                iOperation.completeOperation(-1, !this.sendInvoce ? mContext.getString(R.string.checkCreditiErrorPV) : mContext.getString(R.string.fatturaArchiviataErrorCheckCrediti));
                break;
            case 403:
                iOperation.completeOperation(-1, !this.sendInvoce ? mContext.getString(R.string.checkCreditiErrorAuth) : mContext.getString(R.string.fatturaArchiviataErrorCheckCrediti));
                break;
            case 412:
                iOperation.completeOperation(-1, !this.sendInvoce ? mContext.getString(R.string.checkCreditiErrorAPI) : mContext.getString(R.string.fatturaArchiviataErrorCheckCrediti));
                break;
            case 200:
                String msg = "";
                if (this.sendInvoce)
                    msg = creditiDisponibili == 0 ? mContext.getString(R.string.fatturaArchiviataNoCrediti) : mContext.getString(R.string.fatturaArchiviata);
                iOperation.completeOperation(creditiDisponibili, msg);
                break;
            default:
                iOperation.completeOperation(-1, !this.sendInvoce ? mContext.getString(R.string.checkCreditiErrorInternal) : mContext.getString(R.string.fatturaArchiviataErrorCheckCrediti));
                break;
        }
    }
}
