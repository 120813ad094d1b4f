/*
 * Fetches gift cards or prepaid cards matching a filter from the web service, builds card models
 * from the JSON, and passes them with the server's total to an IListCards callback. The filter's
 * fidelity type chooses the dialog message, the concrete card class and the not-found text.
 * doInBackground fills payedCardBasics and totalRow, and onPostExecute reads them after the task
 * ends, so these fields carry the result between the two threads. Each card is matched to a
 * locally stored profile, and its balance is updated from operations stored in the local database.
 */
package it.brasabex.mobipos.workers.cards.payed;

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
import it.brasabex.mobipos.evalue.PFidelityType;
import it.brasabex.mobipos.interfaces.cards.IListCards;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.cards.payment.GiftCard;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.cards.payment.Prepagata;
import it.brasabex.mobipos.models.filters.FilterPayCard;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import java.math.BigDecimal;

@SuppressWarnings({"unchecked"})
public class ListGiftPrepagateWorker extends AsyncTask<Void, Void, HttpResponse> {
    private final Context mContext;

    private final IListCards iOperation;
    // Filled only in doInBackground and read only in onPostExecute, and only when the code is 200.
    private final ArrayList<PayedCardBasic> payedCardBasics;
    private final FilterPayCard filter;
    private final DBHandler dbHandler;
    private CustomProgressDialog customDialogProgress;
    // This is the "totalRows" value reported by the server, not the size of the list. It stays 0
    // when the key is absent.
    private int totalRow;
    private final Cassiere cassiere;

    public ListGiftPrepagateWorker(Context mContext, FilterPayCard filter, Cassiere cassiere, IListCards iOperation) {
        this.mContext = mContext;
        this.iOperation = iOperation;
        this.totalRow = 0;
        this.filter = filter;
        this.cassiere = cassiere;
        this.payedCardBasics = new ArrayList<>();
        this.dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    protected void onPreExecute() {
        customDialogProgress = new CustomProgressDialog(mContext);
        customDialogProgress.setTitle(R.string.waiting);

        customDialogProgress.setMessage(filter.getFidelityType().equals(PFidelityType.GIFT_CARD) ? R.string.loadGiftCard : R.string.loadPrepagate);
        customDialogProgress.show();
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        // The dialog is dismissed before any callback or message runs.
        if (customDialogProgress != null)
            customDialogProgress.dismiss();
        if (response == null) {
            // A null response shows an error dialog directly, and the callback is not called.
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.errorReadResponse);
        } else {
            switch (response.getHttpCode()) {
                case 200 -> {
                    // A 200 with no cards is reported to the callback as error -4, with a
                    // not-found message for the filter's type.
                    if(payedCardBasics.isEmpty()) {
                        iOperation.errorResponse(-4, mContext.getString((filter.getFidelityType().equals(PFidelityType.GIFT_CARD)) ? R.string.notFoundGiftCard : R.string.notFoundPrepagate));
                    } else
                        iOperation.completeOperation(payedCardBasics, totalRow);
                }
                case 401, 403 -> iOperation.errorResponse(response.getHttpCode(), mContext.getString(R.string.noAuth));
                case 400 -> iOperation.errorResponse(response.getHttpCode(), mContext.getString(R.string.errorRequest));
                case -3 -> iOperation.errorResponse(response.getHttpCode(), mContext.getString(R.string.needConnection));
                // The default case includes -555 from doInBackground, with the exception message
                // placed in the generic text.
                default -> iOperation.errorResponse(response.getHttpCode(), mContext.getString(R.string.errorGenericMsg, response.getMessage()));
            }
        }
    }

    @Override
    protected HttpResponse doInBackground(Void... voids) {
        // This stays -3 when there is no connectivity, which onPostExecute turns into the
        // connection message.
        HttpResponse response = new HttpResponse(-3, "");
        try {
            if (Utils.checkConnectivity(mContext)) {
                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("authCode", ao.getDbName());
                jsonBody.put("idPuntoVendita", ao.getIdPuntoVendita());
                jsonBody.put("idCassiere", cassiere.getId());
                jsonBody.put("filter", filter.toJSONOBJ());
                HttpRequestMaker requestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                response = requestMaker.makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/gift-prepagate/list", jsonBody, headers);
                if (response.getHttpCode() == 200) {
                    JSONObject responseObj = response.getJsonObject();
                    // Both "totalRows" and "cards" are optional. A missing "cards" array yields an
                    // empty list, which becomes the not-found case.
                    totalRow = responseObj.has("totalRows") ? responseObj.getInt("totalRows") : 0;
                    JSONArray arrayOperations = responseObj.has("cards") ? responseObj.getJSONArray("cards") : new JSONArray();
                    // Profiles of the filter's type are loaded once per request and then searched
                    // by id for each card.
                    ArrayList<ProfiloFidelity> profili = dbHandler.getProfiliByType(filter.getFidelityType());
                    for (int i = 0; i < arrayOperations.length(); i++) {
                        JSONObject cardObj = arrayOperations.getJSONObject(i);
                        PayedCardBasic tempCard;
                        final long idProfilo = cardObj.getLong("id_profilo_fidelity");
                        int indexProfilo = Utils.findItem(profili, p -> p.getId() == idProfilo);
                        // If no local profile has the card's id_profilo_fidelity, the card is
                        // built with a null profile.
                        ProfiloFidelity profilo = indexProfilo >= 0 ? profili.get(indexProfilo) : null;
                        if(filter.getFidelityType().equals(PFidelityType.GIFT_CARD)) {
                            // The boolean argument is true when "abilitata" is 0. The balance is
                            // rounded half-up to two decimals, so for example 7.125 becomes 7.13.
                            tempCard = new GiftCard(cardObj.getLong("id"), cardObj.getLong("id_cassiere"), profilo, cardObj.getString("card"), cardObj.getString("nome"), cardObj.getString("cognome"),
                                    cardObj.getString("email"), cardObj.getInt("abilitata") == 0, Precision.round(cardObj.getDouble("saldo"), 2, BigDecimal.ROUND_HALF_UP), 0D, cardObj.getString("created"), cardObj.getString("walletId"), cardObj.getString("data_scadenza"), cardObj.getLong("idPuntoCassaBloccoVendita"));
                        } else {
                            // Uses the same field mapping as the gift-card branch; only the class
                            // differs.
                            tempCard = new Prepagata(cardObj.getLong("id"), cardObj.getLong("id_cassiere"), profilo, cardObj.getString("card"), cardObj.getString("nome"), cardObj.getString("cognome"),
                                    cardObj.getString("email"), cardObj.getInt("abilitata") == 0, Precision.round(cardObj.getDouble("saldo"), 2, BigDecimal.ROUND_HALF_UP), 0D, cardObj.getString("created"), cardObj.getString("walletId"), cardObj.getString("data_scadenza"), cardObj.getLong("idPuntoCassaBloccoVendita"));
                        }
                        // The operations stored locally for this card id are applied through
                        // updateSaldo after the server balance is set.
                        tempCard.updateSaldo(dbHandler.getOperationiCard(tempCard.getId()));
                        payedCardBasics.add(tempCard);
                    }
                }
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // Any exception, including a missing JSON key on a single card, turns the whole result
            // into -555. Cards already added are then ignored, because onPostExecute only reads
            // the list on 200.
            return new HttpResponse(-555, e.getMessage());
        }
        return response;
    }
}
