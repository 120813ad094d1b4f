/*
 * Sends the cancellation of one restaurant movement to kitchen monitors and ticket printers on a
 * background thread while a progress dialog is shown. When printing is requested, devices of the
 * table's zone are served first, and their ids are handed to a second pass over the general
 * monitor and printer lists. Failures on single devices become ComandaResponseItem entries. An
 * exception anywhere ends the work with the Exception code and an empty item list. onPostExecute
 * closes the dialog and delivers the response to the ItemStampaComanda through completeOperation;
 * no ticket counter is read or written in this flow.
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
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.comanda.ItemStampaComanda;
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

public class EliminaProdottoWorker extends AsyncTask<Void, Void, ComandaResponse> {

    /**
     * When false, no device is contacted and doInBackground returns code 0 with an empty item
     * list.
     */
    private final boolean print;
    private final Context mContext;
    private final ItemStampaComanda itemStampaComanda;
    private final MovimentoRisto movimentoRisto;
    private final DBHandler dbHandler;
    /**
     * Built in onPreExecute on the UI thread; onPostExecute relies on it being set.
     */
    private CustomProgressDialog pd;

    public EliminaProdottoWorker(Context context,
                                 MovimentoRisto movimentoRisto,
                                 boolean print,
                                 ItemStampaComanda itemStampaComanda) {
        this.mContext = context;
        this.print = print;
        this.dbHandler = DBHandler.getInstance(context);
        this.movimentoRisto = movimentoRisto;
        this.itemStampaComanda = itemStampaComanda;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        // Title and message come from string resources rather than literals.
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.deletePientazaLoading);
        pd.show();
    }

    @Override
    protected ComandaResponse doInBackground(Void... voids) {
        try {
            ArrayList<ComandaResponseItem> localComandaResponseItems = new ArrayList<>();
            // Starts as code 0 sharing the list that the device loops append to.
            ComandaResponse localComandaResponse = new ComandaResponse(0, localComandaResponseItems);
            if (print) {
                // Se devo gestire i modificatori devo scaricare i vari prodotti
                ArrayList<Long> listaProdotti = new ArrayList<>();
                // For a movement of type "ME" (any letter case), the product ids of the movements
                // returned by getMovimentBy are collected, and the checks below use that list in
                // place of the movement's own product id.
                if (movimentoRisto.getTipo().equalsIgnoreCase("ME")) {
                    for (MovimentoRisto mov : dbHandler.getMovimentBy(movimentoRisto.getId()).toValueList())
                        listaProdotti.add(mov.getIdProdotto());
                }

                List<KitchenMonitor> kitchenMonitorList = dbHandler.getKitchenMonitors();
                List<StpComanda> stampanti = dbHandler.getStpComande(itemStampaComanda.getIdCassa());

                // This NotFound check comes before the zone pass, so when both general lists are
                // empty no zone device is contacted, even if the zone lookups would return some.
                if (stampanti.isEmpty() && kitchenMonitorList.isEmpty())
                    return new ComandaResponse(ComandaResponse.NotFound, localComandaResponseItems);

                // Ids served in the zone pass, passed into the general pass; empty when the zone
                // id is 0.
                ArrayList<Long> monitorInviati = new ArrayList<>();
                ArrayList<Long> stampantiInviate = new ArrayList<>();

                // Cerco eventuali stampanti per la zona del tavolo
                if (itemStampaComanda.getTavolo().getIdZona() != 0) {
                    List<KitchenMonitor> kitchenMonitorList_ = dbHandler.getKitchenMonitorsByIdZona(itemStampaComanda.getIdTavolo(),
                            itemStampaComanda.getIdSala(),
                            movimentoRisto.getnConto(),
                            itemStampaComanda.getTavolo().getIdZona(),
                            false, MovTypeConto.ALL);
                    List<StpComanda> stampanti_ = dbHandler.getStpComandeByIdZona(itemStampaComanda.getIdTavolo(),
                            itemStampaComanda.getIdSala(),
                            movimentoRisto.getnConto(),
                            itemStampaComanda.getTavolo().getIdZona(),
                            false);

                    // On a reprint, only zone monitors matching a KitchenMonitor entry of
                    // getReprint() by id remain; a printer entry with the same id does not match
                    // because of the instanceof test.
                    if (itemStampaComanda.haveReprint())
                        kitchenMonitorList_ = kitchenMonitorList_.stream()
                                .filter(monitor -> itemStampaComanda.getReprint().stream()
                                        .anyMatch(device -> device instanceof KitchenMonitor && device.getId() == monitor.getId()))
                                .collect(Collectors.toList());

                    for (KitchenMonitor monitor : kitchenMonitorList_) {
                        // Controllo che il monitor permetta l'invio del prodotto in oggetto
                        boolean canSend;
                        if (movimentoRisto.getTipo().equalsIgnoreCase("ME"))
                            canSend = dbHandler.canSenKitchen(listaProdotti, monitor.getId(), null, itemStampaComanda.getTavolo().getIdZona());
                        else
                            canSend = dbHandler.canSenKitchen(movimentoRisto.getIdProdotto(), monitor.getId(), null, itemStampaComanda.getTavolo().getIdZona());

                        if (!canSend)
                            continue;

                        // Recorded before the send, so a monitor that fails annulloPietanza still
                        // counts as served in the general pass.
                        monitorInviati.add(monitor.getId());

                        KitchenMonitorsController kitchenMonitorsController = new KitchenMonitorsController(monitor, mContext);
                        boolean result = kitchenMonitorsController.annulloPietanza(itemStampaComanda.getCassiere(), itemStampaComanda.getTavolo(), itemStampaComanda.getSala(),
                                movimentoRisto.getnConto(), movimentoRisto, null, itemStampaComanda.getTavolo().getIdZona());
                        // A failed send adds a KitchenMonitorError item with its localized message
                        // and the monitor, and the loop continues.
                        if (!result)
                            localComandaResponseItems.add(new ComandaResponseItem(ComandaResponse.KitchenMonitorError,
                                    ComandaResponseItem.getErrorMessageFromErrorCode(mContext, ComandaResponse.KitchenMonitorError),
                                    monitor));
                    }
                    // The same reprint filter for zone printers, matching only StpComanda entries.
                    if (itemStampaComanda.haveReprint())
                        stampanti_ = stampanti_.stream()
                                .filter(device -> itemStampaComanda.getReprint().stream()
                                        .anyMatch(device_ -> device_ instanceof StpComanda && device_.getId() == device.getId()))
                                .collect(Collectors.toList());

                    for (StpComanda stp : stampanti_) {

                        // Controllo che la stampante permetta la stampa del prodotto in oggetto
                        boolean canSend;
                        if (movimentoRisto.getTipo().equalsIgnoreCase("ME"))
                            canSend = dbHandler.canPrintProduct(listaProdotti, stp.getId(), null, itemStampaComanda.getTavolo().getIdZona());
                        else
                            canSend = dbHandler.canPrintProduct(movimentoRisto.getIdProdotto(), stp.getId(), null, itemStampaComanda.getTavolo().getIdZona());

                        if (!canSend)
                            continue;

                        stampantiInviate.add(stp.getId());

                        TermicPrinter termicPrinter = new TermicPrinter(mContext, stp);
                        // stampaAnnulloPietanza takes no quantity or ticket counter, only the
                        // table context, the movement id and the served list (null here).
                        TermicReplyPacketData result = termicPrinter.stampaAnnulloPietanza(itemStampaComanda.getCassiere(), itemStampaComanda.getTavolo(), itemStampaComanda.getSala(),
                                movimentoRisto.getnConto(), movimentoRisto.getId(), null, itemStampaComanda.getTavolo().getIdZona());
                        // The printer reply's own status and message are kept in the error item.
                        if (!result.noErrorOnPrint())
                            localComandaResponseItems.add(new ComandaResponseItem(result.getStatus(), result.getErrorMessage(), stp));
                    }
                }

                // Reprint filter on the general monitor list, matching KitchenMonitor entries by
                // id.
                if (itemStampaComanda.haveReprint())
                    kitchenMonitorList = kitchenMonitorList.stream()
                            .filter(device -> itemStampaComanda.getReprint().stream()
                                    .anyMatch(device_ -> device_ instanceof KitchenMonitor && device_.getId() == device.getId()))
                            .collect(Collectors.toList());

                for (KitchenMonitor monitor : kitchenMonitorList) {

                    // Controllo che il monitor permetta l'invio del prodotto in oggetto
                    boolean canSend;
                    if (movimentoRisto.getTipo().equalsIgnoreCase("ME"))
                        canSend = dbHandler.canSenKitchen(listaProdotti, monitor.getId(), monitorInviati, itemStampaComanda.getTavolo().getIdZona());
                    else
                        canSend = dbHandler.canSenKitchen(movimentoRisto.getIdProdotto(), monitor.getId(), monitorInviati, itemStampaComanda.getTavolo().getIdZona());

                    if (!canSend)
                        continue;

                    KitchenMonitorsController kitchenMonitorsController = new KitchenMonitorsController(monitor, mContext);
                    boolean result = kitchenMonitorsController.annulloPietanza(itemStampaComanda.getCassiere(), itemStampaComanda.getTavolo(), itemStampaComanda.getSala(),
                            movimentoRisto.getnConto(), movimentoRisto, monitorInviati, itemStampaComanda.getTavolo().getIdZona());
                    if (!result)
                        localComandaResponseItems.add(new ComandaResponseItem(ComandaResponse.KitchenMonitorError,
                                ComandaResponseItem.getErrorMessageFromErrorCode(mContext, ComandaResponse.KitchenMonitorError),
                                monitor));
                }

                // Reprint filter on the general printers, matching StpComanda entries by id.
                if (itemStampaComanda.haveReprint())
                    stampanti = stampanti.stream()
                            .filter(device -> itemStampaComanda.getReprint().stream()
                                    .anyMatch(device_ -> device_ instanceof StpComanda && device_.getId() == device.getId()))
                            .collect(Collectors.toList());

                for (StpComanda stp : stampanti) {

                    // Controllo che la stampante permetta la stampa del prodotto in oggetto
                    boolean canSend;
                    if (movimentoRisto.getTipo().equalsIgnoreCase("ME"))
                        canSend = dbHandler.canPrintProduct(listaProdotti, stp.getId(), stampantiInviate, itemStampaComanda.getTavolo().getIdZona());
                    else
                        canSend = dbHandler.canPrintProduct(movimentoRisto.getIdProdotto(), stp.getId(), stampantiInviate, itemStampaComanda.getTavolo().getIdZona());

                    if (!canSend)
                        continue;

                    TermicPrinter termicPrinter = new TermicPrinter(mContext, stp);
                    TermicReplyPacketData result = termicPrinter.stampaAnnulloPietanza(itemStampaComanda.getCassiere(), itemStampaComanda.getTavolo(), itemStampaComanda.getSala(),
                            movimentoRisto.getnConto(), movimentoRisto.getId(), stampantiInviate, itemStampaComanda.getTavolo().getIdZona());
                    // Failures are collected, and the remaining printers are still tried.
                    if (!result.noErrorOnPrint())
                        localComandaResponseItems.add(new ComandaResponseItem(result.getStatus(), result.getErrorMessage(), stp));
                }
            }
            // Also reached when print is false, which gives code 0 with an empty list.
            localComandaResponse.setResponseItems(localComandaResponseItems);
            return localComandaResponse;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - PRINT COMANDA WORKER - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            return new ComandaResponse(ComandaResponse.Exception, new ArrayList<>());
        }
    }

    @Override
    protected void onPostExecute(ComandaResponse result) {
        // Dismisses only if the dialog is still showing, which avoids dismissing one that is
        // already closed.
        if (pd.isShowing())
            pd.dismiss();
        itemStampaComanda.completeOperation(result);
    }
}
