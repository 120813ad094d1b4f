/*
 * Lets the user edit a filter for register movements: receipt barcode, receipt number, fidelity
 * card, a date period and a receipt type. The filter passed in pre-fills the fields. After
 * dismissal the caller reads getFilterItemMovimentiCassa, which returns a new filter after apply,
 * null after clear filter and the filter passed in after close. Dates are held as Date fields,
 * shown in the device pattern and stored in the filter as international-pattern strings.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.models.filters.FilterItemMovimentiCassa;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MovimentiVenbanFilterDialog extends BasicDialog {

    //views
    private ImageButton close, apply, clearData, clearFilter;
    private TextView dalPeriodo, alPeriodo;
    private LinearLayout llFilterTipo, llPeriod;
    private SpinnerView spnTipo;
    private EditText barcodeScontrino, numeroScontrino, fidelityCard;

    //support data
    private final Cassiere cassiere;
    private FilterItemMovimentiCassa filterItemMovimentiCassa;
    /**
     * The chosen period; a null bound becomes an empty string in the filter.
     */
    private Date start, end;
    /**
     * Controls only whether the clear filter button is shown.
     */
    private final boolean resetFilter;

    /**
     * One device pattern both formats dates for display and parses them back when the picker
     * opens, so the round trip uses the same format.
     */
    private final SimpleDateFormat simpleDateFormat;

    public MovimentiVenbanFilterDialog(Context context, Cassiere cassiere, boolean resetFilter, FilterItemMovimentiCassa filter) {
        super(context);
        this.cassiere = cassiere;
        this.filterItemMovimentiCassa = filter;
        this.resetFilter = resetFilter;
        this.simpleDateFormat = DateController.getInstance(getMContext()).getCurrentPatternData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.dialog_movimenti_cassa_filter);

        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.close:
                    dismiss();
                    break;
                case R.id.apply:
                    // An unset bound of the period is stored as an empty string rather than null.
                    String dal = start == null ? "" : DateController.formatToInternationalData(start);
                    String al = end == null ? "" : DateController.formatToInternationalData(end);

                    // The receipt type is saved as the spinner position even when its row is
                    // hidden for the cashier.
                    filterItemMovimentiCassa = new FilterItemMovimentiCassa(
                            barcodeScontrino.getText().toString().trim(),
                            numeroScontrino.getText().toString().trim(),
                            fidelityCard.getText().toString().trim(),
                            dal,
                            al,
                            spnTipo.getSelectedItemPosition()
                    );
                    dismiss();
                    break;
                case R.id.clearFilter:
                    // Null tells the caller that no filter applies.
                    filterItemMovimentiCassa = null;
                    dismiss();
                    break;
                case R.id.clearData:
                    // Clearing the period changes only the fields and texts; the filter itself is
                    // rebuilt from them only on apply.
                    start = null;
                    end = null;
                    dalPeriodo.setText("");
                    alPeriodo.setText("");
                    break;
                case R.id.llPeriod: {
                    // These locals shadow the fields, which is why the picker callback writes
                    // this.start and this.end; inside a lambda this is the dialog itself.
                    Date start = null, end = null;
                    try {
                        // If either text is set, both are parsed; a failure is only logged and the
                        // picker opens with whatever parsed before it, possibly nothing.
                        if (!dalPeriodo.getText().toString().isEmpty() || !alPeriodo.getText().toString().isEmpty()) {
                            start = simpleDateFormat.parse(dalPeriodo.getText().toString());
                            end = simpleDateFormat.parse(alPeriodo.getText().toString());
                        }
                    } catch (Exception ex) {
                        DebugLogger.getInstance().writeException(ex);
                    }

                    // The cast needs the dialog's context to be an AppCompatActivity to reach its
                    // fragment manager.
                    MaterialDatePickerDialog p = new MaterialDatePickerDialog(getContext(), ((AppCompatActivity) getMContext()).getSupportFragmentManager(), start, end);
                    p.setOnPositiveButtonClickListener(value -> {
                        // The picker hands back the range as a pair whose first and second values
                        // become the two bounds as Dates.
                        this.start = new Date(value.first);
                        this.end = new Date(value.second);

                        dalPeriodo.setText(simpleDateFormat.format(this.start));
                        alPeriodo.setText(simpleDateFormat.format(this.end));
                    });
                    p.show();
                } break;
            }
        };

        // The hints show the device date pattern the texts are written in.
        dalPeriodo.setHint(DateController.getInstance(getMContext()).getStrCurrPatternData());
        alPeriodo.setHint(DateController.getInstance(getMContext()).getStrCurrPatternData());

        close.setOnClickListener(onClickListener);
        apply.setOnClickListener(onClickListener);
        clearFilter.setOnClickListener(onClickListener);
        clearData.setOnClickListener(onClickListener);
        llPeriod.setOnClickListener(onClickListener);

        if (filterItemMovimentiCassa != null) {
            // The period is restored only when the filter has a date. Both strings are then parsed
            // and the texts are set only if both succeed; otherwise the error is logged and the
            // texts stay blank.
            if (!filterItemMovimentiCassa.getAllaData().isEmpty() || !filterItemMovimentiCassa.getDallaData().isEmpty()) {
                start = null;
                end = null;
                try {
                    start = DateController.getInternationalPatternData().parse(filterItemMovimentiCassa.getDallaData());
                    end = DateController.getInternationalPatternData().parse(filterItemMovimentiCassa.getAllaData());
                    dalPeriodo.setText(simpleDateFormat.format(start));
                    alPeriodo.setText(simpleDateFormat.format(end));
                } catch (Exception ex) {
                    DebugLogger.getInstance().writeException(ex);
                }
            }

            barcodeScontrino.setText(filterItemMovimentiCassa.getBarcodeScontrino());
            numeroScontrino.setText(filterItemMovimentiCassa.getNumeroScontrino());
            fidelityCard.setText(filterItemMovimentiCassa.getFidelityCard());
            spnTipo.setSelection(filterItemMovimentiCassa.getTipoScontrino());
        }

        // The clear button appears only when resetFilter is true; the type row is hidden, keeping
        // its space, unless cassiere.getAltro() is true.
        clearFilter.setVisibility(resetFilter ? View.VISIBLE : View.GONE);
        llFilterTipo.setVisibility(cassiere.getAltro() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void bindView() {
        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
        clearFilter = findViewById(R.id.clearFilter);
        barcodeScontrino = findViewById(R.id.barcodeScontrino);
        numeroScontrino = findViewById(R.id.numeroScontrino);
        fidelityCard = findViewById(R.id.fidelityCard);
        llPeriod = findViewById(R.id.llPeriod);
        clearData = findViewById(R.id.clearData);
        dalPeriodo = findViewById(R.id.dalPeriodo);
        alPeriodo = findViewById(R.id.alPeriodo);
        llFilterTipo = findViewById(R.id.llFilterTipo);
        spnTipo = findViewById(R.id.spnTipo);
    }

    /**
     * Meant to be read once the dialog is dismissed; it may be null.
     */
    public FilterItemMovimentiCassa getFilterItemMovimentiCassa() {
        return filterItemMovimentiCassa;
    }
}
