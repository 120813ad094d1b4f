/*
 * Withdraws a given amount from the PagAmico device and reports the outcome through IOperation.
 * The constructor creates the PagAmico connection, onPreExecute shows a progress dialog, and
 * doInBackground publishes the amount and calls prelievo with the configured password.
 * onPostExecute dismisses the dialog and calls completeOperation with code 0 in every branch, so
 * the outcome travels only in the message. When part of the amount was not dispensed, it also
 * prints a RESTO slip for that amount.
 */
package it.brasabex.mobipos.workers.drawers.pagamico;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.TypeOperationStampaDrawer;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.loggers.drawer.PagaAmicoLogger;
import it.brasabex.mobipos.models.configurazione.drawer.PagamicoConfiguration;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.drawers.StampaInfoDrawerWorker;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultAbstract;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultPrelievo;
import it.brasabex.pagaamicolibrary.protocol.PagAmico;
import it.brasabex.pagaamicolibrary.protocol.TraduceError;
import it.brasabex.utilslibrary.Utils;

/**
 * The Double progress value is the amount shown in the dialog message.
 */
public class PrelievoPagAmico extends AsyncTask<Void, Double, PagAmicoResultAbstract> {
    private final Context mContext;
    private final IOperation iOperation;
    private final PagamicoConfiguration configuration;
    private final double totPrelievo;
    /**
     * Created in the constructor, so the connection object exists before execute is called.
     */
    private final PagAmico cashRegister;
    private CustomProgressDialog pd;

    public PrelievoPagAmico(Context context, PagamicoConfiguration configuration, double totalePrelievo, IOperation iOperation) {
        this.totPrelievo = totalePrelievo;
        this.configuration = configuration;
        this.mContext = context;
        this.iOperation = iOperation;
        cashRegister = new PagAmico(configuration.getIp(), configuration.getPorta(), PagaAmicoLogger.getInstance(mContext));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.dispensingCoinBanknote);
        pd.setMessage(R.string.calculateCoinBanknote);
        pd.show();
    }

    @Override
    protected PagAmicoResultAbstract doInBackground(Void... voids) {
        try {
            String pwd = configuration.getPassword();
            // Published before the device call, so the message changes from the calculating text
            // to the dispensing total while the device works.
            publishProgress(totPrelievo);
            return cashRegister.prelievo(pwd, totPrelievo);
        } catch (Exception e) {
            cashRegister.disconnect();
            DebugLogger.getInstance().writeException(e);
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        // Only one value is ever published, so values[0] is the requested total.
        pd.setMessage(mContext.getResources().getString(R.string.dispensingTotal, Utils.decimalFormat(values[0]), DigitUtils.currencySymbol()));
    }

    @Override
    protected void onPostExecute(PagAmicoResultAbstract result) {
        // pd is null if onPreExecute never ran.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        if (result != null) {
            if (result.getResult() == 0) {
                if (result instanceof PagAmicoResultPrelievo) {
                    // The message is empty when everything was dispensed, otherwise it names the
                    // undispensed amount with the currency symbol.
                    iOperation.completeOperation(0, ((PagAmicoResultPrelievo) result).getAmountNoErogato() > 0 ? mContext.getString(R.string.importoNotErogato, Utils.decimalFormat(((PagAmicoResultPrelievo) result).getAmountNoErogato()), DigitUtils.currencySymbol()) : "");

                    if (((PagAmicoResultPrelievo) result).getAmountNoErogato() > 0) {
                        // The slip records the undispensed amount as change.
                        new StampaInfoDrawerWorker(mContext, Math.abs(((PagAmicoResultPrelievo) result).getAmountNoErogato()), 0, TypeOperationStampaDrawer.RESTO).execute();
                    }
                }else {
                    // A zero result of an unexpected type is still reported as a failed operation.
                    iOperation.completeOperation(0, mContext.getString(R.string.errorOnCompleteOperation));
                }
            } else {
                // A nonzero result appends the error decoded from both the operation and the error
                // code.
                iOperation.completeOperation(0, mContext.getString(R.string.errorOnCompleteOperation) + "\n" + TraduceError.erroCodePrelievo(result.getOperation(), result.getErrorCode()));
            }

            // Logged for every non-null result, whatever its branch.
            PagaAmicoLogger.getInstance(mContext).writeLog(null, "PRELIEVO - RESULT : " + result.getResult() + " : ERROR ? " + result.getErrorCode());
        } else {
            iOperation.completeOperation(0, mContext.getString(R.string.errorReadResponse));
            PagaAmicoLogger.getInstance(mContext).writeLog(null, "PRELIEVO - RESULT : null ");
        }
    }

}
