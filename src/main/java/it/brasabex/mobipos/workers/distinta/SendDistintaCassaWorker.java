/*
 * Sends the cash count to the web service as JSON, while a progress dialog is shown. On a success
 * code it marks the included cash movements as synced in the local database. If the point of sale
 * has an ECR model configured, it then starts PrintDisintaWorker with the same data, otherwise it
 * completes the operation directly. doInBackground returns an integer: the HTTP code, -3 when the
 * internet is unavailable, or 500 after any exception. onPostExecute treats both 200 and 0 as
 * success.
 */
package it.brasabex.mobipos.workers.distinta;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.gui.distinta.TagliView;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendDistintaCassaWorker extends AsyncTask<Void, Integer, Integer> {

    private final Context mContext;
    private final Cassiere cassiere;
    private final String type;
    private final double paga1, paga2, paga3, paga4;
    private final double totaleVersamenti, totalePrelievi, totaleFondoCassa;
    private final ArrayList<TagliView> tagli;
    private final DBHandler dbHandler;
    private final IOperation iOperation;
    private final JSONArray jsonArray, jArrayMovimentiCassa;
    private final boolean hasTwins;
    private CustomProgressDialog pd;

    public SendDistintaCassaWorker(Context context, Cassiere cassiere, String type, ArrayList<TagliView> tagli, double paga1, double paga2, double paga3, double paga4, double totalePrelievi, double totaleVersamenti, double totaleFondoCassa, JSONArray jsonArray, boolean hasTwins, JSONArray jArrayMovimentiCassa, IOperation iOperation) {
        this.mContext = context;
        this.cassiere = cassiere;
        // The database handler is fetched once here and used on the background thread to mark the
        // cash movements as synced.
        this.dbHandler = DBHandler.getInstance(context);
        this.tagli = tagli;
        this.type = type;
        this.paga1 = paga1;
        this.paga2 = paga2;
        this.paga3 = paga3;
        this.paga4 = paga4;
        this.totalePrelievi = totalePrelievi;
        this.totaleVersamenti = totaleVersamenti;
        this.totaleFondoCassa = totaleFondoCassa;
        this.jsonArray = jsonArray;
        this.hasTwins = hasTwins;
        this.jArrayMovimentiCassa = jArrayMovimentiCassa;
        this.iOperation = iOperation;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingSendDistinta);
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
        int answer;

        try {
            if (Utils.internetAvailability()) {
                ActivationObject ao = MobiPOSApplication.getAo(mContext);

                JSONObject obj = new JSONObject();
                obj.put("authCode", ao.getDbName());
                obj.put("id_punto_vendita", String.valueOf(ao.getIdPuntoVendita()));
                obj.put("id_punto_cassa", String.valueOf(ao.getIdPuntoCassa()));
                obj.put("id_cassiere", String.valueOf(cassiere.getId()));

                // Each denomination row adds its tag as a key with its piece count. Duplicate tags
                // keep the last count, and a tag equal to a fixed key written below is overwritten
                // by that key.
                for (TagliView view : tagli)
                    obj.put(view.getTag(), String.valueOf(view.getPezzi()));

                // Amounts are sent as strings from String.valueOf, so 10 becomes "10.0" and 12.5
                // becomes "12.5".
                obj.put("paga1", String.valueOf(paga1));
                obj.put("paga2", String.valueOf(paga2));
                obj.put("paga3", String.valueOf(paga3));
                obj.put("paga4", String.valueOf(paga4));

                obj.put("type", type);

                obj.put("versamenti", String.valueOf(totaleVersamenti));
                obj.put("prelievi", String.valueOf(totalePrelievi));
                obj.put("fondo_cassa", String.valueOf(totaleFondoCassa));

                // The custom payments go in as a nested array, and the same array is later passed
                // to the printout.
                obj.put("pagamentiPersonalizzati", jsonArray);
                obj.put("twins", (hasTwins ? "1" : "0"));

                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                // Only the status code is kept, and the response body is discarded.
                answer = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/sync/transfer/distintaCassa", obj, headers).getHttpCode();

                // The local movements are updated before onPostExecute runs, and only when the
                // server answered 200 or 0 and a movements array was supplied.
                if ((answer == 200 || answer == 0) && jArrayMovimentiCassa != null)
                    dbHandler.updateMovCassaJustSyncDistinta(jArrayMovimentiCassa);
            } else answer = -3;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // Any exception, including one from the local database update after the server has
            // already answered 200, turns the result into 500. That result takes the generic error
            // branch.
            answer = 500;
        }

        return answer;
    }

    @Override
    protected void onPostExecute(Integer errorCode) {

        // The dialog is dismissed before a print worker shows its own dialog.
        if (pd.isShowing()) pd.dismiss();

        switch (errorCode) {
            case 200:
            case 0:
                PuntoCassa pc = MobiPOSApplication.getPc(mContext);
                PrintDisintaWorker printWorker;
                // A model id of 0 means no ECR is configured, so nothing is printed and completion
                // is reported here with code 0.
                if (pc.getIdModelloEcr() != 0) {
                    printWorker = new PrintDisintaWorker(mContext, pc.getModelloEcr(), cassiere, tagli, jsonArray, paga1, paga2, paga3, paga4, totalePrelievi, totaleVersamenti, totaleFondoCassa, iOperation);
                    // Completion is then reported by the print worker through the same iOperation.
                    printWorker.execute();
                } else iOperation.completeOperation(0, mContext.getString(R.string.sendDistintaComplete));
                break;
            case -3:
                // A missing connection only shows a warning, and iOperation is not called in this
                // case.
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.connectivity_check);
                break;
            default:
                // Every other code, such as 400 or the 500 set after an exception, completes the
                // operation with -1.
                iOperation.completeOperation(-1, mContext.getString(R.string.generic_error));
                break;
        }
    }
}
