/*
 * Shows delivery orders in a seven-day calendar, one column per day starting at the filter's start
 * date, and lets the cashier act on any order through a popup menu. A ListOrdiniCalendarWorker
 * loads the orders for the current filter and passes them to the iListCalendarOrdini callback,
 * which rebuilds the columns and places each order by its delivery date. Tapping an order stores
 * it in selectedOrdine and opens a QuickAction whose items depend on the cashier's permissions and
 * the order's type and state. The chosen action id then drives a worker for detail, reprint,
 * cancel, fiscal receipt, status change or tracking, and several of these reload the calendar when
 * done.
 */
package it.brasabex.mobipos.fragments.estore;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomOperationDialog;
import it.brasabex.mobipos.dialogs.estore.OrdiniCalendarDialog;
import it.brasabex.mobipos.dialogs.estore.deliverect.DettaglioOrdineDeliverectDialog;
import it.brasabex.mobipos.dialogs.estore.mobipos.DettaglioOrdineEstoreDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.gui.DayCalendarView;
import it.brasabex.mobipos.gui.estore.ItemEstoreView;
import it.brasabex.mobipos.interfaces.ordini.IListCalendarOrdini;
import it.brasabex.mobipos.interfaces.ordini.IOrdini;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.estore.AbstractOrdine;
import it.brasabex.mobipos.models.estore.deliverect.OrdineDeliverect;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;
import it.brasabex.mobipos.models.filters.ordini.FilterItemOrdiniCalendar;
import it.brasabex.mobipos.models.model.ModelloEstore;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.TrackingWorker;
import it.brasabex.mobipos.workers.estore.ChangeStatusWorker;
import it.brasabex.mobipos.workers.estore.GetOrdineWorker;
import it.brasabex.mobipos.workers.estore.ListOrdiniCalendarWorker;
import it.brasabex.mobipos.workers.estore.PrintOrderWorker;
import it.brasabex.utilslibrary.DateController;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment that expects an OrdiniCalendarDialog as its parent fragment and answers the IOrdini
 * calls for tab selection, filter reload and one-day shifts, each of which ends in a
 * ListOrdiniCalendarWorker run.
 */
public class ORTabCalendar extends Fragment implements IOrdini {

    //GUI
    private LinearLayout llMaster;

    //LISTA ORDINI
    private QuickAction.OnActionItemClickListener QuickActionItemClickListener;
    /**
     * One click handler shared by every order view; it is assigned in onCreateView before the
     * first load is posted, so views built by that load get a non-null listener.
     */
    private View.OnClickListener hanlderItem;

