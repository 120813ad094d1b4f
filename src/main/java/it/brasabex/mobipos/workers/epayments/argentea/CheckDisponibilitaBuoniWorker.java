/*
 * Reads the balance of the buoni through Pagamento.balanceBPE in the background. On success it
 * shows a BalanceFormePagamentoDialog with one FormaPagamentoOne per parsed pair; otherwise it
 * shows an error message. The buoni list is filled in doInBackground and read in onPostExecute,
 * which AsyncTask runs afterwards on the UI thread.
 */
package it.brasabex.mobipos.workers.epayments.argentea;

import android.content.Context;
import android.os.AsyncTask;

import com.cyrarix.pagamento.Pagamento;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.BalanceFormePagamentoDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.formepagamento.FormaPagamentoOne;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;

public class CheckDisponibilitaBuoniWorker extends AsyncTask<Void, Void, Boolean> {

    private final Context mContext;
    private CustomProgressDialog progress;
    private ArrayList<FormaPagamentoOne> buoni;

    public CheckDisponibilitaBuoniWorker(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progress = new CustomProgressDialog(mContext, R.string.waiting, R.string.loadingCheckBuoni);
        progress.show();
    }

    @Override
    protected void onPostExecute(Boolean b) {
        super.onPostExecute(b);

        if (progress != null && progress.isShowing())
            progress.dismiss();

        if (b) {
            BalanceFormePagamentoDialog dialog = new BalanceFormePagamentoDialog(mContext, buoni);
            dialog.show();
        } else {
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.checkBuoniError);
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        String esito;
        try {
            String datoIn[] = new String[1];
            // balanceBPE writes its reply into datoIn[0] as a semicolon-separated string: field 0
            // is the outcome, field 2 a pipe-separated list and field 4 the name used for every
            // entry.
            Pagamento.balanceBPE(datoIn);

            String datoRis[] = datoIn[0].split(";");

            esito = datoRis[0];

            // Only "KO", in any case, counts as failure; any other outcome goes on to parsing.
            if (esito.equalsIgnoreCase("KO")) {
                return false;
            } else {

                buoni = new ArrayList<>();
                String splitStr[] = datoRis[2].split("\\|");
                String nomeBuono = datoRis[4];

                int count;
                try {
                    // Field 2 holds a count followed by pairs of an integer and an amount in
                    // cents; "2|5|700|10|1000" gives entries (5, 7.00) and (10, 10.00), read at i
                    // = 1 and i = 3.
                    count = Integer.parseInt(splitStr[0]);

                    for (int i = 1; i < (count * 2); i += 2) {
                        double importo1 = Double.parseDouble(splitStr[0 + i + 1]);
                        FormaPagamentoOne fpT = new FormaPagamentoOne(0, nomeBuono, 0, 0, 0, 3, importo1 / 100, null, Integer.parseInt(splitStr[0 + i]), false, true, 0);
                        buoni.add(fpT);
                    }
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("VERIFICARE FILE " + e.getMessage());
            return false;
        }

        return true;
    }
}
