/*
 * Hosts a two-tab editor for the header and footer rows of an Axon fiscal printer, both built as
 * ACTabRow pages in a ViewPager2 that only the tabs can move. The buttons always act on
 * tabSelected, the page currently being edited, and reads and writes go through the IConfAxon host
 * with that page's AxonOpType and callbacks. Changing tabs while the current page has unsaved
 * edits asks for confirmation first; otherwise the newly chosen page is read again from the
 * printer. After a successful write, the same page is read back.
 */
package it.brasabex.mobipos.fragments.axoncf;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.ViewPager2Adapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.AxonOpType;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.IFragmentModified;
import it.brasabex.mobipos.interfaces.axon.IAxonFunctionFG;
import it.brasabex.mobipos.interfaces.axon.IConfAxon;
import it.brasabex.mobipos.models.model.ModelPrinter;

public class ACTabIntestazioneEPie extends Fragment implements IFragmentModified {
    private IConfAxon confAxon;
    private ModelPrinter modelloEcr;
    private Button btReset, btLeggi, btInvia, btPredisponi;
    private boolean isBind;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private ViewPager2Adapter adapter;
    /**
     * Page that the Reset, Read, Send and Prepare buttons act on; it is still the old page while
     * onTabSelected decides whether to switch.
     */
    private IAxonFunctionFG tabSelected;
    /**
     * When true, tab selections are ignored.
     */
    private boolean closed;
    /**
     * Kept so a second tab change while the prompt is open does not stack another dialog.
     */
    private ConfirmDialog confirmSwitchFragm = null;

    /**
     * The system recreates the fragment through this constructor; the configuration is then the
     * activity, and the fiscal printer is its till's, as the activity reads it.
     */
    public ACTabIntestazioneEPie() {
    }

