/*
 * Collects a FilterVenbanFatRiep for summary invoices: a date range, an optional customer picked
 * from a searchable list, and three spinner choices. An existing filter passed in presets the
 * fields. Customers load in the background through CustomerLoader, first with an empty search and
 * again on each Enter in the search field. Apply checks both dates and replaces the filter, the
 * remove button sets it to null, and close keeps what was passed in. getFilterItem returns the
 * outcome and turns a null filter into a default for today with no customer.
 */
package it.brasabex.mobipos.dialogs.ftpa;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.SearchCustomerAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.filters.FilterVenbanFatRiep;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.util.ArrayList;

public class FatturaRiepilogativaFilterDialog extends BasicDialog {
    private Button btnTogliFiltro;
    private DataTimePicker dalPeriodo;
    private DataTimePicker alPeriodo;
    private RecyclerView listaClienti;
    private TextView title;
    private EditText textClientiSearch;

    private ImageButton close;
    private ImageButton apply;

    private SpinnerView spinnerIncludeInvoicedVenbans;
    private SpinnerView spinnerTipoMovimento;
    private SpinnerView spinnerTipoPagamento;

    private final DBHandler dbHandler;
    /**
     * Starts as the filter passed in; replaced on apply and set to null by the remove button,
     * which getFilterItem then turns into the default.
     */
    private FilterVenbanFatRiep filterVenbanFatRiep;

    /**
     * Written by CustomerLoader on its background thread and read in onPostExecute on the UI
     * thread.
     */
    private ArrayList<Cliente> clienti;
    private SearchCustomerAdapter cca;
    /**
     * Preset from the incoming filter and replaced when a customer is tapped; it stays set even if
     * the search text is changed.
     */
    private Cliente selectedCliente;

    /**
     * Only its proforma flag is read, to switch the title.
     */
    private final PuntoCassa pc;

    public FatturaRiepilogativaFilterDialog(Context context, PuntoCassa pc, FilterVenbanFatRiep filterVenbanFatRiep) {
        super(context);
        this.dbHandler = DBHandler.getInstance(context);
        this.filterVenbanFatRiep = filterVenbanFatRiep;
        this.pc = pc;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_filtro_fatt_rie);

        if (pc.getFatturaProforma()) {
            title.setText(R.string.filterProformaRiepilogativa);
        }

