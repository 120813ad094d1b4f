/*
 * Sends an edit of one restaurant movement to kitchen monitors and ticket printers on a background
 * thread while a progress dialog is shown. doInBackground first reads the "ContatoreComande"
 * preference and may advance it. When printing is requested, it serves the devices of the table's
 * zone first, then the general monitor and printer lists, passing the ids already served in the
 * zone pass into the second pass. Failures on single devices are gathered as ComandaResponseItem
 * entries inside a ComandaResponse. onPostExecute closes the dialog and hands that response to the
 * ItemStampaComanda through completeOperation, so the caller learns the outcome only there.
 */
package it.brasabex.mobipos.workers.risto;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.controllers.KitchenMonitorsController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.comanda.ItemStampaComanda;
import it.brasabex.mobipos.models.comanda.StpComanda;
import it.brasabex.mobipos.models.comanda.kitchenmonitors.KitchenMonitor;
import it.brasabex.mobipos.models.printers.ComandaResponse;
import it.brasabex.mobipos.models.printers.ComandaResponseItem;
import it.brasabex.mobipos.printers.escpos.TermicPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class EditPietanzaWorker extends AsyncTask<Void, Boolean, ComandaResponse> {

    private final MovimentoRisto movimentoRisto;
    /**
     * Quantity of the edit: a positive value advances the ticket counter unless the item is a
     * reprint, and it is passed unchanged to every printer's stampaEditPietanza call.
     */
    private final double qty;
    private final ItemStampaComanda itemStampaComanda;
    private final Context mContext;
    /**
     * When false, doInBackground contacts no device: it only updates and saves the ticket counter
     * and returns the empty code-0 response.
     */
    private final boolean print;
    private final DBHandler dbHandler;
    /**
     * Created in onPreExecute on the UI thread; onPostExecute dereferences it, so the task must be
     * started through execute and not by calling doInBackground directly.
     */
    private CustomProgressDialog pd;

    public EditPietanzaWorker(Context context,
                              MovimentoRisto movimentoRisto,
                              boolean print,
                              double qty,
                              ItemStampaComanda itemStampaComanda) {
        this.mContext = context;
        this.itemStampaComanda = itemStampaComanda;
        this.dbHandler = DBHandler.getInstance(context);
        this.movimentoRisto = movimentoRisto;
        this.qty = qty;
        this.print = print;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle("Attendere");
        pd.setMessage("Operazione in corso...");
        pd.show();
    }

    @Override
    protected ComandaResponse doInBackground(Void... voids) {
        // The response starts with code 0 and the list that every device loop appends to; it is
        // what gets returned when printing is off or an exception stops the work.
        ArrayList<ComandaResponseItem> localComandaResponseItems = new ArrayList<>();
        ComandaResponse localComandaResponse = new ComandaResponse(0, localComandaResponseItems);
        // Counter kept in the "ContatoreComande" preference, defaulting to 0 on first use; it is
        // read before the try so the save at the end still runs after an exception.
        long progressivoComande = (Long) Utils.LoadPreferences("ContatoreComande", mContext, "long", Long.valueOf(0L));
        try {
            // Example: stored value 41, qty 2, no reprint, gives tickets numbered 42 and saves 42;
            // a qty of 0 or less, or a reprint request, keeps 41. The increment happens even when
            // print is false.
            if ((qty > 0) && (!itemStampaComanda.haveReprint()))
                progressivoComande++;
            if (print) {
                // Se devo gestire i modificatori devo scaricare i vari prodotti
                ArrayList<Long> listaProdotti = new ArrayList<>();
                // For a movement whose type is "ME" (any letter case), the product ids of the
                // movements returned by getMovimentBy for this id are collected, and every
                // permission check below uses that list instead of the movement's own product id.
                if (movimentoRisto.getTipo().equalsIgnoreCase("ME")) {
                    for (MovimentoRisto mov : dbHandler.getMovimentBy(movimentoRisto.getId()).toValueList())
                        listaProdotti.add(mov.getIdProdotto());
                }

                // The general lists are fetched before the zone pass but are used only after it.
                List<KitchenMonitor> kitchenMonitorList = dbHandler.getKitchenMonitors();
                List<StpComanda> stampanti = dbHandler.getStpComande(itemStampaComanda.getIdCassa());

                // Ids of the monitors and printers served in the zone pass; they stay empty when
                // the table's zone id is 0.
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

                    // On a reprint, only the zone monitors whose id matches a KitchenMonitor entry
                    // of getReprint() are kept. Example: reprint entries {printer 3, monitor 5}
                    // keep monitor 5 and drop a monitor with id 3, because the printer entry fails
                    // the instanceof test.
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

                        // The id is recorded before the send, so a monitor whose editPietanza call
                        // fails is still counted as served for the general pass.
                        monitorInviati.add(monitor.getId());

                        KitchenMonitorsController kitchenMonitorsController = new KitchenMonitorsController(monitor, mContext);
                        boolean result = kitchenMonitorsController.editPietanza(itemStampaComanda.getCassiere(), itemStampaComanda.getTavolo(), itemStampaComanda.getSala(),
                                movimentoRisto.getnConto(), movimentoRisto, null, itemStampaComanda.getTavolo().getIdZona());
                        // A failed send adds a KitchenMonitorError item with its localized message
                        // and the monitor, and the loop goes on to the next device instead of
                        // aborting.
                        if (!result)
                            localComandaResponseItems.add(new ComandaResponseItem(ComandaResponse.KitchenMonitorError,
                                    ComandaResponseItem.getErrorMessageFromErrorCode(mContext, ComandaResponse.KitchenMonitorError),
                                    monitor));
                    }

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
                        // The zone printers receive the same counter value and qty as the general
                        // printers, with null as the already-served list.
                        TermicReplyPacketData result = termicPrinter.stampaEditPietanza(itemStampaComanda.getCassiere(), itemStampaComanda.getTavolo(),
                                itemStampaComanda.getSala(), movimentoRisto.getnConto(), movimentoRisto.getId(), progressivoComande,
                                qty, null, itemStampaComanda.getTavolo().getIdZona());
                        // Printer failures keep the status and error message from the printer's
                        // reply packet.
                        if (!result.noErrorOnPrint())
                            localComandaResponseItems.add(new ComandaResponseItem(result.getStatus(), result.getErrorMessage(), stp));
                    }
                }

                // NotFound is returned only when both general lists are empty. This check runs
                // after the zone pass, so zone devices have already been contacted and their
                // errors are in the item list. The counter is saved here because this return skips
                // the save at the end.
                if (stampanti.isEmpty() && kitchenMonitorList.isEmpty()) {
                    Utils.SavePreference("ContatoreComande", progressivoComande, mContext);
                    return new ComandaResponse(ComandaResponse.NotFound, localComandaResponseItems);
                }

                // The same reprint filter applied to the general monitor list, matching only
                // KitchenMonitor entries by id.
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
                    boolean result = kitchenMonitorsController.editPietanza(itemStampaComanda.getCassiere(), itemStampaComanda.getTavolo(),
                            itemStampaComanda.getSala(), movimentoRisto.getnConto(), movimentoRisto, monitorInviati, itemStampaComanda.getTavolo().getIdZona());
                    if (!result)
                        localComandaResponseItems.add(new ComandaResponseItem(ComandaResponse.KitchenMonitorError,
                                ComandaResponseItem.getErrorMessageFromErrorCode(mContext, ComandaResponse.KitchenMonitorError),
                                monitor));
                }

                // Reprint filter for the general printers, matching only StpComanda entries by id.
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
                    TermicReplyPacketData result = termicPrinter.stampaEditPietanza(itemStampaComanda.getCassiere(), itemStampaComanda.getTavolo(),
                            itemStampaComanda.getSala(), movimentoRisto.getnConto(), movimentoRisto.getId(), progressivoComande,
                            qty, stampantiInviate, itemStampaComanda.getTavolo().getIdZona());
                    if (!result.noErrorOnPrint())
                        localComandaResponseItems.add(new ComandaResponseItem(result.getStatus(), result.getErrorMessage(), stp));
                }

                // Stores the accumulated item list on the code-0 response; with no errors, this
                // list is empty.
                localComandaResponse.setResponseItems(localComandaResponseItems);
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        Utils.SavePreference("ContatoreComande", progressivoComande, mContext);
        return localComandaResponse;
    }

    @Override
    protected void onPostExecute(ComandaResponse result) {
        // The dialog may already be gone, for example after a configuration change, so it is
        // dismissed only when it is still showing.
        if (pd.isShowing())
            pd.dismiss();
        // The result can be NotFound, or code 0 with any per-device error items.
        itemStampaComanda.completeOperation(result);
    }
}
