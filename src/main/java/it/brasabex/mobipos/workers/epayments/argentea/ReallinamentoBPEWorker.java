/*
 * Runs a realignment of the progressive counter against the Argentea service on a background
 * thread, with a progress dialog shown while it works. onPreExecute shows the dialog.
 * doInBackground builds till identifiers from the sale point and till ids, calls
 * Pagamento.riallineamentoDBPV2 and turns its reply into an ArgenteaBPResult. onPostExecute
 * dismisses the dialog and shows a success or error message from that result. Every outcome,
 * including a missing connection or an exception, is logged through MainLogger with the cashier.
 */
package it.brasabex.mobipos.workers.epayments.argentea;

import android.content.Context;
import android.os.AsyncTask;

import com.cyrarix.pagamento.Pagamento;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.epayments.argentea.ArgenteaBPResult;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import org.apache.commons.lang3.StringUtils;

public class ReallinamentoBPEWorker extends AsyncTask<Void, ArgenteaBPResult, ArgenteaBPResult> {

    private final Context mContext;
    private final Cassiere cassiere;
    /**
     * Created in onPreExecute and read in onPostExecute, so it relies on AsyncTask running
     * onPreExecute first on the UI thread.
     */
    private CustomProgressDialog pd;

    public ReallinamentoBPEWorker(Context context, Cassiere cassiere) {
        this.mContext = context;
        this.cassiere = cassiere;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingReloadArgenteaBP);
        pd.show();
    }

    @Override
    protected ArgenteaBPResult doInBackground(Void... params) {
        // Output array filled by the library call. result[0] holds the reply text, which is read
        // on every path, including the message built in the catch.
        String[] result = new String[2];
        String error;
        try {
            MainLogger.getInstance(mContext).writeLog(cassiere, "AVVIATA PROCEDURA REALLINEAMENTO PROGRESSIVO BP ");
            // Accesso ad internet
            if (Utils.internetAvailability()) {
                PuntoCassa pc = MobiPOSApplication.getPc(mContext);
                PuntoVendita pv = MobiPOSApplication.getPv(mContext);

                // Each id is zero-padded to five digits and the two are joined: sale point 12 and
                // till 3 give "0001200003". This is then joined to the Rupp value with "|" in the
                // call below.
                String identificativoPuntoCassa = StringUtils.leftPad(String.valueOf(pv.getId()), 5, "0") + StringUtils.leftPad(String.valueOf(pc.getId()), 5, "0");
                // The second argument pads each id to eight digits and appends "1", so ids 12 and
                // 3 give "00000012000000031". The Rupp value is passed both inside the third
                // argument and on its own.
                long codErrore = Pagamento.riallineamentoDBPV2(1L, StringUtils.leftPad(String.valueOf(pv.getId()), 8, "0") + StringUtils.leftPad(String.valueOf(pc.getId()), 8, "0") + "1", identificativoPuntoCassa + "|" + pc.getArgenteaAmoneyBPE().getRupp(), result, pc.getArgenteaAmoneyBPE().getRupp());

                if (codErrore == 1L) {
                    DebugLogger.getInstance().write("RIALLINEAMENTO TICKET", result[0]);
                    // The reply is split on ';', with field 0 as the outcome and field 2 as the
                    // message. A reply with fewer than three fields throws at the return below,
                    // and the catch turns that into a KO result.
                    String[] res = result[0].split(";");
                    if (res[0].equalsIgnoreCase("ok")) {
                        MainLogger.getInstance(mContext).writeLog(cassiere, "DEMATERIALIZZAZIONE BP - RIALLINEAMENTO TICKET COMPLETATO - CODICE PROGRESSIVO  = 1");
                        // The saved PROG_BP_ARGENTEA counter is reset to 0 only when the reply
                        // reads "ok".
                        Utils.SavePreference("PROG_BP_ARGENTEA", 0, mContext);
                    } else {
                        MainLogger.getInstance(mContext).writeLog(cassiere, "DEMATERIALIZZAZIONE BP - RIALLINEAMENTO TICKET ERRORE " + result[0]);
                    }
                    return new ArgenteaBPResult(res[0], res[2].toString(), "");
                } else {
                    MainLogger.getInstance(mContext).writeLog(cassiere, "DEMATERIALIZZAZIONE BP - RIALLINEAMENTO TICKET ERRORE " + result[0]);
                    // For any code other than 1, the raw reply serves as both outcome and message,
                    // so onPostExecute shows it as an error unless it reads "ok".
                    return new ArgenteaBPResult(result[0], result[0], "");
                }
            } else {
                MainLogger.getInstance(mContext).writeLog(cassiere, " - DEMATERIALIZZAZIONE BP - NO CONNESSIONE INTERNET");
                return new ArgenteaBPResult("KO", "Verificare la connessione ad internet e riprovare.", "");
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog(cassiere, "DEMATERIALIZZAZIONE BP - EXCEPTION " + e.getMessage());
            error = "Exception : " + e.getMessage() + "\nArgentea result " + result[0];
        }
        return new ArgenteaBPResult("KO", error, "");
    }


    @Override
    protected void onPostExecute(ArgenteaBPResult result) {
        if (pd.isShowing())
            pd.dismiss();
        // Case-insensitive, matching the check in doInBackground. Any other outcome, including
        // "KO", shows the result message in an error dialog.
        if (result.getResult().equalsIgnoreCase("ok")) {
            MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.operationSuccess);
        } else {
            MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getResources().getString(R.string.warning), result.getMessage());
        }
    }
}
