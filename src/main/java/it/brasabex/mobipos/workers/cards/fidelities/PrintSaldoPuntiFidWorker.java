/*
 * Prints a fidelity card's points balance on a configured printer and reports the outcome in a
 * message. Network printers print in doInBackground. USB printers get a placeholder reply there
 * and print in onPostExecute instead, on the main thread, where the real reply replaces the
 * placeholder. A null reply, a failed reply and a successful one each map to their own message.
 */
package it.brasabex.mobipos.workers.cards.fidelities;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;

public class PrintSaldoPuntiFidWorker extends AsyncTask<Void, Void, ReplyPacketData> {
    private final AbstractPrinter printer;
    private final Context mContext;
    private final Fidelity fidelity;
    private CustomProgressDialog pd;

    public PrintSaldoPuntiFidWorker(Context mContext, ModelPrinter modelPrinter, Fidelity fidelity) {
        this.mContext = mContext;
        this.fidelity = fidelity;
        // The factory result can be null, and every later use checks for that.
        this.printer = AbstractPrinter.factoryPrinter(mContext, modelPrinter);
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingPrintPuntiFidelity);
        pd.show();
    }

    @Override
    public ReplyPacketData doInBackground(Void... voids) {
        try {
            if (printer != null && !printer.isUsb()) {
                return printer.stampaSaldoPuntiFidelity(fidelity);
            } else {
                // Placeholder reply for a USB printer or a missing one; with a USB printer
                // onPostExecute overwrites it.
                return new TermicReplyPacketData(0, "");
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // Null marks an exception and maps to the generic error message.
            return null;
        }
    }

    @Override
    public void onPostExecute(ReplyPacketData errCode) {
        // This print call is not inside a try block, unlike the one in doInBackground.
        if (printer != null && printer.isUsb()) {
            errCode = printer.stampaSaldoPuntiFidelity(fidelity);
        }
        if (pd.isShowing()) {
            pd.dismiss();
        }
        if (errCode == null) {
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.generic_error);
        } else {
            // A failed reply shows the printer's own error text.
            if (!errCode.isSuccess()) {
                MessageController.generateMessage(mContext, DialogType.ERROR, errCode.getErrorMessage());
            } else {
                MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.printComplet);
            }
        }
    }
}
