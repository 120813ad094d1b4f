/*
 * Shows a pageable list of Venban documents read from DBHandler and lets the cashier pick one to
 * import. Each page is loaded by a LoadMovimentiWorker. The worker reads from an offset equal to
 * the adapter's current row count and appends what it gets, so clearing the adapter before
 * starting a worker restarts from the first page. Loads are started by the filter popup, a swipe
 * refresh, scrolling to the bottom and the initial load, and the mFirstLoader flag keeps the
 * scroll path from loading while a load runs or after the data ran out. The caller reads getVenban
 * after dismissal.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.DocCommercialiAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.filters.FilterItemMovimentiCassa;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;

public class ElencoDocumentiCommercialiDialog extends BasicDialog {
    private ImageButton close;
    private ImageButton search;
    private RecyclerView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button selezionaMovimento;
    private Button dettaglioMovimento;
    private LinearLayout ll1;
    private DocCommercialiAdapter myCustomAdapter;
    /**
     * True from the moment a worker is created until a non-empty page arrives, and again after an
     * empty page; scroll-triggered paging runs only while it is false.
     */
    private boolean mFirstLoader = true;
    private FilterItemMovimentiCassa filterItemMovimentiCassa;
    /**
     * Set only by confirming the import, so getVenban returns null after the close button or when
     * nothing was confirmed.
     */
    private Venban venban;
    private final Cassiere cassiere;
    private final DBHandler dbHandler;

    public ElencoDocumentiCommercialiDialog(Context context, Cassiere cassiere) {
        super(context);
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view fields are assigned only in bindView, so they must already be bound when the
        // listeners below are attached.
        super.onCreate(savedInstanceState, R.layout.dialog_elenco_documenti_commerciali);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        View.OnClickListener onClickListener = view -> {
            switch (view.getId()) {
                case R.id.search:
                    MovimentiVenbanFilterDialog popup = new MovimentiVenbanFilterDialog(getMContext(), cassiere,
                            true, filterItemMovimentiCassa);
                    // Clearing the adapter first makes the worker's offset zero, so the list is
                    // reloaded from the first page with the filter chosen in the popup.
                    popup.setOnDismissListener(dialog -> {
                        myCustomAdapter.getVenbans().clear();
                        myCustomAdapter.notifyDataSetChanged();
                        filterItemMovimentiCassa = popup.getFilterItemMovimentiCassa();
                        new ElencoDocumentiCommercialiDialog.LoadMovimentiWorker(
                                getMContext(), filterItemMovimentiCassa).execute();
                    });
                    popup.show();
                    break;
                case R.id.dettaglioMovimento:
                    // Both detail and import act on the adapter's current selection and show the
                    // ftr1 warning when nothing is selected.
                    if (myCustomAdapter.getSelected() != null) {
                        new MovimentoDettagliDialog(getMContext(), myCustomAdapter.getSelected()).show();
                    } else {
                        MessageController.generateMessage(
                                getMContext(), DialogType.INFO, R.string.warning, R.string.ftr1);
                    }
                    break;
                case R.id.selezionaMovimento:
                    if (myCustomAdapter.getSelected() != null) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
                        confirmDialog.setTitle(R.string.warning);
                        confirmDialog.setSubtitle(R.string.importDocumentInVend);
                        // The selection is stored before dismiss so that whoever handles the
                        // dismissal can read it through getVenban.
                        confirmDialog.setPositiveButton(R.string.yesnext, v -> {
                            venban = myCustomAdapter.getSelected();
                            dismiss();
                        });
                        confirmDialog.setNegativeButton(R.string.cancel, null);
                        confirmDialog.show();
                    } else {
                        MessageController.generateMessage(
                                getMContext(), DialogType.INFO, R.string.warning, R.string.ftr1);
                    }
                    break;
                case R.id.close:
                    venban = null;
                    dismiss();
                    break;
                default:
                    break;
            }
        };

        close.setOnClickListener(onClickListener);
        search.setOnClickListener(onClickListener);
        selezionaMovimento.setOnClickListener(onClickListener);
        dettaglioMovimento.setOnClickListener(onClickListener);

        // A refresh hides ll1 and empties the list, so the worker starts again at offset zero with
        // the current filter.
        swipeRefreshLayout.setOnRefreshListener(() -> {
                    ll1.setVisibility(View.GONE);
                    myCustomAdapter.getVenbans().clear();
                    myCustomAdapter.notifyDataSetChanged();
                    new ElencoDocumentiCommercialiDialog.LoadMovimentiWorker(
                            getMContext(), filterItemMovimentiCassa).execute();
                }
        );
        ll1.setVisibility(View.GONE);
        // ll1 stays hidden until the adapter's callback fires and shows it.
        myCustomAdapter = new DocCommercialiAdapter(getMContext(), new ArrayList<>(), view -> ll1.setVisibility(View.VISIBLE));
        listView.setAdapter(myCustomAdapter);
        listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // load the next page once the bottom of the list is reached
                if (!recyclerView.canScrollVertically(1)) {
                    // Together these checks stop a second worker while one is running and stop
                    // paging once a page came back empty.
                    if (!swipeRefreshLayout.isRefreshing()&&!mFirstLoader) {
                        swipeRefreshLayout.setRefreshing(true);
                        new ElencoDocumentiCommercialiDialog.LoadMovimentiWorker(
                                getMContext(), filterItemMovimentiCassa).execute();
                    }
                }
            }
        });
        // The first load runs with filterItemMovimentiCassa still unset and an empty adapter, so
        // it reads from offset zero.
        new ElencoDocumentiCommercialiDialog.LoadMovimentiWorker(
                getMContext(), filterItemMovimentiCassa).execute();
    }

    public Venban getVenban() {
        return venban;
    }

    @Override
    public void bindView() {
        ll1 = findViewById(R.id.ll);
        search = findViewById(R.id.search);
        listView = findViewById(R.id.listview);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        close = findViewById(R.id.close);
        dettaglioMovimento = findViewById(R.id.dettaglioMovimento);
        selezionaMovimento = findViewById(R.id.selezionaMovimento);
    }

    /**
     * Loads one page of Venban rows in the background and appends it to the adapter on the UI
     * thread.
     */
    private class LoadMovimentiWorker extends AsyncTask<Void, Boolean, Boolean> {

        private CustomProgressDialog pd;
        private ArrayList<Venban> venban;
        private int offset;
        private final Context mContext;
        private final FilterItemMovimentiCassa filterItemMovimentiCassa;

        public LoadMovimentiWorker(Context context, FilterItemMovimentiCassa filterItemMovimentiCassa) {
            this.mContext = context;
            this.filterItemMovimentiCassa = filterItemMovimentiCassa;
            // Setting the flag at creation blocks scroll-triggered loads until onPostExecute
            // receives a non-empty page.
            mFirstLoader = true;
        }

        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
            // Read on the UI thread before the background step; with 20 rows already shown, the
            // next page is requested from offset 20.
            offset = myCustomAdapter.getVenbans().size();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loading);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs off the UI thread, so it only fetches the page; the rows are added to the
            // adapter's list in onPostExecute.
            venban = dbHandler.getAllVenbans(offset, filterItemMovimentiCassa);
            // False only when the first page, at offset zero, is empty; an empty later page still
            // counts as success, so offset 20 with no rows returns true and no message is shown.
            return offset > 0 || !venban.isEmpty();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismissing the progress dialog can throw if its window is gone; the error is logged
            // and the result is still handled below.
            try {
                if (pd.isShowing())
                    pd.dismiss();
                swipeRefreshLayout.setRefreshing(false);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            if (result) {
                 // An empty later page leaves the flag true and ends scroll paging until a refresh
                 // or a new filter; a non-empty page turns it off.
                 mFirstLoader = venban.isEmpty();
                myCustomAdapter.getVenbans().addAll(venban);
                myCustomAdapter.notifyDataSetChanged();
            } else {
                // Reached only when the first page is empty, and the flag stays true, so scrolling
                // starts no further loads.
                MessageController.generateMessage(mContext, DialogType.INFO, R.string.warning, R.string.noMovimentSaved);
            }
        }
    }
}
