/*
 * Shows orders in a tabbed pager: an e-store tab always, and a second tab only when
 * pv.isDeliverect() is true. Toolbar clicks act on whichever page is current, reading and updating
 * its filter through IOrdiniFilterUpdate, while a page callback keeps tipoOrdine in step with the
 * visible tab. Close dismisses without a receipt, and the switch button replaces this dialog with
 * the calendar dialog, handing the dismiss listener over.
 */
package it.brasabex.mobipos.dialogs.estore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.ViewPager2Adapter;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.fragments.estore.ORTabDeliverect;
import it.brasabex.mobipos.fragments.estore.ORTabEstore;
import it.brasabex.mobipos.interfaces.dialog.IDialogOrdini;
import it.brasabex.mobipos.interfaces.dialog.IDismissFragment;
import it.brasabex.mobipos.interfaces.ordini.IOrdiniFilterUpdate;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.utilslibrary.Utils;

public class OrdiniDialog extends OrdiniAbstractDialog {

    private ViewPager2 viewPager;
    private ImageButton closeButton;
    private ImageButton searchButton;
    private ImageButton switchDialog;
    private TabLayout tab;
    private FloatingActionButton aggiornaBt;
    private ViewPager2Adapter adapter;

    public static OrdiniDialog instance(Cassiere c, TipoOrdineCloud tipoOrdine, boolean hasOrder) {
        Bundle args = new Bundle();
        // A null type defaults to DELIVERY_MOBIPOS, so the stored argument is never null; this
        // covers the null passed from the calendar dialog.
        args.putSerializable("tipoOrdine", tipoOrdine != null ? tipoOrdine : TipoOrdineCloud.DELIVERY_MOBIPOS);
        args.putSerializable("cassiere", c);
        args.putBoolean("hasOrder", hasOrder);
        OrdiniDialog ee = new OrdiniDialog();
        ee.setArguments(args);
        return ee;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_ordini);

        adapter = new ViewPager2Adapter(getActivity());

        ORTabEstore estore = new ORTabEstore(this, cassiere, MobiPOSApplication.getAo(getContext()), pc, hasOrder);
        ORTabDeliverect deliverect = new ORTabDeliverect(this, cassiere, pc, hasOrder);

        adapter.addFragment(estore, getResources().getString(R.string.app_name));
        // Only added when pv.isDeliverect() is true; otherwise the adapter holds a single page.
        if (pv.isDeliverect()) adapter.addFragment(deliverect, getResources().getString(R.string.otherPlatform));

        viewPager.setAdapter(adapter);
        // A limit of 10 is more than the two pages there can be, so both tab fragments stay
        // created while the user swipes between them.
        viewPager.setOffscreenPageLimit(10);

        // The enum ordinal is used as the page index, so the order of the TipoOrdineCloud
        // constants must match the order in which tabs are added; with one page the tab bar is
        // hidden and the pager stays on page 0.
        if (adapter.getItemCount() > 1) {
            tab.setScrollPosition(tipoOrdine.ordinal(), 0f, true);
            viewPager.setCurrentItem(tipoOrdine.ordinal());
        } else {
            tab.setVisibility(View.GONE);
        }
        adapter.attachAdapter(tab, viewPager);

        View.OnClickListener click = v -> {
            // The current page is cast before the id is checked, so every page must implement
            // IOrdiniFilterUpdate, even for a plain close.
            IOrdiniFilterUpdate ful = (IOrdiniFilterUpdate) adapter.getItem(viewPager.getCurrentItem());
            switch (v.getId()) {
                case R.id.close:
                    emettiScontrinoFiscale = false;
                    dismiss();
                    break;
                case R.id.search:
                    OrdineFilterDialog dialog = new OrdineFilterDialog(getActivity(), ful.getFilter(), tipoOrdine);
                    // Whatever filter the filter dialog holds when it closes is applied, however
                    // it was dismissed.
                    dialog.setOnDismissListener(dialogInterface -> ful.updateFilter(dialog.getFilterItem()));
                    dialog.show();
                    break;
                case R.id.aggiornaButton:
                    // Re-applying the same filter reloads the current tab's list.
                    ful.updateFilter(ful.getFilter());
                    break;
                case R.id.switchDialog:
                    dialogOrdine = changeMainDialog();
                    break;
            }
        };

        closeButton.setOnClickListener(click);
        searchButton.setOnClickListener(click);
        aggiornaBt.setOnClickListener(click);

        switchDialog.setOnClickListener(click);

        // onPageScrolled also fires during a swipe, so tipoOrdine follows the page at position
        // while dragging, not only once it settles; any page that is not an ORTabEstore counts as
        // DELIVERECT.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                if (adapter.getItem(position) instanceof IOrdiniFilterUpdate)
                    ((IOrdiniFilterUpdate) adapter.getItem(position)).setSelectedTab();
                if (adapter.getItem(position) instanceof ORTabEstore) tipoOrdine = TipoOrdineCloud.DELIVERY_MOBIPOS;
                else tipoOrdine = TipoOrdineCloud.DELIVERECT;
            }
        });

        dialogOrdine = this;
        return view;
    }

    @Override
    protected void bindView(View view) {
        viewPager = view.findViewById(R.id.pager);
        closeButton = view.findViewById(R.id.close);
        searchButton = view.findViewById(R.id.search);
        switchDialog = view.findViewById(R.id.switchDialog);
        tab = view.findViewById(R.id.tabs);
        aggiornaBt = view.findViewById(R.id.aggiornaButton);
    }

    @Override
    public IDialogOrdini changeMainDialog() {
        IDismissFragment dismiss = onDismissListener;
        // The listener is detached so this dismissal does not fire it, then attached to the
        // calendar dialog so it fires when that one closes.
        setOnDismissListener(null);
        dismiss();

        Utils.SavePreference("dialog_ordini", 1, getContext());

        // The hasOrder flag is passed on when it was set or either order is selected; tipoOrdine
        // is not passed on.
        OrdiniCalendarDialog dialog = OrdiniCalendarDialog.instance(cassiere, hasOrder || selectedOrdineDeliverect != null || selecteOrdineEstore != null);
        dialog.setOnDismissListener(dismiss);
        dialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager());
        return dialog;
    }
}
