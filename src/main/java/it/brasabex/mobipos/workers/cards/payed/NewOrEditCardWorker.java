/*
 * Creates a new gift or prepaid card, or edits an existing one, through the web service. On
 * success it writes the server's card number and id back into the same card object before calling
 * the IOperation callback. A card counts as existing when it has a positive id and a non-empty
 * number. That test chooses both the endpoint and whether the body carries the id or the starting
 * amount. Being offline and any exception both produce 408 with the connectivity message.
 */
package it.brasabex.mobipos.workers.cards.payed;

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
import it.brasabex.mobipos.models.cards.payment.GiftCard;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unchecked"})
public class NewOrEditCardWorker extends AsyncTask<Void, Integer, HttpResponse> {
    private final Context mContext;
    private final PayedCardBasic card;
    private CustomProgressDialog pd;
    private final IOperation iOperation;

    public NewOrEditCardWorker(Context mContext, PayedCardBasic card, IOperation iOperation) {
        this.mContext = mContext;
        this.card = card;
        this.iOperation = iOperation;
    }

    @Override
    protected HttpResponse doInBackground(Void... voids) {
        try {
            if (Utils.checkConnectivity(mContext)) {
                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                JSONObject jsonBody = new JSONObject();
                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                jsonBody.put("authCode", ao.getDbName());
                jsonBody.put("email", card.getEmail());
                jsonBody.put("nome", card.getNome());
                jsonBody.put("cognome", card.getCognome());
                jsonBody.put("idProfilo", card.getProfilo().getId());
                // "abilitata" is 1 when the card is not locked and 0 when it is locked.
                jsonBody.put("abilitata", !card.isLocked() ? 1 : 0);
                // An existing card sends its id. A new card, for example one with id 0 or an empty
                // number, sends its current balance as "importo" instead.
                if (card.getId() > 0 && !card.getNumCard().isEmpty()) {
                    jsonBody.put("id", card.getId());
                } else {
                    jsonBody.put("importo", card.getSaldo());
                }
                jsonBody.put("idCassiere", card.getIdCassiere());
                jsonBody.put("idPuntoVendita", ao.getIdPuntoVendita());
                jsonBody.put("idPuntoCassa", ao.getIdPuntoCassa());
                HttpRequestMaker requestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                // The endpoint uses the same existing-card test as the body, so the two must
                // change together.
                return requestMaker.makeJPostRequest(ao.getWSEndpoint() + ((card.getId() > 0 && !card.getNumCard().isEmpty()) ? "/ws/punto-cassa-api.php/gift-prepagate/edit" : "/ws/punto-cassa-api.php/gift-prepagate/new"), jsonBody, headers);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        // Reached both when offline and after a caught exception.
        return new HttpResponse(408, this.mContext.getString(R.string.connectivity_check));
    }

    @Override
    protected void onPreExecute() {
        this.pd = new CustomProgressDialog(mContext);
        this.pd.setTitle(R.string.waiting);
        // The message depends on the card class (GiftCard or otherwise) and on whether the number
        // is empty.
        this.pd.setMessage(card instanceof GiftCard ? (card.getNumCard().isEmpty() ? R.string.loadingNewGiftCard : R.string.loadingEditGiftCard) : (card.getNumCard().isEmpty() ? R.string.loadingNewPrepagate : R.string.loadingEditPrepagate));
        this.pd.show();
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        // pd is always created in onPreExecute, so it is non-null here.
        if (pd.isShowing())
            pd.dismiss();
        // Codes other than 200, 401, 500 and 408, such as 400 or 403, get the generic error
        // message.
        switch (response.getHttpCode()) {
            case 200 -> {
                try {
                    JSONObject responseJson = response.getJsonObject();
                    // The card is changed in place, so any caller holding this object sees the new
                    // number and id.
                    if (responseJson.has("card"))
                        card.setNumCard(responseJson.getString("card"));
                    if (responseJson.has("id"))
                        card.setId(responseJson.getLong("id"));
                } catch (JSONException e) {
                    DebugLogger.getInstance().writeException(e);
                    // A parse failure after a 200 is reported as 415. The number may already have
                    // been set at that point, while the id was not.
                    iOperation.completeOperation(415, mContext.getString(R.string.errorExceptionMsg, e.getMessage()));
                    return;
                }
                iOperation.completeOperation(response.getHttpCode(), "");
            }
            case 401 -> iOperation.completeOperation(response.getHttpCode(), mContext.getString(R.string.noAuth));
            case 500 ->
                    iOperation.completeOperation(response.getHttpCode(), mContext.getString(R.string.errorException));
            case 408 ->
                    iOperation.completeOperation(response.getHttpCode(), mContext.getString(R.string.connectivity_check));
            default ->
                    iOperation.completeOperation(response.getHttpCode(), mContext.getString(R.string.generic_error));
        }
    }
}
