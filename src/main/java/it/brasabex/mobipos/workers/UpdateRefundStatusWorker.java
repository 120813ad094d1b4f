/*
 * Posts a list of row ids to the refund "set" endpoint in the background, with no UI and no result
 * for the caller. The activation object is read once in the constructor. The Integer arguments
 * given to execute are not read.
 */
package it.brasabex.mobipos.workers;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateRefundStatusWorker extends AsyncTask<Integer, Void, Void> {

    private final ActivationObject ao;
    private final JSONArray jArrayRemoto;

    public UpdateRefundStatusWorker(Context context, JSONArray jArrayRemoto){

        this.jArrayRemoto = jArrayRemoto;
        //prelevo activationobject
        this.ao = MobiPOSApplication.getAo(context);
    }
    @Override
    protected Void doInBackground(Integer... integers) {

        try{

            // An empty array sends no request. A null array throws a NullPointerException here,
            // which the catch logs.
            if(jArrayRemoto.length() > 0){

                JSONObject jRAO = new JSONObject();
                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());

                jRAO.put("authCode", ao.getDbName());
                jRAO.put("vrowsids", jArrayRemoto);

                // The HTTP response is discarded, so a server-side rejection goes unnoticed by the
                // caller.
                HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/refund/set", jRAO, headers);
            }
        }
        catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }

        return null;
    }
}