    /**
     * Callback handed to every ListOrdiniCalendarWorker; completeOperation clears llMaster and
     * rebuilds all seven columns each time, so a reload replaces the week instead of appending to
     * it.
     */
    private final IListCalendarOrdini iListCalendarOrdini = new IListCalendarOrdini() {
        @Override
        public void completeOperation(ArrayList<OrdineEstore> ordini, ArrayList<OrdineDeliverect> ordinideliver) {
            // A result arriving after the fragment is detached has no context to draw it, so it is
            // dropped.
            if (getContext() == null)
                return;
            // Records that a result has arrived, after which OnSelectedTab stops fetching; later
            // refreshes go through OnReloadFilter instead.
            alreadyLoad = true;
            dayViews = new ArrayList<>();
            llMaster.removeAllViews();
            Date c;
            try {
                // The week starts at the filter's DaDataConsegna in the international date
                // pattern; if it cannot be parsed the week starts today, so the grid is still
                // drawn.
                c = DateController.getInternationalPatternData().parse(filter.getDaDataConsegna());
            } catch (ParseException e) {
                c = Calendar.getInstance().getTime();
                DebugLogger.getInstance().writeException(e);
            }
            HashMap<String, Integer> indexofdays = new HashMap<>();
            // Each column gets the integer share of the width and the remainder goes to the first
            // column so the seven fill llMaster exactly, e.g. width 1000 gives widthItem 142, left
            // 1000 - 994 = 6, a first column of 148 and six of 142.
            int widthItem = llMaster.getWidth() / 7;
            int left = llMaster.getWidth() - widthItem * 7;
            for (int i = 0; i < 7; i++) {
                DayCalendarView dayView = new DayCalendarView(getContext(), DateController.appendsDay(c, i), ((i == 0) ? left : 0) + widthItem, i);
                llMaster.addView(dayView);
                dayViews.add(dayView);
                // Maps the formatted date string of each column to its index; orders are placed by
                // comparing their own date string with these keys, so one outside the seven days,
                // or formatted differently, finds no column.
                indexofdays.put(DateController.getInternationalPatternData().format(DateController.appendsDay(c, i)), i);
            }

            if (ordini != null) {
                for (OrdineEstore ordineEstore : ordini) {
                    AbstractOrdine abstractOrdine = ordineEstore;
                    ItemEstoreView v = new ItemEstoreView(getContext(), abstractOrdine);
                    v.setOnClickListener(hanlderItem);
                    // An order with no matching day is skipped; its ItemEstoreView is created but
                    // never added to any column.
                    if (indexofdays.get(ordineEstore.getDataConsegna()) != null) {
                        DayCalendarView dayView = dayViews.get(indexofdays.get(ordineEstore.getDataConsegna()));
                        if (dayView != null)
                            dayView.addView(v);
                    }
                }
            }

            if (ordinideliver != null) {
                for (OrdineDeliverect ordineDeliverect : ordinideliver) {
                    AbstractOrdine abstractOrdine = ordineDeliverect;
                    ItemEstoreView v = new ItemEstoreView(getContext(), abstractOrdine);
                    v.setOnClickListener(hanlderItem);
                    // OrdineDeliverect orders are matched by getDayDeliveryTime, while
                    // OrdineEstore orders above use getDataConsegna.
                    if (indexofdays.get(ordineDeliverect.getDayDeliveryTime()) != null) {
                        DayCalendarView dayView = dayViews.get(indexofdays.get(ordineDeliverect.getDayDeliveryTime()));
                        if (dayView != null)
                            dayView.addView(v);
                    }
                }
            }

            // Each column is refreshed only after all orders have been added to it.
            for (DayCalendarView dayView : dayViews)
                dayView.updateView();
        }

        @Override
        public void errorResponse(int errorCode, String message) {
            // An error arriving after the fragment is detached has no context to show it, so it is
            // dropped.
            if (getContext() == null)
                return;
            // Shows the worker's message as an error dialog on the hosting activity.
            MessageController.generateMessage(ORTabCalendar.this.getActivity(), DialogType.ERROR, getContext().getResources().getString(R.string.warning), message);
        }
    };

    /**
     * Set from getParentFragment in onCreateView; the fiscal receipt action hands the fetched
     * order to it.
     */
    private OrdiniCalendarDialog parentFrag;

    /**
     * The order last tapped; every quick action and confirm lambda reads this field when it runs,
     * not when it was created, so a later tap changes which order a still-open dialog acts on.
     */
    private AbstractOrdine selectedOrdine;

    /**
     * Permission flags on the cashier decide which menu items appear; it is also passed to the
     * status, print and log calls.
     */
    private final Cassiere cassiere;
    /**
     * Passed to the OrdineEstore detail dialog and to TrackingWorker.
     */
    private final ActivationObject ao;
    /**
     * Supplies the estore printer model id and IP, which gate the reprint item and select the
     * print path in stampa.
     */
    private final PuntoCassa pc;
    private DBHandler dbHandler;

    /**
     * Current date range; it is replaced by OnReloadFilter and moved in place by OnRight and
     * OnLeft.
     */
    private FilterItemOrdiniCalendar filter;
    private ArrayList<DayCalendarView> dayViews;

    /**
     * False until the first load result arrives; only OnSelectedTab checks it.
     */
    private boolean alreadyLoad;
    /**
     * When true the fiscal receipt action is refused with a message instead of running.
     */
    private final boolean hasOrder;

