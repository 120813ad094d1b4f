/*
 * Shows the restaurant section of the financial report as a list and a bar chart of the item
 * totals in RapportoFinanziarioActivity.itemRapporto. The point of sale and cashier passed to the
 * constructor select which rooms onStart loads from DBHandler. That room list feeds both the
 * adapter and the bar labels. The chart is rebuilt on every start, reusing the label and value
 * lists created with the view.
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
import it.brasabex.mobipos.adapters.rapfinanziario.RFRistorazioneAdapter;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFRistorazione;
import it.brasabex.mobipos.models.users.Cassiere;

import java.util.ArrayList;

public class RFTabRistorazione extends Fragment {

    private BarChart mChart;
    private RecyclerView listView;
    private ArrayList<String> xValues;
    private ArrayList<BarEntry> yValues;
    /**
     * Point of sale and cashier used to load the rooms in onStart; both are null when the no-arg
     * constructor is used.
     */
    private final PuntoVendita pv;
    private final Cassiere cassiere;

    /**
     * Lowest and highest totals; they start at 0, are not reset between starts, and set the axis
     * range.
     */
    private float min = 0, max = 0;

    /**
     * The system recreates the fragment through this constructor; the report's pager then drops
     * this copy and shows its own tab.
     */
    public RFTabRistorazione(){
        this(null, null);
    }

    public RFTabRistorazione(PuntoVendita pv, Cassiere cassiere){
        this.pv = pv;
        this.cassiere = cassiere;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the view for this fragment
        View rootView = inflater.inflate(R.layout.rftab_ristorazione, container, false);
        listView = rootView.findViewById(R.id.listView);
        listView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mChart = rootView.findViewById(R.id.chart);
        // These lists are created once per view and cleared in onStart, so the same lists back
        // each rebuilt chart.
        xValues = new ArrayList<>();
        yValues = new ArrayList<>();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(this.isVisible() && isAdded()){
            if(RapportoFinanziarioActivity.itemRapporto.getItemRFRistorazione() != null){
                // Loads the rooms for this point of sale and cashier; the list goes to the adapter
                // and to each item's getDescrizione to name the bars.
                DBHandler dbh = DBHandler.getInstance(getContext());
                ArrayList<Sala> listSala = dbh.getAllSale(pv.getId(), cassiere);
                RFRistorazioneAdapter mostSalesProductsAdapter = new RFRistorazioneAdapter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getItemRFRistorazione(), listSala);
                listView.setAdapter(mostSalesProductsAdapter);

                // drop the entries of a previous start so bars are not duplicated
                xValues.clear();
                yValues.clear();
                int pos = 0;
                // Adds one bar per item at consecutive positions, each labelled with the item's
                // description resolved against the loaded rooms.
                for(ItemRFRistorazione item : RapportoFinanziarioActivity.itemRapporto.getItemRFRistorazione()){
                    xValues.add(item.getDescrizione(getContext(), listSala));

                    if (item.getTotale() < min)
                        min = item.getTotale();

                    if (item.getTotale() > max)
                        max = item.getTotale();

                    yValues.add(new BarEntry(item.getTotale(), pos));

                    pos++;
                }

                if(xValues != null && yValues != null){
                    BarDataSet bardataset;
                    // When the start and end periods match, the label names a single period;
                    // otherwise it joins the start period, the rf37 string and the end period.
                    if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo)) {
                        bardataset = new BarDataSet(yValues, getString(R.string.venduto) + " " + RapportoFinanziarioActivity.dalPeriodo);
                    } else {
                        bardataset = new BarDataSet(yValues, getString(R.string.venduto) + " " + RapportoFinanziarioActivity.dalPeriodo + getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);
                    }
                    bardataset.setColor(getResources().getColor(R.color.colorPrimary, getContext().getTheme()));
                    bardataset.setValueTextSize(10);
                    bardataset.setBarSpacePercent(15);

                    ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                    dataSets.add(bardataset);

                    BarData data = new BarData(xValues, dataSets);
                    data.setValueTextSize(10);

                    com.github.mikephil.charting.components.YAxis leftAxis = mChart.getAxisLeft();
                    leftAxis.removeAllLimitLines();
                    leftAxis.setValueFormatter(new MyYAxisValueFormatter());
                    leftAxis.setStartAtZero(false);
                    leftAxis.enableGridDashedLine(10f, 10f, 0);
                    leftAxis.setDrawLimitLinesBehindData(true);
                    mChart.getAxisRight().setEnabled(false);
                    mChart.animateX(1000, Easing.EasingOption.EaseInBounce);
                    Legend l = mChart.getLegend();
                    l.setForm(Legend.LegendForm.LINE);

                    // Headroom is 15 percent of the tallest total, so a max of 400 gives an axis
                    // top of 460; with max still at 0 the top stays at 0.
                    leftAxis.setAxisMaxValue(max + ((max / 100f) * 15f));

                    // Because min starts at 0 and only drops, the floor is 0 unless some total is
                    // negative; totals of -12 and 50 give a floor of -12.
                    if(min > 0){
                        leftAxis.setAxisMinValue(0);
                    }else{
                        leftAxis.setAxisMinValue(min);
                    }
                    mChart.setData(data);
                    mChart.setDescription("");
                    mChart.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
