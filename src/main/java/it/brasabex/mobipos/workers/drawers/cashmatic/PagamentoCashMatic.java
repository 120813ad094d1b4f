/*
 * Runs a customer payment on a CashMatic drawer as an AsyncTask and reports the result to a
 * payment listener. onPreExecute creates the machine connection and wires the dialog's cancel
 * button, plus an optional complete button. doInBackground first checks the status of an Axon
 * fiscal printer when one is configured. It then blocks in cashRegister.pagamento while callbacks
 * enable the buttons and update the inserted amount. onPostExecute turns the printer error, the
 * machine result code or a missing result into one listener call. The cancel and complete requests
 * run on a separate executor and post any failure dialog back through the handler.
 */
package it.brasabex.mobipos.workers.drawers.cashmatic;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import it.brasabex.cashmaticalibray.interfaces.UpdateAmountInsert;
import it.brasabex.cashmaticalibray.protocol.CashMatic;
import it.brasabex.cashmaticalibray.protocol.ResultTransaction;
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
import it.brasabex.mobipos.loggers.drawer.CMProtocolLogger;
import it.brasabex.mobipos.loggers.drawer.CashMaticLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.configurazione.drawer.AbstractDrawerConfiguration;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.drawers.StampaInfoDrawerWorker;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

public class PagamentoCashMatic extends AsyncTask<Void,Void, ResultTransaction> {

    private final Context mContext;
    private final double totale;
    /**
     * Created in onPreExecute rather than the constructor, so it is null until onPreExecute has
     * run; the button handlers and doInBackground depend on that order.
     */
    private CashMatic cashRegister;
    private final CassettoController.PagamentoListner interfacciaCassetto;
    private final ProgressCustomDialogCassetto progressDialogCassetto;
    /**
     * Bound to the looper of the thread that runs the constructor; failure dialogs posted from the
     * executor run there, so the task must be built on the UI thread.
     */
    private final Handler btHander;
    private final ExecutorService executor;
    private final PuntoCassa pc;
    private final AbstractDrawerConfiguration configuration;
    /**
     * When true, a second "complete" button lets the user close a partly paid payment; the default
     * constructor leaves it off.
     */
    private final boolean completeOperazione;
    /**
     * Starts empty; doInBackground fills it when the fiscal printer check fails, and onPostExecute
     * then reports it ahead of any payment result.
     */
    private String errorStampante;

    public PagamentoCashMatic(Context context, double totale, CassettoController.PagamentoListner interfacciaCassetto, ProgressCustomDialogCassetto progressDialogCassetto){
        this(context,totale,interfacciaCassetto,progressDialogCassetto,false);
    }

    public PagamentoCashMatic(Context context, double totale, CassettoController.PagamentoListner interfacciaCassetto, ProgressCustomDialogCassetto progressDialogCassetto, boolean completeOperazione){
        this.mContext = context;
        this.totale = totale;
        this.btHander = new Handler();
        this.interfacciaCassetto = interfacciaCassetto;
        this.progressDialogCassetto = progressDialogCassetto;
        this.executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
        // The point-of-sale record with index 0 supplies the printer model and address and the
        // drawer configuration, all read once at construction.
        this.pc = DBHandler.getInstance(context).getPuntoCassa(0);
        this.configuration = pc.getDrawerConfiguration();
        this.completeOperazione = completeOperazione;
        this.errorStampante = "";
    }

