/*
 * Edits an invoice search filter that the caller reads through getItemFilter once the dialog is
 * dismissed. The dialog opens on the FilterItemFattura passed in, if any, and prefills the fields
 * from it. Apply checks the date range and replaces the filter with a new one built from the
 * fields. The remove-filter icon sets it to null, and close leaves it as passed in. So, depending
 * on which control ended the dialog, the caller gets a new filter, null, or the original object.
 */
package it.brasabex.mobipos.dialogs.ftpa;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.filters.FilterItemFattura;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.util.Calendar;

public class SearchFatturaDialog extends BasicDialog {

    private final Context mContext;
    private ImageButton close, apply;
    private DataTimePicker dataDalPicker, dataAlPicker;
    private EditText edtSerie, edtCliente, edtNumero;
    /**
     * Not final because apply replaces it and the remove-filter icon clears it.
     */
    private FilterItemFattura itemFilter;
    private ImageView imgRemoveFilter;

    public SearchFatturaDialog(Context mContext, FilterItemFattura itemFilter) {
        super(mContext);
        this.mContext = mContext;
        this.itemFilter = itemFilter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_search_fattura);

        View.OnClickListener onClickListener = v -> {
            int id = v.getId();
            if (id == R.id.apply) {
                applyHandler();
            } else if (id == R.id.close) {
                dismiss();
            } else if (id == R.id.imgRemoveFilter) {
                // Clearing before dismissing tells the caller to drop the filter altogether.
                itemFilter = null;
                dismiss();
            }
        };

        close.setOnClickListener(onClickListener);
        apply.setOnClickListener(onClickListener);
        imgRemoveFilter.setOnClickListener(onClickListener);

        // Both pickers default to today and are overwritten below only when a filter was passed
        // in.
        dataDalPicker.setData(Calendar.getInstance().getTime());
        dataAlPicker.setData(Calendar.getInstance().getTime());

        // If a stored value fails to convert, the exception is only logged: fields set before it
        // keep their new values and the rest stay at their defaults.
        try {
            if (itemFilter != null) {
                dataDalPicker.setData(DateController.getInstance(mContext).toCurrentPatternData(itemFilter.getDataDal()));
                dataAlPicker.setData(DateController.getInstance(mContext).toCurrentPatternData(itemFilter.getDataAl()));
                this.edtCliente.setText(itemFilter.getCliente());
                // A number of 0 means no number filter, so the field is left blank instead of
                // showing 0.
                this.edtNumero.setText(String.valueOf(itemFilter.getNumero() == 0 ? "" : itemFilter.getNumero()));
                edtSerie.setText(itemFilter.getSerie());

                // Moves the cursor to the end of the prefilled text so typing appends to it.
                edtNumero.setSelection(edtNumero.getText().toString().length());
                edtCliente.setSelection(edtCliente.getText().toString().length());
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    protected void bindView() {
        imgRemoveFilter = findViewById(R.id.imgRemoveFilter);
        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
        edtCliente = findViewById(R.id.txtCliente);
        edtNumero = findViewById(R.id.txtNumeroFattura);
        edtSerie = findViewById(R.id.txtSerieFattura);
        dataDalPicker = findViewById(R.id.dataDalPicker);
        dataAlPicker = findViewById(R.id.dataAlPicker);
    }

    private void applyHandler() {
        // A blank number becomes 0, the same value the prefill in onCreate treats as no number
        // filter.
        int numero = !edtNumero.getText().toString().trim().isEmpty() ? Integer.parseInt(edtNumero.getText().toString().trim()) : 0;
        String cliente = edtCliente.getText().toString().trim();
        String serie = edtSerie.getText().toString().trim();
        // Equal dates are allowed; only a start strictly after the end is rejected, and the dialog
        // then stays open with the old filter unchanged.
        if (dataDalPicker.getData().after(dataAlPicker.getData())) {
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.errorInsertDate);
            return;
        }

        // Dates are stored in the pickers' international format, and onCreate converts them back
        // with toCurrentPatternData when the filter is reopened.
        itemFilter = new FilterItemFattura(cliente, dataDalPicker.getDataInternational(), dataAlPicker.getDataInternational(), serie, numero);
        dismiss();
    }

    /**
     * Read after dismissal; the value depends on which control closed the dialog.
     */
    public FilterItemFattura getItemFilter() {
        return itemFilter;
    }
}
