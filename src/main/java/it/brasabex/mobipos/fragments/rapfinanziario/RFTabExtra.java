/*
 * Shows the report's extra sales as a list with dividers and as a bar chart. onCreateView inflates
 * the layout and keeps the chart and the list. onStart reads
 * RapportoFinanziarioActivity.itemRapporto.getVenditaExtra(), passes it to RFExtraAdapter, and
 * turns each entry into a bar, with its description as the x label and getValoreEuro() as the
 * height. While building the bars it tracks the lowest and highest values, which then fix the left
 * axis range. It depends on the activity's static itemRapporto, dalPeriodo and alPeriodo being set
 * before onStart runs.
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
import it.brasabex.mobipos.adapters.rapfinanziario.RFExtraAdapter;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaExtra;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class RFTabExtra extends Fragment {

    //grafici
    private BarChart charVarIngr;

    //liste
    private RecyclerView listViewVarIngr;

    //extra
    private ArrayList<String> xValues;
    /**
     * These hold the x labels and bar entries built in onStart. They are kept index-aligned, so
     * label k names bar k.
     */
    private ArrayList<BarEntry> yValues;

    //limiti dell'asse Y
    private float min = 0.0f;
    /**
     * These are the Y-axis bounds. Both start at 0, so the scanned range always includes zero.
     */
    private float max = 0.0f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated unattached; the fragment manager attaches the returned view.
        View v = inflater.inflate(R.layout.rftab_extra, container, false);

        this.charVarIngr = v.findViewById(R.id.charVarIngr);
        this.listViewVarIngr = v.findViewById(R.id.listViewVarIngr);
        // This draws a vertical divider between rows of the extras list.
        listViewVarIngr.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        return v;
    }


    @Override
    public void onStart() {
        super.onStart();
        // The list and chart are filled only while the fragment is added and visible.
        if (isVisible() && isAdded()) {
            // A null extras list leaves both the list and the chart without data.
            if (RapportoFinanziarioActivity.itemRapporto.getVenditaExtra() != null) {
                RFExtraAdapter adapter = new RFExtraAdapter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getVenditaExtra());
                this.listViewVarIngr.setAdapter(adapter);

                //creo i valori da mostrare sull'asse X (Descrizioni)
                this.xValues = new ArrayList<>();
                //creo i valori da mostrare sull'asse Y (Valori)
                this.yValues = new ArrayList<>();

                // i is the x index each BarEntry uses to line up with the label at the same
                // position in xValues.
                int i = 0;
                for (ItemRFVenditaExtra extra : RapportoFinanziarioActivity.itemRapporto.getVenditaExtra()) {
                    // Values below the current min or above the current max widen the bounds. Each
                    // value is cast from double to float.
                    if (extra.getValoreEuro() < min) {
                        min = (float) extra.getValoreEuro();
                    }

                    if (extra.getValoreEuro() > max) {
                        max = (float) extra.getValoreEuro();
                    }

                    xValues.add(extra.getDescrizione());
                    yValues.add(new BarEntry((float) extra.getValoreEuro(), i));
                    i++;
                }

                if (this.xValues != null && this.yValues != null) {
                    BarDataSet set;

                    // The legend label uses one period when the start and end are equal ignoring
                    // case; otherwise it joins start, the rf37 string, and end.
                    if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo))
                        set = new BarDataSet(yValues, StringUtils.capitalize(getString(R.string.varIngredientiVendute)) + " " + RapportoFinanziarioActivity.dalPeriodo);
                    else
                        set = new BarDataSet(yValues, StringUtils.capitalize(getString(R.string.varIngredientiVendute)) + " " + RapportoFinanziarioActivity.dalPeriodo + getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);


                    {
                        // colori e formattazione
                        set.setColor(getResources().getColor(R.color.colorPrimary, getContext().getTheme()));
                        set.setValueTextSize(14f);
                        // This reserves 15 percent of each bar slot as space between bars.
                        set.setBarSpacePercent(15f);


                        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                        dataSets.add(set); // add the datasets

                        // create a data object with the datasets
                        BarData data = new BarData(xValues, dataSets);
                        data.setValueTextSize(14f);

                        // configure left y-axis
                        YAxis leftAxis = charVarIngr.getAxisLeft();
                        // Existing limit lines are cleared so that repeated starts do not stack
                        // them.
                        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
                        leftAxis.setValueFormatter(new MyYAxisValueFormatter());
                        // The automatic zero start is turned off because explicit min and max
                        // values are applied below.
                        leftAxis.setStartAtZero(false);

                        leftAxis.enableGridDashedLine(10f, 10f, 0f);

                        // limit lines are drawn behind data (and not on top)
                        leftAxis.setDrawLimitLinesBehindData(true);

                        charVarIngr.getAxisRight().setEnabled(false);
                        // The bars animate along X for 1000 ms with a bouncing ease-in.
                        charVarIngr.animateX(1000, Easing.EasingOption.EaseInBounce);
                        Legend l = charVarIngr.getLegend();
                        l.setForm(Legend.LegendForm.LINE);

                        // set y-axis limit
                        leftAxis.setAxisMaxValue(max + 20);
                        // The axis top is max plus 20 units. The floor is 0 for a positive min, or
                        // min itself otherwise. For example, values of -8, 3 and 40 give a range
                        // of -8 to 60.
                        if (min > 0) {
                            leftAxis.setAxisMinValue(0);
                        } else {
                            leftAxis.setAxisMinValue(min);
                        }

                        // set data
                        charVarIngr.setData(data);
                        // An empty description suppresses the chart's default caption.
                        charVarIngr.setDescription("");
                        // The chart is made visible only after its data is set.
                        charVarIngr.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
