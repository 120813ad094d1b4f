/*
 * Sends one order's new status to the remote punto-cassa API and, after a 200, stores the same
 * status in the local database, then tells the user how it went. onPreExecute shows a progress
 * dialog on the UI thread. doInBackground builds the JSON body, posts it and returns either the
 * HTTP code or a negative local code. onPostExecute closes the dialog, writes an operator log line
 * and shows a message chosen by that code, reading the tipoOrdine field that the background step
 * may have changed.
 */
package it.brasabex.mobipos.workers.estore;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.estore.AbstractOrdine;
import it.brasabex.mobipos.models.estore.deliverect.OrdineDeliverect;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineMenuDigitale;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Integer result is the HTTP status, or -3 when no connection is available and -2 when the
 * request throws; no progress values are published.
 */
public class ChangeStatusWorker extends AsyncTask<Void, Integer, Integer> {

    /**
     * The target status code is sent to the server as a string, written locally after success, and
     * used to look up the status literal shown in the log.
     */
    private final int Status;
    private CustomProgressDialog pd;
    private final Context mContext;
    private final AbstractOrdine ordine;
    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    /**
     * Starts as DELIVERY_MOBIPOS and is switched in doInBackground for Deliverect and MenuDigitale
     * orders, so anything reading it before that step sees the default.
     */
    private TipoOrdineCloud tipoOrdine;
    /**
     * Only the success messages receive this listener; error messages are shown without it.
     */
    private final View.OnClickListener dismissListener;

    public ChangeStatusWorker(Context context, AbstractOrdine ordine, int status, Cassiere cassiere, View.OnClickListener dismissListener) {
        this.mContext = context;
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(context);
        this.ordine = ordine;
        this.Status = status;
        this.dismissListener = dismissListener;
        this.tipoOrdine = TipoOrdineCloud.DELIVERY_MOBIPOS;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingOperation);
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            // Without connectivity no request is made and -3 is returned, which onPostExecute
            // turns into a connectivity warning.
            if (Utils.internetAvailability()) {
                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());

                JSONObject jbody = new JSONObject();
                jbody.put("authCode", ao.getDbName());
                jbody.put("IdPuntoVendita", String.valueOf(ao.getIdPuntoVendita()));
                jbody.put("customerId", ao.getClId());
                // The API takes a list of ids, but this worker always sends exactly one; the same
                // array is reused for the local update, so both act on the same order.
                JSONArray orders_ids = new JSONArray().put(this.ordine.getId());
                jbody.put("Ids", orders_ids);
                jbody.put("Status", String.valueOf(this.Status));
                // Only these two subclasses add a Platform field; any other order is sent without
                // one and keeps the default tipoOrdine.
                if (this.ordine instanceof  OrdineDeliverect) {
                    jbody.put("Platform", "deliverect");
                    this.tipoOrdine = TipoOrdineCloud.DELIVERECT;
                }
                if (this.ordine instanceof OrdineMenuDigitale) {
                    jbody.put("Platform", "menuDigitale");
                    this.tipoOrdine = TipoOrdineCloud.MENU_DIGITALE;
                }
                HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/estore/orders/status/change", jbody, headers);

                // The local row is updated only after a 200, so a rejected or failed call leaves
                // the database unchanged.
                if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
                    this.dbHandler.updateStatusOrders(orders_ids, this.Status, this.tipoOrdine);
                }

                return response.getHttpCode();
            }
            else return -3;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // Any exception, JSON or network, becomes -2, which has no case of its own and falls
            // to the generic error branch.
            return -2;
        }
    }

    @Override
    public void onPostExecute(Integer code) {
        if (pd.isShowing()) pd.dismiss();

        String numeroData;
        String status;
        // Builds a label and a status literal for each order type, using that type's own date
        // getter and literal lookup; an order that is neither OrdineEstore nor OrdineMenuDigitale
        // is cast to OrdineDeliverect.
        if (this.ordine instanceof OrdineEstore) {
            numeroData = "ESTORE num #" + this.ordine.getId() + " del " + DateController.toItalianPatternData(((OrdineEstore) this.ordine).getDataOrdine());
            status = OrdineEstore.getStatusLiteral(mContext, this.Status);
        }
        else {
            if (this.ordine instanceof OrdineMenuDigitale) {
                numeroData = "SELF ORDER num #" + this.ordine.getId() + " del " + DateController.toItalianPatternData(((OrdineMenuDigitale) this.ordine).getDataOrdine());
                status = OrdineMenuDigitale.getDescrizioneStato(mContext, this.Status);
            }
            else {
                // Deliverect orders are labelled with getDisplayId rather than getId.
                numeroData = "DELIVERECT num " + this.ordine.getDisplayId() + " del " + DateController.toItalianPatternData(((OrdineDeliverect) this.ordine).getCreated());
                status = OrdineDeliverect.getLiteralOrderStatus(mContext, this.Status);
            }
        }

        switch (code) {
            case HttpURLConnection.HTTP_OK:
                MainLogger.getInstance(mContext).writeLog(this.cassiere, " CAMBIO STATO ORDINE " + numeroData + " : " + status);
                // Status 50 on an OrdineEstore shows the cancellation message; every other
                // success, including status 50 on other order types, shows the generic
                // status-changed message.
                if (this.Status == 50 && ordine instanceof OrdineEstore)
                    MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.ordineCancelledSuccess, this.dismissListener);
                else
                    MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.changeStatoOrdineSuccess,this.dismissListener);
                break;
            // 505 and 506 each get their own error text; neither changes the database, because the
            // local update above runs only on 200.
            case 505:
                MainLogger.getInstance(mContext).writeLog(this.cassiere, "ERRORE CAMBIO STATO ORDINE  " + this.tipoOrdine + " - num #" + this.ordine.getId() + "  : ORDINE NON CANCELLABILE -> RIDER PONYU");
                MessageController.generateMessage(mContext,DialogType.ERROR, R.string.waiting, R.string.cantDeleteOrderPNU);
                break;
            case 506:
                MainLogger.getInstance(mContext).writeLog(this.cassiere, "ERRORE CAMBIO STATO ORDINE " + this.tipoOrdine + " - num #" + this.ordine.getId() + "  : ORDINE NON CANCELLABILE -> SCONTRINATO");
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.waiting, R.string.cantDeleteOrderYetComplete);
                break;
            case -3:
                MainLogger.getInstance(mContext).writeLog(this.cassiere, "ERRORE CAMBIO STATO ORDINE "  + this.tipoOrdine + " - " + numeroData + " : ERRORE DI CONNESSIONE");
                MessageController.generateMessage(mContext, DialogType.WARNING, R.string.connectivity_check);
                break;
            default:
                MainLogger.getInstance(mContext).writeLog(this.cassiere, "ERRORE CAMBIO STATO ORDINE " + this.tipoOrdine + " - " + numeroData + " : ERRORE GENERICO");
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.generic_error);
                break;
        }
    }
}
