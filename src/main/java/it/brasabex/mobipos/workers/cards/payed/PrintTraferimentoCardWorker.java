/*
 * Prints a card transfer receipt between two paid cards on the printer built from the given model,
 * showing a progress dialog while it runs. Network printers print in doInBackground, while USB
 * printers print in onPostExecute on the UI thread, and that result replaces the background one. A
 * null reply shows a configuration and resync error, a failed reply shows its own error message,
 * and a successful print shows nothing.
 */
package it.brasabex.mobipos.workers.cards.payed;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;

public class PrintTraferimentoCardWorker extends AsyncTask<Void, Void, ReplyPacketData> {

    private final Context mContext;
    private final Cassiere cassiere;
    private final PayedCardBasic start, end;
    private final AbstractPrinter printer;

    private CustomProgressDialog pd;

    public PrintTraferimentoCardWorker(Context context, PayedCardBasic start, PayedCardBasic end, ModelPrinter model, Cassiere cassiere) {
        this.mContext = context;
        this.cassiere = cassiere;
        this.start = start;
        this.end = end;
        // The printer is resolved once here, and both later stages skip printing when it is null.
        printer = AbstractPrinter.factoryPrinter(context, model);
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingPrint);
        pd.show();
    }

    @Override
    protected void onPostExecute(ReplyPacketData err) {
        super.onPostExecute(err);

        // USB printers are driven from the UI thread
        if (printer != null && printer.isUsb())
            err = printer.stampaTraferimentoCard(start, end, cassiere);

        // The dialog is dismissed only after any USB print has finished, so it stays visible while
        // the UI thread prints.
        if (pd != null && pd.isShowing())
            pd.dismiss();

        // Null comes from a missing printer, from an exception logged in doInBackground, or from
        // the USB print call itself.
        if (err == null)
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.errorConfigurationReSync);
        else if (!err.isSuccess())
            MessageController.generateMessage(mContext, DialogType.ERROR, err.getErrorMessage());
    }

    @Override
    protected ReplyPacketData doInBackground(Void... params) {
        try {
            // USB printers deliberately fall through to return null here, because their printing
            // is done in onPostExecute.
            if (printer != null && !printer.isUsb()) return printer.stampaTraferimentoCard(start, end, cassiere);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

        return null;
    }
}
