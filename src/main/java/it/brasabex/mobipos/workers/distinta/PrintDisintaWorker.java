/*
 * Prints the cash count report from the banknote and coin counts, the custom payments, the four
 * pay amounts and the deposit, withdrawal and float totals. It uses the same split as the other
 * print workers: non-USB printers print in doInBackground and USB printers print in onPostExecute
 * on the UI thread. The outcome is handed to the IOperation callback with code 0 both when the
 * print succeeds and when it fails, so a print failure is still reported as a completed operation,
 * with a different message.
 */
package it.brasabex.mobipos.workers.distinta;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.gui.distinta.TagliView;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;

import org.json.JSONArray;

public class PrintDisintaWorker extends AsyncTask<Void, Void, ReplyPacketData> {

    private final Context mContext;
    private final Cassiere cassiere;
    private final AbstractPrinter printer;
    private final ArrayList<TagliView> tagli;
    private final JSONArray jsonArray;
    private final IOperation iOperation;
    private final double paga1, paga2, paga3, paga4;
    private final double totaleVersamenti, totalePrelievi, totaleFondoCassa;

    private CustomProgressDialog pd;

    public PrintDisintaWorker(Context context, ModelPrinter printer, Cassiere cassiere, ArrayList<TagliView> tagli, JSONArray jsonArray, double paga1, double paga2, double paga3, double paga4, double totalePrelievi, double totaleVersamenti, double totaleFondoCassa, IOperation iOperation) {
        this.mContext = context;
        this.cassiere = cassiere;
        this.iOperation = iOperation;
        this.tagli = tagli;
        this.paga1 = paga1;
        this.paga2 = paga2;
        this.paga3 = paga3;
        this.paga4 = paga4;
        this.totaleVersamenti = totaleVersamenti;
        this.totalePrelievi = totalePrelievi;
        this.totaleFondoCassa = totaleFondoCassa;
        this.jsonArray = jsonArray;
        this.printer = AbstractPrinter.factoryPrinter(context, printer);
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingPrintDistinta);
        pd.show();
    }

    @Override
    public ReplyPacketData doInBackground(Void... params) {
        try {
            if (printer != null && !printer.isUsb())
                return printer.stampaDistintaCassa(cassiere, tagli, jsonArray, paga1, paga2, paga3, paga4, totalePrelievi, totaleVersamenti, totaleFondoCassa);

            // When the printer is missing or is USB, a reply built with code 0 and an empty
            // message is returned instead of null. The outcome then depends on that reply's
            // isSuccess, or on the USB print.
            return new TermicReplyPacketData(0, "");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

        // This point is reached only when an exception was logged above.
        return null;
    }

    @Override
    public void onPostExecute(ReplyPacketData answer) {
        ReplyPacketData reply = answer;
        if (printer != null && printer.isUsb())
            reply = printer.stampaDistintaCassa(cassiere, tagli, jsonArray, paga1, paga2, paga3, paga4, totalePrelievi, totaleVersamenti, totaleFondoCassa);

        // Pd is created in onPreExecute, which AsyncTask runs before this stage, so it is not
        // checked for null.
        if (pd.isShowing()) pd.dismiss();

        // A null reply shows a generic error message and does not call iOperation, so the caller
        // gets no completion callback in this case.
        if (reply == null)
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.generic_error);
        else if (!reply.isSuccess())
            iOperation.completeOperation(0, mContext.getString(R.string.sendDistintaCompleteWithPrintError, mContext.getString(R.string.checkConnectionFiscal)));
        else iOperation.completeOperation(0, mContext.getString(R.string.sendDistintaComplete));
    }
}
