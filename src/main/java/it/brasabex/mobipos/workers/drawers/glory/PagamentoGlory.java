/*
 * Runs a cash payment on a Glory cash drawer as an Android background task. onPreExecute shows the
 * progress dialog and wires its cancel button. doInBackground first checks the Axon fiscal printer
 * when the till has an ECR model, then drives the drawer through open session, status, occupy,
 * inventory, change, release and close session. onPostExecute maps the response that came back
 * onto calls of CassettoController.PagamentoListner. The cashRegister field is assigned in
 * onPreExecute and then used by doInBackground and the cancel button, so the task must be started
 * through execute. errorStampante carries a printer failure from the background thread to
 * onPostExecute.
 */
package it.brasabex.mobipos.workers.drawers.glory;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCancelChangeRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryChangeRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCloseSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryInventoryRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOccupyRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOpenSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryReleaseRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryStatusRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryCancelChangeResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryChangeResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryOccupyResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryStatusResponse;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.CassettoController;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.TypeOperationStampaDrawer;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.loggers.drawer.GloryLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.configurazione.drawer.AbstractDrawerConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.GloryConfiguration;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.drawers.StampaInfoDrawerWorker;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.StringUtils;

/**
 * Takes no input or progress values. The result is the last Glory response that decides the
 * outcome, or null when the printer check fails or the drawer exchange throws.
 */
public class PagamentoGlory extends AsyncTask<Void, Void, GloryResponse> {

    private final Context mContext;
    /**
     * Looked up by drawer IP in onPreExecute and left null when onPreExecute returns early.
     */
    private GloryCashRegister cashRegister;
    private final AbstractDrawerConfiguration configuration;
    private final double totale;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the task.
     * The cancel button uses it to bring its error dialog back from the executor thread.
     */
    private final Handler btHander;
    private final CassettoController.PagamentoListner interfacciaCassetto;
    private final ProgressCustomDialogCassetto progressDialogCassetto;
    /**
     * Runs the cancel-change request so the button callback on the UI thread does not wait for the
     * drawer.
     */
    private final ExecutorService executor;
    /**
     * Empty means no printer error. A non-empty message set in doInBackground makes onPostExecute
     * report it and ignore the drawer result.
     */
    private String errorStampante;

    public PagamentoGlory(Context context, GloryConfiguration cc, double totale,
                          CassettoController.PagamentoListner interfacciaCassetto, ProgressCustomDialogCassetto progressDialogCassetto) {
        mContext = context;
        this.totale = totale;
        btHander = new Handler();
        this.interfacciaCassetto = interfacciaCassetto;
        this.progressDialogCassetto = progressDialogCassetto;
        executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
        this.configuration = cc;
        errorStampante = "";
    }

