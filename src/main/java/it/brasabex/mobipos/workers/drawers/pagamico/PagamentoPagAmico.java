/*
 * Runs a cash payment on the PagAmico device and reports its outcome to the drawer listener.
 * onPreExecute creates the PagAmico connection from the configured IP and port, shows the progress
 * dialog and wires its first button to send a cancellation. doInBackground then stays in pagamento
 * while the library's callbacks update the dialog. onPostExecute turns the returned result into a
 * popup, an error, a completion or a cancellation. cashRegister is assigned only in onPreExecute,
 * so the task must run through execute and not be cancelled before it starts.
 */
package it.brasabex.mobipos.workers.drawers.pagamico;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.CassettoController;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.drawer.PagaAmicoLogger;
import it.brasabex.mobipos.models.configurazione.drawer.PagamicoConfiguration;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.pagaamicolibrary.interfaces.UpdateAmountInsert;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultAbstract;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultIncasso;
import it.brasabex.pagaamicolibrary.protocol.PagAmico;
import it.brasabex.pagaamicolibrary.protocol.TraduceError;
import it.brasabex.utilslibrary.Precision;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.math.BigDecimal;

/**
 * The task's result is the library's payment result, or null when the payment call threw.
 */
public class PagamentoPagAmico extends AsyncTask<Void, Void, PagAmicoResultAbstract> {
    /**
     * Not final because it is created in onPreExecute on the UI thread, then used by
     * doInBackground and by the cancel task on the executor.
     */
    private PagAmico cashRegister;
    private final Context mContext;
    private final CassettoController.PagamentoListner interfacciaCassetto;
    private final ProgressCustomDialogCassetto progressDialogCassetto;
    /**
     * The requested amount, sent to the device and compared with the inserted total to decide
     * whether the second button is enabled.
     */
    private final double totale;
    /**
     * A separate pool lets annulloPagamento run while the task's own background thread is still
     * inside pagamento.
     */
    private final ExecutorService executor;
    private final PagamicoConfiguration configuration;

    public PagamentoPagAmico(Context context, PagamicoConfiguration configuration, double importo, CassettoController.PagamentoListner interfacciaCassetto, ProgressCustomDialogCassetto progressDialogCassetto) {
        this.mContext = context;
        this.totale = importo;
        this.interfacciaCassetto = interfacciaCassetto;
        this.progressDialogCassetto = progressDialogCassetto;
        this.executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
        this.configuration = configuration;
    }

    @Override
    protected void onPreExecute() {
        // A task cancelled before starting shows no dialog and opens no connection.
        if (!isCancelled()) {
            progressDialogCassetto.setTitle(R.string.insertPaymentDrawer);
            cashRegister = new PagAmico(configuration.getIp(), configuration.getPorta(), PagaAmicoLogger.getInstance(mContext));
            // The button disables itself first so repeated taps do not submit more cancellations,
            // and the device call is kept off the UI thread.
            progressDialogCassetto.setBtOperation1(mContext.getString(R.string.annullaOp), view -> {
                progressDialogCassetto.setBtOperation1Enable(false);
                executor.submit(() -> {
                    try {
                        PagaAmicoLogger.getInstance(mContext).writeLog(null, "Operazione Pagamento - Pagamento annullato");
                        cashRegister.annulloPagamento();
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                        PagaAmicoLogger.getInstance(mContext).writeLog(null, "Operazione Pagamento - Pagamento annullato | " + e.getMessage());
                    }
                });
            });
            progressDialogCassetto.show();
            // The cancel button starts disabled after show and becomes usable only when the
            // library calls startOperation.
            progressDialogCassetto.setBtOperation1Enable(false);
        }
    }

    @Override
    protected PagAmicoResultAbstract doInBackground(Void... voids) {
        try {
            // Callbacks arrive off the UI thread, so each is posted through runOnUiThread, which
            // requires mContext to be an Activity.
            return cashRegister.pagamento(totale, new UpdateAmountInsert() {

                @Override
                public void startOperation() {
                    ((Activity) mContext).runOnUiThread(() -> progressDialogCassetto.setBtOperation1Enable(true));
                }

                @Override
                public void updateStatusAmount(double amount) {
                    ((Activity) mContext).runOnUiThread(() -> {
                        progressDialogCassetto.updateTotaleMonete(amount);
                        // Enabled only while some money is inserted but less than the total, e.g.
                        // totale 10.00 with 4.50 inserted enables it, while 0 or 10.00 disables
                        // it.
                        progressDialogCassetto.setBtOperation2Enable(progressDialogCassetto.getTotalAmountInserted() > 0 && progressDialogCassetto.getTotalAmountInserted() < totale);
                    });
                }

            });

        } catch (Exception e) {
            // Any exception disconnects the device and returns null, which onPostExecute reports
            // as errorReadResponse.
            DebugLogger.getInstance().writeException(e);
            cashRegister.disconnect();
            return null;
        }
    }

    @Override
    protected void onPostExecute(PagAmicoResultAbstract result) {
        // A cancelled task calls no listener method at all.
        if (!isCancelled()) {
            if (result != null) {

                String error;
                try {
                    // The error list has "0" appended before translation; if translating throws, a
                    // fixed message is used instead, so error is never unset.
                    error = TraduceError.traduceErrorList(result.getErrorList() + "0");
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                    error = mContext.getString(R.string.errorReadListOfError);
                }
                // A non-empty error is shown as a popup and the thread pauses one second before
                // the result is reported.
                if (!error.isEmpty()) {
                    interfacciaCassetto.ShowPopUpMessage(error, null);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                }

                // A nonzero result is a machine error carrying the parsed error code, and zero
                // means the device finished the operation.
                if (result.getResult() != 0) {
                    interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.errorMachineDrawer, TraduceError.errorCodeParser(result.getErrorCode())), DialogType.ERROR, false);
                    PagaAmicoLogger.getInstance(mContext).writeLog(null, "Operazione Pagamento - RESULT : Errore macchina : " + TraduceError.errorCodeParser(result.getErrorCode()));
                } else {

                    PagaAmicoLogger.getInstance(mContext).writeLog(null, "Operazione Pagamento - RESULT : OK");

                    if (result instanceof PagAmicoResultIncasso) {
                        // The collected amount is rounded half-up to two decimals, e.g. 12.345
                        // becomes 12.35, and passed with the amount not dispensed.
                        interfacciaCassetto.CompletePagamento(Precision.round(((PagAmicoResultIncasso) result).getAmountIncassato(),2, BigDecimal.ROUND_HALF_UP), ((PagAmicoResultIncasso) result).getAmountNotErogato());
                    } else {
                        // A successful result of any other type is treated as a cancelled payment,
                        // and the device display is then cleared.
                        interfacciaCassetto.CancelPagamento();
                        new LaunchClearDisplayWorker(mContext, configuration).execute();
                    }
                }
            } else {
                PagaAmicoLogger.getInstance(mContext).writeLog(null, "Operazione Pagamento - RESULT : NULL ");
                interfacciaCassetto.ErrorPagamento(mContext.getString(R.string.errorReadResponse), DialogType.ERROR, false);
            }
        }
    }
}
