/*
 * Shows gift card or prepaid card activity in the financial report, chosen by the tab type fixed
 * at construction. It has a per-operator list, two line charts of daily emessi and riscossi
 * amounts, and four totals. onCreateView binds the views and hides both charts. onStart, while the
 * fragment is visible, picks the operator and day lists for the tab type from the static report
 * item in RapportoFinanziarioActivity. A positive cameriere id in the filter empties both shared
 * lists and shows llNascondi. Otherwise the day list is summed into the totals, and the charts are
 * drawn only when there is more than one day.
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
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.RapportoFinanziarioActivity;
import it.brasabex.mobipos.adapters.rapfinanziario.RFVenditaGiftCardCassiereAdapter;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFPayCardGiorni;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFPayCardOperatori;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class RFTabPayCard extends Fragment {

    /**
     * Selects the gift card lists or the prepaid lists of the report item, and the opening words
     * of both chart legends.
     */
    public enum PayCardTabType {
        GIFT_CARD,
        PREPAGATE
    }

    private RecyclerView listViewCassiere;
    private LinearLayout llNascondi;
    private LineChart mChartEmesse;
    private LineChart mCharRiscosse;
    /**
     * These show the summed emessi and riscossi amounts and counts taken from the day list.
     */
    private TextView txtGiftEuroEmessi, txtGiftNumEmessi, txtGiftEuroRiscosse, txtGiftNumRiscossi;
    /**
     * Running sums over the day list. They are reset whenever a day list is present, then filled
     * by the chart loop or from the single day.
     */
    private float totaleEmesso = 0, totaleRiscosso = 0;
    private int totaleNumEmesso = 0, totaleNumRiscosso = 0;
    /**
     * Compared with GIFT_CARD; any other value takes the prepaid lists and the prepagata label.
     */
    private final PayCardTabType payCardTabType;

    /**
     * The system recreates the fragment through this constructor; the report's pager then drops
     * this copy and shows its own tab.
     */
    public RFTabPayCard() {
        this(null);
    }

    public RFTabPayCard(PayCardTabType payCardTabType) {
        this.payCardTabType = payCardTabType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.rftab_giftcard, container, false);

        listViewCassiere = v.findViewById(R.id.listGiftCassieri);
        mChartEmesse = v.findViewById(R.id.chartEmesse);
        // INVISIBLE rather than GONE, so both charts keep their layout space until onStart has
        // data for them.
        mChartEmesse.setVisibility(View.INVISIBLE);
        mCharRiscosse = v.findViewById(R.id.chartRiscosse);
        mCharRiscosse.setVisibility(View.INVISIBLE);
        txtGiftEuroEmessi = v.findViewById(R.id.giftEuroEmessi);
        txtGiftNumEmessi = v.findViewById(R.id.numGiftEmessi);
        txtGiftEuroRiscosse = v.findViewById(R.id.giftEuroRiscosse);
        txtGiftNumRiscossi = v.findViewById(R.id.numGiftRiscosse);
        llNascondi = v.findViewById(R.id.llNascondi);
        listViewCassiere.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Nothing is filled unless the fragment is attached and shown.
        if (isVisible() && isAdded()) {

            ArrayList<ItemRFPayCardOperatori> giftOperatori = null;
            if (payCardTabType.equals(PayCardTabType.GIFT_CARD)) {
                giftOperatori = RapportoFinanziarioActivity.itemRapporto.getItemRFGiftOperatori();
            } else {
                giftOperatori = RapportoFinanziarioActivity.itemRapporto.getItemRFPrepagateOperatori();
            }

            ArrayList<ItemRFPayCardGiorni> giftGiorni = null;

            // This checks the same tab type as the operator choice above, so the operators and the
            // days always come from the same card kind.
            if (payCardTabType.equals(PayCardTabType.GIFT_CARD)) {
                giftGiorni = RapportoFinanziarioActivity.itemRapporto.getItemRFGiftGiorni();
            } else {
                giftGiorni = RapportoFinanziarioActivity.itemRapporto.getItemRFPrepagateGiorni();
            }

            // Hidden first, so that a start without the cameriere filter hides it again after an
            // earlier start had shown it.
            llNascondi.setVisibility(View.GONE);

            // With a positive cameriere id, both lists on the shared report item are cleared in
            // place and llNascondi is shown. The list, the charts and the totals are left as they
            // were.
            if (RapportoFinanziarioActivity.filterRapportoFinanziario.getIdCameriere() > 0) {
                llNascondi.setVisibility(View.VISIBLE);
                if (giftOperatori != null) giftOperatori.clear();
                if (giftGiorni != null) giftGiorni.clear();
            } else {

                // A null operator list leaves any earlier adapter in place.
                if (giftOperatori != null) {
                    listViewCassiere.setAdapter(new RFVenditaGiftCardCassiereAdapter(getActivity(), giftOperatori));
                }

                if (giftGiorni != null) {
                    // totals are recomputed from scratch on every start
                    totaleEmesso = 0;
                    totaleRiscosso = 0;
                    totaleNumEmesso = 0;
                    totaleNumRiscosso = 0;

                    // The charts need at least two days. With 0 or 1 day only the totals are
                    // filled, and the charts are not touched.
                    if (giftGiorni.size() > 1) {

                        // Legend prefix: the fixed gift card text, or for prepaid the prepagata
                        // string lowercased with its first letter capitalized, followed by the
                        // ValEmesse string.
                        String labelEmessi = "";
                        if (payCardTabType.equals(PayCardTabType.GIFT_CARD)) {
                            labelEmessi = "Gift card ";
                        } else {
                            labelEmessi = StringUtils.capitalize(getContext().getString(R.string.prepagata).toLowerCase());
                        }
                        labelEmessi = labelEmessi + " " + getString(R.string.ValEmesse) + " ";
                        // Built the same way with ValRiscoesse. The test is inverted compared with
                        // the emessi label, but it yields the same prefix for each type.
                        String labelRiscossi = "";
                        if (!payCardTabType.equals(PayCardTabType.GIFT_CARD)) {
                            labelRiscossi = StringUtils.capitalize(getContext().getString(R.string.prepagata).toLowerCase());
                        } else {
                            labelRiscossi = "Gift card ";
                        }
                        labelRiscossi = labelRiscossi + " " + getString(R.string.ValRiscoesse) + " ";

                        // One day description per entry. This single list serves as the x labels
                        // of both charts.
                        ArrayList<String> xValEmesse = new ArrayList<>();
                        ArrayList<Entry> yValEmesse = new ArrayList<>();
                        ArrayList<Entry> yValRiscosse = new ArrayList<>();

                        int j = 0;
                        for (ItemRFPayCardGiorni c : giftGiorni) {

                            xValEmesse.add(c.getDescrizione());
                            // Day j becomes point j on both lines, so the third day is x index 2
                            // in each chart.
                            yValEmesse.add(new Entry(c.getTotaleEmessi(), j));
                            yValRiscosse.add(new Entry(c.getTotaleRiscossi(), j));

                            // The same pass sums the totals: two days with 10 and 15 emessi leave
                            // totaleEmesso at 25.
                            totaleEmesso += c.getTotaleEmessi();
                            totaleNumEmesso += c.getNumScontriniEmessi();
                            totaleRiscosso += c.getTotaleRiscossi();
                            totaleNumRiscosso += c.getNumScontriniRiscossi();

                            j++;
                        }

                        LineDataSet set1;
                        // When the start and end periods match, ignoring case, the legend carries
                        // one period. Otherwise it joins the start, the rf37 string and the end.
                        // The same rule applies to set2.
                        if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo)) {
                            set1 = new LineDataSet(yValEmesse, labelEmessi + RapportoFinanziarioActivity.dalPeriodo);
                        } else {
                            set1 = new LineDataSet(yValEmesse, labelEmessi + RapportoFinanziarioActivity.dalPeriodo
                                    + getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);
                        }

                        LineDataSet set2;
                        if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo)) {
                            set2 = new LineDataSet(yValRiscosse, labelRiscossi + RapportoFinanziarioActivity.dalPeriodo);
                        } else {
                            set2 = new LineDataSet(yValRiscosse, labelRiscossi + RapportoFinanziarioActivity.dalPeriodo
                                    + getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);
                        }

                        set1.setColor(getResources().getColor(R.color.colorPrimary, getContext().getTheme()));
                        set1.setValueTextSize(10f);
                        set1.setDrawFilled(true);

                        // Both lines use the primary color with a filled area, so they differ only
                        // by chart and legend.
                        set2.setColor(getResources().getColor(R.color.colorPrimary, getContext().getTheme()));
                        set2.setValueTextSize(10f);
                        set2.setDrawFilled(true);

                        LineData dataEm = new LineData(xValEmesse, set1);
                        // The two LineData objects share the day labels, but each holds one data
                        // set, one for each chart.
                        LineData dataRis = new LineData(xValEmesse, set2);

                        // Each chart is animated, given its data, cleared of description text and
                        // made visible, which undoes the INVISIBLE set in onCreateView.
                        mCharRiscosse.animateY(1000, Easing.EasingOption.EaseInCirc);
                        mCharRiscosse.setData(dataRis);
                        mCharRiscosse.setDescription("");
                        mCharRiscosse.setVisibility(View.VISIBLE);

                        mChartEmesse.animateY(1000, Easing.EasingOption.EaseInCirc);
                        mChartEmesse.setData(dataEm);
                        mChartEmesse.setDescription("");
                        mChartEmesse.setVisibility(View.VISIBLE);
                    } else {
                        // An empty day list leaves every total at 0. Since the totals were just
                        // reset, adding the single day works as plain assignment.
                        if (!giftGiorni.isEmpty()) {
                            totaleEmesso += giftGiorni.get(0).getTotaleEmessi();
                            totaleNumEmesso += giftGiorni.get(0).getNumScontriniEmessi();
                            totaleRiscosso += giftGiorni.get(0).getTotaleRiscossi();
                            totaleNumRiscosso += giftGiorni.get(0).getNumScontriniRiscossi();
                        }
                    }

                    // Amounts pass through Utils.decimalFormat and counts are shown as plain
                    // integers. These views are written for 0, 1 or more days alike.
                    txtGiftEuroEmessi.setText(Utils.decimalFormat(totaleEmesso));
                    txtGiftNumEmessi.setText(String.valueOf(totaleNumEmesso));
                    txtGiftEuroRiscosse.setText(Utils.decimalFormat(totaleRiscosso));
                    txtGiftNumRiscossi.setText(String.valueOf(totaleNumRiscosso));
                }
            }

        }
    }
}
