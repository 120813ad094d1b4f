/*
 * Shows the report's fidelity card totals as a list and a bar chart, but only when the report
 * filter has no waiter id above zero. onCreateView inflates the layout, keeps the list, hides the
 * chart, and keeps llNascondiFidelity. When onStart finds no such filter, it hides
 * llNascondiFidelity, passes itemRapporto.getItemRFFidelityCard() to RFFidelityCardAdapter, and
 * builds one bar per card, with the card as the x label and its total as the height. The min and
 * max totals then set the axis range, and the chart is shown. It reads the static itemRapporto,
 * filterRapportoFinanziario, dalPeriodo and alPeriodo of RapportoFinanziarioActivity, which must
 * be set first.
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
import it.brasabex.mobipos.adapters.rapfinanziario.RFFidelityCardAdapter;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFFidelityCard;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class RFTabFidelityCard extends Fragment {

    //grafici
    private BarChart chart;

    //liste
    private RecyclerView listView;

    //fidelity card
    private ArrayList<String> xValues;
    /**
     * These are the x labels and bar entries, index-aligned so label k names bar k.
     */
    private ArrayList<BarEntry> yValues;

    //limiti dell'asse Y
    private float min = 0.0f;
    /**
     * These are the Y-axis bounds. Both start at 0, so the range always contains zero.
     */
    private float max = 0.0f;

    //layout
    private LinearLayout llNascondiFidelity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rftab_fidelity, container, false);

        // This adds a vertical divider between rows of the cards list.
        listView = v.findViewById(R.id.listView);
        listView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        this.chart = v.findViewById(R.id.chart);
        // The chart starts hidden and becomes visible only once data has been set in onStart.
        this.chart.setVisibility(View.INVISIBLE);

        llNascondiFidelity = v.findViewById(R.id.llNascondiFidelity);

        return v;
    }


    @Override
    public void onStart() {
        super.onStart();
        // i dati fidelity si mostrano solo senza filtro per cameriere
        if (isVisible() && isAdded() && RapportoFinanziarioActivity.filterRapportoFinanziario.getIdCameriere() <= 0) {
            // With no waiter filter, llNascondiFidelity is removed from layout. Under a waiter
            // filter, it stays as inflated and the chart stays hidden.
            llNascondiFidelity.setVisibility(View.GONE);
            // A null card list skips the adapter and leaves the chart hidden.
            if (RapportoFinanziarioActivity.itemRapporto.getItemRFFidelityCard() != null) {
                RFFidelityCardAdapter adapter = new RFFidelityCardAdapter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getItemRFFidelityCard());
                this.listView.setAdapter(adapter);

                //creo i valori da mostrare sull'asse X (Fidelity card)
                this.xValues = new ArrayList<>();
                //creo i valori da mostrare sull'asse Y (Totali)
                this.yValues = new ArrayList<>();

                // i is the x index that matches each bar to the label at the same position in
                // xValues.
                int i = 0;
                for (ItemRFFidelityCard item : RapportoFinanziarioActivity.itemRapporto.getItemRFFidelityCard()) {
                    // Totals below min or above max widen the bounds used for the axis.
                    if (item.getTotale() < min) {
                        min = item.getTotale();
                    }

                    if (item.getTotale() > max) {
                        max = item.getTotale();
                    }

                    xValues.add(item.getFidelityCard());
                    yValues.add(new BarEntry(item.getTotale(), i));
                    i++;

                }

                if (xValues != null && yValues != null) {
                    BarDataSet set;
                    // The legend label uses one period when start and end are equal ignoring case;
                    // otherwise it joins start, the rf37 string, and end.
                    if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo))
                        set = new BarDataSet(yValues, StringUtils.capitalize(getString(R.string.tabFidelity)) + " " + RapportoFinanziarioActivity.dalPeriodo);
                    else
                        set = new BarDataSet(yValues, StringUtils.capitalize(getString(R.string.tabFidelity)) + " " + RapportoFinanziarioActivity.dalPeriodo + getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);

                    // colori e formattazione
                    set.setColor(getResources().getColor(R.color.colorPrimary, getContext().getTheme()));
                    set.setValueTextSize(14f);
                    // This leaves 15 percent of each bar slot as a gap.
                    set.setBarSpacePercent(15f);


                    ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                    dataSets.add(set); // add the datasets

                    // create a data object with the datasets
                    BarData data = new BarData(xValues, dataSets);
                    data.setValueTextSize(14f);

                    // configure left y-axis
                    YAxis leftAxis = chart.getAxisLeft();
                    // Existing limit lines are cleared so that repeated starts do not pile them
                    // up.
                    leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
                    leftAxis.setValueFormatter(new MyYAxisValueFormatter());
                    // The zero start is disabled because the explicit min and max below set the
                    // range.
                    leftAxis.setStartAtZero(false);

                    leftAxis.enableGridDashedLine(10f, 10f, 0f);

                    // limit lines are drawn behind data (and not on top)
                    leftAxis.setDrawLimitLinesBehindData(true);

                    chart.getAxisRight().setEnabled(false);
                    // The bars animate along X for 1000 ms with a bouncing ease-in.
                    chart.animateX(1000, Easing.EasingOption.EaseInBounce);
                    Legend l = chart.getLegend();
                    l.setForm(Legend.LegendForm.LINE);

                    // set y-axis limit
                    leftAxis.setAxisMaxValue(max + 20);
                    // The top is max plus 20 units. The floor is 0 when min is positive, otherwise
                    // min. For example, totals of 15 and 90 give a range of 0 to 110.
                    if (min > 0) {
                        leftAxis.setAxisMinValue(0);
                    } else {
                        leftAxis.setAxisMinValue(min);
                    }

                    chart.setData(data);
                    chart.setDescription("");
                    // The chart becomes visible only here, after its data and axis range are in
                    // place.
                    chart.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
