/*
 * Cancels every open account on a table in the background, optionally announcing the cancellation
 * on kitchen monitors and thermal printers before wiping the account's data. onPreExecute shows a
 * progress dialog. doInBackground walks the accounts, builds an AnnulloConto record from each
 * non-empty account's movements, calls printConto when printing is requested and then calls
 * deleteConto. onPostExecute dismisses the dialog and hands the collected ComandaResponse to the
 * ItemStampaComanda. Print failures are gathered as response items and do not stop the loop, while
 * any exception ends the run with an Exception response.
 */
package it.brasabex.mobipos.workers.risto;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.KitchenMonitorsController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.ContiPuntoVendita;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.comanda.ItemStampaComanda;
import it.brasabex.mobipos.models.comanda.StpComanda;
import it.brasabex.mobipos.models.comanda.kitchenmonitors.KitchenMonitor;
import it.brasabex.mobipos.models.opannullate.AnnulloConto;
import it.brasabex.mobipos.models.opannullate.AnnulloContoRiga;
import it.brasabex.mobipos.models.printers.ComandaResponse;
import it.brasabex.mobipos.models.printers.ComandaResponseItem;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.escpos.TermicPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.mobipos.workers.estore.UpdateInConsegnaOrdineWorker;

import java.util.ArrayList;
import java.util.Arrays;

public class AnnullaComandeWorker extends AsyncTask<Void, Void, ComandaResponse> {
    private final DBHandler dbHandler;
    private final Tavolo tavolo;
    private final Cassiere cassiere;
    /**
     * When false, doInBackground skips printConto and only records and deletes the accounts.
     */
    private final boolean isPrint;
    /**
     * Supplies the sales point, cashier, table, room, account and cash point used for printing,
     * and receives the final result in onPostExecute.
     */
    private final ItemStampaComanda itemStampaComanda;
    private final String motivazione;
    private final Context mContext;
    /**
     * Created in onPreExecute; onPostExecute relies on it having been set there.
     */
    private CustomProgressDialog pd;

