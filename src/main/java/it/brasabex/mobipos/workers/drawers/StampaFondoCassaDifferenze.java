/*
 * Prints the differences in the cash drawer float on the ECR printer and reports the outcome to an
 * InterfaceAfterStampa callback. A progress dialog is shown first. The print runs in the
 * background for non-USB printers and in onPostExecute, on the main thread, for USB ones. Success
 * calls CompleteOperation with an empty string, while a null printer, a null reply or a failed
 * print calls ErrorOperation with the same print-error text.
 */
package it.brasabex.mobipos.workers.drawers;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.drawer.IOperationDrawer;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import it.brasabex.mobipos.printers.AbstractPrinter;

import java.util.ArrayList;

public class StampaFondoCassaDifferenze extends AsyncTask<Void, Integer, ReplyPacketData> {

    private CustomProgressDialog pd;
    private final Context mContext;
    private final AbstractPrinter printer;
    /**
     * The list is held by reference and passed to the printer as it is.
     */
    private final ArrayList<ItemDenominationStampa> difference;
    private final IOperationDrawer.InterfaceAfterStampa interfaceAfterStampa;


    public StampaFondoCassaDifferenze(Context mContext, ArrayList<ItemDenominationStampa> difference, IOperationDrawer.InterfaceAfterStampa interfaceAfterStampa) {
        super();
        this.mContext = mContext;
        printer = AbstractPrinter.factoryPrinter(mContext, MobiPOSApplication.getPc(mContext).getModelloEcr());
        this.difference = difference;
        this.interfaceAfterStampa = interfaceAfterStampa;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingPrintRiepilog);
        pd.show();
    }

    @Override
    protected ReplyPacketData doInBackground(Void... voids) {
        if (printer != null && !printer.isUsb())
            return printer.stampaDifferenceFondoCassetto(difference);
        return null;
    }

    @Override
    protected void onPostExecute(ReplyPacketData replyPacketData) {
        // For USB printers the background step returned null, so the reply is produced here.
        if (printer != null && printer.isUsb())
            replyPacketData = printer.stampaDifferenceFondoCassetto(difference);
        // The dialog is dismissed only if it is still showing, before the callback runs.
        if (pd != null && pd.isShowing())
            pd.dismiss();
        if (replyPacketData != null && replyPacketData.isSuccess()) {
            interfaceAfterStampa.CompleteOperation("");
        } else {
            interfaceAfterStampa.ErrorOperation(mContext.getString(R.string.errorPrint));
        }
    }

}
