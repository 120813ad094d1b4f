/*
 * Shows a fidelity card's monthly sales for a chosen year beside the year before, as per-month
 * bars, a per-month list and yearly totals of value and pieces. onCreate wires the year spinner
 * and the buttons and, when a card was given, queues a first load. Each load runs DataLoader,
 * which posts the card id, year and authCode to the web service off the main thread. In
 * onPostExecute it then fills the chart, list and totals, or shows an error message whose button
 * closes the dialog. reset zeroes the shown figures before each load, and every successful load
 * builds a new list adapter.
 */
package it.brasabex.mobipos.dialogs.cards.fidelity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.cards.fidelity.FidelityYearlyAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.models.cards.fidelity.FidelityYearStat;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FidelityCardYearlyDialog extends BasicDialog {

    private TextView title;
    private TextView t1, t2, t3, t4;
    private TextView txtTotVal, txtTotValPre;
    private TextView txtTotPezzi, txtTotPezziPre;
    private SpinnerView spinnerYear;
    private Button btnElabora;
    private ImageButton btnClose;
    private BarChart barChart;
    private RecyclerView listyear;

    private FidelityYearlyAdapter fidelityYearlyAdapter;

    /**
     * May be null; then no automatic load happens, and a load started with the button ends in the
     * noFidelityFind message.
     */
    private final Fidelity fidelityCard;
    /**
     * Supplies the database name sent as authCode and the endpoint base used both for the headers
     * and for the request URL.
     */
    private final ActivationObject ao;

    public FidelityCardYearlyDialog(Context context, Fidelity fidelityCard) {
        super(context);
        this.fidelityCard = fidelityCard;
        ao = MobiPOSApplication.getAo(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views used just below are assigned in bindView, so they must already be bound when
        // this super call returns.
        super.onCreate(savedInstanceState, R.layout.dialog_fidelity_progress_yearly);

        // Placeholder headers until a year is known; the same valEur and pezziVal formats are
        // later filled with the selected year and the year before it.
        t1.setText(getString(R.string.valEur, DigitUtils.currencySymbol(), Utils.decimalFormat(0.00)));
        t2.setText(getString(R.string.valEur, DigitUtils.currencySymbol(), Utils.decimalFormat(0.00)));

        t3.setText(getString(R.string.pezziVal, "0"));
        t4.setText(getString(R.string.pezziVal, "0"));

        // fidelityYearlyAdapter is still null at this point, so this only zeroes the four total
        // fields.
        reset();

        // One listener serves both buttons by switching on the clicked view's id.
        View.OnClickListener ocl = view -> {
            switch (view.getId()) {
                case R.id.elabora:
                    t1.setText(getString(R.string.valEur, DigitUtils.currencySymbol(), spinnerYear.getSelectedItem().toString()));
                    // The second pair of headers is labelled with the selected year minus one, so
                    // a selection N labels them N-1; parseInt relies on the spinner holding only
                    // numeric year strings.
                    t2.setText(getString(R.string.valEur, DigitUtils.currencySymbol(), String.valueOf(Integer.parseInt(spinnerYear.getSelectedItem().toString()) - 1)));

                    t3.setText(getString(R.string.pezziVal, spinnerYear.getSelectedItem().toString()));
                    t4.setText(getString(R.string.pezziVal, String.valueOf(Integer.parseInt(spinnerYear.getSelectedItem().toString()) - 1)));

                    // Clears the totals and the old list before the request, so a failed load does
                    // not leave the earlier figures on screen.
                    reset();
                    new DataLoader(getMContext(), spinnerYear.getSelectedItem().toString()).execute();
                    break;
                case R.id.yearly_close:
                    dismiss();
                    break;
            }
        };

        btnClose.setOnClickListener(ocl);
        btnElabora.setOnClickListener(ocl);

        // Five choices, newest first: the current year and the four before it.
        ArrayList<String> years = new ArrayList<>();
        int cy = DateController.currentYear();
        years.add(String.valueOf(cy));
        for (int j = 1; j <= 4; j++) {
            years.add(String.valueOf((cy - j)));
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getMContext(), android.R.layout.simple_spinner_item, years);
        spinnerYear.setAdapter(adapter);

        // The title is set and a first load is queued only when a card exists; without one the
        // dialog stays at zero until Elabora is pressed.
        if (fidelityCard != null) {
            title.setText(getString(R.string.andamentoByFidelity, fidelityCard.getNumCard(), fidelityCard.getNome(), fidelityCard.getCognome()));

            t1.setText(getString(R.string.valEur, DigitUtils.currencySymbol(), spinnerYear.getSelectedItem().toString()));
            t2.setText(getString(R.string.valEur, DigitUtils.currencySymbol(), String.valueOf(Integer.parseInt(spinnerYear.getSelectedItem().toString()) - 1)));

            t3.setText(getString(R.string.pezziVal, spinnerYear.getSelectedItem().toString()));
            t4.setText(getString(R.string.pezziVal, String.valueOf(Integer.parseInt(spinnerYear.getSelectedItem().toString()) - 1)));

            // The first load starts 300 ms later through the Handler rather than inside onCreate,
            // and it reads the spinner selection at that moment.
            new Handler().postDelayed(() -> new DataLoader(getMContext(), spinnerYear.getSelectedItem().toString()).execute(), 300);
        }

        listyear.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
    }

    @Override
    protected void bindView() {
        title = findViewById(R.id.title);

        btnClose = findViewById(R.id.yearly_close);
        listyear = findViewById(R.id.listyear);

        t1 = findViewById(R.id.t1);
        t2 = findViewById(R.id.t2);

        t3 = findViewById(R.id.t3);
        t4 = findViewById(R.id.t4);

        txtTotPezzi = findViewById(R.id.totPezzi);
        txtTotPezziPre = findViewById(R.id.totPezziPre);
        txtTotVal = findViewById(R.id.totVal);
        txtTotValPre = findViewById(R.id.totValPre);

        spinnerYear = findViewById(R.id.spinnerYear);

        barChart = findViewById(R.id.chart);

        btnElabora = findViewById(R.id.elabora);
    }

    /**
     * Zeroes the four totals and empties the current list; the chart keeps its bars until the next
     * successful load replaces its data.
     */
    private void reset() {
        if (fidelityYearlyAdapter != null) fidelityYearlyAdapter.clear();
        txtTotPezzi.setText("0");
        txtTotPezziPre.setText("0");
        txtTotVal.setText(Utils.decimalFormat(0));
        txtTotValPre.setText(Utils.decimalFormat(0));
    }

    /**
     * Task che carica l'andamento mensile della fidelity per l'anno scelto e per l'anno precedente
     */
    private class DataLoader extends AsyncTask<Void, Integer, Integer> {
        /**
         * Context passed in by the dialog, used for the progress dialog, resources and messages.
         */
        private final Context mContext;
        private final String year;
        private CustomProgressDialog pd;
        /**
         * Set only by doInBackground when the body parses, then read in onPostExecute; it stays
         * null otherwise.
         */
        private JSONArray dataCurrent;
        private JSONArray dataPre;

        public DataLoader(final Context ctx, String year) {
            this.mContext = ctx;
            this.year = year;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.elaborazione);
            pd.show();
        }

        /**
         * Returns a status code instead of data: -3 with no connection, -9 with no card, 500 on
         * any exception (including a body lacking data_current or data_pre, since getJSONArray
         * throws), otherwise the HTTP code. A 200 response whose body yields no JSON object still
         * returns 200, with both arrays left null.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            try {
                if (Utils.internetAvailability()) {
                    if (fidelityCard != null) {
                        final Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());

                        JSONObject request = new JSONObject();

                        request.put("authCode", ao.getDbName());
                        request.put("fidelity", fidelityCard.getId());
                        request.put("year", year);

                        HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/fidelity/progress/yearly", request, headers);

                        if (response.getHttpCode() == 200) {
                            JSONObject responseObject = response.getJsonObject();

                            if (responseObject != null) {
                                dataCurrent = responseObject.getJSONArray("data_current");
                                dataPre = responseObject.getJSONArray("data_pre");
                                return 200;
                            } else return response.getHttpCode();
                        } else return response.getHttpCode();
                    } else return -9;
                } else return -3;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return 500; //Internal Server Error
            }
        }

        @Override
        protected void onPostExecute(Integer httpCode) {
            // The progress dialog is closed first, whatever the outcome.
            if (pd.isShowing()) pd.dismiss();
            switch (httpCode) {
                // Every error message here and below gets a callback that dismisses the outer
                // dialog, since AsyncTask has no dismiss of its own.
                case -9:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.noFidelityFind, view -> dismiss());
                    break;
                case -3:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.fidelityNoConnection, view -> dismiss());
                    break;

                case -1: //No Authentication
                case 401: //Unauthorized
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.noAuth, view -> dismiss());
                    break;
                // A code of 0 is handled exactly like 200.
                case 0:
                case 200:
                    try {
                        ArrayList<FidelityYearStat> stats = new ArrayList<>(12);

                        // Month names indexed by month minus one; they serve as bar labels, legend
                        // labels and chart x labels.
                        ArrayList<String> moths = new ArrayList<>(Arrays.asList(mContext.getResources().getStringArray(R.array.mesi)));

                        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                        /*Precarico i mesi con 0*/
                        for (int i = 0; i < 12; i++) {
                            // Preloads months 1 to 12 with zeros so that every month appears in
                            // the list even when the service sends no row for it.
                            stats.add(i, new FidelityYearStat((i + 1), 0, 0));
                        }

                        double totAnno = 0;
                        double tAnnoPezzi = 0;
                        // Null when a 200 response had no parseable body; the error message is
                        // shown, but zero totals and an empty chart are still drawn below.
                        if (dataCurrent != null) {

                            for (int i = 0; i < dataCurrent.length(); i++) {
                                JSONObject object = dataCurrent.getJSONObject(i);
                                // Each row needs valore, pezzi and month; a missing key throws
                                // JSONException, caught below, which skips the rest of the drawing
                                // and leaves the totals as reset set them.
                                double val = object.getDouble("valore");
                                double pezz = object.getDouble("pezzi");
                                totAnno = totAnno + val;

                                int m = object.getInt("month");

                                ArrayList<BarEntry> barValues = new ArrayList<>();
                                // The bar sits at x index month minus one, so month 3 goes to
                                // index 2; month must be 1 to 12, or moths.get below throws.
                                barValues.add(new BarEntry((float) val, m - 1));

                                tAnnoPezzi = tAnnoPezzi + pezz;

                                // Each month gets its own one-entry data set with a random colour,
                                // so the legend lists one entry per month present in the current
                                // year.
                                BarDataSet barDataSet = new BarDataSet(barValues, moths.get(m - 1));
                                Random rnd = new Random();
                                barDataSet.setColor(Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256)));
                                barDataSet.setValueTextSize(9f);
                                dataSets.add(barDataSet);

                                // Finds the preloaded slot for this month, and a negative index
                                // leaves the list untouched. If a month arrives twice, the later
                                // row overwrites the slot while both rows are added to the totals.
                                int cp = Utils.findItem(stats, dey -> dey.getMoth() == m);
                                if (cp >= 0) {
                                    FidelityYearStat yearStat = stats.get(cp);
                                    if (yearStat != null) {
                                        yearStat.setPezziNow(pezz);
                                        yearStat.setTotaleNow(val);
                                    }
                                }
                            }
                        } else
                            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.errorException, view -> dismiss());

                        /*Periodo precedente*/
                        double tAnnoPre = 0;
                        double tAnnoPezziPre = 0;
                        // The previous year feeds only the list and its totals; no bars are drawn
                        // for it.
                        if (dataPre != null) {
                            for (int i = 0; i < dataPre.length(); i++) {
                                JSONObject object = dataPre.getJSONObject(i);
                                double val = object.getDouble("valore");
                                int m = object.getInt("month");
                                double pezz = object.getDouble("pezzi");

                                tAnnoPre = tAnnoPre + val;
                                tAnnoPezziPre = tAnnoPezziPre + pezz;

                                int cp = Utils.findItem(stats, dey -> dey.getMoth() == m);
                                if (cp >= 0) {
                                    FidelityYearStat yearStat = stats.get(cp);
                                    if (yearStat != null) {
                                        yearStat.setPezziPre(pezz);
                                        yearStat.setTotalePre(val);
                                    }
                                }
                            }
                        }

                        txtTotVal.setText(Utils.decimalFormat(totAnno));
                        // Whole piece counts are shown as integers and others with three decimals:
                        // 12.0 shows as 12, while 12.5 goes through threeDecimalFormat.
                        txtTotPezzi.setText((tAnnoPezzi % 1) == 0 ? String.valueOf((int) tAnnoPezzi) : Utils.threeDecimalFormat(tAnnoPezzi));

                        txtTotValPre.setText(Utils.decimalFormat(tAnnoPre));
                        txtTotPezziPre.setText((tAnnoPezziPre % 1) == 0 ? String.valueOf((int) tAnnoPezziPre) : Utils.threeDecimalFormat(tAnnoPezziPre));

                        barChart.setDescription(mContext.getResources().getString(R.string.andamentoInPeriod, year));
                        // if more than 60 entries are displayed in the chart, no values will be
                        // drawn
                        barChart.setMaxVisibleValueCount(60);
                        // scaling can now only be done on x- and y-axis separately
                        barChart.setPinchZoom(false);

                        barChart.setDrawBarShadow(false);

                        barChart.setDrawGridBackground(false);

                        final XAxis xAxis = barChart.getXAxis();
                        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                        xAxis.setSpaceBetweenLabels(0);
                        xAxis.setDrawGridLines(false);

                        barChart.getAxisLeft().setDrawGridLines(false);

                        // add a nice and smooth animation
                        barChart.animateY(1200);

                        barChart.getLegend().setEnabled(true);

                        // All twelve month names are used as x labels, so months without data keep
                        // an empty slot.
                        BarData data = new BarData(moths, dataSets);
                        data.setGroupSpace(80f);

                        barChart.setData(data);
                        barChart.invalidate();

                        // A new adapter replaces the previous one on each successful load, and
                        // reset empties it before the next load.
                        fidelityYearlyAdapter = new FidelityYearlyAdapter(mContext, stats);

                        listyear.setAdapter(fidelityYearlyAdapter);
                    } catch (JSONException e) {
                        // Only JSON errors are caught here; they are logged, and the screen keeps
                        // whatever was set before the failure.
                        DebugLogger.getInstance().writeException(e);
                    }
                    break;
                // Any other code, including 500 from an exception in doInBackground, shows the
                // generic error and closes the dialog on confirm.
                default:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.errorException, view -> dismiss());
                    break;
            }
        }
    }
}
