/*
 * Shows the report's aliquote entries as a list with dividers and as a bar chart. onCreateView
 * inflates the layout and keeps the list and the chart. onStart reads
 * RapportoFinanziarioActivity.itemRapporto.getAliquoteIva(), hands that list to
 * RFAliquoteIvaAdapter, and builds one bar per item, using the item's description as the x label
 * and its total as the bar height. The same scan tracks the min and max totals, which set the left
 * axis range. The static itemRapporto, dalPeriodo and alPeriodo must already be set when the
 * fragment starts, since they are read without a null check.
 */
package it.brasabex.mobipos.fragments.rapfinanziario;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import it.brasabex.mobipos.adapters.rapfinanziario.RFAliquoteIvaAdapter;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFAliquoteIva;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class RFTabAliquote extends Fragment {

    //grafici
    private BarChart mChart;

    //liste
    private RecyclerView listViewAliquote;

    //limiti dell'asse Y
    private float min = 0.0f;
    /**
     * These are the Y-axis bounds gathered while scanning totals. Both start at 0, so the range
     * they describe always includes zero.
     */
    private float max = 0.0f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false because the fragment manager adds the
        // returned view to the container itself.
        View mainView = inflater.inflate(R.layout.rftab_aliquote, container, false);
        this.listViewAliquote = mainView.findViewById(R.id.listViewAliquote);
        // This adds a vertical divider between rows of the aliquote list.
        listViewAliquote.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        this.mChart = mainView.findViewById(R.id.chart);

        return mainView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // The views are filled only when the fragment is both added and visible; otherwise the
        // list and chart are left empty.
        if (isVisible() && isAdded()) {
            // A null aliquote list skips both the adapter and the chart, so the chart gets no
            // data.
            if (RapportoFinanziarioActivity.itemRapporto.getAliquoteIva() != null) {
                RFAliquoteIvaAdapter adapter = new RFAliquoteIvaAdapter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getAliquoteIva());
                this.listViewAliquote.setAdapter(adapter);


                //creo i valori da mostrare sull'asse X (Aliquote)
                ArrayList<String> labels = new ArrayList<>();
                //creo i valori da mostrare sull'asse Y (Totali)
                ArrayList<BarEntry> yVals = new ArrayList<>();

                // i is the x index that ties each bar to the label at the same position in labels.
                int i = 0;
                for (ItemRFAliquoteIva item : RapportoFinanziarioActivity.itemRapporto.getAliquoteIva()) {
                    // Each total can only lower min or raise max, so after the loop they bound
                    // every total together with zero.
                    if (item.getTotale() < min) {
                        min = (float) item.getTotale();
                    }

                    if (item.getTotale() > max) {
                        max = (float) item.getTotale();
                    }

                    labels.add(item.getDescrizioneAliquota());
                    // Totals are doubles and are narrowed to float for the chart.
                    yVals.add(new BarEntry((float) item.getTotale(), i));
                    i++;

                }

                BarDataSet set;

                // This builds the dataset label shown in the legend. It uses one period when the
                // start and end match ignoring case; otherwise it uses the start, the rf37 string,
                // and the end.
                if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo))
                    set = new BarDataSet(yVals, StringUtils.capitalize(getString(R.string.tabAliquote)) + " " + RapportoFinanziarioActivity.dalPeriodo );
                else
                    set = new BarDataSet(yVals, StringUtils.capitalize(getString(R.string.tabAliquote)) + " " + RapportoFinanziarioActivity.dalPeriodo + getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);


                {
                    // colori e formattazione
                    set.setColor(getResources().getColor(R.color.colorPrimary, getContext().getTheme()));
                    set.setValueTextSize(14f);
                    // This leaves 15 percent of each bar slot as a gap between bars.
                    set.setBarSpacePercent(15f);


                    ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                    dataSets.add(set); // add the datasets

                    // create a data object with the datasets
                    BarData data = new BarData(labels, dataSets);
                    data.setValueTextSize(14f);

                    // configure left y-axis
                    YAxis leftAxis = mChart.getAxisLeft();
                    leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
                    leftAxis.setValueFormatter(new MyYAxisValueFormatter());
                    // The axis start comes from the min and max set below instead of being forced
                    // to zero.
                    leftAxis.setStartAtZero(false);

                    // Grid lines are dashed, with 10-unit dashes, 10-unit gaps and no phase
                    // offset.
                    leftAxis.enableGridDashedLine(10f, 10f, 0f);

                    // limit lines are drawn behind data (and not on top)
                    leftAxis.setDrawLimitLinesBehindData(true);

                    mChart.getAxisRight().setEnabled(false);
                    // The bars animate along X over 1000 ms with a bouncing ease-in.
                    mChart.animateX(1000, Easing.EasingOption.EaseInBounce);
                    Legend l = mChart.getLegend();
                    l.setForm(Legend.LegendForm.LINE);

                    // set y-axis limit
                    leftAxis.setAxisMaxValue(max + 20);
                    // The top of the axis is max plus 20 units of headroom. The floor is 0 when
                    // min is positive, and min otherwise. For example, totals of -5, 12 and 30
                    // give a top of 50 and a floor of -5.
                    if (min > 0) {
                        leftAxis.setAxisMinValue(0);
                    } else {
                        leftAxis.setAxisMinValue(min);
                    }

                    // set data
                    mChart.setData(data);
                    // An empty description hides the chart's default description text.
                    mChart.setDescription("");
                }
            }
        }

    }
}
