/*
 * Lets the user edit a take-away search filter: the fields are filled from the FilterAsporto
 * passed in, and apply checks the date range and replaces that filter with a new one built from
 * the fields. Every exit goes through dismiss(), and the caller reads getItemFilter() afterwards.
 * Closing returns the filter unchanged, the reset icon returns a default one, and a failed apply
 * keeps the dialog open. Dates are shown in the device's current pattern but stored in the filter
 * in the international pattern.
 */
package it.brasabex.mobipos.dialogs.asporto;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.MaterialDatePickerDialog;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.filters.FilterAsporto;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.text.ParseException;
import java.util.Date;

public class SearchAsportoDialog extends BasicDialog {

    private ImageButton close, apply;
    private EditText edtCliente, edtNumero;
    private AppCompatAutoCompleteTextView edtRider;
    private SpinnerView spinnerStato, spnTipoConsegna;
    private TextView txtDal, txtAl;
    private LinearLayout llRider;
    private LinearLayout llData;
    private ImageView imgRemoveFilter;
    /**
     * Starts as the caller's filter and is only ever replaced, never edited, by reset or apply.
     */
    private FilterAsporto itemFilter;
    private final DBHandler dbHandler;

    public SearchAsportoDialog(Context context, FilterAsporto filterAsporto) {
        super(context);
        this.itemFilter = filterAsporto;
        this.dbHandler = DBHandler.getInstance(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.search_asporto_dialog);

        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.imgRemoveFilter:
                    // Default filter: today to six days later, empty client and rider, and zero
                    // number, state and type. This case falls through to the close case, so the
                    // dialog is dismissed with the reset filter.
                    itemFilter = new FilterAsporto(DateController.internTodayDate(), DateController.getInternationalPatternData().format(DateController.todayAppendsDay(6)), "", "", 0, 0, 0);
                case R.id.close:
                    dismiss();
                    break;
                case R.id.apply:
                    applyHandler();
                    break;
                default:
                    break;
            }
        };
        close.setOnClickListener(onClickListener);
        apply.setOnClickListener(onClickListener);
        imgRemoveFilter.setOnClickListener(onClickListener);

        llData.setOnClickListener(v -> {
            try {
                // Reads the current range from the two labels before opening the picker, passing
                // txtDal's date before txtAl's; text that fails to parse is logged and the picker
                // is not shown.
                Date dalData = DateController.getInstance(getMContext()).getCurrentPatternData().parse(txtAl.getText().toString().trim());
                Date alData = DateController.getInstance(getMContext()).getCurrentPatternData().parse(txtDal.getText().toString().trim());
                MaterialDatePickerDialog fromDialog = new MaterialDatePickerDialog(getMContext(), getString(R.string.selectPeriod), ((AppCompatActivity) getMContext()).getSupportFragmentManager(), 7, alData, dalData);
                fromDialog.setOnPositiveButtonClickListener(selection -> {
                    // The picker's second value fills txtAl and its first fills txtDal, both
                    // formatted in the current pattern.
                    txtAl.setText(DateController.getInstance(getMContext()).getCurrentPatternData().format(new Date(selection.second)));
                    txtDal.setText(DateController.getInstance(getMContext()).getCurrentPatternData().format(new Date(selection.first)));
                });
                fromDialog.show();
            } catch (ParseException ex) {
                DebugLogger.getInstance().writeException(ex);
            }
        });

        edtRider.setAdapter(new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item, dbHandler.getRiderList()));
        // Opens the rider suggestions on any touch; returning false lets the field still handle
        // the touch normally.
        edtRider.setOnTouchListener((v, event) -> {
            edtRider.showDropDown();
            return false;
        });

        spnTipoConsegna.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Delivery type at position 1 hides the rider row but keeps its space;
                // applyHandler then ignores the rider text and stores an empty rider.
                llRider.setVisibility(position==1 ? View.INVISIBLE :View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        try {
            // Both dates default to today; with a filter, its stored dates replace them, and if
            // they fail to parse, the today values remain.
            txtAl.setText(DateController.getInstance(getMContext()).toCurrentPatternData(DateController.internTodayDate()));
            txtDal.setText(DateController.getInstance(getMContext()).toCurrentPatternData(DateController.internTodayDate()));
            if (itemFilter != null) {
                try {
                    txtDal.setText(DateController.getInstance(getMContext()).getCurrentPatternData().format(DateController.getInternationalPatternData().parse(itemFilter.getConsegnatoDa())));
                    txtAl.setText(DateController.getInstance(getMContext()).getCurrentPatternData().format(DateController.getInternationalPatternData().parse(itemFilter.getConsegnatoA())));
                } catch (Exception ex) {
                    DebugLogger.getInstance().writeException(ex);
                }
                edtCliente.setText(itemFilter.getCliente());
                // A number of 0 means no number filter and is shown as an empty field.
                edtNumero.setText(String.valueOf(itemFilter.getNum() == 0 ? "" : itemFilter.getNum()));
                edtNumero.setSelection(edtNumero.getText().toString().length());
                edtCliente.setSelection(edtCliente.getText().toString().length());
                // Spinner positions are taken directly as the stored state and type values, the
                // same positions applyHandler saves back.
                spinnerStato.setSelection(itemFilter.getStato());
                spnTipoConsegna.setSelection(itemFilter.getTipo());
                edtRider.setText(itemFilter.getRider());
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }

    private void applyHandler() {
        try {
            // An empty number field becomes 0, which means no number filter.
            int numero = Utils.zeroIfNullOrEmptyToInt(edtNumero.getText().toString());
            String cliente = edtCliente.getText().toString().trim();
            String rider = spnTipoConsegna.getSelectedItemPosition() == 1 ? "" : edtRider.getText().toString().trim();
            Date alData = DateController.getInstance(getMContext()).getCurrentPatternData().parse(txtAl.getText().toString().trim());
            Date dalData = DateController.getInstance(getMContext()).getCurrentPatternData().parse(txtDal.getText().toString().trim());

            // Equal dates are accepted; a range from the 10th to the 9th shows the error, and the
            // dialog stays open with the filter unchanged.
            if (alData.getTime() < dalData.getTime()) {
                MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.errorInsertDate);
                return;
            }

            // Converted back to the international pattern used by the filter and by the reset
            // default.
            String dal = DateController.getInternationalPatternData().format(dalData);
            String al = DateController.getInternationalPatternData().format(alData);

            itemFilter = new FilterAsporto(dal, al, cliente, rider, numero, spinnerStato.getSelectedItemPosition(), spnTipoConsegna.getSelectedItemPosition());

            dismiss();
        } catch (ParseException ex) {
            // A date that does not match the current pattern shows a generic error and keeps the
            // dialog open.
            MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.generic_error);
        }
    }

    @Override
    protected void bindView() {
        imgRemoveFilter = findViewById(R.id.imgRemoveFilter);
        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);

        edtCliente = findViewById(R.id.txtCliente);
        edtNumero = findViewById(R.id.txtNumeroFattura);

        spnTipoConsegna = findViewById(R.id.spnTipoConsegna);
        spinnerStato = findViewById(R.id.spnStato);

        llData = findViewById(R.id.llData);
        llRider = findViewById(R.id.llRider);
        edtRider = findViewById(R.id.edtRider);

        txtAl = findViewById(R.id.txtAl);
        txtDal = findViewById(R.id.txtDal);
    }

    /**
     * Read by the caller after dismissal; it is still the original filter if the dialog was only
     * closed.
     */
    public FilterAsporto getItemFilter(){
        return itemFilter;
    }
}
