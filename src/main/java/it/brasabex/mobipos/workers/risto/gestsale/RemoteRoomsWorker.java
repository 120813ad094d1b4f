/*
 * Creates, edits or deletes a dining room on the server according to an operation code, and
 * mirrors the change in the local database only when the server confirms it. A progress dialog
 * covers the background request. The integer result is either 200, an HTTP code, -3 when no
 * internet is available, or 500 on errors, and it is passed to the ICommunication callback.
 */
package it.brasabex.mobipos.workers.risto.gestsale;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.ICommunication;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.Map;

import org.json.JSONObject;

public class RemoteRoomsWorker extends AsyncTask<Void, Integer, Integer> {

    private final DBHandler dbHandler;
    private final Context mContext;
    private final ICommunication iCommunication;
    private final ActivationObject ao;
    /**
     * Expected to be "E" (edit), "N" (new) or "D" (delete). Any other value yields 500, and null
     * makes the switch throw, which also ends in 500.
     */
    private final String Operation;
    private final Sala sala;
    @SuppressWarnings("FieldCanBeLocal")
    private CustomProgressDialog pd;

    public RemoteRoomsWorker(Context context, String operation, Sala sala, ActivationObject ao, ICommunication iCommunication) {
        this.mContext = context;
        this.iCommunication = iCommunication;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.ao = ao;
        this.Operation = operation;
        this.sala = sala;
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingOperation);
        pd.show();
    }

    @Override
    public Integer doInBackground(Void... voids) {
        try{
            if (Utils.internetAvailability()) {
                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());

                // These fields are sent for every operation; numbers go as strings, and only edit
                // and delete add the room id.
                JSONObject data = new JSONObject();
                data.put("authCode", ao.getDbName());
                data.put("idPuntoVendita", String.valueOf(ao.getIdPuntoVendita()));
                data.put("descrizione", sala.getDescrizione());
                data.put("idListino", String.valueOf(sala.getIdListino()));
                data.put("coperto", String.valueOf(sala.getCoperto()));

                HttpRequestMaker requestMaker;
                HttpResponse responses;

                switch (Operation) {
                    case "E":
                        data.put("idSala", String.valueOf(sala.getId()));
                        requestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                        responses = requestMaker.makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/sala/edit", data, headers);
                        // A 200 reply without a JSON body is treated as a failure (500), and the
                        // local room is left unchanged.
                        if(responses.getHttpCode() == 200){
                            if (responses.getJsonObject() != null) {
                                dbHandler.updateSala(sala);
                                return 200;
                            }
                            return 500;
                        }else{
                            return responses.getHttpCode();
                        }
                    case "N":
                        // The same point-of-sale id already sent in the request is also set on the
                        // local object, so the inserted row carries it.
                        sala.setIdPuntoVendita(ao.getIdPuntoVendita());
                        requestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                        responses = requestMaker.makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/sala/new", data, headers);
                        if(responses.getHttpCode() == 200){
                            JSONObject jObj = responses.getJsonObject();
                            if (jObj != null) {
                                // The new room takes the id the server assigned; if the key is
                                // missing, getInt throws, the result is 500 and nothing is
                                // inserted locally.
                                sala.setId(jObj.getInt("idSala"));
                                dbHandler.newSala(sala);
                                return 200;
                            }
                            return 500;
                        }else{
                            return responses.getHttpCode();
                        }
                    case "D":
                        data.put("idSala", String.valueOf(sala.getId()));
                        requestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                        responses = requestMaker.makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/sala/delete", data, headers);
                        if(responses.getHttpCode() == 200) {
                            if (responses.getJsonObject() != null) {
                                // The local row is removed only after the server confirms with a
                                // JSON body.
                                dbHandler.deleteSala(sala.getId());
                                return 200;
                            }
                            return 500;
                        }else{
                            return responses.getHttpCode();
                        }
                    default:
                        return 500;
                }
            }else{
                return -3;
            }
        }catch (Exception ex){
            DebugLogger.getInstance().writeException(ex);
            return 500;
        }
    }

    @Override
    public void onPostExecute(Integer result) {
        if (pd.isShowing()) {
            pd.dismiss();
        }
        // Only 200 counts as success. Every other value, including -3 and raw HTTP codes such as
        // 404, goes to ErrorCommunication unchanged.
        if (result == 200) {
            // OPERAZIONE SULLA SALA COMPLETATA CORRETTAMENTE
            iCommunication.SuccessCommunication();
        }else{
            iCommunication.ErrorCommunication(result);
        }
    }

}
