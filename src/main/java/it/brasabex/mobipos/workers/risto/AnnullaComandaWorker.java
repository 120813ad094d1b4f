/*
 * Cancels a table's order. It first copies each of the table's restaurant movements into the
 * AnnulloConto as rows. If printing was requested, it sends the cancellation to the kitchen
 * monitors and comanda printers of the table's zone, and then to the ones linked to the account.
 * Afterwards it clears the table's account data, hands the linked cloud orders to
 * UpdateInConsegnaOrdineWorker as cancelled, saves the cancellation record and deletes the
 * movements. The resulting ComandaResponse is passed to itemStampaComanda.completeOperation, and a
 * progress dialog covers the whole run.
 */
package it.brasabex.mobipos.workers.risto;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.models.CloudOrdini;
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
import it.brasabex.mobipos.models.opannullate.AnnulloConto;
import it.brasabex.mobipos.models.opannullate.AnnulloContoRiga;
import it.brasabex.mobipos.models.printers.ComandaResponse;
import it.brasabex.mobipos.models.printers.ComandaResponseItem;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.printers.escpos.TermicPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.estore.UpdateInConsegnaOrdineWorker;

import java.util.ArrayList;
import java.util.Arrays;

public class AnnullaComandaWorker extends AsyncTask<Void, Void, ComandaResponse> {
    private final Context mContext;
    private final Tavolo tavolo;
    private final AnnulloConto annulloConto;
    private final boolean isPrint;
    private final DBHandler dbHandler;
    private final ItemStampaComanda itemStampaComanda;
    private CustomProgressDialog pd;

