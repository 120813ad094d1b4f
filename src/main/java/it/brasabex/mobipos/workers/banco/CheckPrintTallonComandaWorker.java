/*
 * Prints queue-number tallons and a ticket-number tallon for a sale. It then either hands over to
 * a comanda transmission or reports the printer reply straight to the caller. doInBackground loads
 * the PuntoCassa and PuntoVendita, builds the printer from the invoice model, collects EliminaCode
 * entries and prints them when the printer is not USB. onPostExecute prints them on USB printers,
 * dismisses the dialog and decides whether to send a comanda. printComanda runs
 * TrasmettiComandaWorker, and its outcomes end in completeOp, which passes on the tallon reply
 * rather than the comanda response.
 */
package it.brasabex.mobipos.workers.banco;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.ComandaErrorDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.evalue.OPComandaType;
import it.brasabex.mobipos.interfaces.banco.IGenericResponse;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.comanda.ComandaBase;
import it.brasabex.mobipos.models.comanda.ItemStampaComanda;
import it.brasabex.mobipos.models.eliminacode.EliminaCode;
import it.brasabex.mobipos.models.printers.ComandaResponse;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.risto.TrasmettiComandaWorker;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressLint("StaticFieldLeak")
public class CheckPrintTallonComandaWorker extends AsyncTask<Void, Void, ReplyPacketData> {

    private PuntoCassa pc;
    private PuntoVendita pv;
    private final Context mContext;
    private final IGenericResponse iGenericResponse;
    private final Tavolo tavolo;
    private final Cassiere cassiere;
    private final ArrayList<EliminaCode> eliminaCodes;
    private CustomProgressDialog pd;
    private final DBHandler dbHandler;
    private AbstractPrinter printer;
    private final Sala sala;
    private final Venban venban;
    private final MovTypeConto movTypeConto;
    private final boolean isContoRomana;

    public CheckPrintTallonComandaWorker(Context mContext, Tavolo tavolo, Sala sala, Venban venban, Cassiere cassiere, IGenericResponse iGenericResponse, boolean isContoRomana) {
        this.mContext = mContext;
        this.iGenericResponse = iGenericResponse;
        this.tavolo = tavolo;
        this.venban = venban;
        this.cassiere = cassiere;
        this.eliminaCodes = new ArrayList<>();
        this.sala = sala;
        // Fixed to INCONTO; both pending-movement checks in onPostExecute use it.
        this.movTypeConto = MovTypeConto.INCONTO;
        this.isContoRomana = isContoRomana;
        this.dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingPrint);
        pd.show();
    }

    @Override
    public ReplyPacketData doInBackground(Void... voids) {
        // Default reply with code 0 and empty text, returned unchanged when neither kind of tallon
        // is printed.
        ReplyPacketData rpl = new TermicReplyPacketData(0, "");
        try {
            pc = MobiPOSApplication.getPc(mContext);
            pv = MobiPOSApplication.getPv(mContext);
            printer = AbstractPrinter.factoryPrinter(mContext, pc.getModelloFattura());
            // EliminaCode entries for the venban id are loaded only when tavolo and sala are both
            // present and both have id 0.
            if (tavolo != null && tavolo.getId() == 0 && sala != null && sala.getId() == 0) {
                eliminaCodes.addAll(dbHandler.getEliminaCodeWithPunti(venban.getId()));
            }

            // Non-USB printers print the code tallons here on the background thread; USB printers
            // are left to onPostExecute, which runs on the UI thread.
            if (eliminaCodes != null && !eliminaCodes.isEmpty() && printer != null && !printer.isUsb()) {
                rpl = printer.printTallonCode(eliminaCodes);
            }

            // The ticket tallon is printed after the code tallons and its reply replaces rpl, so
            // the caller sees only the reply of the last print.
            if (pc.getStampaNumeroTicket() && venban.getNumeroTicket() > 0) {
                rpl = printer.stampaTallonTicket(cassiere, venban.getNumeroTicket());
            }

            return rpl;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - PRINT TALLON - " + e.getMessage() + " " + Arrays.toString(e.getStackTrace()));
            return null;
        }
    }

    @Override
    public void onPostExecute(ReplyPacketData rpl) {
        if (eliminaCodes != null && !eliminaCodes.isEmpty() && printer != null && printer.isUsb()) {
            rpl = printer.printTallonCode(eliminaCodes);
        }

        if (pd.isShowing()) {
            pd.dismiss();
        }

        // && binds tighter than ||, so a comanda is sent when the restaurant module is on and the
        // bill is not conto romana, and either the PuntoCassa print-method flag is set with a
        // banco table, or the cashier prints comande automatically and at least one of the two
        // pending-movement checks finds something for this table.
        if (MobiPOSApplication.getAo(mContext).isModuloRistorazione() && !isContoRomana &&
           (  pc.getMetodoStampaComanda() && tavolo.isBanco()
           || cassiere.isStampaComandaAutomatica() &&
                (dbHandler.checkMovimentiRistoToTrasmit(tavolo, movTypeConto) || dbHandler.checkMovimentiRistoToTrasmitAtKitchen(tavolo, movTypeConto))
            )
        ) {
            // The first attempt passes null as the comande list; retries pass the list chosen in
            // the error dialog.
            printComanda(rpl, null);
        } else {
            if (iGenericResponse != null) {
                iGenericResponse.result(rpl);
            }
        }
    }

    /**
     * Each call starts a new TrasmettiComandaWorker. Its callback either finishes the operation
     * or, after an error dialog, calls this method again, so retries repeat until the dialog is
     * dismissed with nothing to reprint.
     */
    private void printComanda(ReplyPacketData rpl, ArrayList<ComandaBase> comandsToPrint) {
        TrasmettiComandaWorker trasmettiComandaWorker = new TrasmettiComandaWorker(
                mContext,
                new ItemStampaComanda(pc, pv, tavolo, sala, cassiere, venban.getNumeroTicket(), false, comandsToPrint, eliminaCodes, response -> {
                    // NotFound is shown as a success-type message with the not-found text, and
                    // then the operation finishes.
                    if (response.getErrorCode() == ComandaResponse.NotFound) {
                        MessageController.generateMessage(mContext, true, DialogType.SUCCESS, OPComandaType.SENDCOMANDA
                                .getNotFoundMessage(mContext));
                        completeOp(rpl);
                    } else if (response.getErrorCode() != 0 || !response.getResponseItems().isEmpty()) {
                        ComandaErrorDialog comandaErrorDialog = new ComandaErrorDialog(mContext, response, OPComandaType.SENDCOMANDA);
                        comandaErrorDialog.setOnDismissListener(dialogInterface -> {
                            if (comandaErrorDialog.getComandToRePrint() == null) {
                                completeOp(rpl);
                            } else {
                                printComanda(rpl, comandaErrorDialog.getComandToRePrint());
                            }
                        });

                        comandaErrorDialog.show();
                    } else {
                        MessageController.generateMessage(mContext, true, DialogType.SUCCESS, OPComandaType.SENDCOMANDA
                                .getSuccessMessage(mContext));
                        completeOp(rpl);
                    }
                })
        );

        trasmettiComandaWorker.execute();
    }

    /**
     * Passes the tallon reply, not the comanda response, to the caller when a callback is set.
     */
    private void completeOp(ReplyPacketData rpl) {
        if (iGenericResponse != null) {
            iGenericResponse.result(rpl);
        }
    }
}
