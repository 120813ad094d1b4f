/*
 * Lets the user edit the order search filter for one of three order sources, chosen by the
 * TipoOrdineCloud given at construction: menu digitale, Deliverect, or eStore for any other value.
 * onCreate sets both date pickers to today and fills each spinner from that source's lists. When a
 * filter was passed in, it also shows the matching sections and restores the filter's dates, texts
 * and spinner positions. Apply reads the spinner positions back as indexes into the same lists and
 * builds a new filter of the source's class. Clear replaces the filter with an empty one of the
 * current filter's class, and both buttons close the dialog. getFilterItem returns the resulting
 * filter, or the original one if the dialog was only closed.
 */
package it.brasabex.mobipos.dialogs.estore;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.models.estore.OrderPayment;
import it.brasabex.mobipos.models.estore.OrderStatus;
import it.brasabex.mobipos.models.estore.OrderType;
import it.brasabex.mobipos.models.estore.deliverect.ChannelDeliverect;
import it.brasabex.mobipos.models.estore.deliverect.OrdineDeliverect;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineMenuDigitale;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstoreRider;
import it.brasabex.mobipos.models.filters.ordini.FilterItemOrdiniAbstract;
import it.brasabex.mobipos.models.filters.ordini.FilterItemOrdiniDeliverect;
import it.brasabex.mobipos.models.filters.ordini.FilterItemOrdiniEstore;
import it.brasabex.mobipos.models.filters.ordini.FilterItemOrdiniMenuDigitale;
import it.brasabex.utilslibrary.DateController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * <h1>OrdineFilterDialog</h1>
 * <p>
 * La classe OrdineFilterDialog definisce un Dialog
 * per impostare i filtri di ricerca degli ordini
 */
public class OrdineFilterDialog extends BasicDialog {

    private ImageButton close;
    private ImageButton apply;
    private ImageButton clearFilter;
    private ImageButton btAzzeraData;

    private LinearLayout llEstore;
    private LinearLayout llDeliverect;
    private LinearLayout llTipoOrdineLayout;
    private LinearLayout llMenuDigitale;
    private LinearLayout llDelivery;

    private DataTimePicker alDataPicker;
    private DataTimePicker dalDataPicker;
    private EditText cliente;
    private EditText numeroOrdine;
    private TextView numeroCliente;
    private TextView riferimentoOrdine;
    private TextView identificativoOrdine;

    private RadioGroup rdgDataType;

    private SpinnerView spinnerPiattaforma;
    private SpinnerView spinnerRider;
    private SpinnerView spinnerPagamento;
    private SpinnerView spinnerStato;
    private SpinnerView spinnerTipo;

    /**
     * Decides which lists fill the spinners, which sections are shown and which filter class Apply
     * builds; it is fixed for the dialog's whole life.
     */
    private final TipoOrdineCloud tipoOrdineCloud;

    /**
     * Holds the filter passed in, which may be null, until Apply or Clear replaces it; a null
     * value makes every spinner start on its last entry.
     */
    private FilterItemOrdiniAbstract filterItem;

