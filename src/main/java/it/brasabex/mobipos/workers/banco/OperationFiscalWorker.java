/*
 * Sends one command, with up to two text lines, to the fiscal printer selected by the model
 * printer's ECR model and reports whether it succeeded. doInBackground dispatches on the model to
 * the Epson, Axon, RCH or Kozen handling. An exception or an unlisted model yields a
 * TERMIC_EXCEPTION reply. onPostExecute closes the optional dialog, logs the reply and passes only
 * its success flag to IResult.
 */
package it.brasabex.mobipos.workers.banco;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.kozenmonitor.CashBoxUtils;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.banco.IResult;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.printers.epson.EpsonFP81IIPrinter;
import it.brasabex.mobipos.printers.rch.RCHPrinter;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.Arrays;

@SuppressLint("StaticFieldLeak")
public class OperationFiscalWorker extends AsyncTask<Void, Void, ReplyPacketData> {

    private final Context mContext;
    private final String commandType;
    private final String lineOne;
    private final String lineTwo;
    private final IResult iResult;
    private final ModelPrinter modelPrinter;
    private CustomProgressDialog pd;
    private final boolean showLoading;

    public OperationFiscalWorker(Context mContext, ModelPrinter modelPrinter, String commandType, String lineOne, String lineTwo, boolean showLoading, IResult iResult) {
        this.mContext = mContext;
        this.commandType = commandType;
        this.lineOne = lineOne;
        this.lineTwo = lineTwo;
        this.iResult = iResult;
        this.modelPrinter = modelPrinter;
        this.showLoading = showLoading;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created even when it stays hidden, so onPostExecute can call isShowing on
        // it without a null check.
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingOperation);
        if (showLoading) {
            pd.show();
        }
    }

    @Override
    protected ReplyPacketData doInBackground(Void... voids) {
        try {
            // A getModello value that is null or not a ModelloEcr throws here and is caught, which
            // gives the exception reply.
            switch ((ModelloEcr) modelPrinter.getModello()) {
                case EPSONFP81:
                    return EpsonFP81IIPrinter.getInstance(mContext, modelPrinter).SendMessage(null, commandType, lineOne, lineTwo);
                case AXONSERVICE:
                case AXONDCRFISCAL:
                case AXONSF20:
                    // All three Axon models share a fresh SF20Printer per call; lineTwo is not
                    // forwarded and an empty string is sent in its place.
                    return new SF20Printer(mContext, modelPrinter).sendCommand(commandType, lineOne, "");
                case RCHPRINTF:
                    return RCHPrinter.getInstance(mContext, modelPrinter).SendMessage(commandType, lineOne, lineTwo);
                case KOZENPRINTER:
                    // Only the drawer-opening command is handled
                    if (commandType.equalsIgnoreCase("APC")) {
                        CashBoxUtils.getInstance().openDrawer();
                    }
                    return new TermicReplyPacketData(0, "");
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - SEND COMMAND FISCAL - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
        }

        // Reached after a caught exception or when the model matches no case.
        return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, "");
    }

    @Override
    public void onPostExecute(ReplyPacketData sr) {
        // The dialog is dismissed only when it was shown, i.e. when showLoading is set.
        if (pd.isShowing() && showLoading) {
            pd.dismiss();
        }
        DebugLogger.getInstance().write("RECEIVED STATUS", " RESULT " + sr.isSuccess() + " -> " + sr.getReceivedString() + " | " + sr.getStatus());
        if (iResult != null) {
            iResult.updateRes(sr.isSuccess());
        }
    }
}