        // One listener serves close, remove and apply, told apart by view id.
        View.OnClickListener clickListener = view -> {
            switch (view.getId()) {
                case R.id.close:
                    FatturaRiepilogativaFilterDialog.this.dismiss();
                    break;
                case R.id.btnTogliFiltro:
                    filterVenbanFatRiep = null;
                    FatturaRiepilogativaFilterDialog.this.dismiss();
                    break;
                case R.id.apply:
                    // Both dates are required; if either is missing a warning is shown and the
                    // dialog stays open with the old filter.
                    if (dalPeriodo.getData() == null || alPeriodo.getData() == null) {
                        MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.ftr23);
                        return;
                    }

                    // Include-invoiced is true only at spinner position 1; for payment and
                    // movement type, position 0 stays 0 and any other position becomes 1.
                    filterVenbanFatRiep = new FilterVenbanFatRiep(
                            selectedCliente,
                            dalPeriodo.getDataInternational(),
                            alPeriodo.getDataInternational(),
                            spinnerIncludeInvoicedVenbans.getSelectedItemPosition() == 1,
                            spinnerTipoPagamento.getSelectedItemPosition() == 0 ? 0 : 1,
                            spinnerTipoMovimento.getSelectedItemPosition() == 0 ? 0 : 1
                    );

                    FatturaRiepilogativaFilterDialog.this.dismiss();
                    break;
            }
        };

        close.setOnClickListener(clickListener);
        btnTogliFiltro.setOnClickListener(clickListener);
        apply.setOnClickListener(clickListener);

        // Enter on key-down starts a new search with the current text; returning false lets the
        // key still reach the field's normal handling.
        textClientiSearch.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    new CustomerLoader(getMContext(), textClientiSearch.getText().toString()).execute();
                }
            }

            return false;
        });

        // Presets the fields from the existing filter; its stored dates are converted to the
        // current display pattern before being set on the pickers.
        if (filterVenbanFatRiep != null) {
            this.selectedCliente = filterVenbanFatRiep.getCliente();
            if (filterVenbanFatRiep.isIncludeInvoicedVenbans()) {
                spinnerIncludeInvoicedVenbans.setSelection(1);
            }
            dalPeriodo.setData(
                    DateController.getInstance(getMContext()).toCurrentPatternData(filterVenbanFatRiep.getDal())
            );
            alPeriodo.setData(
                    DateController.getInstance(getMContext()).toCurrentPatternData(filterVenbanFatRiep.getAl())
            );
            if (filterVenbanFatRiep.getCliente() != null) {
                textClientiSearch.setText(filterVenbanFatRiep.getCliente().getDescrizione());
            }

            if (filterVenbanFatRiep.getTipoMovimento() == 1) {
                spinnerTipoMovimento.setSelection(1);
            }

            if (filterVenbanFatRiep.getTipoPagamento() == 1) {
                spinnerTipoPagamento.setSelection(1);
            }
        }

        // Loads the full customer list once at opening, using an empty search.
        new CustomerLoader(getMContext(), "").execute();
        listaClienti.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
    }

    @Override
    protected void bindView() {
        dalPeriodo = findViewById(R.id.dalPeriodo);
        alPeriodo = findViewById(R.id.alPeriodo);
        textClientiSearch = findViewById(R.id.textClientiSearch);
        listaClienti = findViewById(R.id.listaClienti);

        title = findViewById(R.id.titleSearchRiepilogativa);

        btnTogliFiltro = findViewById(R.id.btnTogliFiltro);
        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);

        spinnerIncludeInvoicedVenbans = findViewById(R.id.spinnerIncludiFatturati);
        spinnerTipoMovimento = findViewById(R.id.spinnerTipoMovimento);
        spinnerTipoPagamento = findViewById(R.id.spinnerTipoPagamento);
    }

    /**
     * A null filter, after removal or if nothing was applied, becomes today to today, no customer,
     * invoiced excluded and both types 0. It is stored, so repeated calls return the same object.
     */
    public FilterVenbanFatRiep getFilterItem() {
        if (filterVenbanFatRiep == null)
            this.filterVenbanFatRiep = new FilterVenbanFatRiep(null, DateController.internTodayDate(), DateController.internTodayDate(), false, 0, 0);

        return filterVenbanFatRiep;
    }

    /**
     * Shows a progress dialog while customers are queried off the UI thread, then fills the list
     * or reports a generic error.
     */
    private class CustomerLoader extends AsyncTask<Void, Boolean, Boolean> {
        private CustomProgressDialog pd;
        private final Context mContext;
        private final String search;

        public CustomerLoader(Context mContext, String search) {
            this.mContext = mContext;
            this.search = search;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingCustomer);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                clienti = dbHandler.getClientiByText(search, false, true, true);
                // Succeeds only when the query returned a list; an exception is logged and counts
                // as failure.
                return clienti != null;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The progress dialog is closed whether the load worked or not.
            if (pd.isShowing())
                pd.dismiss();

            if (aBoolean) {
                // The adapter gets the current selection; tapping a customer stores the adapter's
                // selection and clicks apply, so choosing a customer applies the filter at once,
                // or shows the date warning if a date is missing.
                cca = new SearchCustomerAdapter(mContext, clienti, selectedCliente, false, v -> {
                    FatturaRiepilogativaFilterDialog.this.selectedCliente = cca.getSelectd();
                    apply.performClick();
                });
                listaClienti.setAdapter(cca);

            } else
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
        }
    }
}
