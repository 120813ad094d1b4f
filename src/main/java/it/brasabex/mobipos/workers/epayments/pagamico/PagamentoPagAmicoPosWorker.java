/*
 * Runs a card payment on a networked payment terminal in the background and reports the outcome to
 * a payment listener. onPreExecute builds the protocol client from the configured IP and port, and
 * wires the progress dialog's cancel button to send a cancel request. doInBackground first checks
 * the fiscal printer when receipts are to be printed, then sends the payment and updates the
 * dialog through the state callbacks. onPostExecute turns the result type into a complete or error
 * call on the listener. The pagAmico field is shared by all three phases, so it must be created in
 * onPreExecute, which AsyncTask runs before doInBackground.
 */
package it.brasabex.mobipos.workers.epayments.pagamico;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.PosController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.loggers.drawer.PagaAmicoLogger;
import it.brasabex.mobipos.models.configurazione.pos.PagAmicoPos;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.pagaamicolibrary.interfaces.IUpdateState;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultAbstract;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultAnnullo;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultIncassoPos;
import it.brasabex.pagaamicolibrary.protocol.PagAmico;
import it.brasabex.utilslibrary.Precision;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import java.math.BigDecimal;

public class PagamentoPagAmicoPosWorker extends AsyncTask<Void, Void, PagAmicoResultAbstract> {
    private final PagAmicoPos cfPag;
    private final double value;
    private final Context mContext;
    private final CustomProgressDialog customProgressDialog;
    private final ModelPrinter printer;
    private final PosController.PagamentoListner pagamentoListner;
    /**
     * Thread pool used only by the cancel button, so a cancel request can be sent while the task's
     * own background thread is blocked inside pagamentoPos.
     */
    private final ExecutorService executor;
    /**
     * Created on the UI thread in onPreExecute and then used both by the background payment and by
     * the cancel request on the executor.
     */
    private PagAmico pagAmico;

    public PagamentoPagAmicoPosWorker(Context mContext, PagAmicoPos cfPag, ModelPrinter printer, double value, CustomProgressDialog customProgressDialog, PosController.PagamentoListner pagamentoListner) {
        this.mContext = mContext;
        this.value = value;
        this.customProgressDialog = customProgressDialog;
        this.printer = printer;
        this.cfPag = cfPag;
        this.pagamentoListner = pagamentoListner;
        this.executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
    }

    @Override
    protected void onPreExecute() {
        pagAmico = new PagAmico(this.cfPag.getIp(), this.cfPag.getPorta(), PagaAmicoLogger.getInstance(this.mContext));
        // The button disables itself before submitting, so repeated taps during one payment do not
        // queue further cancel requests.
        customProgressDialog.setActionButton(mContext.getResources().getString(R.string.cancel), view -> {
            customProgressDialog.disableActionButton();
            executor.submit(() -> {
                try {
                    PagaAmicoLogger.getInstance(mContext).writeLog(null, "Operazione Pagamento - Pagamento annullato");
                    pagAmico.annulloPagamento();
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                    PagaAmicoLogger.getInstance(mContext).writeLog(null, "Operazione Pagamento - Pagamento annullato | EXCPETION " + e.getMessage());
                }
            });
        });
    }

    @Override
    protected void onPostExecute(PagAmicoResultAbstract result) {
        super.onPostExecute(result);
        if (this.customProgressDialog != null)
            this.customProgressDialog.dismiss();
        // Null comes from doInBackground when an exception was caught around the printer check or
        // the payment call, and is shown as a generic read error.
        if (result == null) {
            pagamentoListner.ErrorPagamento(mContext.getString(R.string.errorReadResponse), "", false);
            return;
        }

        if (result instanceof PagAmicoResultIncassoPos) {
            PagAmicoResultIncassoPos r = (PagAmicoResultIncassoPos) result;
            String receipt = "";
            // The receipt text is kept only when non-empty; otherwise the empty default stays.
            if (!r.getRicevuta().isEmpty()) {
                receipt = r.getRicevuta();
            }
            // A result code of 0 means the payment went through, and the configured number of
            // receipt copies is passed along with the amount.
            if (result.getResult() == 0) {
                pagamentoListner.CompletePagamento(value, new PaymentPosResult("OK", "OK", receipt, 0, cfPag.getCopie(), value));
                return;
            } else {
                // A rejected payment with no receipt text gets the transaction-rejected message
                // instead, so the listener always receives some detail.
                if (StringUtils.isEmpty(receipt)) {
                    receipt = mContext.getString(R.string.transactionReject);
                }
                pagamentoListner.ErrorPagamento(mContext.getString(R.string.errorInOperation), receipt, false);
                return;
            }
        }

        // A cancelled payment is reported through ErrorPagamento with the cancel message rather
        // than through a separate cancel callback.
        if (result instanceof PagAmicoResultAnnullo) {
            PagAmicoResultAnnullo r = (PagAmicoResultAnnullo) result;
            String receipt = "";
            if (!r.getRicevuta().isEmpty()) {
                receipt = r.getRicevuta();
            }
            pagamentoListner.ErrorPagamento(mContext.getString(R.string.operationCancel), receipt, false);
            return;
        }

        if (result instanceof PagamicoErrorAxon) {
            pagamentoListner.ErrorPagamento(mContext.getString(R.string.checkConnectionFiscal), "", false);
            return;
        }
        // Any other result subtype falls through to the generic read error.
        pagamentoListner.ErrorPagamento(mContext.getString(R.string.errorReadResponse), "", false);
    }