    public AnnullaComandaWorker(Context mContext, Tavolo tavolo, AnnulloConto annulloConto, boolean isPrint, ItemStampaComanda itemStampaComanda) {
        this.mContext = mContext;
        this.isPrint = isPrint;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.itemStampaComanda = itemStampaComanda;
        this.annulloConto = annulloConto;
        this.tavolo = tavolo;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingPrintComandaAnnulla);
        pd.show();
    }

    @Override
    protected ComandaResponse doInBackground(final Void... params) {
        try {
            // Rows get id 0 and copy quantity, prices, discount, total and type. This copy must
            // run before the movements are deleted further down.
            for (MovimentoRisto movimentoRisto : dbHandler.getMovimentBy(tavolo).toValueList())
                annulloConto.addRiga(new AnnulloContoRiga(0L, movimentoRisto.getIdProdotto(), movimentoRisto.getQty(), movimentoRisto.getPrezzo(), movimentoRisto.getPrezzoScontato(), movimentoRisto.getSconto(), movimentoRisto.getTotale(), movimentoRisto.getTipo()));
            ArrayList<ComandaResponseItem> arrayList = new ArrayList<>();
            ComandaResponse comandaResponse;
            // Starts from status 0; failures are gathered as items in arrayList rather than
            // changing the status, except for NotFound below.
            comandaResponse = new ComandaResponse(0, arrayList);
            if (this.isPrint) {
                // ids of the zone printers already used, passed on to the general cancellation print
                ArrayList<Long> arrayIdStp = new ArrayList<>();
                // The zone pass runs only for tables with a nonzero zone id.
                int idZona = itemStampaComanda.getTavolo().getIdZona();
                if (idZona != 0) {
                    ArrayList<KitchenMonitor> arrayKdsZona = dbHandler.getKitchenMonitorsByIdZona(itemStampaComanda.getIdTavolo(), itemStampaComanda.getIdSala(), itemStampaComanda.getConto(), itemStampaComanda.getTavolo().getIdZona(), false, MovTypeConto.ALL);
                    ArrayList<StpComanda> arrayStpZona = dbHandler.getStpComandeByIdZona(itemStampaComanda.getIdTavolo(), itemStampaComanda.getIdSala(), itemStampaComanda.getConto(), itemStampaComanda.getTavolo().getIdZona(), false);
                    for (KitchenMonitor kitchenObj : arrayKdsZona) {
                        KitchenMonitorsController kitchenController = new KitchenMonitorsController(kitchenObj, mContext);
                        if (!kitchenController.annulloComanda(itemStampaComanda.getCassiere(), itemStampaComanda.getTavolo(), itemStampaComanda.getSala(), annulloConto.getNumConto()))
                            arrayList.add(new ComandaResponseItem(ComandaResponse.KitchenMonitorError, ComandaResponseItem.getErrorMessageFromErrorCode(mContext, ComandaResponse.KitchenMonitorError), kitchenObj));
                    }
                    // Zone comanda printers are tried only if every zone kitchen monitor accepted
                    // the cancellation.
                    if (arrayList.isEmpty()) {
                        for (StpComanda stpObj : arrayStpZona) {
                            // The printer id is recorded before printing, so it ends up in
                            // arrayIdStp even when that print fails.
                            arrayIdStp.add(Long.valueOf(stpObj.getId()));
                            TermicPrinter termicPrinter = new TermicPrinter(mContext, stpObj);
                            // The zone print passes null, while the account-level print below
                            // passes the collected zone printer ids.
                            TermicReplyPacketData termicReplyPacketData = termicPrinter.stampaAnnulloComanda(itemStampaComanda.getCassiere(), itemStampaComanda.getTavolo(), itemStampaComanda.getSala(), annulloConto.getNumConto(), null);
                            if (!termicReplyPacketData.noErrorOnPrint())
                                arrayList.add(new ComandaResponseItem(termicReplyPacketData.getStatus(), termicReplyPacketData.getErrorMessage(), stpObj));
                        }
                    }
                }
                ArrayList<Long> tmpA = dbHandler.getIdKitchenMonitorsAnnulla(itemStampaComanda.getIdTavolo(), itemStampaComanda.getIdSala(), annulloConto.getNumConto());
                ArrayList<KitchenMonitor> arrayKds = dbHandler.getKitchenMonitorsByIDs(tmpA);
                ArrayList<Long> tmpS = dbHandler.getIdSTPComandeAnnulla(itemStampaComanda.getIdTavolo(), itemStampaComanda.getIdSala(), annulloConto.getNumConto());
                ArrayList<StpComanda> arrayStp = dbHandler.getStpComande(tmpS, itemStampaComanda.getIdCassa());

                // NotFound is set only when no account-linked printer or monitor exists; arrayList
                // may already hold zone errors, and the cancellation still goes ahead.
                if (arrayStp.isEmpty() && arrayKds.isEmpty())
                    comandaResponse = new ComandaResponse(ComandaResponse.NotFound, arrayList);

                // Each account-linked kitchen monitor is told about the cancellation, and every
                // refusal is stored as a KitchenMonitorError item.
                for (KitchenMonitor kitchenObj : arrayKds) {
                    KitchenMonitorsController kitchenController = new KitchenMonitorsController(kitchenObj, mContext);
                    if (!kitchenController.annulloComanda(itemStampaComanda.getCassiere(), itemStampaComanda.getTavolo(), itemStampaComanda.getSala(), annulloConto.getNumConto()))
                        arrayList.add(new ComandaResponseItem(ComandaResponse.KitchenMonitorError, ComandaResponseItem.getErrorMessageFromErrorCode(mContext, ComandaResponse.KitchenMonitorError), kitchenObj));
                }

                // arrayList also holds zone errors, so any failure in the zone pass or on a
                // monitor skips all account-level printers.
                if (arrayList.isEmpty()) {
                    for (StpComanda stpObj : arrayStp) {
                        TermicPrinter termicPrinter = new TermicPrinter(mContext, stpObj);
                        TermicReplyPacketData termicReplyPacketData = termicPrinter.stampaAnnulloComanda(itemStampaComanda.getCassiere(), itemStampaComanda.getTavolo(), itemStampaComanda.getSala(), annulloConto.getNumConto(), arrayIdStp);
                        if (!termicReplyPacketData.noErrorOnPrint())
                            arrayList.add(new ComandaResponseItem(termicReplyPacketData.getStatus(), termicReplyPacketData.getErrorMessage(), stpObj));
                    }
                }
            }
            // Cleanup runs whether or not the printing failed; only an exception prevents it.
            dbHandler.deleteOnCompleteContoRomana(tavolo);
            dbHandler.updateContoStampato(annulloConto.getNumConto(), false);
            dbHandler.svuotaContoTavolo(tavolo.getId(), annulloConto.getNumConto());
            ArrayList<CloudOrdini> list2 = dbHandler.getListCloudOrdini(tavolo.getId(), annulloConto.getNumConto());
            // The cloud-order update is started as its own AsyncTask, and this method does not
            // wait for its result.
            new UpdateInConsegnaOrdineWorker(list2, mContext, dbHandler, itemStampaComanda.getCassiere(), UpdateInConsegnaOrdineWorker.TypeUpdate.CANCELLATO).execute();
            // The cancellation record, with its rows, is saved before the table's movements are
            // deleted.
            dbHandler.newAnnulloConto(annulloConto);
            dbHandler.deleteAllMovimentiRistoBySalaAndTavolo(tavolo.getId(), tavolo.getIdSala(), annulloConto.getNumConto());
            return comandaResponse;

        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            MainLogger.getInstance(mContext).writeLog("ERROR - PRINT COMANDA WORKER - " + ex.getMessage() + " - " + Arrays.toString(ex.getStackTrace()));
        }
        // Reached only after an exception, since the try block always returns otherwise. The data
        // may then be only partly cleaned, depending on which step threw.
        return new ComandaResponse(ComandaResponse.Exception, new ArrayList<>());
    }

    @Override
    protected void onPostExecute(ComandaResponse comandaResponse) {
        if (pd.isShowing()) pd.dismiss();
        // The callback gets every outcome, including NotFound and Exception, after the dialog is
        // dismissed.
        itemStampaComanda.completeOperation(comandaResponse);
    }
}
