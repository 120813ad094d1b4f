/*
 * Runs a meal-ticket payment through the payment library's paymentBPE in the background and
 * reports the outcome to a PosController listener. When a receipt is configured and the printer is
 * an Axon fiscal one, doInBackground checks the printer first and aborts on failure. The
 * semicolon-separated reply carries a list of ticket cuts. This worker sums that list into a
 * ticket count and a total, and reports the total as the paid amount instead of the requested
 * value. onPostExecute dismisses the dialog and maps the result string to the complete, cancel or
 * error callback.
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

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class PagamentoTicketWorker extends AsyncTask<Void, Void, PaymentPosResult> {
    private final Context mContext;
    private final ModelPrinter modelPrinter;
    private final ArgenteaCF posCF;
    private final CustomProgressDialog progress;
    /**
     * Requested amount in currency units. It is sent as cents, while a successful result carries
     * the sum of the tickets actually read.
     */
    private final double value;
    private final PosController.PagamentoListner pagamentoListner;

    public PagamentoTicketWorker(Context mContext, ModelPrinter modelPrinter, ArgenteaCF posCF, CustomProgressDialog progress, double value, PosController.PagamentoListner pagamentoListner) {
        this.mContext = mContext;
        this.value = value;
        this.progress = progress;
        this.pagamentoListner = pagamentoListner;
        this.modelPrinter = modelPrinter;
        this.posCF = posCF;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Runs on the UI thread; the dialog is closed before the listener is called.
     */
    @Override
    protected void onPostExecute(PaymentPosResult paymentPosResult) {
        super.onPostExecute(paymentPosResult);
        if (progress != null)
            progress.dismiss();
        // A null result is reported as an unreadable response with the last flag set to true.
        if (paymentPosResult == null) {
            pagamentoListner.ErrorPagamento(mContext.getString(R.string.errorReadResponse), "", true);
            return;
        }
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
            if (posCF.stampaRicevuta() && modelPrinter.isFiscalAxon()) {
                // Stays null if the constructor throws, so only a created printer is disconnected.
                SF20Printer sf20Printer = null;
                try {
                    sf20Printer = new SF20Printer(mContext, modelPrinter);
                    sf20Printer.instanceAxon();
                    sf20Printer.getInstance().checkPrinterStatus();
                } catch (AxonMicrelecProtocolException ex) {
                    MainLogger.getInstance(mContext).writeLog("PAGAMENTO POS ERRORE : VERIFICARE STATO STAMPANTE FISCALE");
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


            // Amount in cents via two-decimal formatting in the Italian locale with the comma
            // removed, e.g. 8.0 becomes "8,00" then 800, whatever the device locale.
            long lMonto = Long.parseLong(String.format(Locale.ITALIAN, "%.2f", value).replace(",", ""));
            // Unlike the card worker, the identification string uses the point-of-sale and
            // workstation ids, not their descriptions.
            Pagamento.paymentBPE(lMonto, new String[]{MobiPOSApplication.getPv(mContext).getId() + "|" + MobiPOSApplication.getPc(mContext).getId() + "|" + Utils.getDeviceId(mContext)}, output);
            MainLogger.getInstance(mContext).writeLog("RESULT ARGENTEA TICKET POS : " + output[0]);
            // Field 0 holds the state, 1 the message, 2 the ticket list and 5 the receipt.
            String[] result = output[0].split(";");

            // Refused: message from field 1 and an empty receipt.
            if (result[0].equalsIgnoreCase("KO")) {
                return new PaymentPosResult(result[0], result[1], "", 0, posCF.getCopie(), value);
            } else {
                String resultPayment = "OK";
                if (result[0].equalsIgnoreCase("KO"))
                    resultPayment = "KO_CANCELLED";

                // Running totals over the ticket list: the number of tickets and their value in
                // currency units.
                double totaleStoppini = 0f;
                int quantita = 0;

                // Formato: numero di tagli, poi coppie quantita|valore in centesimi
                String[] tickets = result[2].split("\\|");
                try {
                    int size = Integer.parseInt(tickets[0]);
                    // The bound size*2 visits exactly size pairs; a size of 0 leaves both totals
                    // at zero.
                    for (int index = 1; index < (size * 2); index += 2) {
                        int qty = Integer.parseInt(tickets[index]);
                        quantita += qty;
                        double price = Double.parseDouble(tickets[index + 1]);
                        totaleStoppini += (price / 100.0) * qty;
                    }
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
                // The ticket count and summed total go where the other workers put 0 and the
                // requested value; the receipt defaults to "\n" when empty.
                return new PaymentPosResult(resultPayment, result[1], StringUtils.isEmpty(result[5]) ? "\n" : result[5], quantita, posCF.getCopie(), totaleStoppini);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // Unlike the other failure paths, this one keeps the requested value as the amount.
            return new PaymentPosResult("KO", mContext.getString(R.string.errorConfigurationReSync), "\n", 0, 0, value);
        }
    }
}
