/*
 * Runs a cash payment on a CIMA cash drawer as an Android AsyncTask and reports the outcome to a
 * CassettoController.PagamentoListner. onPreExecute asks the application's cimaController whether
 * a payment may start. If it may, onPreExecute sets up and shows the progress dialog with a cancel
 * button and, optionally, a complete button; both buttons send their drawer calls to a thread
 * pool. doInBackground repeats the launch check and checks the fiscal printer for two Axon models.
 * It then calls the drawer's blocking pagamento with callbacks that update the dialog, and reads
 * stock alert thresholds into alertCima. onPostExecute turns the printer error, a refused launch,
 * the threshold alerts and the drawer's status code into listener calls.
 */
package it.brasabex.mobipos.workers.drawers.cima;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import it.brasabex.cimalibrary.denomination.CimaDenomination;
import it.brasabex.cimalibrary.interfaces.IPayment;
import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.DeviceAlertResponse;
import it.brasabex.cimalibrary.model.response.PaymentOperationStatus;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.CimaDrawer;
import it.brasabex.cimalibrary.protocol.DefinationProtocol;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.CassettoController;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.drawer.DrawerInventoryDialog;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.TypeOperationStampaDrawer;
import it.brasabex.mobipos.evalue.ValigiaType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.loggers.drawer.CimaLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.configurazione.drawer.CimaConfiguration;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.drawers.StampaInfoDrawerWorker;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

/**
 * A null result means the drawer gave no usable response: the launch was refused on the recheck,
 * the printer check failed, or pagamento threw.
 */
public class PagamentoCima extends AsyncTask<Void, Void, ApiResponse<DefaultResponse>> {

    private final CimaDrawer cashRegister;

    private final ProgressCustomDialogCassetto progressDialogCassetto;

    private final Context mContext;

    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that builds the task; executor threads use it to open their error dialogs there.
     */
    private final Handler btHander;

    private final Cassiere cassiere;

    private final double totale;

    /**
     * Starts empty and is replaced only by the counting list from a threshold check; a non-empty
     * list makes onPostExecute show the threshold popup.
     */
    private List<CimaDenomination> alertCima;

    private final CassettoController.PagamentoListner interfacciaCassetto;

    /**
     * Cached pool for the cancel and complete drawer calls, so they run off the UI thread while
     * doInBackground is still blocked inside pagamento.
     */
    private final ExecutorService executor;

    private final boolean completeOperazione;

    /**
     * Empty means no printer error; any text here takes priority over every other outcome in
     * onPostExecute.
     */
    private String errorStampante;

    /**
     * Both are written and read on different threads. cancelOperation becomes true only after
     * cancellaPamento returns without throwing, and it turns a COMPLETED status into a
     * cancellation. excutable holds the launch decision from onPreExecute.
     */
    private volatile boolean cancelOperation, excutable;

    public PagamentoCima(Context mContext, Cassiere cassiere, CimaConfiguration configuration, double totale, CassettoController.PagamentoListner interfacciaCassetto, ProgressCustomDialogCassetto progressCassetto) {
        // Uses false for completeOperazione, so no complete button is offered.
        this(mContext, cassiere, configuration, totale, interfacciaCassetto, progressCassetto, false);
    }

