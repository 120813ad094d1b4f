/*
 * Fills the general settings tab with the last sale, the cashier, the price list, the sale point,
 * the till point, the country and the device id. It also keeps the row text size choice in a
 * preference. onCreateView binds the widgets, hooks the size spinner so each selection is saved
 * under size_row_text, then posts loadView to run once the view is laid out. loadView restores the
 * spinner from that preference and fills the sale and price list labels when that data exists. The
 * point-of-sale block is filled only when the activation object, sale point and till point are all
 * non-null, and the device id is shown in every case.
 */
package it.brasabex.mobipos.fragments.admin.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.Country;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.filters.FiltroCountry;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import org.apache.commons.lang3.StringUtils;

public class STTabGenerali extends Fragment {

    private final Venban lastVenban;
    private final Cassiere cassiere;
    private final PuntoVendita pv;
    private final PuntoCassa pc;
    private final ActivationObject ao;
    private final Listino listinoSelect;
    private TextView condivisioneConti;
    private TextView gestioneOperatori;
    private TextView vendita;
    private TextView dispositivo;
    private TextView listino, ipPuntoCassa, txtPc, txtPv, operatore;
    private TextView nazione;
    private SpinnerView spnGrandezzaRigo;

    /**
     * The no-argument constructor lets the framework recreate the fragment. With every argument
     * null, loadView fills only the spinner and the device id.
     */
    public STTabGenerali() {
        this(null, null, null, null, null, null);
    }

    public STTabGenerali(Venban lastVenban, Cassiere cassiere,
                         Listino listinoSelect,
                         PuntoCassa pc, PuntoVendita pv,
                         ActivationObject ao) {
        this.lastVenban = lastVenban;
        this.cassiere = cassiere;
        this.listinoSelect = listinoSelect;
        this.pc = pc;
        this.pv = pv;
        this.ao = ao;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.set_tab_generali, container, false);

        bindView(convertView);

        // Stores the spinner position index, not a size value, so the order of the spinner entries
        // decides what each stored number means.
        spnGrandezzaRigo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Utils.SavePreference("size_row_text", position, getContext());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        convertView.post(this::loadView);

        return convertView;
    }

    private void loadView() {

        // The default 0 selects the first entry when no size was ever saved. The cast expects the
        // int position written by the listener above.
        spnGrandezzaRigo.setSelection((int) Utils.LoadPreferences("size_row_text", getContext(), "int", 0));

        // Cleared first so that a missing sale or list shows empty text rather than any text the
        // layout holds.
        vendita.setText("");
        listino.setText("");

        if (listinoSelect != null) {
            listino.setText(listinoSelect.getDescrizione());
        }

        if (lastVenban != null) {//Visualizzo risultati
            // Example: sale number 42 shows "42", then the localized del string, then the sale
            // date in the current date pattern.
            vendita.setText(Utils.emptyStringIfNull(String.valueOf(lastVenban.getNumero())) + getResources().getString(R.string.del) + DateController.getInstance(getContext()).toCurrentPattern(lastVenban.getData()));
        }

        if (ao != null && pv != null && pc != null) {
            operatore.setText(Utils.emptyStringIfNull(cassiere.getNominativo()));
            if (pv.getGestioneOperatori()) {
                // modActivePort is a format string that receives the till point's port for this
                // module.
                gestioneOperatori.setText(getResources().getString(R.string.modActivePort, pc.getPortaGestioneOperatori()));
            } else {
                gestioneOperatori.setText(R.string.disabled);
            }

            if (pv.getCondividiConti()) {
                condivisioneConti.setText(getResources().getString(R.string.modActivePort, pc.getPortaCondivisioneConti()));
            } else {
                condivisioneConti.setText(R.string.disabled);
            }

            txtPv.setText(pv.getDescrizione());

            DBHandler handler = DBHandler.getInstance(getContext());

            // Looks up the country by the sale point's country id, with an empty string as the
            // second filter value.
            Country country = handler.getCountryBy(new FiltroCountry(pv.getCountryId(), ""));
            if (country != null) {
                // Id 0 shows the capitalized none text even when a country row is found for it;
                // when no row is found, the no string is shown.
                nazione.setText(pv.getCountryId() == 0 ? StringUtils.capitalize(getString(R.string.nessuna)) : country.getDescription());
            } else {
                nazione.setText(R.string.no);
            }

            txtPc.setText(pc.getDescrizione());

            ipPuntoCassa.setText(pc.getIpPuntoCassa());
        }
        // This line is outside the null checks, so the device id shows even when no sale or till
        // point was passed.
        dispositivo.setText(Utils.getDeviceId(getContext()));
    }

    private void bindView(View convertView) {
        listino = convertView.findViewById(R.id.listino);
        ipPuntoCassa = convertView.findViewById(R.id.ipPuntoCassa);
        vendita = convertView.findViewById(R.id.vendita);
        txtPc = convertView.findViewById(R.id.pc);
        txtPv = convertView.findViewById(R.id.pv);
        operatore = convertView.findViewById(R.id.operatore);
        nazione = convertView.findViewById(R.id.nation);
        dispositivo = convertView.findViewById(R.id.dispositivo);
        condivisioneConti = convertView.findViewById(R.id.condivisione_conti);
        gestioneOperatori = convertView.findViewById(R.id.gestioneOperatori);
        spnGrandezzaRigo = convertView.findViewById(R.id.spnGrandezzaRigo);
    }
}
