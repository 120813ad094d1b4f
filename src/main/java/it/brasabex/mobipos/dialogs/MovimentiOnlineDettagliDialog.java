/*
 * Shows the row details of one online sales movement. onCreate fills the header from the
 * MovVenbanOnline, sets both totals to zero and starts DataWorker. DataWorker shows a progress
 * dialog, posts the authCode and movement id to the server, parses the returned rows while summing
 * quantity and total, and maps the outcome to a status code. onPostExecute then either fills the
 * list and totals or shows a message chosen by that code. On any failure or empty result the zero
 * totals stay in place.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovimentiOnlineDettagliDialog extends BasicDialog {
    private final MovVenbanOnline movVenbanOnline;
    private final ActivationObject ao;

    /**
     * Written by DataWorker's background step and read in onPostExecute; it stays null until a 200
     * response arrives.
     */
    private ArrayList<MovRowVenbanOnline> movimentoVenbanFidelities;

    private TextView title;
    private TextView tt2;
    private TextView tt3;

    private ImageButton btnClose;

    private RecyclerView listView;

    public MovimentiOnlineDettagliDialog(Context context, MovVenbanOnline movVenbanOnline, ActivationObject ao) {
        super(context);
        this.movVenbanOnline = movVenbanOnline;
        this.ao = ao;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_movimenti_online_dettagli);

        //Inizializzation
        tt2.setText(getString(R.string.totPezzi, 0));
        // These zero totals stay visible until a successful, non-empty result replaces them.
        tt3.setText(getString(R.string.totEuro, DigitUtils.currencySymbol(), Utils.decimalFormat(0.0)));

        View.OnClickListener handler = view -> {
            int idBtn = view.getId();

            if (idBtn == R.id.close) {
                dismiss();
            }
        };

        listView.addItemDecoration(new DividerItemDecoration(getMContext(), LinearLayoutManager.VERTICAL));

        btnClose.setOnClickListener(handler);

        title.setText(getString(R.string.detailMovimento,movVenbanOnline.getData(), movVenbanOnline.getOra(),
                Utils.decimalFormat(movVenbanOnline.getTotale()), DigitUtils.currencySymbol()));

        // A new worker runs each time onCreate does, so its sums start at zero.
        new DataWorker(getMContext()).execute();
    }

    @Override
    protected void bindView() {
        title = (TextView) findViewById(R.id.title);
        tt2 = (TextView) findViewById(R.id.tt2);
        tt3 = (TextView) findViewById(R.id.tt3);
        // The subtitle view in this layout is hidden.
        findViewById(R.id.subtitle).setVisibility(View.GONE);

        btnClose = (ImageButton) findViewById(R.id.close);

        listView = (RecyclerView) findViewById(R.id.listmovfid);
    }

    private class DataWorker extends AsyncTask<Void, Integer, Integer> {
        private CustomProgressDialog pd;

        private final Context mContext;

        /**
         * Running sums over the parsed rows: each row's totale goes into totEuro and its qty into
         * totPezzi.
         */
        private double totEuro;
        private double totPezzi;

        public DataWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.elaborazione);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                // Without connectivity no request is made and -3 is returned.
                if (Utils.checkConnectivity(mContext)) {
                    Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());

                    JSONObject payload = new JSONObject();
                    payload.put("authCode", ao.getDbName());
                    payload.put("venban", String.valueOf(movVenbanOnline.getId()));

                    // The JSON payload carries ao.getDbName() as authCode and the movement id as a
                    // string. It is sent with the headers MobiAPIController builds for the same
                    // endpoint.
                    HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/fidelity/progress/movements/details", payload, headers);

                    // Only HTTP 200 is parsed; any other code is returned as is for onPostExecute
                    // to map. Each element of "rows" must have all eleven keys, otherwise the
                    // org.json getters throw and the worker returns 500.
                    if (response.getHttpCode() == 200) {
                        movimentoVenbanFidelities = new ArrayList<>();
                        JSONArray array = response.getJsonObject().getJSONArray("rows");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            movimentoVenbanFidelities.add(new MovRowVenbanOnline(
                                    obj.getInt("id"),
                                    obj.getString("codice"),
                                    obj.getString("descrizione"),
                                    obj.getString("iva"),
                                    obj.getString("barcode"),
                                    obj.getString("tipo"),
                                    obj.getDouble("qty"),
                                    obj.getDouble("prezzo"),
                                    obj.getDouble("sconto"),
                                    obj.getDouble("prezzo_scontato"),
                                    obj.getDouble("totale")
                            ));

                            totEuro += obj.getDouble("totale");
                            // qty is summed as a double, so rows with 2.5 and 1 give 3.5, later
                            // shown as 3 by the int cast.
                            totPezzi += obj.getDouble("qty");
                        }

                        return 200;
                    } else {
                        return response.getHttpCode();
                    }
                } else {
                    // no connectivity
                    return -3;
                }
            } catch (Exception e) {
                // Any exception, from the network call or from JSON parsing, is logged and
                // reported as 500, so rows parsed so far are never displayed.
                DebugLogger.getInstance().writeException(e);
                return 500;
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            // The progress dialog is dismissed before any outcome is shown.
            if (pd.isShowing())
                pd.dismiss();

            switch (status) {
                case -3:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.connectivity_check);
                    break;
                case 200:
                // 0 is handled like 200. An empty row list shows an info message and returns,
                // skipping the totals and the adapter.
                case 0:
                    if (movimentoVenbanFidelities.isEmpty()) {
                        MessageController.generateMessage(mContext, DialogType.INFO, R.string.completed, R.string.dmd2);
                        return;
                    }

                    tt2.setText(mContext.getResources().getString(R.string.totPezzi, (int) totPezzi));
                    tt3.setText(mContext.getResources().getString(R.string.totEuro, DigitUtils.currencySymbol(), Utils.decimalFormat(totEuro)));

                    listView.setAdapter(new FidelityMovementDetailsAdapter(mContext, movimentoVenbanFidelities));

                    title.setText(mContext.getResources().getString(R.string.detailMovimento,movVenbanOnline.getData(), movVenbanOnline.getOra(),
                            Utils.decimalFormat(movVenbanOnline.getTotale()), DigitUtils.currencySymbol()));
                    break;
                // -1 shares the 401 message and -2 the 500 one; any other code, such as 404, falls
                // to the generic error.
                case -1:
                case 401:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.noAuth);
                    break;
                case 500:
                case -2:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.errorException);
                    break;
                default:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
            }
        }
    }
}