    public PagamentoCima(Context mContext, Cassiere cassiere, CimaConfiguration configuration, double totale, CassettoController.PagamentoListner interfacciaCassetto, ProgressCustomDialogCassetto progressCassetto, boolean completeOperazione) {
        this.mContext = mContext;
        this.totale = totale;
        this.btHander = new Handler();
        this.interfacciaCassetto = interfacciaCassetto;
        this.progressDialogCassetto = progressCassetto;
        executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
        this.completeOperazione = completeOperazione;
        errorStampante = "";
        cancelOperation = false;
        this.cassiere = cassiere;
        // The cashier id is passed as a string and, with the configured IP and app id, identifies
        // this client to the drawer.
        this.cashRegister = new CimaDrawer(mContext, configuration.getIp(), String.valueOf(cassiere.getId()), configuration.getAppId());
        this.alertCima = new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        // Stored so the same decision drives the dialog setup, doInBackground and the
        // refused-launch branch of onPostExecute.
        excutable = MobiPOSApplication.cimaController.launchPayment();
        if (!isCancelled() && excutable) {
            progressDialogCassetto.setTitle(R.string.insertPaymentDrawer);
            // Both buttons are disabled first, so a second press cannot send another call while
            // one is in progress. If the cancel call throws, a dialog on the handler's thread
            // offers to abandon the payment or to re-enable the buttons.
            progressDialogCassetto.setBtOperation1(mContext.getString(R.string.annullaOp), view -> {
                progressDialogCassetto.setBtOperation2Enable(false);
                progressDialogCassetto.setBtOperation1Enable(false);
                executor.submit(() -> {
                    try {
                        CimaLogger.getInstance(mContext).writeLog(null, "Operazione Pagamento - Pagamento annullato");
                        cashRegister.cancellaPamento();
                        // Set only after the drawer accepts the cancel, so a failed cancel leaves
                        // the payment to be judged by its normal status.
                        cancelOperation = true;
                    } catch (Exception ex) {
                        DebugLogger.getInstance().writeException(ex);
                        btHander.post(() -> {
                            CimaLogger.getInstance(mContext).writeLog(null, "Operazione Pagamento - Errore annullamento pagamento");
                            progressDialogCassetto.setFindError(true);
                            ConfirmDialog cd = new ConfirmDialog(mContext, R.string.warning, R.string.drawerBusy);
                            cd.setPositiveButton(R.string.annullaOp, v -> {
                                // The hardware-error info receipt is printed only when some money
                                // was already inserted; with zero inserted, the payment is only
                                // cancelled.
                                if (progressDialogCassetto.getTotalAmountInserted() > 0) {
                                    new StampaInfoDrawerWorker(mContext, progressDialogCassetto.getTotalAmountInserted(), progressDialogCassetto.getNumtransaction(), TypeOperationStampaDrawer.ERRHARDWARE).execute();
                                }
                                interfacciaCassetto.CancelPagamento();
                            });
                            cd.setNegativeButton(R.string.no, v -> {
                                progressDialogCassetto.setBtOperation2Enable(true);
                                progressDialogCassetto.setBtOperation1Enable(true);
                            });
                            cd.show();
                        });
                    }
                });
            });
            // The complete button exists only for tasks built with completeOperazione true.
            if (completeOperazione) {
                progressDialogCassetto.setBtOperation2(mContext.getResources().getString(R.string.completeOperation), view -> {
                    progressDialogCassetto.setBtOperation2Enable(false);
                    progressDialogCassetto.setBtOperation1Enable(false);
                    executor.submit(() -> {
                        try {
                            CimaLogger.getInstance(mContext).writeLog(null, "Operazione Pagamento - Completa Operazione");
                            cashRegister.completePagamento();
                        } catch (Exception ex) {
                            // Unlike the cancel path, choosing to abandon here prints no receipt
                            // for money already inserted.
                            btHander.post(() -> {
                                CimaLogger.getInstance(mContext).writeLog(null, "Operazione Pagamento - Errore Completamento pagamento");
                                progressDialogCassetto.setFindError(true);
                                ConfirmDialog cd = new ConfirmDialog(mContext, R.string.warning, R.string.drawerBusy);
                                cd.setPositiveButton(R.string.annullaOp, v -> interfacciaCassetto.CancelPagamento());
                                cd.setNegativeButton(R.string.no, v -> {
                                    progressDialogCassetto.setBtOperation2Enable(true);
                                    progressDialogCassetto.setBtOperation1Enable(true);
                                });
                                cd.show();
                            });
                            DebugLogger.getInstance().writeException(ex);
                        }
                    });
                });
            }
            // The dialog opens with both buttons disabled; they become usable only when the
            // drawer's onStart callback fires.
            progressDialogCassetto.show();
            progressDialogCassetto.setBtOperation1Enable(false);
            progressDialogCassetto.setBtOperation2Enable(false);
        }
    }

