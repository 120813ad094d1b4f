/*
 * Shows a paged, date-filtered list of document headers and lets the logged cashier print, edit,
 * delete or create documents, according to that cashier's permissions. load starts a
 * DocumentiLoaderWorker, and the worker reports back through iLoadMovimentiMag, which appends rows
 * and moves the paging offset forward. lastID, canAddItem and totalRow are the shared paging
 * state: they are read by the scroll listener and written by load and completeLoad. Print and edit
 * first pass through checkHaveDetail so that the document rows are present. Row selection drives
 * which action buttons show in the bottom bar.
 */
package it.brasabex.mobipos.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.gestmag.doc.DocHeaderAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.MaterialDatePickerDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.gestmag.doc.NewEditDocumentoDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.ILoadMovimentiMag;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.filters.FilterItemDocumenti;
import it.brasabex.mobipos.models.gestmag.doc.HeaderDocumento;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.doc.DettaglioDocumentoWorker;
import it.brasabex.mobipos.workers.doc.DocumentiLoaderWorker;
import it.brasabex.mobipos.workers.doc.EliminaDocumentoWorker;
import it.brasabex.mobipos.workers.doc.StampaDocumentoWorker;
import it.brasabex.utilslibrary.DateController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DocumentiActivity extends GenericActivity {

    private RecyclerView listView;
    private LinearLayout ll;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Last positive total reported by the loader; it is kept when a later call reports zero or
     * less.
     */
    private int totalRow = 0;
    /**
     * True while more rows can still be appended; it gates both the scroll-triggered load and
     * whether completeLoad adds the results.
     */
    private boolean canAddItem;
    private DocHeaderAdapter adapter;
    private FilterItemDocumenti filterItemDocumenti;
    private FloatingActionButton fabFilter, fabNew;
    private Button btnStampaMovimento;
    private Button btnEliminaMovimento;
    private Button btnDettagli;
    private Button btnPdf;
    private Button btnEsporta;
    /**
     * Offset for the next page: load sets it to the requested offset, and completeLoad then
     * advances it by 15.
     */
    private int lastID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.app_bar_documenti);
        setToolBar(getResources().getString(R.string.gestDocumenti));
        // The default filter covers the last seven days up to today, using the international date
        // pattern, while the filter dialog later writes dates in the current pattern.
        String dal = DateController.getInternationalPatternData().format(DateController.todayAppendsDay(-7));
        String al = DateController.internTodayDate();
        filterItemDocumenti = new FilterItemDocumenti(dal, al);
        // Records the logged cashier on a background thread so the database write does not block
        // the UI thread.
        new Thread(() -> dbHandler.updateWriteCassiereLogged(cassiere, null)).start();
        lastID = 0;
        ll.setVisibility(View.GONE);
        // A row click only refreshes the visibility of the action buttons; the adapter itself
        // keeps track of the selection.
        adapter = new DocHeaderAdapter(this, new ArrayList<>(), view -> clickOnRow());
        listView.setAdapter(adapter);
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // load the next page once the end of the list is reached
                if (!recyclerView.canScrollVertically(1)) {
                    if (canAddItem && !swipeRefreshLayout.isRefreshing()) {
                        // Turning refreshing on before calling load means later scroll events fail
                        // the isRefreshing check, so the same page is not requested twice.
                        swipeRefreshLayout.setRefreshing(true);
                        load(lastID);
                    }
                }
            }
        });
        btnStampaMovimento.setOnClickListener(handler);
        btnDettagli.setOnClickListener(handler);
        btnEliminaMovimento.setOnClickListener(handler);
        fabFilter.setOnClickListener(handler);
        fabNew.setOnClickListener(handler);
        // A pull to refresh always restarts from offset 0, and load(0) clears the adapter before
        // fetching.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            canAddItem = false;
            load(0);
        });
        if (cassiere.isConsultaDoc()) {
            // Posted to the refresh layout so the first load and its spinner run after the view is
            // attached and laid out.
            swipeRefreshLayout.post(() -> {
                canAddItem = false;
                load(0);
            });
        } else {
            MessageController.generateMessage(this, true, DialogType.INFO, R.string.consultazioneDisabled);
        }
        // The print button is shown only when the cashier may print documents and the print model
        // is configured.
        btnStampaMovimento.setVisibility(!cassiere.isStampaDoc() || !pc.getModelloScarto().isConfigured() ? View.GONE : View.VISIBLE);
        if (!cassiere.isConsultaDoc())
            fabFilter.hide();
        if (!cassiere.isGestioneDoc())
            fabNew.hide();
    }

    @Override
    protected void bindView() {
        listView = findViewById(R.id.listView);
        ll = findViewById(R.id.ll);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        btnDettagli = findViewById(R.id.dettaglioScarto);
        btnEliminaMovimento = findViewById(R.id.btnDeleteMovimento);
        btnStampaMovimento = findViewById(R.id.btnPrint);
        btnPdf = findViewById(R.id.btnPdf);
        btnEsporta = findViewById(R.id.btnEsporta);
        fabFilter = findViewById(R.id.fabFilter);
        fabNew = findViewById(R.id.fabNew);
    }

    /**
     * With a selection, delete shows only if the document is deletable and the cashier may delete,
     * and details show only if the cashier may edit. With no selection, four buttons are hidden.
     * The bar is then shown only if at least one child is still visible.
     */
    private void clickOnRow() {
        HeaderDocumento selected = adapter.getSelected();
        if (selected != null) {
            btnEliminaMovimento.setVisibility(selected.isCanDelete() && cassiere.isEliminaDoc() ? View.VISIBLE : View.GONE);
            btnDettagli.setVisibility(cassiere.isEditDoc() ? View.VISIBLE : View.GONE);
        } else {
            btnEliminaMovimento.setVisibility(View.GONE);
            btnDettagli.setVisibility(View.GONE);
            btnEsporta.setVisibility(View.GONE);
            btnPdf.setVisibility(View.GONE);
        }
        ll.setVisibility(View.GONE);
        for (int i = 0; i < ll.getChildCount(); i++) {
            if (ll.getChildAt(i).getVisibility() == View.VISIBLE) {
                ll.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    final View.OnClickListener handler = view -> {
        switch (view.getId()) {
            case R.id.btnPrint:
                try {
                    if (adapter.getSelected() != null) {
                        // The print worker runs only after checkHaveDetail has made sure the
                        // document rows are loaded.
                        checkHaveDetail(adapter.getSelected(), v -> new StampaDocumentoWorker(DocumentiActivity.this, adapter.getSelected(), 1, null).execute());
                    } else {
                        MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.selectDoc);
                    }
                } catch (Exception ex) {
                    DebugLogger.getInstance().writeException(ex);
                    MainLogger.getInstance(this).writeLog("DOCUMENTI ACTIVITY - EXCEPTION PRINT BUTTON " + ex.getMessage());
                }
                break;
            case R.id.dettaglioScarto:
                try {
                    if (adapter.getSelected() != null) {
                        checkHaveDetail(adapter.getSelected(), v -> {
                            NewEditDocumentoDialog dialog = NewEditDocumentoDialog.instance(cassiere, adapter.getSelected());
                            // On dismiss, the list reloads from the start only if the dialog
                            // reports it created or saved a document.
                            dialog.setDialogInterface(dialog1 -> {
                                if (dialog.isCreated()) {
                                    load(0);
                                }
                            });
                            dialog.show(getSupportFragmentManager());
                        });
                    } else {
                        MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.selectDoc);
                    }
                } catch (Exception ex) {
                    DebugLogger.getInstance().writeException(ex);
                    MessageController.generateMessage(this, DialogType.INFO, R.string.warning, getString(R.string.errorExceptionMsg, ex.getMessage()));
                }
                break;
            case R.id.btnDeleteMovimento:
                if (adapter.getSelected() != null) {
                    if (adapter.getSelected().isCanDelete()) {
                        ConfirmDialog dialog = new ConfirmDialog(DocumentiActivity.this);
                        dialog.setTitle(R.string.warning);
                        dialog.setSubtitle(R.string.sureDeleteDoc);
                        // After confirmation, a result of 0 removes the selected row locally
                        // without a reload; any other result reloads the list from offset 0 so the
                        // list matches the server.
                        dialog.setPositiveButton(R.string.yesnext, v -> new EliminaDocumentoWorker(DocumentiActivity.this, cassiere, adapter.getSelected().getIdOnline(), (result, report) -> {
                            if (result == 0) {
                                adapter.removeItem(adapter.getSelected());
                            } else {
                                load(0);
                            }
                        }).execute());
                        dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
                        dialog.show();
                    } else {
                        MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.docCantDelete);
                    }
                } else {
                    MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.selectDoc);
                }
                break;
            case R.id.fabNew:
                NewEditDocumentoDialog newEditDocumentoDialog = NewEditDocumentoDialog.instance(cassiere);
                newEditDocumentoDialog.setDialogInterface(dialog -> {
                    if (newEditDocumentoDialog.isCreated()) {
                        load(0);
                    }
                });
                newEditDocumentoDialog.show(getSupportFragmentManager());
                break;
            case R.id.fabFilter:
                MaterialDatePickerDialog dialogFilter = new MaterialDatePickerDialog(this, getString(R.string.filterDoc), getSupportFragmentManager());
                // selection.first and selection.second are the range bounds in epoch milliseconds,
                // which is what the Date constructor takes. Both are formatted with the current
                // pattern and stored in the filter before restarting the list at offset 0.
                dialogFilter.setOnPositiveButtonClickListener(selection -> {
                    SimpleDateFormat pattern = DateController.getInstance(this).getCurrentPatternData();
                    Date startDate = new Date(selection.first);
                    Date endDate = new Date(selection.second);
                    String dal = pattern.format(startDate);
                    String al = pattern.format(endDate);
                    filterItemDocumenti.setDal(dal);
                    filterItemDocumenti.setAl(al);
                    load(0);
                });
                dialogFilter.show();
                break;
        }
    };

    /**
     * Runs onComplete at once when the document already has rows, or when getIdOnline() is 0 or
     * less, since only documents with a positive online id are fetched. Otherwise it loads the
     * rows first and calls onComplete only on result 0, showing the worker's report on failure.
     * onComplete always receives a null view.
     */
    private void checkHaveDetail(HeaderDocumento selected, View.OnClickListener onComplete) {
        // fetch the document rows first when they have not been loaded yet
        if (selected.getProdotti().isEmpty() && selected.getIdOnline() > 0) {
            new DettaglioDocumentoWorker(DocumentiActivity.this, selected, (result, report) -> {
                if (result == 0) {
                    onComplete.onClick(null);
                } else {
                    MessageController.generateMessage(this, DialogType.WARNING, report);
                }
            }).execute();
        } else {
            onComplete.onClick(null);
        }
    }

    /**
     * Does nothing unless the cashier may view documents. Offset 0 means a fresh list, so the
     * adapter is cleared first. For example, load(0) sets lastID to 0, and the completed page
     * moves it to 15. The next scroll to the bottom then calls load(15).
     */
    private void load(int aid) {
        ll.setVisibility(View.GONE);
        lastID = aid;
        if (cassiere.isConsultaDoc()) {
            if (aid == 0) {
                adapter.clear();
            }
            // Set to true here so that completeLoad appends this page, even if the caller set
            // canAddItem to false just before.
            canAddItem = true;
            swipeRefreshLayout.setRefreshing(true);
            new DocumentiLoaderWorker(this, cassiere, filterItemDocumenti, iLoadMovimentiMag, aid).execute();
        }
    }

    final ILoadMovimentiMag<HeaderDocumento> iLoadMovimentiMag = new ILoadMovimentiMag<HeaderDocumento>() {

        @Override
        public void completeLoad(ArrayList<HeaderDocumento> resultItems, int total) {
            if (canAddItem && adapter != null)
                adapter.addItem(resultItems);
            swipeRefreshLayout.setRefreshing(false);
            // A non-positive total keeps the previous total, so a later page that reports no total
            // does not reset the count.
            totalRow = total <= 0 ? totalRow : total;
            canAddItem = totalRow > adapter.getItemCount();
            // advance the offset by one page
            lastID += 15;
        }

        @Override
        public void errorLoad(String message) {
            swipeRefreshLayout.setRefreshing(false);
            MessageController.generateMessage(DocumentiActivity.this, DialogType.WARNING, message);
        }
    };

}
