/*
 * Prints a document, in the requested number of copies, on the printer model set for the point of
 * sale and tells the user the outcome in a message dialog. The constructor builds the printer and
 * onPreExecute shows a progress dialog. The print call runs in doInBackground for non-USB
 * printers, or in onPostExecute on the main thread for USB ones. Every ending passes
 * handlerComplete to the final message, so the caller always resumes from that dialog.
 */
package it.brasabex.mobipos.workers.doc;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.gestmag.doc.HeaderDocumento;
import it.brasabex.mobipos.printers.AbstractPrinter;

public class StampaDocumentoWorker extends AsyncTask<Void, Void, ReplyPacketData> {

    private final Context mContext;
    private final View.OnClickListener handlerComplete;
    private final AbstractPrinter printer;
    private final HeaderDocumento documento;
    private CustomProgressDialog pd;
    private final int copie;

    public StampaDocumentoWorker(Context mContext, HeaderDocumento documento, int copie, View.OnClickListener handlerComplete) {
        super();
        this.mContext = mContext;
        this.copie = copie;
        this.documento = documento;
        this.handlerComplete = handlerComplete;
        // factoryPrinter may give null; each later step checks for that, and a null printer leads
        // to the no-printers warning.
        printer = AbstractPrinter.factoryPrinter(mContext, MobiPOSApplication.getPc(mContext).getModelloScarto());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingPrint);
        pd.show();
    }

    @Override
    protected ReplyPacketData doInBackground(Void... voids) {
        // A USB printer makes this return null, and the print is done after the background step
        // instead, so the call is never made twice.
        if (printer != null && !printer.isUsb())
            return printer.stampaDocumento(documento, copie);
        return null;
    }

    @Override
    protected void onPostExecute(ReplyPacketData replyPacketData) {
        super.onPostExecute(replyPacketData);
        if (printer != null && printer.isUsb())
            replyPacketData = printer.stampaDocumento(documento, copie);
        if (pd != null)
            pd.dismiss();
        // A null reply, such as when no printer was created, shows a warning rather than an error.
        if (replyPacketData != null) {
            // On failure the printer's own error message is shown as is.
            if (replyPacketData.isSuccess())
                MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.printComplet, handlerComplete);
            else
                MessageController.generateMessage(mContext, DialogType.ERROR, replyPacketData.getErrorMessage(), handlerComplete);
        } else {
            MessageController.generateMessage(mContext, DialogType.WARNING, R.string.noPrinters, handlerComplete);
        }
    }
}
