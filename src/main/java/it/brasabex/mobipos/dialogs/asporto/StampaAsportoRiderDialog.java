/*
 * Dialog for printing take-away orders grouped by rider: the user picks a date range, customer,
 * rider and status, and applying the form builds a FilterAsporto and hands it to
 * StampaAsportoRiderWorker together with the cashier. Dates are shown in the device's current
 * pattern and converted to the international pattern only when the filter is built. onCreate
 * relies on bindView having filled the view fields by the time super.onCreate returns, because it
 * uses them immediately. If itemFilter already holds a filter when onCreate runs, the form is
 * refilled from it.
 */
package it.brasabex.mobipos.dialogs.asporto;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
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
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.risto.StampaAsportoRiderWorker;
import it.brasabex.utilslibrary.DateController;

import java.text.ParseException;
import java.util.Date;

public class StampaAsportoRiderDialog extends BasicDialog {
    /**
     * Passed to the print worker on apply. It is not used to fill the form.
     */
    private final Cassiere cassiere;
    private final DBHandler dbHandler;

    private LinearLayout llData;
    private AppCompatAutoCompleteTextView edtRider;
    private EditText edtCliente, edtNumero;
    private SpinnerView spinnerStato, spnTipoConsegna;
    private TextView txtDal, txtAl;

    /**
     * Only assigned in applyHandler, so it holds the last filter sent to print.
     */
    private FilterAsporto itemFilter;
    private TextView txtTitle;
    private ImageButton close, apply;

    public StampaAsportoRiderDialog(Context context, Cassiere c) {
        super(context);
        cassiere = c;
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.search_asporto_dialog);
        txtTitle.setText(R.string.stampaAsportoPerRider);
        // Both buttons share the same id dispatch, so each button runs the action matching its own
        // id.
        close.setOnClickListener(v -> {
            if (v.getId() == R.id.apply) {
                applyHandler();
            } else if (v.getId() == R.id.close) {
                dismiss();
            }
        });
        apply.setOnClickListener(v -> {
            if (v.getId() == R.id.apply) {
                applyHandler();
            } else if (v.getId() == R.id.close) {
                dismiss();
            }
        });
        llData.setOnClickListener(v -> {
            try {
                // The dates currently shown become the picker's initial range. If either text does
                // not parse in the current pattern, the exception is logged and no picker opens.
                Date now = DateController.getInstance(getMContext()).getCurrentPatternData().parse(txtAl.getText().toString().trim());
                Date before = DateController.getInstance(getMContext()).getCurrentPatternData().parse(txtDal.getText().toString().trim());
                MaterialDatePickerDialog picker = new MaterialDatePickerDialog(getMContext(), getString(R.string.selectPeriod), ((AppCompatActivity) getMContext()).getSupportFragmentManager(), 0, before, now);
                picker.setOnPositiveButtonClickListener(selection -> {
                    // The selection's second value is the end of the range and goes to "al". The
                    // first value is the start and goes to "dal". Both are epoch milliseconds,
                    // formatted back into the display pattern.
                    txtAl.setText(DateController.getInstance(getMContext()).getCurrentPatternData().format(new Date(selection.second)));
                    txtDal.setText(DateController.getInstance(getMContext()).getCurrentPatternData().format(new Date(selection.first)));
                });
                picker.show();
            } catch (ParseException ex) {
                DebugLogger.getInstance().writeException(ex);
            }
        });

        edtRider.setAdapter(new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item, dbHandler.getRiderList()));
        // Returning false lets the normal touch handling (focus, cursor) continue after the rider
        // list drops down.
        edtRider.setOnTouchListener((view, motionEvent) -> {
            edtRider.showDropDown();
            return false;
        });
        try {
            // Both ends default to today, so an untouched form prints a single day.
            txtAl.setText(DateController.getInstance(getMContext()).toCurrentPatternData(DateController.internTodayDate()));
            txtDal.setText(DateController.getInstance(getMContext()).toCurrentPatternData(DateController.internTodayDate()));
            if (itemFilter != null) {
                // Stored filter dates use the international pattern and are reformatted for
                // display. This inner catch means a bad stored date leaves today's dates in place
                // while the remaining fields are still restored.
                try {
                    txtDal.setText(DateController.getInstance(getMContext()).getCurrentPatternData().format(DateController.getInternationalPatternData().parse(itemFilter.getConsegnatoDa())));
                    txtAl.setText(DateController.getInstance(getMContext()).getCurrentPatternData().format(DateController.getInternationalPatternData().parse(itemFilter.getConsegnatoA())));
                } catch (Exception ex) {
                    DebugLogger.getInstance().writeException(ex);
                }
                edtCliente.setText(itemFilter.getCliente());
                // A number of 0 is shown as an empty field rather than "0".
                edtNumero.setText(String.valueOf(itemFilter.getNum() == 0 ? "" : itemFilter.getNum()));
                // Moves the cursor to the end of the restored text.
                edtNumero.setSelection(edtNumero.getText().toString().length());
                edtCliente.setSelection(edtCliente.getText().toString().length());
                spinnerStato.setSelection(itemFilter.getStato());
                spnTipoConsegna.setSelection(itemFilter.getTipo());
                edtRider.setText(itemFilter.getRider());
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }

    @Override
    protected void bindView() {
        // The remove-filter button and the type and number rows are hidden. spnTipoConsegna and
        // edtNumero are still bound, so restoring a filter can set them even though they stay out
        // of sight.
        findViewById(R.id.imgRemoveFilter).setVisibility(View.GONE);
        findViewById(R.id.llTipo).setVisibility(View.GONE);
        findViewById(R.id.llNumero).setVisibility(View.GONE);
        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
        edtCliente = findViewById(R.id.txtCliente);
        txtTitle = findViewById(R.id.txtTitle);
        edtNumero = findViewById(R.id.txtNumeroFattura);
        spnTipoConsegna = findViewById(R.id.spnTipoConsegna);
        spinnerStato = findViewById(R.id.spnStato);
        llData = findViewById(R.id.llData);
        edtRider = findViewById(R.id.edtRider);
        txtAl = findViewById(R.id.txtAl);
        txtDal = findViewById(R.id.txtDal);
    }

    private void applyHandler() {
        try {
            String cliente = edtCliente.getText().toString().trim();
            String rider = edtRider.getText().toString().trim();
            Date al = DateController.getInstance(getMContext()).getCurrentPatternData().parse(txtAl.getText().toString().trim());
            Date dal = DateController.getInstance(getMContext()).getCurrentPatternData().parse(txtDal.getText().toString().trim());
            // Equal dates pass, so a one-day range is allowed. For example, dal 10 and al 9 stops
            // here with an error, and neither a filter nor a worker is created.
            if (al.getTime() < dal.getTime()) {
                MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.errorInsertDate);
                return;
            }
            String dataDal = DateController.getInternationalPatternData().format(dal);
            String dataAl = DateController.getInternationalPatternData().format(al);
            // The number is fixed at 0 and the last argument at 2. Only the customer, rider,
            // status position and dates come from the form.
            itemFilter = new FilterAsporto(dataDal, dataAl, cliente, rider, 0, spinnerStato.getSelectedItemPosition(), 2);
            new StampaAsportoRiderWorker(getMContext(), cassiere, itemFilter).execute();
        } catch (ParseException e) {
            // Reached when either date text fails to parse in the current pattern.
            MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.generic_error);
        }
    }
}
