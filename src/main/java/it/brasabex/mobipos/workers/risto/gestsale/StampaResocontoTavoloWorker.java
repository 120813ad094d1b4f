/*
 * Prints the summary of one table's bill on a configured printer and shows the outcome in a
 * message. Non-USB printers print in the background step. USB printers print in onPostExecute on
 * the main thread, and their reply replaces the one from the background step. When no printer
 * could be built from the model, a warning is shown instead of a print result.
 */
package it.brasabex.mobipos.workers.risto.gestsale;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.AbstractPrinter;

public class StampaResocontoTavoloWorker extends AsyncTask<Void, Void, ReplyPacketData> {

    private final Context mContext;
    private final Cassiere cassiere;
    private final Tavolo tavolo;
    private final Sala sala;
    private final AbstractPrinter printer;
    private final int nConto;

    private CustomProgressDialog pd;

    public StampaResocontoTavoloWorker(Context mContext, Cassiere cassiere, ModelPrinter modelPrinter, Tavolo tavolo,Sala sala, int nConto) {
        this.mContext = mContext;
        this.cassiere = cassiere;
        this.tavolo = tavolo;
        this.sala = sala;
        // The factory may return null. Every later use checks for this, and a null printer leads
        // to the noFiscalConfigured warning.
        this.printer = AbstractPrinter.factoryPrinter(mContext, modelPrinter);
        this.nConto = nConto;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingPrint);
        pd.show();
    }

    @Override
    protected void onPostExecute(ReplyPacketData ret) {
        // controllo lo stato della stampa
        ReplyPacketData result = ret;
        // USB printing runs here on the main thread while the progress dialog is still visible, so
        // the dialog closes only after it ends.
        if(printer != null && printer.isUsb()){
            result = printer.stampaRescontoTavolo(cassiere, tavolo, sala, nConto);
        }

        if(pd.isShowing()) {
            pd.dismiss();
        }
        // The null check comes first, so the reply from the background step is never read when no
        // printer exists.
        if(printer == null){
            MessageController.generateMessage(mContext, DialogType.WARNING, R.string.noFiscalConfigured);
        }else if (result.isSuccess()) {
            MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.printComplet);
        } else {
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.errorPrint);
        }
    }

    @Override
    protected ReplyPacketData doInBackground(Void... voids) {
        if(printer != null) {
            if (!printer.isUsb()) {
                return printer.stampaRescontoTavolo(cassiere, tavolo, sala, nConto);
            }
        }
        // Reached for USB printers and when there is no printer; in both cases this reply is
        // either replaced or ignored in onPostExecute.
        return new TermicReplyPacketData(0, "");
    }
}
