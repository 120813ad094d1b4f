/*
 * Prints a summary invoice as an Android AsyncTask. A progress dialog is shown first. Non-USB
 * printers print on the background thread, while USB printers print later on the UI thread in
 * onPostExecute. The list of sales ids comes either from the given JSONArray or, when that array
 * is empty, from the invoice itself. The outcome is reported through a message dialog, and an
 * optional IOperation callback is notified once printing is done.
 */
package it.brasabex.mobipos.workers.printer;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.models.ItemInvoicePrintable;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.ftpa.Fattura;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;

import org.json.JSONArray;
import org.json.JSONException;

public class StampaFatturaRiepilogativaWorker extends AsyncTask<Void, Void, ReplyPacketData> {
    private final Context mContext;
    private final Cassiere cassiere;
    private final ItemInvoicePrintable itemInvoicePrintable;
    private final Fattura fattura;
    private final AbstractPrinter printer;
    private final IOperation iOperation;
    private CustomProgressDialog pd;
    private JSONArray jsonVenban;

    /**
     * Invoice-only variant: the empty JSONArray forces doInBackground to rebuild the id list from
     * the invoice, and no callback is registered.
     */
    public StampaFatturaRiepilogativaWorker(Context mContext, PuntoCassa operationPC, Cassiere cassiere, ItemInvoicePrintable itemInvoicePrintable, Fattura f) {
        this(mContext, operationPC, cassiere, itemInvoicePrintable, f, new JSONArray(), null);
    }

    /**
     * Id-list variant: the invoice is null, so nothing can be rebuilt and the given array is used
     * exactly as passed.
     */
    public StampaFatturaRiepilogativaWorker(Context mContext, PuntoCassa operationPC, Cassiere cassiere, ItemInvoicePrintable itemInvoicePrintable, JSONArray jsonVenban, IOperation iOperation) {
        this(mContext, operationPC, cassiere, itemInvoicePrintable, null, jsonVenban, iOperation);
    }

    public StampaFatturaRiepilogativaWorker(Context mContext, PuntoCassa operationPC, Cassiere cassiere, ItemInvoicePrintable itemInvoicePrintable, Fattura f, JSONArray jsonVenban, IOperation iOperation) {
        this.mContext = mContext;
        this.iOperation = iOperation;
        this.itemInvoicePrintable = itemInvoicePrintable;
        this.fattura = f;
        this.jsonVenban = jsonVenban;
        // The printer is picked from the cash point's invoice model; if the factory yields null,
        // both print paths are skipped and only the placeholder status-0 reply remains.
        this.printer = AbstractPrinter.factoryPrinter(mContext, operationPC.getModelloFattura());
        this.cassiere = cassiere;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.waitFatturaRipeitolativa);
        pd.show();
    }

    @Override
    protected ReplyPacketData doInBackground(Void... params) {
        try {
            // Rebuilding happens only when the array is null or empty and an invoice exists; a
            // non-empty caller array always wins over the invoice's ids.
            if ((this.jsonVenban == null || this.jsonVenban.length() == 0) && this.fattura != null)
                this.jsonVenban = new JSONArray(this.fattura.getListOfVenbanId());
            // USB printers get a placeholder reply here and are printed in onPostExecute, which
            // replaces this value.
            if (printer != null && !printer.isUsb()) {
                return printer.stampaFatturaRiepilogativa(itemInvoicePrintable, this.jsonVenban, cassiere);
            } else {
                return new TermicReplyPacketData(0, "");
            }
        } catch (JSONException e) {
            DebugLogger.getInstance().writeException(e);
            // A null result is mapped to the generic errorException message in onPostExecute.
            return null;
        }
    }

    @Override
    protected void onPostExecute(ReplyPacketData packetData) {
        if (printer != null && printer.isUsb()) {
            packetData = printer.stampaFatturaRiepilogativa(itemInvoicePrintable, this.jsonVenban, cassiere);
        }
        // The callback always receives (0, "") whatever the print outcome, and it runs before the
        // dialog is dismissed.
        if (iOperation != null) iOperation.completeOperation(0, "");
        if (pd.isShowing()) pd.dismiss();
        if (packetData == null) {
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.errorException);
        } else if (!packetData.isSuccess()) {
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, packetData.getErrorMessage());
        } else if (iOperation == null) {
            MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.fatturaPrinted);
        }
    }
}
