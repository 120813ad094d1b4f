/*
 * Prints a financial report for a cashier on the configured printer while a progress dialog is
 * shown, then reports the outcome in a message dialog. The printer is built once in the
 * constructor. Non-USB printers are driven from the background thread, and USB printers are driven
 * from onPostExecute on the UI thread. Both paths yield a ReplyPacketData, which onPostExecute
 * turns into an error or success message.
 */
package it.brasabex.mobipos.workers.rpfinanziario;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.FilterRapportoFinanziario;
import it.brasabex.mobipos.models.ItemCompleteRapportoFinanziario;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;

public class PrintRapportoFinanziarioWorker extends AsyncTask<Void, Boolean, ReplyPacketData> {

    private final Context mContext;
    private CustomProgressDialog pd;

    private final AbstractPrinter printer;

    private final Cassiere cassiere;

    private final ItemCompleteRapportoFinanziario itemRapporto;
    private final FilterRapportoFinanziario filterRapportoFinanziario;

    public PrintRapportoFinanziarioWorker(Context mContext, Cassiere cassiere, ModelPrinter printer, ItemCompleteRapportoFinanziario itemRapporto, FilterRapportoFinanziario filterRapportoFinanziario) {
        this.mContext = mContext;

        this.cassiere = cassiere;

        // The factory result may be null. Every use below checks it, and a null printer ends in
        // the errorLoadResponse message because reply stays null.
        this.printer = AbstractPrinter.factoryPrinter(mContext, printer);

        this.itemRapporto = itemRapporto;
        this.filterRapportoFinanziario = filterRapportoFinanziario;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingPrint);
        pd.show();
    }

    @Override
    protected ReplyPacketData doInBackground(Void... params) {
        ReplyPacketData reply = null;
        try {
            // USB printers are skipped here and printed in onPostExecute instead, so for them
            // reply is still null when this method returns.
            if (printer != null && !printer.isUsb()) {
                reply = printer.stampaRapportoFinanziario(cassiere, filterRapportoFinanziario, itemRapporto);
            }
        } catch (Exception e) {
            // A thrown exception leaves reply null, which onPostExecute reports with the generic
            // errorLoadResponse message rather than the exception text.
            DebugLogger.getInstance().writeException(e);
        }
        return reply;
    }

    @Override
    protected void onPostExecute(ReplyPacketData reply) {
        if (printer != null && printer.isUsb()) {
            // Replaces the null background result for USB printers. This call runs on the UI
            // thread while the progress dialog is still showing, and the dialog is dismissed only
            // after it returns.
            reply = printer.stampaRapportoFinanziario(cassiere, filterRapportoFinanziario, itemRapporto);
        }

        if (pd.isShowing()) pd.dismiss();

        // There are three outcomes: no reply at all, a reply flagged unsuccessful whose own error
        // text is shown, or success.
        if (reply == null) {
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.errorLoadResponse);
        } else if (!reply.isSuccess()) {
            MessageController.generateMessage(mContext, DialogType.ERROR, reply.getErrorMessage());
        } else {
            MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.printComplet);
        }
    }
}
