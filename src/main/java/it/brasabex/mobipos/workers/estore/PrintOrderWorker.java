/*
 * Prints a single cloud order on the thermal printer configured for the estore, records the
 * outcome in the local database and the log, and shows a success or error message. With a network
 * printer the print runs in doInBackground. With a USB printer, doInBackground returns a reply
 * with code -2 and onPostExecute replaces it by printing on the UI thread. After a successful
 * print the order is marked as printed, and menu-digitale orders are also deleted locally once
 * that update succeeds.
 */
package it.brasabex.mobipos.workers.estore;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.comanda.StpComanda;
import it.brasabex.mobipos.models.estore.AbstractOrdine;
import it.brasabex.mobipos.models.estore.deliverect.OrdineDeliverect;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineMenuDigitale;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;
import it.brasabex.mobipos.models.estore.mobipos.OrdineNoteEstore;
import it.brasabex.mobipos.models.model.ModelloEstore;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.escpos.TermicPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import org.json.JSONArray;

public class PrintOrderWorker extends AsyncTask<Void, Void, TermicReplyPacketData> {

    private final Context mContext;
    private CustomProgressDialog pd;
    private final DBHandler dbHandler;
    private final View.OnClickListener dialogInterface;

    private final AbstractOrdine ordine;
    private final TermicPrinter termicPrinter;
    private final Cassiere cassiere;
    private final PuntoCassa pc;

    private final int numeroCopie;
    private final TipoOrdineCloud tipoOrdineCloud;

    public PrintOrderWorker(Context context, int numeroCopie, Cassiere cassiere, PuntoCassa pc, AbstractOrdine ordine, View.OnClickListener dialogInterface) {
        this.mContext = context;

        this.dbHandler = DBHandler.getInstance(context);

        this.cassiere = cassiere;
        this.pc = pc;
        this.ordine = ordine;
        this.dialogInterface = dialogInterface;

        // The printer target is built from the PuntoCassa estore model id and IP, so pc must be
        // non-null when the worker is created.
        this.termicPrinter = new TermicPrinter(mContext, new StpComanda(0L, "Estore", ModelloEstore.getModelloByID(pc.getIdModelloEstore()), pc.getIpModelloEstore()));
        this.numeroCopie = numeroCopie;
        // Maps the order class to a cloud type: OrdineMenuDigitale to MENU_DIGITALE, OrdineEstore
        // to DELIVERY_MOBIPOS, anything else to DELIVERECT. This value is passed to printOrdine
        // and to the printed-flag update, and it selects the deletion branch.
        this.tipoOrdineCloud = (ordine instanceof OrdineMenuDigitale) ? TipoOrdineCloud.MENU_DIGITALE :
                (ordine instanceof OrdineEstore) ? TipoOrdineCloud.DELIVERY_MOBIPOS : TipoOrdineCloud.DELIVERECT;
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingPrintOrdine);
        pd.show();
    }

    @Override
    public TermicReplyPacketData doInBackground(Void... args) {
        try {
            // USB printers are skipped here and printed in onPostExecute instead.
            if (termicPrinter != null && !termicPrinter.isUsb()) {
                return print();
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            // An exception during a network print becomes a TERMIC_EXCEPTION reply carrying the
            // message, so onPostExecute still shows an error.
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, mContext.getString(R.string.errorExceptionMsg, ex.getMessage()));
        }

        // Reached for a USB printer; onPostExecute overwrites this reply with the result of
        // print().
        return new TermicReplyPacketData(-2, "");
    }

    private TermicReplyPacketData print() {
        // Starts as a connection error, so a failed connectivity check returns it without touching
        // the printer or the database.
        TermicReplyPacketData reply = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, mContext.getString(R.string.printerErrorConnection));
        if (Utils.checkConnectivity(mContext)) {
            // Any note saved for the order is loaded and printed with it, and numeroCopie is
            // passed through to the printer.
            OrdineNoteEstore note = dbHandler.getOrdineNoteEstoreByIdOrdine(ordine.getId());
            reply = termicPrinter.printOrdine(ordine, numeroCopie, tipoOrdineCloud, note);
            if (reply.isSuccess()) {
                // The printed flag is set to 1 only after the printer reports success.
                boolean success = dbHandler.updatePrintedOrdine(ordine.getId(), 1, tipoOrdineCloud);
                // Menu-digitale orders are then removed from the local store, with the single id
                // wrapped in a JSON array for deleteOrders.
                if (success && tipoOrdineCloud == TipoOrdineCloud.MENU_DIGITALE) {
                    JSONArray arrayId = new JSONArray();
                    arrayId.put(ordine.getId());
                    dbHandler.deleteOrders(arrayId, tipoOrdineCloud);
                }
            }
        }

        return reply;
    }

    @Override
    public void onPostExecute(TermicReplyPacketData reply) {
        // For USB the print happens here on the UI thread, while the progress dialog is still
        // showing and before it is dismissed.
        if (termicPrinter != null && termicPrinter.isUsb()) {
            reply = print();
        }

        if (pd.isShowing()) {
            pd.dismiss();
        }

        // The order date comes from whichever getter the concrete model offers, getDataOrdine or
        // getCreated, and is formatted only for the log line.
        String data = "";
        if (ordine instanceof OrdineEstore)
            data = DateController.toItalianPatternData(((OrdineEstore) ordine).getDataOrdine());
        else if (ordine instanceof OrdineMenuDigitale)
            data = DateController.toItalianPatternData(((OrdineMenuDigitale) ordine).getDataOrdine());
        else data = DateController.toItalianPatternData(((OrdineDeliverect) ordine).getCreated());

        // On success, dialogInterface is attached as the message's click listener. The error
        // message is shown without it.
        if (reply.isSuccess()) {
            MainLogger.getInstance(mContext).writeLog(this.cassiere, "STAMPATO ORDINE " + tipoOrdineCloud.toString() + " num #" + ordine.getDisplayId() + " del " + data + " SU STAMPANTE TERMICA");
            MessageController.generateMessage(mContext, DialogType.SUCCESS, mContext.getString(R.string.printOrdineSuccess, ordine.getDisplayId()), dialogInterface);
        } else {
            MainLogger.getInstance(mContext).writeLog(this.cassiere, "ERRORE STAMPA ORDINE " + tipoOrdineCloud.toString() + " num #" + ordine.getDisplayId() + " del " + data + " SU STAMPANTE TERMICA");
            MessageController.generateMessage(mContext, DialogType.ERROR, reply.getErrorMessage());
        }
    }
}
