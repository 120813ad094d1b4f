/*
 * Shows the shop's e-store orders in a paged list and lets the cashier act on a tapped order.
 * Orders arrive through ListOrdiniWorker, which reads the current filter and reports back to
 * loadOrdini. That callback appends each page and works out whether scrolling to the bottom may
 * fetch another. A tap stores the order in selectedOrdineEstore and opens a quick-action menu
 * built from the cashier's permissions. The chosen action is handled by
 * QuickActionItemClickListener, which fetches the full order through GetOrdineWorker first
 * whenever its products are not yet loaded.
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
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.estore.mobipos.OrdiniEstoreAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomOperationDialog;
import it.brasabex.mobipos.dialogs.estore.OrdiniAbstractDialog;
import it.brasabex.mobipos.dialogs.estore.mobipos.DettaglioOrdineEstoreDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.interfaces.ordini.IListOrdini;
import it.brasabex.mobipos.interfaces.ordini.IOrdiniFilterUpdate;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;
import it.brasabex.mobipos.models.filters.ordini.FilterItemOrdiniAbstract;
import it.brasabex.mobipos.models.filters.ordini.FilterItemOrdiniEstore;
import it.brasabex.mobipos.models.model.ModelloEstore;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.workers.TrackingWorker;
import it.brasabex.mobipos.workers.cards.fidelities.CheckFidelityScoresWorker;
import it.brasabex.mobipos.workers.estore.ChangeStatusWorker;
import it.brasabex.mobipos.workers.estore.GetOrdineWorker;
import it.brasabex.mobipos.workers.estore.ListOrdiniWorker;
import it.brasabex.mobipos.workers.estore.PrintOrderWorker;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements IOrdiniFilterUpdate so the hosting orders dialog can trigger the first load when the
 * tab is shown, read the filter, and push a new filter that reloads the list.
 */
public class ORTabEstore extends Fragment implements IOrdiniFilterUpdate {
    private OrdiniEstoreAdapter myCustomAdapter;
    private ArrayList<OrdineEstore> ordini;
    private RecyclerView listView;
    private DBHandler dbHandler;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Cassiere cassiere;
    private ActivationObject ao;
    /**
     * True only while fewer orders are shown than the server's total; it gates bottom-of-list
     * paging.
     */
    private boolean canAddItem;
    /**
     * Set by the first successful load so setSelectedTab fetches only once; errorResponse leaves
     * it false, so a failed first load is tried again on the next tab selection.
     */
    private boolean alreadyLoaded;
    /**
     * Last positive total record count reported by the server; a response reporting 0 keeps the
     * previous value.
     */
    private int maxSize;
    private FilterItemOrdiniEstore filterOrdini;
    private PuntoCassa pc;
    private OrdiniAbstractDialog parentFrag;
    /**
     * When true, the fiscal receipt action is refused because the parent already has an order in
     * the sale.
     */
    private boolean hasOrder;
    private Listino listino;
    /**
     * Written on each tap and read later by the action handler, the print and receipt helpers and
     * their worker callbacks, which read the field when they run.
     */
    private OrdineEstore selectedOrdineEstore;

    /**
     * The system recreates the fragment through this constructor when the activity is recreated:
     * the orders dialog, closed at pause, is gone by then, so the tab only builds its view again,
     * with the till read from the application as the dialog reads it.
     */
    public ORTabEstore() {
        // The nulls leave cashier, activation object and parent dialog unset; only the till is
        // filled in later, in onCreate.
        this(null, null, null, null, false);
    }

    public ORTabEstore(OrdiniAbstractDialog parentFrag, Cassiere cassiere, ActivationObject ao, PuntoCassa pc, boolean hasOrder) {
        this.cassiere = cassiere;
        this.ao = ao;
        canAddItem = false;
        alreadyLoaded = false;
        maxSize = 0;
        // Each tab starts from its own new filter; updateFilter later replaces the whole object
        // rather than editing it.
        filterOrdini = new FilterItemOrdiniEstore();
        this.pc = pc;
        this.parentFrag = parentFrag;
        this.hasOrder = hasOrder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the database handler and the till must be ready here, because onCreateView reads
        // the till's sales price list through them.
        dbHandler = DBHandler.getInstance(getContext());
        if (pc == null)
            pc = MobiPOSApplication.getPc(getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ordini_estore_fragment, container, false);
        listView = rootView.findViewById(R.id.listOrdini);
        swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);

