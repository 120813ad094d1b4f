/*
 * Sends a create, edit or delete request for one table to the server, picked by the operation
 * code, and updates local tables and their open bills to match. Each branch builds its own request
 * body on top of the shared authCode. Apart from -3 for no internet and 500 for an exception or an
 * unknown code, each branch returns the server's HTTP code as it is. onPostExecute closes the
 * progress dialog and reports to the ICommunication callback, where only 200 counts as success.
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
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Creates, edits or deletes a table on the server; unlike rooms, a new table is saved locally
 * whenever the response has a JSON body, regardless of the HTTP code (an edit or a delete also
 * requires code 200), and that code is returned as is.
 */
public class RemoteTablesWorker extends AsyncTask<Void, Integer, Integer> {

    private final DBHandler dbHandler;
    private final Context mContext;
    /**
     * Read as "E", "N" or "D"; any other value returns 500.
     */
    private final String Operation;
    private final ActivationObject ao;
    private final ICommunication iCommunication;
    private final Tavolo tavolo;
    @SuppressWarnings("FieldCanBeLocal")
    private CustomProgressDialog pd;

    public RemoteTablesWorker(Context context, String operation, Tavolo tavolo, ActivationObject ao, ICommunication iCommunication) {
        this.mContext = context;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.Operation = operation;
        this.ao = ao;
        this.iCommunication = iCommunication;
        this.tavolo = tavolo;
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
                JSONObject data = new JSONObject();
                data.put("authCode", ao.getDbName());

                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());

                HttpRequestMaker requestMaker;
                HttpResponse responses;
                switch (Operation) {
                    case "E":
                        data.put("descrizione", tavolo.getDescrizione());
                        data.put("idTavolo", String.valueOf(tavolo.getId()));
                        requestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                        responses = requestMaker.makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/tavolo/edit", data, headers);
                        // The local row is updated only when the code is 200 and a JSON body is
                        // present; in every case the raw code is returned.
                        if(responses.getHttpCode() == 200 && responses.getJsonObject() != null){
                            dbHandler.updateTavolo(tavolo);
                        }
                        return responses.getHttpCode();
                    case "N":
                        data.put("descrizione", tavolo.getDescrizione());
                        data.put("idSala", String.valueOf(tavolo.getIdSala()));
                        requestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                        responses = requestMaker.makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/tavolo/new", data, headers);
                        JSONObject jObj = responses.getJsonObject();
                        if (jObj != null) {
                            // Key names here are capitalised, unlike the lower-case idSala used by
                            // the room endpoints; a missing key throws and gives 500.
                            tavolo.setId(jObj.getInt("IdTavolo"));
                            tavolo.setOrdinamento(jObj.getInt("Ordinamento"));
                            dbHandler.newTavolo(tavolo);
                        }
                        return responses.getHttpCode();
                    case "D":
                        data.put("idTavolo", String.valueOf(tavolo.getId()));
                        requestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                        responses = requestMaker.makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/tavolo/delete", data, headers);
                        if(responses.getHttpCode() == 200 && responses.getJsonObject() != null){
                            // A table with no merge target is freed on its own. Otherwise the
                            // merged pair, identified by the target and source ids, is freed
                            // together.
                            if (tavolo.getIdUnitoDestinatario() == 0) {
                                dbHandler.svuotaTavoloAndSetLibero(tavolo.getId(), tavolo.getIdSala(), true, 1);
                            } else {
                                dbHandler.svuotaTavoloAndSetLiberoUnito(tavolo.getIdUnitoDestinatario(), tavolo.getIdUnitoSorgente(), tavolo.getIdSala(), true);
                            }
                            //SVUOTO ANCHE I CONTI ALLA ROMANA DEL TAVOLO
                            dbHandler.deleteOnCompleteContoRomana(tavolo, 0);
                            // The row is deleted only after its contents and split bills are
                            // cleared, so nothing still refers to the table when it goes.
                            dbHandler.deleteTavolo(tavolo.getId());
                        }
                        return responses.getHttpCode();
                    default:
                        return 500;
                }
            } else {
                // The check uses Utils.internetAvailability, which takes no context here.
                return -3;//no internet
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
        if (result == 200) {
            //OPERAZIONE SUL TAVOLO COMPLETATA CORRETTAMENTE
            iCommunication.SuccessCommunication();
        }else{
            iCommunication.ErrorCommunication(result);
        }
    }

}
