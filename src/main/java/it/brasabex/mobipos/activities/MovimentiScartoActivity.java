/*
 * Lists warehouse scrap movements from the local database in a paged list and lets the cashier
 * filter them, view details, print one or a period, and delete one. MovimentiLoaderWorker queries
 * dbHandler with a growing row limit and refills the shared list that ScartoAdapter displays.
 * Scrolling to the bottom raises the limit by 20 and reloads everything, pull-to-refresh drops the
 * limit back to 20, and a filter dialog changes the filter used by every later load.
 * EreaseMovimentoScartoWorker deletes either locally only or through a web service and then
 * locally, depending on the movement's sync value. All handlers and both workers share the
 * activity fields directly instead of passing data between them.
 */
package it.brasabex.mobipos.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.scarto.ScartoAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.dialogs.DettaglioMovimentoScartoDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.dialogs.gestmag.scarto.MovimentiScartoFilterDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.filters.FilterItemMovimentiScarto;
import it.brasabex.mobipos.models.gestmag.scarto.HeaderScarto;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.printer.PrintMovimentiScartoInPeriodWorker;
import it.brasabex.mobipos.workers.printer.PrintScartoWorker;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fields here are read and written by the click, scroll and refresh handlers and by both inner
 * workers, which run their UI steps on the main thread.
 */
public class MovimentiScartoActivity extends GenericActivity {
    private Button btnDettagli, btnStampaMovimento, btnEliminaMovimento;
    private RecyclerView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton fabPrint, fabFilter;
    private LinearLayout ll;
    /**
     * Single list instance handed to ScartoAdapter in onCreate; loaders clear and refill it in
     * place rather than replacing it, so the adapter keeps the same reference and only needs
     * notifyDataSetChanged.
     */
    private ArrayList<HeaderScarto> movimentiHeaderScartoFromDB;
    private ScartoAdapter myRowCustomAdapter;
    /**
     * Stays true until a load returns at least one row; while true the scroll listener requests no
     * further pages, so an empty or failed first load cannot start paging.
     */
    private boolean mFirstLoader = true;
    /**
     * moreCounter is the row limit passed to each load, growing 20, 40, 60 as pages are requested;
     * maxSize is the key of the first SparseArray entry returned by the last load and is compared
     * with the list size to decide whether paging can continue.
     */
    private int moreCounter = 20, maxSize = 0;
    /**
     * Assigned near the end of onCreate, after the click listener is built; the listener only
     * reads it on a click, which comes after onCreate has returned.
     */
    private ModelPrinter modelScarto;
    /**
     * Starts null and is replaced only by the two filter dialogs; every later load, scroll page or
     * refresh reuses the last chosen filter.
     */
    private FilterItemMovimentiScarto filterItemMovimentiScarto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views used below are assigned in bindView, not in this method.
        super.onCreate(savedInstanceState, R.layout.app_bar_movimenti_scarto);
        setToolBar(getResources().getString(R.string.scarto12));

        // Segno che il cassiere è collegato
        new Thread(() -> dbHandler.updateWriteCassiereLogged(cassiere, null)).start();


        movimentiHeaderScartoFromDB = new ArrayList<>();