    @Override
    protected void onPreExecute() {
        // Nothing is shown while the drawer is starting up or when there is no dialog to drive.
        // doInBackground and onPostExecute test gloryOnStart again themselves.
        if (MobiPOSApplication.gloryOnStart || progressDialogCassetto == null)
            return;

        if (!isCancelled()) {
            progressDialogCassetto.setTitle(R.string.insertPaymentDrawer);
            // Fetched here, on the UI thread before doInBackground starts, and shared with the
            // cancel button handler below.
            cashRegister = GloryCashRegister.getIstance(configuration.getIp());
            // The cancel button starts disabled (see the end of this method). doInBackground
            // enables it once the occupy request has returned.
            progressDialogCassetto.setBtOperation1(mContext.getResources().getString(R.string.annullaOp), view -> {
                // Disabled while the cancel request is in flight so repeated taps do not queue
                // several requests. The No choice of the error dialog enables it again.
                progressDialogCassetto.setBtOperation1Enable(false);
                executor.submit(() -> {
                    try {
                        GloryCancelChangeRequest cdr = new GloryCancelChangeRequest(Utils.getDeviceId(mContext));
                        GloryLogger.getInstance(mContext).writeLog(null, "GLORY REQUEST : " + cdr.getBodySoap());
                        GloryCancelChangeResponse response = (GloryCancelChangeResponse) cashRegister.sendData(cdr);
                        if (response != null)
                            GloryLogger.getInstance(mContext).writeLog(null, "GLORY RESPONSE : " + response.getFullResponse());
                        else
                            GloryLogger.getInstance(mContext).writeLog(null, "GLORY RESPONSE : null");

                        // A missing response or any non-zero result means the drawer did not
                        // accept the cancel, so the operator is asked whether to abandon the
                        // payment anyway.
                        if (response == null || response.getResult() != 0) {
                            btHander.post(() -> {
                                progressDialogCassetto.setFindError(true);
                                ConfirmDialog confirmDialog = new ConfirmDialog(mContext, R.string.warning, R.string.drawerInErrorCancelOp);
                                confirmDialog.setPositiveButton(R.string.annullaOp, view1 -> {
                                    // If some cash was already inserted, a hardware-error slip
                                    // with that amount and the transaction number is printed
                                    // before the payment is cancelled.
                                    if (progressDialogCassetto.getTotalAmountInserted() > 0)
                                        new StampaInfoDrawerWorker(mContext, progressDialogCassetto.getTotalAmountInserted(), progressDialogCassetto.getNumtransaction(), TypeOperationStampaDrawer.ERRHARDWARE).execute();
                                    interfacciaCassetto.CancelPagamento();
                                });
                                confirmDialog.setNegativeButton(R.string.no, view1 -> progressDialogCassetto.setBtOperation1Enable(true));
                                confirmDialog.show();
                            });
                        }
                    } catch (TransformerException e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                });
            });
        }
        // Runs even when the task was cancelled before starting, in which case the button has no
        // listener.
        progressDialogCassetto.show();
        progressDialogCassetto.setBtOperation1Enable(false);
    }

    @Override
    protected GloryResponse doInBackground(Void... voids) {

        // Returning null here leads onPostExecute to report CassettoNonPronto, because it tests
        // gloryOnStart before it looks at the result.
        if (MobiPOSApplication.gloryOnStart)
            return null;

        PuntoCassa pc = MobiPOSApplication.getPc(mContext);
        SF20Printer sf20;
        // An ECR model id of 0 skips the printer check. Only the two Axon models are probed; any
        // other model goes straight to the drawer.
        if (pc.getIdModelloEcr() != 0) {
            ModelloEcr modelloEcr = ModelloEcr.getModelloByID(pc.getIdModelloEcr());
            sf20 = null;
            try {
                if (modelloEcr.equals(ModelloEcr.AXONSF20) || modelloEcr.equals(ModelloEcr.AXONDCRFISCAL)) {
                    sf20 = new SF20Printer(mContext, modelloEcr, pc.getIpAddress());
                    Thread.sleep(300);
                    sf20.instanceAxon();
                    // A printer fault raises AxonMicrelecProtocolException, whose reply status is
                    // turned into the message stored in errorStampante.
                    sf20.getInstance().checkPrinterStatus();
                }
            } catch (AxonMicrelecProtocolException e) {
                MainLogger.getInstance(mContext).writeLog("PAGAMENTO CASSETTO ERRORE : VERIFICARE STATO STAMPANTE FISCALE : " + AxonMicrelecReplyPacketData.getErrors(e.getReplyPacketData().getStatus()));
                errorStampante = AxonMicrelecReplyPacketData.getErrors(e.getReplyPacketData().getStatus());
                // Returning before the drawer is contacted means no cash is taken while the fiscal
                // printer is in error.
                return null;
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                MainLogger.getInstance(mContext).writeLog("PAGAMENTO CASSETTO ERRORE : VERIFICARE STATO STAMPANTE FISCALE : NULL");
                errorStampante = mContext.getString(R.string.checkConnectionFiscal);
                return null;
            } finally {
                // The printer connection is closed on every path, including the early returns
                // above.
                if (sf20 != null)
                    sf20.getInstance().disconnect();
            }

        }


        try {
            // The cast to GloryConfiguration holds because the constructor only accepts that type.
            GloryOpenSessionRequest openSessionRequest = new GloryOpenSessionRequest(Utils.getDeviceId(mContext), ((GloryConfiguration) configuration).getUsername(), configuration.getPassword());
            cashRegister.sendData(openSessionRequest);

            // Built before the status check because isAvaibleForOperation takes it as its
            // argument.
            GloryChangeRequest cdr = new GloryChangeRequest(Utils.getDeviceId(mContext), totale);
            GloryStatusRequest statusRequest = new GloryStatusRequest(Utils.getDeviceId(mContext));
            GloryStatusResponse statusResponse = (GloryStatusResponse) cashRegister.sendData(statusRequest);
            //ERRORE!
            if (!statusResponse.isAvaibleForOperation(cdr)) {
                cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(mContext)));
                return statusResponse;
            }


            GloryOccupyRequest occupyRequest = new GloryOccupyRequest(Utils.getDeviceId(mContext));
            GloryOccupyResponse or = (GloryOccupyResponse) cashRegister.sendData(occupyRequest);
            //ERRORE!
            ((Activity) mContext).runOnUiThread(() -> progressDialogCassetto.setBtOperation1Enable(true));
            // A null occupy response, result 0 or result 4 go on to the payment. Any other code
            // closes the session and returns the occupy response for onPostExecute's occupy
            // switch.
            if (or == null || or.getResult() == 0 || or.getResult() == 4) {
                GloryInventoryRequest inventoryRequest = new GloryInventoryRequest(Utils.getDeviceId(mContext), 0);
                cashRegister.sendData(inventoryRequest);

                // The request is logged here; its response is logged in onPostExecute.
                GloryLogger.getInstance(mContext).writeLog(null, "GLORY REQUEST : " + cdr.getBodySoap());
                progressDialogCassetto.setFindError(false);

                GloryChangeResponse response = (GloryChangeResponse) cashRegister.sendData(cdr);

                // Release and then close session follow once the change response has arrived.
                GloryReleaseRequest releaseRequest = new GloryReleaseRequest(Utils.getDeviceId(mContext));
                cashRegister.sendData(releaseRequest);

                GloryCloseSessionRequest closeSessionRequest = new GloryCloseSessionRequest(Utils.getDeviceId(mContext));
                cashRegister.sendData(closeSessionRequest);
                return response;
            } else {
                cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(mContext)));
                return or;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(GloryResponse result) {
        // Checked ahead of the printer error and the result.
        if (MobiPOSApplication.gloryOnStart) {
            interfacciaCassetto.CassettoNonPronto();
            return;
        }

        // In this case doInBackground returned null without contacting the drawer.
        if (!StringUtils.isEmpty(errorStampante)) {
            interfacciaCassetto.ErrorPagamento(errorStampante, DialogType.ERROR, true);
            return;
        }

        if (isCancelled())
            return;

        if (result != null) {
            GloryLogger.getInstance(mContext).writeLog(null, "GLORY RESPONSE : " + result.getFullResponse());
            if (result instanceof GloryOccupyResponse) {
                GloryOccupyResponse occupyResponse = ((GloryOccupyResponse) result);
                // Codes 3 and 17 mark the dialog as in error and report the drawer busy. Codes 20
                // to 22 report a session error. Any other code shows the erroGenericDrawer text
                // formatted with the code, followed by a newline and the text from traduceResponse
                // for that code.
                switch (occupyResponse.getResult()) {
                    case 1: //ANNULLATO DALL'OP
                        interfacciaCassetto.CancelPagamento();
                        break;
                    case 2: //MODALITA' RIMUOVI CONTANTI
                        interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.drawerCancelInsertMoney), DialogType.WARNING, false);
                        break;

                    case 3: //OPERAZIONE ERRATA
                    case 17:
                        if (progressDialogCassetto != null)
                            progressDialogCassetto.setFindError(true);
                        interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.drawerBusy), null, true);
                        break;

