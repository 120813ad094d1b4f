/*
 * Prints an invoice for a sale on the printer built from the point of sale's invoice model, then
 * reports the outcome through dialogs and an optional IOperation callback. Non-USB printers print
 * in doInBackground. USB printers print in onPostExecute on the UI thread, replacing the
 * background placeholder. completeOperation runs after the progress dialog closes and decides
 * which dialog, if any, appears.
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
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ItemInvoicePrintable;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.Arrays;

/**
 * The type Stampa fattura diretta worker.
 */
public class StampaFatturaDirettaWorker extends AsyncTask<Void, Void, ReplyPacketData> {
    private final Context mContext;
    private final Venban venban;
    private final ItemInvoicePrintable itemInvoicePrintable;
    private final AbstractPrinter printer;
    private final Cassiere cassiere;
    private final IOperation iOperation;
    private CustomProgressDialog pd;

    /**
     * Instantiates a new Stampa fattura diretta worker.
     *
     * @param context             the context
     * @param pc                  the pc
     * @param cassiere            the cassiere
     * @param itemInvoicePrintable the item invoice printable
     * @param venban              the venban
     */
    public StampaFatturaDirettaWorker(Context context, PuntoCassa pc, Cassiere cassiere, ItemInvoicePrintable itemInvoicePrintable, Venban venban) {
        // Without a callback the success dialog is shown after a good print.
        this(context, pc, cassiere, itemInvoicePrintable, venban, null);
    }

    /**
     * Instantiates a new Stampa fattura diretta worker.
     *
     * @param mContext            the m context
     * @param pc                  the pc
     * @param cassiere            the cassiere
     * @param itemInvoicePrintable the item invoice printable
     * @param venban              the venban
     * @param iOperation          the i operation
     */
    public StampaFatturaDirettaWorker(Context mContext, PuntoCassa pc, Cassiere cassiere, ItemInvoicePrintable itemInvoicePrintable, Venban venban, IOperation iOperation) {
        this.mContext = mContext;
        this.venban = venban;
        this.iOperation = iOperation;
        this.itemInvoicePrintable = itemInvoicePrintable;
        // The invoice printer model, not the register model, picks the printer; a null result
        // skips printing in both phases.
        printer = AbstractPrinter.factoryPrinter(mContext, pc.getModelloFattura());
        this.cassiere = cassiere;
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingPrint);
        pd.show();
    }

    @Override
    public ReplyPacketData doInBackground(Void... voids) {
        try {
            if (printer != null && !printer.isUsb()) {
                return printer.stampaFattura(itemInvoicePrintable, venban, cassiere);
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            // Besides the debug log, the main log records the printer model, the exception message
            // and its stack trace.
            MainLogger.getInstance(mContext).writeLog("ERROR - PRINT FATTURA " + printer.getModelPrinter().toString() + " - " + ex.getMessage() + " - " + Arrays.toString(ex.getStackTrace()));
            // Null leads to the invoice print error dialog.
            return null;
        }
        // Returned for USB printers and also when there is no printer, so a missing printer does
        // not reach the null branch.
        return new TermicReplyPacketData(0, "");
    }

    @Override
    public void onPostExecute(ReplyPacketData packetData) {
        // For USB the invoice is printed here, and its reply replaces the placeholder.
        if (printer != null && printer.isUsb())
            packetData = printer.stampaFattura(itemInvoicePrintable, venban, cassiere);
        if (pd.isShowing()) {
            pd.dismiss();
        }
        completeOperation(packetData);
    }

    private void completeOperation(ReplyPacketData replyPacketData) {
        if (iOperation != null) {
            // The callback always gets 0 and an empty message, before any dialog and whatever the
            // print result.
            iOperation.completeOperation(0, "");
        }
        if (replyPacketData == null) {
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.fatturaErrorPrint);
        } else if (!replyPacketData.isSuccess()) {
            MessageController.generateMessage(mContext, DialogType.ERROR, replyPacketData.getErrorMessage());
        } else if (iOperation == null) {
            MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.fatturaPrinted);
        }
    }
}
