/*
 * Sends one comanda for a table, room and account to kitchen monitors and thermal printers on a
 * background thread, and collects an item for each device that failed. onPreExecute opens a
 * progress dialog. doInBackground runs a zone pass for the table's zone, then a pass over devices
 * linked straight to the table, room and account, and calls publishProgress before each group so
 * onProgressUpdate can reword the dialog. onPostExecute closes the dialog and hands the
 * ComandaResponse to ItemStampaComanda.completeOperation. The order counter in the
 * ContatoreComande preference is read at the start and written back at the end, and the ids
 * reached in the zone pass are passed to the second pass.
 */
package it.brasabex.mobipos.workers.risto;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.KitchenMonitorsController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.comanda.ItemStampaComanda;
import it.brasabex.mobipos.models.comanda.StpComanda;
import it.brasabex.mobipos.models.comanda.kitchenmonitors.KitchenMonitor;
import it.brasabex.mobipos.models.printers.ComandaResponse;
import it.brasabex.mobipos.models.printers.ComandaResponseItem;
import it.brasabex.mobipos.printers.escpos.TermicPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Takes no input and publishes no progress values; its ComandaResponse keeps status 0 unless the
 * NotFound or Exception path is taken.
 */
public class TrasmettiComandaWorker extends AsyncTask<Void, Void, ComandaResponse> {
    private final DBHandler dbHandler;
    private final Context mContext;
    private final ItemStampaComanda itemStampaComanda;
    /**
     * Created in onPreExecute, so it is null until the task is started with execute();
     * onProgressUpdate and onPostExecute both rely on it being set.
     */
    private CustomProgressDialog pd;