    @Override
    protected void onPreExecute() {
        if(!isCancelled()){
            progressDialogCassetto.setTitle(R.string.insertPaymentDrawer);
            cashRegister = new CashMatic(configuration.getIp(),configuration.getPassword(), CMProtocolLogger.getInstance(mContext));
            progressDialogCassetto.setBtOperation1(R.string.annullaOp, (view) -> {
                // Disables the complete button so it cannot race the cancel request, then sends
                // deletePagamento on the executor.
                progressDialogCassetto.setBtOperation2Enable(false);
                progressDialogCassetto.setBtOperation1Enable(true);
                executor.submit(() -> {
                    try{
                        CashMaticLogger.getInstance(mContext).writeLog(null,"Operazione Pagamento - Pagamento annullato");
                        // -16 is the value onPostExecute logs as an OK result; any other reply
                        // means the machine did not confirm the cancellation, and the user is
                        // asked whether to abandon.
                        if(cashRegister.deletePagamento() != -16) {
                            btHander.post(() -> {
                                CashMaticLogger.getInstance(mContext).writeLog(null,"Operazione Pagamento - Errore annullamento pagamento");
                                progressDialogCassetto.setFindError(true);
                                ConfirmDialog cf = new ConfirmDialog(mContext,R.string.warning,R.string.drawerInErrorCancelOp);
                                cf.setPositiveButton(R.string.annullaOp, (view1) -> {
                                    // An error receipt is printed only when money was inserted,
                                    // then CancelPagamento returns control to the listener.
                                    if (progressDialogCassetto.getTotalAmountInserted() > 0)
                                        new StampaInfoDrawerWorker(mContext, progressDialogCassetto.getTotalAmountInserted(),progressDialogCassetto.getNumtransaction(), TypeOperationStampaDrawer.ERRHARDWARE).execute();
                                    interfacciaCassetto.CancelPagamento();
                                });
                                // Re-enables both buttons so the user can retry cancelling or
                                // completing.
                                cf.setNegativeButton(R.string.no, (view1) -> {
                                    progressDialogCassetto.setBtOperation2Enable(true);
                                    progressDialogCassetto.setBtOperation1Enable(true);
                                });
                                cf.show();
                            });
                        }
                    }catch (Exception ex){
                        DebugLogger.getInstance().writeException(ex);
                    }
                });
            });
            if(completeOperazione){
                progressDialogCassetto.setBtOperation2(R.string.completeOperation, (view) -> {
                    progressDialogCassetto.setBtOperation2Enable(false);
                    progressDialogCassetto.setBtOperation1Enable(true);
                    executor.submit(() -> {
                        try{
                            CashMaticLogger.getInstance(mContext).writeLog(null,"Operazione Pagamento - Completa Operazione");
                            // With nothing inserted, completing is the same as cancelling, so a
                            // click on the cancel button is posted to the UI thread and reuses
                            // that path.
                            if(progressDialogCassetto.getTotalAmountInserted() <= 0){
                                //SE IL TOTALE INSERITO E' = 0 ANNULLO L'OPERAZIONE
                                btHander.post(() -> {progressDialogCassetto.performClickButton1();});
                            }else{
                                // Element 4 of the finishPagamento reply is narrowed to a byte and
                                // compared with the same -16 success value used elsewhere.
                                byte result = (byte) cashRegister.finishPagamento().get(4);
                                if(result != -16){
                                    btHander.post(() -> {
                                        CashMaticLogger.getInstance(mContext).writeLog(null,"Operazione Pagamento - Errore Completamento pagamento");
                                        progressDialogCassetto.setFindError(true);
                                        ConfirmDialog cf = new ConfirmDialog(mContext,R.string.warning,R.string.drawerInErrorCancelOp);
                                        cf.setPositiveButton(R.string.annullaOp, (view1) -> {
                                            // Printed without a check because the inserted total
                                            // was above zero when this branch was chosen.
                                            new StampaInfoDrawerWorker(mContext, progressDialogCassetto.getTotalAmountInserted(),progressDialogCassetto.getNumtransaction(), TypeOperationStampaDrawer.ERRHARDWARE).execute();
                                            interfacciaCassetto.CancelPagamento();
                                        });
                                        cf.setNegativeButton(R.string.no, (view1) -> {
                                            progressDialogCassetto.setBtOperation2Enable(true);
                                            progressDialogCassetto.setBtOperation1Enable(true);
                                        });
                                        cf.show();
                                    });
                                }
                            }
                        }catch (Exception ex){
                            DebugLogger.getInstance().writeException(ex);
                        }
                    });
                });
            }
        }
        // These lines run whether or not the task is cancelled; both buttons start disabled until
        // startOperarition enables them.
        progressDialogCassetto.show();
        progressDialogCassetto.setBtOperation1Enable(false);
        progressDialogCassetto.setBtOperation2Enable(false);
    }

