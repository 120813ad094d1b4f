/*
 * Shows which printers a point of sale uses, one row per role (scarto, fiscal ECR, fattura,
 * preconto), plus an optional self-order counter row. onCreateView inflates the layout and calls
 * bindView to cache the views, then posts loadView so it runs once the current main-thread work
 * finishes. loadView first resets every row to a capitalised "nessuna" with its IP label hidden.
 * It then overwrites each row whose printer is configured, but only when both constructor
 * arguments are present. It finishes by passing the printer grid to
 * MobiposController.RemoveFunctionByGrid.
 */
package it.brasabex.mobipos.fragments.admin.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.configurazione.puntocassa.ScontrinoDigitaleSelfOrderConfig;
import it.brasabex.mobipos.models.model.ModelPrinter;

import org.apache.commons.lang3.StringUtils;

public class STTabStampanti extends Fragment {

    /**
     * Both fields are null when the no-argument constructor is used; loadView then keeps only the
     * defaults. ao is only null-checked together with pc here.
     */
    private final PuntoCassa pc;
    private final ActivationObject ao;
    /**
     * Each role has a description label and an IP label. All are set by bindView and must be bound
     * before loadView touches them.
     */
    private TextView stampanteFattura, stampanteFatturaIp, stampanteFiscale, stampanteFiscaleIp, stampanteScarto, stampanteScartoIP, stampantePreconto, stampantePrecontoIp, stampanteSelfBanco, stampanteSelfBancoIp;
    private GridLayout gridStampanti;
    private LinearLayout llStampanteSelfBanco;

    /**
     * Used by the fragment manager when it re-creates this tab; only the defaults are shown.
     */
    public STTabStampanti() {
        // Passing nulls sends loadView down its default-only path, so a re-created tab shows
        // "nessuna" everywhere.
        this(null, null);
    }

    public STTabStampanti(PuntoCassa pc, ActivationObject ao) {
        this.pc = pc;
        this.ao = ao;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.set_tab_stampanti, container, false);
        bindView(view);
        // Deferring through post means loadView runs after onCreateView has returned and bindView
        // has filled every field.
        view.post(this::loadView);
        return view;
    }

    private void loadView() {
        // The defaults are written before any lookup, so a role whose printer is not configured
        // still shows a value.
        stampanteFattura.setText(StringUtils.capitalize(getString(R.string.nessuna)));
        stampantePreconto.setText(StringUtils.capitalize(getString(R.string.nessuna)));
        stampanteFiscale.setText(StringUtils.capitalize(getString(R.string.nessuna)));
        stampanteScarto.setText(StringUtils.capitalize(getString(R.string.nessuna)));

        // INVISIBLE keeps the space of the IP label, so the rows stay aligned whether or not an IP
        // is shown.
        stampantePrecontoIp.setVisibility(View.INVISIBLE);
        stampanteFatturaIp.setVisibility(View.INVISIBLE);
        stampanteFiscaleIp.setVisibility(View.INVISIBLE);
        stampanteScartoIP.setVisibility(View.INVISIBLE);

        // GONE removes the self-order row from the layout entirely; it comes back only at the end
        // of the self-order branch.
        llStampanteSelfBanco.setVisibility(View.GONE);

        if (ao != null && pc != null) {
            //Stampante Scarto
            ModelPrinter modelPrinter = pc.getModelloScarto();
            // Only a configured printer replaces the default text. The IP label appears only for a
            // non-empty IP, formatted as "IP : " followed by the address, and the same pattern
            // repeats for each role below.
            if (modelPrinter.isConfigured()) {
                stampanteScarto.setText(modelPrinter.getModello().getDescrizione());
                if (!modelPrinter.getIp().isEmpty()) {
                    stampanteScartoIP.setText(String.format("IP : %s", modelPrinter.getIp()));
                    stampanteScartoIP.setVisibility(View.VISIBLE);
                }
            }
            //Stampante FiscaleConfig
            modelPrinter = pc.getModelloEcr();
            if (modelPrinter.isConfigured()) {
                stampanteFiscale.setText(modelPrinter.getModello().getDescrizione());
                if (!modelPrinter.getIp().isEmpty()) {
                    stampanteFiscaleIp.setText(String.format("IP : %s", modelPrinter.getIp()));
                    stampanteFiscaleIp.setVisibility(View.VISIBLE);
                }
            }
            //Stampante Fattura
            modelPrinter = pc.getModelloFattura();
            if (modelPrinter.isConfigured()) {
                stampanteFattura.setText(modelPrinter.getModello().getDescrizione());
                if (!modelPrinter.getIp().isEmpty()) {
                    stampanteFatturaIp.setText(String.format("IP : %s", modelPrinter.getIp()));
                    stampanteFatturaIp.setVisibility(View.VISIBLE);
                }
            }
            //Stampante Preconto
            modelPrinter = pc.getModelloPreconto();
            if (modelPrinter.isConfigured()) {
                stampantePreconto.setText(modelPrinter.getModello().getDescrizione());
                if (!modelPrinter.getIp().isEmpty()) {
                    stampantePrecontoIp.setText(String.format("IP : %s", modelPrinter.getIp()));
                    stampantePrecontoIp.setVisibility(View.VISIBLE);
                }
            }

            //Config Self
            ScontrinoDigitaleSelfOrderConfig scontrinoDigitaleSelfOrderConfig = pc.getScontrinoDigitaleSelfOrderConfig();
            // The null check comes first and short-circuits, so getModelloEcr is never called on a
            // missing self-order config.
            if(scontrinoDigitaleSelfOrderConfig != null && scontrinoDigitaleSelfOrderConfig.getModelloEcr().isConfigured()) {
                modelPrinter = scontrinoDigitaleSelfOrderConfig.getModelloEcr();
                stampanteSelfBanco.setText(modelPrinter.getModello().getDescrizione());
                if (!modelPrinter.getIp().isEmpty()) {
                    stampanteSelfBancoIp.setText(String.format("IP : %s", modelPrinter.getIp()));
                    stampanteSelfBancoIp.setVisibility(View.VISIBLE);
                }
                // The row is made visible only after its texts are filled.
                llStampanteSelfBanco.setVisibility(View.VISIBLE);
            }
        }

        // This runs on every call, including when pc or ao is null, and after all row texts have
        // been set.
        MobiposController.RemoveFunctionByGrid(gridStampanti);
    }

    /**
     * The view IDs must exist in set_tab_stampanti; a missing ID leaves its field null, and
     * loadView would then fail on it.
     */
    private void bindView(View view) {
        stampanteFattura = view.findViewById(R.id.stampanteFattura);
        gridStampanti = view.findViewById(R.id.gridStampanti);
        stampanteFatturaIp = view.findViewById(R.id.stampanteFatturaIP);
        stampanteFiscale = view.findViewById(R.id.stampanteFiscale);
        stampanteFiscaleIp = view.findViewById(R.id.stampanteFiscaleIP);
        stampantePreconto = view.findViewById(R.id.stampantePreconto);
        stampantePrecontoIp = view.findViewById(R.id.stampantePrecontoIP);
        stampanteScarto = view.findViewById(R.id.stampanteScarto);
        stampanteScartoIP = view.findViewById(R.id.stampanteScartoIP);
        stampanteSelfBanco = view.findViewById(R.id.stampanteSelfBanco);
        stampanteSelfBancoIp = view.findViewById(R.id.stampanteSelfBancoIP);
        llStampanteSelfBanco = view.findViewById(R.id.llStampanteSelfBanco);
    }
}
