/*
 * Lists sales movements that match a filter, lets the user check some of them and turns the
 * checked rows into one summary invoice. Loading runs in LoadMovimentiWorker, which replaces the
 * list and its adapter. Each row tap or change of the three-state box recomputes the total and the
 * remembered customer. The invoice button passes through a fiscal-year counter check,
 * CreaFatturaDialog, ValidateVenbansSelectedWorker, a confirmation, an optional print and finally
 * salvaFatturaRiep, which stores the invoice, updates the counter and marks the movements
 * invoiced. listRiep, filterVenbanFatRiep and firstClienteSelected are shared by all these steps,
 * including the background workers.
 */
package it.brasabex.mobipos.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.ThreeCheckBox;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.FatturaRiepilogativaListAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.dialogs.MovimentoDettagliDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.dialogs.ftpa.CreaFatturaDialog;
import it.brasabex.mobipos.dialogs.ftpa.FatturaRiepilogativaFilterDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.listener.IListnerClickCheck;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.Contatore;
import it.brasabex.mobipos.models.ItemInvoicePrintable;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.filters.FilterVenbanFatRiep;
import it.brasabex.mobipos.models.ftpa.Fattura;
import it.brasabex.mobipos.models.model.ModelloFattura;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.ftpa.CheckCreditiFatturaWorker;
import it.brasabex.mobipos.workers.printer.StampaFatturaRiepilogativaWorker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;

public class FatturaRiepilogativaActivity extends GenericActivity {

    private ThreeCheckBox threeCheckBox;
    private FloatingActionButton fabSearch;
    private TextView txtTotale;
    private RecyclerView listView;
    /**
     * Holds the rows last loaded; LoadMovimentiWorker reassigns it from the background thread
     * before building a new adapter on it.
     */
    private ArrayList<Venban> venbans;
    /**
     * Current search filter; kept so every reload after a save or error reuses the criteria last
     * chosen in the filter dialog.
     */
    private FilterVenbanFatRiep filterVenbanFatRiep;
    /**
     * Adapter over venbans that owns the checked state; it is replaced on every reload, so checks
     * made before a reload are lost.
     */
    private FatturaRiepilogativaListAdapter listRiep;
    private LinearLayout ll;
    private Button btnFatturaRiepilogativa, btnDettagliMovimento;

    /**
     * Customer passed to CreaFatturaDialog as the default; it is set from the first checked row
     * that has a customer and cleared when no checked row belongs to it any more.
     */
    private Cliente firstClienteSelected = null;
    /**
     * Loaded only when ao is non-null; if it stays null or is not configured, the invoice is saved
     * without printing.
     */
    private ModelloFattura modelloFattura;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every view field used below must already be set by bindView, since onCreate itself
        // assigns none of them.
        super.onCreate(savedInstanceState, R.layout.app_bar_fatture_riepilogative);
        setToolBar(pc.getFatturaProforma() ? R.string.ftr0Proforma : R.string.ftr0);

        // Runs on a plain thread so the database write does not block the UI thread.
        new Thread(() -> dbHandler.updateWriteCassiereLogged(cassiere, null)).start();

        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Starts the total at zero, matching the empty list shown until the first load ends.
        txtTotale.setText(getString(R.string.totEuro, DigitUtils.currencySymbol(), Utils.decimalFormat(0.0)));

        ll.setVisibility(View.GONE);

        // An empty adapter is attached first so the list has one before LoadMovimentiWorker
        // replaces it.
        venbans = new ArrayList<>();
        listRiep = new FatturaRiepilogativaListAdapter(this, venbans, listneradapter);
        listView.setAdapter(listRiep);

        // One listener serves the three buttons and dispatches on the clicked view's id.
        View.OnClickListener onClickListener = view -> {
            switch (view.getId()) {
                case R.id.action_search:
                    searchHandler();
                    break;
                case R.id.fatturaRiepilogativa:
                    fatturaRiepilogativaHandler();
                    break;
                case R.id.dettagliMovimento:
                    dettagliMovimentoHandler();
                    break;
            }
        };

