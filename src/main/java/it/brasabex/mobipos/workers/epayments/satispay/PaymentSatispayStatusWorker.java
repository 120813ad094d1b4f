/*
 * Polls the web service's payment/get endpoint for one payment id on a background thread. It hands
 * only the final response to onPostExecute, which maps the HTTP code and payment status to the
 * listener's complete, cancel or error callback. The two phases share nothing but that returned
 * response; retryCount serves only the log. Every non-null result, whatever its code, first clears
 * the QR bitmap and rewrites the total on the customer display.
 */
package it.brasabex.mobipos.workers.epayments.satispay;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.DisplayController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.controllers.PosController;
import it.brasabex.mobipos.epayments.satispay.SatisPayController;
import it.brasabex.mobipos.epayments.satispay.SatispayItem;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.ItemMonitorFiscale;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.Arrays;
import java.util.Map;

/**
 * Reads a Satispay payment's status, polling while it is PENDING and not expired when retry is set.
 * Then it clears the QR code from the display and reports accepted, cancelled, expired or error to
 * the listener.
 */
public class PaymentSatispayStatusWorker extends AsyncTask<Void, Void, HttpResponse> {
    private final double totaleEuro;
    private final String idPayement;
    /**
     * When false the loop makes exactly one request, after the initial wait.
     */
    private final boolean retry;
    private final PosController.PagamentoListner pagamentoListner;
    private final Context mContext;

    /**
     * Counts the re-polls and is used only in the log line.
     */
    private int retryCount;

    public PaymentSatispayStatusWorker(Context mContext, String idPayement, boolean retry, double totaleEuro, PosController.PagamentoListner pagamentoListner) {
        this.mContext = mContext;
        this.idPayement = idPayement;
        this.retry = retry;
        this.retryCount = 0;
        this.totaleEuro = totaleEuro;
        this.pagamentoListner = pagamentoListner;

    }

    @Override
    protected void onPreExecute() { }

    @Override
    protected void onPostExecute(HttpResponse result) {
        // This early return skips the display reset below, so the QR bitmap stays on screen after
        // a failed read.
        if (result == null) {
            pagamentoListner.ErrorPagamento(mContext.getString(R.string.errorReadResponse), "", false);
            return;
        }
        DisplayController.getInstance().writeBitmapQrCode(null);
        writeOnAxonDispaly();

        switch (result.getHttpCode()) {
            case 200:
                try {
                    SatispayItem satispayItem = new SatispayItem(result.getJsonObject().getJSONObject("payment"));
                    // Expiry is checked before status, so an expired payment is reported as
                    // expired whatever its status.
                    if (!satispayItem.isExpired()) {
                        switch (satispayItem.getStatus()) {
                            case ACCEPTED:
                                // Both the amount and the result use the total returned by
                                // Satispay, not the totaleEuro passed in.
                                pagamentoListner.CompletePagamento(satispayItem.getTotale(), new PaymentPosResult(satispayItem.getId(), "", "", "", 1, 0, satispayItem.getTotale()));
                                break;
                            // Any status other than ACCEPTED lands here, including PENDING when
                            // retry is false, so a single unfinished read is reported as a
                            // cancellation.
                            default:
                                pagamentoListner.CancelPagamento(mContext.getString(R.string.satispayCanceled));
                        }
                    } else
                        pagamentoListner.ErrorPagamento(mContext.getString(R.string.satispayExpired), "", false);
                } catch (Exception e) {
                    pagamentoListner.ErrorPagamento(mContext.getString(R.string.generic_error), "", false);
                }
                break;
            case 409:
            case 400:
                pagamentoListner.ErrorPagamento(mContext.getString(R.string.errorRequest), "", false);
                break;
            case 403:
            case 401:
                pagamentoListner.ErrorPagamento(mContext.getString(R.string.errorAuth), "", false);
                break;
            default:
                pagamentoListner.ErrorPagamento(mContext.getString(R.string.errorGenericMsg, String.valueOf(result.getHttpCode())), "", false);
                break;
        }

    }

    @Override
    protected HttpResponse doInBackground(Void... values) {
        try {
            // The status is read at least once; when retry is false that single read is returned.
            boolean callService = true;
            HttpResponse response = null;
            ActivationObject ao = MobiPOSApplication.getAo(mContext);
            Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
            // Poll every 10 seconds while the payment is still pending
            while (callService) {
                // The wait comes before each request, including the first, so the earliest result
                // arrives after 10 seconds. The polling ends once the payment expires.
                Thread.sleep(10000);
                response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(
                        ao.getWSEndpoint() + "/ws/punto-cassa-api.php/satispay/payment/get",
                        SatisPayController.bodyRequestPayment(ao.getDbName(), ao.getIdPuntoVendita(), idPayement), headers);

                // A non-200 code, any status other than PENDING or an expired payment ends the
                // polling, and that last response is returned.
                SatispayItem satispayItem = response.getHttpCode() == 200 ? new SatispayItem(response.getJsonObject().getJSONObject("payment")) : null;
                if (satispayItem != null
                        && satispayItem.getStatus() == SatispayItem.PaymentStatus.PENDING
                        && !satispayItem.isExpired()
                        && retry) {
                    // Example: three PENDING answers and then ACCEPTED give retryCount 3 and four
                    // 10-second waits, about 40 seconds plus request time.
                    retryCount++;
                    callService = true;
                } else {
                    callService = false;
                }
                // Logged after every request, so each poll leaves one line with its body and, when
                // retry is set, the running count.
                MainLogger.getInstance(mContext).writeLog("Lettura stato pagamento Satispay | " + response.getJsonObject() + (retry ? "| retryCount " + retryCount : ""));

            }
            return response;
        } catch (Exception e) {
            // This catch also receives an InterruptedException from the sleep or a JSON error
            // while parsing; the null result then becomes errorReadResponse in onPostExecute.
            MainLogger.getInstance(mContext).writeLog("Errore aggiornamento Pagamento satispay " + e.getMessage() + " | " + Arrays.toString(e.getStackTrace()));
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    /**
     * Reads the model from the point-of-sale configuration rather than from a printer instance, so
     * it works without an SF20Printer. The padding follows the same rule as in the create worker:
     * display size minus label length, with a minimum width of 1.
     */
    private void writeOnAxonDispaly() {
        final ModelPrinter modelPrinter = MobiPOSApplication.getPc(mContext).getModelloEcr();
        String labelTotal = DigitUtils.currencyName().toUpperCase() + " ";
        String importo = String.format("%" + Math.max((modelPrinter.displaySize() - labelTotal.length()), 1) + "s", Utils.decimalFormat(totaleEuro));
        DisplayController.getInstance()
                .writeOnQueues(new ItemMonitorFiscale(modelPrinter, mContext.getString(R.string.totalUpper), labelTotal + importo));
    }
}