    /**
     * The first range runs from today to today plus six days, seven days in total, matching the
     * seven columns drawn in completeOperation.
     */
    public ORTabCalendar(Cassiere c, ActivationObject ao, PuntoCassa pc, boolean hasOrder) {
        cassiere = c;
        this.ao = ao;
        this.pc = pc;
        filter = new FilterItemOrdiniCalendar(DateController.internTodayDate(), DateController.getInternationalPatternData().format(DateController.todayAppendsDay(6)));
        alreadyLoad = false;
        this.hasOrder = hasOrder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used only by the fiscal receipt action to look for a sale already linked to the order.
        dbHandler = DBHandler.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fg_ordini_delivery, container, false);

        // The cast throws ClassCastException if the parent fragment is not an
        // OrdiniCalendarDialog.
        parentFrag = (OrdiniCalendarDialog) getParentFragment();
        llMaster = v.findViewById(R.id.llMaster);


        // Action ids match those given to the ActionItem objects in hanlderItem: 1 detail, 2
        // reprint, 3 cancel, 4 fiscal receipt, 5 status change, 6 tracking.
        QuickActionItemClickListener = (source, pos, actionId) -> {
            switch (actionId) {
                case 1:
                    // The order is fetched again first, and the detail dialog for its subtype
                    // opens only when the worker reports code 200.
                    new GetOrdineWorker<>(getActivity(), selectedOrdine, (errorCode, message) -> {
                        if (errorCode != 200) {
                            MessageController.generateMessage(ORTabCalendar.this.getActivity(), DialogType.ERROR, message);
                        } else {
                            if (selectedOrdine instanceof OrdineEstore) {
                                DettaglioOrdineEstoreDialog d = new DettaglioOrdineEstoreDialog(getActivity(), (it.brasabex.mobipos.models.estore.mobipos.OrdineEstore) selectedOrdine, ao);
                                d.show();
                            } else if (selectedOrdine instanceof OrdineDeliverect) {
                                DettaglioOrdineDeliverectDialog d = new DettaglioOrdineDeliverectDialog(getContext(), (OrdineDeliverect) selectedOrdine);
                                d.show();
                            }
                        }
                    }).execute();
                    break;
                case 2:
                    // Reprint asks for confirmation and the positive button runs stampa, which
                    // refetches the order before printing.
                    if (selectedOrdine != null) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                        confirmDialog.setTitle(R.string.printOrdine);
                        confirmDialog.setSubtitle(getResources().getString(R.string.secureReprintOrdine, selectedOrdine.getDisplayId()));
                        confirmDialog.setPositiveButton(R.string.ftr5, v1 -> stampa());
                        confirmDialog.setNegativeButton(R.string.cancel, null);
                        confirmDialog.show();
                    } else
                        MessageController.generateMessage(getActivity(), DialogType.INFO, R.string.warning, R.string.selectOrdine);
                    break;
                case 3:
                    if (selectedOrdine != null) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                        confirmDialog.setTitle(R.string.deleteOrdine);
                        confirmDialog.setSubtitle(getResources().getString(R.string.secureDeleteOrdine, selectedOrdine.getId()));
                        // Cancelling sets the status STATUS_ANNULLATO_DAL_PV through
                        // ChangeStatusWorker and then reloads the calendar with the current
                        // filter.
                        confirmDialog.setPositiveButton(R.string.yesDelete, v1 -> new ChangeStatusWorker(getActivity(), selectedOrdine, OrdineEstore.STATUS_ANNULLATO_DAL_PV, cassiere, v2 -> OnReloadFilter(filter)).execute());
                        confirmDialog.setNegativeButton(R.string.cancel, null);
                        confirmDialog.show();
                    } else
                        MessageController.generateMessage(getActivity(), DialogType.INFO, R.string.warning, R.string.selectOrdine);
                    break;
                case 4:
                    if (hasOrder)
                        MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.alredyOrdineInVend);
                    else {
                        if (selectedOrdine != null) {
                            // The date shown in the log comes from getDataOrdine for OrdineEstore
                            // and from getCreated otherwise, both turned into the Italian date
                            // pattern.
                            String dataOrdine;
                            if (selectedOrdine instanceof OrdineEstore)
                                dataOrdine = DateController.toItalianPatternData(((OrdineEstore) selectedOrdine).getDataOrdine());
                            else
                                dataOrdine = DateController.toItalianPatternData(((OrdineDeliverect) selectedOrdine).getCreated());
                            // Looks up a local sale linked to this order id and cloud order type;
                            // if one exists its number and date are shown and no second receipt is
                            // started.
                            Venban hasVenban = dbHandler.orderHasVenban(selectedOrdine.getId(), selectedOrdine instanceof OrdineEstore ? TipoOrdineCloud.DELIVERY_MOBIPOS : TipoOrdineCloud.DELIVERECT);
                            if(hasVenban != null) {
                                MessageController.generateMessage(getContext(), DialogType.INFO, getResources().getString(R.string.warning), getResources().getString(R.string.alredyOrdineClosed, hasVenban.getNumero(), hasVenban.getData(), selectedOrdine.getDisplayId()));
                            } else {
                                ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                                confirmDialog.setTitle(R.string.doFiscalRecipt);
                                confirmDialog.setSubtitle(getResources().getString(R.string.secureDoFiscalReciptOrdine, selectedOrdine.getDisplayId()));
                                confirmDialog.setPositiveButton(R.string.yesnext, view -> {
                                    // The start of the conversion is logged for the cashier before
                                    // the order is fetched, so it is written even if the fetch
                                    // fails.
                                    MainLogger.getInstance(getContext()).writeLog(cassiere, "INIZIATA PROCEDURA PER TRASFORMARE L' ORDINE DELIVERY num #" + selectedOrdine.getDisplayId() + " del " + dataOrdine + " IN SCONTRINO.");
                                    new GetOrdineWorker<>(getActivity(), selectedOrdine, (errorCode, message) -> {
                                        if (errorCode != 200) {
                                            MessageController.generateMessage(ORTabCalendar.this.getActivity(), DialogType.ERROR, message);
                                        } else
                                            parentFrag.emettiScontrinoAndDismiss(selectedOrdine);
                                    }).execute();
                                });
                                confirmDialog.setNegativeButton(R.string.cancel, null);
                                confirmDialog.show();
                            }
                        } else
                            MessageController.generateMessage(getActivity(), DialogType.INFO, R.string.warning, R.string.selectOrdine);
                    }
                    break;
                case 5:
                    String[] spinnerLiterals;
                    int[] spinnerValues;
                    // Labels and status values are parallel arrays chosen by order subtype; the
                    // spinner shows the labels and its selected position indexes the values array.
                    if (selectedOrdine instanceof OrdineEstore) {
                        spinnerLiterals = OrdineEstore.getSpinnerLiteralStatus(getActivity());
                        spinnerValues = OrdineEstore.getSpinnerStatus();
                    } else {
                        spinnerLiterals = OrdineDeliverect.getSpinnerLiteralStatus(getActivity());
                        spinnerValues = OrdineDeliverect.getSpinnerStatus();
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, spinnerLiterals);
                    LinearLayout ll = new LinearLayout(getActivity());
                    ll.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    SpinnerView spinner = new SpinnerView(getActivity());
                    spinner.setLayoutParams(lp);
                    spinner.setAdapter(adapter);
                    TextView textView = new TextView(getActivity());
                    textView.setText(getResources().getString(R.string.selectStatoOrder, selectedOrdine.getDisplayId()));
                    textView.setTextColor(Color.BLACK);
                    textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                    textView.setTextColor(getContext().getResources().getColor(R.color.WhiteSmoke, getContext().getTheme()));
                    textView.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary, getContext().getTheme()));
                    textView.setPadding(5, 5, 5, 5);
                    textView.setTextSize(14);

                    textView.setLayoutParams(lp);
                    ll.addView(textView);
                    ll.addView(spinner);

                    final int[] spin = spinnerValues;

                    CustomOperationDialog dialog = new CustomOperationDialog(getContext());
                    dialog.setTitle(R.string.changeStatoOrder);
                    dialog.setView(ll);
                    // The spinner position is read when the button is pressed, mapped to a status
                    // value through spin, and the calendar reloads once the change completes.
                    dialog.setPositiveButton(R.string.changeStato, view -> new ChangeStatusWorker(getActivity(), selectedOrdine, spin[spinner.getSelectedItemPosition()], cassiere, v12 -> OnReloadFilter(filter)).execute());
                    dialog.setNegativeButton(null);
                    dialog.show();
                    break;
                case 6:
                    // Item 6 is added only for OrdineEstore orders with a rider tracking number,
                    // so the cast here follows the menu built in hanlderItem.
                    new TrackingWorker(getActivity(), ao, (OrdineEstore) selectedOrdine).execute();
                    break;
            }
        };

        // Takes the order from the tapped view's tag, then builds the menu from scratch for that
        // order.
        hanlderItem = (v1) -> {
            selectedOrdine = (AbstractOrdine) v1.getTag();

            QuickAction qa = new QuickAction(getActivity(), 3);



            // Detail is offered for every order.
            ActionItem next = new ActionItem(1, getResources().getString(R.string.detail), getActivity().getDrawable(R.drawable.ic_search));
            qa.addActionItem(next);

            // Reprint needs the cashier permission plus a non-zero estore model id and a non-empty
            // printer IP on the point of sale.
            if(cassiere.getStampaOrdiniEstore() && pc.getIdModelloEstore() != 0 && !StringUtils.isEmpty(pc.getIpModelloEstore())) {
                ActionItem reprint = new ActionItem(2, getResources().getString(R.string.reprint), getActivity().getDrawable(R.drawable.ic_print_comanda));
                qa.addActionItem(reprint);
            }

            if(selectedOrdine instanceof OrdineEstore) {
                OrdineEstore ordineEstore = (OrdineEstore) selectedOrdine;
                // Both rider types add item 6 with different labels; each needs a non-empty
                // tracking number, so at most one of the two applies to a given rider type.
                if(ordineEstore.getTipoRider() == OrdineEstore.RIDER_PONUY && !StringUtils.isEmpty(ordineEstore.getTrackingNumberRider())) {
                    ActionItem tracking = new ActionItem(6, "Tracking Ponyu", getActivity().getDrawable(R.drawable.tracking));
                    qa.addActionItem(tracking);
                }
                if(ordineEstore.getTipoRider() == OrdineEstore.RIDER_GLOVO && !StringUtils.isEmpty(ordineEstore.getTrackingNumberRider())) {
                    ActionItem tracking = new ActionItem(6, getResources().getString(R.string.updateStatoRiderGlovo), getActivity().getDrawable(R.drawable.ic_refresh));
                    qa.addActionItem(tracking);
                }
                // Cancel is offered only with the delete permission and when the order is not
                // already cancelled in any of the three ways, in delivery or delivered.
                if (cassiere.getDeleteOrdiniEstore() && ordineEstore.getStato() != OrdineEstore.STATUS_ANNULLATO_PAGAMENTO && ordineEstore.getStato() != OrdineEstore.STATUS_ANNULLATO_DAL_PV && ordineEstore.getStato() != OrdineEstore.STATUS_IN_CONSEGNA && ordineEstore.getStato() != OrdineEstore.STATUS_ANNULLATO_UTENTE && ordineEstore.getStato() != OrdineEstore.STATUS_CONSEGNATO) {
                    ActionItem delete = new ActionItem(3, getResources().getString(R.string.cancel), getActivity().getDrawable(R.drawable.ic_remove));
                    qa.addActionItem(delete);
                }

                if (cassiere.getGestioneStatiOrdiniEstore()) {
                    ActionItem changeStato = new ActionItem(5, getResources().getString(R.string.changeStato), getActivity().getDrawable(R.drawable.ic_notify));
                    qa.addActionItem(changeStato);
                }

                if (cassiere.getScontrinaOrdiniEstore()) {
                    ActionItem scontrinaAction = new ActionItem(4, getResources().getString(R.string.doFiscalRecipt), getActivity().getDrawable(R.drawable.ic_receipt));
                    qa.addActionItem(scontrinaAction);
                }
            } else {
                // Every order that is not an OrdineEstore is handled here as an OrdineDeliverect.
                OrdineDeliverect ordineDeliverect = (OrdineDeliverect) selectedOrdine;
                if (cassiere.getGestioneStatiOrdiniEstore() && OrdineDeliverect.showQuickActionChangeOrderStatus(ordineDeliverect)) {
                    ActionItem changeStato = new ActionItem(5, getResources().getString(R.string.changeStato), getContext().getDrawable(R.drawable.ic_notify));
                    qa.addActionItem(changeStato);
                }

                // Fiscal receipt for an OrdineDeliverect needs the permission and a status other
                // than canceled.
                if (cassiere.getScontrinaOrdiniEstore() && ordineDeliverect.getStato() != OrdineDeliverect.DeliverectOrderStatusCanceled) {
                    ActionItem scontrinaAction = new ActionItem(4, getResources().getString(R.string.doFiscalRecipt), getContext().getDrawable(R.drawable.ic_receipt));
                    qa.addActionItem(scontrinaAction);
                }
            }

            qa.setAnimStyle(3);
            qa.setOnActionItemClickListener(QuickActionItemClickListener);
            qa.show(v1);
        };

        // The first load is posted 200 ms later rather than run during inflation;
        // completeOperation divides llMaster.getWidth() by 7 when its result arrives.
        new Handler().postDelayed(this::OnSelectedTab, 200);
        return v;
    }

    /**
     * Refetches the selected order, then prints only when the point of sale's model is TERMICA80
     * or KOZENPRINTER; any other or unknown model does nothing. A finished print reloads the
     * calendar.
     */
    private void stampa() {
        new GetOrdineWorker<>(getActivity(), selectedOrdine, (errorCode, message) -> {
            if (errorCode != 200) {
                MessageController.generateMessage(getActivity(), DialogType.ERROR, message);
            } else {
                ModelloEstore modelloEstore = ModelloEstore.getModelloByID(pc.getIdModelloEstore());
                if (modelloEstore != null) {
                    switch (modelloEstore) {
                        case TERMICA80:
                        case KOZENPRINTER:
                            new PrintOrderWorker(getActivity(), 1, cassiere, pc, selectedOrdine, v -> OnReloadFilter(filter) ).execute();
                            break;
                        default:
                            break;
                    }
                }
            }
        }).execute();
    }

    @Override
    public void OnSelectedTab() {
        // Loads only while no result has yet arrived, so returning to this tab does not fetch
        // again.
        if (!alreadyLoad)
            new ListOrdiniCalendarWorker(getContext(), filter, iListCalendarOrdini).execute();
    }

    @Override
    public FilterItemOrdiniCalendar getFilter() {
        return filter;
    }

    @Override
    public void OnReloadFilter(FilterItemOrdiniCalendar filter) {
        // Replaces the filter and always starts a new load, whatever alreadyLoad says.
        this.filter = filter;
        new ListOrdiniCalendarWorker(getContext(), this.filter, iListCalendarOrdini).execute();
    }

    @Override
    public void OnRight() {
        // Moves the filter one day and reloads, so the visible week slides by a single day.
        filter.add1Day();
        OnReloadFilter(filter);
    }

    @Override
    public void OnLeft() {
        // Same as OnRight in the other direction: the filter moves back one day before the reload.
        filter.remove1Day();
        OnReloadFilter(filter);
    }
}
