/*
 * Prints the Asporto records matching a FilterAsporto for riders on the printer configured as the
 * point of cash's preconto model. When room sharing is active, asporti and movements are synced
 * first. doInBackground publishes progress 2 during the sync and 1 while loading and printing. It
 * then reads the records from DBHandler and prints directly unless the printer is USB. The fields
 * asportos and printer carry that state to onPostExecute, which does the USB print on the UI
 * thread and shows a warning for any unsuccessful reply.
 */
package it.brasabex.mobipos.workers.risto;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.SaleController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.filters.FilterAsporto;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Arrays;

public class StampaAsportoRiderWorker extends AsyncTask<Void, Integer, ReplyPacketData> {
    private final DBHandler dbHandler;
    private final Context mContext;
    private CustomProgressDialog pd;
    private ArrayList<Asporto> asportos;
    private AbstractPrinter printer;
    private final Cassiere cassiere;
    private final FilterAsporto filterAsporto;

    public StampaAsportoRiderWorker(Context context, Cassiere cassiere, FilterAsporto filterAsporto) {
        mContext = context;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.cassiere = cassiere;
        this.filterAsporto = filterAsporto;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingPrint);
        pd.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Code 2 marks the sync phase and code 1 the load-and-print phase; any other value leaves
        // the message unchanged.
        switch (values[0]){
            case 2:{
                pd.setMessage(R.string.loadingMovCasse);
                break;
            }
            case 1:{
                pd.setMessage(R.string.loadingPrint);
                break;
            }
        }
    }

    @Override
    protected ReplyPacketData doInBackground(Void... voids) {
        String errorMsg;
        try {
            PuntoCassa pc = MobiPOSApplication.getPc(mContext);
            PuntoVendita pv = MobiPOSApplication.getPv(mContext);
            if(pv.isActiveCondividiSale(mContext)) {
                publishProgress(2);
                // The return value of the sync is not used; only an exception from it changes the
                // outcome.
                SaleController.sincronizzaAsportiEMovimentiSocket(mContext, false, pc, filterAsporto);
            }
            publishProgress(1);
            asportos = dbHandler.getAsporto(filterAsporto);
            // Assigned before the USB check, so onPostExecute can still reach a USB printer even
            // though nothing was printed here.
            printer = AbstractPrinter.factoryPrinter(mContext, pc.getModelloPreconto());
            // USB printers are handled on the UI thread in onPostExecute
            if (printer != null && !printer.isUsb()) {
                return printer.printAsportoForRider(asportos, cassiere, filterAsporto);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - PRINT COMANDA WORKER - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            // The exception text is embedded in the localized message and returned as a
            // TERMIC_EXCEPTION reply instead of being rethrown.
            errorMsg = mContext.getString(R.string.errorExceptionMsg,e.getMessage());
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, errorMsg);
        }
        // Reached when no printer could be built or when it is USB; in the USB case onPostExecute
        // replaces this NOT_FOUND reply with the real print result.
        errorMsg = mContext.getString(R.string.noPrinters);
        return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_NOT_FOUND, errorMsg);
    }

    @Override
    protected void onPostExecute(ReplyPacketData replyPacketData) {
        // For a USB printer the background reply is discarded; asportos was filled before
        // doInBackground returned, so the same records are printed.
        if (printer != null && printer.isUsb()) {
            replyPacketData = printer.printAsportoForRider(asportos, cassiere, filterAsporto);
        }
        if (pd.isShowing())
            pd.dismiss();
        // Success ends silently, while NOT_FOUND, TERMIC_EXCEPTION and any failed print all become
        // a warning dialog with the reply's error message.
        if (!replyPacketData.isSuccess()) {
            MessageController.generateMessage(mContext, DialogType.WARNING, replyPacketData.getErrorMessage());
        }
    }

}
