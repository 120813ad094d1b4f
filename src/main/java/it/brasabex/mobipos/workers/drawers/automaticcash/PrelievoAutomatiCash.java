/*
 * Asks the automatic cash machine to dispense a given amount as an AsyncTask and reports the
 * result through IOperation. A progress dialog is shown before the request, shows the amount being
 * dispensed while the call runs, and is dismissed when the response arrives. The response type and
 * the dispensed amount decide the message, and any amount not delivered is also printed on a slip.
 */
package it.brasabex.mobipos.workers.drawers.automaticcash;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.automaticcash.protocol.AutomaticCash;
import it.brasabex.automaticcash.protocol.models.DettaglioPagamento;
import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;
import it.brasabex.automaticcash.protocol.models.response.AcResPrelievoStart;
import it.brasabex.automaticcash.protocol.models.response.polling.AcResPrelievoPoll;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.TypeOperationStampaDrawer;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.models.configurazione.drawer.VneConfiguration;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.drawers.StampaInfoDrawerWorker;
import it.brasabex.utilslibrary.Utils;

public class PrelievoAutomatiCash extends AsyncTask<Void, Double, ACBasicResponse> {

    private final Context mContext;
    private final double totPrelievo;

    private final AutomaticCash cash;
    private final Cassiere cassiere;
    private final IOperation iOperation;
    private CustomProgressDialog pd;

    public PrelievoAutomatiCash(Context mContext, VneConfiguration vneConfiguration, Cassiere cassiere, double totPrelievo, IOperation iOperation) {
        this.mContext = mContext;
        this.totPrelievo = totPrelievo;
        this.cassiere = cassiere;
        this.iOperation = iOperation;

        // Only the IP is taken from the configuration; each task opens its own machine client.
        this.cash = new AutomaticCash(vneConfiguration.getIp());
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
    protected ACBasicResponse doInBackground(Void... view) {
        try {
            // Publishing the amount before the blocking call lets the dialog show the total while
            // the machine works.
            publishProgress(totPrelievo);
            // The amount is multiplied by 100 before it is sent, so 12.50 goes to the machine as
            // 1250.
            return cash.prelievo(totPrelievo * 100, cassiere.getNominativo());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        pd.setMessage(mContext.getResources().getString(R.string.dispensingTotal, Utils.decimalFormat(values[0]), DigitUtils.currencySymbol()));
    }

    @Override
    protected void onPostExecute(ACBasicResponse acBasicResponse) {
        // The dialog is dismissed first so every completion path below leaves no dialog open.
        if (pd != null && pd.isShowing())
            pd.dismiss();
        if (acBasicResponse != null) {
            if (acBasicResponse instanceof AcResPrelievoStart) {
                // A start response means dispensing never began; the first argument to
                // completeOperation is 0 on every path.
                iOperation.completeOperation(0, mContext.getString(R.string.errorMachineDrawer, acBasicResponse.getMess()));
            } else if (acBasicResponse instanceof AcResPrelievoPoll) {
                AcResPrelievoPoll pagamentoPoll = (AcResPrelievoPoll) acBasicResponse;
                DettaglioPagamento stato = pagamentoPoll.getDettaglioPagamento();
                // The withdrawal counts as finished when the machine is no longer busy, or when
                // the amount dispensed equals the amount requested even though it still reports
                // being busy.
                if (!pagamentoPoll.isInCorso() || stato.getImporto() == stato.getImportoIserito()) {
                    // resto is computed by Utils.substract from the requested total and the amount
                    // dispensed; for example, asking for 50 and dispensing 45 passes 50 and 45.
                    double resto = Utils.substract(totPrelievo, stato.getImportoIserito());
                    // Only a positive shortfall prints a change slip and fills the message;
                    // otherwise the message is empty.
                    if (resto > 0)
                        new StampaInfoDrawerWorker(mContext, Math.abs(resto), 0, TypeOperationStampaDrawer.RESTO).execute();
                    iOperation.completeOperation(0, (resto > 0) ? mContext.getString(R.string.importoNotErogato, Utils.decimalFormat(resto), DigitUtils.currencySymbol()) : "");
                } else
                    iOperation.completeOperation(0, mContext.getString(R.string.operationInPending));
            } else
                iOperation.completeOperation(0, mContext.getString(R.string.errorCheckSendParameter));

        } else
            iOperation.completeOperation(0, mContext.getString(R.string.errorResponse));
    }

}
