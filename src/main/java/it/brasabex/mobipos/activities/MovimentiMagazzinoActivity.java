/*
 * Shows warehouse movement headers in a paged list, with buttons to open details, delete or print
 * the selected movement and buttons to filter or create movements. onCreate sets a default filter
 * covering the last seven days, wires the views and starts the first load only if the cashier may
 * consult the warehouse. load(offset) starts MovimentiMagazzinoLoaderWorker, and results come back
 * through iLoadMovimentiMag, which appends rows, records the total and advances lastID. Scrolling
 * to the bottom fetches the next page. A swipe refresh, a confirmed filter or a closed
 * new-movement dialog reloads from offset 0. Details and printing first fetch any missing product
 * lines through checkHaveDetail.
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
import it.brasabex.mobipos.adapters.gestmag.mag.MagazzinoHeaderAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.gestmag.movimenti.NewMovimentoMagazzinoDialog;
import it.brasabex.mobipos.dialogs.gestmag.scarto.MovimentiScartoFilterDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.ILoadMovimentiMag;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.filters.FilterItemMovimentiScarto;
import it.brasabex.mobipos.models.gestmag.magazzino.HeaderMovMag;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.magazzino.DettaglioMovimentoMagazzinoWorker;
import it.brasabex.mobipos.workers.magazzino.EliminaMovimentoMagazzinoWorker;
import it.brasabex.mobipos.workers.magazzino.MovimentiMagazzinoLoaderWorker;
import it.brasabex.mobipos.workers.magazzino.StampaMovimentoMagazzinoWorker;
import it.brasabex.utilslibrary.DateController;

import java.util.ArrayList;

public class MovimentiMagazzinoActivity extends GenericActivity
{
  private Button btnDettagli, btnEliminaMovimento, btnStampaMovimento;
  private FloatingActionButton fabFilter, fabNew;
  private LinearLayout ll;
  private RecyclerView listView;
  private MagazzinoHeaderAdapter adapter;
  private SwipeRefreshLayout swipeRefreshLayout;
  /**
   * totalRow keeps the last positive total reported by the loader. lastID is the offset for the
   * next page and grows by 15 after each completed load.
   */
  private int totalRow = 0, lastID;
  /**
   * True while more rows are expected than the adapter holds; it gates both appending results and
   * scroll-triggered paging.
   */
  private boolean canAddItem;
  private FilterItemMovimentiScarto filterItemMovimentiScarto;
  /**
   * Receives loader results on completion or failure; both paths stop the refresh indicator so
   * another load can be triggered.
   */
  final ILoadMovimentiMag<HeaderMovMag> iLoadMovimentiMag = new ILoadMovimentiMag<HeaderMovMag>()
  {
    @Override
    public void completeLoad(ArrayList<HeaderMovMag> list, int total)
    {
      if (canAddItem && adapter != null)
        adapter.addItem(list);
      swipeRefreshLayout.setRefreshing(false);
      // A non-positive total keeps the previous one, e.g. totalRow 40 and total 0 leaves 40.
      totalRow = total > 0 ? total : totalRow;
      // E.g. total 40 with 30 items loaded gives true, so paging continues; with 40 items loaded
      // it gives false and paging stops.
      canAddItem = totalRow > adapter.getItemCount();
      // The offset grows by 15 whatever the number of rows received: load(0) leaves lastID at 15,
      // the next scroll calls load(15), which leaves 30.
      lastID += 15;
    }

    @Override
    public void errorLoad(String msg)
    {
      swipeRefreshLayout.setRefreshing(false);
      MessageController.generateMessage(MovimentiMagazzinoActivity.this, DialogType.WARNING, msg);
    }
  };
  /**
   * One click handler for the three buttons and the two floating buttons, dispatched by view id.
   */
  final View.OnClickListener handler = view ->
  {
    switch (view.getId())
    {
      case R.id.dettaglioScarto:
        try
        {
          if (adapter.getSelected() != null)
          {
            // The detail dialog opens only after checkHaveDetail has made sure the selected header
            // has its product lines.
            checkHaveDetail(adapter.getSelected(), v -> new NewMovimentoMagazzinoDialog(MovimentiMagazzinoActivity.this, adapter.getSelected(), cassiere, ao, pv, pc).show());
          } else
          {
            MessageController.generateMessage(MovimentiMagazzinoActivity.this, DialogType.INFO, R.string.warning, R.string.selectMovMag);
          }
        } catch (Exception ex)
        {
          // Any failure is logged and reported as if nothing were selected.
          DebugLogger.getInstance().writeException(ex);
          MessageController.generateMessage(MovimentiMagazzinoActivity.this, DialogType.INFO, R.string.warning, R.string.selectMovMag);
        }
        break;
      case R.id.btnDeleteMovimento:
        if (adapter.getSelected() != null)
        {
          if (adapter.getSelected().canDelete())
          {
            final ConfirmDialog deleteMov = new ConfirmDialog(this);
            deleteMov.setTitle(R.string.warning);
            deleteMov.setSubtitle(R.string.sureDeleteMovMag);
            // Deletion is requested by online id. On code 0 the selected row is removed locally;
            // on any other code the list is reloaded from the first page to match the server.
            deleteMov.setPositiveButton(R.string.yesnext, v -> new EliminaMovimentoMagazzinoWorker(MovimentiMagazzinoActivity.this, adapter.getSelected().getIdOnline(), (code, msg) ->
            {
              if (code == 0)
                adapter.removeItem(adapter.getSelected());
              else
                load(0);
            }).execute());
            deleteMov.setNegativeButton(getResources().getString(R.string.cancel), null);
            deleteMov.show();
          } else
            MessageController.generateMessage(MovimentiMagazzinoActivity.this, DialogType.INFO, R.string.warning, R.string.movMagCantDelete);
        } else
          MessageController.generateMessage(MovimentiMagazzinoActivity.this, DialogType.INFO, R.string.warning, R.string.selectMovMag);
        break;
      case R.id.btnPrint:
        try
        {
          if (adapter.getSelected() != null)
            checkHaveDetail(adapter.getSelected(), v -> new StampaMovimentoMagazzinoWorker(MovimentiMagazzinoActivity.this, pc, pv, cassiere, adapter.getSelected(), true).execute());
          else
            MessageController.generateMessage(MovimentiMagazzinoActivity.this, DialogType.INFO, R.string.warning, R.string.selectMovMag);
        } catch (Exception ex)
        {
          DebugLogger.getInstance().writeException(ex);
          MainLogger.getInstance(MovimentiMagazzinoActivity.this).writeLog("MOVIMENTO MAGAZZINO ACTIVITY - EXCEPTION PRINT BUTTON " + ex.getMessage());
        }
        break;
      case R.id.fabFilter:
        // The dialog is seeded with the current filter. On dismiss without cancel, the new filter
        // replaces it and the list restarts from the first page.
        MovimentiScartoFilterDialog dialog = new MovimentiScartoFilterDialog(this, true, filterItemMovimentiScarto, false);
        dialog.setOnDismissListener(dialogInterface ->
        {
          if (!dialog.isAnnulla())
          {
            filterItemMovimentiScarto = dialog.getFilterItemMovimentiScarto();
            load(0);
          }
        });
        dialog.show();
        break;
      case R.id.fabNew:
        NewMovimentoMagazzinoDialog newmov = new NewMovimentoMagazzinoDialog(MovimentiMagazzinoActivity.this, cassiere, ao, pv, pc);
        // Reloads on every dismiss, whether or not a movement was created.
        newmov.setOnDismissListener(dialogInterface -> load(0));
        newmov.show();
        break;
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState, R.layout.app_bar_movimenti_magazzino);
    setToolBar(getResources().getString(R.string.magazzino1));
    // Default range runs from seven days ago to today, both formatted through DateController.
    filterItemMovimentiScarto = new FilterItemMovimentiScarto(
        DateController.getInternationalPatternData().format(DateController.todayAppendsDay(-7)),
        DateController.internTodayDate());
    /*Aggiorna in background il cassiere loggato*/
    new Thread(() -> dbHandler.updateWriteCassiereLogged(cassiere, null)).start();
    lastID = 0;
    // The action panel stays hidden until the adapter's callback reports a selection.
    ll.setVisibility(View.GONE);
    adapter = new MagazzinoHeaderAdapter(this, new ArrayList<>(), v -> ll.setVisibility(View.VISIBLE));
    listView.setAdapter(adapter);
    listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    listView.addOnScrollListener(new RecyclerView.OnScrollListener()
    {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState)
      {
        super.onScrollStateChanged(recyclerView, newState);
        // When the list cannot scroll further down, the next page is requested only if more rows
        // are expected and no load is running, so repeated scroll-state events do not start
        // duplicate requests.
        if (!recyclerView.canScrollVertically(1) && canAddItem)
          if (!swipeRefreshLayout.isRefreshing())
          {
            swipeRefreshLayout.setRefreshing(true);
            load(lastID);
          }
      }
    });
    btnStampaMovimento.setOnClickListener(handler);
    btnDettagli.setOnClickListener(handler);
    btnEliminaMovimento.setOnClickListener(handler);
    fabFilter.setOnClickListener(handler);
    fabNew.setOnClickListener(handler);
    swipeRefreshLayout.setOnRefreshListener(() ->
    {
      // Pull to refresh always restarts from offset 0, clearing the list.
      canAddItem = false;
      load(0);
    });
    // Inizio primo caricamento
    if (cassiere.isConsultaMagazzino())
    {
      // Posting defers the first load to the view's message queue, after onCreate returns, so it
      // starts with the refresh indicator shown.
      swipeRefreshLayout.post(() ->
      {
        canAddItem = false;
        load(0);
      });
    } else
    {
      MessageController.generateMessage(this, true, DialogType.INFO, R.string.consultazioneDisabled);
    }
    // Printing needs both the cashier's print right and a configured scrap print model on pc; the
    // other rights hide the filter, new and delete controls.
    btnStampaMovimento.setVisibility(cassiere.isStampaMagazzino() && pc.getModelloScarto().isConfigured() ? View.VISIBLE : View.GONE);
    if (!cassiere.isConsultaMagazzino())
      fabFilter.hide();
    if (!cassiere.isCreaMagazzino())
      fabNew.hide();
    if (!cassiere.isEliminaMagazzino())
      btnEliminaMovimento.setVisibility(View.GONE);
  }

  @Override
  protected void bindView()
  {
    btnDettagli = findViewById(R.id.dettaglioScarto);
    btnEliminaMovimento = findViewById(R.id.btnDeleteMovimento);
    btnStampaMovimento = findViewById(R.id.btnPrint);
    fabFilter = findViewById(R.id.fabFilter);
    fabNew = findViewById(R.id.fabNew);
    ll = findViewById(R.id.ll);
    listView = findViewById(R.id.listView);
    swipeRefreshLayout = findViewById(R.id.swiperefresh);
  }

  /**
   * An offset of 0 clears the adapter before loading, and the action panel is hidden because the
   * previous selection no longer applies. canAddItem is set so the incoming page is appended.
   */
  private void load(int lastID)
  {
    ll.setVisibility(View.GONE);
    this.lastID = lastID;
    if (lastID == 0)
      adapter.clear();
    swipeRefreshLayout.setRefreshing(true);
    canAddItem = true;
    new MovimentiMagazzinoLoaderWorker(this, filterItemMovimentiScarto, iLoadMovimentiMag, lastID).execute();
  }

  /**
   * Runs onClickListener with a null view. If the header has no product lines but has an online id
   * above 0, the lines are fetched first, and the action runs only on result code 0; any other
   * code shows the message as a warning. Otherwise the action runs at once.
   */
  private void checkHaveDetail(HeaderMovMag selected, View.OnClickListener onClickListener)
  {
    if (selected.getProdotti().isEmpty() && selected.getIdOnline() > 0)
    {
      new DettaglioMovimentoMagazzinoWorker(this, selected, (code, msg) ->
      {
        if (code == 0)
          onClickListener.onClick(null);
        else
          MessageController.generateMessage(MovimentiMagazzinoActivity.this, DialogType.WARNING, msg);
      }).execute();
    } else
      onClickListener.onClick(null);
  }
}