    public OrdineFilterDialog(Context context, FilterItemOrdiniAbstract filterItem, TipoOrdineCloud tipoOrdineCloud) {
        super(context);
        this.filterItem = filterItem;
        this.tipoOrdineCloud = tipoOrdineCloud;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view fields are read straight after this call, so they must already be bound when it
        // returns.
        super.onCreate(savedInstanceState, R.layout.dialog_search_ordini);

        // The order/delivery date choice is hidden for menu digitale; the restore step below still
        // checks the order-date button for it when a filter exists.
        if (tipoOrdineCloud == TipoOrdineCloud.MENU_DIGITALE)
            rdgDataType.setVisibility(View.GONE);

        // Both pickers default to today; the restore step further down overwrites them only with
        // saved dates that are not empty.
        dalDataPicker.setData(Calendar.getInstance().getTime());
        alDataPicker.setData(Calendar.getInstance().getTime());

        // One listener serves all four buttons and dispatches on the clicked view's id.
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.close:
                    dismiss();
                    break;
                case R.id.apply: {
                    // Only the pair picked by the checked radio button gets filled; the other pair
                    // is passed as empty strings, and if no button is checked all four stay empty.
                    String daDataOrdine = "", aDataOrdine = "";
                    String daDataConsegna = "", aDataConsegna = "";

                    switch (rdgDataType.getCheckedRadioButtonId()) {
                        case R.id.rdDataConsegna:
                            daDataConsegna = dalDataPicker.getDataInternational();
                            aDataConsegna = alDataPicker.getDataInternational();
                            break;
                        case R.id.rdDataOrdine:
                            daDataOrdine = dalDataPicker.getDataInternational();
                            aDataOrdine = alDataPicker.getDataInternational();
                            break;
                    }

                    // Each branch reads spinner positions as indexes into the same list that
                    // filled that spinner in the popola methods, so both sides must use the same
                    // list in the same order.
                    switch (tipoOrdineCloud) {
                        case MENU_DIGITALE:
                            // The state array gets the selected state code only when it is not 0;
                            // a code of 0 gives an empty array while the same 0 is still passed as
                            // the single state.
                            JSONArray stati = new JSONArray();
                            if (OrdineMenuDigitale.getOrderStates(getMContext()).get(spinnerStato.getSelectedItemPosition()).getStatus() != 0)
                                stati.put(OrdineMenuDigitale.getOrderStates(getMContext()).get(spinnerStato.getSelectedItemPosition()).getStatus());

                            // Built from the menu digitale fields numeroCliente, riferimentoOrdine
                            // and identificativoOrdine; the numeroOrdine and cliente fields are
                            // not read here.
                            filterItem = new FilterItemOrdiniMenuDigitale(
                                    numeroCliente.getText().toString(),
                                    OrdineMenuDigitale.getPaymentTypes(getMContext()).get(spinnerPagamento.getSelectedItemPosition()).getPaymentType(),
                                    OrdineMenuDigitale.getOrderStates(getMContext()).get(spinnerStato.getSelectedItemPosition()).getStatus(),
                                    0,
                                    0,
                                    daDataOrdine,
                                    aDataOrdine,
                                    "",
                                    "",
                                    riferimentoOrdine.getText().toString(),
                                    identificativoOrdine.getText().toString(),
                                    stati
                            );
                            break;
                        // Adds the platform channel found at the same position in
                        // getSupportedChannels; the customer text is trimmed and upper-cased with
                        // the default locale, so " abc " becomes "ABC".
                        case DELIVERECT:
                            filterItem = new FilterItemOrdiniDeliverect(
                                    numeroOrdine.getText().toString(),
                                    OrdineDeliverect.getPaymentTypes(getMContext()).get(spinnerPagamento.getSelectedItemPosition()).getPaymentType(),
                                    OrdineDeliverect.getOrderStates(getMContext()).get(spinnerStato.getSelectedItemPosition()).getStatus(),
                                    OrdineDeliverect.getOrderTypes(getMContext()).get(spinnerTipo.getSelectedItemPosition()).getType(),
                                    0,
                                    daDataOrdine,
                                    aDataOrdine,
                                    daDataConsegna,
                                    aDataConsegna,
                                    cliente.getText().toString().trim().toUpperCase(Locale.getDefault()),
                                    OrdineDeliverect.getSupportedChannels(getMContext()).get(spinnerPiattaforma.getSelectedItemPosition()).getChannel()
                            );
                            break;
                        default:
                            // Any source other than the two above builds an eStore filter, with
                            // the rider taken from its position in getRiders.
                            filterItem = new FilterItemOrdiniEstore(
                                    numeroOrdine.getText().toString(),
                                    OrdineEstore.getPayments(getMContext()).get(spinnerPagamento.getSelectedItemPosition()).getPaymentType(),
                                    OrdineEstore.getStatus(getMContext()).get(spinnerStato.getSelectedItemPosition()).getStatus(),
                                    OrdineEstore.getOrdineType(getMContext()).get(spinnerTipo.getSelectedItemPosition()).getType(),
                                    0,
                                    daDataOrdine,
                                    aDataOrdine,
                                    daDataConsegna,
                                    aDataConsegna,
                                    cliente.getText().toString().trim().toUpperCase(Locale.getDefault()),
                                    OrdineEstore.getRiders(getMContext()).get(spinnerRider.getSelectedItemPosition()).getRider()
                            );
                            break;
                    }
                }
                // Apply always closes the dialog after building the filter; this dismiss sits
                // outside the case block but still before the break.
                dismiss();
                break;
                case R.id.clearFilter:
                    // The empty filter's class follows the current filter, not tipoOrdineCloud;
                    // with a null filter no branch runs and the filter stays null.
                    if (filterItem instanceof FilterItemOrdiniDeliverect) {
                        filterItem = new FilterItemOrdiniDeliverect();
                    } else if (filterItem instanceof FilterItemOrdiniEstore)
                        filterItem = new FilterItemOrdiniEstore();
                    else if (filterItem instanceof FilterItemOrdiniMenuDigitale) {
                        // Clearing a menu digitale filter does not empty it: it keeps today as
                        // both order dates and the fixed state codes 5 and 10.
                        JSONArray stati = new JSONArray();
                        stati.put(5);
                        stati.put(10);

                        filterItem = new FilterItemOrdiniMenuDigitale(
                                "",
                                 0,
                                 0,
                                 0,
                                0,
                                DateController.internTodayDate(),
                                DateController.internTodayDate(),
                                "",
                                "",
                                "",
                                "",
                                stati
                        );
                    }
                    dismiss();
                    break;
                // Clears both pickers but leaves the dialog open, unlike the other three buttons.
                case R.id.btAzzeraData:
                    dalDataPicker.removeData();
                    alDataPicker.removeData();
                    break;
            }
        };

        close.setOnClickListener(onClickListener);
        btAzzeraData.setOnClickListener(onClickListener);
        apply.setOnClickListener(onClickListener);
        clearFilter.setOnClickListener(onClickListener);

        // Keeps the range ordered: an end date picked before the start is moved onto the start, so
        // start 10 and end 5 gives 10 to 10; changing only the start is not checked.
        alDataPicker.setOnDateSetListener((view, year, monthOfYear, dayOfMonth) -> {
            if (alDataPicker.getData().before(dalDataPicker.getData())) {
                alDataPicker.setData(dalDataPicker.getData());
            }
        });

        // Spinners are filled before the restore step, and each one selects its saved value by
        // itself.
        popolaSpinnerTipoOrdine();
        popolaSpinnerPiattaforma();
        popolaSpinnerPagamento();
        popolaSpinnerStati();
        popolaSpinnerRider();

        // With no saved filter, llMenuDigitale, llTipoOrdineLayout and llDelivery keep whatever
        // visibility the layout gives them.
        if (filterItem != null) {

            if (tipoOrdineCloud == TipoOrdineCloud.MENU_DIGITALE) {
                rdgDataType.check(R.id.rdDataOrdine);
                llMenuDigitale.setVisibility(View.VISIBLE);
                llTipoOrdineLayout.setVisibility(View.GONE);
                llDelivery.setVisibility(View.GONE);

                riferimentoOrdine.setText(filterItem.getCliente());
                numeroCliente.setText(filterItem.getNumeroOrdine());
                // The cast needs a FilterItemOrdiniMenuDigitale whenever tipoOrdineCloud is
                // MENU_DIGITALE.
                identificativoOrdine.setText(((FilterItemOrdiniMenuDigitale)filterItem).getIdentificativoOrdine());

            } else {
                llTipoOrdineLayout.setVisibility(View.VISIBLE);
                llMenuDigitale.setVisibility(View.GONE);
                llDelivery.setVisibility(View.VISIBLE);

                // A non-empty end delivery date selects the delivery-date button, otherwise the
                // order-date one; the start date is not consulted.
                if (!filterItem.getaDataConsegna().isEmpty()) {
                    rdgDataType.check(R.id.rdDataConsegna);
                } else {
                    rdgDataType.check(R.id.rdDataOrdine);
                }
            }

            // Start and end are each taken from the delivery dates if set, otherwise from the
            // order dates, so the pickers show the pair the radio points at when both ends of a
            // pair are filled.
            String tmpDa;
            if (filterItem.getDaDataConsegna().isEmpty()) {
                tmpDa = filterItem.getDaDataOrdine();
            } else {
                tmpDa = filterItem.getDaDataConsegna();
            }

            String tmpA;
            if (filterItem.getaDataConsegna().isEmpty()) {
                tmpA = filterItem.getaDataOrdine();
            } else {
                tmpA = filterItem.getaDataConsegna();
            }

            // Saved dates are converted to the current display pattern before being shown; an
            // empty value leaves today in the picker.
            if (!tmpDa.isEmpty()) {
                dalDataPicker.setData(DateController.getInstance(getMContext())
                        .toCurrentPatternData(tmpDa));
            }

            if (!tmpA.isEmpty()) {
                alDataPicker.setData(DateController.getInstance(getMContext())
                        .toCurrentPatternData(tmpA));
            }

            // These two lines run for every source, so on menu digitale the numeroOrdine and
            // cliente fields also get the saved values.
            numeroOrdine.setText(filterItem.getNumeroOrdine());
            cliente.setText(filterItem.getCliente());

        }
    }

    /**
     * Every view field read in onCreate must be assigned here, or it stays null.
     */
    @Override
    protected void bindView() {
        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
        btAzzeraData = findViewById(R.id.btAzzeraData);
        clearFilter = findViewById(R.id.clearFilter);

        dalDataPicker = findViewById(R.id.dalDataPicker);
        alDataPicker = findViewById(R.id.alDataPicker);

        rdgDataType = findViewById(R.id.rdgDataType);

        spinnerPiattaforma = findViewById(R.id.spinnerPiattaforma);
        spinnerRider = findViewById(R.id.spinnerRider);
        spinnerTipo = findViewById(R.id.spinnerTipo);

        numeroOrdine = findViewById(R.id.numeroOrdine);

        riferimentoOrdine = findViewById(R.id.riferimentoOrdine);
        numeroCliente = findViewById(R.id.numeroCliente);
        riferimentoOrdine = findViewById(R.id.riferimentoOrdine);
        identificativoOrdine = findViewById(R.id.identificativoOrdine);

        llEstore = findViewById(R.id.llEstore);
        llDeliverect = findViewById(R.id.llDeliverect);
        llTipoOrdineLayout = findViewById(R.id.llTipoOrdineLayout);
        llMenuDigitale = findViewById(R.id.llMenuDigitale);
        llDelivery = findViewById(R.id.llDelivery);

        spinnerPagamento = findViewById(R.id.spinnerPagamento);
        spinnerStato = findViewById(R.id.spinnerStato);

        cliente = findViewById(R.id.cliente);
    }

    /**
     * Fills the order-type spinner from the Deliverect or eStore list, chosen by tipoOrdineCloud
     * as Apply does. The position of the last entry whose type matches the saved delivery type is
     * selected, or 0 if none matches.
     */
    private void popolaSpinnerTipoOrdine() {
        List<String> tipologiaOrdineList = new ArrayList<>();
        int i = 0;
        int pos = 0;
        List<OrderType> tipologiaOrdine = null;
        if (tipoOrdineCloud == TipoOrdineCloud.DELIVERECT) {
            tipologiaOrdine = OrdineDeliverect.getOrderTypes(getMContext());
        } else {
            tipologiaOrdine = OrdineEstore.getOrdineType(getMContext());
        }

        for (OrderType tipo : tipologiaOrdine) {
            tipologiaOrdineList.add(tipo.getDescription());

            // When several entries share the saved type the last one wins, since pos is
            // overwritten on each match.
            if (filterItem != null && (filterItem.getTipoConsegna() == tipo.getType())) {
                pos = i;
            }

            i++;
        }

        spinnerTipo.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.simple_spinner_item, tipologiaOrdineList));
        // Without a saved filter the last entry is preselected instead of the first.
        if (filterItem == null) {
            spinnerTipo.setSelection(tipologiaOrdineList.size() - 1);
        } else {
            spinnerTipo.setSelection(pos);
        }
    }

    /**
     * The platform spinner is filled and shown only for DELIVERECT orders; for any other type
     * its layout is hidden.
     */
    private void popolaSpinnerPiattaforma() {
        int pos = 0;
        spinnerPiattaforma.setSelection(pos);
        if (tipoOrdineCloud == TipoOrdineCloud.DELIVERECT) {
            List<String> piattaforme = new ArrayList<>();
            int i = 0;
            for (ChannelDeliverect piattaforma : OrdineDeliverect.getSupportedChannels(getMContext())) {
                piattaforme.add(piattaforma.getChannelName());

                // The instanceof check is false for a null or non-Deliverect filter, so pos stays
                // 0 then.
                if (filterItem instanceof FilterItemOrdiniDeliverect && (((FilterItemOrdiniDeliverect) filterItem).getPiattaforma() == piattaforma.getChannel())) {
                    pos = i;
                }

                i++;
            }

            spinnerPiattaforma.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.simple_spinner_item, piattaforme));
            // With no filter the last channel is preselected.
            if (filterItem == null) {
                spinnerPiattaforma.setSelection(piattaforme.size() - 1);
            } else {
                spinnerPiattaforma.setSelection(pos);
            }

            llDeliverect.setVisibility(View.VISIBLE);
        } else {
            llDeliverect.setVisibility(View.GONE);
        }
    }

    /**
     * The rider section is hidden for DELIVERECT and MENU_DIGITALE. For the other types the rider
     * entries are always added; the saved rider is selected only for an eStore filter.
     */
    private void popolaSpinnerRider() {
        int pos = 0;
        spinnerRider.setSelection(pos);
        switch (tipoOrdineCloud) {
            case DELIVERECT:
            case MENU_DIGITALE:
                llEstore.setVisibility(View.GONE);
                break;
            default:

                List<String> rider = new ArrayList<>();

                int i = 0;
                for (OrdineEstoreRider r : OrdineEstore.getRiders(getMContext())) {
                    rider.add(r.getDescription());

                    if (filterItem instanceof FilterItemOrdiniEstore && (((FilterItemOrdiniEstore) filterItem).getTipoRider() == r.getRider())) {
                        pos = i;
                    }
                    i++;
                }

                spinnerRider.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.simple_spinner_item, rider));
                // For a null filter the last rider is selected; for a filter that is not eStore,
                // pos stays 0.
                if (filterItem == null) {
                    spinnerRider.setSelection(rider.size() - 1);
                } else {
                    spinnerRider.setSelection(pos);
                }

                llEstore.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fills the state spinner from the menu digitale, Deliverect or eStore state list, the same
     * three-way choice Apply uses to read it back. The last entry whose code matches the saved
     * state is selected, or 0 if none matches, or the last entry when there is no saved filter.
     */
    private void popolaSpinnerStati() {
        int pos = 0;
        int i = 0;
        List<String> stati = new ArrayList<>();

        List<OrderStatus> listStati = null;
        if (tipoOrdineCloud == TipoOrdineCloud.MENU_DIGITALE) {
            listStati = OrdineMenuDigitale.getOrderStates(getMContext());
        } else if (tipoOrdineCloud == TipoOrdineCloud.DELIVERECT) {
            listStati = OrdineDeliverect.getOrderStates(getMContext());
        } else {
            listStati = OrdineEstore.getStatus(getMContext());
        }

        for (OrderStatus stato : listStati) {
            if (filterItem != null && (filterItem.getStatoOrdine() == stato.getStatus())) {
                pos = i;
            }

            stati.add(stato.getDescription());
            i++;
        }

        spinnerStato.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.simple_spinner_item, stati));
        if (filterItem == null) {
            spinnerStato.setSelection(stati.size() - 1);
        } else {
            spinnerStato.setSelection(pos);
        }
    }

    /**
     * Fills the payment spinner with the descriptions from the current source's list, while Apply
     * maps the chosen position back to its payment type; selection follows the same rule as the
     * state spinner.
     */
    private void popolaSpinnerPagamento() {
        int i = 0;
        int pos = 0;
        List<String> tipiPagamento = new ArrayList<>();

        List<OrderPayment> tipiPagamenti = null;
        if (tipoOrdineCloud == TipoOrdineCloud.MENU_DIGITALE)
            tipiPagamenti = OrdineMenuDigitale.getPaymentTypes(getMContext());
        else if (tipoOrdineCloud == TipoOrdineCloud.DELIVERECT)
            tipiPagamenti = OrdineDeliverect.getPaymentTypes(getMContext());
        else
            tipiPagamenti = OrdineEstore.getPayments(getMContext());

        for (OrderPayment tipoPagamento : tipiPagamenti) {
            tipiPagamento.add(tipoPagamento.getPaymentDescription());
            if (filterItem != null && (filterItem.getTipoPagamento() == tipoPagamento.getPaymentType())) {
                pos = i;
            }
            i++;
        }

        spinnerPagamento.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.simple_spinner_item, tipiPagamento));
        if (filterItem == null) {
            spinnerPagamento.setSelection(tipiPagamento.size() - 1);
        } else {
            spinnerPagamento.setSelection(pos);
        }
    }

    /**
     * Returns the filter built by Apply, the one set by Clear, or the original one if the dialog
     * was closed another way; it may be null.
     */
    public FilterItemOrdiniAbstract getFilterItem() {
        return filterItem;
    }

}
