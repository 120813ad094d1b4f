/*
 * Prints the PagAmico POS closure totals for a cashier and reports the printer's reply through
 * IOperation. The printer comes from AbstractPrinter.factoryPrinter in the constructor. A non-USB
 * printer prints in doInBackground. A USB printer prints in onPostExecute on the UI thread,
 * replacing the reply that doInBackground returned. A progress dialog is shown in onPreExecute and
 * dismissed before the outcome is reported.
 */
package it.brasabex.mobipos.workers.drawers.pagamico;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultChiusuraPos;

/**
 * The reply type carries success, status and error message for the final report.
 */
public class PrintChiusuraPagamicoWorker extends AsyncTask<Void, Void, ReplyPacketData> {
    private final AbstractPrinter printer;
    private final Cassiere cassiere;
    private final PagAmicoResultChiusuraPos chiusuraPos;
    private final IOperation iOperation;
    private final Context mContext;
    private CustomProgressDialog pd;

    public PrintChiusuraPagamicoWorker(Context context, ModelPrinter modelPrinter, Cassiere cassiere, PagAmicoResultChiusuraPos chiusuraPos, IOperation iOperation) {
        this.mContext = context;
        this.printer = AbstractPrinter.factoryPrinter(context, modelPrinter);
        this.chiusuraPos = chiusuraPos;
        this.cassiere = cassiere;
        this.iOperation = iOperation;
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
            // For a null or USB printer no printing happens here, and a reply with status 0 and an
            // empty message is returned.
            if(printer == null || printer.isUsb())
                return new TermicReplyPacketData(0, "");
            return printer.stampaChiusuraPagamico(chiusuraPos.getPosTotal1(),chiusuraPos.getPosTotal2(), cassiere);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // An exception gives a null reply, reported as code -3 with generic_error.
            return null;
        }
    }

    @Override
    public void onPostExecute(ReplyPacketData replyfromPrinter) {
        // A null printer keeps the reply from doInBackground, which then goes through the checks
        // below.
        if (printer != null && printer.isUsb()) {
            replyfromPrinter = printer.stampaChiusuraPagamico(chiusuraPos.getPosTotal1(),chiusuraPos.getPosTotal2(), cassiere);
        }

        // pd is always set here because onPreExecute runs before onPostExecute.
        if (pd.isShowing())
            pd.dismiss();

        // A null reply gives code -3, a failed reply passes on the printer's own status and
        // message, and a successful reply gives code 0 with printComplet.
        if (replyfromPrinter == null) {
            iOperation.completeOperation(-3, mContext.getString(R.string.generic_error));
        } else if (!replyfromPrinter.isSuccess()) {
            iOperation.completeOperation(replyfromPrinter.getStatus(), replyfromPrinter.getErrorMessage());
        } else {
            iOperation.completeOperation(0, mContext.getString(R.string.printComplet));
        }
    }
}
