/*
 * Prints a warehouse movement on the printer set for the cash point and, unless onlyPrint is set,
 * then sends it through SalvaMovimentoMagazzinoWorker. The printer is chosen once in the
 * constructor from the cash point's model. Non-USB printers print in doInBackground; USB printers
 * print in onPostExecute on the UI thread, and the background step returns a placeholder reply.
 * When the print succeeds and sending follows, the open progress dialog is handed to the save
 * worker; when it fails, a confirm dialog offers saving anyway or reprinting.
 */
package it.brasabex.mobipos.workers.magazzino;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.gestmag.magazzino.HeaderMovMag;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.AbstractPrinter;

public class StampaMovimentoMagazzinoWorker extends AsyncTask<Void, Void, ReplyPacketData> {

    private final PuntoCassa pc;
    private final View.OnClickListener completeSucessHandler;
    private final Cassiere cassiere;
    private final PuntoVendita pv;
    private final HeaderMovMag headerMovMag;
    private final Context mContext;
    private final AbstractPrinter printer;
    private CustomProgressDialog pd;
    /**
     * When true the result is shown and the worker stops; when false a successful print is
     * followed by saving.
     */
    private final boolean onlyPrint;

    public StampaMovimentoMagazzinoWorker(Context mContext, PuntoCassa pc, PuntoVendita pv, Cassiere cassiere, HeaderMovMag headerMovMag, boolean onlyPrint) {
        // This form has no success handler, so one is passed only when saving follows.
        this(mContext, pc, pv, cassiere, headerMovMag, null, onlyPrint);
    }

    public StampaMovimentoMagazzinoWorker(Context mContext, PuntoCassa pc, PuntoVendita pv, Cassiere cassiere, HeaderMovMag headerMovMag, View.OnClickListener completeSucessHandler) {
        this(mContext, pc, pv, cassiere, headerMovMag, completeSucessHandler, false);
    }

    public StampaMovimentoMagazzinoWorker(Context mContext, PuntoCassa pc, PuntoVendita pv, Cassiere cassiere, HeaderMovMag headerMovMag, View.OnClickListener completeSucessHandler, boolean onlyPrint) {
        this.mContext = mContext;
        this.pc = pc;
        this.completeSucessHandler = completeSucessHandler;
        this.pv = pv;
        this.cassiere = cassiere;
        this.headerMovMag = headerMovMag;
        this.onlyPrint = onlyPrint;
        // May be null; both callbacks check for it, and then no print is attempted and the
        // placeholder reply goes to the success check.
        this.printer = AbstractPrinter.factoryPrinter(mContext, pc.getModelloScarto());
    }

    @Override
    protected void onPreExecute() {
        this.pd = new CustomProgressDialog(mContext);
        this.pd.setTitle(R.string.waiting);
        this.pd.setMessage(R.string.loadingPrint);
        this.pd.show();
    }

    @Override
    protected ReplyPacketData doInBackground(Void... voids) {
        // USB printers are skipped here and printed from onPostExecute instead, on the UI thread.
        if (printer != null && !printer.isUsb())
            return printer.printMovimentoMagazzino(headerMovMag, cassiere);
        return new TermicReplyPacketData(0, "");
    }

    @Override
    protected void onPostExecute(ReplyPacketData p) {
        // Replaces the placeholder reply from doInBackground with the real USB print result.
        if (printer != null && printer.isUsb())
            p = printer.printMovimentoMagazzino(headerMovMag, cassiere);

        String errMsg = "";
        // A null reply gets the generic error; an unsuccessful reply supplies its own message.
        if (p == null)
            errMsg = mContext.getString(R.string.generic_error);
        else if (!p.isSuccess())
            errMsg = p.getErrorMessage();

        if (onlyPrint) {
            pd.dismiss();
            if (errMsg.isEmpty())
                MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.printComplet);
            else MessageController.generateMessage(mContext, DialogType.WARNING, errMsg);
            return;
        }

        boolean continueAction = errMsg.isEmpty();
        if (continueAction) {
            // The dialog is not dismissed but handed over, so it stays visible while the save
            // worker updates its text and sends.
            new SalvaMovimentoMagazzinoWorker(mContext, pc, pv, cassiere, this.headerMovMag, pd, completeSucessHandler).execute();
        } else {
            // Dismissed here because both choices below start workers that make their own progress
            // dialog.
            pd.dismiss();
            ConfirmDialog confirmDialog = new ConfirmDialog(mContext, mContext.getString(R.string.warning), errMsg + "\n" + mContext.getResources().getString(R.string.howProceed));
            confirmDialog.setPositiveButton(R.string.saveAlways, view ->
                    new SalvaMovimentoMagazzinoWorker(mContext, pc, pv, cassiere, this.headerMovMag, null, completeSucessHandler).execute());
            confirmDialog.setNegativeButton(R.string.reprint, view ->
                    new StampaMovimentoMagazzinoWorker(mContext, pc, pv, cassiere, this.headerMovMag, completeSucessHandler).execute());
            confirmDialog.activeCloseButton();
            confirmDialog.show();
        }
    }
}
