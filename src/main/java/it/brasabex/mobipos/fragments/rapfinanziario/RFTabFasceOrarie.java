/*
 * Shows the report's time-slot totals as a list with dividers and as a filled line chart.
 * onCreateView inflates the layout and keeps the list and the chart. onStart takes
 * RapportoFinanziarioActivity.itemRapporto.getFasceOrarie(), gives it to RFFasciaOrariaAdapter,
 * and adds one point per slot, using its description as the x label and its total as the y value.
 * Unlike the bar-chart tabs, it leaves the axes at the library defaults. The activity's static
 * itemRapporto, dalPeriodo and alPeriodo must be set before onStart.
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
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.RapportoFinanziarioActivity;
import it.brasabex.mobipos.adapters.rapfinanziario.RFFasciaOrariaAdapter;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFFasciaOraria;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class RFTabFasceOrarie extends Fragment {

    //grafici
    private LineChart mChart;

    //lista
    private RecyclerView listViewFasceOrarie;

    //fasce orarie
    private ArrayList<String> xVals;
    /**
     * These are the x labels and line entries, kept in step by a shared index.
     */
    private ArrayList<Entry> yVals;

    //valori minimo e massimo dei totali
    private float min = 0.0f;
    /**
     * These bounds are updated while scanning but are not applied to any axis in this class.
     */
    private float max = 0.0f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching; the fragment manager adds the returned view.
        View mainView = inflater.inflate(R.layout.rftab_fasceorarie, container, false);

        this.listViewFasceOrarie = mainView.findViewById(R.id.listViewFasceOrarie);
        this.mChart = mainView.findViewById(R.id.chart);
        listViewFasceOrarie.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        return mainView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Data is loaded only while the fragment is added and visible.
        if (isVisible() && isAdded()) {
            // A null slot list leaves the list and the chart empty.
            if (RapportoFinanziarioActivity.itemRapporto.getFasceOrarie() != null) {
                RFFasciaOrariaAdapter adapter = new RFFasciaOrariaAdapter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getFasceOrarie());
                this.listViewFasceOrarie.setAdapter(adapter);

                //creo i valori da mostrare sull'asse X (Orari)
                xVals = new ArrayList<>();
                //creo i valori da mostrare sull'asse Y (Totali)
                yVals = new ArrayList<>();

                // i is the x index linking each Entry to the label at the same position in xVals.
                int i = 0;
                for (ItemRFFasciaOraria item : RapportoFinanziarioActivity.itemRapporto.getFasceOrarie()) {
                    xVals.add(item.getDescrizione());

                    if (item.getTotale() < min) {
                        min = item.getTotale();
                    }

                    if (item.getTotale() > max) {
                        max = item.getTotale();
                    }

                    // Each slot's total becomes one point, so point k is drawn above label
                    // xVals[k].
                    yVals.add(new Entry(item.getTotale(), i));
                    i++;
                }

                if (xVals != null && yVals != null) {
                    LineDataSet set;
                    // The legend label shows one period when start and end match ignoring case;
                    // otherwise it shows start, the rf37 string, and end.
                    if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo))
                        set = new LineDataSet(yVals, StringUtils.capitalize(getString(R.string.tabOrario)) + " " + RapportoFinanziarioActivity.dalPeriodo );
                    else
                        set = new LineDataSet(yVals, StringUtils.capitalize(getString(R.string.tabOrario)) + " " + RapportoFinanziarioActivity.dalPeriodo + getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);

                    {
                        // colori formattazioni
                        set.setColor(getResources().getColor(R.color.colorPrimary, getContext().getTheme()));
                        set.setValueTextSize(14f);
                        // The area under the line is filled.
                        set.setDrawFilled(true);

                        // create a data object with the dataset
                        LineData data = new LineData(xVals, set);
                        // set data
                        mChart.animateY(1000, Easing.EasingOption.EaseInBounce);
                        // The Y-direction animation of 1000 ms is set up first, and then the data
                        // is set for it to animate.
                        mChart.setData(data);
                        // An empty description hides the default chart caption.
                        mChart.setDescription("");
                    }
                }
            }
        }
    }
}
