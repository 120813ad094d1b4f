/*
 * Shows the general tab of the financial report. It fills its labels from the static report,
 * filter and period fields on RapportoFinanziarioActivity, and draws a line chart of sales per
 * day. onCreateView inflates the layout, binds every view and writes the currency name into the
 * unit labels. onStart then resets the figures to zero, copies in the report values, draws the
 * chart, and hides the restaurant rows when that module is off. Each active filter then zeroes the
 * figures it affects and shows the matching llNascondi row. The cash total is computed last from
 * what the labels end up showing.
 */
package it.brasabex.mobipos.fragments.rapfinanziario;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.activities.RapportoFinanziarioActivity;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVendutoGiorni;

import static it.brasabex.utilslibrary.Utils.decimalFormat;
import static it.brasabex.utilslibrary.Utils.zeroIfNullOrEmpty;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class RFTabGenerale extends Fragment {

    /**
     * Value labels written in onStart; they are bound in onCreateView, so onStart must run after
     * it.
     */
    private TextView txtEuroReso, txtEuroSconti, txtNumMovimentiReso, txtNumMovimentiSconti,
            txtTotEuroScontrini, txtNumScontrini, txtTotaleMovimenti, txtTotaleCassa, txtTotaleEuroFatture,
            txtNumFatture, txtTotaleAnnulli, txtNumeroAnnulli, txtTotalePezziAnnullati,
            txtTotaleAcconti, txtNumAcconti, txtTotaleMance, txtnumMance, txtTotaleCoperto,
            txtNumCoperto, txtTotaleServizio, txtNumServizio, txtNumScontriniTot;

    /**
     * Read in onStart to decide whether the restaurant rows (cover, service, tips, deposits) are
     * filled or hidden, so it must be non-null by then.
     */
    private ActivationObject ao;

    /**
     * The llNascondi rows start hidden in onStart and are shown by the filter checks that blank
     * their figures; the other four are hidden when the restaurant module is off.
     */
    private LinearLayout linearServizio, linearCoperto, llNascondiFatture, llNascondiTotale,
            llNascondiReso, llNascondiAnnullati, llNascondiSconti, frameAcconti, frameMance;

    /**
     * Running extremes of the daily totals; both start at 0, so min only drops for negative totals
     * and max only rises for positive ones.
     */
    private float min = 0, max = 0;

    private LineChart mChart;

    /**
     * The fragment takes its ActivationObject through the constructor, and the object is not saved
     * in arguments. If the system recreates the fragment with the no-arg constructor, ao is read
     * from the application, as the activity reads it.
     */
    public RFTabGenerale(){
    }

    public RFTabGenerale(ActivationObject ao){
        this.ao = ao;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rftab_generale, container, false);
        if (ao == null)
            ao = MobiPOSApplication.getAo(getContext());

        mChart = view.findViewById(R.id.chart);
        // Kept invisible until onStart has daily data to plot, so an empty period shows no chart.
        mChart.setVisibility(View.INVISIBLE);

        llNascondiFatture = view.findViewById(R.id.llNascondiFatture);
        llNascondiTotale = view.findViewById(R.id.llNascondiTotale);
        llNascondiReso = view.findViewById(R.id.llNascondiReso);
        llNascondiAnnullati = view.findViewById(R.id.llNascondiAnnullati);
        llNascondiSconti = view.findViewById(R.id.llNascondiSconti);
        frameMance = (LinearLayout) view.findViewById(R.id.frameMance);
        frameAcconti = (LinearLayout) view.findViewById(R.id.frameAcconti);
        txtEuroSconti = view.findViewById(R.id.euroSconti);

        txtEuroReso = view.findViewById(R.id.euroReso);
        txtNumMovimentiSconti = view.findViewById(R.id.numMovimentiSconti);
        txtNumMovimentiReso = view.findViewById(R.id.numMovimentiReso);
        txtTotEuroScontrini = view.findViewById(R.id.totEuroScontrini);

        txtNumScontriniTot = view.findViewById(R.id.numScontriniTot);
        txtNumScontrini = view.findViewById(R.id.numScontrini);
        txtTotaleMovimenti = view.findViewById(R.id.totaleMovimenti);
        txtTotaleCassa = view.findViewById(R.id.totaleCassa);
        txtTotaleEuroFatture = view.findViewById(R.id.totaleFatture);

        txtNumFatture = view.findViewById(R.id.numFatture);
        txtTotaleAnnulli = view.findViewById(R.id.totEuroAnnulli);
        txtNumeroAnnulli = view.findViewById(R.id.numScontriniAnnullati);
        txtTotalePezziAnnullati = view.findViewById(R.id.totalePezziAnnullati);
        txtTotaleAcconti = view.findViewById(R.id.totaleEuroAcconti);

        txtNumAcconti = view.findViewById(R.id.numAcconti);
        txtTotaleMance = view.findViewById(R.id.totaleMance);
        txtnumMance = view.findViewById(R.id.numMance);
        txtTotaleCoperto = view.findViewById(R.id.totaleCoperto);
        txtNumCoperto = view.findViewById(R.id.numCoperti);

        txtTotaleServizio = view.findViewById(R.id.totaleServizio);
        txtNumServizio = view.findViewById(R.id.numServizio);
        linearCoperto = view.findViewById(R.id.linearCoperto);
        linearServizio = view.findViewById(R.id.llServizio);

        // Runs on the freshly inflated view, so the currency labels are set once per view creation
        // and not on every start.
        setEuroText(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The figures are filled only while the fragment is attached and visible; otherwise the
        // labels keep whatever the layout or an earlier start left in them.
        if(isVisible() && isAdded()){
            // Zeroes the labels first, so one that no later step writes never shows a value left
            // over from an earlier start.
            txtEuroReso.setText(decimalFormat(0.0));
            txtEuroSconti.setText(decimalFormat(0.0));
            txtNumMovimentiReso.setText(String.valueOf(0));
            txtNumMovimentiSconti.setText(String.valueOf(0));
            txtTotEuroScontrini.setText(decimalFormat(0.0));
            txtNumScontrini.setText(String.valueOf(0));
            txtTotaleMovimenti.setText(decimalFormat(0.0));
            txtTotaleCassa.setText(decimalFormat(0.0));
            txtTotaleEuroFatture.setText(decimalFormat(0.0));
            txtTotaleCoperto.setText(decimalFormat(0.0));
            txtNumCoperto.setText(String.valueOf(0));

            txtTotEuroScontrini.setText(decimalFormat(RapportoFinanziarioActivity.itemRapporto.getItemRFScontrini().getTotaleEuroScontrini()));
            txtNumScontrini.setText(String.valueOf(RapportoFinanziarioActivity.itemRapporto.getItemRFScontrini().getTotaleNumeroScontrini()));
            // Pieces are cast to int before display, so a fractional count such as 3.5 is shown as
            // 3.
            txtNumScontriniTot.setText(String.valueOf((int) RapportoFinanziarioActivity.itemRapporto.getItemRFScontrini().getTotalePezzi()));

            txtTotaleAnnulli.setText(decimalFormat(RapportoFinanziarioActivity.itemRapporto.getItemRFAnnulli().getTotale()));
            txtNumeroAnnulli.setText(String.valueOf(RapportoFinanziarioActivity.itemRapporto.getItemRFAnnulli().getNumero()));
            txtTotalePezziAnnullati.setText(String.valueOf((int) RapportoFinanziarioActivity.itemRapporto.getItemRFAnnulli().getTotalePezzi()));

            /*------ GRAFICO ----- */
            if (RapportoFinanziarioActivity.itemRapporto.getVendutoGiorni() != null && !RapportoFinanziarioActivity.itemRapporto.getVendutoGiorni().isEmpty()) {
                ArrayList<String> xValues = new ArrayList<String>();
                ArrayList<Entry> yValues = new ArrayList<Entry>();
                int i = 0;
                for (ItemRFVendutoGiorni venditaMance : RapportoFinanziarioActivity.itemRapporto.getVendutoGiorni()) {
                    xValues.add(venditaMance.getDescrizione());
                    if (venditaMance.getTotale() < min)
                        min = venditaMance.getTotale();
                    if (venditaMance.getTotale() > max)
                        max = venditaMance.getTotale();

                    // Each entry pairs a day's total with its position i, which is also the index
                    // of its label in xValues, so the two lists stay aligned.
                    yValues.add(new Entry(venditaMance.getTotale(), i));

                    i = i + 1;
                }
                LineDataSet set1;
                // A single-day period gives the label "Venduto <day>"; a range puts the rf37
                // string between the two period values.
                if (RapportoFinanziarioActivity.dalPeriodo.equalsIgnoreCase(RapportoFinanziarioActivity.alPeriodo)) {
                    set1 = new LineDataSet(yValues, StringUtils.capitalize(getString(R.string.venduto))+" " + RapportoFinanziarioActivity.dalPeriodo);
                } else {
                    set1 = new LineDataSet(yValues, StringUtils.capitalize(getString(R.string.venduto))+" " + RapportoFinanziarioActivity.dalPeriodo + getResources().getString(R.string.rf37) + RapportoFinanziarioActivity.alPeriodo);
                }
                set1.setColor(getResources().getColor(R.color.colorPrimary, getContext().getTheme()));
                set1.setValueTextSize(14);
                set1.setDrawFilled(true);

                LineData data = new LineData(xValues, set1);

                // The animation is set before setData, and the chart is shown only once its data
                // is in place.
                mChart.animateY(1000, Easing.EasingOption.EaseInBounce);
                mChart.setData(data);
                mChart.setDescription("");
                mChart.setVisibility(View.VISIBLE);
            }
            /*------ GRAFICO ----- */

            txtNumFatture.setText(String.valueOf(RapportoFinanziarioActivity.itemRapporto.getItemRFFatture().getNumero()));
            txtTotaleEuroFatture.setText(decimalFormat(RapportoFinanziarioActivity.itemRapporto.getItemRFFatture().getTotaleEuro()));

            txtNumMovimentiReso.setText(String.valueOf(RapportoFinanziarioActivity.itemRapporto.getItemRFResi().getTotaleMovimenti()));
            txtEuroReso.setText(decimalFormat(RapportoFinanziarioActivity.itemRapporto.getItemRFResi().getTotaleEuro()));

            txtEuroSconti.setText(decimalFormat(RapportoFinanziarioActivity.itemRapporto.getItemRFScontrini().getTotaleEuroSconti()));
            txtNumMovimentiSconti.setText(String.valueOf(RapportoFinanziarioActivity.itemRapporto.getItemRFScontrini().getTotaleMovimentiSconti()));

            // Every notice row is hidden here, and only the filter checks below show them again.
            llNascondiFatture.setVisibility(View.GONE);
            llNascondiTotale.setVisibility(View.GONE);
            llNascondiReso.setVisibility(View.GONE);
            llNascondiAnnullati.setVisibility(View.GONE);
            llNascondiSconti.setVisibility(View.GONE);

            if (RapportoFinanziarioActivity.itemRapporto.getMovimentiCassa() != null) {
                // The movements total is written only with no waiter and no room filter; otherwise
                // it keeps the zero written earlier.
                if (RapportoFinanziarioActivity.filterRapportoFinanziario.getIdCameriere() == 0 && RapportoFinanziarioActivity.filterRapportoFinanziario.getIdSala() == 0) {
                    txtTotaleMovimenti.setText(decimalFormat(RapportoFinanziarioActivity.itemRapporto.getTotaleMovimentiCassa()));
                }
            }

            // Restaurant figures are filled only when the activation object enables that module;
            // otherwise their rows are hidden and keep the zeros.
            if (ao.isModuloRistorazione()) {
                txtNumCoperto.setText(String.valueOf(RapportoFinanziarioActivity.itemRapporto.getItemRFCoperti().getTotaleNumero()));
                txtTotaleCoperto.setText(decimalFormat(RapportoFinanziarioActivity.itemRapporto.getItemRFCoperti().getTotaleEuro()));
                txtnumMance.setText(String.valueOf(RapportoFinanziarioActivity.itemRapporto.getItemRFMance().getTotaleNumero()));
                txtTotaleMance.setText(decimalFormat(RapportoFinanziarioActivity.itemRapporto.getItemRFMance().getTotaleEuro()));
                txtNumAcconti.setText(String.valueOf(RapportoFinanziarioActivity.itemRapporto.getItemRFAcconti().getTotaleNumero()));
                txtTotaleAcconti.setText(decimalFormat(RapportoFinanziarioActivity.itemRapporto.getItemRFAcconti().getTotaleEuro()));
                txtNumServizio.setText(String.valueOf(RapportoFinanziarioActivity.itemRapporto.getItemRFServizio().getTotaleNumero()));
                txtTotaleServizio.setText(decimalFormat(RapportoFinanziarioActivity.itemRapporto.getItemRFServizio().getTotaleEuro()));
            } else {
                linearCoperto.setVisibility(View.GONE);
                linearServizio.setVisibility(View.GONE);
                frameMance.setVisibility(View.GONE);
                frameAcconti.setVisibility(View.GONE);
            }

            // When the dates were edited, the invoice figures are zeroed and their notice row is
            // shown.
            if (RapportoFinanziarioActivity.filterRapportoFinanziario.dateIsEdit()) {
                llNascondiFatture.setVisibility(View.VISIBLE);
                txtTotaleEuroFatture.setText(decimalFormat(0.0));
                txtTotaleEuroFatture.setText(decimalFormat(0.0));
                txtNumFatture.setText("0");
            }

            // A room filter zeroes the invoice, movement and cash figures and shows the invoice
            // and total notice rows.
            if (RapportoFinanziarioActivity.filterRapportoFinanziario.getIdSala() != 0) {
                llNascondiFatture.setVisibility(View.VISIBLE);
                llNascondiTotale.setVisibility(View.VISIBLE);
                txtTotaleCassa.setText(decimalFormat(0.0));
                txtTotaleMovimenti.setText(decimalFormat(0.0));
                txtNumFatture.setText("0");
                txtTotaleEuroFatture.setText(decimalFormat(0.0));
                txtTotaleEuroFatture.setText(decimalFormat(0.0));
            }

            // A waiter filter zeroes every figure not tied to a waiter, leaving receipts, covers
            // and service, and shows all five notice rows.
            if (RapportoFinanziarioActivity.filterRapportoFinanziario.getIdCameriere() > 0) {
                llNascondiFatture.setVisibility(View.VISIBLE);
                llNascondiTotale.setVisibility(View.VISIBLE);
                llNascondiReso.setVisibility(View.VISIBLE);
                llNascondiAnnullati.setVisibility(View.VISIBLE);
                llNascondiSconti.setVisibility(View.VISIBLE);
                txtTotaleMovimenti.setText(decimalFormat(0.0));
                txtTotaleCassa.setText(decimalFormat(0.0));
                txtNumFatture.setText("0");
                txtTotaleEuroFatture.setText(decimalFormat(0.0));
                txtEuroSconti.setText(decimalFormat(0.0));
                txtNumMovimentiSconti.setText(String.valueOf(0));
                txtEuroReso.setText(decimalFormat(0.0));
                txtNumMovimentiReso.setText(String.valueOf(0));
                txtTotaleAnnulli.setText(decimalFormat(0.0));
                txtNumeroAnnulli.setText(String.valueOf(0));
                txtTotalePezziAnnullati.setText(String.valueOf(0));
                txtnumMance.setText(String.valueOf(0));
                txtTotaleMance.setText(decimalFormat(0.0));
                txtNumAcconti.setText(String.valueOf(0));
                txtTotaleAcconti.setText(decimalFormat(0.0));
            }
            // The cash total is built from the text now in the movements and receipts labels, so
            // it reflects any zeroing by the filters above. With a room filter, movements read 0
            // and the cash total equals the receipts total.
            txtTotaleCassa.setText(decimalFormat(zeroIfNullOrEmpty(txtTotaleMovimenti.getText().toString()) + zeroIfNullOrEmpty(txtTotEuroScontrini.getText().toString())));
        }
    }

    /**
     * Writes the capitalised currency name into the eleven unit labels lb1Euro to lb11Euro of the
     * given view.
     */
    private void setEuroText(View view){
        String valuta = StringUtils.capitalize(DigitUtils.currencyName());

        ((TextView)view.findViewById(R.id.lb1Euro)).setText(valuta);
        ((TextView)view.findViewById(R.id.lb2Euro)).setText(valuta);
        ((TextView)view.findViewById(R.id.lb3Euro)).setText(valuta);
        ((TextView)view.findViewById(R.id.lb4Euro)).setText(valuta);
        ((TextView)view.findViewById(R.id.lb5Euro)).setText(valuta);
        ((TextView)view.findViewById(R.id.lb6Euro)).setText(valuta);
        ((TextView)view.findViewById(R.id.lb7Euro)).setText(valuta);
        ((TextView)view.findViewById(R.id.lb8Euro)).setText(valuta);
        ((TextView)view.findViewById(R.id.lb9Euro)).setText(valuta);
        ((TextView)view.findViewById(R.id.lb10Euro)).setText(valuta);
        ((TextView)view.findViewById(R.id.lb11Euro)).setText(valuta);
    }
}