    public TrasmettiComandaWorker(Context context, ItemStampaComanda itemStampaComanda) {
        mContext = context;
        this.itemStampaComanda = itemStampaComanda;
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingCheckComanda);
        pd.show();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        // publishProgress carries no value, so the same text is shown for monitors and printers,
        // and only isReprint() chooses between the reprint and print messages.
        if (itemStampaComanda.isReprint()) pd.setMessage(R.string.loadingReprintComanda);
        else pd.setMessage(R.string.loadingPrintComanda);
    }

    @Override
    protected ComandaResponse doInBackground(Void... voids) {
        try {
            ArrayList<ComandaResponseItem> responseItems = new ArrayList<>();
            // Both passes add to this same responseItems list, so one result gathers failures from
            // every device reached.
            ComandaResponse response = new ComandaResponse(0, responseItems);
            long numeroComanda = (long) Utils.LoadPreferences("ContatoreComande", mContext, "long", 0L);
            // haveReprint(), not isReprint(), decides this: with a reprint selection the stored
            // number is reused, otherwise a stored 41 becomes 42, which every device in this run
            // receives and which is saved at the end.
            if (!itemStampaComanda.haveReprint()) {
                numeroComanda++;
            }
            // Ids of the monitors and printers reached in the zone pass; they feed the NotFound
            // test and are handed to the second pass's send and print calls, while the zone pass
            // itself passes null there.
            ArrayList<Long> kmSend = new ArrayList<>();
            ArrayList<Long> stpSend = new ArrayList<>();
            // The zone pass runs only when the table belongs to a zone, that is when idZona is not
            // 0.
            if (itemStampaComanda.getTavolo().getIdZona() != 0) {
                List<KitchenMonitor> lskm = dbHandler.getKitchenMonitorsByIdZona(
                        itemStampaComanda.getIdTavolo(),
                        itemStampaComanda.getIdSala(),
                        itemStampaComanda.getConto(),
                        itemStampaComanda.getTavolo().getIdZona(),
                        itemStampaComanda.getPc().isAvanzaTurnoComanda(),
                        itemStampaComanda.getMovTypeConto());
                List<StpComanda> lscomanda = dbHandler.getStpComandeByIdZona(
                        itemStampaComanda.getIdTavolo(),
                        itemStampaComanda.getIdSala(),
                        itemStampaComanda.getConto(),
                        itemStampaComanda.getTavolo().getIdZona(),
                        itemStampaComanda.getPc().isAvanzaTurnoComanda());
                // A reprint never goes to kitchen monitors; only printers receive it.
                if (!itemStampaComanda.isReprint()) {
                    if (!lskm.isEmpty()) {
                        //Processo per l'invio ad i kitchen monitors
                        publishProgress();
                        // With a reprint selection, only monitors whose id matches a
                        // KitchenMonitor entry in getReprint() are kept; a StpComanda entry with
                        // the same id does not match, because the type is checked too.
                        if (itemStampaComanda.haveReprint())
                            lskm = lskm.stream()
                                    .filter(e -> itemStampaComanda.getReprint().stream()
                                            .anyMatch(f -> f instanceof KitchenMonitor && f.getId() == e.getId()))
                                    .collect(Collectors.toList());
                        for (KitchenMonitor km : lskm) {
                            // The id is recorded before sending, so a monitor that fails still
                            // counts as reached for the NotFound test.
                            kmSend.add(km.getId());
                            KitchenMonitorsController kitchenMonitorsController = new KitchenMonitorsController(km, mContext);
                            // A false result only adds a KitchenMonitorError item for this
                            // monitor, and the loop goes on with the rest.
                            if (!kitchenMonitorsController.sendComanda(itemStampaComanda.getCassiere(), itemStampaComanda.getTavolo(),
                                    itemStampaComanda.getSala(), itemStampaComanda.getConto(), numeroComanda,
                                    itemStampaComanda.getPc().isAvanzaTurnoComanda(),
                                    itemStampaComanda.getMovTypeConto(), itemStampaComanda.getPreparazioneCode(),
                                    null))
                                responseItems.add(new ComandaResponseItem(ComandaResponse.KitchenMonitorError,
                                        ComandaResponseItem.getErrorMessageFromErrorCode(mContext, ComandaResponse.KitchenMonitorError), km));

                        }
                    }
                }
                if (!lscomanda.isEmpty()) {
                    //Processo per la stampa sulle stampanti
                    publishProgress();
                    // Read once per pass and shared by every printer in it, both for canPrintCode
                    // and for the printed ticket.
                    CloudOrdini cloudOrdini = dbHandler.getCloudOrdini(
                            itemStampaComanda.getIdTavolo(),
                            itemStampaComanda.getConto());
                    if (itemStampaComanda.haveReprint())
                        lscomanda = lscomanda.stream()
                                .filter(e -> itemStampaComanda.getReprint().stream()
                                        .anyMatch(f -> f instanceof StpComanda && f.getId() == e.getId()))
                                .collect(Collectors.toList());
                    for (StpComanda c : lscomanda) {
                        stpSend.add(c.getId());
                        ArrayList preparazioneCode = null;
                        // Preparation codes are looked up for each printer only when canPrintCode
                        // allows it; otherwise null is passed to stampaComanda.
                        if (canPrintCode(itemStampaComanda, cloudOrdini))
                            preparazioneCode = dbHandler.getPreprazioneCodeByBancoAndComanda(
                                    itemStampaComanda.getConto(),
                                    c.getId(),
                                    itemStampaComanda.getPreparazioneCode());
                        TermicPrinter termicPrinter = new TermicPrinter(mContext, c);
                        TermicReplyPacketData packetData = termicPrinter.stampaComanda(itemStampaComanda.getCassiere(), itemStampaComanda.getTavolo(),
                                itemStampaComanda.getSala(), itemStampaComanda.getConto(), itemStampaComanda.getNumeroTicket(),
                                numeroComanda, itemStampaComanda.isOnlyTurno(), itemStampaComanda.getMovTypeConto(), cloudOrdini, preparazioneCode, itemStampaComanda.isReprint(), null);
                        // The item keeps the printer's own status and error message.
                        if (!packetData.noErrorOnPrint())
                            responseItems.add(new ComandaResponseItem(packetData.getStatus(), packetData.getErrorMessage(), c));
                    }
                }
            }
            // Second pass: devices tied directly to the table, room and account, with printers
            // also selected by getIdCassa().
            List<KitchenMonitor> lskm = dbHandler.getKitchenMonitorsByIDs(dbHandler.getIdKitchenMonitors(itemStampaComanda.getIdTavolo(),
                    itemStampaComanda.getIdSala(), itemStampaComanda.getConto()));
            List<StpComanda> lscomanda = dbHandler.getStpComande(dbHandler.getIdSTPComande(itemStampaComanda.getIdTavolo(),
                    itemStampaComanda.getIdSala(), itemStampaComanda.getConto()), itemStampaComanda.getIdCassa()
            );
            // -4 is returned only when the zone pass reached no device and the table, room and
            // account have no device at all. It is
            // checked after the zone pass, so failures already found there stay in the item list,
            // but the counter is not saved.
            if (lscomanda.isEmpty() && lskm.isEmpty() && kmSend.isEmpty() && stpSend.isEmpty()) {
                //Non c'è nessuna stampante associata a questa cassa o associata al tavolo una zona una comanda associata
                return new ComandaResponse(ComandaResponse.NotFound, responseItems);
            }
            // Same monitor step as the zone pass, except that kmSend is passed to sendComanda and
            // no ids are recorded.
            if (!itemStampaComanda.isReprint()) {
                if (!lskm.isEmpty()) {
                    //Processo per l'invio ad i kitchen monitors
                    publishProgress();
                    if (itemStampaComanda.haveReprint())
                        lskm = lskm.stream()
                                .filter(e -> itemStampaComanda.getReprint().stream()
                                        .anyMatch(f -> f instanceof KitchenMonitor && f.getId() == e.getId()))
                                .collect(Collectors.toList());
                    for (KitchenMonitor km : lskm) {
                        KitchenMonitorsController kitchenMonitorsController = new KitchenMonitorsController(km, mContext);
                        if (!kitchenMonitorsController.sendComanda(itemStampaComanda.getCassiere(), itemStampaComanda.getTavolo(),
                                itemStampaComanda.getSala(), itemStampaComanda.getConto(), numeroComanda,
                                itemStampaComanda.getPc().isAvanzaTurnoComanda(),
                                itemStampaComanda.getMovTypeConto(), itemStampaComanda.getPreparazioneCode(),
                                kmSend))
                            responseItems.add(new ComandaResponseItem(ComandaResponse.KitchenMonitorError,
                                    ComandaResponseItem.getErrorMessageFromErrorCode(mContext, ComandaResponse.KitchenMonitorError), km));
                    }
                }
            }
            if (!lscomanda.isEmpty()) {
                //Processo per la stampa sulle stampanti
                publishProgress();
                CloudOrdini cloudOrdini = dbHandler.getCloudOrdini(
                        itemStampaComanda.getIdTavolo(),
                        itemStampaComanda.getConto());
                // Same reprint filter as in the zone pass, matching StpComanda entries by id.
                if (itemStampaComanda.haveReprint())
                    lscomanda = lscomanda.stream()
                            .filter(e -> itemStampaComanda.getReprint().stream()
                                    .anyMatch(f -> f instanceof StpComanda && f.getId() == e.getId()))
                            .collect(Collectors.toList());
                for (StpComanda c : lscomanda) {
                    ArrayList preparazioneCode = null;
                    if (canPrintCode(itemStampaComanda, cloudOrdini))
                        preparazioneCode = dbHandler.getPreprazioneCodeByBancoAndComanda(
                                itemStampaComanda.getConto(),
                                c.getId(),
                                itemStampaComanda.getPreparazioneCode());
                    TermicPrinter termicPrinter = new TermicPrinter(mContext, c);
                    // Unlike the zone pass, stpSend is passed as the last argument here.
                    TermicReplyPacketData packetData = termicPrinter.stampaComanda(itemStampaComanda.getCassiere(), itemStampaComanda.getTavolo(),
                            itemStampaComanda.getSala(), itemStampaComanda.getConto(), itemStampaComanda.getNumeroTicket(),
                            numeroComanda, itemStampaComanda.isOnlyTurno(), itemStampaComanda.getMovTypeConto(), cloudOrdini, preparazioneCode, itemStampaComanda.isReprint(), stpSend);
                    if (!packetData.noErrorOnPrint())
                        responseItems.add(new ComandaResponseItem(packetData.getStatus(), packetData.getErrorMessage(), c));
                }
            }
            // As MenuDigitaleController after its two passes, the rows sent are marked: only once
            // every device took them, so a reprint to the failed ones still finds them.
            if (responseItems.isEmpty())
                dbHandler.updateStampatoComandaByTavoloAndSala(itemStampaComanda.getIdTavolo(), itemStampaComanda.getIdSala(), itemStampaComanda.getConto(), itemStampaComanda.isOnlyTurno());
            // Saved whenever this point is reached, even when some devices failed; the NotFound
            // return and the catch both skip it, so the next order gets the same number again.
            Utils.SavePreference("ContatoreComande", numeroComanda, mContext);
            // The status stays 0 even when failures were added, so callers have to check the items
            // to spot errors.
            response.setResponseItems(responseItems);
            return response;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - " + (itemStampaComanda.isReprint() ? "RE" : "") + "PRINT COMANDA WORKER - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            // The failures collected so far are dropped here, and the counter is left unsaved.
            return new ComandaResponse(ComandaResponse.Exception, new ArrayList<>());
        }
    }

    /**
     * Because && binds tighter than ||, this is true when the table and room objects exist with id
     * 0 and either there is no cloud order, or it is a MENU_DIGITALE order with source 20 and a
     * payment type other than 1, or it is a KIOSK order of any source; a MENU_DIGITALE order with
     * source 20 and payment type 1 gives false.
     */
    private boolean canPrintCode(ItemStampaComanda itemStampaComanda, CloudOrdini cloudOrdini) {
        return itemStampaComanda.getTavolo() != null && itemStampaComanda.getTavolo().getId() == 0 &&
                itemStampaComanda.getSala() != null && itemStampaComanda.getSala().getId() == 0 &&
                (cloudOrdini == null ||
                        (cloudOrdini.getOrdineTipo().equals(TipoOrdineCloud.MENU_DIGITALE) &&
                                (cloudOrdini.getSource() == 20 &&
                                        cloudOrdini.getTipoPagamento() != 1) ||
                                cloudOrdini.getOrdineTipo().equals(TipoOrdineCloud.KIOSK)));
    }

    @Override
    protected void onPostExecute(ComandaResponse response) {
        // completeOperation is called for every outcome, NotFound and Exception included.
        if (pd.isShowing())
            pd.dismiss();
        itemStampaComanda.completeOperation(response);
    }
}
