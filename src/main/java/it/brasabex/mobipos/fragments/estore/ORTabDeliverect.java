/*
 * Shows Deliverect orders in a paged, pull-to-refresh list and runs actions on the order the user
 * taps. Every load goes through ListOrdiniWorker with the shared loadOrdini callback, which
 * appends results and decides whether scrolling may fetch more. A refresh, or a call to
 * updateFilter, resets the filter's row offset and clears the list; reaching the bottom advances
 * the offset by 15. Tapping a row opens a QuickAction menu built from cashier permissions and the
 * till's printer settings, and its listener dispatches by action id to detail, print, receipt or
 * status change. Detail, printing and receipt need the order's products, so GetOrdineWorker
 * fetches the order first when they are null.
 */
package it.brasabex.mobipos.fragments.estore;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.estore.deliverect.OrdiniDeliverectAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomOperationDialog;
import it.brasabex.mobipos.dialogs.estore.OrdiniAbstractDialog;
import it.brasabex.mobipos.dialogs.estore.deliverect.DettaglioOrdineDeliverectDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.interfaces.ordini.IListOrdini;
import it.brasabex.mobipos.interfaces.ordini.IOrdiniFilterUpdate;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.estore.deliverect.OrdineDeliverect;
import it.brasabex.mobipos.models.filters.ordini.FilterItemOrdiniAbstract;
import it.brasabex.mobipos.models.filters.ordini.FilterItemOrdiniDeliverect;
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

public class ORTabDeliverect extends Fragment implements IOrdiniFilterUpdate {
    private Cassiere cassiere;
    private DBHandler dbHandler;
    private OrdineDeliverect selectedOrdineDeliverect;
    private OrdiniDeliverectAdapter myCustomAdapter;
    private RecyclerView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<OrdineDeliverect> ordini;
    /**
     * alreadyLoaded stops setSelectedTab from reloading once any result has arrived; canAddItem
     * allows the scroll listener to fetch another page and is recomputed after every successful
     * load.
     */
    private boolean alreadyLoaded, canAddItem;
    /**
     * Total row count from the last result that reported one; compared with the adapter's item
     * count to tell whether more pages remain.
     */
    private int maxSize;
    private FilterItemOrdiniDeliverect filterOrdini;
    private PuntoCassa pc;
    /**
     * Dialog hosting this tab; it receives the order when a receipt is issued and is expected to
     * close afterwards.
     */
    private OrdiniAbstractDialog parentFrag;
    /**
     * True when a sale is already in progress, which blocks the receipt action.
     */
    private boolean hasOrder;

    /**
     * The system recreates the fragment through this constructor when the activity is recreated:
     * the orders dialog, closed at pause, is gone by then, so the tab only builds its view again.
     */
    public ORTabDeliverect() {
        this(null, null, null, false);
    }