    @Override
    protected PagAmicoResultAbstract doInBackground(Void... voids) {
        try {
            // The printer check runs only when receipts are printed on a fiscal Axon printer; an
            // exception escaping the inner handling, including one from the disconnect in finally,
            // reaches the outer catch and yields null.
            if (cfPag.stampaRicevuta() && this.printer.isFiscalAxon()) {
                //VERIFICO STATO STAMPANTE
                SF20Printer printer = null;
                try {
                    printer = new SF20Printer(mContext, this.printer);
                    printer.instanceAxon();
                    // A failed setup or status check returns before pagamentoPos is called, so no
                    // payment is started while the fiscal printer is not ready.
                    printer.getInstance().checkPrinterStatus();
                } catch (AxonMicrelecProtocolException protocolException) {
                    //NOTICE: STAMPANTE NON PRONTA INTERROMPO IL FLUSSO
                    MainLogger.getInstance(mContext).writeLog("PAGAMENTO POS ERRORE : VERIFICARE STATO STAMPANTE FISCALE");
                    return new PagamicoErrorAxon();
                } catch (Exception e) {
                    //NOTICE: STAMPANTE NON PRONTA INTERROMPO IL FLUSSO
                    DebugLogger.getInstance().writeException(e);
                    MainLogger.getInstance(mContext).writeLog("PAGAMENTO POS ERRORE : VERIFICARE STATO STAMPANTE FISCALE");
                    return new PagamicoErrorAxon();
                } finally {
                    // The printer connection is released on success as well, before the payment
                    // begins; the null check covers a constructor that threw.
                    if (printer != null) {
                        printer.getInstance().disconnect();
                    }
                }
            }
        } catch (Exception exception) {
            DebugLogger.getInstance().writeException(exception);
            pagAmico.disconnect();
            return null;
        }

        try {
            // The amount is rounded to 2 decimals half up before sending, for example 12.345
            // becomes 12.35 under half-up.
            return pagAmico.pagamentoPos(Precision.round(this.value, 2, BigDecimal.ROUND_HALF_UP), new IUpdateState() {
                @Override
                public void StartOperation() {
                    ((Activity) mContext).runOnUiThread(() -> customProgressDialog.setMessage(R.string.loadingPaymentPos));
                }

                @Override
                public void UpdateStateOperation() {

                }

                // Once the operation is stopping, the cancel button is disabled because a further
                // cancel request has nothing left to act on.
                @Override
                public void StoppedOperation() {
                    ((Activity) mContext).runOnUiThread(() -> {
                        customProgressDialog.setMessage(R.string.loadingCancelOperation);
                        customProgressDialog.disableActionButton();
                    });
                }
            });
        } catch (Exception exception) {
            DebugLogger.getInstance().writeException(exception);
            // The terminal connection is closed only on failure here, and null is returned so
            // onPostExecute shows the read error.
            pagAmico.disconnect();
            return null;
        }
    }

    /**
     * Marker result returned when the printer check fails; only its type is checked in
     * onPostExecute. Its code of 0 is never read as success, because the IncassoPos branch does
     * not match it.
     */
    private static class PagamicoErrorAxon extends PagAmicoResultAbstract {
        public PagamicoErrorAxon() throws JSONException {
            super(new JSONObject(), 0, "");
        }
    }
}