                    case 9: //M_DOOR_OPEN_ERROR
                        interfacciaCassetto.CancelPagamento();
                        break;
                    case 20: //PO01_SOCKET_ERROR
                    case 21: //PO02_SOCKET_ERROR
                    case 22: //PO03_SOCKET_ERROR
                        interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.draweSessionError), DialogType.ERROR, false);
                        break;

                    default:
                        interfacciaCassetto.ErrorPagamento(mContext.getResources().getString(R.string.erroGenericDrawer, occupyResponse.getResult()) + "\n" + GloryCashRegister.traduceResponse(occupyResponse.getResult()), DialogType.ERROR, false);
                        break;
                }
            } else if (result instanceof GloryChangeResponse) {
                GloryChangeResponse changeResponse = ((GloryChangeResponse) result);
                GloryLogger.getInstance(mContext).writeLog(null, "GLORY RESPONSE : " + changeResponse.getFullResponse());
                switch (changeResponse.getResult()) {
                    // Result 0 calls no listener method from this task.
                    case 0: //OPERAZIONE OK
                        break;
                    case 1: //ANNULLATO DALL'OP
                        interfacciaCassetto.CancelPagamento();
                        break;
                    case 2: //MODALITA' RIMUOVI CONTANTI
                        interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.drawerCancelInsertMoney), DialogType.WARNING, false);
                        break;
                    case 10: //SONO STATI ACCETTATI UN PO DI SOLDI MA L'OP VIENE CMA COMPLETATA CON SUCCESS
                        // Completes with the amount the dialog counted as inserted, not the
                        // requested total, rounded half-up to two decimals; for example 12.345
                        // becomes 12.35.
                        interfacciaCassetto.CompletePagamento(Precision.round(progressDialogCassetto.getTotalAmountInserted(), 2, BigDecimal.ROUND_HALF_UP), 0);
                        break;
                    case 3: //OPERAZIONE ERRATA
                    case 17:
                        if (progressDialogCassetto != null)
                            progressDialogCassetto.setFindError(true);
                        interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.drawerBusy), null, true);
                        break;
                    case 9: //M_DOOR_OPEN_ERROR
                        interfacciaCassetto.CancelPagamento();
                        break;
                    case 20: //PO01_SOCKET_ERROR
                    case 21: //PO02_SOCKET_ERROR
                    case 22: //PO03_SOCKET_ERROR
                        interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.draweSessionError), DialogType.ERROR, false);
                        break;
                    default:
                        interfacciaCassetto.ErrorPagamento(mContext.getResources().getString(R.string.erroGenericDrawer, changeResponse.getResult()) + "\n" + GloryCashRegister.traduceResponse(changeResponse.getResult()), DialogType.ERROR, false);
                        break;
                }
            } else if (result instanceof GloryStatusResponse) {
                // Status responses arrive only when isAvaibleForOperation refused the change
                // request. A zero result lets the status code pick the outcome.
                if (result.getResult() == 0) {
                    GloryStatusResponse statusResponse = (GloryStatusResponse) result;
                    // Code 7 asks the operator to remove coins. Codes 3, 4 and 17 report the
                    // drawer busy. Any other code closes the dialog and resets the drawer.
                    switch (statusResponse.getCode()) {
                        case 7://DENOMINATION_ERROR
                            interfacciaCassetto.RimuovereMonete();
                            break;
                        case 3: //OPERAZIONE ERRATA
                        case 4: //OPERAZIONE ERRATA
                        case 17:
                            interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.drawerBusy), null, true);
                            break;
                        default:
                            GloryLogger.getInstance(mContext).writeLog(null, "GLORY RESPONSE : " + statusResponse.getFullResponse());
                            if (progressDialogCassetto != null)
                                progressDialogCassetto.dismiss();
                            interfacciaCassetto.ResetCassetto(true);
                            break;
                    }
                } else {
                    // A non-zero status result resets the drawer without dismissing the dialog
                    // here.
                    GloryStatusResponse statusResponse = (GloryStatusResponse) result;
                    GloryLogger.getInstance(mContext).writeLog(null, "GLORY RESPONSE : " + statusResponse.getFullResponse());
                    interfacciaCassetto.ResetCassetto(true);
                }
            } else {
                // Any other response type is reported as unreadable.
                interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.errorReadResponse), DialogType.ERROR, false);
            }
        } else {
            // A null result without a printer error means the drawer exchange threw or the change
            // request got no response.
            interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.errorReadResponse), DialogType.ERROR, false);
        }
    }
}
