/*
 * Fetches a cloud order identified by a scanned barcode and loads it into the counter. The order
 * source decides the path: kiosk orders go through the kiosk controller, all others through a JSON
 * POST to the activation's web service. doInBackground reduces the outcome to a status code and
 * leaves the order JSON in jResponse; onPostExecute closes the wait dialog and then either inserts
 * the order and reports success or passes the code to ErrorCommunication.
 */
package it.brasabex.mobipos.workers.banco.barcodelistner;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.controllers.MobiKioskController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.interfaces.ICommunication;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.kiosk.KioskEndpointRequest;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobiBarcodeOrderWorker extends AsyncTask<Void, Integer, Integer> {

    private final Context mContext;
    private final String barcode;
    private final ICommunication iCommunication;
    private final IBanco banco;
    private final TipoOrdineCloud tipoOrdineCloud;
    private final DBHandler dbHandler;
    /**
     * Set only when a fetch succeeds; stays null on every failure path, so it is read only after a
     * 200.
     */
    private JSONObject jResponse;
    private CustomProgressDialog pd;

    public MobiBarcodeOrderWorker(IBanco banco, String barcode, ICommunication iCommunication, TipoOrdineCloud tipoOrdineCloud) {
        this.mContext = banco.getMContext();
        this.barcode = barcode;
        this.banco = banco;
        this.iCommunication = iCommunication;
        this.tipoOrdineCloud = tipoOrdineCloud;
        this.dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingRecoveryOrdine);
        pd.show();
    }

    @Override
    public Integer doInBackground(Void... voids) {
        try {
            if (tipoOrdineCloud == TipoOrdineCloud.KIOSK) {
                MobiKioskController ctrl = new MobiKioskController();
                // The barcode content is turned into a kiosk request; a null result means it could
                // not be used and is reported as 502.
                KioskEndpointRequest kioskEndpointRequest = ctrl.getKioskEndpointRequestFromJsonBarcode(barcode);
                if (kioskEndpointRequest != null) {
                    jResponse = ctrl.getJOrderFromKiosk(kioskEndpointRequest, dbHandler.getActivation());
                    if (jResponse != null) {
                        // The HTTP layer's answer is judged by the StatusCode field inside the
                        // JSON, not by the transport code: any value other than 200 becomes 500.
                        return jResponse.getInt("StatusCode") == 200 ? 200 : 500;
                    } else {
                        return 500;
                    }
                } else {
                    return 502;
                }
            } else {
                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                JSONObject jBody = new JSONObject();
                jBody.put("authCode", ao.getDbName());
                jBody.put("platform", "30");
                // A non-numeric barcode makes parseInt throw; the catch below turns it into 500.
                jBody.put("idOrdine", Integer.parseInt(barcode));

                HttpResponse hr = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/estore/orders/byid",
                        jBody,
                        headers);
                if (hr.getHttpCode() == 200) {
                    jResponse = hr.getJsonObject();
                }
                // Unlike the kiosk path, the raw HTTP code is passed through, so callers can
                // receive codes other than 200, 500 and 502.
                return hr.getHttpCode();
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            MainLogger.getInstance(mContext).writeLog("Recupero ordine " +
                    (tipoOrdineCloud == TipoOrdineCloud.KIOSK ? "Kiosk" : "Self-Order") + " - eccezione " + ex.getMessage());
            // Every exception, including JSON parsing and a missing StatusCode field, collapses to
            // 500.
            return 500;
        }
    }

    @Override
    public void onPostExecute(Integer integer) {
        if (pd.isShowing()) {
            pd.dismiss();
        }
        if (integer == 200) {
            try {
                // Only MENU_DIGITALE orders use the self-order insert; KIOSK and any other source
                // use the kiosk insert.
                switch (tipoOrdineCloud) {
                    case MENU_DIGITALE:
                        banco.insertSelfOrderMenuDigitale(jResponse);
                        break;
                    default:
                        banco.insertOrderKyosk(jResponse);
                        break;
                }
            } catch (JSONException ex) {
                // A JSON error while inserting is only logged; the success callback below still
                // runs.
                DebugLogger.getInstance().writeException(ex);
            }
            iCommunication.SuccessCommunication();
        } else {
            iCommunication.ErrorCommunication(integer);
        }
    }
}
