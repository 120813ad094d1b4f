/*
 * Sends a turno for one table, sala and conto to kitchen monitors and thermal comanda printers,
 * then optionally advances the table's turno. A first pass serves the devices bound to the table's
 * zona, when it has one. A second pass serves all monitors and the printers of the given cassa.
 * Every device that fails adds a ComandaResponseItem to the list inside the returned
 * ComandaResponse. When ItemStampaTurno carries a reprint list, both passes keep only the devices
 * named in it, and onPostExecute hands the response back through
 * itemStampaTurno.completeOperation.
 */
package it.brasabex.mobipos.workers.risto;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.KitchenMonitorsController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.comanda.ItemStampaTurno;
import it.brasabex.mobipos.models.comanda.StpComanda;
import it.brasabex.mobipos.models.comanda.kitchenmonitors.KitchenMonitor;
import it.brasabex.mobipos.models.printers.ComandaResponse;
import it.brasabex.mobipos.models.printers.ComandaResponseItem;
import it.brasabex.mobipos.printers.escpos.TermicPrinter;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class StampaTurnoWorker extends AsyncTask<Void, Void, ComandaResponse> {
    private final Context mContext;
    private final ItemStampaTurno itemStampaTurno;
    private CustomProgressDialog pd;
    private final DBHandler dbHandler;

    public StampaTurnoWorker(Context context, ItemStampaTurno itemStampaTurno) {
        mContext = context;
        dbHandler = DBHandler.getInstance(mContext);
        this.itemStampaTurno = itemStampaTurno;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        // When advancing, the dialog names the turno being sent; otherwise turno id 0 shows the
        // point of cash's immediate-turno description instead of the turno's own.
        if(itemStampaTurno.isAvanzaTurno())
            pd.setMessage(mContext.getResources().getString(R.string.loadingPrintTurno,itemStampaTurno.getTurno().getDescrizione()));
        else
            pd.setMessage(mContext.getResources().getString(R.string.loadingPrintTurno,(itemStampaTurno.getTurno().getId() == 0) ? itemStampaTurno.getPc().getDescrizioneTurnoImmediato() : itemStampaTurno.getTurno().getDescrizione()));
        pd.show();
    }

    @Override
    protected ComandaResponse doInBackground(Void... voids) {
        try {
            ArrayList<ComandaResponseItem> comandaResps = new ArrayList<>();
            // Starts with status 0 and comandaResps, the list both passes append failures to.
            ComandaResponse response = new ComandaResponse(0,comandaResps);
            // ids_comande gathers the ids of printers used in the zone pass and is handed to every
            // stampaTurno call of the second pass.
            ArrayList<Long> ids_comande = new ArrayList<>();
            ArrayList<Long> ids_monitor = new ArrayList<>();
            // With zona id 0 the zone pass is skipped and only the general pass runs.
            if(itemStampaTurno.getTavolo().getIdZona() != 0){
                List<KitchenMonitor> monitors_zona = dbHandler.getKitchenMonitorsByIdZona(itemStampaTurno.getTavolo().getId(),itemStampaTurno.getSala().getId(), itemStampaTurno.getConto(),itemStampaTurno.getTavolo().getIdZona(),false, itemStampaTurno.getTurno().getId(), MovTypeConto.ALL);
                List<StpComanda> comande_zona = dbHandler.getStpComandeByIdZona(itemStampaTurno.getTavolo().getId(),itemStampaTurno.getSala().getId(),itemStampaTurno.getConto(),itemStampaTurno.getTavolo().getIdZona(),false, itemStampaTurno.getTurno().getId());

                // A reprint keeps a device only if an entry of the same class has its id; for
                // example, a list holding just a StpComanda with id 5 keeps printer 5 and drops
                // every monitor.
                if(itemStampaTurno.haveReprint()){
                    monitors_zona = monitors_zona.stream().filter(kitchenMonitor -> itemStampaTurno.getReprint().stream().anyMatch(baseComanda -> baseComanda instanceof KitchenMonitor && baseComanda.getId() == kitchenMonitor.getId())).collect(Collectors.toList());
                    comande_zona = comande_zona.stream().filter(stpComanda -> itemStampaTurno.getReprint().stream().anyMatch(baseComanda -> baseComanda instanceof StpComanda && baseComanda.getId() == stpComanda.getId())).collect(Collectors.toList());
                }

                for(KitchenMonitor monitor : monitors_zona){
                    KitchenMonitorsController cmm = new KitchenMonitorsController(monitor,mContext);
                    // A false return from sendTurno becomes a KitchenMonitorError item with its
                    // localized message, and the loop goes on with the next monitor.
                    if(!cmm.sendTurno(itemStampaTurno.getCassiere(), itemStampaTurno.getTavolo(),itemStampaTurno.getSala(), itemStampaTurno.getConto(), itemStampaTurno.getTurno().getId(),null, itemStampaTurno.getTavolo().getIdZona()))
                        comandaResps.add(new ComandaResponseItem(ComandaResponse.KitchenMonitorError,ComandaResponseItem.getErrorMessageFromErrorCode(mContext,ComandaResponse.KitchenMonitorError),monitor));
                }

                for(StpComanda comanda : comande_zona){
                    // The id is recorded before printing, so it is included even when this print
                    // fails.
                    ids_comande.add(comanda.getId());
                    TermicPrinter printer = new TermicPrinter(mContext,comanda);
                    TermicReplyPacketData replyPacketData = printer.stampaTurno(itemStampaTurno.getCassiere(), itemStampaTurno.getTavolo(),itemStampaTurno.getSala(), itemStampaTurno.getConto(), itemStampaTurno.getTurno().getId(),null, itemStampaTurno.getTavolo().getIdZona());
                    // Only replies reporting an error add an item, carrying that printer's own
                    // status and message.
                    if (!replyPacketData.noErrorOnPrint()) {
                        comandaResps.add(new ComandaResponseItem(replyPacketData.getStatus(),replyPacketData.getErrorMessage(),comanda));
                    }
                }
            }

            // Read regardless of zona: every monitor, and the printers of
            // itemStampaTurno.getIdCassa().
            List<KitchenMonitor> monitors_all = dbHandler.getKitchenMonitors();
            List<StpComanda> comande_all =  dbHandler.getStpComande(itemStampaTurno.getIdCassa());

            // NotFound is decided on the unfiltered lists, before any reprint filter; otherwise
            // the response keeps code 0 and failures appear only as items.
            if (monitors_all.isEmpty() && comande_all.isEmpty()) {
                response = new ComandaResponse(ComandaResponse.NotFound, comandaResps);
            }

            if(itemStampaTurno.haveReprint()){
                monitors_all = monitors_all.stream().filter(kitchenMonitor -> itemStampaTurno.getReprint().stream().anyMatch(baseComanda -> baseComanda instanceof KitchenMonitor && baseComanda.getId() == kitchenMonitor.getId())).collect(Collectors.toList());
                comande_all = comande_all.stream().filter(stpComanda -> itemStampaTurno.getReprint().stream().anyMatch(baseComanda -> baseComanda instanceof StpComanda && baseComanda.getId() == stpComanda.getId())).collect(Collectors.toList());
            }

            for(KitchenMonitor monitor : monitors_all){
                KitchenMonitorsController cmm = new KitchenMonitorsController(monitor,mContext);
                // Unlike the zone pass, which passes null, this call receives ids_monitor.
                if(!cmm.sendTurno(itemStampaTurno.getCassiere(), itemStampaTurno.getTavolo(),itemStampaTurno.getSala(), itemStampaTurno.getConto(), itemStampaTurno.getTurno().getId(),ids_monitor, itemStampaTurno.getTavolo().getIdZona()))
                    comandaResps.add(new ComandaResponseItem(ComandaResponse.KitchenMonitorError,ComandaResponseItem.getErrorMessageFromErrorCode(mContext,ComandaResponse.KitchenMonitorError),monitor));
            }

            for(StpComanda comanda : comande_all){
                TermicPrinter printer = new TermicPrinter(mContext,comanda);
                // This call receives ids_comande, whereas the zone pass passes null.
                TermicReplyPacketData replyPacketData = printer.stampaTurno(itemStampaTurno.getCassiere(), itemStampaTurno.getTavolo(),itemStampaTurno.getSala(), itemStampaTurno.getConto(), itemStampaTurno.getTurno().getId(),ids_comande, itemStampaTurno.getTavolo().getIdZona());
                if (!replyPacketData.noErrorOnPrint()) {
                    comandaResps.add(new ComandaResponseItem(replyPacketData.getStatus(),replyPacketData.getErrorMessage(),comanda));
                }
            }

            // Advancing happens after both passes whatever failures were recorded, and is skipped
            // if an exception left the passes early.
            if(itemStampaTurno.isAvanzaTurno())
                dbHandler.updateAvanzaTurnoByTavoloAndNConto(itemStampaTurno.getTavolo(), itemStampaTurno.getTurno().getId());

            return response;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - PRINT TURNO WORKER - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            // An exception drops any items already collected and returns an Exception response
            // with an empty list.
            return new ComandaResponse(ComandaResponse.Exception,new ArrayList<>());
        }
    }

    @Override
    protected void onPostExecute(ComandaResponse comandaResponse) {
        // The dialog is dismissed first, and completeOperation then receives every outcome,
        // including NotFound and Exception responses.
        if (pd.isShowing())
            pd.dismiss();
        itemStampaTurno.completeOperation(comandaResponse);
    }

}
