/*
 * Shows a report's payment-method totals as two list-and-bar-chart pairs, one fed by
 * getFormePagamento and one by getFormePagamentoFatture, both read from static fields of
 * RapportoFinanziarioActivity. onCreateView only inflates and binds the views, and all data work
 * happens in onStart. The activity's itemRapporto, filterRapportoFinanziario, dalPeriodo and
 * alPeriodo must therefore be set before the fragment starts. Both chart builds share the xVals,
 * yVals, min and max fields, and each build resets them before its loop.
 */
package it.brasabex.mobipos.fragments.rapfinanziario;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.RapportoFinanziarioActivity;
import it.brasabex.mobipos.adapters.rapfinanziario.MyYAxisValueFormatter;
import it.brasabex.mobipos.adapters.rapfinanziario.RFFormePagamentoAdapter;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFFormePagamento;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class RFTabFormePagamento extends Fragment {

    private RecyclerView listViewFormePagamento, listViewFormePagamentoFatture;
    private LinearLayout llNascondiPagamenti, llNascondiFatture;
    private BarChart mChart, mChartFatture;
    /**
     * Running extremes of the chart being built. Both start at 0 before each loop, so min never
     * exceeds 0 and max never drops below 0, which fixes where the y-axis ends.
     */
    private float min = 0, max = 0;

    /**
     * Bar labels and bar entries for the chart being built. Position i in xVals names the bar
     * whose BarEntry has index i.
     */
    private ArrayList<String> xVals;
    private ArrayList<BarEntry> yVals;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching, and the fragment framework adds the returned
        // view to container.
        View root = inflater.inflate(R.layout.rftab_formepagamento, container, false);

        listViewFormePagamento = (RecyclerView) root.findViewById(R.id.listviewFormePagamento);
        mChart = (BarChart) root.findViewById(R.id.chart);

        llNascondiFatture = (LinearLayout) root.findViewById(R.id.llNascondiFatture);
        llNascondiPagamenti = (LinearLayout) root.findViewById(R.id.llNascondiPagamenti);

        listViewFormePagamentoFatture = (RecyclerView) root.findViewById(R.id.listviewFormePagamentoFatture);
        mChartFatture = (BarChart) root.findViewById(R.id.chartFatture);

        //Decorator Recycler
        listViewFormePagamento.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        listViewFormePagamentoFatture.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible again, so adapters and chart data
        // are rebuilt from the activity's current static report each time.
        if (isVisible() && isAdded()) {
            // When getIdCameriere is positive, only the invoices container is hidden, and neither
            // list nor chart receives data.
            if (RapportoFinanziarioActivity.filterRapportoFinanziario.getIdCameriere() > 0) {
                llNascondiFatture.setVisibility(View.GONE);
            } else {
                llNascondiPagamenti.setVisibility(View.GONE);

                if (RapportoFinanziarioActivity.itemRapporto.getFormePagamento() != null) {
                    listViewFormePagamento.setAdapter(new RFFormePagamentoAdapter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getFormePagamento()));

                    xVals = new ArrayList<>();
                    yVals = new ArrayList<>();

                    int counterPagamenti = 0;

                    min = 0;
                    max = 0;

                    // Only entries with isPrimaria become bars, and counterPagamenti counts just
                    // those, so bar indexes stay contiguous while the adapter above still gets the
                    // full list. For example, rows A (primary, 40), B (not primary, 10) and C
                    // (primary, -5) give bar 0 = A and bar 1 = C.
                    for(ItemRFFormePagamento pagamento : RapportoFinanziarioActivity.itemRapporto.getFormePagamento()) {
                        if(pagamento.isPrimaria()) {
                            if (pagamento.getValore() < min)
                                min = pagamento.getValore();

                            if (pagamento.getValore() > max)
                                max = pagamento.getValore();

                            yVals.add(new BarEntry(pagamento.getValore(), counterPagamenti));
                            xVals.add(pagamento.getTipoPagamento());

                            counterPagamenti++;
                        }
                    }

                    if (xVals != null && yVals != null) {
                        BarDataSet set1;

                        // The legend names a single date when start and end match ignoring case.
                        // Otherwise it shows the start, the rf37 string, then the end.
                        if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo))
                            set1 = new BarDataSet(yVals, StringUtils.capitalize(getString(R.string.tabFormPagamento)) + " " + RapportoFinanziarioActivity.dalPeriodo);
                        else
                            set1 = new BarDataSet(yVals, StringUtils.capitalize(getString(R.string.tabFormPagamento)) + " " + RapportoFinanziarioActivity.dalPeriodo + getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);

                        set1.setColor(getResources().getColor(R.color.colorPrimary, getContext().getTheme()));
                        set1.setValueTextSize(14f);
                        set1.setBarSpacePercent(15f);

                        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                        dataSets.add(set1);

                        // BarData matches xVals to entries by index, so both lists need equal
                        // length, which the loop ensures by adding to both together.
                        BarData data = new BarData(xVals, dataSets);
                        data.setValueTextSize(14f);

                        YAxis leftAxis = mChart.getAxisLeft();

                        leftAxis.removeAllLimitLines();
                        leftAxis.setValueFormatter(new MyYAxisValueFormatter());
                        // Automatic zero start is turned off because the explicit minimum set
                        // below decides the bottom of the axis.
                        leftAxis.setStartAtZero(false);
                        leftAxis.enableGridDashedLine(10f, 10f, 0f);
                        leftAxis.setDrawLimitLinesBehindData(true);

                        mChart.getAxisRight().setEnabled(false);
                        mChart.animateX(1000, Easing.EasingOption.EaseInBounce);

                        mChart.getLegend().setForm(Legend.LegendForm.LINE);

                        // This leaves 20 units of headroom above the largest bar. With values 40
                        // and -5, max is 40 and the axis top is 60.
                        leftAxis.setAxisMaxValue(max + 20f);

                        // Since min starts at 0 it is zero or negative here, so the bottom is min.
                        // Values 40 and -5 give an axis from -5 to 60, and all-positive values
                        // start at 0.
                        if (min > 0)
                            leftAxis.setAxisMinValue(0f);
                        else
                            leftAxis.setAxisMinValue(min);

                        mChart.setData(data);
                        // An empty string leaves the chart without description text.
                        mChart.setDescription("");
                    }
                }

                // Invoice totals load only when dateIsEdit is false, and the llNascondiFatture
                // container is hidden first in this path.
                if (!RapportoFinanziarioActivity.filterRapportoFinanziario.dateIsEdit()) {
                    llNascondiFatture.setVisibility(View.GONE);

                    if (RapportoFinanziarioActivity.itemRapporto.getFormePagamentoFatture() != null) {
                        listViewFormePagamentoFatture.setAdapter(new RFFormePagamentoAdapter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getFormePagamentoFatture()));

                        xVals = new ArrayList<>();
                        yVals = new ArrayList<>();

                        int counterFatture = 0;

                        min = 0;
                        max = 0;

                        // Unlike the payments loop, every invoice row becomes a bar. min and max
                        // were reset above, so the payments chart's extremes do not carry over to
                        // this axis.
                        for (ItemRFFormePagamento pagamento :  RapportoFinanziarioActivity.itemRapporto.getFormePagamentoFatture()) {

                            if (pagamento.getValore() < min)
                                min = pagamento.getValore();

                            if (pagamento.getValore() > max)
                                max = pagamento.getValore();

                            yVals.add(new BarEntry(pagamento.getValore(), counterFatture));
                            xVals.add(pagamento.getTipoPagamento());

                            counterFatture++;
                        }

                        if (xVals != null && yVals != null) {
                            BarDataSet set1;

                            // This uses the same label rule as the payments chart, so both charts
                            // show the same period text.
                            if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo))
                                set1 = new BarDataSet(yVals, StringUtils.capitalize(getString(R.string.tabFormPagamento)) + " " + RapportoFinanziarioActivity.dalPeriodo);
                            else
                                set1 = new BarDataSet(yVals, StringUtils.capitalize(getString(R.string.tabFormPagamento)) + " " + RapportoFinanziarioActivity.dalPeriodo + getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);

                            set1.setColor(getResources().getColor(R.color.colorPrimary, getContext().getTheme()));
                            set1.setValueTextSize(14f);
                            set1.setBarSpacePercent(15f);

                            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                            dataSets.add(set1);

                            BarData data = new BarData(xVals, dataSets);
                            data.setValueTextSize(14f);

                            YAxis leftAxis = mChartFatture.getAxisLeft();

                            leftAxis.removeAllLimitLines();
                            leftAxis.setValueFormatter(new MyYAxisValueFormatter());
                            leftAxis.setStartAtZero(false);
                            leftAxis.enableGridDashedLine(10f, 10f, 0f);
                            leftAxis.setDrawLimitLinesBehindData(true);

                            mChartFatture.getAxisRight().setEnabled(false);
                            mChartFatture.animateX(1000, Easing.EasingOption.EaseInBounce);

                            mChartFatture.getLegend().setForm(Legend.LegendForm.LINE);

                            // Headroom and bottom follow the same rule as the payments axis but
                            // use only invoice values. For example, 15 and 0 give a range of 0 to
                            // 35.
                            leftAxis.setAxisMaxValue(max + 20f);

                            if (min > 0)
                                leftAxis.setAxisMinValue(0f);
                             else
                                leftAxis.setAxisMinValue(min);

                            // This sets data on mChartFatture only, so the payments chart keeps
                            // what was assigned earlier in this method.
                            mChartFatture.setData(data);
                            mChartFatture.setDescription("");
                        }
                    }
                }
            }
        }
    }
}
