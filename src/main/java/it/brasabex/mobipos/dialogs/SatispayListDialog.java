/*
 * Lists Satispay payments filtered by status, pages through them, and lets the user accept or
 * reject the selected one against the sale total. Filter buttons, pull-to-refresh, the refresh
 * button and reaching the bottom of the list all call load, which starts
 * ListPaymentSatispayWorker; its reply arrives in completeWorker, which either appends a page or
 * replaces the adapter. canAddItem is the shared paging state: every fresh load resets it to
 * false, and each reply sets it again. An accept with code 200 stores the item and dismisses, so
 * the caller reads getSatisPayItem afterwards.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.AdapterSatispayItem;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.epayments.satispay.SatisPayController;
import it.brasabex.mobipos.epayments.satispay.SatispayItem;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.satispay.IListSatisPay;
import it.brasabex.mobipos.workers.epayments.satispay.ListPaymentSatispayWorker;
import it.brasabex.mobipos.workers.epayments.satispay.UpdatePaymentSatispayWorker;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class SatispayListDialog extends BasicDialog {
    /**
     * Sale amount the accepted payment is compared with.
     */
    private final double totale;
    private RecyclerView list;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AdapterSatispayItem adapter;
    private Button btAttesa;
    private Button btAccettati;
    private Button btCancellati;
    private TextView lbNoResult;

    private Button btAccetta;
    private Button btRifiuta;

    /**
     * Null until the posted click on btAttesa sets it to PENDING; each load sends the current
     * value.
     */
    private SatispayItem.PaymentStatus paymentStatus;
    /**
     * True when the last reply said more items exist; it makes the next reply append rather than
     * replace, and allows loading when the bottom is reached.
     */
    private boolean canAddItem = false;
    /**
     * Set only after a successful accept; stays null if the dialog closes any other way.
     */
    private SatispayItem selectedSatisPay = null;

    private final IListSatisPay completeWorker = new IListSatisPay() {
        @Override
        public void completeOperation(ArrayList<SatispayItem> items, boolean canAddItem) {
            // The old flag is read here before it is overwritten below, so after a fresh load
            // (flag reset to false) the adapter is rebuilt and earlier pages are dropped.
            if (SatispayListDialog.this.canAddItem && adapter != null)
                adapter.addItem(items);
            else {
                // The selection callback shows the accept and reject buttons only while an item is
                // selected.
                adapter = new AdapterSatispayItem(getMContext(), items, view -> {
                    if (adapter.getSelected() != null) {
                        btRifiuta.setVisibility(View.VISIBLE);
                        btAccetta.setVisibility(View.VISIBLE);
                    } else {
                        btRifiuta.setVisibility(View.GONE);
                        btAccetta.setVisibility(View.GONE);
                    }
                });
                list.setAdapter(adapter);
            }

            swipeRefreshLayout.setRefreshing(false);

            // Stores whether the scroll listener may request another page.
            SatispayListDialog.this.canAddItem = canAddItem;
        }

        @Override
        public void errorResponse(int code, String message) {
            swipeRefreshLayout.setRefreshing(false);
            // Stops paging, so a failed page is not requested again on the next scroll.
            canAddItem = false;
            // A message equal to the no-payments string counts as an empty result: the list is
            // cleared and the no-result label shown instead of an error dialog.
            if (message.equalsIgnoreCase(getString(R.string.nopaymentSaitspay))) {
                if (adapter != null)
                    adapter.clear();
                lbNoResult.setVisibility(View.VISIBLE);
            } else
                MessageController.generateMessage(getMContext(), DialogType.ERROR, message, view -> {
                    if (adapter != null)
                        adapter.clear();
                });

        }
    };

    public SatispayListDialog(Context mContext, double totale) {
        super(mContext);
        this.totale = totale;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_satispay_list);

        list.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));

        // Pull-to-refresh restarts from the first page; an empty start id means no cursor.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            canAddItem = false;
            load("");
        });

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Runs when scrolling stops at the bottom; the isRefreshing check keeps a second
                // page request from starting while one is still pending.
                if (!recyclerView.canScrollVertically(1) && canAddItem && !swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(true);
                    // Continues from the id of the last loaded item.
                    load(adapter != null ? adapter.getLastId() : "");
                }
            }
        });

        // Each tag is the status its filter button selects; the shared listener reads it back.
        btAttesa.setTag(SatispayItem.PaymentStatus.PENDING);
        btAccettati.setTag(SatispayItem.PaymentStatus.ACCEPTED);
        btCancellati.setTag(SatispayItem.PaymentStatus.CANCELED);

        View.OnClickListener listener = view -> {
            btAttesa.setActivated(false);
            btAccettati.setActivated(false);
            btCancellati.setActivated(false);
            // Only the pressed filter stays activated, so exactly one of the three shows as
            // selected.
            view.setActivated(true);

            paymentStatus = (SatispayItem.PaymentStatus) view.getTag();
            canAddItem = false;
            swipeRefreshLayout.setRefreshing(true);
            load("");
        };

        btCancellati.setOnClickListener(listener);
        btAccettati.setOnClickListener(listener);
        btAttesa.setOnClickListener(listener);

        View.OnClickListener click = view -> {
            final SatispayItem item = adapter.getSelected();
            if (item != null) {
                // The reject button maps to CANCEL; the other button wired to this listener maps
                // to ACCEPT.
                final SatisPayController.PaymentAction action = view.getId() == R.id.btRifiuta ? SatisPayController.PaymentAction.CANCEL : SatisPayController.PaymentAction.ACCEPT;

                ConfirmDialog dialog = new ConfirmDialog(getMContext(), R.string.warning, action.equals(SatisPayController.PaymentAction.ACCEPT) ? R.string.acceptPayment : R.string.rejectPayment);
                dialog.setPositiveButton(R.string.confirm, view2 -> {
                    if (action.equals(SatisPayController.PaymentAction.ACCEPT)) {
                        // Only accepts are checked against the total: a diff above zero refuses
                        // with a warning, below zero asks for a second confirmation, and exactly
                        // zero goes straight to the update.
                        double diff = Utils.substract(item.getTotale(), totale);
                        if (diff > 0) {
                            MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.paymentOverTotal);
                            return;
                        } else if (diff < 0) {
                            ConfirmDialog d2 = new ConfirmDialog(getMContext(), R.string.warning, R.string.paymentUnderTotal);
                            d2.setPositiveButton(R.string.yesnext, view3 -> updatePayment(item, action));
                            d2.setNegativeButton(R.string.cancel, null);
                            d2.show();
                            // Returning here keeps the update from running before the second
                            // confirmation.
                            return;
                        }
                    }

                    updatePayment(item, action);
                });
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.show();
            }
        };

        btAccetta.setOnClickListener(click);
        btRifiuta.setOnClickListener(click);

        // Posting the click runs it after layout, selecting PENDING and starting the first load;
        // without it paymentStatus would stay null.
        btAttesa.post(() -> btAttesa.performClick());
    }

    @Override
    protected void bindView() {
        list = findViewById(R.id.listView);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        btAttesa = findViewById(R.id.btAttesa);
        btAccettati = findViewById(R.id.btAccettati);
        btCancellati = findViewById(R.id.btCancellati);
        lbNoResult = findViewById(R.id.lbNoResult);
        btAccetta = findViewById(R.id.btAccetta);
        btRifiuta = findViewById(R.id.btRifiuta);

        findViewById(R.id.btClose).setOnClickListener(view -> dismiss());
        //Refresh list button
        findViewById(R.id.btRefresh).setOnClickListener(view -> {
            // Same reset as pull-to-refresh: first page and no appending.
            swipeRefreshLayout.setRefreshing(true);
            canAddItem = false;
            load("");
        });
    }

    private void load(String startLastId) {
        // The action buttons are hidden on every load until the adapter callback shows them again
        // for a new selection.
        btRifiuta.setVisibility(View.GONE);
        btAccetta.setVisibility(View.GONE);
        lbNoResult.setVisibility(View.GONE);
        new ListPaymentSatispayWorker(getMContext(), paymentStatus, startLastId, completeWorker).execute();
    }

    /**
     * Sends the accept or cancel request for the item; every reply resets paging, because the list
     * is then reloaded or the dialog closes.
     */
    private void updatePayment(final SatispayItem item, final SatisPayController.PaymentAction action) {
        new UpdatePaymentSatispayWorker(getMContext(), item.getId(), action, (code, message) -> {
            canAddItem = false;
            switch (action) {
                case ACCEPT:
                    // Only code 200 counts as success, and the item is kept for getSatisPayItem
                    // before dismissing; a failure reloads the list once its message is
                    // acknowledged.
                    if (code == 200) {
                        selectedSatisPay = item;
                        dismiss();
                    } else {
                        //Alert error
                        MessageController.generateMessage(getMContext(), DialogType.ERROR, message, view -> load(""));
                    }
                    break;
                case CANCEL:
                    // A successful cancel reloads the current filter from the first page; a
                    // failure also reloads after its message.
                    if (code == 200)
                        load("");
                    else
                        MessageController.generateMessage(getMContext(), DialogType.ERROR, message, view -> load(""));
                    break;
            }
        }).execute();
    }

    @Override
    protected void onStart() {
        // Keeps the soft keyboard hidden when the dialog window starts.
        super.onStart();
        //Setto softinput del dialog
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Returns the accepted payment, or null when no accept succeeded.
     */
    public SatispayItem getSatisPayItem() {
        return selectedSatisPay;
    }
}
