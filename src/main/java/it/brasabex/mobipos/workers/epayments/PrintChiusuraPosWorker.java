/*
 * Prints the results of a POS closure on a printer built from a ModelPrinter, with a progress
 * dialog shown while it runs and the outcome reported in a message dialog. Non-USB printers print
 * in doInBackground. USB printers print in onPostExecute on the UI thread, where their reply
 * replaces the placeholder returned by the background step. The reply object, or null after a
 * caught exception, picks an error or a success message.
 */
package it.brasabex.mobipos.workers.epayments;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.epayment.ChiusuraPOSResult;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;

/**
 * Stampa la chiusura del POS ECR
 */
public class PrintChiusuraPosWorker extends AsyncTask<Void, Void, ReplyPacketData> {

    private final Context mContext;

    private final ArrayList<ChiusuraPOSResult> chiusurePOSResult;

    private final AbstractPrinter printer;
    private CustomProgressDialog pd;

    public PrintChiusuraPosWorker(Context context, ArrayList<ChiusuraPOSResult> chiusurePOSResult, ModelPrinter printer) {
        this.mContext = context;
        this.chiusurePOSResult = chiusurePOSResult;
        // The factory result may be null, so both print paths check it before use.
        this.printer = AbstractPrinter.factoryPrinter(context, printer);
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingPrintClosure);
        pd.show();
    }

    @Override
    public ReplyPacketData doInBackground(Void... voids) {
        try {
            // Only non-USB printers print here, off the UI thread. For a USB printer or a null
            // printer a TermicReplyPacketData(0, "") is returned, and in the USB case
            // onPostExecute overwrites it.
            if (this.printer != null && !this.printer.isUsb())
                return this.printer.printChiusuraPos(chiusurePOSResult);
            else
                return new TermicReplyPacketData(0, "");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(ReplyPacketData replyPacketData) {
        // USB printing runs here on the UI thread and replaces the placeholder reply; exceptions
        // on this path are not caught, unlike in doInBackground.
        if (this.printer != null && this.printer.isUsb())
            replyPacketData = this.printer.printChiusuraPos(chiusurePOSResult);
        if (pd.isShowing())
            pd.dismiss();
        // Null means doInBackground caught an exception; otherwise the reply's own success flag
        // and error message choose the dialog.
        if(replyPacketData == null)
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.generic_error);
        else if(!replyPacketData.isSuccess())
            MessageController.generateMessage(mContext, DialogType.ERROR, replyPacketData.getErrorMessage());
        else
            MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.printComplet);
    }
}
