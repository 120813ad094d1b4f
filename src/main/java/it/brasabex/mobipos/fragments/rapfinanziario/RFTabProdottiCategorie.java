/*
 * Shows the category and product sales of the financial report held in the static fields of
 * RapportoFinanziarioActivity, each as a list plus a bar chart. onStart builds the category list
 * and chart, turning each category and its subcategories into consecutive bars, then calls
 * reloadProduct for the product side. Selecting a category stores its category and subcategory ids
 * as the report's filter and calls reloadProduct again, which rebuilds the product list and chart
 * from the filtered products. The clear button resets the filter ids to 0 and reloads. Both charts
 * read their axis range from the same min and max fields.
 */
package it.brasabex.mobipos.fragments.rapfinanziario;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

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
import it.brasabex.mobipos.adapters.rapfinanziario.RFCategorieAdapter;
import it.brasabex.mobipos.adapters.rapfinanziario.RFProdottiAdapter;
import it.brasabex.mobipos.models.ItemListExpadable;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFCategorie;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFProdotti;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class RFTabProdottiCategorie extends Fragment {

    private ImageButton btClearFilter;
    private RecyclerView listViewCategorie, listViewProdotti;
    private BarChart chartCategorie, chartProdotti;
    /**
     * Bar labels and bar values are built in matching order, so label i names the bar at position
     * i; both are replaced with new lists each time a chart is built.
     */
    private ArrayList<String> xValues;
    private ArrayList<BarEntry> yValues;

    /**
     * Lowest and highest totals seen so far; they start at 0, only ever widen, and are shared by
     * both charts, so the product axis also spans the category totals and the totals from earlier
     * filters.
     */
    private float min = 0, max = 0;
    /**
     * The category adapter is kept in a field so the selection callback and the clear button can
     * read and reset its selected row.
     */
    private RFCategorieAdapter mostSalesProductsAdapter;

    public RFTabProdottiCategorie(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the view for this fragment
        View rootView = inflater.inflate(R.layout.rftab_prodotti, container, false);

        listViewCategorie = rootView.findViewById(R.id.listViewCategorie);
        listViewProdotti = rootView.findViewById(R.id.listViewProdotti);
        chartCategorie = rootView.findViewById(R.id.chartCategorie);
        chartProdotti = rootView.findViewById(R.id.chartProdotti);
        btClearFilter = rootView.findViewById(R.id.btClearFilter);

        listViewCategorie.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        listViewProdotti.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        // Both charts stay hidden until data has been set on them.
        chartProdotti.setVisibility(View.INVISIBLE);
        chartCategorie.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lists and charts are built only while the fragment is added and visible.
        if(this.isVisible() && isAdded()){
            if(RapportoFinanziarioActivity.itemRapporto.getItemRFCategorie() != null){
                // Selecting a row in the category list stores that row's category and subcategory
                // ids as the report's filter and rebuilds the product side from the filtered
                // products.
                mostSalesProductsAdapter = new RFCategorieAdapter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getItemRFCategorie(), (param) -> {

                    ItemRFCategorie itemSelected = mostSalesProductsAdapter.getItemSelected();
                    RapportoFinanziarioActivity.itemRapporto.setIdCatFilter(itemSelected.getIdCat(), itemSelected.getIdSottoCat());
                    reloadProduct();

                    return false;
                });
                listViewCategorie.setAdapter(mostSalesProductsAdapter);

                // Flattens the expandable list so each category gets a bar followed by one bar per
                // subcategory, at consecutive positions; a category with two subcategories
                // followed by a category with none yields positions 0, 1, 2 and 3.
                int pos = 0;
                xValues = new ArrayList<>();
                yValues = new ArrayList<>();
                for(ItemListExpadable<ItemRFCategorie, ItemRFCategorie> item : RapportoFinanziarioActivity.itemRapporto.getItemRFCategorie()){
                    if (item.getMainItem().getTotale() < min) {
                        min = (float) item.getMainItem().getTotale();
                    }

                    if (item.getMainItem().getTotale() > max) {
                        max = (float) item.getMainItem().getTotale();
                    }

                    xValues.add(item.getMainItem().getDescrizione());
                    yValues.add(new BarEntry( (float) item.getMainItem().getTotale(), pos));
                    pos++;

                    for(ItemRFCategorie itemChild : item.getListOfItem()) {
                        if (itemChild.getTotale() < min) {
                            min = (float) itemChild.getTotale();
                        }

                        if (itemChild.getTotale() > max) {
                            max = (float) itemChild.getTotale();
                        }

                        xValues.add(itemChild.getDescrizione());
                        yValues.add(new BarEntry((float) itemChild.getTotale(), pos));
                        pos++;
                    }
                }

                if(xValues != null && yValues != null){
                    BarDataSet bardataset;
                    // When the start and end periods match, the data set label names a single
                    // period; otherwise the label joins the start period, the rf37 string and the
                    // end period.
                    if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo)) {
                        bardataset = new BarDataSet(yValues, StringUtils.capitalize(getString(R.string.categorieVendute)) + " " + RapportoFinanziarioActivity.dalPeriodo);
                    } else {
                        bardataset = new BarDataSet(yValues, StringUtils.capitalize(getString(R.string.categorieVendute)) + " " + RapportoFinanziarioActivity.dalPeriodo + getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);
                    }
                    bardataset.setColor(getResources().getColor(R.color.colorPrimary, getContext().getTheme()));
                    bardataset.setValueTextSize(14);
                    bardataset.setBarSpacePercent(15);

                    ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                    dataSets.add(bardataset);

                    BarData data = new BarData(xValues, dataSets);

                    data.setValueTextSize(14);

                    com.github.mikephil.charting.components.YAxis leftAxis = chartCategorie.getAxisLeft();

                    leftAxis.removeAllLimitLines();
                    leftAxis.setValueFormatter(new MyYAxisValueFormatter());
                    leftAxis.setStartAtZero(false);
                    leftAxis.enableGridDashedLine(10f, 10f, 0);
                    leftAxis.setDrawLimitLinesBehindData(true);

                    chartCategorie.getAxisRight().setEnabled(false);

                    chartCategorie.animateX(1000, Easing.EasingOption.EaseInBounce);

                    Legend l = chartCategorie.getLegend();
                    l.setForm(Legend.LegendForm.LINE);

                    // Leaves 20 units of headroom above the tallest bar; a max of 180 puts the
                    // axis top at 200.
                    leftAxis.setAxisMaxValue(max + 20);

                    // Because min starts at 0 and only drops, the floor is 0 unless some total is
                    // negative; totals of -5 and 30 give a floor of -5.
                    if(min > 0){
                        leftAxis.setAxisMinValue(0);
                    }else{
                        leftAxis.setAxisMinValue(min);
                    }
                    chartCategorie.setData(data);
                    chartCategorie.setDescription("");
                    chartCategorie.setVisibility(View.VISIBLE);
                }

                // Clearing sets the adapter selection to -1 and both filter ids to 0, then reloads
                // the product side, which also hides this button again.
                btClearFilter.setOnClickListener((view) -> {
                    mostSalesProductsAdapter.setSelected(-1);
                    RapportoFinanziarioActivity.itemRapporto.setIdCatFilter(0, 0);
                    reloadProduct();
                });
            }

            // Runs even when the report has no categories, so the product side and the clear
            // button are set up on every start.
            reloadProduct();
        }
    }

    /**
     * Rebuilds the product list and chart from the report's products filtered by the current
     * category. The clear button is shown only while the category filter id is not 0.
     */
    private void reloadProduct(){
        btClearFilter.setVisibility(RapportoFinanziarioActivity.itemRapporto.getIdCatFilter() == 0 ? View.INVISIBLE : View.VISIBLE);

        if(RapportoFinanziarioActivity.itemRapporto.getRfProdottiFilteredByCat() != null){
            // This local adapter shadows the field, so the field still holds the category adapter
            // that the selection callback reads.
            RFProdottiAdapter mostSalesProductsAdapter = new RFProdottiAdapter(getActivity(), RapportoFinanziarioActivity.itemRapporto.getRfProdottiFilteredByCat());
            listViewProdotti.setAdapter(mostSalesProductsAdapter);

            xValues = new ArrayList<>();
            yValues = new ArrayList<>();
            int pos = 0;
            // Adds one bar per product, labelled with its code; min and max keep widening from the
            // values left by the category chart and by earlier reloads.
            for(ItemRFProdotti item : RapportoFinanziarioActivity.itemRapporto.getRfProdottiFilteredByCat()){
                if (item.getTotale() < min) {
                    min = (float) item.getTotale();
                }

                if (item.getTotale() > max) {
                    max = (float) item.getTotale();
                }

                xValues.add(item.getCodice());
                yValues.add(new BarEntry((float) item.getTotale(), pos));
                pos++;
            }

            if(xValues != null && yValues != null){
                BarDataSet bardataset;
                if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo)) {
                    bardataset = new BarDataSet(yValues, StringUtils.capitalize(getString(R.string.prodVenduti)) + " " + RapportoFinanziarioActivity.dalPeriodo);
                } else {
                    bardataset = new BarDataSet(yValues, StringUtils.capitalize(getString(R.string.prodVenduti)) + " " + RapportoFinanziarioActivity.dalPeriodo + getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);
                }
                bardataset.setColor(getResources().getColor(R.color.colorPrimary, getContext().getTheme()));
                bardataset.setValueTextSize(14);
                bardataset.setBarSpacePercent(15);

                ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(bardataset);

                BarData data = new BarData(xValues, dataSets);

                data.setValueTextSize(14);

                com.github.mikephil.charting.components.YAxis leftAxis = chartProdotti.getAxisLeft();

                leftAxis.removeAllLimitLines();
                leftAxis.setValueFormatter(new MyYAxisValueFormatter());
                leftAxis.setStartAtZero(false);
                leftAxis.enableGridDashedLine(10f, 10f, 0);
                leftAxis.setDrawLimitLinesBehindData(true);

                chartProdotti.getAxisRight().setEnabled(false);

                chartProdotti.animateX(1000, Easing.EasingOption.EaseInBounce);

                Legend l = chartProdotti.getLegend();
                l.setForm(Legend.LegendForm.LINE);

                // Uses the same 20-unit headroom and floor rule as the category chart, applied to
                // the shared min and max.
                leftAxis.setAxisMaxValue(max + 20);

                if(min > 0){
                    leftAxis.setAxisMinValue(0);
                }else{
                    leftAxis.setAxisMinValue(min);
                }
                chartProdotti.setData(data);
                chartProdotti.setDescription("");
                chartProdotti.setVisibility(View.VISIBLE);
            }
        }
    }
}