        // The bar holding the detail, print and delete buttons stays hidden until the adapter's
        // callback reports a row tap, and is hidden again after a successful delete.
        ll.setVisibility(View.GONE);
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        myRowCustomAdapter = new ScartoAdapter(this, movimentiHeaderScartoFromDB, view -> ll.setVisibility(View.VISIBLE));
        listView.setAdapter(myRowCustomAdapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // canScrollVertically(1) turns false once nothing lies below, that is when the
                // last row is on screen.
                boolean scrolledToBottom = !view.canScrollVertically(1);
                // Paging needs an earlier load that returned rows and a list still smaller than
                // maxSize; e.g. with maxSize 45 and 40 rows shown, the limit rises to 60 and the
                // whole list is fetched again and replaced, not appended.
                if (scrolledToBottom
                        && !mFirstLoader
                        && movimentiHeaderScartoFromDB != null
                        && maxSize != movimentiHeaderScartoFromDB.size()) {
                    moreCounter += 20;
                    new MovimentiLoaderWorker(MovimentiScartoActivity.this, moreCounter, filterItemMovimentiScarto).execute();
                }
            }
        });

        // One listener serves all five buttons by view id; the selected row is read once per click
        // and is null when nothing is selected, which each row action checks first.
        View.OnClickListener listener = view -> {
            HeaderScarto hs = myRowCustomAdapter.getScartoSelected(); //Prendo il movimento selezionato
            switch (view.getId()) {
                case R.id.dettaglioScarto:
                    if (hs != null) {
                        DettaglioMovimentoScartoDialog dettaglioScartoDialog = new DettaglioMovimentoScartoDialog(MovimentiScartoActivity.this, hs);
                        dettaglioScartoDialog.show();
                    } else
                        MessageController.generateMessage(MovimentiScartoActivity.this, DialogType.INFO, R.string.warning, R.string.scarto21);
                    break;

                case R.id.btnPrint:
                    if (hs != null) {
                        if (modelScarto.isConfigured())
                            new PrintScartoWorker(MovimentiScartoActivity.this, hs, modelScarto, cassiere).execute();
                        else
                            MessageController.generateMessage(MovimentiScartoActivity.this, DialogType.WARNING, R.string.configurePrinterScarto);
                    } else
                        MessageController.generateMessage(MovimentiScartoActivity.this, DialogType.INFO, R.string.warning, R.string.scarto21);
                    break;

                case R.id.btnDeleteMovimento:
                    if (hs != null) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(MovimentiScartoActivity.this);
                        confirmDialog.setTitle(getResources().getString(R.string.warning));
                        // A different warning is shown for rows with sync 0 than for other rows,
                        // matching the local-only and cloud branches of
                        // EreaseMovimentoScartoWorker.
                        confirmDialog.setSubtitle(getResources().getString(hs.getSync() == 0 ? R.string.scarto16 : R.string.scarto33));
                        confirmDialog.setPositiveButton(getResources().getString(R.string.yesnext), dialog -> new EreaseMovimentoScartoWorker(MovimentiScartoActivity.this, hs).execute());
                        confirmDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
                        confirmDialog.show();

                    } else
                        MessageController.generateMessage(MovimentiScartoActivity.this, DialogType.INFO, R.string.warning, R.string.scarto21);
                    break;

                case R.id.fabPrint:
                    // Opened with an extra true flag, unlike the fabFilter case; the filter picked
                    // here also replaces the one used by later list loads.
                    MovimentiScartoFilterDialog movimentiPrintFilterDialog = new MovimentiScartoFilterDialog(MovimentiScartoActivity.this, filterItemMovimentiScarto, true);
                    movimentiPrintFilterDialog.setOnDismissListener(dialogInterface -> {
                        if (!movimentiPrintFilterDialog.isAnnulla()) {
                            filterItemMovimentiScarto = movimentiPrintFilterDialog.getFilterItemMovimentiScarto();
                            if (filterItemMovimentiScarto != null) {
                                // Queried on the calling thread with limit 0 and flag true rather
                                // than through the loader; only the first SparseArray value is
                                // used as the rows to print.
                                SparseArray<ArrayList<HeaderScarto>> dataSparse = dbHandler.getElencoMovimentiScarto(0, filterItemMovimentiScarto, true);
                                if (dataSparse != null) {
                                    ArrayList<HeaderScarto> h = dataSparse.valueAt(0);
                                    if (h != null) {
                                        // An empty list gives an info message, while a null list
                                        // or null SparseArray gives a generic error; printing
                                        // starts only with at least one row.
                                        if (!h.isEmpty())
                                            new PrintMovimentiScartoInPeriodWorker(MovimentiScartoActivity.this, h, modelScarto, filterItemMovimentiScarto, cassiere).execute();
                                        else
                                            MessageController.generateMessage(MovimentiScartoActivity.this, DialogType.INFO, R.string.warning, R.string.noMovimentiScaroWithFilter);
                                    } else {
                                        MessageController.generateMessage(MovimentiScartoActivity.this, DialogType.ERROR, R.string.warning, R.string.generic_error);
                                    }
                                } else {
                                    MessageController.generateMessage(MovimentiScartoActivity.this, DialogType.ERROR, R.string.warning, R.string.generic_error);
                                }
                            }
                        }
                    });
                    movimentiPrintFilterDialog.show();
                    break;

                case R.id.fabFilter:
                    MovimentiScartoFilterDialog movimentiScartoFilterDialog = new MovimentiScartoFilterDialog(MovimentiScartoActivity.this, filterItemMovimentiScarto);
                    movimentiScartoFilterDialog.setOnDismissListener(dialogInterface -> {
                        if (!movimentiScartoFilterDialog.isAnnulla()) {
                            filterItemMovimentiScarto = movimentiScartoFilterDialog.getFilterItemMovimentiScarto();
                            // Reloads with the current moreCounter, so changing the filter keeps
                            // however many pages were already requested instead of going back to
                            // 20.
                            new MovimentiLoaderWorker(MovimentiScartoActivity.this, moreCounter, filterItemMovimentiScarto).execute();
                        }
                    });
                    movimentiScartoFilterDialog.show();
                    break;
            }
        };
        btnStampaMovimento.setOnClickListener(listener);
        btnDettagli.setOnClickListener(listener);
        btnEliminaMovimento.setOnClickListener(listener);
        fabPrint.setOnClickListener(listener);
        fabFilter.setOnClickListener(listener);

        swipeRefreshLayout.setOnRefreshListener(() -> {
            moreCounter = 20; //Riporto a 20 il contattore per il caricamento
            new MovimentiLoaderWorker(this, moreCounter, filterItemMovimentiScarto).execute();
        });

        // First load uses 20 rows and a null filter, since no dialog has set one yet.
        new MovimentiLoaderWorker(this, moreCounter, filterItemMovimentiScarto).execute();

        modelScarto = pc.getModelloScarto();

        // The print button starts hidden and is shown only when the cashier may print scrap and
        // the scrap printer model is configured; the delete button below depends only on the
        // delete permission.
        btnStampaMovimento.setVisibility(View.GONE);
        if (cassiere.getStampaScarto()) {
            if (modelScarto.isConfigured())
                btnStampaMovimento.setVisibility(View.VISIBLE); //Visualizzo il bottone di stampa ai cassieri che possono accedervi
        }

        btnEliminaMovimento.setVisibility(View.GONE);
        if (cassiere.getDeleteScarto())
            btnEliminaMovimento.setVisibility(View.VISIBLE); //Visualizzo il bottone ai cassieri che possono eliminare i movimenti


        //Se non posso mandare in stampa scarto e/o non sono abilitato nascondo il pulsante di standa
        if (!(cassiere.getStampaScarto()) || !(modelScarto.isConfigured()))
            fabPrint.hide();
    }


    //Bind the view with the objects
    protected void bindView() {
        // These ids must exist in the layout given to super.onCreate; the click listener's switch
        // matches the same button ids.
        listView = this.findViewById(R.id.listView);
        swipeRefreshLayout = this.findViewById(R.id.swiperefresh);
        ll = this.findViewById(R.id.ll);
        btnDettagli = this.findViewById(R.id.dettaglioScarto);
        btnEliminaMovimento = this.findViewById(R.id.btnDeleteMovimento);
        btnStampaMovimento = this.findViewById(R.id.btnPrint);
        fabFilter = this.findViewById(R.id.fabFilter);
        fabPrint = this.findViewById(R.id.fabPrint);
    }


    /**
     * Loads the filtered scrap movements off the UI thread and reports the outcome as -2, -1 or 0
     * to onPostExecute, which moves them into the shared list on the UI thread.
     */
    private class MovimentiLoaderWorker extends AsyncTask<Void, Integer, Integer> {

        private CustomProgressDialog pd;
        private final Context mContext;
        private final int limitSize;
        private final FilterItemMovimentiScarto filterItemMovimentiScarto;
        /**
         * Passed from doInBackground to onPostExecute; stays null or stale when the result is -2,
         * which is why onPostExecute only copies it for other results.
         */
        private ArrayList<HeaderScarto> loaded;

        public MovimentiLoaderWorker(Context mContext, int limitSize, FilterItemMovimentiScarto filterItemMovimentiScarto) {
            this.mContext = mContext;
            this.limitSize = limitSize;
            this.filterItemMovimentiScarto = filterItemMovimentiScarto;
        }

        /**
         * Shows both the swipe spinner and a blocking progress dialog; onPostExecute clears both
         * whatever the result.
         */
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loading);
            pd.show();

        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // The limit and filter are fixed at construction, so a filter change while this
                // task runs does not affect it; only the first SparseArray entry is read.
                SparseArray<ArrayList<HeaderScarto>> dataSparse = dbHandler.getElencoMovimentiScarto(limitSize, filterItemMovimentiScarto, false);
                if (dataSparse != null) {
                    maxSize = dataSparse.keyAt(0);
                    loaded = dataSparse.valueAt(0);

                    // Returns -1 for an empty list and 0 when rows exist; a null SparseArray, a
                    // null value list or any exception falls through to -2.
                    if (loaded != null)
                        return loaded.isEmpty() ? -1 : 0;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }

            return -2;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (pd.isShowing())
                pd.dismiss();
            swipeRefreshLayout.setRefreshing(false);
            // On -2 the list is left untouched, so a failed refresh keeps the old rows; on -1 it
            // is cleared because loaded is an empty list.
            if (result != -2) {
                movimentiHeaderScartoFromDB.clear();
                movimentiHeaderScartoFromDB.addAll(loaded);
            }
            switch (result) {
                case -2:
                    MessageController.generateMessage(mContext, DialogType.ERROR, getResources().getString(R.string.scarto15));
                    break;

                // An empty result leaves mFirstLoader as it was, so paging stays off if no load
                // has yet returned rows.
                case -1:
                    myRowCustomAdapter.notifyDataSetChanged();
                    MessageController.generateMessage(mContext, true, getResources().getString(R.string.scarto14));
                    break;

                case 0:
                    mFirstLoader = false;
                    myRowCustomAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }


    /**
     * Deletes one movement off the UI thread and reports an HTTP-style code: 200 success, 504 no
     * internet, 500 local or unexpected failure, or the server's own code when the remote delete
     * is refused.
     */
    private class EreaseMovimentoScartoWorker extends AsyncTask<Void, Integer, Integer> {

        private CustomProgressDialog pd;
        private final Context mContext;
        private HeaderScarto headerScarto;

        public EreaseMovimentoScartoWorker(Context mContext, HeaderScarto headerScarto) {
            this.mContext = mContext;
            this.headerScarto = headerScarto;
        }

        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingOperation);
            pd.show();

        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Re-reads the movement by id so the sync check uses the stored state rather than
                // the adapter's copy; if no row is found the original object is kept.
                HeaderScarto hs = dbHandler.getMovimentoScartoById(headerScarto.getId());
                if (hs != null)
                    headerScarto = hs;

                // A sync value of 0 means the movement is deleted only in the local database, with
                // no network call.
                if (headerScarto.getSync() == 0) {
                    if (dbHandler.deleteMovimentoScarto(headerScarto)) {
                        MainLogger.getInstance(mContext).writeLog(cassiere, "Eliminato movimento scarto " + headerScarto.getId() + " del " + headerScarto.getData() + " solo localmente poichè non ancora trasmesso al cloud");
                        return 200;
                    } else
                        return 500;
                } else {
                    // Otherwise the server is asked to delete first, and the local row is removed
                    // only after a 200 reply, so a refused request leaves the local row in place.
                    if (Utils.internetAvailability()) {
                        Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                        JSONObject body = new JSONObject();
                        // The request body carries the database name as authCode and the movement
                        // id as a string, sent to the scrap delete endpoint under the configured
                        // web service address.
                        body.put("authCode", ao.getDbName());
                        body.put("idMovimentoScarto", String.valueOf(hs.getId()));
                        HttpResponse httpResponse = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/movimenti/magazzino/scarto/delete", body, headers);
                        if (httpResponse.getHttpCode() == 200) {
                            if (dbHandler.deleteMovimentoScarto(hs)) {
                                MainLogger.getInstance(mContext).writeLog(cassiere, "Eliminato movimento scarto " + hs.getId() + " del " + hs.getData() + " localmente e dal cloud. Ripristintate le giacenze dei prodotti.");
                                return 200;
                            }
                        }
                        // Any non-200 server code is returned unchanged and ends in the generic
                        // error message.
                        return httpResponse.getHttpCode();
                    } else
                        return 504;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }

            // Exceptions during lookup, JSON building or the request all end here as 500.
            return 500;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (pd.isShowing())
                pd.dismiss();
            swipeRefreshLayout.setRefreshing(false);
            switch (result) {
                case 200:
                    MessageController.generateMessage(mContext, DialogType.SUCCESS, getResources().getString(R.string.scarto17));
                    // On success the selected row is removed from the adapter instead of reloading
                    // the list, and the action bar is hidden again.
                    myRowCustomAdapter.removeSelected();
                    ll.setVisibility(View.GONE);
                    break;

                // 504 is produced here only when no internet connection is available, and gets its
                // own connectivity message.
                case 504:
                    MessageController.generateMessage(mContext, DialogType.ERROR, getResources().getString(R.string.connectivity_check));
                    break;

                default:
                    MessageController.generateMessage(mContext, DialogType.ERROR, getResources().getString(R.string.generic_error));
                    break;
            }
        }
    }

}
