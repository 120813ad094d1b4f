/*
 * Records a waste operation built from the current sale rows, prints its report and shows the
 * outcome in a dialog. The constructor gets the database handler and a printer made from the cash
 * point's waste printer model. onPreExecute shows a progress dialog. doInBackground builds a
 * HeaderScarto, stores it and prints at once when the printer is not USB. onPostExecute runs on
 * the main thread: it prints on a USB printer when the save succeeded, then dismisses the dialog
 * and picks a message. headerScarto is the state shared between the background step and the
 * main-thread step.
 */
package it.brasabex.mobipos.workers;

import android.os.AsyncTask;
import android.view.View;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.gestmag.scarto.HeaderScarto;
import it.brasabex.mobipos.models.gestmag.scarto.ScartoCausale;
import it.brasabex.mobipos.models.gestmag.scarto.ScartoRow;
import it.brasabex.mobipos.models.products.Uom;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.util.ArrayList;
import java.util.List;

public class GenerateAndPrintScartoWorker extends AsyncTask<Void, Void, ReplyPacketData> {
    private final IBanco iBanco;
    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    private final AbstractPrinter printer;
    private final ScartoCausale scartoCausale;
    private CustomProgressDialog pd;
    private HeaderScarto headerScarto;

    public GenerateAndPrintScartoWorker(IBanco iBanco,
                                        ScartoCausale scartoCausale,
                                        PuntoCassa puntoCassa,
                                        Cassiere cassiere) {
        this.iBanco = iBanco;
        this.dbHandler = DBHandler.getInstance(iBanco.getMContext());
        this.scartoCausale = scartoCausale;
        this.cassiere = cassiere;
        // factoryPrinter may return null, so both print branches below check printer before using
        // it.
        this.printer = AbstractPrinter.factoryPrinter(iBanco.getMContext(), puntoCassa.getModelloScarto());
    }

    @Override
    public void onPreExecute() {
        this.pd = new CustomProgressDialog(iBanco.getMContext());
        this.pd.setTitle(R.string.waiting);
        this.pd.setMessage(R.string.loadingPrintReportScarto);
        this.pd.show();
    }

    @Override
    public ReplyPacketData doInBackground(Void... params) {
        try {
            headerScarto = new HeaderScarto(0, cassiere.getId(), DateController.internToday(), 0, cassiere.getNominativo(), scartoCausale);

            ArrayList<ScartoRow> righeScarto = new ArrayList<>();

            List<? extends RigaVenditaAbstract> listRows = iBanco.getRows();
            for(RigaVenditaAbstract rva : listRows) {
                // Only rows whose isRowVendita() is true become waste rows, so a sale with no such
                // rows is saved with an empty row list.
                if(rva.isRowVendita()) {
                    // When no unit of measure is found for the product, the row stores an empty
                    // code and id 0 instead of failing.
                    Uom uom = dbHandler.getUomFromProductId(rva.getIdProdotto());
                    righeScarto.add(new ScartoRow(0,
                            rva.getIdProdotto(),
                            rva.getDescrizioneProdotto(),
                            uom != null ? uom.getCodice() : "",
                            uom != null ? uom.getId() : 0,
                            rva.getQty(),
                            rva.getTotale(),
                            rva.getTipo())
                    );
                }
            }
            headerScarto.setRigheScarto(righeScarto);

            // When newScarto returns false, or any step throws, execution reaches the final return
            // null, and onPostExecute then shows the scarto5 error.
            if(dbHandler.newScarto(headerScarto)) {
                MainLogger.getInstance(iBanco.getMContext()).writeLog(cassiere, "Generata operazione di scarto.");

                // Non-USB printers print here, off the UI thread. USB printing is deferred to
                // onPostExecute. Without a printer, TermicReplyPacketData(0, "") is returned so
                // the result is not null.
                if(printer != null && !printer.isUsb()) {
                    return printer.printReportScarto(headerScarto, cassiere);
                } else {
                    return new TermicReplyPacketData(0, "");
                }
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(ReplyPacketData reply) {
        // A non-null reply means the waste was saved, so a USB printer prints only in that case,
        // and its reply replaces the one from doInBackground.
        if(reply != null && printer != null && printer.isUsb()) {
            reply = printer.printReportScarto(headerScarto, cassiere);
        }

        if(pd.isShowing())
            pd.dismiss();

        // Only the print-failure and success dialogs receive this callback, so
        // resetMovimentiLoaded is not triggered when saving failed.
        View.OnClickListener callback = v -> iBanco.resetMovimentiLoaded();

        if (reply == null) {
            MessageController.generateMessage(iBanco.getMContext(), DialogType.ERROR, R.string.scarto5);
        } else if(!reply.isSuccess()){
            MessageController.generateMessage(iBanco.getMContext(), DialogType.ERROR, iBanco.getMContext().getString(R.string.scarto9) + "\n" + reply.getErrorMessage(), callback);
        } else {
            MessageController.generateMessage(iBanco.getMContext(), DialogType.SUCCESS, R.string.scarto4, callback);
        }
    }
}
