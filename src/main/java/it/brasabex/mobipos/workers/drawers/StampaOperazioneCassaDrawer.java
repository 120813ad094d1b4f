/*
 * Prints a cash-drawer operation on the point of sale's fiscal printer off the UI thread and
 * reports the outcome through an IOperationDrawer.InterfaceAfterStampa callback. onPreExecute
 * shows a progress dialog. doInBackground picks the printer driver from the model read at
 * construction and sends the command. onPostExecute dismisses the dialog and turns the status code
 * into an error or a success message. The status is 0 after a send and -2 after any exception,
 * which is logged.
 */
package it.brasabex.mobipos.workers.drawers;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.drawer.IOperationDrawer;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.printers.epson.EpsonFP81IIPrinter;
import it.brasabex.mobipos.printers.rch.RCHPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

public class StampaOperazioneCassaDrawer extends AsyncTask<Void, Integer, Integer> {

    private final Context mContext;

    /**
     * command chooses both what is sent and which success message is built; lineOne is sent to the
     * printer and reused in that message; causale reaches only the Axon drivers.
     */
    private final String command, causale, lineOne;

    private final ModelPrinter modelPrinter;
    private final IOperationDrawer.InterfaceAfterStampa interfaceAfterStampa;

    private CustomProgressDialog pd;

    public StampaOperazioneCassaDrawer(Context mContext, PuntoCassa pc, String command, String lineOne, String causale, IOperationDrawer.InterfaceAfterStampa interfaceAfterStampa) {
        this.mContext = mContext;
        this.command = command;
        this.causale = causale;
        this.lineOne = lineOne;
        // The printer model is read once here, so pc must not be null when the task is built.
        this.modelPrinter = pc.getModelloEcr();
        this.interfaceAfterStampa = interfaceAfterStampa;
    }

    @Override
    protected void onPreExecute() {
        this.pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingOperation);
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... strings) {
        try {
            // A getModello value that is not a ModelloEcr throws here and ends as -2; a model that
            // matches no case sends nothing and still returns 0.
            ModelloEcr mod = (ModelloEcr) modelPrinter.getModello();
            switch (mod) {
                case EPSONFP81:
                    EpsonFP81IIPrinter _EpsonPrinter = EpsonFP81IIPrinter.getInstance(mContext, modelPrinter);
                    // The Epson driver gets a null first argument and the fixed payment label
                    // "contanti"; the RCH driver below gets an empty third argument where the Axon
                    // drivers get causale.
                    _EpsonPrinter.SendMessage(null, command, lineOne, "contanti");
                    break;
                case RCHPRINTF:
                    RCHPrinter rch = RCHPrinter.getInstance(mContext, modelPrinter);
                    rch.SendMessage(command, lineOne, "");
                    break;
                case AXONSF20:
                case AXONDCRFISCAL:
                case AXONSERVICE:
                    SF20Printer sf20 = new SF20Printer(mContext, modelPrinter);
                    sf20.sendCommand(command, lineOne, causale);
                    break;
            }
            return 0;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return -2;
    }

    @Override
    protected void onPostExecute(Integer status) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        // A failed print is reported as an error for every command.
        if (status == -2) {
            interfaceAfterStampa.ErrorOperation(mContext.getString(R.string.errorPrint));
            return;
        }

        String message;
        // Commands are compared ignoring case, so "prl" also gives the withdrawal message.
        if (command.equalsIgnoreCase("PRL")) {
            message = mContext.getResources().getString(R.string.prelievoSuccess);
        } else if (command.equalsIgnoreCase("MSG")) {
            message = lineOne;
        } else if (command.equalsIgnoreCase("VRS")) {
            // lineOne must parse as a number for VRS and for every command other than PRL and MSG, or
            // parseDouble throws here on the UI thread; "12.5" is formatted as the amount shown.
            message = mContext.getResources().getString(R.string.versamentoSuccess, Utils.decimalFormat(Double.parseDouble(lineOne)), DigitUtils.currencySymbol());
        } else {
            message = mContext.getResources().getString(R.string.fondoCassaSuccess, Utils.decimalFormat(Double.parseDouble(lineOne)), DigitUtils.currencySymbol());
        }

        interfaceAfterStampa.CompleteOperation(message);
    }
}
