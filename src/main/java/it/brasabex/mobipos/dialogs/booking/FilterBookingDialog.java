/*
 * Edits a caller-owned FilterBooking in a dialog. onCreate loads the halls for the current point
 * of sale and cashier, fills the hall spinner and preselects the values already in the filter.
 * Confirm writes hall, state, date and customer text back into that same object and sets edit.
 * Close dismisses the dialog and leaves edit false, so the caller reads isEdit after dismissal to
 * learn whether the filter changed.
 */
package it.brasabex.mobipos.dialogs.booking;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.filters.FilterBooking;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.util.ArrayList;

public class FilterBookingDialog extends BasicDialog {
    /**
     * Caller's object, changed in place on confirm; no copy is made.
     */
    private final FilterBooking filterBooking;
    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    private ImageButton btClose;
    private Button btConferma;
    private SpinnerView spnFiltro;
    private SpinnerView spnSale;
    private EditText edtSearch;
    private DataTimePicker dataPicker;

    /**
     * Becomes true only when every confirm step has succeeded.
     */
    private boolean edit;
    /**
     * Positions match the hall spinner's entries, so a spinner position indexes this list
     * directly.
     */
    private ArrayList<Sala> sale;

    public FilterBookingDialog(Context context, Cassiere cassiere, FilterBooking filterBooking) {
        super(context);
        this.filterBooking = filterBooking;
        this.cassiere = cassiere;
        edit = false;
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_filter_booking);

        sale = dbHandler.getAllSale(MobiPOSApplication.getAo(getMContext()).getIdPuntoVendita(), cassiere);
        ArrayList<String> nomeSale = new ArrayList<>(sale.size());
        int index = 0;
        int itemSelected = -1;
        // Finds the spinner index of the filter's hall: for halls with ids 3, 7, 9 and a filter
        // hall id of 7, itemSelected becomes 1. If ids repeat, the last match wins; with no match
        // it stays -1.
        for (Sala s : sale) {
            nomeSale.add(s.getDescrizione());
            if (s.getId() == filterBooking.getIdSala())
                itemSelected = index;
            index++;
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getMContext(), R.layout.simple_spinner_item, nomeSale);
        spnSale.setAdapter(arrayAdapter);

        View.OnClickListener listener = view -> {
            int id = view.getId();
            try {
                switch (id) {
                    case R.id.btClose:
                        break;
                    case R.id.btConferma:
                        // If any confirm step throws, the catch shows an error and the dialog
                        // stays open; values already written to filterBooking stay written.
                        filterBooking.setIdSala(sale.get(spnSale.getSelectedItemPosition()).getId());
                        filterBooking.setStato(spnFiltro.getSelectedItemPosition());
                        // The date is stored in the international format and converted back to the
                        // current display pattern when the dialog opens.
                        filterBooking.setData(dataPicker.getDataInternational());
                        filterBooking.setClienteFilter(edtSearch.getText().toString().trim());
                        edit = true;
                        break;
                    default:
                        // Clicks from any other view return without dismissing the dialog.
                        return;
                }
                // Reached by both close and confirm; only confirm has set edit.
                this.dismiss();
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                MessageController.generateMessage(getMContext(), DialogType.ERROR, getString(R.string.errorExceptionMsg, ex.getMessage()));
            }
        };

        // When no hall matches, the first hall is selected if there is one.
        spnSale.setSelection(itemSelected < 0 && !sale.isEmpty() ? 0 : itemSelected);
        spnFiltro.setSelection(filterBooking.getStato());
        edtSearch.setText(filterBooking.getClienteFilter());
        dataPicker.setData(DateController.getInstance(getMContext()).toCurrentPatternData(filterBooking.getData()));
        btClose.setOnClickListener(listener);
        btConferma.setOnClickListener(listener);
    }

    @Override
    protected void bindView() {
        btClose = findViewById(R.id.btClose);
        btConferma = findViewById(R.id.btConferma);
        spnFiltro = findViewById(R.id.spnFiltro);
        spnSale = findViewById(R.id.spnSale);
        edtSearch = findViewById(R.id.edtSearch);
        dataPicker = findViewById(R.id.dataPicker);
    }

    /**
     * Meaningful after dismissal: true means filterBooking now holds the confirmed values.
     */
    public boolean isEdit() {
        return edit;
    }
}
