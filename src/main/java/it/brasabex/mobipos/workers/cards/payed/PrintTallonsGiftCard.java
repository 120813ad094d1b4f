/*
 * Prints the stubs for a paid card on the configured printer, and the printer's connection decides
 * which thread does the work. Non-USB printers print in doInBackground. USB printers print in
 * onPostExecute, on the main thread, and replace the null that doInBackground returned for them. A
 * protocol exception supplies its own reply packet. A null or unsuccessful reply is shown as an
 * error dialog.
 */
package it.brasabex.mobipos.workers.cards.payed;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;

public class PrintTallonsGiftCard extends AsyncTask<Void, Void, ReplyPacketData> {
    private final Context mContext;
    private final AbstractPrinter printer;

    private final PayedCardBasic payedCardBasic;

    private CustomProgressDialog pd;

    public PrintTallonsGiftCard(Context mContext, ModelPrinter printer, PayedCardBasic payedCardBasic) {
        this.mContext = mContext;
        this.payedCardBasic = payedCardBasic;
        // The factory result can be null, and both print paths check for that before printing.
        this.printer = AbstractPrinter.factoryPrinter(mContext, printer);
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.printRiepilogo);
        pd.show();
    }

    @Override
    protected void onPostExecute(ReplyPacketData result) {
        super.onPostExecute(result);
        try {
            // For a USB printer, the result from doInBackground is null, so it is replaced by the
            // reply of printing here.
            if (printer != null && printer.isUsb())
                result = printer.stampaTallonsPayedCard(payedCardBasic, true);
        } catch (AxonMicrelecProtocolException e) {
            result = e.getReplyPacketData();
        } catch (Exception e) {
            // Unexpected exceptions on the USB path set result to null, which leads to the
            // configuration error message below.
            result = null;
        }
        if (pd != null && pd.isShowing())
            pd.dismiss();
        // A null result covers a missing printer and unexpected failures on either path.
        if (result == null) {
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.errorConfigurationReSync);
        } else if (!result.isSuccess())
            MessageController.generateMessage(mContext, DialogType.ERROR, result.getErrorMessage());
    }

    @Override
    protected ReplyPacketData doInBackground(Void... voids) {
        try {
            if (printer != null && !printer.isUsb())
                return printer.stampaTallonsPayedCard(payedCardBasic, true);
        } catch (AxonMicrelecProtocolException e) {
            // The protocol exception carries a reply packet, which onPostExecute then checks for
            // success like a normal reply.
            return e.getReplyPacketData();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }
}
