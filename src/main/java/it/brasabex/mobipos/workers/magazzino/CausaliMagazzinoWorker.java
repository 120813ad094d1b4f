/*
 * Downloads the warehouse movement reasons from the web service into a list owned by the caller.
 * doInBackground posts the auth code and appends one CausaleMagazzino for each element of the
 * response's causali array. It returns the HTTP code, 504 without connectivity, or 500 on an
 * exception. onPostExecute closes the progress dialog and passes that code with an empty message
 * to the callback, which reads the list through its own reference or getCausali.
 */
package it.brasabex.mobipos.workers.magazzino;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.gestmag.magazzino.CausaleMagazzino;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class CausaliMagazzinoWorker extends AsyncTask<Void, Integer, Integer> {

    private final ActivationObject ao;
    private final IOperation iOperation;
    private final Context context;
    /**
     * This is the same list the caller passed in. Entries are appended and never cleared, so
     * reusing a list across runs keeps the earlier reasons.
     */
    private final ArrayList<CausaleMagazzino> causali;
    private CustomProgressDialog pd;

    public ArrayList<CausaleMagazzino> getCausali() {
        return causali;
    }

    public CausaliMagazzinoWorker(Context con, ActivationObject ao, ArrayList<CausaleMagazzino> causali, IOperation iOperation) {
        this.context = con;
        this.iOperation = iOperation;
        this.ao = ao;
        this.causali = causali;
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(context);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loading);
        pd.show();
    }

    @Override
    public Integer doInBackground(Void... params) {
        try {
            if (Utils.checkConnectivity(this.context)) {
                // Request params
                JSONObject jsonParams = new JSONObject();
                // Request headers
                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());

                jsonParams.put("authCode", ao.getDbName());
                HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/magazzino/causali/get", jsonParams, headers);

                if (response.getHttpCode() == 200) {
                    // Each element must have id, descrizione and tipo_movimento. A missing field
                    // throws, which leaves the reasons already added in the list and turns the
                    // result into 500.
                    for (int i = 0; i < response.getJsonObject().getJSONArray("causali").length(); i++) {
                        this.causali.add(new CausaleMagazzino(response.getJsonObject().getJSONArray("causali").getJSONObject(i).getLong("id"),
                                response.getJsonObject().getJSONArray("causali").getJSONObject(i).getString("descrizione"),
                                response.getJsonObject().getJSONArray("causali").getJSONObject(i).getInt("tipo_movimento")));
                    }
                }

                return response.getHttpCode();
            } else {
                // 504 here means no local connectivity, not a server reply.
                return 504;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return 500;
        }
    }

    @Override
    public void onPostExecute(Integer err) {
        if (pd.isShowing())
            pd.dismiss();
        // The callback gets the raw code, so success is 200 and the caller decides how to report
        // other values.
        this.iOperation.completeOperation(err, "");
    }
}