    @Override
    protected ResultTransaction doInBackground(Void... voids) {
        // The printer is checked only when an ECR model id is configured, and only the AXONSF20
        // and AXONDCRFISCAL models are probed; any other model goes straight to the payment.
        if(pc.getIdModelloEcr() != 0) {
            ModelloEcr modelloStampante = ModelloEcr.getModelloByID(pc.getIdModelloEcr());
            SF20Printer sf20 = null;
            try {
                if (modelloStampante.equals(ModelloEcr.AXONSF20) || modelloStampante.equals(ModelloEcr.AXONDCRFISCAL)) {
                    sf20 = new SF20Printer(mContext, modelloStampante, pc.getIpAddress());
                    Thread.sleep(300);
                    sf20.instanceAxon();
                    sf20.getInstance().checkPrinterStatus();
                }
            } catch (AxonMicrelecProtocolException e) {
                MainLogger.getInstance(mContext).writeLog(
                        "PAGAMENTO CASSETTO ERRORE : VERIFICARE STATO STAMPANTE FISCALE : " + AxonMicrelecReplyPacketData.getErrors(e.getReplyPacketData().getStatus()));
                errorStampante = AxonMicrelecReplyPacketData.getErrors(e.getReplyPacketData().getStatus());
                return null;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog("PAGAMENTO CASSETTO ERRORE : VERIFICARE STATO STAMPANTE FISCALE : NULL ");
                errorStampante = mContext.getString(R.string.checkConnectionFiscal);
                return null;
            } finally {
                // The printer is disconnected whenever it was created, on success or error, before
                // the drawer payment starts.
                if (sf20 != null)
                    sf20.getInstance().disconnect();
            }
        }
        try {
            // Blocks for the whole payment; the transaction number comes from the dialog, the same
            // one printed on error receipts.
            return cashRegister.pagamento(totale, progressDialogCassetto.getNumtransaction(), new UpdateAmountInsert() {
                @Override
                public void startOperarition() {
                    ((Activity)mContext).runOnUiThread(() ->{
                        progressDialogCassetto.setBtOperation1Enable(true);
                        // Cancel is always enabled once the machine starts, but complete only when
                        // completeOperazione was requested.
                        progressDialogCassetto.setBtOperation2Enable(completeOperazione);
                    });
                }

                @Override
                public void updateStatusAmount(double amount) {
                    ((Activity)mContext).runOnUiThread(() ->{
                        progressDialogCassetto.updateTotaleMonete(amount);
                        // Complete is enabled only for a partial payment: with totale 20, an
                        // inserted 5 enables it, while 0 or 20 disables it.
                        progressDialogCassetto.setBtOperation2Enable(progressDialogCassetto.getTotalAmountInserted() > 0 && progressDialogCassetto.getTotalAmountInserted() < totale);
                    });
                }
            });
        }
        catch(Exception ex){
            DebugLogger.getInstance().writeException(ex);
            //ERRORE LETTURA RISPOSTA: DISCONNETTO E RISINCRONIZZO LA CASSA
            CashMaticLogger.getInstance(mContext).writeLog("Operazione Pagamento - EXCEPTION : " + ex.getMessage() + " ->  DISCONECT AND RESYNC");
            // After a read failure the connection is dropped and resynchronised; a failing resync
            // is only logged, and null is returned either way.
            try{
                cashRegister.disconnect();
                cashRegister.sync();
            }catch(Exception exResinc){
                DebugLogger.getInstance().writeException(exResinc);
                CashMaticLogger.getInstance(mContext).writeLog("Operazione Pagamento(RESYNC) - EXCEPTION : " + ex.getMessage());
            }
            return null;
        }
    }

    @Override
    protected void onPostExecute(ResultTransaction result) {
        // A printer error takes precedence and is reported even if the task was cancelled, with
        // the last flag set to true, unlike every other error call here.
        if(!StringUtils.isEmpty(errorStampante)){
            interfacciaCassetto.ErrorPagamento(errorStampante,DialogType.ERROR,true);
        }else {
            if (!isCancelled()) {
                if (result != null) {
                    if (result.getResult() == -16) {
                        CashMaticLogger.getInstance(mContext).writeLog(null,"Operazione Pagamento - RESULT : OK");
                        // Net amount is amount minus amount dispensed: with 20.00 paid and 5.00
                        // dispensed it is 15.00 and the payment completes; with 5.00 paid and 5.00
                        // dispensed it is 0 and the payment is cancelled.
                        double ret = Utils.substract(result.getAmount(), result.getAmountDispense());
                        if (ret <= 0)
                            interfacciaCassetto.CancelPagamento();
                        else
                            interfacciaCassetto.CompletePagamento(Precision.round(result.getAmount(), 2, BigDecimal.ROUND_HALF_UP),result.getAmountNotDispense());
                    } else {
                        // getError values -85 and -84 are shown as machine faults, banknote drawer
                        // and coin drawer respectively per the code's own messages; any other
                        // failure is translated from getResult, not getError.
                        if (result.getError() != -85 && result.getError() != -84) {
                            CashMaticLogger.getInstance(mContext).writeLog(null,"Operazione Pagamento - RESULT : ERRORE ");
                            interfacciaCassetto.ErrorPagamento(ResultTransaction.traduceMessage(result.getResult()), DialogType.ERROR, false);
                        } else {
                            //ERRORE MACCHINA
                            interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.errorMachineDrawer, result.getError() == -85 ? "Cassetto banconote in errore!" : "Cassetto monete in errore"), DialogType.ERROR, false);
                            CashMaticLogger.getInstance(mContext).writeLog(null,"Operazione Pagamento - RESULT : Errore macchina : " + (result.getError() != -85 ? "Cassetto monete in errore" : "Cassetto banconote in errore!"));
                        }
                    }
                } else {
                    //ERRORE LETTURA RISPOSTA
                    CashMaticLogger.getInstance(mContext).writeLog(null,"Operazione Pagamento - RESULT : NULL ");
                    // A null result with no printer error comes from the exception path in
                    // doInBackground.
                    interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.errorReadResponse), DialogType.ERROR, false);
                }
            }
        }
    }
}
