/*
 * Sends a payment of a given amount to an electronic payment terminal through
 * PagamentoElettronic17 and reports the outcome to a PosController.PagamentoListner. When receipt
 * printing is on and the printer is an Axon fiscal model, doInBackground first checks that
 * printer. If the check fails, it returns a built COMPLETWERR response instead of contacting the
 * terminal. onPostExecute dismisses the caller's progress dialog and maps the status and error
 * code to at most one listener call: complete, cancel or error. A null response, from an exception
 * in doInBackground, becomes an error with the read-response message.
 */
package it.brasabex.mobipos.workers.epayments.library17;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.eletronicpayment.protocol17.PagamentoElettronic17;
import it.brasabex.eletronicpayment.protocol17.evalue.ErrorCode;
import it.brasabex.eletronicpayment.protocol17.evalue.OperationCode;
import it.brasabex.eletronicpayment.protocol17.evalue.TranctionStatus;
import it.brasabex.eletronicpayment.protocol17.models.EletronicConfiguration;
import it.brasabex.eletronicpayment.protocol17.models.EletronicResponse;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.PosController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.configurazione.pos.EPay17;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Precision;

import java.math.BigDecimal;
import java.util.Locale;

public class Pagamento17PosWorker extends AsyncTask<Void, Void, EletronicResponse> {

    private final Context mContext;
    /**
     * Supplied by the caller and may be null. This task never shows it, since onPreExecute is
     * empty, and only dismisses it when done.
     */
    private final CustomProgressDialog progressDialog;
    private final PagamentoElettronic17 pagamentoPos;
    private final PosController.PagamentoListner pagamentoListner;
    private final EPay17 ePay17;
    private final ModelPrinter printer;
    /**
     * The amount is rounded and formatted only when sent to the terminal. The listener receives
     * this unrounded value in CompletePagamento.
     */
    private final double value;

    public Pagamento17PosWorker(Context mContext, EPay17 ePay17, ModelPrinter printer, CustomProgressDialog progressDialog, double value, PosController.PagamentoListner pagamentoListner) {
        this.mContext = mContext;
        this.value = value;
        this.progressDialog = progressDialog;
        this.ePay17 = ePay17;
        this.pagamentoListner = pagamentoListner;
        this.printer = printer;
        EletronicConfiguration config = new EletronicConfiguration(ePay17.getIp(), ePay17.getPorta(), ePay17.getIdDev(), ePay17.getIdCassa());
        config.setTimeoutComando(65);
        this.pagamentoPos = new PagamentoElettronic17(config, MainLogger.getInstance(mContext));
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(EletronicResponse response) {
        super.onPostExecute(response);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (response == null) {
            pagamentoListner.ErrorPagamento(mContext.getString(R.string.errorReadResponse), "", false);
            return;
        }
        switch (response.getStatus()) {
            case COMPLETE:
                // The listener gets the amount and a result carrying the terminal receipt and the
                // configured copy count from EPay17.
                pagamentoListner.CompletePagamento(value, new PaymentPosResult("OK", "OK", response.getRicevutaPOS(), 0, ePay17.getCopie(), value));
                break;
            case COMPLETWERR:
                switch (response.getErrorCode()) {
                    case ANNULLATA:
                        // A cancelled operation reaches the listener as a cancel with no detail
                        // rather than as an error.
                        pagamentoListner.CancelPagamento(null);
                        break;
                    case NEGATA:
                        // Only a refused payment passes true as the third argument; every other
                        // error path here passes false.
                        pagamentoListner.ErrorPagamento(mContext.getString(R.string.operationReject), "\n" + response.getRipostaTxt(), true);
                        break;
                    case ERR_GENERIC:
                        // This is also where a failed printer check ends up, because
                        // doInBackground builds that response with ERR_GENERIC and the printer
                        // error text as reply text.
                        pagamentoListner.ErrorPagamento(mContext.getString(R.string.errorGenericMsg, response.getRipostaTxt()), "\n" + response.getRipostaTxt(), false);
                        break;
                    default:
                        // Other error codes pass the terminal's transaction error text and reply
                        // text through unchanged.
                        pagamentoListner.ErrorPagamento(response.getErrTransazione(), response.getRipostaTxt(), false);
                        break;
                }
                break;
        }
    }

    @Override
    protected EletronicResponse doInBackground(Void... params) {
        try {

            if (ePay17.stampaRicevuta()) {
                // Only an Axon fiscal printer is checked. Other printer types, or a disabled
                // receipt, go straight to the payment.
                if (printer.isFiscalAxon()) {
                    SF20Printer printerAxon = null;
                    try {
                        printerAxon = new SF20Printer(mContext, printer);
                        printerAxon.instanceAxon();
                        // A failed status check raises AxonMicrelecProtocolException.
                        // AxonMicrelecReplyPacketData.getErrors turns its reply packet status into
                        // text, and that text fills both message fields of the returned response.
                        printerAxon.getInstance().checkPrinterStatus();
                    } catch (AxonMicrelecProtocolException p) {
                        MainLogger.getInstance(mContext).writeLog("PAGAMENTO POS ERRORE : VERIFICARE STATO STAMPANTE FISCALE");
                        return new EletronicResponse(TranctionStatus.COMPLETWERR, OperationCode.PAGAMENTO, ErrorCode.ERR_GENERIC, AxonMicrelecReplyPacketData.getErrors(p.getReplyPacketData().getStatus())
                                , AxonMicrelecReplyPacketData.getErrors(p.getReplyPacketData().getStatus()), "", "", "");
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                        MainLogger.getInstance(mContext).writeLog("PAGAMENTO POS ERRORE : VERIFICARE STATO STAMPANTE FISCALE");
                        return new EletronicResponse(TranctionStatus.COMPLETWERR, OperationCode.PAGAMENTO, ErrorCode.ERR_GENERIC, mContext.getString(R.string.checkConnectionFiscal)
                                , mContext.getString(R.string.checkConnectionFiscal), "", "", "");
                    } finally {
                        // Disconnects whether the check passed or failed. This is skipped when the
                        // SF20Printer constructor itself threw, since the variable is still null.
                        if (printerAxon != null)
                            printerAxon.getInstance().disconnect();
                    }
                }
            }
            // Rounded half-up to two decimals before formatting; 12.345 becomes "12,35". The
            // Italian locale gives the comma the terminal library reads, whatever the device locale.
            String val = String.format(Locale.ITALIAN, "%.2f", Precision.round(value, 2, BigDecimal.ROUND_HALF_UP));
            // The receipt flag is passed to the terminal. An exception here or above is logged and
            // the task returns null.
            return pagamentoPos.pagamento(val, ePay17.stampaRicevuta());

        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }
}
