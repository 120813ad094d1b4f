/*
 * Shows the cash movements of the financial report as a list and a bar chart, reading the report
 * item, its filter and its period bounds from static fields of RapportoFinanziarioActivity.
 * onCreateView only binds the views and hides llMovimentiCassa. All data work happens in onStart,
 * so the tab is refilled each time it starts while visible. When the filter has a non-zero sala id
 * or a positive cameriere id, the movement list is emptied and llMovimentiCassa is shown.
 * Otherwise each movement becomes one list row and one bar, and the y-axis is fitted to the lowest
 * and highest amounts.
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
import it.brasabex.mobipos.adapters.rapfinanziario.RFMovimentiCassaAdapter;
import it.brasabex.mobipos.models.MovimentiCassa;

import java.util.ArrayList;

public class RFTabMovimentiCassa extends Fragment {

    private RecyclerView listViewMovimentiCassa;
    private LinearLayout llMovimentiCassa;
    private BarChart mChart;
    /**
     * Bar labels and bar entries, paired by position. They stay null until some start has read a
     * non-null movement list, and while both are null no chart is built.
     */
    private ArrayList<String> xValues;
    private ArrayList<BarEntry> yValues;

    public RFTabMovimentiCassa() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.rftab_mov_cassa, container, false);

        llMovimentiCassa = v.findViewById(R.id.llMovimentiCassa);
        // Hidden at creation; onStart shows it only in the filtered branch.
        llMovimentiCassa.setVisibility(View.GONE);

        listViewMovimentiCassa = v.findViewById(R.id.listViewMovimentiCassa);
        listViewMovimentiCassa.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        mChart = v.findViewById(R.id.chart);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Nothing is loaded unless the fragment is attached and shown, so a start while hidden
        // leaves the views as they were.
        if (isVisible() && isAdded()) {

            // In this branch clear() runs on the movement list held by the shared report item
            // itself, so the list is empty for every later reader of that item, and no chart is
            // built.
            if (RapportoFinanziarioActivity.filterRapportoFinanziario.getIdSala()
                    != 0 || RapportoFinanziarioActivity.filterRapportoFinanziario.getIdCameriere() > 0) {
                RapportoFinanziarioActivity.itemRapporto.getMovimentiCassa().clear();
                llMovimentiCassa.setVisibility(View.VISIBLE);
            } else {

                // min starts at 0 and only drops, so it stays 0 unless some amount is negative.
                // The lowest amount, for example -50, later becomes the axis floor.
                float min = 0;
                // max starts at 0 and only rises. With a highest amount of 200 the axis top
                // becomes 200 + 2 × 15 = 230, and with no positive amount it stays at 0.
                float max = 0;

                if (RapportoFinanziarioActivity.itemRapporto.getMovimentiCassa() != null) {
                    // The rows come from the same list that feeds the chart loop below.
                    listViewMovimentiCassa.setAdapter(new RFMovimentiCassaAdapter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getMovimentiCassa()));
                    xValues = new ArrayList<>();
                    yValues = new ArrayList<>();

                    int j = 0;
                    for (MovimentiCassa c : RapportoFinanziarioActivity.itemRapporto.getMovimentiCassa()) {
                        if (c.getValore() < min) {
                            min = (float) c.getValore();
                        }
                        if (c.getValore() > max) {
                            max = (float) c.getValore();
                        }
                        xValues.add(c.getOperazione());
                        // j is both the bar's x index and the label's position in xValues, so the
                        // third movement is bar 2 under label 2.
                        yValues.add(new BarEntry((float) c.getValore(), j));
                        j++;
                    }
                }

                if (xValues != null && yValues != null) {

                    BarDataSet set1;
                    // When the start and end periods match, ignoring case, the legend carries one
                    // period. Otherwise it joins the start, the rf37 string and the end.
                    if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo)) {
                        set1 = new BarDataSet(yValues, getString(R.string.movCassa) + " " + RapportoFinanziarioActivity.dalPeriodo);
                    } else {
                        set1 = new BarDataSet(yValues, getString(R.string.movCassa) + " " + RapportoFinanziarioActivity.dalPeriodo + getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);
                    }

                    set1.setColor(getResources().getColor(R.color.colorPrimary, getContext().getTheme()));
                    set1.setValueTextSize(10f);
                    set1.setBarSpacePercent(15f);

                    ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                    dataSets.add(set1);

                    BarData data = new BarData(xValues, dataSets);
                    data.setValueTextSize(14f);

                    YAxis leftAxis = mChart.getAxisLeft();
                    leftAxis.removeAllLimitLines();
                    leftAxis.setValueFormatter(new MyYAxisValueFormatter());
                    leftAxis.setStartAtZero(false);
                    leftAxis.enableGridDashedLine(10f, 10f, 0f);
                    leftAxis.setDrawLimitLinesBehindData(true);

                    mChart.getAxisRight().setEnabled(false);

                    mChart.animateX(1000, Easing.EasingOption.EaseInBounce);
                    mChart.getLegend().setForm(Legend.LegendForm.LINE);
                    // leave 15% headroom above the highest bar
                    leftAxis.setAxisMaxValue(max + ((max / 100) * 15));
                    if (min > 0) {
                        leftAxis.setAxisMinValue(0);
                    } else {
                        leftAxis.setAxisMinValue(min);
                    }
                    // The data is attached only after the legend and axis range are set, and the
                    // chart becomes visible only here.
                    mChart.setData(data);
                    mChart.setDescription("");
                    mChart.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
