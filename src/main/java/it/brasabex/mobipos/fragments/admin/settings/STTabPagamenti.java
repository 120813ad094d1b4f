/*
 * Shows the payment settings tab: the till point's automatic cash drawer and its POS payment
 * terminals. It also lets the user switch the drawer on or off behind a password dialog. The
 * drawer state lives in the cassetto_attivo preference, which defaults to true. A click reads that
 * state and asks for the drawer secret code; on confirmation it stores the inverse, logs the
 * change, shows a success message and relabels the button through updateButtonDisattivaGlory.
 * loadView starts with the drawer type set to none and the button and POS section hidden, and
 * reveals each only when the till point has the matching configuration.
 */
package it.brasabex.mobipos.fragments.admin.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.AdapterConfigurazionPos;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.controllers.UIController;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.utilslibrary.Utils;

import org.apache.commons.lang3.StringUtils;

public class STTabPagamenti extends Fragment {

    private final Cassiere cassiere;
    private final PuntoCassa pc;
    private final ActivationObject ao;
    private RecyclerView listPos;
    private Button btDisattivaCassetto;
    private TextView tipoCassettoAutomatico, ipCassettoAutomatico;
    private LinearLayout llPagamentiPos;

    /**
     * The no-argument constructor leaves all three values null, so loadView shows only the none
     * drawer type.
     */
    public STTabPagamenti() {
        this(null, null, null);
    }

    public STTabPagamenti(Cassiere cassiere, PuntoCassa pc, ActivationObject ao) {
        this.cassiere = cassiere;
        this.pc = pc;
        this.ao = ao;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View convertView = inflater.inflate(R.layout.set_tab_pagamenti, container, false);

        bindView(convertView);

        listPos.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        View.OnClickListener listener = v -> {
            if (v.getId() == R.id.btDisattivaGlory) {
                // The state is read at click time. The dialog title and the value saved in the
                // callback both refer to the state before the change.
                boolean state = (boolean) Utils.LoadPreferences("cassetto_attivo", getContext(), "boolean", true);
                // This log entry is written before the password dialog is shown, so it is recorded
                // whether or not the change is confirmed.
                MainLogger.getInstance(getContext()).writeLog(cassiere, "MODIFICA STATO CASSETTO");
                UIController.createCustomPasswordDialog(getContext(), (state ? R.string.deactiveDrawer : R.string.activeDrawer),
                        MobiposController.getCodiceSegretoDrawer(), v1 -> {
                    // Runs only from the dialog's confirmation callback and saves the opposite of
                    // the state captured at the click.
                    Utils.SavePreference("cassetto_attivo", !state, getContext());
                    MainLogger.getInstance(getContext()).writeLog(cassiere, (state ? "DISATTIVA CASSETTO " : "ATTIVA CASSETTO"));
                    MessageController.generateMessage(getContext(), DialogType.SUCCESS, R.string.changeState, R.string.editStateOfDrawer);
                    updateButtonDisattivaGlory();
                }).show();
            }
        };

        btDisattivaCassetto.setOnClickListener(listener);

        convertView.post(this::loadView);

        return convertView;
    }

    /**
     * Labels the button with the action it will take: turn off while the drawer is active, turn on
     * otherwise. It is called after each toggle and from loadView.
     */
    void updateButtonDisattivaGlory() {
        boolean cStat = (boolean) Utils.LoadPreferences("cassetto_attivo", getContext(), "boolean", true);
        if (cStat) {
            btDisattivaCassetto.setText(R.string.turnOffDrawer);
        } else {
            btDisattivaCassetto.setText(R.string.turnOnDrawer);
        }
    }

    private void loadView() {
        tipoCassettoAutomatico.setText(StringUtils.capitalize(getString(R.string.nessuna)));
        ipCassettoAutomatico.setVisibility(View.INVISIBLE);
        // GONE rather than INVISIBLE, so the hidden button and POS section take no layout space.
        btDisattivaCassetto.setVisibility(View.GONE);
        llPagamentiPos.setVisibility(View.GONE);

        if (ao != null && pc != null) {
            if (pc.getDrawerConfiguration() != null) {
                tipoCassettoAutomatico.setText(pc.getDrawerConfiguration().getModelloCassetto().getDescrizione());
                ipCassettoAutomatico.setText(String.format("IP : %s", pc.getDrawerConfiguration().getIp()));
                btDisattivaCassetto.setVisibility(View.VISIBLE);
                updateButtonDisattivaGlory();
            }

            // The POS section appears only when the till point lists at least one terminal; the
            // adapter receives that same list.
            if (!pc.getPosPayments().isEmpty()) {
                listPos.setAdapter(new AdapterConfigurazionPos(getContext(), pc.getPosPayments()));
                llPagamentiPos.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindView(View convertView) {
        listPos = convertView.findViewById(R.id.listPos);

        btDisattivaCassetto = convertView.findViewById(R.id.btDisattivaGlory);

        tipoCassettoAutomatico = convertView.findViewById(R.id.tipoCassetto);
        ipCassettoAutomatico = convertView.findViewById(R.id.ipCassetto);

        llPagamentiPos = convertView.findViewById(R.id.llPagamentiPos);
    }
}
