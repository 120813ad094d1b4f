/*
 * Shows the restaurant settings tab: the till point's order printers, the kitchen monitors,
 * whether the till point runs the order and call servers, and whether the sale point shares rooms.
 * onCreateView binds the widgets, adds dividers to both lists and posts loadView. loadView hides
 * both list sections. Then, only when the till point, activation object and sale point are all
 * given, it reads the printers for the till point id and all kitchen monitors from the database.
 * It shows each list as description and IP lines, and reveals a section only if its list has
 * items.
 */
package it.brasabex.mobipos.fragments.admin.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.AdapterBasicString;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.comanda.StpComanda;
import it.brasabex.mobipos.models.comanda.kitchenmonitors.KitchenMonitor;

public class STTabRistorazione extends Fragment {

    private final PuntoCassa pc;
    private final ActivationObject ao;
    private final PuntoVendita pv;
    private RecyclerView stpListKitchen, stpListComande;
    private LinearLayout llKitchenMonitor, llStpComande;
    private TextView postazioneServerComande, postazioneServerChiamate, condivisioneSala;

    /**
     * The no-argument constructor lets the framework recreate the fragment. With everything null,
     * both list sections stay hidden.
     */
    public STTabRistorazione() {
        this(null, null, null);
    }

    public STTabRistorazione(PuntoCassa pc, PuntoVendita pv, ActivationObject ao) {
        this.pc = pc;
        this.ao = ao;
        this.pv = pv;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.set_tab_ristorazione, container, false);

        bindView(convertView);

        // Dividers are added here, once per created view, so repeated loads do not stack them.
        stpListKitchen.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        stpListComande.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        convertView.post(this::loadView);

        return convertView;
    }

    private void loadView() {
        // INVISIBLE keeps the hidden sections' space in the layout, unlike GONE.
        llStpComande.setVisibility(View.INVISIBLE);
        llKitchenMonitor.setVisibility(View.INVISIBLE);

        if (pc != null && ao != null && pv != null) {
            DBHandler handler = DBHandler.getInstance(getContext());
            // Only the printers of this till point are read, while the kitchen monitor query below
            // takes no till point. Example: a printer described Bar with address a shows "Bar -
            // a".
            AdapterBasicString<StpComanda> adapterComande = new AdapterBasicString<>(getContext(), handler.getStpComande(pc.getId()), elem -> {
                return elem.getDescrizione() + " - " + elem.getIpAddress();
            });
            stpListComande.setAdapter(adapterComande);
            // Checks the adapter's item count, so an empty query result keeps the section hidden.
            if (stpListComande.getAdapter().getItemCount() > 0) {
                llStpComande.setVisibility(View.VISIBLE);
            }

            AdapterBasicString<KitchenMonitor> adapterKitchen = new AdapterBasicString<>(getContext(),
                    handler.getKitchenMonitors(), elem -> {
                return elem.getDescrizione() + " - " + elem.getIpAddress();
            });

            stpListKitchen.setAdapter(adapterKitchen);
            if (stpListKitchen.getAdapter().getItemCount() > 0) {
                llKitchenMonitor.setVisibility(View.VISIBLE);
            }

            // Each flag shows the activated text when true and the disabled text when false.
            postazioneServerComande.setText(pc.getServerAndroid() ? R.string.actived : R.string.disabled);
            postazioneServerChiamate.setText(pc.getServerRing() ? R.string.actived : R.string.disabled);
            condivisioneSala.setText(pv.isCondividiSale() ? R.string.actived : R.string.disabled);
        }
    }

    private void bindView(View convertView) {
        stpListKitchen = convertView.findViewById(R.id.stpListKitchen);
        llKitchenMonitor = convertView.findViewById(R.id.llKitchenMonitor);
        condivisioneSala = convertView.findViewById(R.id.condivisioneSala);
        stpListComande = convertView.findViewById(R.id.stpListComande);
        llStpComande = convertView.findViewById(R.id.llStpComande);
        postazioneServerComande = convertView.findViewById(R.id.postazioneServerComande);
        postazioneServerChiamate = convertView.findViewById(R.id.postazioneServerChiamate);
    }
}
