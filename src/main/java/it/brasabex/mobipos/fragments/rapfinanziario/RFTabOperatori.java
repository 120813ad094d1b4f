/*
 * Shows sales per operator in the financial report as a list and a bar chart, for cashiers or for
 * waiters depending on the tab type fixed at construction. onCreateView binds the views. onStart,
 * while the fragment is visible, takes the cashier or waiter sales from the static report item in
 * RapportoFinanziarioActivity, shows the matching header layout and fills the list adapter. Each
 * sale adds a name to xValues and an amount bar to yValues, while min and max widen to cover the
 * amounts. A shared chart block then builds one data set whose legend names the operator kind and
 * the report period.
 */
package it.brasabex.mobipos.fragments.rapfinanziario;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import it.brasabex.mobipos.adapters.rapfinanziario.RFVenCassiereAdapter;
import it.brasabex.mobipos.adapters.rapfinanziario.RFVenditeCameriereAdapter;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaCameriere;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaCassiere;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class RFTabOperatori extends Fragment {

    /**
     * Decides which sales list of the report item the tab reads, which header layout is shown and
     * which label starts the legend.
     */
    public enum OperatoriTabType {
        CASSIERI,
        CAMERIERI
    }

    private RecyclerView listViewOperatori;
    private LinearLayout llRfOperatori, llRfCamerieri;
    private BarChart mChart;
    /**
     * Compared with CASSIERI in onStart; any other value takes the waiter branch.
     */
    private final OperatoriTabType operatoriTabType;
    private ArrayList<String> xValues;
    private ArrayList<BarEntry> yValues;
    /**
     * The operator kind label, read from R.string.operator or R.string.cameriere. It starts the
     * legend and fills the caption in lbVendutoPer.
     */
    private String strChart;
    private TextView lbVendutoPer;
    /**
     * min and max are set to 0 only at construction and are never reset in onStart, so repeated
     * starts can only widen the range. min never rises above 0, and max never falls below 0 or
     * below the largest amount seen in an earlier start.
     */
    private float min = 0;
    private float max = 0;

    /**
     * The system recreates the fragment through this constructor; the report's pager then drops
     * this copy and shows its own tab.
     */
    public RFTabOperatori() {
        this(null);
    }

    /**
     * Fixes the tab type; the no-argument constructor passes null here.
     */
    public RFTabOperatori(OperatoriTabType type) {
        operatoriTabType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.rftab_operatori, container, false);

        listViewOperatori = v.findViewById(R.id.listViewOperatori);
        listViewOperatori.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        llRfOperatori = v.findViewById(R.id.llRFOperatori);
        llRfCamerieri = v.findViewById(R.id.llRFCamerieri);

        lbVendutoPer = v.findViewById(R.id.lbVendutoPer);

        mChart = v.findViewById(R.id.chart);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Nothing is filled unless the fragment is attached and shown.
        if (isVisible() && isAdded()) {

            if (operatoriTabType.equals(OperatoriTabType.CASSIERI)) {
                strChart = getString(R.string.operator);
                // The cashier header is shown and the waiter header hidden; the waiter branch does
                // the reverse.
                llRfOperatori.setVisibility(View.VISIBLE);
                llRfCamerieri.setVisibility(View.GONE);

                if (RapportoFinanziarioActivity.itemRapporto.getVenditaCassieri() != null) {
                    listViewOperatori.setAdapter(new RFVenCassiereAdapter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getVenditaCassieri()));
                    xValues = new ArrayList<>();
                    yValues = new ArrayList<>();

                    int p = 0;
                    for (ItemRFVenditaCassiere c : RapportoFinanziarioActivity.itemRapporto.getVenditaCassieri()) {
                        if (c.getValoreEuro() < min) {
                            min = (float) c.getValoreEuro();
                        }
                        if (c.getValoreEuro() > max) {
                            max = (float) c.getValoreEuro();
                        }
                        xValues.add(c.getNominativo());
                        // p is both the bar's x index and the label's position in xValues, so each
                        // bar stays paired with its operator's name.
                        yValues.add(new BarEntry((float) c.getValoreEuro(), p));
                        p++;
                    }
                }

            } else {
                strChart = getString(R.string.cameriere);
                llRfOperatori.setVisibility(View.GONE);
                llRfCamerieri.setVisibility(View.VISIBLE);

                if (RapportoFinanziarioActivity.itemRapporto.getVenditaCamerieri() != null) {
                    // Same steps as the cashier branch, but with the waiter adapter and the waiter
                    // sales list.
                    listViewOperatori.setAdapter(new RFVenditeCameriereAdapter(getActivity(),
                            RapportoFinanziarioActivity.itemRapporto.getVenditaCamerieri()));
                    xValues = new ArrayList<>();
                    yValues = new ArrayList<>();

                    int p = 0;
                    for (ItemRFVenditaCameriere c : RapportoFinanziarioActivity.itemRapporto.getVenditaCamerieri()) {
                        if (c.getValoreEuro() < min) {
                            min = (float) c.getValoreEuro();
                        }
                        if (c.getValoreEuro() > max) {
                            max = (float) c.getValoreEuro();
                        }
                        xValues.add(c.getNominativo());
                        yValues.add(new BarEntry((float) c.getValoreEuro(), p));
                        p++;
                    }
                }
            }

            // The label is lowercased and then only its first letter is capitalized, so "ABC DEF"
            // becomes "Abc def", before it fills the vendutoFor format.
            lbVendutoPer.setText(getString(R.string.vendutoFor, StringUtils.capitalize(strChart.toLowerCase())));

            // Both lists stay null until some start has read a non-null sales list. Until then the
            // caption is set but no chart is built.
            if (xValues != null && yValues != null) {

                BarDataSet set1;

                // When the start and end periods match, ignoring case, the legend shows one
                // period. Otherwise it joins the start, the rf37 string and the end.
                if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo)) {
                    set1 = new BarDataSet(yValues, strChart + " " + RapportoFinanziarioActivity.dalPeriodo);
                } else {
                    set1 = new BarDataSet(yValues, strChart + " " + RapportoFinanziarioActivity.dalPeriodo + getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);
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
                // Because min is at most 0, the floor is the lowest negative amount or 0. With a
                // top amount of 1000, the axis ends at 1000 + 10 × 15 = 1150.
                if (min > 0) {
                    leftAxis.setAxisMinValue(0);
                } else {
                    leftAxis.setAxisMinValue(min);
                }
                // The data is set only after the legend and both axes are configured, and then the
                // chart is made visible.
                mChart.setData(data);
                mChart.setDescription("");
                mChart.setVisibility(View.VISIBLE);
            }
        }
    }
}
