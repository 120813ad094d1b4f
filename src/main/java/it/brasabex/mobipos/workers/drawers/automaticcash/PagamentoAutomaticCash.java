/*
 * Runs an automatic cash payment for a fixed total as an AsyncTask: onPreExecute wires a progress
 * dialog with cancel and, optionally, complete buttons; doInBackground first checks an Axon fiscal
 * printer when one is configured and then starts the payment on the cash machine; onPostExecute
 * turns the final machine response into one listener call. The button handlers run machine
 * requests on a cached thread pool and post their error dialogs back through a Handler. The
 * transaction code, written by the StartPagamento callback and read by those handlers, is the
 * state that ties the cancel and complete requests to the running payment.
 */
package it.brasabex.mobipos.workers.drawers.automaticcash;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import it.brasabex.automaticcash.protocol.AutomaticCash;
import it.brasabex.automaticcash.protocol.interfaces.IPayment;
import it.brasabex.automaticcash.protocol.models.ACTraduce;
import it.brasabex.automaticcash.protocol.models.DettaglioPagamento;
import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;
import it.brasabex.automaticcash.protocol.models.response.AcResPagamentoAnnulla;
import it.brasabex.automaticcash.protocol.models.response.AcResPagamentoStart;
import it.brasabex.automaticcash.protocol.models.response.polling.AcResPagamentoPoll;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.CassettoController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.TypeOperationStampaDrawer;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.loggers.drawer.AutomaticCashLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.configurazione.drawer.AbstractDrawerConfiguration;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.drawers.StampaInfoDrawerWorker;
import it.brasabex.utilslibrary.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class PagamentoAutomaticCash extends AsyncTask<Void, Void, ACBasicResponse> {

    /**
     * Non-empty only when the fiscal printer check failed; onPostExecute tests it before anything
     * else, even if the task was cancelled.
     */
    private String errorStampante;
    private final Context mContext;
    private final double totale;
    private final AutomaticCash cashRegister;
    private final Handler btHander;
    private final PuntoCassa pc;
    private final CassettoController.PagamentoListner interfacciaCassetto;
    private final boolean completeOperazione;
    private final ProgressCustomDialogCassetto progressDialogCassetto;
    private final ExecutorService executor;
    private final Cassiere cassiere;
    /**
     * Stays empty until the machine reports the transaction through StartPagamento, which is why
     * both buttons start disabled.
     */
    private String transaction;

    public PagamentoAutomaticCash(Context mContext, double totale, Cassiere cassiere, CassettoController.PagamentoListner interfacciaCassetto, ProgressCustomDialogCassetto progressDialogCassetto) {
        this(mContext, totale, cassiere, interfacciaCassetto, progressDialogCassetto, false);
    }

    /**
     * Reads the drawer configuration of the point of sale with id 0 to get the machine IP. The
     * Handler created here is bound to the looper of the constructing thread, so the task must be
     * built on a thread with a looper (normally the UI thread) for the posted error dialogs to run
     * there.
     */
    public PagamentoAutomaticCash(Context mContext, double totale, Cassiere cassiere, CassettoController.PagamentoListner interfacciaCassetto, ProgressCustomDialogCassetto progressDialogCassetto, boolean completeOperazione) {
        this.mContext = mContext;
        this.totale = totale;
        this.btHander = new Handler();
        this.interfacciaCassetto = interfacciaCassetto;
        this.progressDialogCassetto = progressDialogCassetto;
        this.executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
        this.pc = DBHandler.getInstance(mContext).getPuntoCassa(0);
        AbstractDrawerConfiguration cfg = pc.getDrawerConfiguration();
        this.completeOperazione = completeOperazione;
        this.cassiere = cassiere;

        this.cashRegister = new AutomaticCash(cfg.getIp());

        transaction = "";
        errorStampante = "";
    }

    @Override
    protected void onPreExecute() {
        if (!isCancelled()) {
            progressDialogCassetto.setTitle(R.string.insertPaymentDrawer);
            // The cancel request runs on the executor because it is a network call; the button is
            // disabled first so a second tap cannot send a duplicate request while one is pending.
            progressDialogCassetto.setBtOperation1(R.string.annullaOp, view -> {
                progressDialogCassetto.setBtOperation1Enable(false);
                executor.submit(() -> {
                    try {
                        AutomaticCashLogger.getInstance(mContext).writeLog(cassiere,"AutomaticCash - Pagamento -  Pagamento annullato");

                        ACBasicResponse response = cashRegister.annullaPagamento(cassiere.getNominativo(), transaction);
                        // A null response or any req_status other than 1 counts as a failed
                        // cancel; the user is then asked whether to abort anyway.
                        if (response == null || response.getReq_status() != 1)
                            btHander.post(() -> {
                                AutomaticCashLogger.getInstance(mContext).writeLog(cassiere,"AutomaticCash - Pagamento -  Pagamento annullato: " + ((response != null) ? response.toString() : "null"));

                                progressDialogCassetto.setFindError(true);
                                ConfirmDialog dialogAnnulla = new ConfirmDialog(mContext, R.string.warning, R.string.drawerInErrorCancelOp);
                                dialogAnnulla.setPositiveButton(R.string.annullaOp, view1 -> {
                                    // If coins were already inserted, a hardware-error slip with
                                    // the inserted amount and transaction number is printed before
                                    // the payment is reported cancelled.
                                    if (progressDialogCassetto.getTotalAmountInserted() > 0)
                                        new StampaInfoDrawerWorker(mContext, progressDialogCassetto.getTotalAmountInserted(), progressDialogCassetto.getNumtransaction(), TypeOperationStampaDrawer.ERRHARDWARE).execute();
                                    interfacciaCassetto.CancelPagamento();
                                });
                                // Declining re-enables the cancel button so the user can retry.
                                dialogAnnulla.setNegativeButton(R.string.no, view1 -> progressDialogCassetto.setBtOperation1Enable(true));
                                dialogAnnulla.show();
                            });
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                });
            });
            if (completeOperazione) {
                // Completes the operation with what has been inserted so far, by sending the
                // cancel request with the extra argument 1.
                progressDialogCassetto.setBtOperation2(R.string.completeOperation, view -> {
                    progressDialogCassetto.setBtOperation2Enable(false);
                    executor.submit(() -> {
                        try {
                            AutomaticCashLogger.getInstance(mContext).writeLog(cassiere,"AutomaticCash - Pagamento -  Completa Operazione");

                            // With nothing inserted there is nothing to complete, so the tap is
                            // forwarded to the cancel button's handler on the UI thread.
                            if (progressDialogCassetto.getTotalAmountInserted() <= 0) {
                                btHander.post(progressDialogCassetto::performClickButton1);
                                return;
                            }
                            ACBasicResponse response = cashRegister.annullaPagamento(cassiere.getNominativo(), transaction, 1);
                            if (response == null || response.getReq_status() != 1) {
                                btHander.post(() -> {
                                    AutomaticCashLogger.getInstance(mContext).writeLog(cassiere,"AutomaticCash - Pagamento -  Completa Operazione: " + ((response != null) ? response.toString() : "null"));

                                    progressDialogCassetto.setFindError(true);
                                    ConfirmDialog conf = new ConfirmDialog(mContext, R.string.warning, R.string.drawerInErrorCancelOp);
                                    conf.setPositiveButton(R.string.annullaOp, view2 -> {
                                        if (progressDialogCassetto.getTotalAmountInserted() > 0)
                                            new StampaInfoDrawerWorker(mContext, progressDialogCassetto.getTotalAmountInserted(), progressDialogCassetto.getNumtransaction(), TypeOperationStampaDrawer.ERRHARDWARE).execute();
                                        interfacciaCassetto.CancelPagamento();
                                    });
                                    // Declining re-enables only the complete button, leaving the
                                    // cancel button as it was.
                                    conf.setNegativeButton(R.string.no, view1 -> progressDialogCassetto.setBtOperation2Enable(true));
                                    conf.show();
                                });
                            }

                        } catch (Exception e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                    });
                });
            }
            progressDialogCassetto.show();
            // Both buttons stay disabled until StartPagamento supplies a transaction code, so no
            // cancel or complete request can be sent with an empty transaction.
            progressDialogCassetto.setBtOperation1Enable(false);
            progressDialogCassetto.setBtOperation2Enable(false);
        }
    }

    @Override
    protected ACBasicResponse doInBackground(Void... view) {
        // A model id of 0 means no fiscal printer is set up and the status check is skipped; for
        // any other id, only the AXONSF20 and AXONDCRFISCAL models are checked.
        if (pc.getIdModelloEcr() != 0) {
            SF20Printer printer = null;
            ModelloEcr modelloEcr = ModelloEcr.getModelloByID(pc.getIdModelloEcr());
            try {
                if (modelloEcr.equals(ModelloEcr.AXONSF20) || modelloEcr.equals(ModelloEcr.AXONDCRFISCAL)) {
                    printer = new SF20Printer(mContext, modelloEcr, pc.getIpAddress());
                    printer.instanceAxon();
                    printer.getInstance().checkPrinterStatus();
                }
            } catch (AxonMicrelecProtocolException e) {
                MainLogger.getInstance(mContext).writeLog("PAGAMENTO CASSETTO ERRORE : VERIFICARE STATO STAMPANTE FISCALE : " + AxonMicrelecReplyPacketData.getErrors(e.getReplyPacketData().getStatus()));
                errorStampante = AxonMicrelecReplyPacketData.getErrors(e.getReplyPacketData().getStatus());
                // Returning null with errorStampante set makes onPostExecute report the printer
                // error instead of a machine error, and the payment is never started.
                return null;
            } catch (Exception e1) {
                DebugLogger.getInstance().writeException(e1);
                MainLogger.getInstance(mContext).writeLog("PAGAMENTO CASSETTO ERRORE : VERIFICARE STATO STAMPANTE FISCALE : NULL ");
                errorStampante = mContext.getString(R.string.checkConnectionFiscal);
                return null;
            } finally {
                // The printer connection is closed on every path, including the early returns from
                // the catch blocks.
                if (printer != null)
                    printer.getInstance().disconnect();
            }
        }
        try {
            // The machine callbacks arrive off the UI thread, so each dialog change is routed
            // through runOnUiThread; this requires mContext to be an Activity. The response
            // returned here is what onPostExecute classifies.
            return cashRegister.pagamento(totale, cassiere.getNominativo(), new IPayment() {
                @Override
                public void StartPagamento(String transactioN) {
                    transaction = transactioN;
                    ((Activity) mContext).runOnUiThread(() -> {
                        progressDialogCassetto.setBtOperation1Enable(true);
                        // The complete button is enabled only when the task was created with
                        // completeOperazione set.
                        progressDialogCassetto.setBtOperation2Enable(completeOperazione);
                    });
                }

                @Override
                public void UpdatePagamento(double importo) {
                    ((Activity) mContext).runOnUiThread(() -> progressDialogCassetto.updateTotaleMonete(importo));
                }
            });
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        // Any exception from the payment call ends with null, which onPostExecute reports as an
        // unreadable response.
        return null;
    }

    @Override
    protected void onPostExecute(ACBasicResponse acBasicResponse) {
        if (!StringUtils.isEmpty(errorStampante)) {
            interfacciaCassetto.ErrorPagamento(errorStampante, DialogType.ERROR, true);
            return;
        }
        if (!isCancelled()) {
            if (acBasicResponse != null) {
                // The response type decides the outcome: a start response means the transaction
                // could not begin, a poll response carries the final payment state, and a cancel
                // response means the transaction failed.
                AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - Pagamento : " + acBasicResponse.getTipo() + "|" + acBasicResponse.getMess() + "|" + acBasicResponse.getReq_status());

                if (acBasicResponse instanceof AcResPagamentoStart) {
                    interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.errorStartTransaction, ACTraduce.traudceMess(acBasicResponse.getMess())), DialogType.ERROR, false);
                } else if (acBasicResponse instanceof AcResPagamentoPoll) {
                    AcResPagamentoPoll pagamentoPoll = (AcResPagamentoPoll) acBasicResponse;
                    // A poll response is final only when the payment is no longer in progress and
                    // req_status is 1; otherwise it is reported as a machine error with the
                    // machine's message.
                    if (!pagamentoPoll.isInCorso() && acBasicResponse.getReq_status() == 1) {
                        DettaglioPagamento stato = pagamentoPoll.getDettaglioPagamento();
                        switch (stato.getStato()) {
                            case PENDING:
                                interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.drawerPending), DialogType.WARNING, false);
                                break;
                            case PARTIAL:
                            case COMPLETED:
                            case NOTCOMPLED:
                                // Partial, completed and not-completed payments all report the
                                // inserted amount and the result of Utils.substract on (inserted
                                // minus total) and the machine's change; for example, with a total
                                // of 10 and 20 inserted, the first operand is 10.
                                interfacciaCassetto.CompletePagamento(stato.getImportoIserito(), Utils.substract((stato.getImportoIserito() - totale), stato.getResto()));
                                break;
                            case RETURNED:
                            case DELETED:
                                interfacciaCassetto.CancelPagamento();
                                break;
                            default:
                                break;
                        }
                    } else {
                        interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.errorMachineDrawer, acBasicResponse.getMess()), DialogType.ERROR, false);
                    }
                } else if (acBasicResponse instanceof AcResPagamentoAnnulla) {
                    interfacciaCassetto.ErrorPagamento("Errore durante la transazione : \n" + ACTraduce.traudceMess(acBasicResponse.getMess()), DialogType.ERROR, false);
                }
                // The machine session is closed only after a non-null response; on a null response
                // no logout is sent.
                launchLogout();
            } else {
                AutomaticCashLogger.getInstance(mContext).writeLog(cassiere, "AutomaticCash - Pagamento : null" );

                interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.errorReadResponse), DialogType.ERROR, false);
            }
        }
    }

    /**
     * onPostExecute runs on the UI thread, so the logout network call is moved to its own thread;
     * a JSON failure is only logged.
     */
    private void launchLogout() {
        new Thread(() -> {
            try {
                cashRegister.logout(cassiere.getNominativo());
            } catch (JSONException e) {
                AutomaticCashLogger.getInstance(mContext).writeLog("AutomaticCash - LOGOUT : " + e.getMessage());
            }
        }).start();
    }
}
