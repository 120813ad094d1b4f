/*
 * Prints a slip for a cash drawer operation on the ECR printer, then shows the user an info
 * message chosen by the operation type. No progress dialog is used, and onPreExecute does nothing.
 * The print runs in the background for non-USB printers and in onPostExecute for USB ones. A
 * missing printer, a null reply or a failed print ends in an error dialog.
 */
package it.brasabex.mobipos.workers.drawers;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.TypeOperationStampaDrawer;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.utilslibrary.Utils;

public class StampaInfoDrawerWorker extends AsyncTask<Void, Integer, ReplyPacketData> {

    private final Context mContext;
    private final AbstractPrinter printer;
    private final double amount;
    private final int lastVenban;
    private final TypeOperationStampaDrawer operationStampaDrawer;


    public StampaInfoDrawerWorker(Context mContext, double amount, int lastVenban, TypeOperationStampaDrawer operationStampaDrawer) {
        super();
        this.mContext = mContext;
        // The amount is stored as its absolute value, so an input of -12.5 prints and displays as
        // 12.5, and the amount > 0 test below only leaves out zero.
        this.amount = Math.abs(amount);
        this.lastVenban = lastVenban;
        printer = AbstractPrinter.factoryPrinter(mContext, MobiPOSApplication.getPc(mContext).getModelloEcr());
        this.operationStampaDrawer = operationStampaDrawer;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected ReplyPacketData doInBackground(Void... voids) {
        if (printer != null && !printer.isUsb())
            return printer.stampaOperationDrawer(amount, lastVenban, operationStampaDrawer);
        return null;
    }

    @Override
    protected void onPostExecute(ReplyPacketData replyPacketData) {
        // For USB printers doInBackground returned null, so the print runs here on the main
        // thread.
        if (printer != null && printer.isUsb())
            replyPacketData = printer.stampaOperationDrawer(amount, lastVenban, operationStampaDrawer);
        if (replyPacketData != null && replyPacketData.isSuccess()) {
            // After a successful print, an operation type not listed here shows no message.
            switch (operationStampaDrawer) {
                case RESTO:
                    // The amount, formatted by Utils.decimalFormat, and the currency symbol fill
                    // the importoNotErogato string.
                    MessageController.generateMessage(mContext, DialogType.INFO, mContext.getString(R.string.importoNotErogato, Utils.decimalFormat(amount), DigitUtils.currencySymbol()));
                    break;
                case ERRHARDWARE:
                    String errHardware = mContext.getString(R.string.errFiscalCassett);
                    // With an amount of zero the hardware error text is shown alone, without the
                    // amount sentence.
                    if (amount > 0) {
                        errHardware += " " + mContext.getString(R.string.importoNotErogato, Utils.decimalFormat(amount), DigitUtils.currencySymbol());
                    }
                    MessageController.generateMessage(mContext, DialogType.INFO, errHardware);
                    break;
                case ARCHIVIAZIONE:
                    MessageController.generateMessage(mContext,DialogType.INFO,mContext.getString(R.string.completeStorage,Utils.decimalFormat(amount), DigitUtils.currencySymbol()));
                    break;
            }
        } else {
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.errorPrint);
        }
    }
}