    /**
     * isBind stays false until bind has found the views, so loadActivity does nothing before the
     * layout exists.
     */
    public ACTabIntestazioneEPie(IConfAxon confAxon, ModelPrinter modelloEcr) {
        this.confAxon = confAxon;
        this.modelloEcr = modelloEcr;
        this.isBind = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created with the fragment rather than the view, so it outlives a
        // recreated view; loadActivity clears it before adding the pages again.
        this.adapter = new ViewPager2Adapter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only true after the no-argument constructor; the activity must implement IConfAxon or
        // the cast throws.
        if (confAxon == null) {
            confAxon = (IConfAxon) getActivity();
            modelloEcr = confAxon.getPc().getModelloEcr();
        }
        View view = inflater.inflate(MobiposController.needToRotateWyCash() ? R.layout.l500_ac_tab_progm_rt : R.layout.ac_tab_progm_rt, container, false);
        bind(view);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!closed && tabSelected != null) {
                    if (tabSelected.isModified()) {
                        // The old page has edits, so the switch waits for the user's answer;
                        // adapter.getItem with the new position gives the page being moved to.
                        notChangeFragment((Fragment) tabSelected, adapter.getItem(tabLayout.getSelectedTabPosition()));
                    } else {
                        tabSelected = (IAxonFunctionFG) adapter.getItem(tabLayout.getSelectedTabPosition());
                        // Posting 200 ms later on this thread's looper lets the read start after
                        // the tab change has been handled.
                        new Handler().postDelayed(() -> launchLettura(new CustomProgressDialog(getContext())), 200);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        btReset.setOnClickListener(view1 -> tabSelected.reset());
        btLeggi.setOnClickListener(v -> launchLettura(new CustomProgressDialog(getContext())));
        btInvia.setOnClickListener(view1 -> launchSave());
        btPredisponi.setOnClickListener(v -> tabSelected.predisponi(confAxon.getHandlerDb()));

        viewPager.setOffscreenPageLimit(1);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // consume touches so pages can only be switched through the tabs
        viewPager.setOnTouchListener((v, event) -> true);

        viewPager.setAdapter(this.adapter);
        loadActivity();
        this.closed = false;
        return view;
    }

    private void loadActivity() {
        // Skipped until bind has run, because the tabs need tabLayout and viewPager.
        if (isBind) {
            adapter.clear();

            // Both pages get the same cash-register object and the row size limit of the printer
            // model.
            ACTabRow intesATab = new ACTabRow(AxonOpType.INTESTAZIONE, confAxon.getPc(), modelloEcr.maxSize());
            ACTabRow pieATab = new ACTabRow(AxonOpType.PIE, confAxon.getPc(), modelloEcr.maxSize());

            adapter.addFragment(intesATab, getString(R.string.intestazione));
            adapter.addFragment(pieATab, getString(R.string.pie));
            adapter.attachAdapter(tabLayout, viewPager);

            // The header tab is the first one shown, so it becomes the active page and is read
            // straight away.
            tabSelected = intesATab;
            launchLettura(new CustomProgressDialog(getContext()));
        }
    }

    private void launchSave() {
        // The result code 0 means the write succeeded. Code 16 asks the user to confirm the
        // returned message, then runs the fiscal closure; if the closure status is 0, the write is
        // tried again, and any other status shows its decoded errors. Every other code is shown as
        // an error.
        this.confAxon.launchWriteAxon(this.tabSelected.getAxonOpType(), (type, message) -> {
            if (type != 0) {
                if (type == 16) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), getString(R.string.warning), message + "?");
                    confirmDialog.setPositiveButton(R.string.confirm, v -> confAxon.doChiusuraFiscale(data -> {
                        if (data.getStatus() != 0) {
                            MessageController.generateMessage(getContext(), DialogType.ERROR, getString(R.string.errorInCloseFiscal) + "\n" + AxonMicrelecReplyPacketData.getErrors(data.getStatus()));
                        } else
                            launchSave();
                    }));
                    confirmDialog.setNegativeButton(R.string.cancel, null);
                    confirmDialog.show();
                } else {
                    MessageController.generateMessage(getContext(), DialogType.ERROR, message);
                }
            } else {
                // The read after success passes no progress dialog, so the refreshed rows load
                // without one.
                MessageController.generateMessage(getContext(), DialogType.SUCCESS, R.string.updateRowSuccess, view -> launchLettura(null));
            }
        }, this.tabSelected.launchSave());
    }

    private void launchLettura(CustomProgressDialog customProgressDialog) {
        confAxon.launchReadAxon(this.tabSelected.getAxonOpType(), customProgressDialog, true, this.tabSelected.launchLettura(customProgressDialog));
        // Prepare is only enabled on the footer tab, so pressing it on the header tab is not
        // possible.
        btPredisponi.setEnabled(this.tabSelected.getAxonOpType().equals(AxonOpType.PIE));
    }

    private void bind(View view) {
        this.btPredisponi = view.findViewById(R.id.btPredisponi);
        this.btReset = view.findViewById(R.id.btReset);
        this.btInvia = view.findViewById(R.id.btInvia);
        this.btLeggi = view.findViewById(R.id.btLeggi);
        this.tabLayout = view.findViewById(R.id.tabs);
        this.viewPager = view.findViewById(R.id.pager);
        this.isBind = true;
    }

    @Override
    public boolean isModified() {
        // With no active page yet, nothing counts as modified.
        return this.tabSelected != null && this.tabSelected.isModified();
    }

    @Override
    public void setClosed() {
        this.closed = false;
    }

    @Override
    public void clearView() {
        if (tabSelected != null)
            tabSelected.clearView();
    }

    @Override
    public void reLaunch() {
        this.closed = false;
        new Handler().postDelayed(() -> launchLettura(new CustomProgressDialog(getContext())), 200);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    public void notChangeFragment(Fragment old_frag, Fragment new_frag) {
        if (confirmSwitchFragm == null || !confirmSwitchFragm.isShowing()) {
            // Positive discards the old page's edits and reads the new page after the same 200 ms
            // delay; negative puts the tab strip and pager back on the old page, found by its
            // position in the adapter.
            confirmSwitchFragm = new ConfirmDialog(getContext(), R.string.warning, R.string.cotinueToDeleteEdit);
            confirmSwitchFragm.setPositiveButton(R.string.next, v12 -> {
                tabSelected.clearView();
                if (new_frag != null) {
                    tabSelected = (IAxonFunctionFG) new_frag;
                    new Handler().postDelayed(() -> launchLettura(new CustomProgressDialog(getContext())), 200);
                }
            });
            confirmSwitchFragm.setNegativeButton(R.string.cancel, v1 -> {
                int pos = adapter.getPosItem(old_frag);
                tabLayout.setScrollPosition(pos, 0f, true);
                viewPager.setCurrentItem(pos);
                tabLayout.getTabAt(pos).select();
            });
            confirmSwitchFragm.show();
        }
    }
}