    @Override
    protected ApiResponse<DefaultResponse> doInBackground(Void... params) {
        // Both the stored decision and a fresh launchPayment call must allow the payment. If only
        // the fresh call refuses, excutable is still true, so onPostExecute reports a response
        // read error.
        if (excutable && MobiPOSApplication.cimaController.launchPayment()) {
            PuntoCassa pc = MobiPOSApplication.getPc(this.mContext);
            // A model id of 0 skips the printer check; other models pass through without a
            // connection because only the two Axon models build a printer.
            if (pc.getIdModelloEcr() != 0) {
                ModelloEcr modelloEcr = ModelloEcr.getModelloByID(pc.getIdModelloEcr());
                SF20Printer stampanteFiscale = null;
                try {
                    if (modelloEcr.equals(ModelloEcr.AXONSF20) || modelloEcr.equals(ModelloEcr.AXONDCRFISCAL)) {
                        stampanteFiscale = new SF20Printer(this.mContext, modelloEcr, pc.getIpAddress());
                        Thread.sleep(300);
                        stampanteFiscale.instanceAxon();
                        stampanteFiscale.getInstance().checkPrinterStatus();
                    }
                } catch (AxonMicrelecProtocolException e) {
                    MainLogger.getInstance(this.mContext).writeLog("PAGAMENTO CASSETTO ERRORE : VERIFICARE STATO STAMPANTE FISCALE : " + AxonMicrelecReplyPacketData.getErrors(e.getReplyPacketData().getStatus()));
                    errorStampante = AxonMicrelecReplyPacketData.getErrors(e.getReplyPacketData().getStatus());
                    return null;
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                    MainLogger.getInstance(this.mContext).writeLog("PAGAMENTO CASSETTO ERRORE : VERIFICARE STATO STAMPANTE FISCALE : NULL ");
                    errorStampante = mContext.getString(R.string.checkConnectionFiscal);
                    return null;
                } finally {
                    if (stampanteFiscale != null)
                        stampanteFiscale.getInstance().disconnect();
                }
            }
            ApiResponse<DefaultResponse> result;
            try {
                CimaLogger.getInstance(mContext).writeLog(null, "CIMA LAUNCH PAGAMENTO");
                // Blocks until the drawer finishes the payment, using the dialog's transaction
                // number as the id. The callbacks change the UI through runOnUiThread, so mContext
                // must be an Activity or the cast throws.
                result = cashRegister.pagamento(String.valueOf(progressDialogCassetto.getNumtransaction()), totale, new IPayment() {
                    @Override
                    public void onStart() {
                        ((Activity) mContext).runOnUiThread(() -> {
                            // Cancel is always enabled once the drawer starts, while complete is
                            // enabled only when completeOperazione is true.
                            progressDialogCassetto.setBtOperation1Enable(true);
                            progressDialogCassetto.setBtOperation2Enable(completeOperazione);
                        });
                    }

                    @Override
                    public void onProgress(double remainingAmount) {
                        ((Activity) mContext).runOnUiThread(() -> progressDialogCassetto.updateTotaleMonete(remainingAmount));
                    }

                    @Override
                    public void onComplete(double depositedAmount, double changeAmount) {

                    }

                    @Override
                    public void onError() {

                    }
                });
                CimaLogger.getInstance(mContext).writeLog(cassiere, "CIMA CHECK ALERT THRESHOLDS");
                // Stock thresholds are queried after the payment so the alert popup reflects the
                // post-payment levels. An exception here is logged and the payment result is
                // still returned.
                try {
                    ApiResponse<DefaultResponse> thresholds = cashRegister.checkAlertStock();
                    // Only a DeviceAlertResponse replaces alertCima; any other data leaves the
                    // list empty, so no popup is shown.
                    if (thresholds.getData() instanceof DeviceAlertResponse)
                        alertCima = ((DeviceAlertResponse) thresholds.getData()).getCounting();
                } catch (Exception thresholdEx) {
                    DebugLogger.getInstance().writeException(thresholdEx);
                }
                return result;
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(final ApiResponse<DefaultResponse> result) {
        // Order of checks: printer error first, then a refused launch, then the drawer's result,
        // unless the task was cancelled.
        if (!StringUtils.isEmpty(errorStampante)) {
            interfacciaCassetto.ErrorPagamento(errorStampante, DialogType.ERROR, true);
        } else {
            if (!excutable) {
                // BUSY and PARTIALLYWORKING give a busy warning; every other global status means
                // payments by drawer are unavailable.
                switch (MobiPOSApplication.cimaController.getGlobalStatus()) {
                    case BUSY:
                    case PARTIALLYWORKING:
                        interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.drawerBusy), DialogType.WARNING, true);
                        break;
                    default:
                        interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.disabledFunctionPaymentDrawer), DialogType.ERROR, true);
                        break;
                }
            } else {
                // A cancelled task reports nothing to the listener, not even the threshold alerts.
                if (!isCancelled()) {
                    if (alertCima != null && !alertCima.isEmpty()) {
                        // Built only for the log line: each denomination adds its value, its
                        // quantity in parentheses and " - ".
                        StringBuilder alert = new StringBuilder("Errori sulle soglie : ");
                        for (CimaDenomination message : alertCima) {
                            alert.append(message.getDenomination().getValue()).append("(").append(message.getQuantita()).append(") - ");
                        }
                        // The popup is shown in addition to the payment outcome below. Confirming
                        // it opens the inventory dialog only when the context is a
                        // FragmentActivity and the cashier may perform drawer operations.
                        interfacciaCassetto.ShowPopUpMessage(mContext.getString(R.string.checkSoglieDrawer), v -> {
                            if (mContext instanceof FragmentActivity)
                                if (cassiere.isOperazioniCassetto())
                                    DrawerInventoryDialog.instance(cassiere, ValigiaType.NESSUNA).show(((FragmentActivity) mContext).getSupportFragmentManager());
                        });
                        CimaLogger.getInstance(mContext).writeLog(null, "Messaggio mostrato a video | " + alert);
                    }
                    if (result != null) {
                        CimaLogger.getInstance(mContext).writeLog(null, "CIMA RESPONSE : " + result);
                        switch (DefinationProtocol.CodeReponse.getCode(result.getStatusCode())) {
                            case SUCCES:
                                // A SUCCES code is assumed to carry a PaymentOperationStatus;
                                // other data would fail this cast.
                                PaymentOperationStatus status = (PaymentOperationStatus) result.getData();
                                switch (status.getStatus()) {
                                    case FAULTED:
                                        // Fully paid or overpaid: complete with change; otherwise print an info receipt for the deposited amount
                                        if (status.getDepositTotal() != null && !status.getDepositTotal().isEmpty()) {
                                            double totalePagato = status.getDepositTotal().get(0).getAmount();
                                            double difference = Utils.substract(totale, totalePagato);
                                            // With totale 20.00 and 25.00 deposited, difference is
                                            // -5.00, so it is recomputed as 5.00 and the payment
                                            // completes with 25.00 and change 5.00. With 15.00
                                            // deposited, difference is 5.00, so a receipt for
                                            // 15.00 is printed and an error follows.
                                            if (difference <= 0) {
                                                difference = Utils.substract(totalePagato, totale);
                                                interfacciaCassetto.CompletePagamento(status.getDepositTotal().get(0).getAmount(), difference);
                                                return;
                                            } else {
                                                new StampaInfoDrawerWorker(mContext, totalePagato, progressDialogCassetto.getNumtransaction(), TypeOperationStampaDrawer.ERRHARDWARE).execute();
                                            }
                                        }
                                        // Reached when nothing was deposited or the deposit fell
                                        // short; a full or excess deposit has already returned.
                                        interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.errorDuringPayment), DialogType.ERROR, false);
                                        break;
                                    case COMPLETED:
                                        // A successful cancel, or no deposit total, turns a
                                        // completed status into a cancellation. Otherwise the
                                        // deposited amount is reported with change fixed at 0.
                                        if (!cancelOperation && status.getDepositTotal() != null && !status.getDepositTotal().isEmpty()) {
                                            interfacciaCassetto.CompletePagamento(status.getDepositTotal().get(0).getAmount(), 0);
                                        } else {
                                            interfacciaCassetto.CancelPagamento();
                                        }
                                        break;
                                    // Any other payment status sends no listener call, so the
                                    // caller gets no result.
                                    default:
                                        break;
                                }
                                break;
                            case NOT_READY:
                                interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.drawerNotReady), DialogType.INFO, false);
                                break;
                            case AUTH_REQUIRED:
                            case NOT_FOUND:
                                interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.errorAuth), DialogType.WARNING, true);
                                break;
                            case ERROR:
                                // The exception text carried in the response data is formatted
                                // into the generic drawer error message.
                                interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.erroGenericDrawerStr, result.getData().getException()), DialogType.ERROR, false);
                                break;
                        }
                    } else {
                        CimaLogger.getInstance(mContext).writeLog(null, "CIMA RESPONSE : null");
                        interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.errorReadResponse), DialogType.ERROR, false);
                    }
                }
            }
        }
    }

}
