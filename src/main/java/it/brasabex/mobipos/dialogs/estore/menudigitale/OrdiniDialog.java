/*
 * Shows a full-screen, pageable list of digital-menu orders and lets the cashier inspect, reprint,
 * cancel or bill the selected one. Every load goes through ListOrdiniWorker with the shared filter
 * and reports to loadOrdini, which fills the adapter and decides whether more pages may be
 * requested. The first page is fetched at the end of onCreate, and swipe, scroll-to-bottom, filter
 * changes and finished delete or print actions all reuse that path. Tapping a row opens a
 * QuickAction menu whose entries depend on the cashier's permissions and the till's settings, and
 * their ids drive QuickActionItemClickListener. Billing does not happen here: the dialog records
 * the choice in emettiScontrinoFiscale and dismisses, leaving the selected order readable through
 * the public getters.
 */
package it.brasabex.mobipos.dialogs.estore.menudigitale;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.estore.menudigitale.OrdiniMenuDigitaleAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.estore.OrdineFilterDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.interfaces.ordini.IListOrdini;
import it.brasabex.mobipos.interfaces.ordini.IOrdiniFilterUpdate;
import it.brasabex.mobipos.loggers.OrdiniScDigitalLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineMenuDigitale;
import it.brasabex.mobipos.models.filters.ordini.FilterItemOrdiniAbstract;
import it.brasabex.mobipos.models.filters.ordini.FilterItemOrdiniMenuDigitale;
import it.brasabex.mobipos.models.model.ModelloEstore;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.workers.estore.ChangeStatusWorker;
import it.brasabex.mobipos.workers.estore.GetOrdineWorker;
import it.brasabex.mobipos.workers.estore.ListOrdiniWorker;
import it.brasabex.mobipos.workers.estore.PrintOrderWorker;
import it.brasabex.utilslibrary.DateController;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class OrdiniDialog extends BasicDialog implements IOrdiniFilterUpdate {
    private DBHandler dbHandler;
    private FilterItemOrdiniMenuDigitale filterItemOrdiniMenuDigitale;
    /**
     * Set to true only by emettiScontrinoAndDismiss and reset to false by the close button; it is
     * the dialog's result once it has been dismissed.
     */
    private boolean emettiScontrinoFiscale;
    private Cassiere cassiere;
    /**
     * Row chosen in itemClick; doReceipt, stampaOrdine and emettiScontrinoAndDismiss all expect it
     * to be set.
     */
    private OrdineMenuDigitale selectedOrdineMenuDigitale;
    private RecyclerView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private OrdiniMenuDigitaleAdapter myCustomAdapter;
    private ImageButton closeButton, searchButton;
    /**
     * canAddItem gates paging from the scroll listener; alreadyLoaded becomes true only after a
     * successful load and lets setSelectedTab skip a second fetch.
     */
    private boolean canAddItem, alreadyLoaded;
    /**
     * Largest total reported by the worker so far; a later report of zero or less keeps the
     * previous value.
     */
    private int maxSize;
    /**
     * Given by the constructor; when true, quick action 4 refuses to start a receipt.
     */
    private boolean hasOrder;
    private TextView txtCodaDigitale;
    private PuntoCassa pc;

    /**
     * Handles the QuickAction choice; the third argument is the id given to each ActionItem in
     * itemClick, so the ids here must stay in step with those.
     */
    private final QuickAction.OnActionItemClickListener QuickActionItemClickListener = (qai, i, i1) -> {
        switch (i1) {
            case 1:
                // Fetches the order's full data first and opens the detail dialog only when the
                // worker reports status 200; otherwise the worker's message is shown.
                new GetOrdineWorker<>(getMContext(), selectedOrdineMenuDigitale, (statusCode, message) -> {
                    if (statusCode == 200) {
                        DettaglioOrdineMenuDigitaleDialog myDialog = new DettaglioOrdineMenuDigitaleDialog(getMContext(), selectedOrdineMenuDigitale);
                        myDialog.show();
                    } else
                        MessageController.generateMessage(getMContext(), DialogType.ERROR, message);
                }).execute();
                break;
            case 2:
                if (selectedOrdineMenuDigitale != null) {
                    final ConfirmDialog dialog = new ConfirmDialog(getMContext());
                    dialog.setTitle(R.string.printOrdine);
                    dialog.setSubtitle(getString(R.string.secureReprintOrdine, String.valueOf(selectedOrdineMenuDigitale.getId())));
                    dialog.setPositiveButton(R.string.ftr5, (v) -> stampaOrdine());
                    dialog.setNegativeButton(R.string.cancel, null);
                    dialog.show();
                } else
                    MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.selectOrdine);
                break;
            case 3:
                if (selectedOrdineMenuDigitale != null) {
                    final ConfirmDialog dialog = new ConfirmDialog(getMContext());
                    dialog.setTitle(R.string.deleteOrdine);
                    dialog.setSubtitle(getString(R.string.secureDeleteOrdine, selectedOrdineMenuDigitale.getId()));
                    // On confirmation the order's status is changed through ChangeStatusWorker
                    // with code 41; its callback reloads the list and then drops the order from
                    // both application-level print lists and from the local database.
                    dialog.setPositiveButton(R.string.yesDelete, (v) -> new ChangeStatusWorker(getMContext(), selectedOrdineMenuDigitale, 41, cassiere, response -> {
                        updateFilter(filterItemOrdiniMenuDigitale);
                        MobiPOSApplication.RemoveOrdineDigitaleDaStampare(selectedOrdineMenuDigitale.getId());
                        MobiPOSApplication.idOrdiniRistoMenuDaStampare.remove(selectedOrdineMenuDigitale.getId());
                        dbHandler.deleteOrdine(selectedOrdineMenuDigitale.getId(), TipoOrdineCloud.MENU_DIGITALE);
                    }).execute());
                    dialog.setNegativeButton(R.string.cancel, null);
                    dialog.show();
                } else
                    MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.selectOrdine);
                break;
            case 4:
                if (hasOrder) { //se è già presente un ordine in vendita allora non entro
                    MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.alredyOrdineInVend);
                } else if (selectedOrdineMenuDigitale != null) {
                    //Verifico se l'ordine ha già uno scontrino
                    Venban venban = dbHandler.orderHasVenban(selectedOrdineMenuDigitale.getId(), TipoOrdineCloud.MENU_DIGITALE);
                    if (venban != null) { //se l'ordine è stato pagato allora non lo posso incassare di nuovo
                        MessageController.generateMessage(getContext(), DialogType.INFO, getString(R.string.warning), getString(R.string.alredyOrdineClosed, venban.getNumero(), venban.getData(), selectedOrdineMenuDigitale.getDisplayId()));
                    } else {
                        // The subtitle differs when the order is still queued for printing,
                        // because doReceipt takes it out of that queue.
                        final ConfirmDialog dialog = new ConfirmDialog(getMContext());
                        dialog.setTitle(R.string.doFiscalRecipt);
                        if (MobiPOSApplication.ContainsOrdineDigitaleDaStampare(selectedOrdineMenuDigitale.getId()))
                            dialog.setSubtitle(getString(R.string.secureDoFiscalReciptOrdineInTail, selectedOrdineMenuDigitale.getDisplayId()));
                        else
                            dialog.setSubtitle(getString(R.string.secureDoFiscalReciptOrdine, selectedOrdineMenuDigitale.getDisplayId()));
                        dialog.setPositiveButton(R.string.yesnext, (v) -> doReceipt());
                        dialog.setNegativeButton(R.string.cancel, null);
                        dialog.show();
                    }
                } else
                    MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.selectOrdine);
                break;
            case 5:
                // Only reachable when itemClick found a non-empty queued error message for this
                // order, which is shown here.
                MessageController.generateMessage(getMContext(), DialogType.WARNING, getString(R.string.errorInTail,
                        MobiPOSApplication.GetOrdineDigitaleDaStampareMessage(selectedOrdineMenuDigitale.getId())));
                break;
        }
    };

    private final View.OnClickListener itemClick = v -> {
        // The adapter, not the clicked view, supplies the selection; with no selection only a
        // warning appears.
        selectedOrdineMenuDigitale = myCustomAdapter.getItemSelected();
        if (selectedOrdineMenuDigitale == null)
            MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.selectOrdine);
        else {
            QuickAction quickAction = new QuickAction(getMContext(), 3);
            quickAction.addActionItem(new ActionItem(1, getString(R.string.detail), getResources().getDrawable(R.drawable.ic_search)));
            // Reprint is offered only with the print permission and a till that has both a
            // non-zero printer model id and a non-empty printer IP, which stampaOrdine then relies
            // on.
            if (cassiere.isRistomenuStampaOrdini() && pc.getIdModelloEstore() != 0 && !StringUtils.isEmpty(pc.getIpModelloEstore()))
                quickAction.addActionItem(new ActionItem(2, getString(R.string.reprint), getResources().getDrawable(R.drawable.ic_print_comanda)));
            if (cassiere.isRistomenuEliminaOrdini())
                quickAction.addActionItem(new ActionItem(3, getString(R.string.cancel), getResources().getDrawable(R.drawable.ic_remove)));
            if (cassiere.isRistomenuScontrinaOrdini())
                quickAction.addActionItem(new ActionItem(4, getString(R.string.doFiscalRecipt), getResources().getDrawable(R.drawable.ic_receipt)));
            if (!(MobiPOSApplication.GetOrdineDigitaleDaStampareMessage(selectedOrdineMenuDigitale.getId()).isEmpty()))
                quickAction.addActionItem(new ActionItem(5, getString(R.string.showError), getResources().getDrawable(R.drawable.ic_alarm)));
            quickAction.setAnimStyle(5);
            quickAction.setOnActionItemClickListener(QuickActionItemClickListener);
            quickAction.show(v);
        }
    };

    /**
     * Close clears the receipt flag before dismissing, so a plain close reads as no receipt.
     */
    private final View.OnClickListener clickHandler = v -> {
        switch (v.getId()) {
            case R.id.close:
                emettiScontrinoFiscale = false;
                dismiss();
                break;
            case R.id.search:
                final OrdineFilterDialog myOrdineFilterDialog = new OrdineFilterDialog(getMContext(), filterItemOrdiniMenuDigitale, TipoOrdineCloud.MENU_DIGITALE);
                // When the filter dialog is dismissed by any means, its filter is applied and the
                // list reloads from the first row.
                myOrdineFilterDialog.setOnDismissListener(dialogInterface -> updateFilter(myOrdineFilterDialog.getFilterItem()));
                myOrdineFilterDialog.show();
                break;
        }
    };

    private final IListOrdini<OrdineMenuDigitale> loadOrdini = new IListOrdini<OrdineMenuDigitale>() {

        @Override
        public void completeOperation(ArrayList<OrdineMenuDigitale> ordineForList, int _maxSize) {
            // New rows are handed to the adapter as they come; refresh and updateFilter clear it
            // beforehand, so this one path serves both fresh lists and later pages.
            if (myCustomAdapter != null)
                myCustomAdapter.addItem(ordineForList);

            alreadyLoaded = true;
            if (_maxSize > 0)
                maxSize = _maxSize;

            // Example: the first page reports a total of 40 and the adapter holds 15, so paging
            // stays on; a later report of 0 keeps 40, and once 40 rows are held paging stops.
            canAddItem = maxSize > myCustomAdapter.getItemCount();
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void errorResponse(int statusCode, String message) {
            swipeRefreshLayout.setRefreshing(false);
            // Paging stays off after an error until a later successful load recomputes canAddItem.
            canAddItem = false;

            // A message containing Nessun only empties the list; any other message is shown as an
            // error, and the list is emptied in that message's callback.
            if (!message.contains("Nessun"))
                MessageController.generateMessage(getContext(), DialogType.ERROR, message, view -> {
                    if (myCustomAdapter != null)
                        myCustomAdapter.clearItems();
                });
            else if (myCustomAdapter != null)
                myCustomAdapter.clearItems();
        }
    };

    public boolean isEmettiScontrinoFiscale() {
        return emettiScontrinoFiscale;
    }

    /**
     * Only stores state and builds the starting filter; no views exist yet, so all loading waits
     * for onCreate.
     */
    public OrdiniDialog(Context context, Cassiere cassiere, boolean hasOrder, PuntoCassa currentPuntoCassa) {
        super(context);
        dbHandler = DBHandler.getInstance(context);
        this.cassiere = cassiere;
        this.canAddItem = false;
        this.alreadyLoaded = false;
        this.maxSize = 0;
        this.hasOrder = hasOrder;
        this.pc = currentPuntoCassa;

        // Starting filter, by position: empty text fields and zeros, today's date for both date
        // arguments, and a JSON array holding 5 and 10 as the last argument.
        JSONArray array = new JSONArray();
        array.put(5);
        array.put(10);
        filterItemOrdiniMenuDigitale = new FilterItemOrdiniMenuDigitale(StringUtils.EMPTY, 0, 0, 0, 0,
                DateController.internTodayDate(), DateController.internTodayDate(), StringUtils.EMPTY, StringUtils.EMPTY, StringUtils.EMPTY, StringUtils.EMPTY, array);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bound views are used right after this call, so bindView must have filled them by
        // this point.
        super.onCreate(savedInstanceState, R.layout.ordini_menu_digitale);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        searchButton.setOnClickListener(clickHandler);
        closeButton.setOnClickListener(clickHandler);
        // The digital-queue label is hidden when the till has no self-order receipt configuration.
        if (pc.getScontrinoDigitaleSelfOrderConfig() == null)
            txtCodaDigitale.setVisibility(View.GONE);
        myCustomAdapter = new OrdiniMenuDigitaleAdapter(getMContext(), new ArrayList<>(), pc, itemClick);
        listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        listView.setAdapter(myCustomAdapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) being false means the list is at its bottom; the
                // isRefreshing check stops a second request from starting while one is running.
                if (!recyclerView.canScrollVertically(1) && canAddItem && !swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(true);

                    // The same filter instance is advanced with incrementRow(15) and reused, so
                    // its row position builds up across pages until resetLastRow.
                    filterItemOrdiniMenuDigitale.incrementRow(15);
                    new ListOrdiniWorker<>(getMContext(), filterItemOrdiniMenuDigitale, loadOrdini).execute();
                }
            }
        });
        // Pull-to-refresh turns paging off and empties the adapter before fetching, so the reply
        // rebuilds the list from the first row instead of adding to old rows.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(true);
            canAddItem = false;
            filterItemOrdiniMenuDigitale.resetLastRow();
            myCustomAdapter.clearItems();
            new ListOrdiniWorker<>(getMContext(), filterItemOrdiniMenuDigitale, loadOrdini).execute();
        });

        // Initial fetch with the starting filter.
        new ListOrdiniWorker<>(getMContext(), filterItemOrdiniMenuDigitale, loadOrdini).execute();
    }

    @Override
    protected void bindView() {
        listView = findViewById(R.id.listOrdini);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        closeButton = findViewById(R.id.close);
        searchButton = findViewById(R.id.search);
        txtCodaDigitale = findViewById(R.id.txtCodaDigitale);
    }

    private void emettiScontrinoAndDismiss() {
        // Billing is allowed only when the order has no Venban yet and the second lookup returns
        // false; both outcomes dismiss the dialog, but only the first sets the flag.
        if (dbHandler.orderHasVenban(selectedOrdineMenuDigitale.getId(), TipoOrdineCloud.MENU_DIGITALE) == null &&
                !dbHandler.ordineInVendita(selectedOrdineMenuDigitale.getId(), TipoOrdineCloud.DELIVERY_MOBIPOS)) {
            emettiScontrinoFiscale = true;
            dismiss();
        } else {
            MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.ordineAlreadyPrintDigital);
            dismiss();
        }
    }

    /**
     * Returns the last row picked in itemClick, which is the order to bill when
     * isEmettiScontrinoFiscale is true.
     */
    public OrdineMenuDigitale getSelectedOrdineMenuDigitale() {
        return selectedOrdineMenuDigitale;
    }

    private void doReceipt() {
        // The log entry only records that a queued order is being moved to sale; the removal below
        // runs whether or not the order was queued.
        if (MobiPOSApplication.ContainsOrdineDigitaleDaStampare(selectedOrdineMenuDigitale.getId())) {
            OrdiniScDigitalLogger.getInstance(getMContext()).writeLog("Cassiere : " + cassiere.getId()
                    + " ; STA INSERENDO IN VENDITA ORDINER "
                    + selectedOrdineMenuDigitale.getId() + " VERRA' TOLTO DALLA CODA DI STMAPA!");
        }

        MobiPOSApplication.RemoveOrdineDigitaleDaStampare(selectedOrdineMenuDigitale.getId());
        // If another sale already holds this order, only an info message is shown and the dialog
        // stays open.
        if (dbHandler.ordineInVendita(selectedOrdineMenuDigitale.getId(), TipoOrdineCloud.MENU_DIGITALE)) {
            MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.ordineInAnotherConto);
        } else {
            // Products are loaded on demand: a null list means the detail fetch must succeed
            // first, and the same check-and-dismiss step then runs.
            if (selectedOrdineMenuDigitale.getProdotti() != null)
                emettiScontrinoAndDismiss();
            else
                new GetOrdineWorker<>(getMContext(), selectedOrdineMenuDigitale, (statusCode, message) -> {
                    if (statusCode == 200) {
                        emettiScontrinoAndDismiss();
                    } else
                        MessageController.generateMessage(getMContext(), DialogType.ERROR, message);
                }).execute();
        }
    }

    private void stampaOrdine() {
        // The printer model is resolved once from the till and is also used by the fetch callback
        // below; only TERMICA80 and KOZENPRINTER lead to a PrintOrderWorker, and any other or
        // unknown model does nothing.
        ModelloEstore model = ModelloEstore.getModelloByID(pc.getIdModelloEstore());
        if (selectedOrdineMenuDigitale.getProdotti() != null) {
            if (model != null) {
                switch (model) {
                    case TERMICA80:
                    case KOZENPRINTER:
                        // After printing, the list reloads through updateFilter, the selected row
                        // is redrawn and the refresh indicator stops.
                        PrintOrderWorker worker = new PrintOrderWorker(getMContext(), 1, cassiere, pc, selectedOrdineMenuDigitale, (output) -> {
                            updateFilter(filterItemOrdiniMenuDigitale);
                            myCustomAdapter.notifyItemChanged(myCustomAdapter.getSelected());
                            swipeRefreshLayout.setRefreshing(false);
                        });
                        worker.execute();
                        break;
                }
            }
        } else
            new GetOrdineWorker<>(getMContext(), selectedOrdineMenuDigitale, (statusCode, message) -> {
                if (statusCode == 200) {
                    if (model != null) {
                        switch (model) {
                            case TERMICA80:
                            case KOZENPRINTER:
                                PrintOrderWorker command = new PrintOrderWorker(getMContext(), 1, cassiere, pc, selectedOrdineMenuDigitale, (output) -> {
                                    updateFilter(filterItemOrdiniMenuDigitale);
                                    myCustomAdapter.notifyItemChanged(myCustomAdapter.getSelected());
                                    swipeRefreshLayout.setRefreshing(false);
                                });
                                command.execute();
                                break;
                        }
                    }
                } else
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, message);
            }).execute();
    }

    @Override
    public FilterItemOrdiniAbstract getFilter() {
        return filterItemOrdiniMenuDigitale;
    }

    @Override
    public void updateFilter(FilterItemOrdiniAbstract filterItem) {
        // The cast requires a FilterItemOrdiniMenuDigitale; any other subtype would throw
        // ClassCastException here.
        this.filterItemOrdiniMenuDigitale = (FilterItemOrdiniMenuDigitale) filterItem;
        // Replacing the filter always clears the list and reloads from the first row.
        this.filterItemOrdiniMenuDigitale.resetLastRow();
        swipeRefreshLayout.setRefreshing(true);
        myCustomAdapter.clearItems();
        new ListOrdiniWorker<>(getMContext(), filterItemOrdiniMenuDigitale, loadOrdini).execute();
    }

    @Override
    public void setSelectedTab() {
        // alreadyLoaded is set only on a successful load, so a tab selection after an error, or
        // before the first reply arrives, fetches again.
        if (!alreadyLoaded)
            new ListOrdiniWorker<>(getMContext(), filterItemOrdiniMenuDigitale, loadOrdini).execute();
    }
}
