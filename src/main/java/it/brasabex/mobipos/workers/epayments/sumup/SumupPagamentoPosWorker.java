/*
 * Takes a card payment on a SumUp device. It creates a checkout for the given amount in euros
 * under the given client id, polls the transaction status once a second until it leaves PENDING,
 * and turns the final status into a call on the PosController payment listener. The caller
 * supplies the progress dialog already showing, so onPreExecute does nothing and onPostExecute
 * only dismisses it. doInBackground never returns null: connectivity, device and exception
 * failures become built responses with codes 408 or 500, which onPostExecute sends to
 * ErrorPagamento.
 */
package it.brasabex.mobipos.workers.epayments.sumup;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.eletronicpayment.sumup.controllers.SumupController;
import it.brasabex.eletronicpayment.sumup.models.SumupCheckout;
import it.brasabex.eletronicpayment.sumup.models.SumupConfiguration;
import it.brasabex.eletronicpayment.sumup.models.SumupDevice;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.controllers.PosController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.utilslibrary.Utils;

public class SumupPagamentoPosWorker extends AsyncTask<Void, HttpResponse, HttpResponse> {

    private final Context mContext;
    private final CustomProgressDialog customProgressDialog;
    private final SumupDevice sumupDevice;
    private final PosController.PagamentoListner pagamentoListner;
    /**
     * Amount to charge; it is sent in the checkout and repeated in the success result.
     */
    private final double value;
    /**
     * The client id is used both as the checkout reference and as the key for status polling.
     */
    private final String clientId;
    private final SumupConfiguration sumupConfiguration;

    public SumupPagamentoPosWorker(Context context, SumupDevice sumupDevice, SumupConfiguration sumupConfiguration, PosController.PagamentoListner pagamentoListner, CustomProgressDialog customProgressDialog, double value, String clientId) {
        this.mContext = context;
        this.sumupDevice = sumupDevice;
        this.customProgressDialog = customProgressDialog;
        this.pagamentoListner = pagamentoListner;
        this.sumupConfiguration = sumupConfiguration;
        this.value = value;
        this.clientId = clientId;
    }


    @Override
    protected HttpResponse doInBackground(Void... nothing) {
        try {
            // Without connectivity no request is made, and a 408 reaches the listener as an error
            // message.
            if (Utils.internetAvailability()) {
                MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >> Try to checkout into device " + sumupDevice.getId() + " amount " + value);

                SumupController sumupController = new SumupController(sumupConfiguration, MainLogger.getInstance(mContext));

                HttpResponse response = sumupController.checkout(sumupDevice, new SumupCheckout(clientId, value, "EUR", ""));
                // Only 201 means the checkout was created on the device; any other code skips
                // polling.
                if (response.getHttpCode() == 201) {
                    MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >> Checkout created. Waiting for payment...");
                    // poll the transaction status once per second while it is pending
                    int max = 300;
                    String checkoutStatus = "PENDING";
                    while (checkoutStatus.equalsIgnoreCase("PENDING") && max >= 0) {
                        MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >> Checkout Status " + checkoutStatus + " | Retry " + max + " / 300");
                        response = sumupController.getTransactionStatus(clientId);
                        // A non-200 poll keeps the previous status, so a passing error only uses
                        // up a retry instead of ending the wait.
                        if (response.getHttpCode() == 200) {
                            checkoutStatus = response.getJsonObject().getString("status");
                        }
                        max--;
                        Thread.sleep(1000);
                    }

                    // The final status travels in the response field that onPostExecute switches
                    // on; a status still PENDING after the last retry falls into its default error
                    // branch.
                    return new HttpResponse(response.getHttpCode(), checkoutStatus, response.getMessage());
                } else {
                    // If the JSON body holds an "errors" object, that object's text becomes the
                    // message shown to the user; a body without JSON is treated as the device
                    // being unreachable.
                    if (response.getJsonObject() != null) {

                        if (response.getJsonObject().has("errors")) {
                            response.setMessage(response.getJsonObject().getJSONObject("errors").toString());
                            MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >>Error " + response.getMessage());
                        }
                        return response;
                    } else {
                        return new HttpResponse(408, "Verificare la connessione del dispositivo!");
                    }
                }
            } else {
                MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >> No internet connection!");
                return new HttpResponse(408, "Verificare la connessione ad internet e riprovare!");
            }
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >> Exception " + e.getMessage());
            return new HttpResponse(500, "Exception " + e.getMessage());
        }
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        if (customProgressDialog != null) {
            customProgressDialog.dismiss();
        }

        // Any code other than 200 or 201, including the built 408 and 500, goes straight to
        // ErrorPagamento with the response message.
        if (response.getHttpCode() == 200 || response.getHttpCode() == 201) {
            if (response.getResponse() != null) {
                // SUCCESSFUL completes with the charged amount, FAILED and CANCELLED each have
                // their own callback, and any other text such as PENDING is reported as an error.
                switch (response.getResponse()) {
                    case "SUCCESSFUL":
                        MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >> Payment OK");
                        pagamentoListner.CompletePagamento(value, new PaymentPosResult("OK", "OK", "", 0, 0, value));
                        break;
                    case "FAILED":
                        MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >> Payment Failed or cancelled");
                        pagamentoListner.ErrorPagamento("Operazione annullata o negata!", null, true);
                        break;
                    case "CANCELLED":
                        MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >> Payment Cancelled");
                        pagamentoListner.CancelPagamento("Pagamento Cancellato!");
                        break;
                    default:
                        MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >> Error " + response.getMessage());
                        pagamentoListner.ErrorPagamento(response.getMessage(), "", false);
                }
            } else {
                MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >> Error " + response.getMessage());
                pagamentoListner.ErrorPagamento(response.getMessage(), "", false);
            }
        } else {
            MainLogger.getInstance(mContext).writeLog("SumupPagamentoPosWorker >> Error " + response.getMessage());
            pagamentoListner.ErrorPagamento(response.getMessage(), "", false);
        }
    }
}
