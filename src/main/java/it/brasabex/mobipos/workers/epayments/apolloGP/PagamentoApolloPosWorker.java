/*
 * Sends a SALE payment for a given amount to the Apollo Global Payments service in the background
 * and turns the response into callbacks on a PosController.PagamentoListner. doInBackground works
 * out the request type from the payment type string, builds a transaction reference and sends the
 * request. onPostExecute closes the caller's dialog, logs the response and maps the HTTP code and
 * response code to a complete, cancel or error callback. An unreachable host becomes a synthetic
 * 504, and any other exception becomes null, which is reported as a read error.
 */
package it.brasabex.mobipos.workers.epayments.apolloGP;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.eletronicpayment.apollogp.models.AbstractPaymentRequest;
import it.brasabex.eletronicpayment.apollogp.models.ApolloGPBodyPaymentRequest;
import it.brasabex.eletronicpayment.apollogp.models.ApolloGPPaymentResponse;
import it.brasabex.eletronicpayment.apollogp.models.ApolloPayMePaymentRequest;
import it.brasabex.eletronicpayment.apollogp.protocol.ApolloGlobalPayments;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.PosController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.configurazione.pos.ApolloCf;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.utilslibrary.DateController;

import java.net.NoRouteToHostException;
import java.util.Arrays;

public class PagamentoApolloPosWorker extends AsyncTask<Void, Void, ApolloGPPaymentResponse> {

    private final Context mContext;

    private final String paymentType;

    private final double value;
    private final it.brasabex.mobipos.models.configurazione.pos.ApolloCf apolloCf;
    private final CustomProgressDialog customCustomProgressDialog;
    private final PosController.PagamentoListner pagamentoListner;
    private final ApolloGlobalPayments pagamentoPos;
    private final long id;

    /**
     * The dialog is supplied by the caller and may be null; this worker only dismisses it.
     */
    public PagamentoApolloPosWorker(Context context, ApolloCf apolloCf, String paymentType, CustomProgressDialog dialog, double value, PosController.PagamentoListner pagamentoListner, long id) {
        this.mContext = context;
        this.value = value;
        this.customCustomProgressDialog = dialog;
        this.apolloCf = apolloCf;
        this.pagamentoListner = pagamentoListner;
        this.pagamentoPos = new ApolloGlobalPayments(apolloCf);
        this.id = id;
        this.paymentType = paymentType;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(ApolloGPPaymentResponse apolloGPPaymentResponse) {
        super.onPostExecute(apolloGPPaymentResponse);

        if (customCustomProgressDialog != null)
            customCustomProgressDialog.dismiss();

        // Null comes from any exception other than NoRouteToHostException in doInBackground; this
        // is the only error call that passes false as its last argument.
        if (apolloGPPaymentResponse == null) {
            pagamentoListner.ErrorPagamento(mContext.getString(R.string.errorReadResponse), "", false);
            return;
        }
        MainLogger.getInstance(mContext).writeLog("GlobalPayments - Apollo POS | Http code " + apolloGPPaymentResponse.getHttpCode() + " Response " + apolloGPPaymentResponse.getResponseCode() + "|" + apolloGPPaymentResponse.getResponseResult() + " | Json received -> " + apolloGPPaymentResponse.getRawJsonResponse());
        switch (apolloGPPaymentResponse.getHttpCode()) {
            case 200:
                switch (apolloGPPaymentResponse.getResponseCode()) {
                    case "0000": //APPROVATO
                        // The approved amount is the requested value, passed twice, together with
                        // the copy count from the Apollo configuration.
                        pagamentoListner.CompletePagamento(value, new PaymentPosResult("OK", "OK", "", 0, this.apolloCf.getCopie(), value));
                        break;

                    case "3010": //ANNULLATO DALL'UTENTE
                        pagamentoListner.CancelPagamento(apolloGPPaymentResponse.getResponseMessage() + " (" + apolloGPPaymentResponse.getResponseCode() + ")");
                        break;

                    // With HTTP 200, every response code other than the two handled above is an
                    // error whose text carries the code in brackets.
                    default:
                        pagamentoListner.ErrorPagamento(apolloGPPaymentResponse.getResponseMessage() + " (" + apolloGPPaymentResponse.getResponseCode() + ")", "", true);
                        break;
                }
                break;
            // Besides a real gateway reply, 504 is what doInBackground builds when there is no
            // route to the host.
            case 504:
                pagamentoListner.ErrorPagamento("Connection Error. Please check your internet connection and try again (CE01)", "", true);
                break;
            default:
                pagamentoListner.ErrorPagamento("Generic Error (GE01)", "", true);
                break;
        }
    }

    @Override
    protected ApolloGPPaymentResponse doInBackground(Void... voids) {
        try {
            // The substring checks are case-sensitive, and the QR check runs last so it overrides
            // the others: "WECHAT_OCTOPUS" gives QR, "OCTOPUS" gives OCTOPUS and anything else
            // gives CARD.
            String type = "";
            if (paymentType.contains("OCTOPUS")) {
                type = "OCTOPUS";
            } else {
                type = "CARD";
            }

            if (paymentType.contains("ALIPAY") || paymentType.contains("WECHAT") || paymentType.contains("WALLET")) {
                type = "QR";

            }

            String cashregister = String.valueOf(MobiPOSApplication.getPc(mContext).getId());
            // The reference is a 14-digit yyyyMMddHHmmss timestamp, an underscore and the id; id
            // 42 gives the timestamp followed by "_42".
            String transref = DateController.todayFile("yyyyMMddHHmmss") + "_" + id;

            AbstractPaymentRequest request = new ApolloGPBodyPaymentRequest(transref, cashregister, "SALE", value, "HKD", type, null);
            // "payme" must match the whole string, ignoring case, and replaces the body request,
            // so the computed type and the HKD currency are not used; the PayMe request reuses
            // transref and puts the id into both receipt texts.
            if (paymentType.equalsIgnoreCase("payme")) {
                request = new ApolloPayMePaymentRequest(transref, cashregister, "SALE", value, apolloCf.getPaymeStoreId(), apolloCf.getPaymeTermId(), "Receipt #" + id, "Receipt #" + id, transref);
            }
            MainLogger.getInstance(mContext).writeLog("GlobalPayments | Apollo POS -> Trying to send data request: " + request.toJson());
            return pagamentoPos.payment(request);
        } catch (NoRouteToHostException e) {
            ApolloGPPaymentResponse response = new ApolloGPPaymentResponse();
            response.setHttpCode(504);
            return response;
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog("GlobalPayments | Apollo POS EXCEPTION : " + e.getMessage() + " | " + Arrays.toString(e.getStackTrace()));
            return null;
        }
    }
}
