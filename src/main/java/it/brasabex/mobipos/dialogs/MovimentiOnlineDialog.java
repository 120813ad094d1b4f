/*
 * Shows a paged list of online sales movements fetched from the web service for a date range and a
 * register, optionally limited to one table, with totals above the list. onCreate wires the
 * buttons, loads the store's registers from the local database and starts a first DataWorker; each
 * later search or "more" tap starts another. Each DataWorker posts the filters plus the offset in
 * latestReceivedId, a field the dialog shares with every worker. On the UI thread it then appends
 * the rows to the adapter and advances that offset. Totals and totalRow are read only for the page
 * requested at offset zero.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.cards.fidelity.FidelityMovementsAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.MovVenbanOnline;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.filters.FiltroPuntoCassa;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovimentiOnlineDialog extends BasicDialog {

    private ImageButton btnClose;
    private Button btnElabora, btnDettaglio, btnShowMore;
    private SpinnerView spinnerCassa;
    private DataTimePicker dataDal, dataAl;
    private TextView tt1, tt2, tt3, tavSalaMov, title;
    private RecyclerView listMovimenti;
    private ArrayList<PuntoCassa> puntiCassa;
    /**
     * The register used by the last search; "more" pages through it even if the spinner has
     * changed since.
     */
    private PuntoCassa selected;

    private final ActivationObject ao;
    private final Tavolo tavoloFilter;
    private final DBHandler dbHandler;

    private FidelityMovementsAdapter adapter;

    /**
     * totalRow is the server's row count from the first page and decides whether "more" is
     * offered; latestReceivedId is the offset sent as latestRow, zero for a fresh search and
     * raised after each successful page.
     */
    private int totalRow = 0, latestReceivedId = 0;

    /**
     * t may be null, meaning movements of every table; the two-argument constructor passes null.
     */
    public MovimentiOnlineDialog(Context context, ActivationObject ao, Tavolo t) {
        super(context);
        this.ao = ao;
        this.tavoloFilter = t;
        this.dbHandler = DBHandler.getInstance(context);
    }

    public MovimentiOnlineDialog(Context context, ActivationObject ao) {
        this(context, ao,null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.dialog_movimenti_online);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The totals start at zero and are only overwritten when a page reports a positive total.
        tt1.setText(getString(R.string.totScontrini, "0"));
        tt2.setText(getString(R.string.totPezzi, 0));
        tt3.setText(getString(R.string.totEuro, DigitUtils.currencySymbol(), Utils.decimalFormat(0d)));

        // Both ends of the range default to today, so the automatic first search covers the
        // current day.
        dataDal.setData(Calendar.getInstance().getTime());
        dataAl.setData(Calendar.getInstance().getTime());

        View.OnClickListener c = v -> {
            switch (v.getId()) {
                case R.id.close:
                    dismiss();
                    break;
                case R.id.elabora:
                    tt1.setText(getString(R.string.totScontrini, "0"));
                    tt2.setText(getString(R.string.totPezzi, 0));
                    tt3.setText(getString(R.string.totEuro, DigitUtils.currencySymbol(), Utils.decimalFormat(0d)));
                    btnDettaglio.setVisibility(View.INVISIBLE);
                    btnShowMore.setVisibility(View.INVISIBLE);
                    // Resetting the offset makes the next request a first page, so the server
                    // totals and totalRow are read again; clearing the adapter drops the rows of
                    // the previous search.
                    latestReceivedId = 0;
                    // The register is stored in selected for later "more" taps, while the dates
                    // are read from the pickers again on every tap.
                    selected = puntiCassa.get(spinnerCassa.getSelectedItemPosition());
                    adapter.clear();
                    new DataWorker(getMContext(), dataDal.getDataInternational(), dataAl.getDataInternational(), puntiCassa.get(spinnerCassa.getSelectedItemPosition())).execute();
                    break;
                case R.id.dettaglio: {
                    // Details need a row picked in the adapter; otherwise only an info message is
                    // shown.
                    if (adapter.getSelected() != null)
                        new MovimentiOnlineDettagliDialog(getMContext(), adapter.getSelected(), ao).show();
                    else
                        MessageController.generateMessage(getMContext(),DialogType.INFO,R.string.warning,R.string.selecteItem);
                } break;
                case R.id.more:
                    new DataWorker(getMContext(), dataDal.getDataInternational(), dataAl.getDataInternational(), selected).execute();
                    break;
            }
        };

        btnElabora.setOnClickListener(c);
        btnDettaglio.setOnClickListener(c);
        btnClose.setOnClickListener(c);
        btnShowMore.setOnClickListener(c);

        if (tavoloFilter != null)
            title.setText(getString(R.string.detailMovimentoOnlineTavol, tavoloFilter.getDescrizione()));
        else
            title.setText(getString(R.string.detailMovimentoOnline));

        listMovimenti.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));

        // The adapter flag is the same condition that shows the tavSalaMov header in bindView:
        // true only when no table filter is set and the restaurant module is active. Selecting a
        // row reveals the detail button.
        adapter = new FidelityMovementsAdapter(getMContext(), new ArrayList<>(), tavoloFilter == null && ao.isModuloRistorazione(),
                v -> btnDettaglio.setVisibility(View.VISIBLE));
        listMovimenti.setAdapter(adapter);

        // The activation store's registers are loaded, then an entry with id 0 and the "all" label
        // goes to index 0; values is filled in the same order, so a spinner position is also a
        // puntiCassa index.
        puntiCassa = dbHandler.getPuntiCassa(new FiltroPuntoCassa(ao.getIdPuntoVendita(),
                0,""));
        puntiCassa.add(0, new PuntoCassa(0,ao.getIdPuntoVendita(),getString(R.string.all)));

        String[] values = new String[puntiCassa.size()];
        for (int i = 0; i < puntiCassa.size(); i++)
            values[i] = puntiCassa.get(i).getDescrizione();

        spinnerCassa.setEntries(values);
        selected = puntiCassa.get(spinnerCassa.getSelectedItemPosition());

        // The first search runs as soon as the dialog is created, with today's dates and the
        // initially selected register.
        new DataWorker(getMContext(), dataDal.getDataInternational(), dataAl.getDataInternational(), selected).execute();
    }

    @Override
    protected void bindView() {
        // onCreate reads these views right after super.onCreate returns, so they must be bound by
        // then.
        btnClose = findViewById(R.id.close);
        spinnerCassa = findViewById(R.id.spinnerCassa);
        tavSalaMov = findViewById(R.id.tavSalaMov);
        btnElabora = findViewById(R.id.elabora);
        btnDettaglio = findViewById(R.id.dettaglio);
        btnDettaglio.setVisibility(View.INVISIBLE);
        btnShowMore = findViewById(R.id.more);
        btnShowMore.setVisibility(View.INVISIBLE);
        title = findViewById(R.id.title);
        listMovimenti = findViewById(R.id.listmovfid);
        dataDal = findViewById(R.id.dataDal);
        dataAl = findViewById(R.id.dataAl);
        tt1 = findViewById(R.id.tt1);
        tt2 = findViewById(R.id.tt2);
        tavSalaMov.setVisibility(tavoloFilter == null && ao.isModuloRistorazione() ? View.VISIBLE : View.GONE);
        tt3 = findViewById(R.id.tt3);
    }

    /**
     * Runs one page request: onPreExecute shows a progress dialog, doInBackground calls the
     * service off the UI thread and fills movimentiFidelity and the totals, and onPostExecute
     * turns the returned code into a list update or an error message. Each instance keeps its own
     * filters and is executed once.
     */
    private class DataWorker extends AsyncTask<Void,Integer,Integer> {

        private CustomProgressDialog pd;

        private final Context mContext;
        private final PuntoCassa pc;
        private final String fromPeriod, toPeriod;
        /**
         * Holds only this page's rows; onPostExecute appends them to the adapter instead of
         * replacing its contents.
         */
        private final ArrayList<MovVenbanOnline> movimentiFidelity;

        private double totEuro, totPezzi;
        private int totScontrini;

        public DataWorker(Context _context, String _from, String _to, PuntoCassa _values) {
            this.mContext = _context;
            this.pc = _values;
            this.fromPeriod = _from;
            this.toPeriod = _to;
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
        protected Integer doInBackground(Void... voids) {
            try {
                // Return codes: 0 after HTTP 200, the HTTP status for any other response, -3
                // without connectivity and -2 when any step, including JSON parsing, throws.
                if (Utils.checkConnectivity(mContext)) {
                    JSONObject request = new JSONObject();
                    // authCode carries the activation's database name; idPuntoCassa is 0 when the
                    // "all" entry is chosen, latestRow is the paging offset and idTavolo is 0
                    // without a table filter.
                    request.put("authCode", ao.getDbName());
                    request.put("idPuntoVendita", pc.getIdNegozio());
                    request.put("idPuntoCassa", pc.getId());
                    request.put("from", fromPeriod);
                    request.put("to", toPeriod);
                    request.put("latestRow", latestReceivedId);
                    request.put("idTavolo", tavoloFilter != null ? tavoloFilter.getId() : 0);

                    Map<String, String> header = MobiAPIController.getHeaders(ao.getWSEndpoint());

                    HttpRequestMaker hrm = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                    HttpResponse response = hrm.makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/movimenti/venduto/get", request, header);
                    if (response.getHttpCode() == 200) {
                        JSONArray movArray = response.getJsonObject().getJSONArray("movimenti");
                        for (int i = 0; i < movArray.length(); i++) {
                            JSONObject movimento = movArray.getJSONObject(i);
                            // Each row's data string is parsed with the international pattern and
                            // formatted twice with the device patterns, as a date and as an hour
                            // without seconds; a row that fails to parse turns the whole page into
                            // -2.
                            Date date = DateController.getInternationalPattern().parse(movimento.getString("data"));
                            MovVenbanOnline m = new MovVenbanOnline(
                                    movimento.getInt("id"),
                                    movimento.getString("negozio"),
                                    movimento.getString("cassa"),
                                    DateController.getInstance(mContext).getCurrentPatternData().format(date),
                                    DateController.getInstance(mContext).getCurrentPatternHourNoSec().format(date),
                                    movimento.getInt("numero"),
                                    movimento.getDouble("totale_pezzi"),
                                    movimento.getDouble("totale"),
                                    movimento.getString("cassiere"),
                                    movimento.getString("tavolo"),
                                    movimento.getString("sala")
                            );
                            movimentiFidelity.add(m);
                        }

                        // Totals and totalRows are read only for the first page, and a missing
                        // totalRows counts as 0, which keeps "more" hidden. On later pages the
                        // totals stay 0 in the new worker, so onPostExecute leaves the shown
                        // totals untouched.
                        if (latestReceivedId == 0) {
                            totEuro = response.getJsonObject().getDouble("totaleEuro");
                            totPezzi = response.getJsonObject().getDouble("totalePezzi");
                            totScontrini = response.getJsonObject().getInt("totaleSconti");
                            totalRow = response.getJsonObject().has("totalRows") ? response.getJsonObject().getInt("totalRows") : 0;
                        }

                        return 0;
                    } else
                        return response.getHttpCode();
                } else
                    return -3;
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                return -2;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The progress dialog is closed before any result is handled, errors included.
            if (pd.isShowing())
                pd.dismiss();

            switch (result) {
                case 0: {
                    if (tavoloFilter != null)
                        title.setText(getString(R.string.detailMovimentoOnlineTavol, tavoloFilter.getDescrizione()));
                    else
                        title.setText(getString(R.string.detailMovimentoOnline));

                    adapter.add(movimentiFidelity);
                    // The offset grows by a fixed 15 per successful page, whatever number of rows
                    // came back.
                    latestReceivedId += 15;

                    if (adapter.getItemCount() > 0) {
                        // Example: with totalRows 40, the first page leaves 15 items and shows
                        // "more"; after the third page the adapter holds 40 and the button is
                        // hidden.
                        btnShowMore.setVisibility(totalRow > adapter.getItemCount() ? View.VISIBLE : View.INVISIBLE);

                        // Totals are written only if at least one is positive, which can happen
                        // only after a first page.
                        if (totEuro > 0 || totPezzi > 0 || totScontrini > 0) {
                            tt1.setText(mContext.getResources().getString(R.string.totScontrini, String.valueOf(totScontrini)));
                            // Pieces are shown as an int, so a total of 12.5 is shown as 12.
                            tt2.setText(mContext.getResources().getString(R.string.totPezzi, (int)totPezzi));
                            tt3.setText(mContext.getResources().getString(R.string.totEuro, DigitUtils.currencySymbol(), Utils.decimalFormat(totEuro)));
                        }

                        listMovimenti.scrollTo(0, listMovimenti.getBottom());
                        // An offset of 15 means this was the first page, so any earlier selection
                        // is cleared.
                        if (latestReceivedId == 15)
                            adapter.setSelected(-1);
                    } else {
                        // The count is cumulative, so this branch runs only when the list is still
                        // empty; both buttons are hidden and an info message is shown.
                        btnShowMore.setVisibility(View.INVISIBLE);
                        btnDettaglio.setVisibility(View.INVISIBLE);
                        MessageController.generateMessage(mContext,DialogType.INFO,R.string.completed,R.string.dm19);
                    }
                } break;
                case -3:
                    MessageController.generateMessage(mContext,DialogType.ERROR,R.string.warning,R.string.connectivity_check);
                    break;
                case -2:
                    MessageController.generateMessage(mContext,DialogType.ERROR,R.string.warning,R.string.errorException);
                    break;
                // Both -1 and 403 are shown as an authorization error; any other non-zero code
                // gets the generic error message.
                case -1:
                case 403:
                    MessageController.generateMessage(mContext,DialogType.ERROR,R.string.warning,R.string.noAuth);
                    break;
                default:
                    MessageController.generateMessage(mContext,DialogType.ERROR,R.string.warning,R.string.generic_error);
                    break;
            }
        }
    }
}
