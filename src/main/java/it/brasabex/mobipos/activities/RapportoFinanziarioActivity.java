/*
 * Shows a financial report for a chosen date range, split over swipeable tab pages in a ViewPager2
 * with a TabLayout. onCreate reads the "type" extra, sets both date pickers to today and builds
 * the report filter from those dates and the cashier. It then fills the adapter with tab fragments
 * according to the enabled modules and runs StatWorker once. The worker's callback stores the
 * result in the static itemRapporto, refreshes the pages and enables or disables tabs according to
 * the filter. The elaborate, filter and print buttons later re-run the worker, edit the same
 * static filter or print the stored report with it.
 */
package it.brasabex.mobipos.activities;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.ViewPager2Adapter;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.dialogs.FilterRapportoDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.fragments.rapfinanziario.RFTabAliquote;
import it.brasabex.mobipos.fragments.rapfinanziario.RFTabExtra;
import it.brasabex.mobipos.fragments.rapfinanziario.RFTabFasceOrarie;
import it.brasabex.mobipos.fragments.rapfinanziario.RFTabFidelityCard;
import it.brasabex.mobipos.fragments.rapfinanziario.RFTabFormePagamento;
import it.brasabex.mobipos.fragments.rapfinanziario.RFTabGenerale;
import it.brasabex.mobipos.fragments.rapfinanziario.RFTabMance;
import it.brasabex.mobipos.fragments.rapfinanziario.RFTabMovimentiCassa;
import it.brasabex.mobipos.fragments.rapfinanziario.RFTabOperatori;
import it.brasabex.mobipos.fragments.rapfinanziario.RFTabPayCard;
import it.brasabex.mobipos.fragments.rapfinanziario.RFTabProdottiCategorie;
import it.brasabex.mobipos.fragments.rapfinanziario.RFTabRistorazione;
import it.brasabex.mobipos.listener.TabPagerSkipListner;
import it.brasabex.mobipos.models.FilterRapportoFinanziario;
import it.brasabex.mobipos.models.ItemCompleteRapportoFinanziario;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.workers.rpfinanziario.PrintRapportoFinanziarioWorker;
import it.brasabex.mobipos.workers.rpfinanziario.StatWorker;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Rapporto finanziario
 */
@SuppressWarnings("deprecation")
public class RapportoFinanziarioActivity extends GenericActivity {

    /**
     * Formatted text of the two pickers; refreshed in onCreate and by the date listeners whenever
     * either bound changes.
     */
    public static String dalPeriodo;
    public static String alPeriodo;
    /**
     * Taken from the intent's "type" extra, default 0; the value 1 hides ll1, and any non-zero
     * value makes the print dialog offer two ways to print.
     */
    public static int typeOf = 0;
    public static FilterRapportoFinanziario filterRapportoFinanziario;
    /**
     * Starts as an empty report and is replaced only by a non-null StatWorker result, so a null
     * result leaves the previous report in place for printing.
     */
    public static ItemCompleteRapportoFinanziario itemRapporto = new ItemCompleteRapportoFinanziario();

    private TabLayout tabLayout;

    private ViewPager2 viewPager;

    private FloatingActionButton btnStampa, btFilter;

    private Button btnElabora;

    private DataTimePicker dataDal, dataAl;

    private LinearLayout ll1;

    /**
     * Defaults to the NESSUNA model so printer is never null, even when no pc configuration is
     * available.
     */
    private ModelPrinter printer;

