/*
 * Prints the report of one waste header on the printer that the factory builds from a printer
 * model, then shows a success or error dialog. Non-USB printers print in doInBackground. USB
 * printers print in onPostExecute instead, and the background result is then ignored. The progress
 * dialog stays open from onPreExecute until the print result is known.
 */
package it.brasabex.mobipos.workers.printer;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.gestmag.scarto.HeaderScarto;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;

/**
 * The type Print scarto worker.
 */
public class PrintScartoWorker extends AsyncTask<Void, Void, ReplyPacketData> {
    private final Context mContext;
    private final HeaderScarto headerScarto;
    /**
     * May be null when the factory returns no printer for the model; both phases check it before
     * printing.
     */
    private final AbstractPrinter printer;
    private final Cassiere cassiere;
    private CustomProgressDialog pd;

    /**
     * Instantiates a new Print scarto worker.
     *
     * @param mContext     the m context
     * @param headerScarto the header scarto
     * @param modelPrinter the model printer
     * @param cassiere     the cassiere
     */
    public PrintScartoWorker(Context mContext, HeaderScarto headerScarto, ModelPrinter modelPrinter, Cassiere cassiere) {
        this.mContext = mContext;
        this.headerScarto = headerScarto;
        this.printer = AbstractPrinter.factoryPrinter(mContext, modelPrinter);
        this.cassiere = cassiere;
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingPrintReportScarto);
        pd.show();
    }

    @Override
    public ReplyPacketData doInBackground(Void... voids) {
        try {
            // For a USB printer nothing is sent here, and the code falls through to the return
            // below.
            if (printer != null && !printer.isUsb())
                return printer.printReportScarto(headerScarto, cassiere);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            // Null from an exception leads to the generic error dialog.
            return null;
        }
        // Stands in for "nothing printed in background"; with a null printer it is reported as
        // an error.
        return printer == null ? null : new TermicReplyPacketData(0, "");
    }

    @Override
    public void onPostExecute(ReplyPacketData rpd) {
        ReplyPacketData packetData;
        if (printer != null && printer.isUsb()) {
            // Runs on the UI thread.
            try {
                packetData = printer.printReportScarto(headerScarto, cassiere);
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                packetData = null;
            }
        } else {
            // Non-USB: the background reply, or null after an exception or with no printer.
            packetData = rpd;
        }
        if (pd.isShowing()) {
            pd.dismiss();
        }
        // Null shows the generic error, a failed reply shows the printer's own error message, and
        // success shows the print-complete message.
        if (packetData == null)
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.generic_error);
        else if (!packetData.isSuccess())
            MessageController.generateMessage(mContext, DialogType.ERROR, packetData.getErrorMessage());
        else
            MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.printComplet);
    }
}
