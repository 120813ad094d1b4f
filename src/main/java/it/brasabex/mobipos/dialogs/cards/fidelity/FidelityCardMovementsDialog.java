/*
 * Shows the sales movements of one fidelity card between two dates, loaded page by page from a web
 * service. onCreate sets zero totals and a date range from January 1 of the current year to today,
 * wires one click listener to four buttons, and, when a card is given, starts a DataWorker after a
 * short delay. Each DataWorker posts the card id, the period and a cursor, drops rows already
 * listed, and on success appends rows, shows or hides the "more" button and, on the first page
 * only, fills the totals. The cursor latestReceivedId is shared between the dialog and its
 * workers: "elabora" resets it and clears the list, while "more" keeps both so the next page is
 * appended.
 */
package it.brasabex.mobipos.dialogs.cards.fidelity;

import android.app.ActionBar;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.cards.fidelity.FidelityMovementsAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.MovVenbanOnline;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FidelityCardMovementsDialog extends BasicDialog {

    private final Fidelity fidelityCard;
    private final ActivationObject ao;

    private FidelityMovementsAdapter adapter;

    private Button btnShowMore, btnDettaglio, btnElabora;
    private ImageButton btnClose;
    private LinearLayout llPuntiCassa;
    private TextView tavSalaMov;
    private TextView title, tt1, tt2, tt3;
    private DataTimePicker dataDal, dataAl;
    private RecyclerView listMovimenti;

    /**
     * Paging cursor sent as first_element and replaced by latest_id after each successful
     * response; 0 marks a first-page request, which is also the only case where the response
     * totals are read.
     */
    private int latestReceivedId = 0;

    public FidelityCardMovementsDialog(Context context, Fidelity fCard, ActivationObject ao) {
        super(context);
        this.fidelityCard = fCard;
        this.ao = ao;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // tt1..tt3 and the date pickers are used right after this call, so the views must already
        // be bound by bindView at this point.
        super.onCreate(savedInstanceState, R.layout.dialog_movimenti_online);
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

        tt1.setText(getString(R.string.totScontrini, "0"));
        tt2.setText(getString(R.string.totPezzi, 0));
        tt3.setText(getString(R.string.totEuro, DigitUtils.currencySymbol(), Utils.decimalFormat(0.0)));

        // Start date is January 1 of the current year, built as "year-01-01" and converted to the
        // device date pattern; the end date is today.
        dataDal.setData(DateController.getInstance(getMContext()).toCurrentPatternData(DateController.currentYear() + "-01-01"));
        dataAl.setData(Calendar.getInstance().getTime());

        // One listener serves all four buttons and dispatches on the clicked view id.
        View.OnClickListener evt = (v) -> {
            switch (v.getId()) {
                case R.id.close:
                    dismiss();
                    break;
                case R.id.elabora:
                    // A new search resets totals, hides both buttons, zeroes the cursor and
                    // empties the adapter before the worker starts, so the worker treats the reply
                    // as a first page and its duplicate check does not skip rows from an earlier
                    // search.
                    tt1.setText(getString(R.string.totScontrini, "0"));
                    tt2.setText(getString(R.string.totPezzi, 0));
                    tt3.setText(getString(R.string.totEuro, DigitUtils.currencySymbol(), Utils.decimalFormat(0.0)));
                    btnDettaglio.setVisibility(View.INVISIBLE);
                    btnShowMore.setVisibility(View.INVISIBLE);
                    latestReceivedId = 0;
                    adapter.clear();
                    new DataWorker(getMContext(), dataDal.getDataInternational(), dataAl.getDataInternational()).execute();
                    break;
                case R.id.dettaglio:
                    // Details need a selected row; otherwise an info message asks the user to
                    // select one.
                    if (adapter.getSelected() != null) {
                        new FidelityMovementDetailsDialog(getMContext(), fidelityCard, adapter.getSelected(), ao).show();
                    } else {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.selecteItem);
                    }
                    break;
                case R.id.more:
                    // "More" keeps the cursor and the current list, so the next page is appended
                    // after the rows already shown.
                    new DataWorker(getMContext(), dataDal.getDataInternational(), dataAl.getDataInternational()).execute();
                    break;

            }
        };

        btnElabora.setOnClickListener(evt);
        btnDettaglio.setOnClickListener(evt);
        btnClose.setOnClickListener(evt);
        btnShowMore.setOnClickListener(evt);

        listMovimenti.addItemDecoration(new DividerItemDecoration(getMContext(), LinearLayoutManager.VERTICAL));
        // The adapter starts empty; its selection callback is what makes the detail button
        // visible.
        adapter = new FidelityMovementsAdapter(getMContext(), new ArrayList<>(), ao.isModuloRistorazione(), view -> btnDettaglio.setVisibility(View.VISIBLE));
        listMovimenti.setAdapter(adapter);

        // Without a card no load starts automatically; a later worker would return 404 and show
        // the "no fidelity" message.
        if (fidelityCard != null) {
            title.setText(getString(R.string.movByFidelity, fidelityCard.getNumCard(), fidelityCard.getNome(), fidelityCard.getCognome()));

            // The first load is posted 300 ms later on the main thread's looper instead of running
            // inline.
            new Handler().postDelayed(() -> new DataWorker(getMContext(), dataDal.getDataInternational(), dataAl.getDataInternational()).execute(), 300);
        }
    }

    @Override
    protected void bindView() {
        btnClose = findViewById(R.id.close);
        btnElabora = findViewById(R.id.elabora);
        tavSalaMov = findViewById(R.id.tavSalaMov);
        btnDettaglio = findViewById(R.id.dettaglio);
        llPuntiCassa = findViewById(R.id.llPuntiCassa);
        // Stays hidden until a row is selected.
        btnDettaglio.setVisibility(View.INVISIBLE);

        btnShowMore = findViewById(R.id.more);
        // Shown only after a response reports more elements.
        btnShowMore.setVisibility(View.INVISIBLE);

        title = findViewById(R.id.title);
        listMovimenti = findViewById(R.id.listmovfid);

        dataDal = findViewById(R.id.dataDal);
        dataAl = findViewById(R.id.dataAl);

        tt1 = findViewById(R.id.tt1);
        tt2 = findViewById(R.id.tt2);
        tt3 = findViewById(R.id.tt3);

        // The table/room column appears only when the restaurant module is active.
        tavSalaMov.setVisibility(ao.isModuloRistorazione() ? View.VISIBLE : View.GONE);
        llPuntiCassa.setVisibility(View.GONE);
    }

    /**
     * Runs one request per execution, collecting rows in its own list and handing them to the
     * adapter in onPostExecute on the UI thread. Result codes: 0 on success, the HTTP code when it
     * is not 200, 404 with no card, -3 with no connection, 500 on any exception.
     */
    private class DataWorker extends AsyncTask<Void, Integer, Integer> {

        private final Context mContext;
        private final String fromPeriod, toPeriod;
        private final ArrayList<MovVenbanOnline> movimentiFidelity;
        private CustomProgressDialog pd;
        private int moreElements, totScontrini;
        private double totEuro, totPezzi;

        /**
         * Set only when the request was made with cursor 0, so onPostExecute knows the totals
         * fields were filled.
         */
        private boolean firstTime = false;

        public DataWorker(Context context, String from, String to) {
            mContext = context;
            fromPeriod = from;
            toPeriod = to;
            movimentiFidelity = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            // Progress dialog is shown before the background work and dismissed first thing in
            // onPostExecute, whatever the result.
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.elaborazione);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                // No connection short-circuits with -3, which closes the dialog after the message.
                if (Utils.internetAvailability()) {
                    int nextCode;

                    if (fidelityCard != null) {

                        Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                        JSONObject params = new JSONObject();
                        params.put("authCode", ao.getDbName());
                        params.put("fidelity", fidelityCard.getId());
                        params.put("from", fromPeriod);
                        params.put("to", toPeriod);
                        // The cursor is sent as a string; 0 asks for the first page.
                        params.put("first_element", String.valueOf(latestReceivedId));

                        HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/fidelity/progress/movements", params, headers);
                        if (response.getHttpCode() == 200) {
                            JSONArray movimenti = response.getJsonObject().getJSONArray("movements");
                            MovVenbanOnline m;
                            for (int i = 0; i < movimenti.length(); i++) {
                                JSONObject s = movimenti.getJSONObject(i);
                                // skip movements already shown in the list
                                boolean find = false;
                                // Each incoming row is compared by id against every row already in
                                // the adapter, so a row returned on two pages is listed once.
                                for (MovVenbanOnline element : adapter.getItems()) {
                                    if (element.getId() == s.getInt("id")) {
                                        find = true;
                                        break;
                                    }
                                }

                                if (find) {
                                    continue;
                                }

                                // The date arrives in the Italian pattern and is reformatted to
                                // the device pattern, the time is shortened to hours and minutes;
                                // a parse failure throws and ends in the 500 branch.
                                m = new MovVenbanOnline(s.getInt("id"),
                                        s.getString("negozio"),
                                        s.getString("cassa"),
                                        DateController.getInstance(mContext).getCurrentPatternData().format(DateController.getItalianPatternData().parse(s.getString("data"))),
                                        DateController.getInstance(mContext).toCurrentPatternHourNoSec(s.getString("ora")),
                                        s.getInt("numero"),
                                        s.getDouble("pezzi"),
                                        s.getDouble("totale"),
                                        s.getString("cassiere"),
                                        s.getString("tavolo"),
                                        s.getString("sala"));

                                movimentiFidelity.add(m);
                            }

                            // 0 means no further page exists, which hides the "more" button.
                            moreElements = response.getJsonObject().getInt("more_elements");
                            // Tested before the cursor is overwritten below; moving that update
                            // above this check would mean the totals are never read.
                            if (latestReceivedId == 0) {
                                firstTime = true;
                                totEuro = response.getJsonObject().getDouble("valore");
                                totPezzi = response.getJsonObject().getDouble("pezzi");
                                totScontrini = response.getJsonObject().getInt("scontrini");
                            }

                            // Next "more" request continues from this id.
                            latestReceivedId = response.getJsonObject().getInt("latest_id");
                            nextCode = 0;
                        } else {
                            // Non-200 codes pass through unchanged, e.g. 401 reaches the
                            // authorization branch in onPostExecute.
                            nextCode = response.getHttpCode();
                        }
                    } else {
                        // 404 is used to report that no card was supplied.
                        nextCode = 404;
                    }

                    return nextCode;
                } else {
                    return -3;
                }
            } catch (final Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                // Any failure, such as a missing JSON key or a bad date, is logged and mapped to
                // 500, which shows the generic error.
                return 500;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            switch (result) {
                // Both codes count as success: collected rows are appended even when the list
                // stays empty.
                case 0:
                case 200:
                    adapter.add(movimentiFidelity);
                    // Counts the whole list, so a "more" page that adds no new rows still keeps
                    // the earlier rows and skips the "no movements" message.
                    if (adapter.getItemCount() > 0) {

                        if (moreElements == 0) {
                            btnShowMore.setVisibility(View.INVISIBLE);
                        } else {
                            btnShowMore.setVisibility(View.VISIBLE);
                        }

                        listMovimenti.scrollTo(0, listMovimenti.getBottom());

                        // Totals are written only after a first-page request, and the selection is
                        // reset to none.
                        if (firstTime) {
                            tt1.setText(mContext.getResources().getString(R.string.totScontrini, String.valueOf(totScontrini)));
                            // Pieces are truncated to an int for display, e.g. 12.7 shows as 12.
                            tt2.setText(mContext.getResources().getString(R.string.totPezzi, (int) totPezzi));
                            tt3.setText(mContext.getResources().getString(R.string.totEuro, DigitUtils.currencySymbol(), Utils.decimalFormat(totEuro)));
                            adapter.setSelected(-1);
                        }
                    } else {
                        // An empty result hides both buttons and reports that the card has no
                        // movements in the period.
                        btnShowMore.setVisibility(View.INVISIBLE);
                        btnDettaglio.setVisibility(View.INVISIBLE);
                        MessageController.generateMessage(mContext, DialogType.INFO, R.string.operationSuccess, R.string.noMovByFidelityByPeriod);
                    }
                    break;
                // On authorization failure, acknowledging the message also closes this dialog.
                case -1:
                case 401:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.noAuth, (view) -> {
                        FidelityCardMovementsDialog.this.dismiss();
                    });
                    break;
                // Card missing or not found on the server; the dialog stays open.
                case 404:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.noFidelityFind);
                    break;
                // No connection: the message closes the dialog when acknowledged.
                case -3:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.needConnection, (view) -> {
                        FidelityCardMovementsDialog.this.dismiss();
                    });
                    break;
                case -4:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.noFidelityFind);
                    break;
                // Every other code, including 500 from an exception, shows the generic error.
                default:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
                    break;
            }
        }
    }
}
