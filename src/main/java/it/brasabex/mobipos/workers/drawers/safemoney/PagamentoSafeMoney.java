/*
 * Drives a customer payment on the cash drawer: it asks the device to collect a total, streams the
 * inserted amount into a dialog, and hands the final outcome to a PagamentoListner. onPreExecute
 * wires the dialog's cancel button to stopPayment and, when completeOperazione is set, adds a
 * second button that finishes early. doInBackground runs the blocking payment call with a progress
 * callback. onPostExecute maps the HTTP status and device result to CompletePagamento,
 * CancelPagamento or ErrorPagamento. The dialog comes from the caller and is not dismissed here.
 */
package it.brasabex.mobipos.workers.drawers.safemoney;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.ditronsafemoney.interfaces.UpdateAmountInsert;
import it.brasabex.ditronsafemoney.protocol.SafeMoney;
import it.brasabex.ditronsafemoney.protocol.SafeMoneyRes;
import it.brasabex.ditronsafemoney.response.DPaymentResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.CassettoController;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.drawer.SafeMoneyLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.configurazione.drawer.SafeMoneyConfiguration;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Precision;

import java.util.Arrays;
import java.math.BigDecimal;

public class PagamentoSafeMoney extends AsyncTask<Void, Void, SafeMoneyRes<DPaymentResponse>> {
    private final Context mContext;
    private final double totale;
    private final Cassiere cassiere;
    /**
     * When true, a second dialog button lets the operator end the payment before the full total is
     * inserted.
     */
    private final boolean completeOperazione;
    private final CassettoController.PagamentoListner interfacciaCassetto;
    private final ProgressCustomDialogCassetto progressDialogCassetto;
    private final SafeMoney cashRegister;
    /**
     * Resolved once in the constructor; its description is joined with the cashier name to form
     * the transaction label sent to the device.
     */
    private final PuntoCassa pc;

    public PagamentoSafeMoney(Context context, Cassiere cassiere, SafeMoneyConfiguration configuration, double totale, CassettoController.PagamentoListner interfacciaCassetto, ProgressCustomDialogCassetto progress, boolean completeOperazione) {
        this.mContext = context;
        this.totale = totale;
        this.completeOperazione = completeOperazione;
        this.interfacciaCassetto = interfacciaCassetto;
        this.progressDialogCassetto = progress;
        this.cassiere = cassiere;
        this.pc = MobiPOSApplication.getPc(mContext);

        cashRegister = new SafeMoney(configuration.getIp(), configuration.getUserName(), configuration.getPassword());
    }

    @Override
    protected void onPreExecute() {
        // Skips all dialog setup if the task was cancelled before starting.
        if (!isCancelled()) {
            progressDialogCassetto.setTitle(R.string.insertPaymentDrawer);
            // The cancel handler disables both buttons before calling stopPayment, so a second tap
            // cannot send another stop or a complete.
            progressDialogCassetto.setBtOperation1(R.string.annullaOp, view -> {
                progressDialogCassetto.setBtOperation1Enable(false);
                progressDialogCassetto.setBtOperation2Enable(false);
                SafeMoneyLogger.getInstance(mContext).writeLog("Operazione Pagamento - Pagamento annullato");
                cashRegister.stopPayment();
            });
            if (completeOperazione) {
                progressDialogCassetto.setBtOperation2(R.string.completeOperation, view -> {
                    progressDialogCassetto.setBtOperation2Enable(false);
                    SafeMoneyLogger.getInstance(mContext).writeLog("Operazione Pagamento - Completa Operazione");
                    // nothing inserted yet: completing means cancelling the payment
                    if (progressDialogCassetto.getTotalAmountInserted() <= 0)
                        progressDialogCassetto.performClickButton1();
                    else
                        cashRegister.completeOperation();
                });
            }
            progressDialogCassetto.show();
            // Cancel starts disabled and is enabled only by the startOperation callback, so
            // stopPayment cannot be sent before the device reports that the payment has begun.
            progressDialogCassetto.setBtOperation1Enable(false);
        }
    }

    @Override
    protected SafeMoneyRes<DPaymentResponse> doInBackground(Void... voids) {
        try {
            // The label joins the till description and the cashier name with " | ". For example, a
            // till described as Till A and a cashier named Operator B give "Till A | Operator B".
            return cashRegister.payment(totale, pc.getDescrizione() + " | " + cassiere.getNominativo(), new UpdateAmountInsert() {
                // These callbacks update the dialog while the payment call blocks. Each change is
                // posted with runOnUiThread because dialog views must be touched on the UI thread,
                // and the cast requires mContext to be an Activity.
                @Override
                public void startOperation() {
                    ((Activity) mContext).runOnUiThread(() -> progressDialogCassetto.setBtOperation1Enable(true));
                }

                @Override
                public void updateStatusAmount(double totAmount) {
                    ((Activity) mContext).runOnUiThread(() -> progressDialogCassetto.updateTotaleMonete(totAmount));
                }

                @Override
                public void completeOperation() {
                    ((Activity) mContext).runOnUiThread(() -> {
                        progressDialogCassetto.setBtOperation1Enable(false);
                        progressDialogCassetto.setBtOperation2Enable(false);
                    });
                }
            });
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // The message and full stack trace go to the drawer log as well as the debug log. The
            // null return is then reported in onPostExecute with the checkDrawer message.
            SafeMoneyLogger.getInstance(mContext).writeLog("Operazione Pagamento - EXCEPTION : " + e.getMessage() + " | " + Arrays.toString(e.getStackTrace()));
            return null;
        } finally {
            cashRegister.disconnect();
        }
    }

    @Override
    protected void onPostExecute(SafeMoneyRes<DPaymentResponse> res) {
        if (!isCancelled()) {
            if (res != null) {
                switch (res.getResChiamata()) {
                    case 200:
                        // With HTTP 200 and result 0, the transaction status decides the outcome.
                        // ABORTED goes to CancelPagamento. Any other status goes to
                        // CompletePagamento with the paid amount, passed through Precision.round
                        // with scale 2 and BigDecimal.ROUND_HALF_UP, and the not-dispensed amount.
                        if (res.getResponse().getResult() == 0) {
                            if (res.getResponse().getTransactionStatus().equals("ABORTED")) {
                                interfacciaCassetto.CancelPagamento();
                            } else
                                interfacciaCassetto.CompletePagamento(Precision.round(res.getResponse().getPaid(), 2, BigDecimal.ROUND_HALF_UP), res.getResponse().getNotDispensed());
                        } else {
                            // A nonzero device result is shown with its code and description
                            // filled into the checkSafeMoney string.
                            interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.checkSafeMoney, res.getResponse().getResult(), res.getResponse().getResDesc()), DialogType.ERROR, false);
                        }
                        break;
                    // 401 and 403 get dedicated messages; every other code, for example 500, gets
                    // checkDrawerAndReset. All error calls pass DialogType.ERROR and false.
                    case 401:
                        interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.errorAuth), DialogType.ERROR, false);
                        break;
                    case 403:
                        interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.errorCheckSendParameter), DialogType.ERROR, false);
                        break;
                    default:
                        interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.checkDrawerAndReset), DialogType.ERROR, false);
                }
                SafeMoneyLogger.getInstance(mContext).writeLog("Operazione Pagamento - HTTP : " + res.getResChiamata() + " - RES " + res.getResponse().getResDesc());
            } else {
                // A null result only comes from an exception in doInBackground.
                interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.checkDrawer), DialogType.ERROR, false);
                SafeMoneyLogger.getInstance(mContext).writeLog("Operazione Pagamento - RESULT : null ");

            }
        }
    }
}
