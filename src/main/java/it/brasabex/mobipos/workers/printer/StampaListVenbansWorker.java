/*
 * Loads the sales records that match a cash-movement filter and prints them as one list on the
 * chosen printer, using an Android AsyncTask. A progress dialog is shown first. The database query
 * always runs on the background thread. Non-USB printers also print there, while USB printers
 * print in onPostExecute from the list that doInBackground stored in the venbans field. Every path
 * ends in a single error or success message dialog.
 */
package it.brasabex.mobipos.workers.printer;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.filters.FilterItemMovimentiCassa;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;

public class StampaListVenbansWorker extends AsyncTask<Void, Void, ReplyPacketData> {
    private final Context mContext;
    private final FilterItemMovimentiCassa filterItemMovimentiCassa;
    private final AbstractPrinter printer;
    private final Cassiere cassiere;
    private CustomProgressDialog pd;
    /**
     * Filled by doInBackground and read again by onPostExecute for USB printers; it stays null if
     * the query threw.
     */
    private ArrayList<Venban> venbans;

    public StampaListVenbansWorker(Context mContext, Cassiere c, FilterItemMovimentiCassa filterItemMovimentiCassa,ModelPrinter modelPrinter) {
        this.mContext = mContext;
        this.filterItemMovimentiCassa = filterItemMovimentiCassa;
        this.cassiere=c;
        this.printer=AbstractPrinter.factoryPrinter(mContext,modelPrinter);
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.ft21);
        pd.show();
    }

    @Override
    public ReplyPacketData doInBackground(Void... params) {
        try {
            DBHandler dbHandler = DBHandler.getInstance(mContext);
            // The filter decides which records are loaded; -1 is passed unchanged as the first
            // argument.
            this.venbans = dbHandler.getAllVenbans(-1,this.filterItemMovimentiCassa);
            if (this.venbans!=null&&!this.venbans.isEmpty()) {
                // For USB printers a placeholder status-0 reply is returned here and replaced in
                // onPostExecute.
                if (printer != null && !printer.isUsb()) return printer.stampaListVenban(this.venbans, this.cassiere);
                else return new TermicReplyPacketData(0, "");
            }else{
                // A null or empty result yields a TERMIC_NOT_FOUND reply carrying the noMoviment
                // text as its error message, so no print is attempted.
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_NOT_FOUND, mContext.getString(R.string.noMoviment));
            }
        } catch (Exception e) {
            // Any failure, including in the database query, returns null, which onPostExecute
            // turns into the generic_error message.
            DebugLogger.getInstance().writeException(e);
            return null;
        }
    }

    @Override
    public void onPostExecute(ReplyPacketData packetData) {
        if (printer != null && printer.isUsb()) {
            // When the query threw, venbans is still null, so on USB printers this builds the
            // NOT_FOUND reply and the null exception result is replaced.
            if (this.venbans!=null&&!this.venbans.isEmpty()) packetData = printer.stampaListVenban(this.venbans, this.cassiere);
            else packetData=new TermicReplyPacketData(TermicReplyPacketData.TERMIC_NOT_FOUND, mContext.getString(R.string.noMoviment));
        }
        if (pd.isShowing()) pd.dismiss();
        if (packetData == null) {
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.generic_error);
        } else if (!packetData.isSuccess()) {
            MessageController.generateMessage(mContext, DialogType.ERROR, packetData.getErrorMessage());
        } else {
            MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.printComplet);
        }
    }
}
