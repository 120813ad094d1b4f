/*
 * Runs one payment of the ADV kind off the UI thread and reports the outcome to a listener.
 * doInBackground first checks the Axon fiscal printer when receipt copies are configured. It then
 * converts the amount to cents and calls the payment library. A dash-separated reply of "OX"
 * triggers a second call that fetches the final outcome for the returned payment id. Every path,
 * exceptions included, becomes a PaymentPosResult. onPostExecute, on the UI thread, dismisses the
 * dialog and maps "OK", "KO_CANCELLED" and anything else to the listener's complete, cancel and
 * error callbacks.
 */
package it.brasabex.mobipos.workers.epayments.argentea;

import android.content.Context;
import android.os.AsyncTask;

import com.cyrarix.pagamento.Pagamento;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.PosController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.epayments.argentea.ArgenteaAmoneySatisPay;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class PagamentoADVWorker extends AsyncTask<Void, Void, PaymentPosResult> {

    private final Context mContext;
    private final CustomProgressDialog progress;
    /**
     * Amount in currency units; it is turned into cents for the library and handed back unchanged
     * to the listener on success.
     */
    private final double value;
    private final PosController.PagamentoListner pagamentoListner;
    /**
     * Its copy count decides whether the printer check runs, and it is copied into each non-error
     * result.
     */
    private final ArgenteaAmoneySatisPay argenteaAmoneySatisPay;
    private final ModelPrinter ecr;

    public PagamentoADVWorker(Context mContext, ModelPrinter ecr, ArgenteaAmoneySatisPay argenteaAmoneySatisPay, CustomProgressDialog progress, double value, PosController.PagamentoListner pagamentoListner) {
        this.mContext = mContext;
        this.ecr = ecr;
        this.argenteaAmoneySatisPay = argenteaAmoneySatisPay;
        this.value = value;
        this.progress = progress;
        this.pagamentoListner = pagamentoListner;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Runs on the UI thread with whatever doInBackground returned; the dialog is closed before any
     * listener callback so the callback sees no spinner.
     */
    @Override
    protected void onPostExecute(PaymentPosResult paymentPosResult) {
        super.onPostExecute(paymentPosResult);
        if (progress != null)
            progress.dismiss();
        // A null result is reported as an unreadable response with the last flag set to true,
        // unlike the false used for ordinary refusals.
        if (paymentPosResult == null) {
            pagamentoListner.ErrorPagamento(mContext.getString(R.string.errorReadResponse), "", true);
            return;
        }
        // Any result string other than the two matched here falls to the error branch, which
        // passes the message and receipt text through.
        switch (paymentPosResult.getResultPayment()) {
            case "OK":
                pagamentoListner.CompletePagamento(value, paymentPosResult);
                break;
            case "KO_CANCELLED":
                pagamentoListner.CancelPagamento(null);
                break;
            case "KO":
            default:
                pagamentoListner.ErrorPagamento(paymentPosResult.getMessage(), paymentPosResult.getRicevuta(), false);
                break;
        }
    }


    @Override
    protected PaymentPosResult doInBackground(Void... voids) {
        // One-element out parameter the library writes its reply into; the second call reuses it,
        // so output[0] then holds the second reply.
        String[] output = new String[1];
        try {
            //Verifico lo stato della stampante fiscale prima del pagamento
            if (argenteaAmoneySatisPay.getCopie() > 0 && ecr.isFiscalAxon()) {
                // Stays null if the constructor throws, so the finally block only disconnects a
                // printer that was created.
                SF20Printer sf20Printer = null;
                try {
                    sf20Printer = new SF20Printer(mContext, ecr);
                    sf20Printer.instanceAxon();
                    sf20Printer.getInstance().checkPrinterStatus();
                } catch (AxonMicrelecProtocolException ex) {
                    MainLogger.getInstance(mContext).writeLog("PAGAMENTO POS ERRORE : VERIFICARE STATO STAMPANTE FISCALE");
                    // Protocol errors carry a printer status that is turned into readable text;
                    // the zeroes mean nothing was paid.
                    return new PaymentPosResult("KO", AxonMicrelecReplyPacketData.getErrors(ex.getReplyPacketData().getStatus()), "", 0, 0, 0);
                } catch (Exception ex) {
                    DebugLogger.getInstance().writeException(ex);
                    MainLogger.getInstance(mContext).writeLog("PAGAMENTO POS ERRORE : VERIFICARE STATO STAMPANTE FISCALE");
                    return new PaymentPosResult("KO", "Verificare lo stato della stampante fiscale riprovare", "", 0, 0, 0);
                } finally {
                    if (sf20Printer != null) {
                        sf20Printer.getInstance().disconnect();
                    }
                }
            }
            // Turns the amount into cents by formatting with two decimals in the Italian locale and
            // dropping the comma, e.g. 12.5 becomes "12,50" then 1250, whatever the device locale.
            long lMonto = Long.parseLong(String.format(Locale.ITALIAN, "%.2f", value).replace(",", ""));
            // The three one-element arrays of empty strings fill the library's other parameters;
            // only output is read back.
            Pagamento.PagamentoADV(ArgenteaAmoneySatisPay.PAGAMENTO_SATISPAY, lMonto, new String[]{""}, new String[]{""}, new String[]{""}, output);
            // Field 0 of the reply is the state: "KO", "OX", or anything else as a final answer.
            String[] result = output[0].split("-");

            MainLogger.getInstance(mContext).writeLog("RESULT ARGENTEA PAGAMENTO POS : " + output[0]);

            if (progress != null) progress.dismiss();

            // Refused at once: message in field 1, receipt text in field 4.
            if (result[0].equalsIgnoreCase("KO"))
                return new PaymentPosResult(result[0], result[1], result[4], 0, argenteaAmoneySatisPay.getCopie(), value);
            else if (result[0].equalsIgnoreCase("OX")) {
                // "OX" leaves the payment pending; field 2 carries the id the second call needs to
                // look it up.
                String idPagamento = result[2];
                // Short pause before asking for the outcome of the pending payment.
                Thread.sleep(200);
                //Seconda Parte chiamata
                Pagamento.PagamentoADVGetResult(ArgenteaAmoneySatisPay.PAGAMENTO_SATISPAY, lMonto, new String[]{""}, new String[]{""}, idPagamento, output);
                String[] secondResult = output[0].split("-");
                // The second reply uses the same layout as the first: state in 0, message in 1,
                // receipt in 4, with "\n" standing in for an empty receipt.
                if (secondResult[0].equalsIgnoreCase("KO"))
                    return new PaymentPosResult(secondResult[0], secondResult[1], !StringUtils.isEmpty(secondResult[4]) ? secondResult[4] : "\n", 0, argenteaAmoneySatisPay.getCopie(), value);
                else {
                    String resultPayment = "OK";
                    // Here a KO in field 1, with a non-KO state, means the payment was cancelled
                    // rather than refused.
                    if (secondResult[1].equalsIgnoreCase("KO"))
                        resultPayment = "KO_CANCELLED";
                    return new PaymentPosResult(resultPayment, secondResult[1], !StringUtils.isEmpty(secondResult[4]) ? secondResult[4] : "\n", 0, argenteaAmoneySatisPay.getCopie(), value);
                }
            } else {
                // A final answer on the first call; a KO in field 2 marks it as cancelled.
                String resultPayment = "OK";
                if (result[2].equalsIgnoreCase("KO"))
                    resultPayment = "KO_CANCELLED";
                return new PaymentPosResult(resultPayment, result[1], !StringUtils.isEmpty(result[4]) ? result[4] : "\n", 0, argenteaAmoneySatisPay.getCopie(), value);
            }

        } catch (Exception e) {
            // Any failure, including a reply with too few fields, becomes a KO carrying the
            // configuration resync message and a zero amount.
            DebugLogger.getInstance().writeException(e);
            return new PaymentPosResult("KO", mContext.getString(R.string.errorConfigurationReSync), "\n", 0, 0, 0);
        }
    }
}
