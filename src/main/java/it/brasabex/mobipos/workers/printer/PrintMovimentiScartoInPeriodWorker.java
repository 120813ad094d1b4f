package it.brasabex.mobipos.workers.printer;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.filters.FilterItemMovimentiScarto;
import it.brasabex.mobipos.models.gestmag.scarto.HeaderScarto;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;

/**
 * The type Print movimenti scarto in period worker.
 */
public class PrintMovimentiScartoInPeriodWorker extends AsyncTask<Void, Void, ReplyPacketData> {
    private final Context mContext;
    private final ArrayList<HeaderScarto> scarti;
    private final AbstractPrinter printer;
    private final FilterItemMovimentiScarto filterItemMovimentiScarto;
    private final Cassiere cassiere;
    private CustomProgressDialog pd;

    /**
     * Instantiates a new Print movimenti scarto in period worker.
     *
     * @param mContext                 the m context
     * @param scarti                   the scarti
     * @param modelPrinter             the model printer
     * @param filterItemMovimentiScarto the filter item movimenti scarto
     * @param cassiere                 the cassiere
     */
    public PrintMovimentiScartoInPeriodWorker(Context mContext, ArrayList<HeaderScarto> scarti, ModelPrinter modelPrinter, FilterItemMovimentiScarto filterItemMovimentiScarto, Cassiere cassiere) {
        this.mContext = mContext;
        this.scarti = scarti;
        this.printer = AbstractPrinter.factoryPrinter(mContext, modelPrinter);
        this.filterItemMovimentiScarto = filterItemMovimentiScarto;
        this.cassiere = cassiere;
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingPrintReportScarto);
        pd.show();
    }

    @Override
    public ReplyPacketData doInBackground(Void... voids) {
        try {
            if (printer != null && !printer.isUsb())
                return printer.printReportScartiInPeriod(scarti, cassiere, filterItemMovimentiScarto);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return null;
        }
        // Placeholder returned when nothing was printed here. onPostExecute either replaces it
        // (USB) or reports it; with a null printer null is returned so an error is shown.
        if (printer == null)
            return null;
        return new TermicReplyPacketData(0, "");
    }

    @Override
    public void onPostExecute(ReplyPacketData rpd) {
        ReplyPacketData packetData;
        // The USB print runs on the UI thread; an exception here is logged and reported as an error.
        if (printer != null && printer.isUsb()) {
            try {
                packetData = printer.printReportScartiInPeriod(scarti, cassiere, filterItemMovimentiScarto);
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
        // null means an exception was caught in the background; a reply that is not successful
        // shows the printer's own error text.
        if (packetData == null)
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.generic_error);
        else if (!packetData.isSuccess())
            MessageController.generateMessage(mContext, DialogType.ERROR, packetData.getErrorMessage());
        else
            MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.printComplet);
    }
}
