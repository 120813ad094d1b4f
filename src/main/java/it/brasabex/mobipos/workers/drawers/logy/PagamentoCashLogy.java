/*
 * Runs one cash payment on a Cashlogy drawer as an Android AsyncTask. The constructor captures the
 * amounts, the cashier, the till point read from the database and the payment list. onPreExecute
 * shows the progress dialog and wires its cancel button. doInBackground first probes the fiscal
 * printer when the till has an ECR model, then opens the Cashlogy connection and sends one payment
 * command. onPostExecute turns either the printer error or the device reply into exactly one
 * listener call. The cancel button is disabled until doInBackground has created cashlogyProtocol,
 * because the cancel path sends its command through that object.
 */
package it.brasabex.mobipos.workers.drawers.logy;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import it.brasabex.cashlogy.CashlogyModels;
import it.brasabex.cashlogy.CashlogyProtocol;
import it.brasabex.cashlogy.CashlogyReplyPacketData;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.CassettoController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.loggers.drawer.CashlogyLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.configurazione.drawer.CashLogyConfiguration;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

public class PagamentoCashLogy extends AsyncTask<Void, Void, CashlogyReplyPacketData> {

    private final Context mContext;
    private final Cassiere cassiere;
    private final CashLogyConfiguration configuration;
    /**
     * Amount put in the payment command; doInBackground replaces a zero value with totale, so it
     * is not final.
     */
    private double contanti;
    private final double totale;
    /**
     * Today's date, taken once at construction so the payment and cancel commands carry the same
     * value.
     */
    private final String data;
    private final ProgressCustomDialogCassetto progressDialogCassetto;
    private final CassettoController.PagamentoListner interfacciaCassetto;
    private final ArrayList<CashlogyModels.Payment> payments;
    /**
     * Bound to the looper of the thread that constructs the task, so the task must be built on a
     * thread with a looper (normally the UI thread); the cancel error dialog is posted through it.
     */
    private final Handler btHander;
    /**
     * The cancel command runs here so its socket round trip does not block the thread that handles
     * the button click.
     */
    private final ExecutorService executor;
    private final PuntoCassa pc;
    /**
     * Null until doInBackground connects; both the cancel button and the error path dereference
     * it.
     */
    private CashlogyProtocol cashlogyProtocol;

    /**
     * Set only when the fiscal printer probe fails; a non-empty value makes onPostExecute report
     * it and skip the device reply.
     */
    private String errorStampante;

    public PagamentoCashLogy(Context mContext, CashLogyConfiguration configuration, double totale, double contanti, CassettoController.PagamentoListner interfacciaCassetto, Cassiere cassiere, ArrayList<CashlogyModels.Payment> payments, ProgressCustomDialogCassetto progressDialogCassetto) {
        this.mContext = mContext;
        this.contanti = contanti;
        this.totale = totale;
        this.cassiere = cassiere;
        this.data = DateController.internToday();
        this.progressDialogCassetto = progressDialogCassetto;
        this.btHander = new Handler();
        this.interfacciaCassetto = interfacciaCassetto;
        this.pc = DBHandler.getInstance(mContext).getPuntoCassa(0);
        this.payments = payments;
        this.executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
        this.configuration = configuration;
        // The caller's list is changed in place: an empty list with totale 12.50 becomes a single
        // CASH entry of 12.50, and both commands send this list.
        if(payments.isEmpty()){
            payments.add(new CashlogyModels.Payment(CashlogyModels.PaymentsType.CASH, totale));
        }
    }

