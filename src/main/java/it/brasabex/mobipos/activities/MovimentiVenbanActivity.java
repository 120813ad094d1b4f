package it.brasabex.mobipos.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.venbans.MovimentiVenbansAdapter;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.dialogs.MovimentiOnlineDialog;
import it.brasabex.mobipos.dialogs.MovimentiVenbanFilterDialog;
import it.brasabex.mobipos.dialogs.MovimentoDettagliDialog;
import it.brasabex.mobipos.dialogs.PdfViewDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ItemDigitalVenban;
import it.brasabex.mobipos.models.filters.FilterItemMovimentiCassa;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.banco.fiscal.AxonDownloadPdfScontrinoWorker;
import it.brasabex.mobipos.workers.printer.StampaListVenbansWorker;
import it.brasabex.mobipos.workers.venbans.ExportVenbanExcelWorker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * The sales of this till, newest first and a page at a time: filter, details, void, the digital
 * receipt, the filtered list printed or exported to a spreadsheet, and the sales kept in the cloud.
 */
public class MovimentiVenbanActivity extends GenericActivity {

    private RecyclerView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout ll;
    private Button btnDettagli, btnAnnulla, btnScontrinoDigitale;
    private FloatingActionButton fabFilter, fabPrint, fabExport, fabOnline;
    private MovimentiVenbansAdapter adapter;
    private final ArrayList<Venban> venbans = new ArrayList<>();
    /**
     * No filter lists every sale.
     */
    private FilterItemMovimentiCassa filterItemMovimentiCassa;
    /**
     * True while a page is loading or after a page came back empty: the end of the list then loads
     * nothing more.
     */
    private boolean stopPaging = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.app_bar_movimenti_venban);
        setToolBar(R.string.movimenti);
        new Thread(() -> dbHandler.updateWriteCassiereLogged(cassiere, null)).start();

        ll.setVisibility(View.GONE);
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // the next page is read once the end of the list is reached
                if (!recyclerView.canScrollVertically(1) && !stopPaging && !swipeRefreshLayout.isRefreshing())
                    new LoadMovimentiWorker(MovimentiVenbanActivity.this, false).execute();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(() -> new LoadMovimentiWorker(this, true).execute());

        View.OnClickListener handler = view -> {
            int id = view.getId();
            if (id == R.id.fabFilter) {
                MovimentiVenbanFilterDialog dialog = new MovimentiVenbanFilterDialog(this, cassiere, true, filterItemMovimentiCassa);
                dialog.setOnDismissListener(d -> {
                    filterItemMovimentiCassa = dialog.getFilterItemMovimentiCassa();
                    new LoadMovimentiWorker(this, true).execute();
                });
                dialog.show();
            } else if (id == R.id.fabPrint) {
                new StampaListVenbansWorker(this, cassiere, filterItemMovimentiCassa, pc.getModelloEcr()).execute();
            } else if (id == R.id.fabExport) {
                new ExportVenbanExcelWorker(this, filterItemMovimentiCassa).execute();
            } else if (id == R.id.fabOnline) {
                new MovimentiOnlineDialog(this, ao).show();
            } else if (adapter == null || adapter.getSelect() == null) {
                MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.ftr1);
            } else if (id == R.id.dettaglioMovimento) {
                new MovimentoDettagliDialog(this, adapter.getSelect()).show();
            } else if (id == R.id.btnAnnulla) {
                annulla(adapter.getSelect());
            } else if (id == R.id.btnScontrinoDigitale) {
                scontrinoDigitale(adapter.getSelect());
            }
        };
        fabFilter.setOnClickListener(handler);
        fabPrint.setOnClickListener(handler);
        fabExport.setOnClickListener(handler);
        fabOnline.setOnClickListener(handler);
        btnDettagli.setOnClickListener(handler);
        btnAnnulla.setOnClickListener(handler);
        btnScontrinoDigitale.setOnClickListener(handler);

        // The list goes to the till's printer, the one that prints the reports.
        if (!pc.getModelloEcr().isConfigured())
            fabPrint.hide();

        swipeRefreshLayout.post(() -> new LoadMovimentiWorker(this, true).execute());
    }

    @Override
    protected void bindView() {
        listView = findViewById(R.id.listView);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        ll = findViewById(R.id.ll);
        btnDettagli = findViewById(R.id.dettaglioMovimento);
        btnAnnulla = findViewById(R.id.btnAnnulla);
        btnScontrinoDigitale = findViewById(R.id.btnScontrinoDigitale);
        fabFilter = findViewById(R.id.fabFilter);
        fabPrint = findViewById(R.id.fabPrint);
        fabExport = findViewById(R.id.fabExport);
        fabOnline = findViewById(R.id.fabOnline);
    }

    private void annulla(Venban venban) {
        if (venban.getFiscalVoidDate() != null && !venban.getFiscalVoidDate().isEmpty()) {
            MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.venbanAlreadyVoid);
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.warning);
        dialog.setSubtitle(R.string.voidVenbanConfirm);
        dialog.setPositiveButton(R.string.yesnext, v -> new VoidVenbanWorker(this, venban).execute());
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * Shows the digital receipt of the sale as the till's printer keeps it, from where it can be
     * sent again by email.
     */
    private void scontrinoDigitale(Venban venban) {
        ItemDigitalVenban itemDigitalVenban = dbHandler.haveADigitalSC(venban.getId());
        if (itemDigitalVenban == null)
            return;
        itemDigitalVenban.setVenban(venban);
        String fileToSave = FileManagerController.getInstance(this).getDocumentDir() + File.separator + "scontrino_" + venban.getId() + ".pdf";
        new AxonDownloadPdfScontrinoWorker(this, pc.getModelloEcr(), itemDigitalVenban, fileToSave, true, (pd, file) -> {
            if (pd != null && pd.isShowing())
                pd.dismiss();
            new PdfViewDialog(this, pc.getModelloEcr(), file, itemDigitalVenban).show();
        }).execute();
    }

    /**
     * Reads a page of sales with the current filter; a fresh load starts again from the first page.
     */
    private class LoadMovimentiWorker extends AsyncTask<Void, Void, ArrayList<Venban>> {

        private final Context mContext;
        private final boolean reset;
        private CustomProgressDialog pd;

        LoadMovimentiWorker(Context mContext, boolean reset) {
            this.mContext = mContext;
            this.reset = reset;
            stopPaging = true;
        }

        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loading);
            pd.show();
        }

        @Override
        protected ArrayList<Venban> doInBackground(Void... voids) {
            try {
                return dbHandler.getAllVenbans(reset ? 0 : venbans.size(), filterItemMovimentiCassa);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Venban> page) {
            try {
                if (pd.isShowing())
                    pd.dismiss();
                swipeRefreshLayout.setRefreshing(false);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            if (page == null) {
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.errorReadMovimenti);
                return;
            }
            if (reset) {
                // A new adapter drops the selection, which belonged to the rows replaced.
                venbans.clear();
                ll.setVisibility(View.GONE);
                adapter = new MovimentiVenbansAdapter(mContext, venbans, ao != null && ao.isModuloRistorazione());
                adapter.setHandler(v -> {
                    // Only a sale sent as a digital receipt has one to show.
                    btnScontrinoDigitale.setVisibility(dbHandler.haveADigitalSC(adapter.getSelect().getId()) != null ? View.VISIBLE : View.GONE);
                    ll.setVisibility(View.VISIBLE);
                });
                listView.setAdapter(adapter);
            }
            venbans.addAll(page);
            adapter.notifyDataSetChanged();
            stopPaging = page.isEmpty();
            if (reset && page.isEmpty())
                MessageController.generateMessage(mContext, DialogType.INFO, R.string.warning, R.string.noMovimentSaved);
        }
    }

    /**
     * Voids a sale: a printed fiscal document is voided on the till's printer first, the void date
     * is saved on the sale, then the cloud is told (type 1 fiscal void, 2 a sale with no fiscal
     * document, 3 a sale not sent yet, which the cloud gets later with its void date). Results: 200
     * done, -2 the printer refused, -3 no connection, 500 an exception or no printer, otherwise the cloud's HTTP
     * code.
     */
    private class VoidVenbanWorker extends AsyncTask<Void, Void, Integer> {

        private final Context mContext;
        private final Venban venban;
        private final boolean fiscale;
        private AbstractPrinter printer;
        private ReplyPacketData reply;
        private CustomProgressDialog pd;

        VoidVenbanWorker(Context mContext, Venban venban) {
            this.mContext = mContext;
            this.venban = venban;
            this.fiscale = venban.getFiscaleStampato();
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingOperation);
            pd.show();
            if (fiscale) {
                printer = AbstractPrinter.factoryPrinter(mContext, pc.getModelloEcr());
                // USB printers are driven from the UI thread
                if (printer != null && printer.isUsb())
                    reply = printer.voidFiscalDocument(venban);
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                if (fiscale && printer == null)
                    return 500;
                if (printer != null && !printer.isUsb())
                    reply = printer.voidFiscalDocument(venban);
                if (reply != null && !reply.isSuccess())
                    return -2;
                // The void date is saved once the fiscal document is voided, whatever the cloud
                // answers afterwards.
                int type = !venban.getSync() ? 3 : fiscale ? 1 : 2;
                venban.setFiscalVoidDate(DateController.internToday());
                dbHandler.updateVenbanById(venban);
                MainLogger.getInstance(mContext).writeLog(cassiere, "Annullato movimento " + venban.getId() + " numero " + venban.getNumero() + " tipo annullo " + type);
                if (type != 3) {
                    if (!Utils.internetAvailability())
                        return -3;
                    HttpResponse response = new MobiAPIController(ao.getWSEndpoint(), ao.getDbName()).venbanVoid(venban, ao.isModuloMagazzino() ? 1 : 0, type);
                    if (response.getHttpCode() != 200)
                        return response.getHttpCode();
                }
                return 200;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return 500;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (pd.isShowing())
                pd.dismiss();
            switch (result) {
                case 200:
                    MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.voidVenbanCompleted, v -> new LoadMovimentiWorker(mContext, true).execute());
                    break;
                case -2:
                    MessageController.generateMessage(mContext, DialogType.ERROR, reply.getErrorMessage());
                    break;
                case -3:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.connectivity_check, v -> new LoadMovimentiWorker(mContext, true).execute());
                    break;
                default:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error, v -> new LoadMovimentiWorker(mContext, true).execute());
                    break;
            }
        }
    }
}
