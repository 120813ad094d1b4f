/*
 * Full-screen, non-cancelable settings dialog whose tabs depend on the terminal, store and
 * activation data. instance stores lastVenban, cassiere and listinoSelect in the fragment
 * arguments. instaceDialog reads them back and fetches pc, pv and ao from MobiPOSApplication.
 * onCreateView then wires the buttons and calls loadView to build the title and the ViewPager2
 * tabs.
 */
package it.brasabex.mobipos.dialogs.admin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.activities.SplashScreen;
import it.brasabex.mobipos.adapters.ViewPager2Adapter;
import it.brasabex.mobipos.controllers.ActivityController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.controllers.UIController;
import it.brasabex.mobipos.dialogs.custom.FragmentCustomDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.fragments.admin.settings.STTabBilance;
import it.brasabex.mobipos.fragments.admin.settings.STTabGenerali;
import it.brasabex.mobipos.fragments.admin.settings.STTabPagamenti;
import it.brasabex.mobipos.fragments.admin.settings.STTabPiattaforme;
import it.brasabex.mobipos.fragments.admin.settings.STTabRistorazione;
import it.brasabex.mobipos.fragments.admin.settings.STTabStampanti;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.bilance.ModelBilancia;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.DownloadAPKWorker;

import java.util.Arrays;

public class SettingsDialog extends FragmentCustomDialog {

    public final static String TAG = "SettingsDialog";
    private ViewPager2Adapter adapter;
    private Venban lastVenban;
    private ViewPager2 viewPager;
    private TabLayout tab;
    private TextView title;
    private ImageButton downloadApk;
    private ImageButton closeSettingsDialog;
    private Cassiere cassiere;
    private Listino listinoSelect;
    private PuntoCassa pc;
    private PuntoVendita pv;
    private ModelBilancia modelBilancia;
    private ActivationObject ao;

    /**
     * The arguments travel in a Bundle as Serializable values, so the fragment framework restores
     * them when the dialog is recreated.
     */
    public static SettingsDialog instance(Venban lastVenban, Cassiere cassiere, Listino listinoSelect) {
        Bundle b = new Bundle();
        b.putSerializable("lastVenban", lastVenban);
        b.putSerializable("cassiere", cassiere);
        b.putSerializable("listinoSelect", listinoSelect);
        SettingsDialog instance = new SettingsDialog();
        instance.setArguments(b);
        return instance;
    }

    @Override
    protected void instaceDialog() {
        try {
            super.instaceDialog();
            // pc, pv and ao are filled only when arguments exist. Without them they stay null, and
            // loadView then leaves the title and tabs empty.
            if (getArguments() != null) {
                this.lastVenban = (Venban) getArguments().getSerializable("lastVenban");
                this.cassiere = (Cassiere) getArguments().getSerializable("cassiere");
                this.listinoSelect = (Listino) getArguments().getSerializable("listinoSelect");
                this.pc = MobiPOSApplication.getPc(getContext());
                this.pv = MobiPOSApplication.getPv(getContext());
                this.ao = MobiPOSApplication.getAo(getContext());
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_settings);

        // Back presses and touches outside do not close the dialog; only the close button
        // dismisses it.
        setCancelable(false);
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.downloadApk:
                    // Opens UIController's password dialog with
                    // MobiposController.getCodiceSegreto() and a listener that starts
                    // DownloadAPKWorker. The worker's callback ignores its code and message and
                    // always sends the activity to SplashScreen.
                    UIController.createCustomPasswordDialog(getContext(), R.string.downloadApk, MobiposController.getCodiceSegreto(), view1 -> {
                        DownloadAPKWorker update = new DownloadAPKWorker(getContext(), (code, message) -> ActivityController.goTo(getActivity(), SplashScreen.class));
                        update.execute();
                    }).show();
                    break;
                case R.id.close_settings_dialog:
                    this.dismiss();
                    break;
            }
        };

        downloadApk.setOnClickListener(onClickListener);
        closeSettingsDialog.setOnClickListener(onClickListener);

        modelBilancia = pc != null ? pc.getModelloBilancia() : null;
        // Any exception from loadView is written to DebugLogger and to MainLogger with its message
        // and stack trace, then shown as an error; the view is still returned.
        try {
            loadView();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(getContext()).writeLog(cassiere, "Errore nei caricamento dialog settings | " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            MessageController.generateMessage(getContext(), DialogType.ERROR, R.string.warning, R.string.errorLoadingView);
        }
        return view;
    }

    private void loadView() {
        if (ao != null && pv != null && pc != null) {
            StringBuilder titleString = new StringBuilder();
            if (modelBilancia.isWaage()) {
                titleString.append("LIBRA-POS-V 1.1.4-");
            }
            titleString.append("2.0.3.8");

            if(ao.isModuloRistorazione()) {
                titleString.append(getResources().getString(R.string.modRistorazione));
            }

            if(pc.getServerAndroid()) {
                titleString.append(getResources().getString(R.string.modComande));
            }

            title.setText(titleString.toString());

            // Tabs are added in display order: STTabGenerali, STTabStampanti, STTabRistorazione
            // only with the restaurant module, STTabPagamenti, STTabBilance, and STTabPiattaforme
            // only when pv.getEstore() and ao.getModuloEStore() are both true. This gives four to
            // six tabs.
            adapter = new ViewPager2Adapter(getActivity());
            adapter.addFragment(new STTabGenerali(lastVenban, cassiere, listinoSelect, pc, pv, ao), getString(R.string.scarto28));
            adapter.addFragment(new STTabStampanti(pc, ao), getString(R.string.stampanti));

            if(ao.isModuloRistorazione()) {
                adapter.addFragment(new STTabRistorazione(pc, pv, ao), getString(R.string.tabRistorazione));
            }

            adapter.addFragment(new STTabPagamenti(cassiere, pc, ao), getString(R.string.pym_title));
            adapter.addFragment(new STTabBilance(pc, listinoSelect), getString(R.string.waage));
            if (pv.getEstore() && ao.getModuloEStore()) {
                adapter.addFragment(new STTabPiattaforme(pc, pv, ao), getString(R.string.plateform));
            }

            viewPager.setAdapter(adapter);
            // The limit of 10 is above the six-tab maximum, so no tab is destroyed when the user
            // moves away from it.
            viewPager.setOffscreenPageLimit(10);
            adapter.attachAdapter(tab, viewPager);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // modelBilancia is refreshed from pc, and the window is sized to full screen only once the
        // dialog and its window exist.
        modelBilancia = pc != null ? pc.getModelloBilancia() : null;
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    protected void bindView(View view) {
        viewPager = view.findViewById(R.id.pager);
        tab = view.findViewById(R.id.tabs);
        title = view.findViewById(R.id.title);
        downloadApk = view.findViewById(R.id.downloadApk);
        closeSettingsDialog = view.findViewById(R.id.close_settings_dialog);
    }

    @Override
    public void show(FragmentManager fragmentManager) {
        // Shown under TAG, so the fragment can be looked up by that tag in the FragmentManager.
        super.show(fragmentManager, TAG);
    }
}
