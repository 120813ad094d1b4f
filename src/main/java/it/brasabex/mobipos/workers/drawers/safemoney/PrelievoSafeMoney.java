/*
 * Withdraws a cash amount from the drawer. A progress dialog is shown, the background call asks
 * the device to dispense totPrelievo labelled with the till description and cashier name, and the
 * outcome is reported through IOperation.completeOperation. Every branch calls completeOperation
 * with 0 and a message string. That string is empty only when the device dispensed a positive
 * amount with nothing left undispensed, so the caller tells outcomes apart by the text. When part
 * of the amount could not be dispensed, a StampaInfoDrawerWorker is started for the missing
 * amount.
 */
package it.brasabex.mobipos.workers.drawers.safemoney;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.ditronsafemoney.protocol.SafeMoney;
import it.brasabex.ditronsafemoney.protocol.SafeMoneyRes;
import it.brasabex.ditronsafemoney.response.DPaymentResponse;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.TypeOperationStampaDrawer;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.loggers.drawer.SafeMoneyLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.configurazione.drawer.SafeMoneyConfiguration;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.drawers.StampaInfoDrawerWorker;
import it.brasabex.utilslibrary.Utils;

/**
 * The Double progress type carries the requested amount from doInBackground to the dialog text.
 */
public class PrelievoSafeMoney extends AsyncTask<Void, Double, SafeMoneyRes<DPaymentResponse>> {

    private final Context mContext;
    private CustomProgressDialog pd;
    private final double totPrelievo;
    private final Cassiere cassiere;
    private final IOperation iOperation;
    private final SafeMoney cashRegister;

    public PrelievoSafeMoney(Context context, SafeMoneyConfiguration configuration, Cassiere cassiere, double totPrelievo, IOperation iOperation) {
        this.cassiere = cassiere;
        this.iOperation = iOperation;
        this.mContext = context;
        this.totPrelievo = totPrelievo;
        cashRegister = new SafeMoney(configuration.getIp(), configuration.getUserName(), configuration.getPassword());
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
    protected SafeMoneyRes<DPaymentResponse> doInBackground(Void... voids) {
        try {
            // Published before the blocking call, so the dialog switches from the calculating
            // message to the amount being dispensed while the device works.
            publishProgress(totPrelievo);
            PuntoCassa pc = MobiPOSApplication.getPc(mContext);
            return cashRegister.prelievo(totPrelievo, pc.getDescrizione() + " | " + cassiere.getNominativo());
        } catch (Exception e) {
            // Any exception, including one from looking up the till, becomes a null result that
            // onPostExecute reports as errorReadResponse.
            DebugLogger.getInstance().writeException(e);
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        // values[0] is the single amount passed to publishProgress, formatted with
        // Utils.decimalFormat and followed by the currency symbol.
        pd.setMessage(mContext.getResources().getString(R.string.dispensingTotal, Utils.decimalFormat(values[0]), DigitUtils.currencySymbol()));
    }

    @Override
    protected void onPostExecute(SafeMoneyRes<DPaymentResponse> res) {
        if (pd != null && pd.isShowing())
            pd.dismiss();
        if (res != null) {
            switch (res.getResChiamata()) {
                case 200:
                    if (res.getResponse().getResult() == 0) {
                        // A successful call that dispensed nothing is still reported with
                        // errorOnCompleteOperation. Otherwise the message is empty unless some
                        // amount stayed undispensed. For example, dispensed 50 and notDispensed
                        // 0.20 give the importoNotErogato text for 0.20 and start a RESTO print
                        // for 0.20.
                        if (res.getResponse().getDispensed() > 0) {
                            iOperation.completeOperation(0, res.getResponse().getNotDispensed() > 0 ? mContext.getString(R.string.importoNotErogato, Utils.decimalFormat(res.getResponse().getNotDispensed()), DigitUtils.currencySymbol()) : "");
                            // Math.abs makes the amount handed to the print worker non-negative,
                            // whatever sign the device reports.
                            if (res.getResponse().getNotDispensed() > 0)
                                new StampaInfoDrawerWorker(mContext, Math.abs(res.getResponse().getNotDispensed()), 0, TypeOperationStampaDrawer.RESTO).execute();
                        } else {
                            iOperation.completeOperation(0, mContext.getString(R.string.errorOnCompleteOperation));
                        }
                    } else {
                        iOperation.completeOperation(0, mContext.getString(R.string.checkSafeMoney, res.getResponse().getResult(), res.getResponse().getResDesc()));
                    }
                    break;
                case 401:
                    iOperation.completeOperation(0, mContext.getString(R.string.errorAuth));
                    break;
                case 403:
                    iOperation.completeOperation(0, mContext.getString(R.string.errorCheckSendParameter));
                    break;
                default:
                    // Unlisted HTTP codes append the numeric code on a new line; for example, 500
                    // adds a line reading 500.
                    iOperation.completeOperation(0, mContext.getString(R.string.errorOnCompleteOperation) + "\n" + res.getResChiamata());

            }
            SafeMoneyLogger.getInstance(mContext).writeLog("Prelievo - HTTP : " + res.getResChiamata() + " - RES " + res.getResponse().getResDesc());
        } else {
            iOperation.completeOperation(0, mContext.getString(R.string.errorReadResponse));
            SafeMoneyLogger.getInstance(mContext).writeLog("Prelievo - RESULT : null ");
        }
    }
}
