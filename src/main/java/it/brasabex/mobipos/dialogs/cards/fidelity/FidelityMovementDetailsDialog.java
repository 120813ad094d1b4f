/*
 * Shows the rows of one fidelity-card sale movement in a dialog. The header carries the card
 * holder data and the movement's date, time and total. A background worker started shortly after
 * creation posts the movement id to the web service, parses the returned rows and keeps running
 * totals of quantity and amount. Back on the UI thread it fills the totals labels and attaches a
 * list adapter, or shows a message chosen from the status code it returned. The row list field is
 * written by the worker and read only in its onPostExecute.
 */
package it.brasabex.mobipos.dialogs.cards.fidelity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.cards.fidelity.FidelityMovementDetailsAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.MovRowVenbanOnline;
import it.brasabex.mobipos.models.MovVenbanOnline;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FidelityMovementDetailsDialog extends BasicDialog {
    private final Fidelity fidelityCard;
    private final MovVenbanOnline movVenbanOnline;
    private final ActivationObject ao;
    /**
     * Assigned a new list only when the service answers 200, and read only in the success branch
     * of onPostExecute.
     */
    private ArrayList<MovRowVenbanOnline> movimentoVenbanFidelities;
    private ImageButton btnClose;
    private TextView title, subtitle, tt2, tt3;
    private RecyclerView listView;

    public FidelityMovementDetailsDialog(Context context, Fidelity fidelityCard, MovVenbanOnline movVenbanOnline, ActivationObject ao) {
        super(context);
        this.fidelityCard = fidelityCard;
        this.movVenbanOnline = movVenbanOnline;
        this.ao = ao;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_movimenti_online_dettagli);
        // The totals labels start at zero pieces and zero amount, and keep those values when the
        // request fails or returns no rows.
        tt2.setText(getString(R.string.totPezzi, 0));
        tt3.setText(getString(R.string.totEuro, DigitUtils.currencySymbol(), Utils.decimalFormat(0.0)));

        View.OnClickListener click = view -> {
            int id = view.getId();
            if (id == R.id.close) dismiss();
        };
        listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        btnClose.setOnClickListener(click);
        subtitle.setText(getString(R.string.datiFidility, fidelityCard.getNumCard(), fidelityCard.getNome(), fidelityCard.getCognome()));

        title.setText(getString(R.string.detailMovimento, movVenbanOnline.getData(), movVenbanOnline.getOra(), Utils.decimalFormat(movVenbanOnline.getTotale()), DigitUtils.currencySymbol()));
        // The worker is started 300 ms later through a Handler bound to the thread running
        // onCreate, so execute() is called from that thread.
        new Handler().postDelayed(() -> new DataWorker(getMContext()).execute(), 300);
    }

    @Override
    protected void bindView() {
        // Each id must exist in the inflated layout, since findViewById returns null otherwise and
        // the later setText and listener calls would throw.
        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);
        tt2 = findViewById(R.id.tt2);
        tt3 = findViewById(R.id.tt3);
        btnClose = findViewById(R.id.close);
        listView = findViewById(R.id.listmovfid);
    }

    /**
     * Classe worker di connessione
     */
    private class DataWorker extends AsyncTask<Void, Integer, Integer> {
        private final Context mContext;
        private CustomProgressDialog pd;
        /**
         * Both totals start at zero for each worker instance and grow only while rows are parsed
         * in doInBackground.
         */
        private double totEuro;
        private double totPezzi;


        public DataWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.elaborazione);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            try {
                // -3 is this worker's own code for no connectivity, and no request is sent in that
                // case.
                if (!Utils.checkConnectivity(mContext)) return -3;
                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());

                JSONObject postDataParams = new JSONObject();
                postDataParams.put("authCode", ao.getDbName());
                // The movement id is sent as a string under "venban", and the activation's
                // database name goes under "authCode".
                postDataParams.put("venban", String.valueOf(movVenbanOnline.getId()));
                HttpRequestMaker hr = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                HttpResponse resp = hr.makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/fidelity/progress/movements/details", postDataParams, headers);

                if (resp.getHttpCode() == 200) {
                    movimentoVenbanFidelities = new ArrayList<>();
                    JSONArray result = resp.getJsonObject().getJSONArray("rows");
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject object = result.getJSONObject(i);
                        // Add in arrayList
                        movimentoVenbanFidelities.add(new MovRowVenbanOnline(object.getInt("id"), object.getString("codice"),
                                object.getString("descrizione"), object.getString("iva"), object.getString("barcode"), object.getString("tipo"),
                                object.getDouble("qty"), object.getDouble("prezzo"), object.getDouble("sconto"), object.getDouble("prezzo_scontato"),
                                object.getDouble("totale")));
                        // Example: two rows with totale 10.50 and 4.00 and qty 2 and 1 leave
                        // totEuro at 14.50 and totPezzi at 3.
                        totEuro += object.getDouble("totale");
                        totPezzi += object.getDouble("qty");
                    }
                    return 200;
                } else {
                    // Any other HTTP code is passed unchanged to onPostExecute, where only 401 has
                    // its own message.
                    return resp.getHttpCode();
                }

            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                // A missing key or a wrong type in any row also lands here, so a partly parsed
                // list ends up as status 500 and is never shown.
                return 500;
            }
        }


        @Override
        protected void onPostExecute(Integer res) {
            // The progress dialog is closed before any message is generated, so the two dialogs
            // never overlap.
            if (pd.isShowing()) pd.dismiss();
            switch (res) {
                case 0:
                case 200:
                    // An empty rows array still counts as success, but it gets an informational
                    // message instead of an empty list.
                    if (!movimentoVenbanFidelities.isEmpty()) {
                        // The piece count is cast to int, which drops any fraction: a quantity
                        // total of 2.5 is shown as 2.
                        tt2.setText(mContext.getResources().getString(R.string.totPezzi, (int) totPezzi));
                        tt3.setText(mContext.getResources().getString(R.string.totEuro, DigitUtils.currencySymbol(), Utils.decimalFormat(totEuro)));

                        FidelityMovementDetailsAdapter adapter = new FidelityMovementDetailsAdapter(mContext, movimentoVenbanFidelities);
                        listView.setAdapter(adapter);
                    } else
                        MessageController.generateMessage(mContext, DialogType.INFO, R.string.completed, R.string.noDetailMovimento);
                    break;
                // 401 maps to the authorization message, and a 500 from the server shares the
                // exception message with the worker's own failures.
                case 401:
                case -1:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.noAuth);
                    break;
                case -2:
                case 500:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.errorException);
                    break;
                case -3:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.connectivity_check);
                    break;
                // Every other code, including HTTP errors other than 401 and 500, ends in the
                // generic error message.
                default:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
                    break;
            }
        }
    }
}
