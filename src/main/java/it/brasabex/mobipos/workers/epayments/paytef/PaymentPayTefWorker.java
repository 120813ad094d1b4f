/*
 * Adds a fiscal printer readiness check in front of a TEF payment run by the library worker, then
 * maps the response onto the payment listener. doInBackground checks the Axon printer when
 * receipts are enabled and, on failure, returns an error response with code -7 without starting
 * the payment; otherwise it hands over to the superclass. onPostExecute dismisses the dialog and
 * calls the listener's complete, cancel or error method depending on the response type and its
 * flags.
 */
package it.brasabex.mobipos.workers.epayments.paytef;

import android.content.Context;

import it.brasabex.eletronicpayment.paytef.results.PayTefResponse;
import it.brasabex.eletronicpayment.paytef.results.TefErrorResponse;
import it.brasabex.eletronicpayment.paytef.results.TefPoolResponse;
import it.brasabex.eletronicpayment.paytef.workers.StartTefPaymentWorker;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.PosController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.configurazione.pos.PayTef;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.utils.DebugLogger;

public class PaymentPayTefWorker extends StartTefPaymentWorker {
    private final Context mContext;
    private final PayTef payTef;
    private final CustomProgressDialog pd;
    private final PosController.PagamentoListner pagamentoListner;
    private final ModelPrinter printer;

    public PaymentPayTefWorker(Context mContext, PayTef payTef, ModelPrinter printer, CustomProgressDialog pd, double amount, String id, PosController.PagamentoListner pagamentoListner) {
        super(payTef, MainLogger.getInstance(mContext), amount, id);
        this.mContext = mContext;
        this.payTef = payTef;
        this.printer = printer;
        this.pd = pd;
        this.pagamentoListner = pagamentoListner;
    }

    @Override
    protected PayTefResponse doInBackground(Void... voids) {
        if (payTef.stampaRicevuta() && printer.isFiscalAxon()) {
            //VERIFICO STATO STAMPANTE
            SF20Printer printerAxon = null;
            try {
                printerAxon = new SF20Printer(mContext, printer);
                printerAxon.instanceAxon();
                printerAxon.getInstance().checkPrinterStatus();
            } catch (AxonMicrelecProtocolException protocolException) {
                //NOTICE: STAMPANTE NON PRONTA INTERROMPO IL FLUSSO
                MainLogger.getInstance(mContext).writeLog("PAGAMENTO POS ERRORE : VERIFICARE STATO STAMPANTE FISCALE");
                // For protocol errors the message is built from the status in the printer's reply
                // packet. Other exceptions use the generic fiscal connection message; both paths
                // use the same -7 code.
                return new TefErrorResponse(-7, AxonMicrelecReplyPacketData.getErrors(protocolException.getReplyPacketData().getStatus()));
            } catch (Exception e) {
                //NOTICE: STAMPANTE NON PRONTA INTERROMPO IL FLUSSO
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog("PAGAMENTO POS ERRORE : VERIFICARE STATO STAMPANTE FISCALE");
                return new TefErrorResponse(-7, mContext.getString(R.string.checkConnectionFiscal));
            } finally {
                // The connection is released even after a successful check, before the payment
                // starts; the null check covers a constructor that threw.
                if (printerAxon != null) {
                    printerAxon.getInstance().disconnect();
                }
            }
        }
        // The superclass performs the actual payment with the amount and id given to the
        // constructor.
        return super.doInBackground(voids);
    }

    @Override
    protected void onPostExecute(PayTefResponse payTefResponse) {
        // The superclass's post-processing runs first, then the dialog is dismissed and the
        // listener is notified.
        super.onPostExecute(payTefResponse);
        if (pd != null) pd.dismiss();
        if (payTefResponse == null) {
            pagamentoListner.ErrorPagamento(mContext.getString(R.string.errorReadResponse),"",false);
            return;
        }
        // Only error responses flagged with haveError take this branch. An HTTP 500 shows the
        // generic read error instead of the response's own message.
        if (payTefResponse instanceof TefErrorResponse && payTefResponse.haveError()) {
            if (payTefResponse.getHttpCode() == 500) {
                pagamentoListner.ErrorPagamento(mContext.getString(R.string.errorReadResponse),"",false);
                return;
            }

            pagamentoListner.ErrorPagamento(payTefResponse.getMessage(),"",false);
            return;
        }
        if (payTefResponse instanceof TefPoolResponse) {
            TefPoolResponse response = (TefPoolResponse) payTefResponse;
            // Of the finished responses, cancelled ones go to CancelPagamento; the rest complete
            // or fail depending on haveError. This is the only path that uses the cancel callback.
            if (response.isFinished()) {
                if (response.isCanceled()) {
                    pagamentoListner.CancelPagamento(mContext.getString(R.string.operationCancel));
                } else {
                    if (payTefResponse.haveError()) {
                        pagamentoListner.ErrorPagamento(payTefResponse.getMessage(),"",false);
                    } else {
                        // The amount comes from the superclass, and the receipt text and copy
                        // count from the response and configuration.
                        pagamentoListner.CompletePagamento(amount, new PaymentPosResult("OK", "OK", response.getRicevuta(), 0, payTef.getCopie(), amount));
                    }
                }
            }
            else {
                // A response that has not finished is treated as a failure and reported with its
                // own message.
                pagamentoListner.ErrorPagamento(payTefResponse.getMessage(),"",false);
            }
        } else {
            // Any response type other than the two handled above is reported as an error with the
            // response's message.
            pagamentoListner.ErrorPagamento(payTefResponse.getMessage(),"",false);
        }
    }
}
