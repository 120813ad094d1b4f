/*
 * Creates or updates a customer on the remote service and, once the server accepts it, stores it
 * in the local database, then reports an integer code to an IOperation callback. The Cliente's id
 * picks the mode: a positive id sends an edit carrying "cid", and any other id sends a new request
 * whose response supplies the customer id. doInBackground returns a code rather than the response:
 * the server's HTTP code, 200 or 500 from the local save, -3 when offline, or -2 when nothing else
 * was set. onPostExecute maps that code to a message and hands the same code back through the
 * callback.
 */
package it.brasabex.mobipos.workers.anagrafica.customer;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.Map;

import org.json.JSONObject;

public class NewOrEditCustomerWorker extends AsyncTask<Void, Void, Integer> {

    private final Context mContext;
    private CustomProgressDialog pd;
    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    private final Cliente clienteSel;
    private final boolean isFullCliente;
    private final IOperation iOperation;

    public NewOrEditCustomerWorker(Context mContext, Cassiere cassiere, Cliente clienteSel, boolean isFullCliente, IOperation iOperation){
        this.mContext = mContext;
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.clienteSel = clienteSel;
        this.isFullCliente = isFullCliente;
        this.iOperation = iOperation;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(mContext.getResources().getString(R.string.waiting));
        pd.setMessage(R.string.ftr15);
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // -2 is kept when the activation object or point of sale is null, because no branch then
        // sets a result, and also when any exception is thrown. Both cases end in the generic
        // error message.
        int result = -2;
        try {
            if (Utils.internetAvailability()) {
                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                PuntoCassa pc = MobiPOSApplication.getPc(mContext);
                if (ao != null && pc != null) {
                    Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                    JSONObject object = new JSONObject();
                    object.put("authCode", ao.getDbName());
                    // Computed once and reused for the "cid" field, the endpoint choice, reading
                    // the new id and the local save. For example, id 0 posts to customers/new and
                    // id 57 posts to customers/edit.
                    boolean isEdit = clienteSel.getId() > 0;
                    if(isEdit)
                        object.put("cid", String.valueOf(clienteSel.getId()));
                    object.put("tipo_soggetto", String.valueOf(clienteSel.getTipoSoggetto()));
                    object.put("codice_destinatario", clienteSel.getCodiceDestinatario());
                    object.put("ragione_sociale", clienteSel.getRagioneSociale());
                    object.put("nome", clienteSel.getNome());
                    object.put("cognome", clienteSel.getCognome());
                    object.put("indirizzo", clienteSel.getIndirizzo());
                    object.put("city", clienteSel.getCity());
                    object.put("cap", clienteSel.getCap());
                    object.put("provincia", clienteSel.getProvincia());
                    object.put("country_id", String.valueOf(clienteSel.getCountryId()));
                    object.put("piva", clienteSel.getPiva());
                    object.put("cf", clienteSel.getCf());
                    object.put("pec", clienteSel.getPec());
                    object.put("email", clienteSel.getEmail());
                    object.put("phone", clienteSel.getPhone());
                    object.put("fax", clienteSel.getFax());
                    object.put("note", clienteSel.getNote());
                    object.put("id_pagamento", String.valueOf(clienteSel.getPagamentoDefault()));
                    object.put("split_payment", String.valueOf(clienteSel.isSplitPayment() ? 1 : 0));
                    object.put("riferimentiAmministrativi", clienteSel.getJsonRiferimenti());
                    object.put("destinazioni", clienteSel.getJsonDestinazioni());
                    object.put("id_listino", String.valueOf(clienteSel.getIdListino()));
                    object.put("id_punto_cassa", String.valueOf(ao.getIdPuntoCassa()));
                    object.put("id_punto_vendita", String.valueOf(ao.getIdPuntoVendita()));
                    object.put("id_cassiere", String.valueOf(cassiere.getId()));
                    // "asporto" is "1" only for a partial customer with both tax codes empty. For
                    // example, isFullCliente false, cf "" and piva "" gives "1", while the same
                    // customer with piva "123" gives "0". A full customer always gives "0".
                    object.put("asporto", !isFullCliente && clienteSel.getCf().isEmpty() && clienteSel.getPiva().isEmpty() ? "1" : "0");
                    // "censito" is sent as "0" only when creating a customer while the point of
                    // sale has pro forma invoicing enabled; edits never send it.
                    if(pc.getFatturaProforma() && !isEdit) {
                        object.put("censito", "0");
                    }

                    HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(
                            ao.getWSEndpoint() + (isEdit ? "/ws/punto-cassa-api.php/customers/edit" : "/ws/punto-cassa-api.php/customers/new"), object, headers);

                    // Any non-200 code skips the local save and goes straight to onPostExecute
                    // unchanged, so 403 and 409 there mean server replies.
                    if (response.getHttpCode() == 200) {
                        JSONObject jsonObject = response.getJsonObject();
                        if (jsonObject != null) {
                            // On creation the server-assigned "customerId" is written into
                            // clienteSel before the local save. A missing key throws, leaving the
                            // result at -2.
                            if (!isEdit)
                                clienteSel.setId(jsonObject.getInt("customerId"));

                            // The destinations are replaced from the server's "destinazioni" array
                            // before saving, so the local row matches what the server returned.
                            clienteSel.setDestByJson(jsonObject.getJSONArray("destinazioni"));
                            // The local write is told whether this is an edit; if it reports
                            // failure, the result is 500 even though the server already accepted
                            // the change.
                            if (dbHandler.newCliente(clienteSel, isEdit)) {
                                result = 200;
                            } else {
                                result = 500;
                            }
                        } else {
                            // A 200 with no JSON body is treated like a local failure, as 500.
                            result = 500;
                        }
                    } else {
                        result = response.getHttpCode();
                    }
                }
            } else {
                result = -3;
            }

        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if(pd.isShowing()) pd.dismiss();

        // On success the callback runs directly with no dialog; every other branch passes the
        // callback as the message's listener, always with the raw result code and an empty
        // message.
        switch (result) {
            case 0:
            case 200:
                iOperation.completeOperation(result, "");
                break;
            // A server 403 and the code -1 share the no-authorization message.
            case 403:
            case -1:
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.noAuth, view -> iOperation.completeOperation(result, ""));
                break;
            // A server 409 and the code -8 share the same warning text.
            case 409:
            case -8:
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.ftr18, view -> iOperation.completeOperation(result, ""));
                break;
            case -3:
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.connectivity_check, view -> iOperation.completeOperation(result, ""));
                break;
            // Covers every remaining code, including -2, 500 and unlisted server codes.
            default:
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error, view -> iOperation.completeOperation(result, ""));
        }
    }
}