    public ORTabDeliverect(OrdiniAbstractDialog parent, Cassiere cassiere, PuntoCassa pc, boolean hasOrder) {
        this.cassiere = cassiere;
        this.alreadyLoaded = false;
        this.canAddItem = false;
        this.maxSize = 0;
        // Each instance starts with a fresh filter; updateFilter may later replace it with one
        // supplied from outside.
        this.filterOrdini = new FilterItemOrdiniDeliverect();
        this.pc = pc;
        this.parentFrag = parent;
        this.hasOrder = hasOrder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Database handler used to look up sales linked to an order and to check whether the order
        // is already in a sale.
        dbHandler = DBHandler.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ordini_deliverect_fragment, container, false);
        listView = view.findViewById(R.id.listOrdini);
        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        // The adapter is built on this list, so the list and the adapter's items start out as the
        // same data.
        ordini = new ArrayList<>();
        myCustomAdapter = new OrdiniDeliverectAdapter(getActivity(), ordini, itemClick);
        listView.setAdapter(myCustomAdapter);
        listView.addItemDecoration(new DividerItemDecoration(this.getActivity(), DividerItemDecoration.VERTICAL));
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false only when the list cannot scroll further down.
                // The isRefreshing check keeps a second page request from starting while one is
                // still running.
                if (!recyclerView.canScrollVertically(1) && (canAddItem && !swipeRefreshLayout.isRefreshing())) {
                    swipeRefreshLayout.setRefreshing(true);
                    // Moves the filter's row offset forward by one page of 15, so the worker
                    // returns the next rows and loadOrdini appends them.
                    filterOrdini.incrementRow(15);
                    new ListOrdiniWorker<>(getActivity(), filterOrdini, loadOrdini).execute();
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(true);
            // Paging is turned off until the fresh load reports how many rows exist.
            canAddItem = false;
            // The offset is reset and the items are cleared before the request, so the results
            // replace the list instead of adding to it.
            filterOrdini.resetLastRow();
            myCustomAdapter.clearItems();
            new ListOrdiniWorker<>(getActivity(), filterOrdini, loadOrdini).execute();
        });
        return view;
    }

    /**
     * Shared completion callback for every list load: initial, refresh, next page and filter
     * change.
     */
    private final IListOrdini<OrdineDeliverect> loadOrdini = new IListOrdini<OrdineDeliverect>() {
        @Override
        public void completeOperation(ArrayList<OrdineDeliverect> value, int maxRow) {
            if (myCustomAdapter != null)
                myCustomAdapter.addItem(value);
            alreadyLoaded = true;
            // A maxRow of 0 keeps the previous total. This matters on later pages that may not
            // report a count.
            if (maxRow > 0)
                maxSize = maxRow;
            // Worked example: with maxSize 40 and 30 items, canAddItem is true; after the next
            // page gives 40 items it becomes false. If no total was ever reported, maxSize stays 0
            // and paging never starts.
            canAddItem = !(maxSize <= myCustomAdapter.getItemCount());
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void errorResponse(int responseCode, String error) {
            swipeRefreshLayout.setRefreshing(false);
            canAddItem = false;
            // An error text containing "Nessun" is treated as an empty result and clears the list
            // without a message. Any other error is shown, and the list is cleared when the
            // message is dismissed.
            if (error.contains("Nessun")) {
                if (myCustomAdapter != null)
                    myCustomAdapter.clearItems();
            } else
                MessageController.generateMessage(getContext(), DialogType.ERROR, error, view -> {
                    if (myCustomAdapter != null)
                        myCustomAdapter.clearItems();
                });
        }
    };

    private final QuickAction.OnActionItemClickListener QuickActionItemClickListener = (quickAction, pos, actionId) -> {
        // Spinner index for the status change action; it stays 0 when the order's status is none
        // of those listed below.
        int posC = 0;

        switch (actionId) {
            case 1: {
                // The detail dialog needs the product lines. When they are missing, the order is
                // fetched first and the dialog opens only on HTTP 200.
                if (selectedOrdineDeliverect.getProdotti() != null)
                    new DettaglioOrdineDeliverectDialog(getContext(), selectedOrdineDeliverect).show();
                else
                    new GetOrdineWorker<>(getActivity(), selectedOrdineDeliverect, (val, error) -> {
                        if (val != 200) {
                            MessageController.generateMessage(getActivity(), DialogType.ERROR, error);
                        } else
                            new DettaglioOrdineDeliverectDialog(getContext(), selectedOrdineDeliverect).show();
                    }).execute();
                break;
            }
            case 2: {
                if (selectedOrdineDeliverect != null) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
                    confirmDialog.setTitle(R.string.printOrdine);
                    confirmDialog.setSubtitle(getResources().getString(R.string.secureReprintOrdine, selectedOrdineDeliverect.getChannelOrderDisplayId()));
                    // Confirming the dialog starts stampaOrdine, which prints only for the
                    // supported printer models.
                    confirmDialog.setPositiveButton(R.string.ftr5, view -> stampaOrdine());
                    confirmDialog.setNegativeButton(R.string.cancel, null);
                    confirmDialog.show();
                } else
                    MessageController.generateMessage(getActivity(), DialogType.INFO, R.string.warning, R.string.selectOrdine);
                break;
            }
            case 4: {
                // A sale already in progress blocks turning another order into a receipt.
                if (hasOrder)
                    MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.alredyOrdineInVend);
                else {
                    if (selectedOrdineDeliverect != null) {
                        // Looks up a sale already recorded for this order id. Its number and date
                        // are reused in both the blocking message and the reprint subtitle.
                        Venban venban = dbHandler.orderHasVenban(selectedOrdineDeliverect.getId(), TipoOrdineCloud.DELIVERECT);
                        // Unless the cashier may re-issue receipts for e-store orders, an existing
                        // linked sale stops the action.
                        if (!cassiere.getRiscontrinaOrdiniEstore() && venban != null)
                            MessageController.generateMessage(getContext(), DialogType.INFO, getResources().getString(R.string.warning), getResources().getString(R.string.alredyOrdineClosed, venban.getNumero(), venban.getData(), selectedOrdineDeliverect.getChannelOrderDisplayId()));
                        else {
                            // Without the re-issue permission, an order whose status is 30 or 40
                            // is also refused, even when no local sale is linked to it.
                            if (!cassiere.getRiscontrinaOrdiniEstore() && (selectedOrdineDeliverect.getStato() == 30 || selectedOrdineDeliverect.getStato() == 40))
                                MessageController.generateMessage(getContext(), DialogType.INFO, getResources().getString(R.string.warning), getResources().getString(R.string.alredyOrdineClosedAndCheckOtherPc, selectedOrdineDeliverect.getChannelOrderDisplayId()));
                            else {
                                ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
                                confirmDialog.setTitle(R.string.doFiscalRecipt);
                                // The subtitle is a plain confirmation when no sale exists, or
                                // names the existing sale when the receipt is being issued again.
                                if (venban == null)
                                    confirmDialog.setSubtitle(getResources().getString(R.string.secureDoFiscalReciptOrdine, selectedOrdineDeliverect.getChannelOrderDisplayId()));
                                else
                                    confirmDialog.setSubtitle(getResources().getString(R.string.reprintFiscalReciptOrdine, venban.getNumero(), venban.getData(), selectedOrdineDeliverect.getChannelOrderDisplayId()));
                                confirmDialog.setPositiveButton(R.string.yesnext, view -> {
                                    // The log entry is written before doReceipt, so an attempt is
                                    // recorded even if the order turns out to be in another sale
                                    // or cannot be fetched.
                                    MainLogger.getInstance(getContext()).writeLog(cassiere, "INIZIATA PROCEDURA PER TRASFORMARE L' ORDINE DELIVERECT num " + selectedOrdineDeliverect.getChannelOrderDisplayId() + " del " + DateController.toItalianPatternData(selectedOrdineDeliverect.getCreated()) + " IN SCONTRINO.");
                                    doReceipt(parentFrag);
                                });
                                confirmDialog.setNegativeButton(R.string.cancel, null);
                                confirmDialog.show();
                            }
                        }
                    } else
                        MessageController.generateMessage(getActivity(), DialogType.INFO, R.string.warning, R.string.selectOrdine);
                }
                break;
            }
            case 5: {
                // The label and status arrays are read in parallel: the spinner shows
                // arrayValue[i], and the change uses arrayStato[i] for the same position.
                String[] arrayValue = OrdineDeliverect.getSpinnerLiteralStatus(getContext());
                int[] arrayStato = OrdineDeliverect.getSpinnerStatus();
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item, arrayValue);
                // position of the current status in the spinner
                switch (this.selectedOrdineDeliverect.getStato()) {
                    case OrdineDeliverect.DeliverectOrderStatusPrinted:
                        posC = 1;
                        break;
                    case OrdineDeliverect.DeliverectOrderStatusPreparing:
                        posC = 2;
                        break;
                    case OrdineDeliverect.DeliverectOrderStatusPrepared:
                        posC = 3;
                        break;
                    case OrdineDeliverect.DeliverectOrderStatusReadyForPickup:
                        posC = 4;
                        break;
                    case OrdineDeliverect.DeliverectOrderStatusInDelivery:
                        posC = 5;
                        break;
                    case OrdineDeliverect.DeliverectOrderStatusFinalized:
                        posC = 6;
                        break;
                }
                LinearLayout layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                SpinnerView spinnerView = new SpinnerView(getContext());
                spinnerView.setLayoutParams(params);
                spinnerView.setAdapter(adapter);
                spinnerView.setSelection(posC);
                TextView txt = new TextView(getContext());
                txt.setText(getResources().getString(R.string.selectStatoOrder, selectedOrdineDeliverect.getChannelOrderDisplayId()));
                txt.setTextColor(Color.BLACK);
                txt.setTypeface(txt.getTypeface(), Typeface.BOLD);
                // This colour, taken from resources and the current theme, is the one applied to
                // the text, because it is set after Color.BLACK.
                txt.setTextColor(getContext().getResources().getColor(R.color.Black, getContext().getTheme()));
                txt.setPadding(5, 5, 5, 5);
                txt.setTextSize(14);
                txt.setLayoutParams(params);
                layout.addView(txt);
                layout.addView(spinnerView);
                CustomOperationDialog operationDialog = new CustomOperationDialog(getActivity());
                operationDialog.setTitle(R.string.changeStatoOrder);
                operationDialog.setView(layout);
                // The status code sent is the one at the selected spinner position. When the
                // worker finishes, updateFilter reloads the list with the current filter so the
                // new status is shown.
                operationDialog.setPositiveButton(R.string.changeStato, perform -> new ChangeStatusWorker(getContext(), this.selectedOrdineDeliverect, arrayStato[spinnerView.getSelectedItemPosition()], this.cassiere, result -> updateFilter(filterOrdini)).execute());
                operationDialog.setNegativeButton(null);
                operationDialog.show();
                break;
            }
        }
    };

    private final View.OnClickListener itemClick = view -> {
        // The tapped order comes from the adapter's own selection, not from the clicked view.
        selectedOrdineDeliverect = myCustomAdapter.getItemSelected();
        if (selectedOrdineDeliverect != null) {
            QuickAction quickAction = new QuickAction(getContext(), 3);
            quickAction.addActionItem(new ActionItem(1, getResources().getString(R.string.detail), getContext().getDrawable(R.drawable.ic_search)));
            // Printing is offered only when the cashier may print e-store orders and the till has
            // a non-zero printer model id and a non-empty printer IP.
            if (cassiere.getStampaOrdiniEstore() && pc.getIdModelloEstore() != 0 && !StringUtils.isEmpty(pc.getIpModelloEstore())) {
                // The label depends on isPrinted, but both entries use action id 2 and lead to the
                // same confirmation and print path.
                if (selectedOrdineDeliverect.isPrinted())
                    quickAction.addActionItem(new ActionItem(2, getResources().getString(R.string.print), getContext().getDrawable(R.drawable.ic_print_comanda)));
                else
                    quickAction.addActionItem(new ActionItem(2, getResources().getString(R.string.reprint), getContext().getDrawable(R.drawable.ic_print_comanda)));
            }
            // Status change requires the cashier's permission and the model's own check on whether
            // this order's status can be changed.
            if (cassiere.getGestioneStatiOrdiniEstore() && OrdineDeliverect.showQuickActionChangeOrderStatus(selectedOrdineDeliverect))
                quickAction.addActionItem(new ActionItem(5, getResources().getString(R.string.changeStato), getContext().getDrawable(R.drawable.ic_notify)));
            // The receipt entry is hidden for canceled orders even when the cashier may issue
            // receipts.
            if (cassiere.getScontrinaOrdiniEstore() && selectedOrdineDeliverect.getStato() != OrdineDeliverect.DeliverectOrderStatusCanceled)
                quickAction.addActionItem(new ActionItem(4, getResources().getString(R.string.doFiscalRecipt), getContext().getDrawable(R.drawable.ic_receipt)));
            quickAction.setAnimStyle(QuickAction.ANIM_AUTO);
            quickAction.setOnActionItemClickListener(QuickActionItemClickListener);
            quickAction.show(view);
        } else
            MessageController.generateMessage(getActivity(), DialogType.INFO, R.string.warning, R.string.selectOrdine);
    };

    /**
     * Prints the selected order with print type 1 on the till's e-store printer. Only the
     * TERMICA80 and KOZENPRINTER models print; any other model, or an id with no matching model,
     * does nothing. The product lines are fetched first when they are missing.
     */
    private void stampaOrdine() {
        ModelloEstore modelloEstore = ModelloEstore.getModelloByID(pc.getIdModelloEstore());
        if(selectedOrdineDeliverect.getProdotti() != null) {
            if(modelloEstore != null)
                switch (modelloEstore) {
                    case TERMICA80:
                    case KOZENPRINTER: {
                        new PrintOrderWorker(getContext(), 1, cassiere, pc, selectedOrdineDeliverect, result -> {
                            // Redraws only the selected row so it reflects the order's updated
                            // print state.
                            myCustomAdapter.notifyItemChanged(myCustomAdapter.getSelected());
                            swipeRefreshLayout.setRefreshing(false);
                        }).execute();
                        break;
                    }
                }
        } else {
            // The order is fetched to fill in its products. A non-200 result shows the error and
            // nothing is printed.
            new GetOrdineWorker<>(getActivity(), selectedOrdineDeliverect, (val, error) -> {
                if (val != 200)
                    MessageController.generateMessage(getActivity(), DialogType.ERROR, error);
                else {
                    if(modelloEstore != null)
                        switch (modelloEstore) {
                            case TERMICA80:
                            case KOZENPRINTER: {
                                new PrintOrderWorker(getContext(), 1, cassiere, pc, selectedOrdineDeliverect, result -> {
                                    myCustomAdapter.notifyItemChanged(myCustomAdapter.getSelected());
                                    swipeRefreshLayout.setRefreshing(false);
                                }).execute();
                                break;
                            }
                        }
                }
            }).execute();
        }
    }

    /**
     * Issues a receipt through the parent dialog unless the order is already in a sale. Missing
     * product lines are fetched first, and a failed fetch shows the error without calling the
     * parent.
     */
    private void doReceipt(OrdiniAbstractDialog parent) {
        if (!dbHandler.ordineInVendita(selectedOrdineDeliverect.getId(), TipoOrdineCloud.DELIVERECT)) {
            if(selectedOrdineDeliverect.getProdotti() != null)
                parent.emettiScontrinoDeliverectAndDismiss(selectedOrdineDeliverect);
            else
                new GetOrdineWorker<>(getActivity(), selectedOrdineDeliverect, (val, error) -> {
                    if (val != 200)
                        MessageController.generateMessage(getActivity(), DialogType.ERROR, error);
                    else
                        parent.emettiScontrinoDeliverectAndDismiss(selectedOrdineDeliverect);
                }).execute();
        } else
            MessageController.generateMessage(getActivity(), DialogType.INFO, R.string.ordineInAnotherConto);
    }

    @Override
    public void setSelectedTab() {
        // Only the first selection of the tab loads orders. Later selections keep the current list
        // until a refresh or a filter change.
        if (!alreadyLoaded)
            new ListOrdiniWorker<>(getActivity(), filterOrdini, loadOrdini).execute();
    }

    @Override
    public FilterItemOrdiniAbstract getFilter() {
        return filterOrdini;
    }

    @Override
    public void updateFilter(FilterItemOrdiniAbstract filter) {
        // The cast requires a FilterItemOrdiniDeliverect; any other filter subclass throws
        // ClassCastException here.
        this.filterOrdini = (FilterItemOrdiniDeliverect) filter;
        // The incoming filter's offset is reset so the reload starts from the first row, and the
        // items are cleared so the new results replace the old list.
        this.filterOrdini.resetLastRow();
        swipeRefreshLayout.setRefreshing(true);
        myCustomAdapter.clearItems();
        new ListOrdiniWorker<>(getActivity(), filterOrdini, loadOrdini).execute();
    }
}