    @Override
    protected void onPreExecute() {
        if (!isCancelled()) {
            progressDialogCassetto.setTitle(R.string.insertPaymentDrawer);
            // The button disables itself and sends OP_CANCEL off the UI thread; a non-zero device
            // status posts a confirm dialog where "Si" calls CancelPagamento and "No" re-enables
            // the button.
            progressDialogCassetto.setBtOperation1(R.string.annullaOp, v -> {
                progressDialogCassetto.setBtOperation1Enable(false);
                executor.submit(() -> {
                    try {
                        // Same wire format as the payment: op code, "|", the JSON body and a
                        // newline terminator; this one sends totale and the till description,
                        // while the payment sends contanti and the configuration description.
                        CashlogyReplyPacketData replyPacketData = cashlogyProtocol.writeCommand(CashlogyProtocol.OP_CANCEL + "|" + CashlogyModels.getInstance(CashlogyProtocol.OP_CANCEL, CashlogyModels.TP_RECEIPT, totale, data, pc.getDescrizione(), cassiere.getNominativo(), payments).getJSONObj() + "\n");
                        if (replyPacketData.getStatus() != 0)
                            btHander.post(() -> {
                                try {
                                    ConfirmDialog c = new ConfirmDialog(mContext, "Attenzione", "Messaggio di errore : " + replyPacketData.getReceivedString() + "\nAnnullare l'operazione?");
                                    c.setPositiveButton("Si, annulla operazione", view -> interfacciaCassetto.CancelPagamento());
                                    c.setNegativeButton("No", view -> {
                                        progressDialogCassetto.setBtOperation1Enable(true);
                                    });
                                    c.show();
                                } catch (Exception e) {
                                    DebugLogger.getInstance().writeException(e);
                                    CashlogyLogger.getInstance(mContext).writeLog("CASHLOGY - EXCEPTION " + e.getMessage());
                                    cashlogyProtocol.disconnect();
                                }
                            });
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                    // The button is disabled again after each send attempt; only the "No" choice
                    // in the error dialog turns it back on.
                    progressDialogCassetto.setBtOperation1Enable(false);
                });
            });
            progressDialogCassetto.show();
            // Kept off right after showing because cashlogyProtocol is still null at this point;
            // doInBackground enables it once the protocol object exists.
            progressDialogCassetto.setBtOperation1Enable(false);
        }
    }

    @Override
    protected CashlogyReplyPacketData doInBackground(Void... voids) {
        if (!isCancelled()) {
            // An ECR model id of 0 skips the printer check; among non-zero ids, only the two Axon
            // models are actually probed.
            if (pc.getIdModelloEcr() != 0){
                ModelloEcr mod = ModelloEcr.getModelloByID(pc.getIdModelloEcr());
                SF20Printer sf20Printer = null;
                try {
                    if (mod.equals(ModelloEcr.AXONSF20) || mod.equals(ModelloEcr.AXONDCRFISCAL)) {
                        sf20Printer = new SF20Printer(mContext, mod, pc.getIpAddress());
                        Thread.sleep(300);
                        sf20Printer.instanceAxon();
                        sf20Printer.getInstance().checkPrinterStatus();
                    }
                } catch (AxonMicrelecProtocolException e) {
                    // The status in the failed reply is turned into error text. Returning null
                    // here means no payment command is ever sent to the drawer.
                    MainLogger.getInstance(mContext).writeLog("PAGAMENTO CASSETTO ERRORE : VERIFICARE STATO STAMPANTE FISCALE : " + AxonMicrelecReplyPacketData.getErrors(e.getReplyPacketData().getStatus()));
                    errorStampante = AxonMicrelecReplyPacketData.getErrors(e.getReplyPacketData().getStatus());
                    return null;
                } catch (Exception ee) {
                    DebugLogger.getInstance().writeException(ee);
                    MainLogger.getInstance(mContext).writeLog("PAGAMENTO CASSETTO ERRORE : VERIFICARE STATO STAMPANTE FISCALE : NULL ");
                    errorStampante = mContext.getString(R.string.checkConnectionFiscal);
                    return null;
                } finally {
                    if(sf20Printer != null)
                        sf20Printer.getInstance().disconnect();
                }
            }

            try {
                // A zero cash amount means the whole total is requested, e.g. totale 20 and
                // contanti 0 send 20.
                if (contanti == 0)
                    contanti = totale;

                cashlogyProtocol = new CashlogyProtocol(CashlogyLogger.getInstance(mContext), configuration.getIp(), configuration.getPorta());
                ((Activity) mContext).runOnUiThread(() -> progressDialogCassetto.setBtOperation1Enable(true));
                // The device reply returned here becomes the argument of onPostExecute.
                return cashlogyProtocol.writeCommand(CashlogyProtocol.OP_PAYMENT + "|" + CashlogyModels.getInstance(CashlogyProtocol.OP_PAYMENT, CashlogyModels.TP_RECEIPT, contanti, this.data, configuration.getDesc(), cassiere.getNominativo(), payments).getJSONObj() + "\n");
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                CashlogyLogger.getInstance(mContext).writeLog("CASHLOGY - EXCEPTION " + e.getMessage());
                // The constructor itself may have thrown, leaving the field null.
                if (cashlogyProtocol != null)
                    cashlogyProtocol.disconnect();
            }
            return null;
        }
        return null;
    }

    @Override
    protected void onPostExecute(CashlogyReplyPacketData data) {

        // A printer failure takes precedence over any reply and is the only case passed with true
        // as the third argument.
        if (!StringUtils.isEmpty(errorStampante)) {
            interfacciaCassetto.ErrorPagamento(errorStampante, DialogType.ERROR, true);
            return;
        }

        try {
            if (!isCancelled()) {
                if (data != null) {
                    CashlogyLogger.getInstance(mContext).writeLog("CASHLOGY RESULT : " + data.getStatus() + "|" + data.getReceivedString());
                    // Status 0 is success. If getImportInserted 0 plus getTotalAmountInserted 15
                    // reaches totale 10, a change amount of 5 from the reply is added, so 20 is
                    // shown and passed to CompletePagamento.
                    if (data.getStatus() == 0) {
                        progressDialogCassetto.updateTotaleMonete(contanti);
                        double importoInserito = progressDialogCassetto.getTotalAmountInserted();
                        if ((progressDialogCassetto.getImportInserted() + progressDialogCassetto.getTotalAmountInserted()) >= totale) {
                            importoInserito += data.getResto();
                        }
                        progressDialogCassetto.updateTotaleMonete(importoInserito);
                        interfacciaCassetto.CompletePagamento(importoInserito, data.getRestoNoErogato());
                    } else {
                        // The labels 01, 02 and 03 are octal literals equal to 1, 2 and 3; any
                        // other non-zero status falls to the generic error.
                        switch (data.getStatus()) {
                            case 01:
                                interfacciaCassetto.ErrorPagamento("Transazione annullata dall'utente", DialogType.WARNING, false);
                                break;
                            case 02:
                                interfacciaCassetto.ErrorPagamento("Attenzione si è verificato un errore", DialogType.ERROR, false);
                                break;
                            case 03:
                                interfacciaCassetto.ErrorPagamento("Transazione annullata", DialogType.WARNING, false);
                                break;
                            default:
                                interfacciaCassetto.ErrorPagamento("Errore generico", DialogType.ERROR, false);
                                break;
                        }
                    }
                } else {
                    // A null reply comes from a connection or send failure in doInBackground.
                    CashlogyLogger.getInstance(mContext).writeLog("CASHLOGY RESULT : NULL ");
                    interfacciaCassetto.ErrorPagamento("Errore nel recupero della risposta", DialogType.ERROR, false);
                }
            }
        } catch (Exception e) {
            CashlogyLogger.getInstance(mContext).writeLog("CASHLOGY RESULT : " + e.getMessage());
            interfacciaCassetto.ErrorPagamento("Errore nel recupero della risposta", DialogType.ERROR, false);
        }
    }

}
