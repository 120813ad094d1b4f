/*
 * Sends a lock or unlock request for one gift or prepaid card to the web service on a background
 * thread, then reports the outcome to an IOperationProgress callback. onPreExecute shows a
 * progress dialog, creating one only when none was passed in. doInBackground builds the JSON body
 * from the activation object and the card and posts it. onPostExecute maps the HTTP code to a
 * result code and message. The dialog is handed to the callback rather than dismissed here, so
 * closing it is the callback's job. Being offline and any exception both come back as code -3.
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
import it.brasabex.mobipos.evalue.PFidelityType;
import it.brasabex.mobipos.interfaces.IOperationProgress;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings({"unchecked"})
public class CheckLockCardWorker extends AsyncTask<Void, Void, HttpResponse> {
    private final Context mContext;

    private final PayedCardBasic payedCardBasic;
    // The ordinal of this value is sent as "stato", so the order of the StatoType constants is
    // what the server receives.
    private final StatoType type;
    private final IOperationProgress operation;

    // Not final: it is either supplied by the caller or created in onPreExecute.
    private CustomProgressDialog pd;

    public CheckLockCardWorker(Context context, PayedCardBasic payedCardBasic, StatoType type) {
        // The default callback ignores the result code and message and only dismisses the dialog
        // if it is still showing.
        this(context, payedCardBasic, (pd, result, message) -> {
            if (pd != null && pd.isShowing())
                pd.dismiss();
        }, type);
    }

    public CheckLockCardWorker(Context mContext, PayedCardBasic payedCardBasic, IOperationProgress operation, StatoType type) {
        // A null dialog makes onPreExecute create a new one.
        this(mContext, null, payedCardBasic, operation, type);
    }

    public CheckLockCardWorker(Context mContext, CustomProgressDialog pd, PayedCardBasic payedCardBasic, IOperationProgress operation, StatoType type) {
        this.mContext = mContext;
        this.payedCardBasic = payedCardBasic;
        this.type = type;
        this.operation = operation;
        this.pd = pd;
    }

    @Override
    protected void onPreExecute() {
        // A dialog passed in by the caller is reused. Its title and message are reset either way,
        // and show is skipped when it is already visible.
        if (pd == null) {
            pd = new CustomProgressDialog(mContext);
        }
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingOperation);
        if (!pd.isShowing())
            pd.show();
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        // A null response is reported with code -555 and the read-error message.
        if (response == null) {
            operation.completeOperation(pd, -555, mContext.getString(R.string.errorReadResponse));
        } else {
            // Result codes: 200 gives 0, 401/403 give -1, 400 gives -2, -3 stays -3, 404 gives -4,
            // and 406 stays 406. Any other code is passed through unchanged, with the response
            // message placed in the generic error text.
            switch (response.getHttpCode()) {
                case 200 -> {
                    // The log label comes from type: SBLOCCA gives " SBLOCCO ", BLOCCA gives "
                    // VERIFICO E BLOCCO ", and anything else (BLOCCAFORZATO) gives " BLOCCO FORZA
                    // ".
                    MainLogger.getInstance(mContext).writeLog("OPERAZIONE COMPLETATA" + (type.equals(StatoType.SBLOCCA) ? " SBLOCCO " : (type.equals(StatoType.BLOCCA) ? " VERIFICO E BLOCCO " : " BLOCCO FORZA ")) + " CARD " + payedCardBasic.getId() + " - " + payedCardBasic.getNumCard());
                    operation.completeOperation(pd, 0, "");
                }
                case 403, 401 -> {
                    MainLogger.getInstance(mContext).writeLog("OPERAZIONE COMPLETATA : ERRORE AUTH CARD " + payedCardBasic.getId() + " - " + payedCardBasic.getNumCard());
                    operation.completeOperation(pd, -1, mContext.getString(R.string.noAuth));
                }
                case 400 -> {
                    MainLogger.getInstance(mContext).writeLog("OPERAZIONE COMPLETATA : ERRORE RICHIESTA CARD " + payedCardBasic.getId() + " - " + payedCardBasic.getNumCard());
                    operation.completeOperation(pd, -2, mContext.getString(R.string.errorRequest));
                }
                // -3 is not an HTTP status. It is the code doInBackground builds itself when
                // offline or when an exception is caught.
                case -3 -> {
                    MainLogger.getInstance(mContext).writeLog("OPERAZIONE COMPLETATA : NO INTERNET CARD " + payedCardBasic.getId() + " - " + payedCardBasic.getNumCard());
                    operation.completeOperation(pd, -3, mContext.getString(R.string.needConnection));
                }
                case 404 -> {
                    MainLogger.getInstance(mContext).writeLog("OPERAZIONE COMPLETATA : NON TROVATA CARD " + payedCardBasic.getId() + " - " + payedCardBasic.getNumCard());
                    operation.completeOperation(pd, -4, mContext.getString(R.string.noWalletFound));
                }
                case 406 -> {
                    MainLogger.getInstance(mContext).writeLog("OPERAZIONE COMPLETATA : BLOCCATA CARD " + payedCardBasic.getId() + " - " + payedCardBasic.getNumCard());
                    // The message string depends on whether the card type is GIFT_CARD; every
                    // other type gets the prepaid variant.
                    operation.completeOperation(pd, 406, mContext.getString((payedCardBasic.getType().equals(PFidelityType.GIFT_CARD)) ? R.string.giftCardUsedInAnotherVen : R.string.prepagataUsedInAnotherVen));
                }
                default ->
                        operation.completeOperation(pd, response.getHttpCode(), mContext.getString(R.string.errorGenericMsg, response.getMessage()));
            }
        }
    }

    @Override
    protected HttpResponse doInBackground(Void... voids) {
        try {
            // When there is no connectivity, the request is skipped and the method falls through
            // to the -3 response.
            if (Utils.checkConnectivity(mContext)) {
                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("authCode", ao.getDbName());
                jsonBody.put("idGiftPrepagata", payedCardBasic.getId());
                jsonBody.put("idPuntoVendita", ao.getIdPuntoVendita());
                jsonBody.put("idPuntoCassa", ao.getIdPuntoCassa());
                // For example, BLOCCA is sent as 1, so inserting a constant before it would change
                // the request.
                jsonBody.put("stato", type.ordinal());
                HttpRequestMaker requestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                return requestMaker.makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/gift-prepagate/stato-vendita", jsonBody, headers);
            }
        } catch (Exception e) {
            // Exceptions are logged and also end as -3, so the caller sees them the same way as a
            // missing connection.
            DebugLogger.getInstance().writeException(e);
        }
        return new HttpResponse(-3, "");
    }

    public enum StatoType {
        SBLOCCA,
        BLOCCA,
        BLOCCAFORZATO
    }
}
