/*
 * Runs the electronic-payment fiscal closure through Pagamento, either the BPE closure or the POS
 * closure. It parses the semicolon-separated reply into ChiusuraPOSResult entries and, when the
 * Argentea configuration asks for a receipt, passes them to PrintChiusuraPosWorker. A progress
 * dialog is created in onPreExecute and dismissed in onPostExecute. Any exception in the
 * background step yields null, which is shown as a generic error.
 */
package it.brasabex.mobipos.workers.epayments.argentea;

import android.content.Context;
import android.os.AsyncTask;

import com.cyrarix.pagamento.Pagamento;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.configurazione.pos.ArgenteaCF;
import it.brasabex.mobipos.models.epayment.ChiusuraPOSResult;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.epayments.PrintChiusuraPosWorker;

import java.util.ArrayList;

public class ChiusuraPosArgenteaWorker extends AsyncTask<Void, Void, ArrayList<ChiusuraPOSResult>> {

    private final Context mContext;
    private final Cassiere cassiere;
    private final ArgenteaCF argenteaCF;
    private final ModelPrinter printer;
    private final boolean isChiusuraBpe;

    private CustomProgressDialog oneChoiceLoadingDialog;

    public ChiusuraPosArgenteaWorker(Context context, ModelPrinter printer, ArgenteaCF argenteaCF, Cassiere cassiere, boolean isChiusuraBpe) {
        this.isChiusuraBpe = isChiusuraBpe;
        this.mContext = context;
        this.cassiere = cassiere;
        this.argenteaCF = argenteaCF;
        this.printer = printer;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        oneChoiceLoadingDialog = new CustomProgressDialog(mContext, R.string.waiting, isChiusuraBpe ? R.string.loadingcloseBpe : R.string.loadingclosePos);
        oneChoiceLoadingDialog.show();
    }

    @Override
    protected ArrayList<ChiusuraPOSResult> doInBackground(Void... voids) {
        try {
            ArrayList<ChiusuraPOSResult> chiusurePOSResult = new ArrayList<>();

            MainLogger.getInstance(mContext).writeLog(cassiere, "AVVIATA CHIUSURA FISCALE (PAGAMENTI ELETTRONICI) : " + (isChiusuraBpe ? "BPE" : "POS"));
            String datoRis[] = new String[1];

            // Both calls write their reply into datoRis[0].
            if (isChiusuraBpe)
                Pagamento.chiusuraBPE(datoRis);
            else
                Pagamento.chiusura(datoRis, mContext);

            String risposta = datoRis[0];
            String[] splitData = risposta.split(";");

            MainLogger.getInstance(mContext).writeLog(cassiere, "CHIUSURA FISCALE (PAGAMENTI ELETTRONICI) RISPOSTA - " + risposta);

            // A BPE reply gives a single entry built from fields 0, 1 and 3.
            if (isChiusuraBpe)
                chiusurePOSResult.add(new ChiusuraPOSResult(splitData[0], splitData[1], splitData[3]));
            else {
                // A POS reply starts with a record count, and each record spans six fields whose
                // entry comes from offsets 4, 5 and 6; a count of 2 reads fields 4-6 and then
                // 10-12.
                int counter = Integer.parseInt(splitData[0]);
                int startPos = 0;
                for (int i = 0; i < counter; i++) {
                    chiusurePOSResult.add(new ChiusuraPOSResult(splitData[0 + startPos + 4], splitData[0 + startPos + 5], splitData[0 + startPos + 6]));
                    startPos += 6;
                }
            }
            return chiusurePOSResult;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog(cassiere, "CHIUSURA FISCALE (PAGAMENTI ELETTRONICI) -  EXCEPTION " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<ChiusuraPOSResult> chiusurePOSResult) {
        super.onPostExecute(chiusurePOSResult);

        // No null check is needed, because onPreExecute always creates the dialog before this
        // runs.
        oneChoiceLoadingDialog.dismiss();

        if (chiusurePOSResult == null)
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
        else {
            // Without a receipt the closure is reported as a success even when no entries were
            // parsed.
            if (!argenteaCF.stampaRicevuta())
                MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.operationSuccess);
            else {
                // An empty list, for example from a POS count of 0, is reported as a connection
                // problem with the POS.
                if (!chiusurePOSResult.isEmpty()) {
                    if (printer.isConfigured()) {
                        MainLogger.getInstance(mContext).writeLog(cassiere, "AVVIATA STAMPA RICEVUTA FISCALE POS (PAGAMENTI ELETTRONICI) SU STAMPANTE FISCALE");
                        // The print worker shows its own progress and outcome dialogs, so no
                        // message is shown here.
                        new PrintChiusuraPosWorker(mContext, chiusurePOSResult, printer).execute();
                        return;
                    } else
                        MessageController.generateMessage(mContext, DialogType.WARNING, R.string.warning, R.string.noFiscalConfigured);

                } else
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.checkConnectionPos);
            }
        }
    }
}
