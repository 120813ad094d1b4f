/*
 * Sends one warehouse movement to the cloud service and reports the outcome in a dialog. A
 * progress dialog passed in by the caller is reused, so StampaMovimentoMagazzinoWorker can keep
 * its dialog visible from printing through sending; otherwise one is created. doInBackground
 * builds a flat JSON body from the movement header and point of sale, posts it, logs the status
 * and raw response, and returns the status, -3 when offline or -6 on an exception. onPostExecute
 * maps the status to a message: on success it shows a success message bound to
 * completeSucessHandler, otherwise a confirm dialog whose retry starts a new worker with the same
 * data.
 */
package it.brasabex.mobipos.workers.magazzino;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.gestmag.magazzino.HeaderMovMag;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

public class SalvaMovimentoMagazzinoWorker extends AsyncTask<Void, Void, Integer> {

    private final PuntoVendita pv;
    /**
     * Attached to the success message and passed unchanged to every retry worker.
     */
    private final View.OnClickListener completeSucessHandler;
    private final Cassiere cassiere;
    private final PuntoCassa pc;
    private final Context mContext;
    private final HeaderMovMag headerMovMag;
    /**
     * Not final because the caller may pass null, in which case onPreExecute replaces it.
     */
    private CustomProgressDialog pd;

    public SalvaMovimentoMagazzinoWorker(Context mContext, PuntoCassa pc, PuntoVendita pv, Cassiere cassiere, HeaderMovMag headerMovMag, CustomProgressDialog pd, View.OnClickListener completeSucessHandler) {
        this.mContext = mContext;
        this.pc = pc;
        this.cassiere = cassiere;
        this.pv = pv;
        this.pd = pd;
        this.completeSucessHandler = completeSucessHandler;
        this.headerMovMag = headerMovMag;
    }

    @Override
    protected void onPreExecute() {
        // Null when the worker is started from a retry button, which always passes null.
        if (pd == null)
            this.pd = new CustomProgressDialog(mContext);
        // Title and message are set even on a reused dialog, so its text switches from printing to
        // sending.
        this.pd.setTitle(R.string.waiting);
        this.pd.setMessage(R.string.loadingsSendToCloud);
        // A dialog handed over by the print worker is usually still showing, so show is called
        // only when it is not.
        if (!this.pd.isShowing())
            this.pd.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            if (Utils.checkConnectivity(mContext)) {
                JSONObject jsonObject = new JSONObject();

                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                Map<String, String> header = MobiAPIController.getHeaders(ao.getWSEndpoint());

                jsonObject.put("authCode", ao.getDbName());
                jsonObject.put("idPuntoVendita", pv.getId());
                jsonObject.put("idCausaleMagazzino", this.headerMovMag.getCausaleMagazzino().getId());
                jsonObject.put("dataRegistrazione", this.headerMovMag.getDataIns());
                jsonObject.put("tipoDocumento", this.headerMovMag.getTipoDocumento());
                jsonObject.put("dataDocumento", this.headerMovMag.getDataDocumento());
                jsonObject.put("numeroDocumento", this.headerMovMag.getNumeroDocumento());
                jsonObject.put("serieDocumento", this.headerMovMag.getSerieDocumento());
                jsonObject.put("euser", this.headerMovMag.getEuser());
                jsonObject.put("note", this.headerMovMag.getNote());
                // The products go in as whatever getJsonProdotti returns, next to the header
                // fields in the same flat object.
                jsonObject.put("prodotti", this.headerMovMag.getJsonProdotti());

                HttpResponse httpResponse = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/magazzino/new", jsonObject, header);
                // Logged for every response, errors included, with the status code and raw
                // response text.
                MainLogger.getInstance(mContext).writeLog(cassiere, "INVIO MOVIMENTI MAGAZINO CLOUD : " + httpResponse.getHttpCode() + " | " + httpResponse.getResponse());
                return httpResponse.getHttpCode();
            } else {
                return -3;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // The exception is written both to the debug log and, with its stack trace, to the
            // main log under the cashier.
            MainLogger.getInstance(mContext).writeLog(cassiere, "INVIO MOVIMENTI MAGAZINO CLOUD EXCEPTION " + e.getMessage() + " | " + Arrays.toString(e.getStackTrace()));
            // Kept apart from -3 so an exception shows the generic error instead of the
            // connectivity message.
            return -6;
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        String errMsg = "";
        // Codes with no case leave errMsg empty and are shown as success only when in the 2xx
        // range; any other unlisted status is reported as a send error.
        switch (integer) {
            case 404:
                errMsg = this.mContext.getString(R.string.notFoundCousaleMag);
                break;
            case 403:
                errMsg = this.mContext.getString(R.string.noAuth);
                break;
            case 500:
                errMsg = this.mContext.getString(R.string.errorSendMovMag);
                break;
            case -3:
                errMsg = this.mContext.getString(R.string.connectivity_check);
                break;
            case -6:
                errMsg = this.mContext.getString(R.string.generic_error);
                break;
            default:
                // Example: 201 keeps errMsg empty and counts as success, while 401 gets
                // errorSendMovMag.
                if (integer < 200 || integer >= 300)
                    errMsg = this.mContext.getString(R.string.errorSendMovMag);
                break;
        }
        // Dismissed before either follow-up dialog; when the dialog came from the print worker
        // this closes it too.
        pd.dismiss();
        if (errMsg.isEmpty()) {
            MessageController.generateMessage(this.mContext, DialogType.SUCCESS, R.string.sendMovMagComplete, completeSucessHandler);
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(this.mContext, this.mContext.getString(R.string.warning), errMsg + "\n" + this.mContext.getResources().getString(R.string.howProceed));
            // A new worker is built because an AsyncTask instance can be executed only once;
            // passing null makes it create its own progress dialog.
            confirmDialog.setPositiveButton(R.string.retry, view ->
                    new SalvaMovimentoMagazzinoWorker(mContext, pc, pv, cassiere, this.headerMovMag, null, completeSucessHandler).execute());
            // Cancel only closes the dialog; completeSucessHandler is not run on this path.
            confirmDialog.setNegativeButton(R.string.cancel, null);
            confirmDialog.show();
        }
    }

}
