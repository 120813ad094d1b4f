/*
 * Prints a pre-bill in the background, either for a counter sale (venban) or for a table, and can
 * close the bill afterwards. doInBackground reads the cash point, store and activation data and
 * resolves the room. It fills the shared ItemPrecontoStampa with earlier prepaid withdrawals, cash
 * movements and rows, then sends it to the printer built from the model, unless the cashier closes
 * without printing. onPostExecute then, when closing, runs the fiscal withdrawal and may transmit
 * a closing comanda, whose asynchronous reply decides when the IOperationPreconto callback fires;
 * otherwise the callback fires at once.
 */
package it.brasabex.mobipos.workers.banco;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.FiscalController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.ComandaErrorDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.evalue.OPComandaType;
import it.brasabex.mobipos.interfaces.IOperationPreconto;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.ItemPrecontoStampa;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.comanda.ComandaBase;
import it.brasabex.mobipos.models.comanda.ItemStampaComanda;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.printers.ComandaResponse;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.risto.TrasmettiComandaWorker;

import java.util.ArrayList;
import java.util.Arrays;

public class PrintPrecontoWorker extends AsyncTask<Void, Void, ReplyPacketData> {
    private final Context mContext;
    private CustomProgressDialog pd;
    private final IOperationPreconto operationPreconto;
    private final DBHandler dbHandler;
    private final ModelPrinter modelloPreconto;
    /**
     * Changed in place by doInBackground (room, prepaid total, movements, rows, elimina codes,
     * venban total) and later handed as is to the printer, the comanda and the callback.
     */
    private final ItemPrecontoStampa itemPrecontoStampa;
    // Abilita la stampa con chiusura del conto dopo la stampa stessa
    private boolean withClose;
    /**
     * Used only to check for restaurant movements still to transmit before a closing comanda is
     * sent.
     */
    private final MovTypeConto movTypeConto;
    // Tipologia di stampa del preconto
    private final TypePrint floppy;


    /**
     * Set in doInBackground and read later on the UI thread by onPostExecute and printComanda, so
     * those paths rely on the background step having reached them.
     */
    private PuntoCassa pc;
    private PuntoVendita pv;

    private ActivationObject ao;

    /**
     * Defaults the print type to GENERIC, so closing then depends only on the cash point setting.
     */
    public PrintPrecontoWorker(Context mContext, ModelPrinter modelloPreconto, ItemPrecontoStampa itemPrecontoStampa, IOperationPreconto operationPreconto, MovTypeConto movTypeConto) {
        this(mContext, modelloPreconto, itemPrecontoStampa, operationPreconto, TypePrint.GENERIC, movTypeConto);
    }

