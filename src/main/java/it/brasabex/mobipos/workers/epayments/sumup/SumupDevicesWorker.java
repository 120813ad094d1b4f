/*
 * Wraps the library worker that fetches the SumUp device list for the given configuration, with
 * logging through the app's MainLogger, and adds a progress dialog around it. The dialog is shown
 * in onPreExecute and dismissed in onPostExecute before the response is handed to the parent's
 * handling, so it is gone before the handler reacts.
 */
package it.brasabex.mobipos.workers.epayments.sumup;

import android.content.Context;

import it.brasabex.eletronicpayment.sumup.interfaces.SumupDevicesListHandler;
import it.brasabex.eletronicpayment.sumup.workers.SumupDevicesListWorker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.configurazione.pos.SumUpCf;

public class SumupDevicesWorker extends SumupDevicesListWorker {
    private CustomProgressDialog pd;
    private final Context mContext;

    public SumupDevicesWorker(Context context, SumUpCf configuration, SumupDevicesListHandler sumupDevicesListHandler) {
        super(configuration, MainLogger.getInstance(context), sumupDevicesListHandler);
        this.mContext = context;
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setIndeterminate(true);
        pd.setMessage(R.string.loading);
        pd.show();
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        if (pd.isShowing()) {
            pd.dismiss();
        }
        super.onPostExecute(response);
    }
}