    private ViewPager2Adapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.app_bar_rapporto_fin);
        adapter = new ViewPager2Adapter(this);

        setToolBar(getResources().getString(R.string.rf31));

        typeOf = getIntent().getIntExtra("type", 0);

        // The database call runs on its own thread so it does not block onCreate; nothing waits
        // for it to finish.
        new Thread(() -> dbHandler.updateWriteCassiereLogged(cassiere, null)).start();

        // Both bounds start on today, so the first report covers a single day.
        dataAl.setData(Calendar.getInstance().getTime());
        dataDal.setData(Calendar.getInstance().getTime());

        // Printing is offered only when a printer is configured and the cashier has the print
        // permission, checked just below.
        btnStampa.hide();

        pc = MobiPOSApplication.getPc(this);
        ao = MobiPOSApplication.getAo(this);
        pv = MobiPOSApplication.getPv(this);

        printer = new ModelPrinter(ModelloEcr.NESSUNA, "");
        if (pc != null) {
            printer = pc.getModelloEcr();
        }

        if (printer.isConfigured() && cassiere.getStampaRapportoFinanziario()) {
            btnStampa.show();
        }

        // One listener serves all three buttons and branches on the clicked view's id.
        View.OnClickListener onClickListener = view -> {
            int id = view.getId();
            if (id == R.id.btnElabora) {
                launchStatWorker();
            } else if (id == R.id.btFilter) {
                final FilterRapportoDialog d = new FilterRapportoDialog(RapportoFinanziarioActivity.this, cassiere, filterRapportoFinanziario);
                // The dialog edits the shared filter; on dismiss the button shows the accent tint
                // and full icon if the filter was edited, otherwise the primary tint and plain
                // icon.
                d.setOnDismissListener(dialogInterface -> {
                    if (filterRapportoFinanziario.isEdit()) {
                        btFilter.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent, getTheme())));
                        btFilter.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter_full, getTheme()));
                    } else {
                        btFilter.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary, getTheme())));
                        btFilter.setImageDrawable(getResources().getDrawable(R.drawable.ic_filter, getTheme()));
                    }
                });
                d.show();
            } else if (id == R.id.btnStampa) {
                ConfirmDialog dialogStampa = new ConfirmDialog(
                        RapportoFinanziarioActivity.this,
                        getResources().getString(R.string.warning),
                        getResources().getString(R.string.rf33)
                );
                // With type 0 the single positive choice prints without marking; otherwise both
                // choices print, and only the positive one first marks the report as printed
                // through print(true).
                if (typeOf == 0) {
                    dialogStampa.setPositiveButton(
                            getResources().getString(R.string.yes),
                            v -> print(false));
                    dialogStampa.setNegativeButton(getResources().getString(R.string.cancel), null);
                } else {
                    dialogStampa.setPositiveButton(
                            getResources().getString(R.string.rf333),
                            v -> print(true));
                    dialogStampa.setNegativeButton(
                            getResources().getString(R.string.rf444),
                            v -> print(false));
                }
                dialogStampa.show();
            }
        };

        // Keeps the time of day of the current start and replaces only its date. If the new start
        // falls after the end, the end is moved to the same date with its own time, so start never
        // exceeds end; for example, start 10, end 12, picking 15 gives an end of 15.
        dataDal.setOnDateSetListener((datePicker, year, month, dayOfMonth) -> {
            Calendar c = Calendar.getInstance();
            c.setTime(filterRapportoFinanziario.getDataInizio());
            c.set(year, month, dayOfMonth);
            filterRapportoFinanziario.setDataInizio(c.getTime());
            dalPeriodo = dataDal.getDataFormatted();
            if (c.getTime().after(filterRapportoFinanziario.getDataFine())) {
                c.setTime(filterRapportoFinanziario.getDataFine());
                c.set(year, month, dayOfMonth);
                filterRapportoFinanziario.setDataFine(c.getTime());
                dataAl.setData(c.getTime());
                alPeriodo = dataAl.getDataFormatted();
            }
        });
        // Mirror of the start listener: an end earlier than the start drags the start back to the
        // same date, keeping the start's time. dalPeriodo is read from dataAl, which at that point
        // shows the same day.
        dataAl.setOnDateSetListener((datePicker, year, month, dayOfMonth) -> {
            Calendar c = Calendar.getInstance();
            c.setTime(filterRapportoFinanziario.getDataFine());
            c.set(year, month, dayOfMonth);
            filterRapportoFinanziario.setDataFine(c.getTime());
            alPeriodo = dataAl.getDataFormatted();
            if (c.getTime().before(filterRapportoFinanziario.getDataInizio())) {
                c.setTime(filterRapportoFinanziario.getDataInizio());
                c.set(year, month, dayOfMonth);
                filterRapportoFinanziario.setDataInizio(c.getTime());
                dalPeriodo = dataAl.getDataFormatted();
                dataDal.setData(c.getTime());
            }
        });

        // Without the period permission the pickers cannot be clicked, so the report stays on
        // today's date.
        if (!cassiere.getPeriodoRapportoFinanziario()) {
            dataAl.setClickable(false);
            dataDal.setClickable(false);
        }

        btnElabora.setOnClickListener(onClickListener);
        btFilter.setOnClickListener(onClickListener);
        btnStampa.setOnClickListener(onClickListener);

        dalPeriodo = dataDal.getDataFormatted();
        alPeriodo = dataAl.getDataFormatted();

        if (typeOf == 1) {
            ll1.setVisibility(View.GONE);
        }

        viewPager.setAdapter(adapter);
        // A limit of 20 pages exceeds the 14 tabs setAdapter can add, so every tab fragment stays
        // alive while swiping.
        viewPager.setOffscreenPageLimit(20);

        // The filter must exist before setAdapter and launchStatWorker, which read it. Both bounds
        // come from the pickers, and the fifth argument is 0 when cassiere.getAltro() is true,
        // else 1.
        filterRapportoFinanziario = new FilterRapportoFinanziario(typeOf, 0, 0, dataDal.getData(), cassiere.getAltro() ? 0 : 1, dataAl.getData(), 0);

        setAdapter();

        // The first report is computed without a button press.
        launchStatWorker();
    }

    @Override
    protected void bindView() {
        btnStampa = findViewById(R.id.btnStampa);
        btnElabora = findViewById(R.id.btnElabora);
        ll1 = findViewById(R.id.ll1);
        btFilter = findViewById(R.id.btFilter);
        dataDal = findViewById(R.id.dataDal);
        dataAl = findViewById(R.id.dataAl);
        viewPager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tabs);
    }

    /**
     * Does nothing when ao is null. The printed mark is written before the model id check, so a
     * printer whose model id is not positive still gets the mark but no print job.
     */
    private void print(boolean update) {
        if (ao != null) {
            if (update) {
                dbHandler.updateRFPrinted();
            }
            if (printer.getModello().getId() > 0) {
                new PrintRapportoFinanziarioWorker(this, cassiere, printer, itemRapporto, filterRapportoFinanziario).execute();
            }
        }
    }

    /**
     * Runs StatWorker with the current filter. Its callback stores the result, notifies the
     * adapter and dismisses the worker's dialog, and 100 ms later resets the view to the first tab
     * and sets each tab's enabled state.
     */
    private void launchStatWorker() {
        new StatWorker(this, cassiere, pc, ao, filterRapportoFinanziario, (dialog, ri) -> {
            if (ri != null) {
                itemRapporto = ri;
            }
            // Posted to the pager's queue, so it runs after the notifyDataSetChanged and dismiss
            // calls below have finished.
            viewPager.postDelayed(() -> {
                viewPager.setCurrentItem(0, true);
                tabLayout.scrollTo(0, 0);
                // The TabLayout's first child holds one view per tab, in the order setAdapter
                // added them, so index i matches adapter position i.
                final LinearLayout tabs = (LinearLayout) tabLayout.getChildAt(0);
                // A positive waiter id in the filter disables the tabs for fidelity card, payment
                // forms, pay cards, cash movements and tips. A TabPagerSkipListner is registered
                // on the pager each time this branch runs.
                if (filterRapportoFinanziario.getIdCameriere() > 0) {
                    viewPager.registerOnPageChangeCallback(new TabPagerSkipListner(adapter, tabLayout, viewPager));
                    List<Integer> toSkip = new ArrayList<>();
                    toSkip.addAll(adapter.getPosItem(RFTabFidelityCard.class));
                    toSkip.addAll(adapter.getPosItem(RFTabFormePagamento.class));
                    toSkip.addAll(adapter.getPosItem(RFTabPayCard.class));
                    toSkip.addAll(adapter.getPosItem(RFTabMovimentiCassa.class));
                    toSkip.addAll(adapter.getPosItem(RFTabMance.class));
                    for (int i = 0; i < tabs.getChildCount(); i++) {
                        final int j = i;
                        // A position is skipped when findItem locates it in toSkip. For example,
                        // without the restaurant and fidelity modules, cash movements is position
                        // 1 and payment forms is 3, so tabs 1 and 3 are disabled and their
                        // fragments get ACTIVE false.
                        if (Utils.findItem(toSkip, index -> index == j) >= 0) {
                            MobiposController.updateStateEnabledView(tabs.getChildAt(i), false);
                            Bundle args = new Bundle();
                            args.putBoolean("ACTIVE", false);
                            adapter.getItem(i).setArguments(args);
                        } else {
                            MobiposController.updateStateEnabledView(tabs.getChildAt(i), true);
                            Bundle args = new Bundle();
                            args.putBoolean("ACTIVE", true);
                            adapter.getItem(i).setArguments(args);
                        }
                    }
                } else {
                    // With no waiter filter, every tab is enabled and every fragment gets ACTIVE
                    // true, undoing any earlier skipping.
                    for (int i = 0; i < tabs.getChildCount(); i++) {
                        MobiposController.updateStateEnabledView(tabs.getChildAt(i), true);
                        Bundle args = new Bundle();
                        args.putBoolean("ACTIVE", true);
                        adapter.getItem(i).setArguments(args);
                    }
                }
            }, 100);
            adapter.notifyDataSetChanged();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }).execute();
    }

    /**
     * Clearing first lets the list be rebuilt without duplicates. The tab order is fixed; the four
     * restaurant tabs appear only with that module. With the fidelity module, the gift and prepaid
     * tabs also need their cashier permissions.
     */
    private void setAdapter() {
        adapter.clear();
        adapter.addFragment(new RFTabGenerale(ao), getString(R.string.tabGereale));
        adapter.addFragment(new RFTabMovimentiCassa(), getString(R.string.movCassa));
        adapter.addFragment(new RFTabOperatori(RFTabOperatori.OperatoriTabType.CASSIERI), getString(R.string.tabOperatori));
        if (ao.isModuloRistorazione()) {
            adapter.addFragment(new RFTabOperatori(RFTabOperatori.OperatoriTabType.CAMERIERI), getString(R.string.tabCamerieri));
            adapter.addFragment(new RFTabRistorazione(pv, cassiere), getString(R.string.tabRistorazione));
            adapter.addFragment(new RFTabExtra(), getString(R.string.tabExtra));
            adapter.addFragment(new RFTabMance(), getString(R.string.mance));
        }
        adapter.addFragment(new RFTabFormePagamento(), getString(R.string.tabFormPagamento));
        adapter.addFragment(new RFTabAliquote(), getString(R.string.tabAliquote));
        adapter.addFragment(new RFTabFasceOrarie(), getString(R.string.tabOrario));
        adapter.addFragment(new RFTabProdottiCategorie(), getString(R.string.tabProdCat));
        if (ao.isModuloFidelity()) {
            adapter.addFragment(new RFTabFidelityCard(), getResources().getString(R.string.tabFidelity));
            if (cassiere.getStatisticheGift()) {
                adapter.addFragment(new RFTabPayCard(RFTabPayCard.PayCardTabType.GIFT_CARD), getResources().getString(R.string.tabGift));
            }
            if (cassiere.getStatistichePrepagate()) {
                adapter.addFragment(new RFTabPayCard(RFTabPayCard.PayCardTabType.PREPAGATE), getResources().getString(R.string.tabPrepagate));
            }
        }

        // Attached only after every fragment is added, so the TabLayout gets one tab per page.
        adapter.attachAdapter(tabLayout, viewPager);

        viewPager.invalidate();
    }
}
