/*
 * Withdraws an amount from a CashMatic drawer on a background thread while a progress dialog is
 * shown, then turns the drawer's reply into a message for the IOperation callback. onPreExecute
 * opens the dialog and builds the CashMatic client. doInBackground publishes the amount and calls
 * prelievoInventario. onPostExecute closes the dialog and reports the outcome. Each outcome,
 * including a null reply after an exception, ends in exactly one completeOperation call with 0 as
 * its first argument.
 */
package it.brasabex.mobipos.workers.drawers.cashmatic;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.cashmaticalibray.protocol.CashMatic;
import it.brasabex.cashmaticalibray.protocol.ResultTransaction;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.TypeOperationStampaDrawer;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.loggers.drawer.CMProtocolLogger;
import it.brasabex.mobipos.models.configurazione.drawer.CashMaticConfiguration;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.drawers.StampaInfoDrawerWorker;
import it.brasabex.utilslibrary.Utils;

public class PrelievoCashMatic extends AsyncTask<Void, Double, ResultTransaction> {
    private final double totPrelievo;
    private final Context mContext;
    private final CashMaticConfiguration configuration;
    private final IOperation iOperation;
    /**
     * Created in onPreExecute on the UI thread; onPostExecute checks it for null before dismissing
     * it.
     */
    private CustomProgressDialog pd;
    /**
     * Built in onPreExecute, which AsyncTask runs before doInBackground, so the background call
     * finds it already set.
     */
    private CashMatic cashMatic;

    public PrelievoCashMatic(Context context, CashMaticConfiguration configuration, double importo, IOperation iOperation) {
        this.totPrelievo = importo;
        this.configuration = configuration;
        this.mContext = context;
        this.iOperation = iOperation;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.dispensingCoinBanknote);
        pd.setMessage(R.string.calculateCoinBanknote);
        pd.show();

        cashMatic = new CashMatic(configuration.getIp(), configuration.getPassword(), CMProtocolLogger.getInstance(mContext));
    }

    @Override
    protected ResultTransaction doInBackground(Void... voids) {
        try {
            // Published before the blocking call, so onProgressUpdate on the UI thread replaces
            // the calculating message with the amount being dispensed while the drawer works.
            publishProgress(totPrelievo);
            return cashMatic.prelievoInventario(totPrelievo);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // A null result is reported by onPostExecute as an unreadable response.
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        // values[0] is the only value ever published, the withdrawal total, shown with the app's
        // decimal format and currency symbol.
        pd.setMessage(mContext.getResources().getString(R.string.dispensingTotal, Utils.decimalFormat(values[0]), DigitUtils.currencySymbol()));
    }

    @Override
    protected void onPostExecute(ResultTransaction result) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        if (result != null) {
            // -85: banknote cassette error, -84: coin cassette error
            if (result.getError() == -85 || result.getError() == -84) {
                iOperation.completeOperation(0, mContext.getResources().getString(R.string.errorMachineDrawer, result.getError() == -85 ? "Cassetto banconote in errore!" : "Cassetto monete in errore"));
                return;
            }
            // Result codes not listed here are reported to iOperation as a drawer error with
            // their code.
            switch (result.getResult()) {
                // When part of the amount was not dispensed, a receipt for that amount is printed
                // as change and the message names it; when nothing is left over, the message is an
                // empty string.
                case -16:
                    if (result.getAmountNotDispense() > 0)
                        new StampaInfoDrawerWorker(mContext, Math.abs(result.getAmountNotDispense()), 0, TypeOperationStampaDrawer.RESTO).execute();
                    iOperation.completeOperation(0, (result.getAmountNotDispense() > 0 ? mContext.getString(R.string.importoNotErogato, Utils.decimalFormat(result.getAmountNotDispense()), DigitUtils.currencySymbol()) : ""));
                    break;
                case -14:
                    iOperation.completeOperation(0, mContext.getResources().getString(R.string.generic_error));
                    break;
                case -11:
                    iOperation.completeOperation(0, mContext.getResources().getString(R.string.errorCantUserCommand));
                    break;
                case -13:
                    iOperation.completeOperation(0, mContext.getResources().getString(R.string.errorCheckSendParameter));
                    break;
                case -12:
                    iOperation.completeOperation(0, mContext.getResources().getString(R.string.errorSendManyData));
                    break;
                case -9:
                    iOperation.completeOperation(0, mContext.getResources().getString(R.string.errorReadCodMessage));
                    break;
                default:
                    iOperation.completeOperation(0, mContext.getResources().getString(R.string.erroGenericDrawer, result.getResult()));
                    break;
            }
        } else {
            iOperation.completeOperation(0, mContext.getResources().getString(R.string.errorReadResponse));
        }
    }

}