    public AnnullaComandeWorker(Context context, Tavolo tavolo, Cassiere cassiere, boolean isPrint, String motivazione,
                                ItemStampaComanda itemStampaComanda) {
        this.mContext = context;
        this.dbHandler = DBHandler.getInstance(context);
        this.itemStampaComanda = itemStampaComanda;
        this.tavolo = tavolo;
        this.isPrint = isPrint;
        this.motivazione = motivazione;
        this.cassiere = cassiere;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.deleteingContiLoading);
        pd.show();
    }

    @Override
    protected ComandaResponse doInBackground(Void... params) {
        try {
            ArrayList<ComandaResponseItem> ri = new ArrayList<>();
            AnnulloConto ac;
            TreeNode<MovimentoRisto> mr;
            ArrayList<ContiPuntoVendita> conti;
            ActivationObject ao = MobiPOSApplication.getAo(mContext);

            // The overall code starts at 0 and is not changed here; print failures are reported
            // only as items appended to the response's item list.
            ComandaResponse cr = new ComandaResponse(0, ri);

            // With operator management enabled on the sales point, only the accounts of this
            // cashier are cancelled; otherwise every account of the sales point is checked against
            // this table.
            if (itemStampaComanda.getPv().getGestioneOperatori()) {
                conti = dbHandler.getContiByCassiere(cassiere.getId());
            } else {
                conti = dbHandler.getContiByPuntoVendita();
            }

            for (ContiPuntoVendita cpv : conti) {
                mr = dbHandler.getMovimentBy(
                        tavolo.getId(),
                        tavolo.getIdSala(),
                        cpv.getId());
                // Accounts with no movements for this table and room are skipped, so nothing is
                // printed, recorded or deleted for them.
                if (!mr.isEmpty()) {
                    // The account's printed flag is stored as 1 or 0, together with the
                    // cancellation reason and the cashier's id and name.
                    ac = new AnnulloConto(
                            ao,
                            tavolo,
                            cpv.getId(),
                            cpv.getDescrizione(),
                            cassiere.getId(),
                            cpv.isStampato() ? 1 : 0,
                            motivazione,
                            cassiere.getNominativo(),
                            0,
                            1);
                    // One cancellation row per movement copies product, quantity, prices,
                    // discount, total and type, with 0 as the row id.
                    for (MovimentoRisto mpv : mr.toValueList()) {
                        ac.addRiga(new AnnulloContoRiga(0L,
                                mpv.getIdProdotto(),
                                mpv.getQty(),
                                mpv.getPrezzo(),
                                mpv.getPrezzoScontato(),
                                mpv.getSconto(),
                                mpv.getTotale(),
                                mpv.getTipo()));
                    }

                    // Printing runs before deleteConto, which empties the account and removes its
                    // movements; the errors from every account are appended to the same response.
                    if (isPrint) {
                        cr.getResponseItems().addAll(printConto(ac));
                    }
                    deleteConto(ac);

                }
            }

            return cr;
        } catch (Exception ex) {
            // Any exception stops the loop, so accounts already handled stay deleted while the
            // caller gets an Exception code with no items.
            DebugLogger.getInstance().writeException(ex);
            MainLogger.getInstance(mContext).writeLog("ERROR - PRINT COMANDA WORKER - " + ex.getMessage() + " - " + Arrays.toString(ex.getStackTrace()));
            return new ComandaResponse(ComandaResponse.Exception, new ArrayList<>());
        }
    }

    /**
     * Resets the account's printed flag and empties it on the table, marks its cloud orders as
     * cancelled, stores the cancellation record, deletes the account's movements and split-bill
     * data, and finally recomputes the table's order reference.
     */
    private void deleteConto(AnnulloConto ac) {
        dbHandler.updateContoStampato(ac.getNumConto(), false);
        dbHandler.svuotaContoTavolo(ac.getIdTavolo(), ac.getNumConto());

        // The cloud orders are read for the table and account before the movements are deleted
        // below; execute returns at once, so this update runs as its own task without being
        // awaited.
        new UpdateInConsegnaOrdineWorker(
                dbHandler.getListCloudOrdini(tavolo.getId(), ac.getNumConto()),
                mContext,
                dbHandler,
                itemStampaComanda.getCassiere(),
                UpdateInConsegnaOrdineWorker.TypeUpdate.CANCELLATO
        ).execute();

        dbHandler.newAnnulloConto(ac);
        dbHandler.deleteAllMovimentiRistoBySalaAndTavolo(ac.getIdTavolo(), ac.getIdSala(), ac.getNumConto());
        dbHandler.deleteOnCompleteContoRomana(tavolo, ac.getNumConto());
        // The in-memory table object gets the reference returned for this account.
        tavolo.setRiferimentoComanda(MobiposController.checkUniqIDTavolo(mContext, tavolo, ac.getNumConto()));
    }

    /**
     * Sends the cancellation in two phases and returns one item for each monitor or printer that
     * failed; an empty list means every target accepted it.
     */
    private ArrayList<ComandaResponseItem> printConto(AnnulloConto ac) {
        ArrayList<ComandaResponseItem> responseItems = new ArrayList<>();
        ArrayList<Long> IDs = new ArrayList<>();

        // The first phase runs only when the table belongs to a zone (id not 0) and uses the
        // account number held in itemStampaComanda, which can differ from the number in ac.
        if (itemStampaComanda.getTavolo().getIdZona() != 0) {
            //ADD KITCHEN MONITOR
            ArrayList<KitchenMonitor> kitchenMonitors = dbHandler.getKitchenMonitorsByIdZona(
                    itemStampaComanda.getIdTavolo(),
                    itemStampaComanda.getIdSala(),
                    itemStampaComanda.getConto(),
                    itemStampaComanda.getTavolo().getIdZona(),
                    false,
                    MovTypeConto.ALL);

            ArrayList<StpComanda> stpComandas = dbHandler.getStpComandeByIdZona(
                    itemStampaComanda.getIdTavolo(),
                    itemStampaComanda.getIdSala(),
                    itemStampaComanda.getConto(),
                    itemStampaComanda.getTavolo().getIdZona(),
                    false);

            // Each monitor that rejects the cancellation adds a KitchenMonitorError item.
            for (KitchenMonitor km : kitchenMonitors) {
                //SEND TO KITCHENMONITOR CLASS
                if (!new KitchenMonitorsController(km, mContext).annulloComanda(
                        itemStampaComanda.getCassiere(),
                        itemStampaComanda.getTavolo(),
                        itemStampaComanda.getSala(),
                        ac.getNumConto())) {
                    responseItems.add(new ComandaResponseItem(
                            ComandaResponse.KitchenMonitorError,
                            ComandaResponseItem.getErrorMessageFromErrorCode(mContext, ComandaResponse.KitchenMonitorError),
                            km));
                }
            }

            // Zone printers print only if every zone monitor succeeded; each printer's id is
            // recorded in IDs even when its print fails, and no id list is passed in this phase.
            if (responseItems.isEmpty()) {
                for (StpComanda comanda : stpComandas) {
                    IDs.add(comanda.getId());

                    TermicPrinter mp = new TermicPrinter(mContext, comanda);
                    TermicReplyPacketData replyPacketData = mp.stampaAnnulloComanda(
                            itemStampaComanda.getCassiere(),
                            itemStampaComanda.getTavolo(),
                            itemStampaComanda.getSala(),
                            ac.getNumConto(),
                            null);

                    if (!replyPacketData.noErrorOnPrint()) {
                        responseItems.add(new ComandaResponseItem(
                                replyPacketData.getStatus(),
                                replyPacketData.getErrorMessage(),
                                comanda));
                    }
                }
            }
        }

        // Second phase: monitors and printers come from the cancellation id lookups for the table,
        // room and ac's account, with the printers also filtered by the cash point.
        ArrayList<KitchenMonitor> kitchenMonitors = dbHandler.getKitchenMonitorsByIDs(dbHandler.getIdKitchenMonitorsAnnulla(
                itemStampaComanda.getIdTavolo(),
                itemStampaComanda.getIdSala(),
                ac.getNumConto()));
        ArrayList<StpComanda> stpComandas = dbHandler.getStpComande(
                dbHandler.getIdSTPComandeAnnulla(
                        itemStampaComanda.getIdTavolo(),
                        itemStampaComanda.getIdSala(),
                        ac.getNumConto()),
                itemStampaComanda.getIdCassa());

        // When neither is found, the items from the first phase are returned as they are.
        if (stpComandas.isEmpty() && kitchenMonitors.isEmpty()) //NOTHING TO PRINT ON KITCHENMONITOR, NEITHER TERMIC PRINTER
            return responseItems;

        for (KitchenMonitor km : kitchenMonitors) {
            //SEND TO KITCHENMONITOR CLASS
            if (!new KitchenMonitorsController(km, mContext).annulloComanda(
                    itemStampaComanda.getCassiere(),
                    itemStampaComanda.getTavolo(),
                    itemStampaComanda.getSala(),
                    ac.getNumConto())) {
                responseItems.add(new ComandaResponseItem(
                        ComandaResponse.KitchenMonitorError,
                        ComandaResponseItem.getErrorMessageFromErrorCode(mContext, ComandaResponse.KitchenMonitorError),
                        km));
            }
        }

        // This check also sees first-phase failures: one failed zone monitor, for example, blocks
        // every printer in both phases, while the monitors here are still contacted.
        if (responseItems.isEmpty()) {
            for (StpComanda comanda : stpComandas) {
                TermicPrinter mp = new TermicPrinter(mContext, comanda);
                // The ids of the zone printers collected in the first phase go along with this
                // print.
                TermicReplyPacketData replyPacketData = mp.stampaAnnulloComanda(
                        itemStampaComanda.getCassiere(),
                        itemStampaComanda.getTavolo(),
                        itemStampaComanda.getSala(),
                        ac.getNumConto(),
                        IDs);

                if (!replyPacketData.noErrorOnPrint())
                    responseItems.add(new ComandaResponseItem(
                            replyPacketData.getStatus(),
                            replyPacketData.getErrorMessage(),
                            comanda));
            }
        }

        return responseItems;
    }

    @Override
    protected void onPostExecute(ComandaResponse response) {
        // Dismisses only if the dialog is still showing.
        if (pd.isShowing())
            pd.dismiss();

        itemStampaComanda.completeOperation(response);
    }
}