        btnFatturaRiepilogativa.setOnClickListener(onClickListener);
        btnDettagliMovimento.setOnClickListener(onClickListener);
        fabSearch.setOnClickListener(onClickListener);
        // Hidden here and shown again only by loadActivity when ao is non-null, so the invoice
        // path cannot start without it.
        btnFatturaRiepilogativa.setVisibility(View.GONE);
        // Only the UNCHECKED and CHECKED states change the rows; any other state leaves them as
        // they are, but the total and bar are refreshed in every case.
        threeCheckBox.setOnCheckedChangeListener((button, checked) -> {
            if (listRiep != null && listRiep.getItemCount() > 0) {
                switch (threeCheckBox.getState()) {
                    case UNCHECKED:
                        listRiep.updateAllCheckItem(false);
                        break;
                    case CHECKED:
                        listRiep.updateAllCheckItem(true);
                        break;
                }
            }
            updateStatoToolBar();
        });
        loadActivity();
    }

    @Override
    protected void bindView() {
        threeCheckBox = findViewById(R.id.threCheckBox);
        fabSearch = findViewById(R.id.action_search);
        txtTotale = findViewById(R.id.txtTotale);
        listView = findViewById(R.id.listview);
        ll = findViewById(R.id.ll);
        btnFatturaRiepilogativa = findViewById(R.id.fatturaRiepilogativa);
        btnDettagliMovimento = findViewById(R.id.dettagliMovimento);
    }

    private void loadActivity() {
        if (ao != null) {
            // The invoice model and button are tied to ao being present; without it only browsing
            // and movement details stay available.
            modelloFattura = ModelloFattura.getModelloByID(pc.getIdModelloFattura());
            btnFatturaRiepilogativa.setVisibility(View.VISIBLE);
            if (pc.getFatturaProforma())
                btnFatturaRiepilogativa.setText(R.string.proformaRiep);
        }

        // Default filter covers today only, from today to today; the remaining arguments are
        // passed as false, 0 and 0.
        filterVenbanFatRiep = new FilterVenbanFatRiep(null,
                DateController.internTodayDate(),
                DateController.internTodayDate(),
                false,
                0,
                0);

        new LoadMovimentiWorker(this, filterVenbanFatRiep).execute();
    }

    private void searchHandler() {
        FatturaRiepilogativaFilterDialog dialog = new FatturaRiepilogativaFilterDialog(this, pc, filterVenbanFatRiep);
        // Reloads on every dismissal, whether or not the filter was changed, using whatever
        // getFilterItem returns.
        dialog.setOnDismissListener(dialogInterface -> {
            filterVenbanFatRiep = dialog.getFilterItem();
            new LoadMovimentiWorker(FatturaRiepilogativaActivity.this, filterVenbanFatRiep).execute();
        });
        dialog.show();
    }

    /**
     * Sums the totals of the checked rows, shows or hides the bottom bar and shows the details
     * button only for exactly one checked row. For example, checked rows of 10.0 and 5.5 give a
     * total of 15.5, the bar is shown and details is hidden.
     */
    private void updateStatoToolBar() {
        double val = 0;
        if (!listRiep.getVenbanCheck().isEmpty()) {

            boolean find = false;
            for (Venban v : listRiep.getVenbanCheck()) {
                val += v.getTotale();
                // Looks for firstClienteSelected among the checked rows; once one match is found
                // the comparison stops, but the summing goes on.
                if (firstClienteSelected != null && !find) {
                    if (firstClienteSelected.getId() == v.getIdCliente()) {
                        find = true;
                    }
                }
            }
            // Drops the remembered customer when none of the checked rows belong to it, so a later
            // tap can pick a new one.
            if (!find)
                firstClienteSelected = null;

            ll.setVisibility(View.VISIBLE);
            btnDettagliMovimento.setVisibility(listRiep.getVenbanCheck().size() == 1 ? View.VISIBLE : View.GONE);
        } else {
            ll.setVisibility(View.GONE);
        }
        txtTotale.setText(getString(R.string.totEuro, DigitUtils.currencySymbol(), Utils.decimalFormat(val)));
    }

    private final IListnerClickCheck listneradapter = new IListnerClickCheck() {
        @Override
        public void onClickItem(View v, int pos) {
            // The check is toggled before the total is recomputed, and the total before the
            // customer, because updateStatoToolBar may clear firstClienteSelected and the block
            // below then picks a new one.
            listRiep.updateCheckItem(pos);

            updateStatoToolBar();

            // A new customer is chosen only when none is remembered: the tapped row's customer if
            // it was just checked and has an id above zero, otherwise the customer of the first
            // checked row from the adapter.
            if (firstClienteSelected == null) {
                Venban item = listRiep.getItem(pos);
                if (item.isChecked()) {
                    if (item.getIdCliente() > 0)
                        firstClienteSelected = dbHandler.getClienteById(item.getIdCliente());
                } else
                    firstClienteSelected = dbHandler.getClienteById(listRiep.getFirstIdClienteChecked());
            }
        }

        @Override
        public void onSetChecked(int pos) {
        }
    };


    /**
     * Details are shown only for exactly one checked row; more than one and none each get their
     * own info message.
     */
    private void dettagliMovimentoHandler() {
        if (listRiep.getVenbanCheck().size() == 1) {
            MovimentoDettagliDialog dialog = new MovimentoDettagliDialog(this, listRiep.getVenbanCheck().get(0));
            dialog.show();
        } else if (listRiep.getVenbanCheck().size() > 1) {
            CustomDialog dialog = new CustomDialog(this,
                    getResources().getString(R.string.warning),
                    getResources().getString(R.string.ftr2), DialogType.INFO);
            dialog.show();
        } else {
            CustomDialog dialog = new CustomDialog(this,
                    getResources().getString(R.string.warning),
                    getResources().getString(R.string.ftr1), DialogType.INFO);
            dialog.show();
        }
    }


    private void fatturaRiepilogativaHandler() {
        if (listRiep.getVenbanCheck().isEmpty()) {
            CustomDialog dialog = new CustomDialog(this,
                    getResources().getString(R.string.warning),
                    getResources().getString(R.string.ftr1), DialogType.INFO);
            dialog.show();
        } else {
            Contatore contatoreFattura = dbHandler.getContatore(pc.getSerieFatturaScontrino());
            // Compares the stored counter data with the current year as text; a null counter skips
            // the prompt and prints at once.
            if (contatoreFattura != null && !contatoreFattura.getData().equalsIgnoreCase(String.valueOf(DateController.currentYear()))) {
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setTitle(R.string.warning);
                dialog.setSubtitle(R.string.fiscalyearChanged);
                // Answering yes resets the counter before invoicing; answering no keeps numbering
                // from the existing counter.
                dialog.setPositiveButton(R.string.yesClear, view -> resetContantoreFattura());
                dialog.setNegativeButton(R.string.noClear, view -> printFattura());
                dialog.show();
            } else {
                printFattura();
            }
        }
    }

    /**
     * Sets the series counter to 0 for the current year and logs the action; invoicing continues
     * only if the reset succeeded.
     */
    private void resetContantoreFattura() {
        String serie = pc.getSerieFatturaScontrino();
        MainLogger.getInstance(this).writeLog(cassiere, "REIMPOSTATO CONTATORE FATTURA 0 serie " + serie);
        if (dbHandler.resetContatore(0, String.valueOf(DateController.currentYear()), serie)) {
            printFattura();
        } else {
            MessageController.generateMessage(this, DialogType.ERROR, R.string.generic_error);
        }
    }

    private void printFattura() {
        // firstClienteSelected may be null here when no checked row had a customer.
        final CreaFatturaDialog dialog = CreaFatturaDialog.instance(firstClienteSelected, cassiere, false, false);
        // A null getItemInvoicePrintable after dismissal means no invoice data was returned, so
        // validation does not start.
        dialog.setOnDismissListener(dialogInterface -> {
            if (dialog.getItemInvoicePrintable() != null)
                new ValidateVenbansSelectedWorker(FatturaRiepilogativaActivity.this, dialog.getItemInvoicePrintable()).execute();
        });
        dialog.show(getSupportFragmentManager());
    }

    /**
     * Collects the ids of the checked rows into a JSON array and sums their totals, then rounds
     * half up to two decimals; for example 2.114 plus 3.2 gives 5.314, stored as 5.31.
     */
    private void printFatturaRiepilogativa(Context context, ModelloFattura modelloFattura, ItemInvoicePrintable itemInvoicePrintable) {
        double totale = 0;
        JSONArray jsonArray = new JSONArray();
        for (Venban v : listRiep.getVenbanCheck()) {
            jsonArray.put(v.getId());
            totale += v.getTotale();
        }
        final double totaleArrotondato = Precision.round(totale, 2, BigDecimal.ROUND_HALF_UP);
        // With a configured model the invoice is printed first and saved from the print callback,
        // which ignores result and ret_msg; otherwise it is saved straight away.
        if (modelloFattura != null && modelloFattura.isConfigured()) {
            StampaFatturaRiepilogativaWorker runnable = new StampaFatturaRiepilogativaWorker(context, pc, cassiere, itemInvoicePrintable, jsonArray, (result, ret_msg) -> salvaFatturaRiep(jsonArray, itemInvoicePrintable, totaleArrotondato));
            runnable.execute();
        } else {
            salvaFatturaRiep(jsonArray, itemInvoicePrintable, totaleArrotondato);
        }
    }

    /**
     * Builds the invoice from the dialog data and the checked ids, stored as JSON text, with the
     * proforma and split-payment flags turned into 1 or 0.
     */
    private void salvaFatturaRiep(JSONArray jsonArray, ItemInvoicePrintable itemInvoicePrintable, double totale) {
        Fattura fattura = new Fattura(0, ao.getIdPuntoVendita(), ao.getIdPuntoCassa(),
                cassiere.getId(), itemInvoicePrintable.getNumeroFattura(), itemInvoicePrintable.getClienteFattura().getId(),
                pc.getSerieFatturaScontrino(), itemInvoicePrintable.getDataFattura(), 0, 0L, totale,
                jsonArray.toString(), 0, itemInvoicePrintable.getPagamentoFTPA().getId(), 0, DateController.internTime(), pc.getFatturaProforma() ? 1 : 0, itemInvoicePrintable.isSplitPayment() ? 1 : 0, itemInvoicePrintable.getFtPaData(), itemInvoicePrintable.getNote(), false, itemInvoicePrintable.getDestinazione().getId());
        // The counter is advanced and the movements are marked invoiced only after the invoice row
        // is written; every outcome reloads the list with the current filter once the message is
        // dismissed.
        if (dbHandler.newFattura(fattura)) {
            dbHandler.insertOrUpdateContatore(pc.getSerieFatturaScontrino(), itemInvoicePrintable.getNumeroFattura());
            dbHandler.setInvoicedVenbans(jsonArray, 1);

            // The credit check runs only for the Wycash build, non-proforma invoices and when ao
            // enables it; its success message replaces the plain saved message.
            if (MobiposController.isCompileForWycash() && !pc.getFatturaProforma() && ao.isCheckCreditiFat()) {
                //Controllo per i crediti riscossi delle fatture stampate
                CheckCreditiFatturaWorker runnableCrediti = new CheckCreditiFatturaWorker(this, ao, true, (result, ret_msg) ->
                        MessageController.generateMessage(this, DialogType.SUCCESS, ret_msg, view -> new LoadMovimentiWorker(FatturaRiepilogativaActivity.this, filterVenbanFatRiep).execute()));
                runnableCrediti.execute();
            } else {
                MessageController.generateMessage(this, DialogType.SUCCESS, R.string.fatturaSaved, view -> new LoadMovimentiWorker(FatturaRiepilogativaActivity.this, filterVenbanFatRiep).execute());
            }
        } else {
            MessageController.generateMessage(this, DialogType.ERROR, R.string.warning, R.string.fatturaErrorSaved, view -> new LoadMovimentiWorker(FatturaRiepilogativaActivity.this, filterVenbanFatRiep).execute());
        }
    }

    /**
     * Loads the movements matching a filter behind a progress dialog and attaches a fresh adapter
     * on success; a null result shows an error message and keeps the old adapter.
     */
    private class LoadMovimentiWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private CustomProgressDialog pd;
        private final FilterVenbanFatRiep filterVenbanFatRiep;

        public LoadMovimentiWorker(Context mContext, FilterVenbanFatRiep filterVenbanFatRiep) {
            this.mContext = mContext;
            this.filterVenbanFatRiep = filterVenbanFatRiep;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(getResources().getString(R.string.waiting));
            pd.setMessage(getResources().getString(R.string.loading));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... v) {
            // Assigns the activity's shared venbans field, which the new adapter then wraps in
            // onPostExecute.
            venbans = dbHandler.getVenbansByFilterItem(filterVenbanFatRiep, pc);
            return venbans != null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (pd.isShowing()) pd.dismiss();
            if (aBoolean) {
                listRiep = new FatturaRiepilogativaListAdapter(mContext, venbans, listneradapter);
                listView.setAdapter(listRiep);
            } else {
                MessageController.generateMessage(mContext, true, R.string.ftr25);
            }
        }
    }

    /**
     * Checks the checked rows before invoicing and returns a code: 0 when all checks pass, a
     * negative value for each failed rule, and -2 when an exception is thrown.
     */
    private class ValidateVenbansSelectedWorker extends AsyncTask<Void, Integer, Integer> {
        private CustomProgressDialog pd;
        private final Context mContext;
        private final ItemInvoicePrintable itemInvoicePrintable;

        public ValidateVenbansSelectedWorker(Context mContext, ItemInvoicePrintable itemInvoicePrintable) {
            this.mContext = mContext;
            this.itemInvoicePrintable = itemInvoicePrintable;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingOperation);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... v) {
            try {
                // The first checked row's customer is the reference; an empty selection throws
                // here and ends in -2.
                final int firstClienteCheck = listRiep.getVenbanCheck().get(0).getIdCliente();
                boolean inVenbanIsNotClient = false;
                boolean inVenbanClientIsDifferent = false;
                boolean fatturaAlredyFatturati = false;
                boolean noSegueFattura = false;
                for (Venban ven : listRiep.getVenbanCheck()) {
                    // The flags accumulate over all rows, so one row is enough to set each of
                    // them.
                    inVenbanIsNotClient |= ven.getIdCliente() == 0;
                    inVenbanClientIsDifferent |= ven.getIdCliente() != firstClienteCheck;
                    // A row without follow-up invoice counts only when pc.isXml70() is true.
                    if (!ven.isSegueFattura())
                        if (pc.isXml70())
                            noSegueFattura = true;
                    if (ven.getInvoiced()) {
                        fatturaAlredyFatturati = true;
                    }
                }
                // Codes are returned in a fixed priority: -24, then -23, then -21, then -22. For
                // example, customer ids 5, 5 and 0 set both customer flags, and -21 wins because
                // it is checked before -22.
                if (noSegueFattura) {
                    return -24;
                }
                if (fatturaAlredyFatturati) {
                    return -23;
                }
                if (inVenbanClientIsDifferent) {
                    return -21;
                }
                if (inVenbanIsNotClient) {
                    return -22;
                }
                return 0;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return -2;
            }

        }

        @Override
        protected void onPostExecute(Integer aBoolean) {
            // The progress dialog is dismissed before any result is shown.
            if (pd != null && pd.isShowing()) pd.dismiss();

            // One confirmation dialog serves every code except -2; its positive button goes on to
            // invoicing even after a warning, because the warnings only change the subtitle.
            final ConfirmDialog dialog = new ConfirmDialog(mContext);
            dialog.setTitle(getResources().getString(R.string.ftr4));
            dialog.setPositiveButton(getResources().getString(R.string.ftr5), view -> {
                // Looks for an existing invoice with the same number, date and series, and asks
                // again before printing a duplicate.
                Fattura fattura = dbHandler.getInvoiceByNumberAndDate(itemInvoicePrintable.getNumeroFattura(), itemInvoicePrintable.getDataFattura(), pc.getSerieFatturaScontrino());
                if (fattura != null) {
                    ConfirmDialog dialog1 = new ConfirmDialog(mContext);
                    dialog1.setTitle(R.string.warning);
                    dialog1.setSubtitle(getResources().getString(R.string.alredyExistFattura, itemInvoicePrintable.getNumeroFattura(), pc.getSerieFatturaScontrino()));
                    dialog1.setPositiveButton(R.string.yesnext, view1 -> {
                        printFatturaRiepilogativa(mContext, modelloFattura, itemInvoicePrintable);
                    });
                    dialog1.setNegativeButton(R.string.cancel, null);
                    dialog1.show();
                } else {
                    printFatturaRiepilogativa(mContext, modelloFattura, itemInvoicePrintable);
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
            // -2 shows only an error message and no confirmation; a code not listed here shows
            // nothing.
            switch (aBoolean) {
                case -24:
                    dialog.setSubtitle(getString(R.string.ftrErrorRiscosso) + "\n\n" + getResources().getString(R.string.ftr11));
                    dialog.show();
                    break;
                case -23:
                    dialog.setSubtitle(getString(R.string.ftrAlredyFatturati) + "\n\n" + getResources().getString(R.string.ftr11));
                    dialog.show();
                    break;
                case -22:
                    dialog.setSubtitle(getResources().getString(R.string.ftr10) + "\n\n" + getResources().getString(R.string.ftr11));
                    dialog.show();
                    break;
                case -21:
                    dialog.setSubtitle(getResources().getString(R.string.ftr9) + "\n\n" + getResources().getString(R.string.ftr11));
                    dialog.show();
                    break;
                case -2:
                    MessageController.generateMessage(mContext, DialogType.ERROR,
                            getResources().getString(R.string.warning),
                            getResources().getString(R.string.generic_error), null);
                    break;
                case 0:
                    dialog.setSubtitle(getResources().getString(R.string.ftr8));
                    dialog.show();
                    break;
            }
        }
    }
}