        ordini = new ArrayList<>();
        // The till's sales price list, passed later to the fidelity profile lookup in
        // checkFidelityScores.
        listino = dbHandler.getListinoById(pc.getIdListinoVendita());

        //Definiamo una istanza dell'adapter
        myCustomAdapter = new OrdiniEstoreAdapter(getActivity(), ordini, itemClick);

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        listView.addItemDecoration(itemDecoration);

        listView.setAdapter(myCustomAdapter);

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) returning false means the list cannot move further down,
                // so the user has reached the last row.
                if (!recyclerView.canScrollVertically(1)) {
                    // The refresh spinner doubles as the in-flight flag: a new page is requested
                    // only when more records remain and no load is already running.
                    if (canAddItem && !swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(true);
                        // Moves the filter forward by 15 before the request, so the worker fetches
                        // the next block and loadOrdini appends it after the rows already shown.
                        filterOrdini.incrementRow(15);
                        new ListOrdiniWorker<>(getActivity(), filterOrdini, loadOrdini).execute();
                    }
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(true);
            // Paging is blocked until the new first page arrives; resetting the row and clearing
            // the adapter makes the reload start from the top instead of appending duplicates.
            canAddItem = false;
            filterOrdini.resetLastRow();
            myCustomAdapter.clearItems();
            new ListOrdiniWorker<>(getActivity(), filterOrdini, loadOrdini).execute();
        });
        return rootView;
    }

    // Dialog con funzionalità utente cassiere
    private final View.OnClickListener itemClick = view -> {
        // The adapter tracks which row was tapped; with no selection only a warning is shown and
        // no menu opens.
        selectedOrdineEstore = myCustomAdapter.getItemSelected();
        if (selectedOrdineEstore == null) {
            MessageController.generateMessage(getActivity(), DialogType.INFO, R.string.warning, R.string.selectOrdine);
            return;
        }
        // Action ids read by the switch below: 1 detail, 2 reprint, 3 cancel, 4 receipt, 5 change
        // status, 6 rider. Items appear in the order they are added, not by id.
        QuickAction qa = new QuickAction(getActivity(), 3);
        qa.addActionItem(new ActionItem(1, getResources().getString(R.string.detail), getActivity().getDrawable(R.drawable.ic_search)));
        // Reprint is offered only when the cashier may print e-store orders and the till has both
        // an e-store printer model id and its IP address set.
        if (cassiere.getStampaOrdiniEstore() && pc.getIdModelloEstore() != 0 && !StringUtils.isEmpty(pc.getIpModelloEstore())) {
            qa.addActionItem(new ActionItem(2, getResources().getString(R.string.reprint), getActivity().getDrawable(R.drawable.ic_print_comanda)));
        }
        if (cassiere.getGestioneStatiOrdiniEstore()) {
            qa.addActionItem(new ActionItem(5, getResources().getString(R.string.changeStato), getActivity().getDrawable(R.drawable.ic_notify)));
        }
        if (cassiere.getDeleteOrdiniEstore()) {
            // Cancel is hidden for orders already cancelled in any of the three ways, in delivery,
            // or delivered.
            if (selectedOrdineEstore.getStato() != OrdineEstore.STATUS_ANNULLATO_PAGAMENTO &&
                    selectedOrdineEstore.getStato() != OrdineEstore.STATUS_ANNULLATO_DAL_PV &&
                    selectedOrdineEstore.getStato() != OrdineEstore.STATUS_IN_CONSEGNA &&
                    selectedOrdineEstore.getStato() != OrdineEstore.STATUS_ANNULLATO_UTENTE &&
                    selectedOrdineEstore.getStato() != OrdineEstore.STATUS_CONSEGNATO
            ) {
                qa.addActionItem(new ActionItem(3, getResources().getString(R.string.cancel), getActivity().getDrawable(R.drawable.ic_remove)));
            }
        }
        if (cassiere.getScontrinaOrdiniEstore()) {
            qa.addActionItem(new ActionItem(4, getResources().getString(R.string.doFiscalRecipt), getActivity().getDrawable(R.drawable.ic_receipt)));
        }
        // Both rider types share action 6 and need a rider tracking number; TrackingWorker
        // receives the order and does the work for either case.
        if (selectedOrdineEstore.getTipoRider() == OrdineEstore.RIDER_PONUY) {
            if (!StringUtils.isEmpty(selectedOrdineEstore.getTrackingNumberRider())) {
                qa.addActionItem(new ActionItem(6, "Tracking Ponyu", getActivity().getDrawable(R.drawable.tracking)));
            }
        }
        if (selectedOrdineEstore.getTipoRider() == OrdineEstore.RIDER_GLOVO) {
            if (!StringUtils.isEmpty(selectedOrdineEstore.getTrackingNumberRider())) {
                qa.addActionItem(new ActionItem(6, getResources().getString(R.string.updateStatoRiderGlovo), getActivity().getDrawable(R.drawable.ic_refresh)));
            }
        }
        qa.setAnimStyle(QuickAction.ANIM_AUTO);
        qa.setOnActionItemClickListener(this.QuickActionItemClickListener);
        qa.show(view);
    };

    private final QuickAction.OnActionItemClickListener QuickActionItemClickListener = (source, pos, action) -> {
        switch (action) {
            case 1:
                // With products missing, the order is fetched first; the dialog opens for the same
                // order object only on code 200, otherwise the returned message is shown as an
                // error.
                if (selectedOrdineEstore.getProdotti() != null) {
                    new DettaglioOrdineEstoreDialog(getActivity(), selectedOrdineEstore, ao).show();
                } else {
                    new GetOrdineWorker<>(getActivity(), selectedOrdineEstore, (errorCode, message) -> {
                        if (errorCode != 200) {
                            MessageController.generateMessage(getActivity(), DialogType.ERROR, message);
                            return;
                        }
                        new DettaglioOrdineEstoreDialog(getActivity(), selectedOrdineEstore, ao).show();
                    }).execute();
                }
                break;
            case 4:
                // Checks run in order: an order already in the sale, then an existing sales
                // document for this order, whose number and date are shown, then a delivered or
                // in-delivery order when the cashier may not issue a receipt again. Only an order
                // that passes all three reaches the confirmation.
                if (hasOrder){
                    MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.alredyOrdineInVend);
                    break;
                }
                if (selectedOrdineEstore == null) {
                    MessageController.generateMessage(getActivity(), DialogType.INFO, R.string.warning, R.string.selectOrdine);
                    return;
                }
                Venban v = dbHandler.orderHasVenban(selectedOrdineEstore.getId(), TipoOrdineCloud.DELIVERY_MOBIPOS);
                if (v != null){
                    MessageController.generateMessage(getContext(), DialogType.INFO, getResources().getString(R.string.warning), getResources().getString(R.string.alredyOrdineClosed, v.getNumero(), v.getData(), selectedOrdineEstore.getDisplayId()));
                    break;
                }
                if (!cassiere.getRiscontrinaOrdiniEstore() && (selectedOrdineEstore.getStato() == OrdineEstore.STATUS_IN_CONSEGNA || selectedOrdineEstore.getStato() == OrdineEstore.STATUS_CONSEGNATO)) {
                    MessageController.generateMessage(getContext(), DialogType.INFO, getResources().getString(R.string.warning), getResources().getString(R.string.alredyOrdineClosedAndCheckOtherPc, selectedOrdineEstore.getDisplayId()));
                    break;
                }
                ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setTitle(R.string.doFiscalRecipt);
                dialog.setSubtitle(getResources().getString(R.string.secureDoFiscalReciptOrdine, selectedOrdineEstore.getDisplayId()));
                // Confirming goes through the fidelity points check, which always ends in
                // doReceipt.
                dialog.setPositiveButton(R.string.yesnext, v1 -> checkFidelityScores(parentFrag));
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.show();
                break;
            case 2:
                if (selectedOrdineEstore != null) {
                    ConfirmDialog cancelDialog = new ConfirmDialog(getActivity());
                    cancelDialog.setTitle(R.string.printOrdine);
                    cancelDialog.setSubtitle(getResources().getString(R.string.secureReprintOrdine, selectedOrdineEstore.getDisplayId()));
                    cancelDialog.setPositiveButton(R.string.ftr5, v12 -> stampaOrdine());
                    cancelDialog.setNegativeButton(R.string.cancel, null);
                    cancelDialog.show();
                } else
                    MessageController.generateMessage(getActivity(), DialogType.INFO, R.string.warning, R.string.selectOrdine);
                break;
            case 3:
                if (selectedOrdineEstore != null) {
                    ConfirmDialog cancelDialog = new ConfirmDialog(getActivity());
                    cancelDialog.setTitle(R.string.deleteOrdine);
                    cancelDialog.setSubtitle(getResources().getString(R.string.secureDeleteOrdine, selectedOrdineEstore.getId()));
                    // Cancelling sets the order to the cancelled-by-point-of-sale status, then
                    // reloads the list from the first row with the current filter.
                    cancelDialog.setPositiveButton(R.string.yesDelete, v12 -> new ChangeStatusWorker(getActivity(), selectedOrdineEstore, OrdineEstore.STATUS_ANNULLATO_DAL_PV, cassiere, v13 -> updateFilter(filterOrdini)).execute());
                    cancelDialog.setNegativeButton(R.string.cancel, null);
                    cancelDialog.show();
                } else
                    MessageController.generateMessage(getActivity(), DialogType.INFO, R.string.warning, R.string.selectOrdine);
                break;
            case 5:
                String[] stateLanguage = OrdineEstore.getSpinnerLiteralStatus(getActivity());
                final int[] stateValue = OrdineEstore.getSpinnerStatus();
                // Preselects the spinner from the current status: in delivery gives 1, delivered
                // 2, cancelled by point of sale 3, any other status 0. For a delivered order the
                // spinner opens on position 2, and confirming unchanged sends stateValue[2]. The
                // labels and stateValue are indexed by the same position.
                int selected = 0;
                switch (selectedOrdineEstore.getStato()) {
                    case OrdineEstore.STATUS_IN_CONSEGNA:
                        selected = 1;
                        break;
                    case OrdineEstore.STATUS_CONSEGNATO:
                        selected = 2;
                        break;
                    case OrdineEstore.STATUS_ANNULLATO_DAL_PV:
                        selected = 3;
                        break;
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, stateLanguage);
                // Set layout parent
                LinearLayout llParent = new LinearLayout(getActivity());
                llParent.setOrientation(LinearLayout.VERTICAL);
                // Set params
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Set spinner
                SpinnerView spinner = new SpinnerView(getActivity());
                spinner.setLayoutParams(params);
                spinner.setAdapter(adapter);
                spinner.setSelection(selected);
                // Set text
                TextView textView = new TextView(getActivity());
                textView.setText(getResources().getString(R.string.selectStatoOrder, selectedOrdineEstore.getDisplayId()));
                textView.setTextColor(Color.BLACK);
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                // This colour, resolved from the theme, replaces the plain black set a few lines
                // above.
                textView.setTextColor(getContext().getResources().getColor(R.color.Black, getContext().getTheme()));
                textView.setPadding(5, 5, 5, 5);
                textView.setTextSize(14);
                textView.setLayoutParams(params);
                // Set elements
                llParent.addView(textView);
                llParent.addView(spinner);

                CustomOperationDialog operationDialog = new CustomOperationDialog(getActivity());
                operationDialog.setTitle(R.string.changeStatoOrder);
                operationDialog.setView(llParent);
                // The spinner position is read when the button is pressed, so the value sent is
                // the one picked at that moment; success reloads the list as in cancel.
                operationDialog.setPositiveButton(R.string.changeStato, v14 -> new ChangeStatusWorker(getActivity(), selectedOrdineEstore, stateValue[spinner.getSelectedItemPosition()], cassiere, v15 -> updateFilter(filterOrdini)).execute());
                operationDialog.setNegativeButton(null);
                operationDialog.show();

                break;
            case 6:
                // Ottieni informazioni sul tracking del rider se ponyu, altrimenti aggiorna stato rider
                new TrackingWorker(getActivity(), ao, selectedOrdineEstore).execute();
        }
    };

    private final IListOrdini<OrdineEstore> loadOrdini = new IListOrdini<OrdineEstore>() {
        @Override
        public void completeOperation(ArrayList<OrdineEstore> ord, int totalRecord) {
            // Appends the page and recomputes paging. Example: with a total of 40, 30 rows shown
            // keeps canAddItem true; at 40 it turns false and bottom scrolling stops.
            if (myCustomAdapter != null)
                myCustomAdapter.addItem(ord);
            alreadyLoaded = true;
            if (totalRecord > 0)
                maxSize = totalRecord;
            canAddItem = maxSize > myCustomAdapter.getItemCount();
            swipeRefreshLayout.setRefreshing(false);

        }

        @Override
        public void errorResponse(int code, String message) {
            // Any error stops the spinner and disables paging until a fresh load succeeds.
            swipeRefreshLayout.setRefreshing(false);
            canAddItem = false;
            // A message containing "Nessun" clears the list without showing anything. Any other
            // message is shown as an error, and the list is cleared when that message is clicked.
            if (message.contains("Nessun")) {
                if (myCustomAdapter != null)
                    myCustomAdapter.clearItems();
            } else
                MessageController.generateMessage(getContext(), DialogType.ERROR, message, click -> {
                    if (myCustomAdapter != null)
                        myCustomAdapter.clearItems();
                });
        }
    };

    /**
     * Looks up the order's fidelity card locally. Only a card whose profile collects points runs
     * CheckFidelityScoresWorker first. Its callback ignores the error code and always continues to
     * doReceipt, as do the paths with no card or no points profile.
     */
    private void checkFidelityScores(OrdiniAbstractDialog parentFrag) {
        Fidelity fidelityCart = dbHandler.getFidelityFromFidelityId(selectedOrdineEstore.getIdFdelity(), false);
        if (fidelityCart != null) {
            ProfiloFidelity profis = dbHandler.getFidelityProfileById(fidelityCart.getIdProfilo(), listino);
            if (dbHandler.isProfiloFidelityRaccoltaPunti(fidelityCart.getIdProfilo())){
                new CheckFidelityScoresWorker(getContext(), fidelityCart, ao, (errorCode, body) -> doReceipt(parentFrag), profis).execute();
            } else doReceipt(parentFrag);

        } else {
            doReceipt(parentFrag);
        }
    }

    /**
     * Only the TERMICA80 and KOZENPRINTER models print; an unknown model id, where getModelloByID
     * gives null, or any other model does nothing. The model is resolved once, before the optional
     * fetch, and used inside the callback.
     */
    private void stampaOrdine() {
        ModelloEstore type = ModelloEstore.getModelloByID(pc.getIdModelloEstore());
        if (selectedOrdineEstore.getProdotti() != null) {
            if (type != null) {
                switch (type) {
                    case TERMICA80:
                    case KOZENPRINTER:
                        // After printing, the selected row is redrawn so the adapter can show its
                        // updated state, and the spinner is stopped.
                        new PrintOrderWorker(getActivity(), 1, cassiere, pc, selectedOrdineEstore, v -> {
                            myCustomAdapter.notifyItemChanged(myCustomAdapter.getSelected());
                            swipeRefreshLayout.setRefreshing(false);
                        }).execute();
                        break;
                }
            }
            return;
        }
        // Products are missing, so the full order is fetched first; any code other than 200 shows
        // the message and skips printing.
        new GetOrdineWorker<>(getActivity(), selectedOrdineEstore, (errorCode, message) -> {
            if (errorCode != 200) {
                MessageController.generateMessage(getActivity(), DialogType.ERROR, message);
                return;
            }
            if (type != null) {
                switch (type) {
                    case TERMICA80:
                    case KOZENPRINTER:
                        new PrintOrderWorker(getActivity(), 1, cassiere, pc, selectedOrdineEstore, v -> {
                            myCustomAdapter.notifyItemChanged(myCustomAdapter.getSelected());
                            swipeRefreshLayout.setRefreshing(false);
                        }).execute();
                        break;
                }
            }
        }).execute();
    }

    private void doReceipt(OrdiniAbstractDialog parentFrag) {
        // An order already held in another open bill is refused before anything else, including
        // the product fetch.
        if (dbHandler.ordineInVendita(selectedOrdineEstore.getId(), TipoOrdineCloud.DELIVERY_MOBIPOS)){
            MessageController.generateMessage(getActivity(), DialogType.INFO, R.string.ordineInAnotherConto);
            return;
        }
        if (selectedOrdineEstore.getProdotti() != null) {
            // The parent dialog receives the order with its products and issues the receipt; its
            // method name shows it also closes the dialog.
            parentFrag.emettiScontrinoEstoreAndDismiss(selectedOrdineEstore);
            return;
        }
        new GetOrdineWorker<>(getActivity(), selectedOrdineEstore, (errorCode, message) -> {
            if (errorCode != 200) {
                MessageController.generateMessage(getActivity(), DialogType.ERROR, message);
                return;
            }
            parentFrag.emettiScontrinoEstoreAndDismiss(selectedOrdineEstore);
        }).execute();
    }

    @Override
    public void setSelectedTab() {
        if (!alreadyLoaded) {
            new ListOrdiniWorker<>(getActivity(), filterOrdini, loadOrdini).execute();
        }
    }

    @Override
    public FilterItemOrdiniAbstract getFilter() {
        return filterOrdini;
    }

    @Override
    public void updateFilter(FilterItemOrdiniAbstract foa) {
        filterOrdini = (FilterItemOrdiniEstore) foa;
        filterOrdini.resetLastRow();
        swipeRefreshLayout.setRefreshing(true);
        myCustomAdapter.clearItems();
        new ListOrdiniWorker<>(getActivity(), filterOrdini, loadOrdini).execute();
    }

}
