package it.brasabex.mobipos.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.ftpa.FattureAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.dialogs.ftpa.DettaglioFatturaDialog;
import it.brasabex.mobipos.dialogs.ftpa.DettaglioFatturaRiepilogativaDialog;
import it.brasabex.mobipos.dialogs.ftpa.SearchFatturaDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.ItemInvoicePrintable;
import it.brasabex.mobipos.models.filters.FilterItemFattura;
import it.brasabex.mobipos.models.ftpa.Fattura;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.ftpa.CheckCreditiFatturaWorker;
import it.brasabex.mobipos.workers.printer.StampaFatturaDirettaWorker;
import it.brasabex.mobipos.workers.printer.StampaFatturaRiepilogativaWorker;
import it.brasabex.utilslibrary.DateController;

import java.util.ArrayList;

/**
 * The invoices saved at this till: search, details, reprint and, where invoices go through the
 * electronic invoicing service, the credits left.
 */
public class FattureActivity extends GenericActivity {

    private RecyclerView listView;
    private LinearLayout ll;
    private FloatingActionButton fabSearch;
    private Button btnDettagli, btnStampa, btnCrediti;
    private FattureAdapter adapter;
    private FilterItemFattura filterItemFattura;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.app_bar_fatture);
        setToolBar(pc.getFatturaProforma() ? R.string.listProforme : R.string.listFatture);
        new Thread(() -> dbHandler.updateWriteCassiereLogged(cassiere, null)).start();

        // The default search covers the last seven days up to today.
        filterItemFattura = new FilterItemFattura("",
                DateController.getInternationalPatternData().format(DateController.todayAppendsDay(-7)),
                DateController.internTodayDate(), "", 0);

        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        ll.setVisibility(View.GONE);

        View.OnClickListener handler = view -> {
            int id = view.getId();
            if (id == R.id.action_search) {
                SearchFatturaDialog dialog = new SearchFatturaDialog(this, filterItemFattura);
                // A null filter, left by the dialog's "remove filter", lists every invoice.
                dialog.setOnDismissListener(d -> {
                    filterItemFattura = dialog.getItemFilter();
                    new LoadFattureWorker(this).execute();
                });
                dialog.show();
            } else if (id == R.id.dettaglioFattura) {
                Fattura fattura = adapter.getItemSelected();
                if (fattura == null)
                    MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.selectFattura);
                else if (isRiepilogativa(fattura))
                    new DettaglioFatturaRiepilogativaDialog(this, fattura).show();
                else
                    new DettaglioFatturaDialog(this, fattura).show();
            } else if (id == R.id.btnPrint) {
                Fattura fattura = adapter.getItemSelected();
                if (fattura == null)
                    MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.selectFattura);
                else
                    ristampa(fattura);
            } else if (id == R.id.btnCrediti) {
                new CheckCreditiFatturaWorker(this, ao, (result, message) -> {
                    if (result < 0)
                        MessageController.generateMessage(this, DialogType.ERROR, message);
                    else
                        MessageController.generateMessage(this, DialogType.INFO, getString(R.string.creditiDisponibili, result));
                }).execute();
            }
        };
        fabSearch.setOnClickListener(handler);
        btnDettagli.setOnClickListener(handler);
        btnStampa.setOnClickListener(handler);
        btnCrediti.setOnClickListener(handler);

        btnStampa.setVisibility(pc.getModelloFattura().isConfigured() ? View.VISIBLE : View.GONE);
        // The credits are kept by the electronic invoicing service, which only this build uses.
        btnCrediti.setVisibility(MobiposController.isCompileForWycash() && ao != null && ao.isCheckCreditiFat() ? View.VISIBLE : View.GONE);

        new LoadFattureWorker(this).execute();
    }

    @Override
    protected void bindView() {
        listView = findViewById(R.id.listview);
        ll = findViewById(R.id.ll);
        fabSearch = findViewById(R.id.action_search);
        btnDettagli = findViewById(R.id.dettaglioFattura);
        btnStampa = findViewById(R.id.btnPrint);
        btnCrediti = findViewById(R.id.btnCrediti);
    }

    /**
     * A summary invoice lists the sales it gathers; the others refer to one sale.
     */
    private static boolean isRiepilogativa(Fattura fattura) {
        return fattura.getListOfVenbanId() != null && !fattura.getListOfVenbanId().trim().isEmpty();
    }

    /**
     * Prints the invoice again from what was saved with it.
     */
    private void ristampa(Fattura fattura) {
        try {
            ItemInvoicePrintable item = new ItemInvoicePrintable(dbHandler.getClienteById(fattura.getIdCliente()),
                    fattura.getDataFattura(),
                    fattura.getNumeroFattura(),
                    1,
                    dbHandler.getPagamentoFTPAById(fattura.getIdPagamentoFTPA()),
                    fattura.getSerieFattura(),
                    fattura.isProforma(),
                    fattura.isSplitPayment(),
                    fattura.getFatturaDiretta() == 1,
                    fattura.getNote(),
                    fattura.getFtPaData(),
                    fattura.isNotaCredito(),
                    fattura.getIdDestinazione() != 0 ? dbHandler.getDestinazioneBy(fattura.getIdDestinazione()) : null);
            if (isRiepilogativa(fattura))
                new StampaFatturaRiepilogativaWorker(this, pc, cassiere, item, fattura).execute();
            else
                new StampaFatturaDirettaWorker(this, pc, cassiere, item, dbHandler.getVenbanByIdVenban(fattura.getIdVenban())).execute();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MessageController.generateMessage(this, DialogType.ERROR, R.string.warning, R.string.fatturaErrorPrint);
        }
    }

    private class LoadFattureWorker extends AsyncTask<Void, Void, ArrayList<Fattura>> {

        private final Context mContext;
        private CustomProgressDialog pd;

        LoadFattureWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            // The selection belongs to the list being replaced.
            ll.setVisibility(View.GONE);
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loading);
            pd.show();
        }

        @Override
        protected ArrayList<Fattura> doInBackground(Void... voids) {
            try {
                return dbHandler.getFatture(filterItemFattura);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Fattura> fatture) {
            if (pd.isShowing())
                pd.dismiss();
            if (fatture == null) {
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
                return;
            }
            adapter = new FattureAdapter(mContext, fatture, view -> ll.setVisibility(View.VISIBLE));
            listView.setAdapter(adapter);
            if (fatture.isEmpty())
                MessageController.generateMessage(mContext, DialogType.INFO, R.string.noFatture);
        }
    }
}
