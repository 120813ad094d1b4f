/*
 * Runs a card payment through the payment library's pagamentoPlus in the background, then hands
 * the outcome to a PosController listener. Before paying, doInBackground checks the Axon fiscal
 * printer when the configuration asks for a receipt, and aborts with a KO if that check fails. The
 * semicolon-separated reply is turned into a PaymentPosResult, and onPostExecute maps it to the
 * complete, cancel or error callback. The progress dialog is dismissed inside doInBackground on
 * every return path, because onPostExecute never touches it.
 */
package it.brasabex.mobipos.workers.epayments.argentea;

import android.content.Context;
import android.os.AsyncTask;

import com.cyrarix.pagamento.Pagamento;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.PosController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.configurazione.pos.ArgenteaCF;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import org.apache.commons.lang3.StringUtils;

public class PagamentoPosWorker extends AsyncTask<Void, Void, PaymentPosResult> {

    private final Context mContext;
    /**
     * Configuration that decides whether a receipt is printed, and so whether the printer check
     * runs; it also supplies the copy count for each result.
     */
    private final ArgenteaCF posCf;
    private final ModelPrinter printer;
    private final CustomProgressDialog progress;
    private final double value;
    private final PosController.PagamentoListner pagamentoListner;

    public PagamentoPosWorker(Context mContext, ArgenteaCF posCf, ModelPrinter printer, CustomProgressDialog progress, double value, PosController.PagamentoListner pagamentoListner) {
        this.mContext = mContext;
        this.value = value;
        this.progress = progress;
        this.pagamentoListner = pagamentoListner;
        this.posCf = posCf;
        this.printer = printer;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(PaymentPosResult paymentPosResult) {
        super.onPostExecute(paymentPosResult);
        // A null result is reported as an unreadable response with the last flag set to true.
        if (paymentPosResult == null) {
            pagamentoListner.ErrorPagamento(mContext.getString(R.string.errorReadResponse), "", true);
            return;
        }
        // Results not matched here fall to the error callback with their message and receipt text.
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
        String[] output = new String[1];
        try {
            //Verifico lo stato della stampante fiscale prima del pagamento
            if (posCf.stampaRicevuta() && printer.isFiscalAxon()) {
                // Stays null if the constructor throws, so the finally block disconnects only a
                // created printer.
                SF20Printer sf20Printer = null;
                try {
                    sf20Printer = new SF20Printer(mContext, printer);
                    sf20Printer.instanceAxon();
                    sf20Printer.getInstance().checkPrinterStatus();
                } catch (AxonMicrelecProtocolException ex) {
                    MainLogger.getInstance(mContext).writeLog("PAGAMENTO POS ERRORE : VERIFICARE STATO STAMPANTE FISCALE");
                    // Dismissed here because onPostExecute does not dismiss it for this worker.
                    if (progress != null) progress.dismiss();
                    return new PaymentPosResult("KO", AxonMicrelecReplyPacketData.getErrors(ex.getReplyPacketData().getStatus()), "", 0, 0, 0);
                } catch (Exception ex) {
                    DebugLogger.getInstance().writeException(ex);
                    MainLogger.getInstance(mContext).writeLog("PAGAMENTO POS ERRORE : VERIFICARE STATO STAMPANTE FISCALE");
                    if (progress != null) progress.dismiss();
                    return new PaymentPosResult("KO", "Verificare lo stato della stampante fiscale riprovare", "", 0, 0, 0);
                } finally {
                    if (sf20Printer != null) {
                        sf20Printer.getInstance().disconnect();
                    }
                }
            }
            // Cents by rounding rather than truncating, so a product like 1249.9999… from 12.5
            // still gives 1250. The single-element array identifies the sale as point-of-sale
            // description, pipe, workstation description, pipe, device id.
            Pagamento.pagamentoPlus(Math.round(value * 100.0), new String[]{MobiPOSApplication.getPv(mContext).getDescrizione() + "|" + MobiPOSApplication.getPc(mContext).getDescrizione() + "|" + Utils.getDeviceId(mContext)}, output, mContext);

            MainLogger.getInstance(mContext).writeLog("RESULT ARGENTEA PAGAMENTO POS : " + output[0]);
            // Fields 2 to 5 are read below; a reply with fewer fields throws and ends in the outer
            // catch as a KO.
            String[] result = output[0].split(";");

            if (progress != null) progress.dismiss();

            // A KO in field 3 is the library's own error (no answer from the terminal); its message
            // is field 4.
            if (result[3].equalsIgnoreCase("KO"))
                return new PaymentPosResult(result[3], result[4], !StringUtils.isEmpty(result[5]) ? result[5] : "\n", 0, posCf.getCopie(), value);
            else {
                String resultPayment = "OK";
                // The terminal's outcome is field 2: a KO there is a refusal, its text in field 3.
                if (result[2].equalsIgnoreCase("KO"))
                    resultPayment = "KO";
                // Both outcomes take the message from field 3 and the receipt from field 5, with
                // "\n" when the receipt is empty.
                return new PaymentPosResult(resultPayment, result[3], !StringUtils.isEmpty(result[5]) ? result[5] : "\n", 0, posCf.getCopie(), value);
            }
        } catch (Exception e) {
            // Dismissed here too, since the failure skips the dismissal above.
            if (progress != null) progress.dismiss();
            DebugLogger.getInstance().writeException(e);
            return new PaymentPosResult("KO", mContext.getString(R.string.errorConfigurationReSync), "\n", 0, 0, 0);
        }
    }
}
