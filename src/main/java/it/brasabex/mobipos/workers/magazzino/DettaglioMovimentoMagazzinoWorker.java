/*
 * Fetches the product lines of one warehouse movement from the web service and adds them to the
 * given HeaderMovMag. doInBackground posts the movement's online id, builds a MovMagProdotto for
 * each element of the details array, and returns the HTTP code, -3 without connectivity, or -6 on
 * an exception. onPostExecute maps that code to a message, closes the progress dialog and reports
 * to the callback. The header is changed in place, so the caller sees the products through its own
 * reference.
 */
package it.brasabex.mobipos.workers.magazzino;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.gestmag.magazzino.HeaderMovMag;
import it.brasabex.mobipos.models.gestmag.magazzino.MovMagProdotto;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DettaglioMovimentoMagazzinoWorker extends AsyncTask<Void, Void, Integer> {

    private final Context mContext;
    private final IOperation completeSucessHandler;
    /**
     * Changed in doInBackground; its product list and price flag are complete once the callback in
     * onPostExecute runs.
     */
    private final HeaderMovMag headerMovMag;
    private CustomProgressDialog pd;

    /**
     * Thread per chiedere al server i dettagli di movimenyo di magazzino
     *
     * @param mContext             contesto da cui viene eseguito il thread
     * @param heraderMovMag        movimento a cui aggiungere la lista di prodotti
     * @param completeSucessHandler callback chiamata al termine dell'operazione
     */
    public DettaglioMovimentoMagazzinoWorker(Context mContext, HeaderMovMag heraderMovMag, IOperation completeSucessHandler) {
        this.mContext = mContext;
        this.completeSucessHandler = completeSucessHandler;
        this.headerMovMag = heraderMovMag;
    }

    @Override
    protected void onPreExecute() {
        // Reuses an existing dialog and shows it only if it is not already visible.
        if (pd == null)
            pd = new CustomProgressDialog(mContext);

        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingsSendToCloud);
        if (!pd.isShowing())
            pd.show();
    }

    @Override
    protected Integer doInBackground(Void... aVoid) {
        try {
            //launch request
            if (Utils.checkConnectivity(mContext)) {
                // Request params
                JSONObject jsonParams = new JSONObject();

                // Request headers
                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());

                // Request params
                jsonParams.put("authCode", ao.getDbName());
                // The server looks the movement up by its online id.
                jsonParams.put("idMovimentoMagazzino", headerMovMag.getIdOnline());

                HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/magazzino/byId", jsonParams, headers);

                if (response.getHttpCode() == 200) {
                    // A missing details array or field throws and ends as -6, leaving any products
                    // already added in the header's list.
                    JSONArray details = response.getJsonObject().getJSONArray("details");
                    for (int i = 0; i < details.length(); i++) {
                        JSONObject detail = details.getJSONObject(i);

                        MovMagProdotto prd = new MovMagProdotto(
                                detail.getLong("idProdotto"),
                                detail.getString("codice"),
                                detail.getString("descrizione"),
                                detail.getString("uom"),
                                0, // don't have it
                                detail.getDouble("qta"),
                                detail.getDouble("prezzo"),
                                detail.getDouble("prezzo_totale"),
                                detail.has("a_peso") ? detail.getInt("a_peso") : 0

                        );
                        headerMovMag.getProdotti().add(prd);
                        // The flag is sticky: once any line has a price above 0 it stays true. For
                        // example, prices 0 then 2.5 give false then true, and a later 0 keeps it
                        // true. It also keeps any true value the header already had.
                        headerMovMag.setHaveProductMoney(headerMovMag.isHaveProductMoney() || detail.getDouble("prezzo") > 0);
                    }
                }

                return response.getHttpCode();
            } else {
                // nessuna connessione a internet
                return -3;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return -6;
        }
    }

    @Override
    protected void onPostExecute(Integer httpStatusCode) {
        String error = "";
        // -3 and -6 are this task's own codes; 500, 403 and 404 are server replies, each with its
        // own message.
        switch (httpStatusCode) {
            case -6:
                error = mContext.getString(R.string.generic_error);
                break;
            case -3:
                error = mContext.getString(R.string.connectivity_check);
                break;
            case 200:
                break;
            case 500:
                error = mContext.getString(R.string.errorReadDetailMovMag);
                break;
            case 403:
                error = mContext.getString(R.string.noAuth);
                break;
            case 404:
                error = mContext.getString(R.string.notFoundMovimentoMag);
                break;
            default:
                error = mContext.getString(R.string.generic_error);
                break;
        }

        pd.dismiss();
        // The callback gets 1 with a message on an error and 0 otherwise; unmapped codes
        // fall to default and are reported as a generic error.
        completeSucessHandler.completeOperation(!error.isEmpty() ? 1 : 0, error);
    }
}
