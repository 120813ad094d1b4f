/*
 * Shows the delivery-order printing settings of a till point in the platforms tab. onCreateView
 * binds the widgets and posts loadView. loadView hides the printer rows and the IP label and sets
 * the printer text to none. It fills them only when the till point, sale point and activation
 * object are all given. The print mode row appears when both the sale point's e-store flag and the
 * activation's e-store module are on. The printer row also needs a print mode other than 0 and a
 * configured printer model.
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

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.model.ModelPrinter;

import org.apache.commons.lang3.StringUtils;

public class STTabPiattaforme extends Fragment {

    private final PuntoCassa pc;
    private final PuntoVendita pv;
    private final ActivationObject ao;
    private LinearLayout llStampanteDelivery, llTipoStampaDelivery;
    private TextView stampanteDelivery, tipoStampaDelivery, stampanteDeliveryIP;

    /**
     * The no-argument constructor lets the framework recreate the fragment; with everything null,
     * only the none defaults are shown.
     */
    public STTabPiattaforme() {
        this(null, null, null);
    }

    public STTabPiattaforme(PuntoCassa pc, PuntoVendita pv, ActivationObject ao) {
        this.pc = pc;
        this.pv = pv;
        this.ao = ao;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.set_tab_piattaforme, container, false);

        bindView(convertView);

        convertView.post(this::loadView);

        return convertView;
    }

    private void loadView() {

        llStampanteDelivery.setVisibility(View.GONE);
        llTipoStampaDelivery.setVisibility(View.GONE);
        stampanteDeliveryIP.setVisibility(View.INVISIBLE);
        stampanteDelivery.setText(StringUtils.capitalize(getString(R.string.nessuna)));

        if (pc != null && pv != null && ao != null) {

            // Modes 0, 1 and 2 map to not received, automatic and manual print. Any other value
            // leaves the label with its layout text.
            if (pc.getStampaOrdiniEstore() == 0) {
                tipoStampaDelivery.setText(R.string.notReceiv);
            }
            if (pc.getStampaOrdiniEstore() == 1) {
                tipoStampaDelivery.setText(R.string.automaticPrint);
            }
            if (pc.getStampaOrdiniEstore() == 2) {
                tipoStampaDelivery.setText(R.string.manualPrint);
            }

            if ((pv.getEstore() && ao.getModuloEStore())) {
                llTipoStampaDelivery.setVisibility(View.VISIBLE);
            }

            // Example: e-store on, module on and mode 1 with a configured printer shows its model
            // description. With mode 0 the printer row stays hidden even though the mode row is
            // shown.
            if (pv.getEstore() && ao.getModuloEStore() && pc.getStampaOrdiniEstore() != 0) {
                ModelPrinter mp = pc.geModelloEstore();
                if (mp.isConfigured()) {
                    stampanteDelivery.setText(mp.getModello().getDescrizione());
                    // An empty IP keeps the IP label invisible while the printer name is still
                    // shown.
                    if (!mp.getIp().isEmpty()) {
                        stampanteDeliveryIP.setText(String.format("IP : %s", mp.getIp()));
                        stampanteDeliveryIP.setVisibility(View.VISIBLE);
                    }
                    llStampanteDelivery.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    private void bindView(View convertView) {
        llStampanteDelivery = convertView.findViewById(R.id.llStampanteDelivery);
        llTipoStampaDelivery = convertView.findViewById(R.id.llTipoStampaDelivery);

        stampanteDeliveryIP = convertView.findViewById(R.id.stampanteDeliveryIP);
        stampanteDelivery = convertView.findViewById(R.id.stampanteDelivery);

        tipoStampaDelivery = convertView.findViewById(R.id.tipoStampaDelivery);
    }
}
