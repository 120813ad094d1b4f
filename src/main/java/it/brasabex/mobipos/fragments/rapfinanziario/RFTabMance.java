/*
 * Shows tip sales as a list and as a bar chart, both built from the venditaMance list of the
 * static report on RapportoFinanziarioActivity. onCreateView binds the list, the notice row and
 * the chart. onStart fills them only while the fragment is visible. A waiter filter shows the
 * notice row and empties the shared list instead.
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
import it.brasabex.mobipos.adapters.rapfinanziario.RFVenManceAdapter;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaMance;

import java.util.ArrayList;

public class RFTabMance extends Fragment {

    private RecyclerView listViewMovimentiCassa;

    /**
     * Chart values and labels are kept in fields between starts. They stay null until a start
     * finds a non-null list, and the chart is only drawn once they are set.
     */
    private ArrayList<BarEntry> yValues;
    private ArrayList<String> xValues;

    /**
     * Notice row, hidden on each start and shown only when a waiter filter is active.
     */
    private LinearLayout llMovMance;

    private BarChart mChart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rftab_mance, container, false);

        llMovMance = view.findViewById(R.id.llMovMance);
        listViewMovimentiCassa = view.findViewById(R.id.listViewMovimentiCassa);
        // The vertical divider is added once per view creation, so it does not pile up across
        // repeated starts.
        listViewMovimentiCassa.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mChart = view.findViewById(R.id.chart);

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        if(isVisible() && isAdded()){
            llMovMance.setVisibility(View.GONE);

            if (RapportoFinanziarioActivity.filterRapportoFinanziario.getIdCameriere() > 0) {
                llMovMance.setVisibility(View.VISIBLE);
                // Clears the list held by the shared report, so anything else reading
                // getVenditaMance afterwards sees it empty.
                RapportoFinanziarioActivity.itemRapporto.getVenditaMance().clear();
            } else {
                // Local extremes start at 0 on every start, so max stays 0 when no total is
                // positive and min stays 0 when none is negative.
                float min = 0, max = 0;

                if (RapportoFinanziarioActivity.itemRapporto.getVenditaMance() != null) {

                    // The adapter gets the same list object the chart loop reads, so the list rows
                    // and the bars show the same items in the same order.
                    listViewMovimentiCassa.setAdapter(new RFVenManceAdapter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getVenditaMance()));

                    xValues = new ArrayList<String>();
                    yValues = new ArrayList<BarEntry>();
                    int i = 0;
                    for (ItemRFVenditaMance venditaMance : RapportoFinanziarioActivity.itemRapporto.getVenditaMance()) {
                        if (venditaMance.getTotale() < min)
                            min = (float) venditaMance.getTotale();
                        if (venditaMance.getTotale() > max)
                            max = (float) venditaMance.getTotale();

                        xValues.add(venditaMance.getDescrizione());
                        // The bar's position i doubles as the index of its label in xValues,
                        // keeping bars and descriptions aligned.
                        yValues.add(new BarEntry((float) venditaMance.getTotale(), i));

                        i = i + 1;
                    }

                }
                /*------ GRAFICO ----- */
                if (xValues != null && yValues != null) {
                    BarDataSet set1;
                    // The label names one period when both ends match; otherwise it joins them
                    // with the rf37 string.
                    if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo)) {
                        set1 = new BarDataSet(yValues, getString(R.string.mance) + " " + RapportoFinanziarioActivity.dalPeriodo);
                    } else {
                        set1 = new BarDataSet(yValues, getString(R.string.mance) + " " + RapportoFinanziarioActivity.dalPeriodo + getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);
                    }
                    set1.setColor(getResources().getColor(R.color.colorPrimary, getContext().getTheme()));
                    set1.setValueTextSize(10);
                    // Leaves 15 percent of each bar slot empty.
                    set1.setBarSpacePercent(15f);

                    ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
                    dataSets.add(set1);

                    BarData data = new BarData(xValues, dataSets);
                    data.setValueTextSize(14);

                    // The left axis carries the custom value formatter and dashed grid, and it
                    // also gets the limits set below.
                    YAxis rightAxis = mChart.getAxisLeft();
                    rightAxis.removeAllLimitLines();
                    rightAxis.setValueFormatter(new MyYAxisValueFormatter());
                    rightAxis.setStartAtZero(false);
                    rightAxis.enableGridDashedLine(10f, 10f, 0f);
                    rightAxis.setDrawLimitLinesBehindData(true);

                    // Turning off the right axis leaves a single value scale.
                    YAxis leftAxis = mChart.getAxisRight();
                    leftAxis.setEnabled(false);

                    mChart.animateX(1000, Easing.EasingOption.EaseInBounce);
                    mChart.getLegend().setForm(Legend.LegendForm.LINE);

                    // Adds 15 percent headroom above the highest bar, so a max of 200 gives an
                    // axis top of 200 + 2 × 15 = 230. A max of 0 gives a top of 0.
                    rightAxis.setAxisMaxValue(max + ((max / 100) * 15));
                    // Because min starts at 0 and only drops for negative totals, the axis minimum
                    // ends up at zero or below and never cuts off a negative bar.
                    if (min > 0)
                        rightAxis.setAxisMinValue(0);
                    else
                        rightAxis.setAxisMinValue(min);

                    // Data is set after the axis limits, so the chart draws with the limits
                    // already applied.
                    mChart.setData(data);
                    mChart.setDescription("");
                    mChart.setVisibility(View.VISIBLE);
                }
                /*------ GRAFICO ----- */
            }
        }
    }
}
