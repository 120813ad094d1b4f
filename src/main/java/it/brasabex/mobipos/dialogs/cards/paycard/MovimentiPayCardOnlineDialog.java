/*
 * Lists the online history of a gift or prepaid card between two dates, fetched page by page from
 * the web service. latestReceivedId is the shared offset: each worker sends it as "latestRow", a
 * request made at offset 0 also reads the total row count, and each successful page adds 15 to it
 * and appends its rows to the adapter. Process resets the offset and clears the list before
 * fetching, while More fetches again with the current offset. Detail opens the selected movement
 * in its own dialog. The More and Detail buttons start hidden and are shown by the worker's result
 * and the adapter's listener.
 */
package it.brasabex.mobipos.dialogs.cards.paycard;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.cards.payed.PayCardMovementsOnlineAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.dialogs.MovimentiOnlineDettagliDialog;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.MovVenbanOnline;
import it.brasabex.mobipos.models.cards.payment.GiftCard;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovimentiPayCardOnlineDialog extends BasicDialog {
    private final PayedCardBasic payedCardBasic;
    private final ActivationObject ao;
    private DataTimePicker dataDalPicker, dataAlPicker;
    private TextView title;
    private RecyclerView listMovimenti;
    private Button btnElabora, btnDettaglio, btnShowMore;
    private ImageButton btnClose;
    private PayCardMovementsOnlineAdapter adapter;
    /**
     * Total rows reported by the service for the current query. It is refreshed only by requests
     * made at offset 0 and is compared with the adapter's item count to decide whether More is
     * shown.
     */
    private int totalRow = 0;
    /**
     * Offset sent as "latestRow". It is written on the UI thread, read by doInBackground, and
     * reset to 0 only by Process.
     */
    private int latestReceivedId = 0;

    public MovimentiPayCardOnlineDialog(Context context, ActivationObject ao, PayedCardBasic payedCardBasic) {
        super(context);
        this.ao = ao;
        this.payedCardBasic = payedCardBasic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_movimenti_paycard_online);

        // Both pickers start at the current date, so the automatic fetch at the end of onCreate
        // covers only today.
        dataDalPicker.setData(Calendar.getInstance().getTime());
        dataAlPicker.setData(Calendar.getInstance().getTime());

        View.OnClickListener click = view -> {
            switch (view.getId()) {
                case R.id.close:
                    dismiss();
                    break;
                case R.id.dettaglio:
                    if (this.adapter.getSelected() != null)
                        new MovimentiOnlineDettagliDialog(getMContext(), adapter.getSelected(), ao).show();
                    else
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.selecteItem);
                    break;
                case R.id.elabora:
                    // Hiding both buttons, zeroing the offset and clearing the adapter make the
                    // next worker re-read totalRows and rebuild the list from the first page.
                    btnDettaglio.setVisibility(View.INVISIBLE);
                    btnShowMore.setVisibility(View.INVISIBLE);
                    latestReceivedId = 0;
                    this.adapter.clear();
                    new DataWorker(getMContext(), dataDalPicker.getDataInternational(), dataAlPicker.getDataInternational()).execute();
                    break;
                case R.id.more:
                    // More keeps the offset and the adapter contents, so the page that comes back
                    // is appended to the rows already shown; the dates are read from the pickers
                    // again at this point.
                    new DataWorker(getMContext(), dataDalPicker.getDataInternational(), dataAlPicker.getDataInternational()).execute();
                    break;
            }
        };
        btnElabora.setOnClickListener(click);
        btnDettaglio.setOnClickListener(click);
        btnClose.setOnClickListener(click);
        btnShowMore.setOnClickListener(click);

        // The title depends on the runtime type: a GiftCard gets the gift-card string, and any
        // other PayedCardBasic gets the prepaid string.
        title.setText(getString(payedCardBasic instanceof GiftCard ? R.string.detailMovimentoGiftCardOnline : R.string.detailMovimentoPrepagataOnline, payedCardBasic.getNumCard()));
        listMovimenti.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // The adapter starts empty and must exist before any worker finishes, since onPostExecute
        // appends to it. Its listener makes Detail visible whenever the adapter calls it.
        adapter = new PayCardMovementsOnlineAdapter(getMContext(), new ArrayList<>(), view -> btnDettaglio.setVisibility(View.VISIBLE));
        listMovimenti.setAdapter(adapter);
        // This first fetch runs with today's range at offset 0, so it also sets totalRow.
        new DataWorker(getMContext(), dataDalPicker.getDataInternational(), dataAlPicker.getDataInternational()).execute();
    }

    @Override
    protected void bindView() {
        btnClose = findViewById(R.id.close);
        btnElabora = findViewById(R.id.elabora);
        btnDettaglio = findViewById(R.id.dettaglio);
        // More and Detail stay hidden until onPostExecute or the adapter listener reveals them.
        btnDettaglio.setVisibility(View.INVISIBLE);
        btnShowMore = findViewById(R.id.more);
        btnShowMore.setVisibility(View.INVISIBLE);
        title = findViewById(R.id.title);
        dataDalPicker = findViewById(R.id.dalDataPicker);
        dataAlPicker = findViewById(R.id.alDataPicker);
        listMovimenti = findViewById(R.id.listmovfid);
    }

    /**
     * Classe worker di estrazione dati
     */
    private class DataWorker extends AsyncTask<Void, Integer, Integer> {
        private final Context mContext;
        private final String fromPeriod;
        private final String toPeriod;
        /**
         * Each worker gathers its page in a fresh list, so appending it to the adapter never
         * repeats rows from earlier pages.
         */
        private final ArrayList<MovVenbanOnline> movimentiFidelity;
        private CustomProgressDialog pd;

        public DataWorker(Context mContext, String fromPeriod, String toPeriod) {
            this.mContext = mContext;
            this.fromPeriod = fromPeriod;
            this.toPeriod = toPeriod;
            this.movimentiFidelity = new ArrayList<>();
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
                if (!Utils.checkConnectivity(mContext)) return -3;

                JSONObject postDataParams = new JSONObject();
                JSONObject filter = new JSONObject();
                filter.put("from", fromPeriod);
                filter.put("to", toPeriod);
                filter.put("card", payedCardBasic.getId());
                // The current offset tells the service where this page starts, and it is 0 for a
                // new query.
                filter.put("latestRow", latestReceivedId);
                postDataParams.put("authCode", ao.getDbName());
                postDataParams.put("filter", filter);
                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                HttpRequestMaker hr = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                HttpResponse resp = hr.makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/gift-prepagate/history", postDataParams, headers);

                if (resp.getHttpCode() == 200) {
                    // Get array results
                    JSONArray result = resp.getJsonObject().getJSONArray("history");
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject object = result.getJSONObject(i);
                        // Add in arrayList
                        Date date = DateController.getInternationalPattern().parse(object.getString("data"));
                        movimentiFidelity.add(new MovVenbanOnline(object.getInt("id"), object.getInt("numero"),
                                object.getInt("tipo"), object.getString("puntoVendita"), object.getString("puntoCassa"),
                                DateController.getInstance(mContext).getCurrentPatternData().format(date),
                                DateController.getInstance(mContext).getCurrentPatternHourNoSec().format(date), object.getString("cassiere"),
                                0.0, object.getDouble("importo")));
                    }
                    // Only a request at offset 0 updates the count used for paging. A missing
                    // "totalRows" gives 0, which keeps More hidden.
                    if (latestReceivedId == 0) {
                        totalRow = resp.getJsonObject().has("totalRows") ? resp.getJsonObject().getInt("totalRows") : 0;
                    }
                } else {
                    // Non-200 answers return the HTTP code itself, so onPostExecute can tell 403
                    // apart from other failures.
                    return resp.getHttpCode();
                }
                // 0 is this worker's success code, and onPostExecute appends rows only for it.
                return 0;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return -2;
            }
        }

        @Override
        protected void onPostExecute(Integer res) {
            if (pd.isShowing()) pd.dismiss();
            switch (res) {
                case 0:
                    adapter.add(movimentiFidelity);
                    // The offset grows by a fixed 15 on every successful page, whatever number of
                    // rows arrived.
                    latestReceivedId += 15;
                    if (adapter.getItemCount() > 0) {
                        // Example: with totalRows 40 and 15 rows loaded, More is shown; after
                        // pages of 15, 15 and 10 the count is 40, which is not greater, so More is
                        // hidden.
                        btnShowMore.setVisibility(totalRow > adapter.getItemCount() ? View.VISIBLE : View.INVISIBLE);
                        listMovimenti.scrollTo(0, listMovimenti.getBottom());
                        // An offset of exactly 15 means the first page after a reset, so the
                        // selection is cleared with setSelected(-1); later pages keep the
                        // selection.
                        if (latestReceivedId == 15)
                            adapter.setSelected(-1);
                        return;
                    }
                    // Reached only when the adapter is still empty after this page, meaning the
                    // range has no movements.
                    btnShowMore.setVisibility(View.INVISIBLE);
                    btnDettaglio.setVisibility(View.INVISIBLE);
                    MessageController.generateMessage(mContext, DialogType.INFO, R.string.completed, R.string.dm19);
                    break;
                // Only 403 maps to the authorization message here. Other HTTP codes, such as 401
                // or 500, fall to the generic error.
                case 403:
                case -1:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.noAuth);
                    break;
                case -2:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.errorException);
                    break;
                case -3:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.connectivity_check);
                    break;
                default:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
                    break;
            }
        }
    }
}