    public PrintPrecontoWorker(Context mContext, ModelPrinter modelloPreconto, ItemPrecontoStampa itemPrecontoStampa, IOperationPreconto operationPreconto, TypePrint floppy, MovTypeConto movTypeConto) {
        this.mContext = mContext;
        this.modelloPreconto = modelloPreconto;
        this.itemPrecontoStampa = itemPrecontoStampa;
        this.operationPreconto = operationPreconto;
        // Starts false and is recomputed in doInBackground; if an exception is thrown before that
        // point it stays false, and onPostExecute skips the whole closing branch.
        this.withClose = false;
        this.floppy = floppy;
        this.movTypeConto = movTypeConto;
        this.dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.ma_str12);
        pd.show();
    }

    @Override
    public ReplyPacketData doInBackground(Void... insertonly) {
        try {
            // Default reply with code 0 and an empty string, returned unchanged when nothing is
            // printed (close without printing, or no printer from the factory).
            ReplyPacketData responsePacket = new TermicReplyPacketData(0, "");

            // Recupero il punto cassa e il punto vendita
            pc = MobiPOSApplication.getPc(mContext);
            pv = MobiPOSApplication.getPv(mContext);
            ao = MobiPOSApplication.getAo(mContext);

            Sala sala = null;
            // The room is resolved only with the restaurant module; otherwise null is stored. A
            // table with a positive room id loads it from the database, while a missing table or
            // room id 0 gets an in-memory room named with the banco string.
            if (ao.isModuloRistorazione()) {
                if (itemPrecontoStampa.getTavolo() != null && itemPrecontoStampa.getTavolo().getIdSala() > 0) {
                    sala = dbHandler.getSalaById(itemPrecontoStampa.getTavolo().getIdSala());
                } else {
                    sala = new Sala(mContext.getString(R.string.banco), 0.0, 0, 0, 0.0);
                }
            }
            itemPrecontoStampa.setSala(sala);

            // Valorizzo il totale dei pagamenti anticipati effettuati precedentemente sul conto
            itemPrecontoStampa.setTotaleWithPaymentPrelievo(itemPrecontoStampa.getVenban() != null ? dbHandler.getTotalePagamentoPrelievo(itemPrecontoStampa.getVenban().getId()) : dbHandler.getTotalePagamentoPrelievo(itemPrecontoStampa.getTavolo().getId(), itemPrecontoStampa.getTavolo().getIdSala(), itemPrecontoStampa.getTavolo().getnConto()));

            // Recupero i movimenti precedentemente inseriti sull'ordine iniziale
            itemPrecontoStampa.setMovCassa(itemPrecontoStampa.getVenban() != null ? dbHandler.getMovimentiByVenban(itemPrecontoStampa.getVenban().getId(), true) : dbHandler.getMovimentiByTav(itemPrecontoStampa.getTavolo().getId(), itemPrecontoStampa.getTavolo().getIdSala(), itemPrecontoStampa.getTavolo().getnConto(), true));

            // Abilito la chiusura se stampo il floppy o se il preconto generico è configurato per la chiusura
            withClose = floppy.equals(TypePrint.FLOPPY) || (floppy.equals(TypePrint.GENERIC) && pc.getFunzionePreconto() == 1);

            // Rows are loaded only when the caller did not supply them already.
            if (itemPrecontoStampa.getVenbanRows() == null) {
                // Genero la lista completa delle righe e dei totali del conto che stò andando ad emettere
                itemPrecontoStampa.setVenbanRows(dbHandler.getVenbanRowsBy(itemPrecontoStampa.getVenban().getId(), 0, false));
            }
            // Se sono un conto bancone come totale addo l'importo totale dei pagamenti anticipati già inseriti sul conto
            if (itemPrecontoStampa.getVenban() != null) {
                // Changes the venban in place, so a total of 20.00 with 5.00 prepaid prints 25.00,
                // and each execution on the same item adds the amount again.
                itemPrecontoStampa.getVenban().setTotale(itemPrecontoStampa.getVenban().getTotale() + itemPrecontoStampa.getTotaleWithPaymentPrelievo());
            }
            // Elimina codes are appended only when closing a table whose id is 0 in a room whose
            // id is 0; printComanda passes them on to the comanda.
            if (withClose && itemPrecontoStampa.getTavolo() != null && itemPrecontoStampa.getTavolo().getId() == 0 && itemPrecontoStampa.getSala() != null && itemPrecontoStampa.getSala().getId() == 0) {
                itemPrecontoStampa.getEliminaCodes().addAll(dbHandler.getEliminaCodeWithPunti(itemPrecontoStampa.getVenbanRows()));
            }

            // Appoggio la chiusura senza stampare fiscale
            boolean chiudiSenzaStampare = (floppy.equals(TypePrint.FLOPPY) && itemPrecontoStampa.getOperatore() instanceof Cassiere && ((Cassiere) itemPrecontoStampa.getOperatore()).getChiudiSenzaStampare() == 1);


            if (!chiudiSenzaStampare) {
                AbstractPrinter printer = AbstractPrinter.factoryPrinter(mContext, modelloPreconto);
                if(printer!=null){
                    responsePacket = printer.stampaPreconto(itemPrecontoStampa);
                }
            }

            return responsePacket;
        } catch (Exception ex) {
            // Any failure is logged to both loggers and null is returned, which onPostExecute
            // passes on to the closing steps and the callback.
            DebugLogger.getInstance().writeException(ex);
            MainLogger.getInstance(mContext).writeLog("ERROR - PRINT PRECONTO EPSON FP81II - " + ex.getMessage() + " " + Arrays.toString(ex.getStackTrace()));
        }
        return null;
    }

    @Override
    public void onPostExecute(ReplyPacketData responsePacket) {
        if (pd.isShowing()) {
            pd.dismiss();
        }

        if (withClose) {
            // Effettuo il prelievo fiscale solo se sugli elementi ho un totale superiore a zero
            if (itemPrecontoStampa.getTotaleWithPaymentPrelievo() > 0) {
                // Prelievo fiscale in stampante
                FiscalController.prelievoFiscal(mContext, pc.getModelloEcr(), itemPrecontoStampa);
            }
            // Genero la comanda di completamento conto e di eliminazione
            if (closePrecontoComanda(responsePacket)) {
                // A comanda transmission was started and its reply calls completeOp later, so
                // returning here keeps the callback from firing twice.
                return;
            }
        }
        if (operationPreconto != null) {
            operationPreconto.completeOperation(responsePacket, itemPrecontoStampa);
        }
    }

    /**
     * Returns true only when a comanda transmission was started. Since && binds tighter than ||,
     * the pending-movement checks apply only to the automatic-print cashier branch, while a banco
     * table with the comanda print method set transmits without them.
     */
    private boolean closePrecontoComanda(ReplyPacketData responsePacket) {
        // Valido che si tratti di un modulo ristorazione
        if (MobiPOSApplication.getAo(mContext).isModuloRistorazione() && !itemPrecontoStampa.isContoRomana() && itemPrecontoStampa.getTavolo() != null) {
            // Creo un booleano dove mi salvo il valore di controllo se sia un conto banco
            boolean checkBanco = pc.getMetodoStampaComanda() && itemPrecontoStampa.getTavolo().isBanco();
            // Stampo se è un banco oppure se il cassiere ha la stampa automatica e ci sono movimenti da trasmettere
            if (checkBanco || (itemPrecontoStampa.getOperatore() instanceof Cassiere && ((Cassiere) itemPrecontoStampa.getOperatore()).isStampaComandaAutomatica()) && (dbHandler.checkMovimentiRistoToTrasmit(itemPrecontoStampa.getTavolo(), movTypeConto) || dbHandler.checkMovimentiRistoToTrasmitAtKitchen(itemPrecontoStampa.getTavolo(), movTypeConto))) {
                // Stampo i dati della comanda in base alle varie impostazioni
                printComanda(responsePacket, null);
                return true;
            }
        }
        return false;
    }

    /**
     * comandaToReprint is null on the first call and holds only the comande chosen for reprint on
     * later calls; the operator is cast to Cassiere for the comanda.
     */
    private void printComanda(ReplyPacketData responsePacket, ArrayList<ComandaBase> comandaToReprint) {
        // Genero i dati della comanda
        ItemStampaComanda itemComanda = new ItemStampaComanda(pc, pv, itemPrecontoStampa.getTavolo(), itemPrecontoStampa.getSala(), (Cassiere) itemPrecontoStampa.getOperatore(), itemPrecontoStampa.getNumeroTicket(), false, comandaToReprint, itemPrecontoStampa.getEliminaCodes(), response -> {

            // Controllo gli errori o la tipologia di risposta, se è ordini non trovati perchè già eliminati
            if ((response.getErrorCode() == 0 && response.getResponseItems().isEmpty()) || response.getErrorCode() == ComandaResponse.NotFound) {
                if (response.getErrorCode() == 0 && response.getResponseItems().isEmpty()) { // Comanda inviata con successo
                    MessageController.generateMessage(mContext, true, DialogType.SUCCESS, OPComandaType.SENDCOMANDA.getSuccessMessage(mContext));
                    completeOp(responsePacket); // Termino il processamento completo
                } else if (response.getErrorCode() == ComandaResponse.NotFound) { // Ordini non trovati, quindi termino l'operazione
                    MessageController.generateMessage(mContext, true, DialogType.SUCCESS, OPComandaType.SENDCOMANDA.getNotFoundMessage(mContext));
                    completeOp(responsePacket); // Termino il processamento completo
                }
            } else {
                // Apro il dialog per visualizzare l'errore
                ComandaErrorDialog dialog = new ComandaErrorDialog(mContext, response, OPComandaType.SENDCOMANDA);
                // Each retry starts a new TrasmettiComandaWorker with the selected comande, so the
                // loop ends only on success, on NotFound, or when the user discards everything.
                dialog.setOnDismissListener(di -> {
                    // Se il dialog non ha la lista di comanda da ristampare vuol dire che ho scartato tutto e quindi termino
                    // altrimenti ristampo solo alcune comande effettuando un riinvoco sul metodo di stampa
                    if (dialog.getComandToRePrint() == null) {
                        completeOp(responsePacket); // Termino il processamento completo
                    } else {
                        printComanda(responsePacket, dialog.getComandToRePrint());
                    }
                });
                dialog.show();
            }
        });
        // Invio i dati della risposta comanda per essere processata
        new TrasmettiComandaWorker(mContext, itemComanda).execute();
    }

    /**
     * Same callback as the non-closing path of onPostExecute, reached here only after the comanda
     * reply.
     */
    private void completeOp(ReplyPacketData responsePacket) {
        // Controllo se devo andare ad invocare il complete dell'operation
        if (operationPreconto != null) {
            operationPreconto.completeOperation(responsePacket, itemPrecontoStampa);
        }
    }

    /**
     * Print type chosen by the caller; only FLOPPY and GENERIC can set withClose.
     */
    public enum TypePrint {
        GENERIC, FLOPPY, NOSAVE
    }
}
