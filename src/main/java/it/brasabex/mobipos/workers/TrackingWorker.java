/*
 * Fetches the rider tracking data of one e-store order from the web service and shows it in an
 * info dialog. onPreExecute opens a progress dialog, doInBackground posts the order's tracking
 * number and rider type and keeps the parsed "tracking" value, and onPostExecute closes the dialog
 * and picks a message from the integer status code. The two tracking fields are the only state
 * handed from the background step to the UI step. doInBackground returns 0 only after one of them
 * has been set from the response.
 */
package it.brasabex.mobipos.workers;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.Map;

import org.json.JSONObject;

public class TrackingWorker extends AsyncTask<Void, Integer, Integer> {

    private final Context mContext;
    private final ActivationObject ao;
    private final OrdineEstore ordineEstore;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it exists only once the task has
     * been started with execute.
     */
    private CustomProgressDialog pd;

    /**
     * Set by doInBackground only when the rider type is 1. onPostExecute reads receiverName,
     * deliveryAddress.fullAddress and shipmentStatus from it.
     */
    private JSONObject jTrackingPonyu;

    /**
     * Set by doInBackground for every rider type other than 1. It is shown as is, but only when
     * the rider type is 3.
     */
    private String jTrackingGlovo;

    public TrackingWorker(Context context, ActivationObject ao, OrdineEstore ordineEstore){
        this.mContext = context;
        this.ao = ao;
        this.ordineEstore = ordineEstore;
    }

    @Override
    public void onPreExecute() {

        //inzializzo la progress dialog
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingTrackingOrder);
        pd.show();
    }

    @Override
    public Integer doInBackground(Void... voids) {

        // Status codes produced here: 0 when a tracking value was stored, -3 with no connectivity,
        // -2 on any exception, and otherwise the HTTP code of the response.
        try{

            //verifico la connettività
            if(Utils.internetAvailability()){

                //prelevo gli header
                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());

                // The body carries authCode from the activation's db name, the rider tracking
                // number, and TipoRider sent as a string, so rider type 1 is sent as "1".
                JSONObject jList = new JSONObject();

                jList.put("authCode", ao.getDbName());
                jList.put("TrackingNumber", ordineEstore.getTrackingNumberRider());
                jList.put("TipoRider", String.valueOf(ordineEstore.getTipoRider()));

                //invio la richiesta di tracking
                HttpResponse httpResponse = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/estore/orders/riders/tracking", jList, headers);

                //verifico la risposta
                if(httpResponse.getHttpCode() == 200){
                    JSONObject jResponse = httpResponse.getJsonObject();
                    if(jResponse != null){

                        //1 = Ponyu, altrimenti Glovo
                        if(ordineEstore.getTipoRider() == 1){
                            // getJSONObject throws if "tracking" is missing or is not an object,
                            // so that case ends in the catch and returns -2.
                            jTrackingPonyu = jResponse.getJSONObject("tracking");
                        }
                        else {
                            // getString throws when the key is absent, which also ends as -2.
                            jTrackingGlovo = jResponse.getString("tracking");
                        }

                        return 0;
                    }
                }

                // A 200 with no JSON body also reaches this line and returns 200. onPostExecute
                // counts only 0 as success, so that 200 shows the generic error.
                return httpResponse.getHttpCode();
            }

            return -3;

        }
        catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }

        return -2;
    }

    @Override
    public void onPostExecute(Integer response) {

        //chiudo la progress dialog
        if (pd.isShowing())
            pd.dismiss();

        try{

            switch(response){

                // The message depends on the rider type. Type 1 formats the receiver, full address
                // and translated shipment status, type 3 shows the raw tracking string, and any
                // other type shows no message.
                case 0: //azione a buon fine
                    //verifico che tipo di rider è ed estraggo i dati necessari
                    if(ordineEstore.getTipoRider() == 1 && jTrackingPonyu != null) {
                        MessageController.generateMessage(mContext, DialogType.INFO, mContext.getString(R.string.trackingOrdineTitle, ordineEstore.getId()), mContext.getString(R.string.trackingOrdineInfo, jTrackingPonyu.getString("receiverName"), jTrackingPonyu.getJSONObject("deliveryAddress").getString("fullAddress"), OrdineEstore.getPonyuStatus(mContext, jTrackingPonyu.getString("shipmentStatus"))));
                    }

                    if(ordineEstore.getTipoRider() == 3 && jTrackingGlovo != null){
                        MessageController.generateMessage(mContext, DialogType.INFO, mContext.getString(R.string.trackingOrdineTitle, ordineEstore.getId()), mContext.getString(R.string.trackingOrdineSpedizione, jTrackingGlovo));
                    }

                    break;

                case -3: //nessuna connessione a internet
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.connectivity_check);
                    break;

                default: //errore generico
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
                    break;
            }

        }
        catch (Exception e){
            // Exceptions here come mainly from JSON lookups on the Ponyu object, such as a missing
            // deliveryAddress. They are logged and shown to the user together with the exception
            // message.
            MainLogger.getInstance(mContext).writeLog( "Errore tracking " + e.getMessage());
            MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getString(R.string.errorExceptionMsg, e.getMessage()));
        }
    }
}
