/*
 * Runs the close operation on an electronic payment terminal through PagamentoElettronic17 on a
 * background thread. When the terminal completes and receipt printing is enabled, it hands the
 * returned receipt to PrintChiusuraPosWorker. The constructor builds the terminal connection from
 * the EPay17 address, port and ids. onPreExecute shows a progress dialog, doInBackground runs the
 * close and returns null on any exception, and onPostExecute dismisses the dialog and picks the
 * message or print step from the response status.
 */
package it.brasabex.mobipos.workers.epayments.library17;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.eletronicpayment.protocol17.PagamentoElettronic17;
import it.brasabex.eletronicpayment.protocol17.models.EletronicConfiguration;
import it.brasabex.eletronicpayment.protocol17.models.EletronicResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.configurazione.pos.EPay17;
import it.brasabex.mobipos.models.epayment.ChiusuraPOSResult;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.epayments.PrintChiusuraPosWorker;

import java.util.ArrayList;

public class ChiusuraPos17Worker extends AsyncTask<Void, Void, EletronicResponse> {

    private final Context mContext;
    private final ModelPrinter printer;
    private final Cassiere cassiere;
    private final EPay17 configuration;
    private final PagamentoElettronic17 pagamentoPos;
    private CustomProgressDialog progressDialog;

    public ChiusuraPos17Worker(Context mContext, ModelPrinter printer, Cassiere cassiere, EPay17 configuration) {
        this.mContext = mContext;
        this.printer = printer;
        this.cassiere = cassiere;
        this.configuration = configuration;
        EletronicConfiguration config = new EletronicConfiguration(configuration.getIp(), configuration.getPorta(), configuration.getIdDev(), configuration.getIdCassa());
        // The command timeout is fixed at 65 for this close, the same value the payment worker
        // sets.
        config.setTimeoutComando(65);
        this.pagamentoPos = new PagamentoElettronic17(config, MainLogger.getInstance(mContext));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new CustomProgressDialog(mContext, R.string.waiting, R.string.loadingclosePos);
        progressDialog.show();
    }

    @Override
    protected EletronicResponse doInBackground(Void... params) {
        try {
            MainLogger.getInstance(mContext).writeLog(cassiere, "AVVIATA CHIUSURA FISCALE POS (PAGAMENTI ELETTRONICI)");
            // The configuration's print flag is passed to the terminal, and the same flag decides
            // in onPostExecute whether the receipt is printed.
            return pagamentoPos.chiusura(configuration.stampaRicevuta());

        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog(cassiere, "CHIUSURA FISCALE POS (PAGAMENTI ELETTRONICI) -  EXCEPTION " + e.getMessage());
        }
        // Reached only when the close threw. onPostExecute shows the generic error for a null
        // response.
        return null;
    }

    @Override
    protected void onPostExecute(EletronicResponse response) {
        super.onPostExecute(response);
        progressDialog.dismiss();
        if (response == null) {
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.waiting, R.string.generic_error);
            return;
        }

        // Only COMPLETE and COMPLETWERR are handled, so any other status just closes the dialog. A
        // COMPLETE close with printing disabled also shows no message.
        switch (response.getStatus()) {
            case COMPLETE:
                if (configuration.stampaRicevuta()) {
                    if (printer.isConfigured()) {
                        ArrayList<ChiusuraPOSResult> list = new ArrayList<>();
                        // The single receipt is wrapped in a list because PrintChiusuraPosWorker
                        // takes a list of ChiusuraPOSResult. Printing runs as a separate task
                        // started from here.
                        list.add(new ChiusuraPOSResult("OK", "OK", response.getRicevutaPOS()));
                        MainLogger.getInstance(mContext).writeLog(cassiere, "AVVIATA STAMPA RICEVUTA FISCALE POS (PAGAMENTI ELETTRONICI) SU STAMPANTE FISCALE");
                        new PrintChiusuraPosWorker(mContext, list, printer).execute();
                    } else {
                        // Printing is enabled but no printer is configured, so the receipt is not
                        // printed and only a warning is shown.
                        MessageController.generateMessage(mContext, DialogType.WARNING, R.string.noFiscalConfigured);
                    }
                }
                break;
            case COMPLETWERR:
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.waiting, R.string.checkConnectionPos);
                break;
        }
    }
}
