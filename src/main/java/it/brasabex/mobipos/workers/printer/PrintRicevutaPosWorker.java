package it.brasabex.mobipos.workers.printer;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;

/**
 * The type Print ricevuta pos worker.
 */
public class PrintRicevutaPosWorker extends AsyncTask<Void, Void, ReplyPacketData> {
    private final Context mContext;
    private final AbstractPrinter printer;
    private final PaymentPosResult posRes;
    private final IOperation iOperation;
    private CustomProgressDialog pd;

    /**
     * Instantiates a new Print ricevuta pos worker.
     *
     * @param mContext                  the m context
     * @param modelPrinter              the model printer
     * @param ricevutaPosGreenPayResList the ricevuta pos green pay res list
     * @param iOperation                the i operation
     */
    public PrintRicevutaPosWorker(Context mContext, ModelPrinter modelPrinter, PaymentPosResult ricevutaPosGreenPayResList, IOperation iOperation) {
        this.mContext = mContext;
        this.printer = AbstractPrinter.factoryPrinter(mContext, modelPrinter);
        this.posRes = ricevutaPosGreenPayResList;
        this.iOperation = iOperation;
    }

    /**
     * Instantiates a new Print ricevuta pos worker.
     *
     * @param mContext      the m context
     * @param modelPrinter  the model printer
     * @param responseLines the response lines
     * @param iOperation    the i operation
     */
    public PrintRicevutaPosWorker(Context mContext, ModelPrinter modelPrinter, String responseLines, IOperation iOperation) {
        this.mContext = mContext;
        this.printer = AbstractPrinter.factoryPrinter(mContext, modelPrinter);
        // Wraps the raw response lines in a result with empty strings, 0, 1 and 0.0 in the other
        // fields, so one print path serves both constructors.
        this.posRes = new PaymentPosResult("", "", responseLines, 0, 1, 0.0);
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
            // The reply of the non-USB print is passed on as is, so a printer-reported failure
            // reaches the caller. An exception gives null.
            if (printer != null && !printer.isUsb())
                return printer.stampaRicevutaPos(posRes, true);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return null;
        }
        return printer == null ? null : new TermicReplyPacketData(0, "");
    }

    @Override
    public void onPostExecute(ReplyPacketData rpd) {
        ReplyPacketData packetData;
        if (printer != null && printer.isUsb()) {
            // On USB the print runs here, on the UI thread; an exception gives null.
            try {
                packetData = printer.stampaRicevutaPos(posRes, true);
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                packetData = null;
            }
        } else {
            packetData = rpd;
        }
        if (pd.isShowing()) {
            pd.dismiss();
        }
        // iOperation is used without a null check. Codes passed back: -3 for an exception or no
        // printer, the printer status for a failure, 0 for success.
        if (packetData == null)
            iOperation.completeOperation(-3, mContext.getString(R.string.generic_error));
        else if (!packetData.isSuccess())
            iOperation.completeOperation(packetData.getStatus(), packetData.getErrorMessage());
        else
            iOperation.completeOperation(0, mContext.getString(R.string.printComplet));
    }
}
