/*
 * Edits a FilterContenitori through a state spinner and a search field, and once dismissed reports
 * back through getFilter and isUpdateFilter. Spinner positions map to states the same way in both
 * directions: 0 is NOTFOUND limited to interested items, 1 is NOTFOUND without that limit, and 2
 * to 5 are VUOTA, LIBERA, LAVORAZIONE and COMPLETA. Every button dismisses the dialog, and close
 * hands back the filter as it was when the dialog was built.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.StatoPreparazioneType;
import it.brasabex.mobipos.models.filters.FilterContenitori;

public class FilterContenitoriDialog extends BasicDialog {
    private SpinnerView spnStato;
    private EditText edtSearch;
    private boolean updateFilter;
    private FilterContenitori filterContenitori;
    /**
     * Built from the given filter in the constructor, so close can restore the starting values.
     */
    private FilterContenitori oldfilterContenitori;

    public FilterContenitoriDialog(Context context, @NonNull FilterContenitori filterContenitori) {
        super(context);
        this.filterContenitori = filterContenitori;
        oldfilterContenitori = new FilterContenitori(filterContenitori);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_contenitori_filter);

        // A state outside these five cases leaves the spinner at whatever selection it already
        // has.
        switch (filterContenitori.getStato()){
            case NOTFOUND:
                spnStato.setSelection(filterContenitori.isOnlyInterested()?0:1);
                break;
            case VUOTA:
                spnStato.setSelection(2);
                break;
            case LIBERA:
                spnStato.setSelection(3);
                break;
            case LAVORAZIONE:
                spnStato.setSelection(4);
                break;
            case COMPLETA:
                spnStato.setSelection(5);
                break;
        }

        edtSearch.setText(filterContenitori.getDescBarcode());
    }

    @Override
    protected void bindView() {
        spnStato = findViewById(R.id.spinnerStato);
        edtSearch = findViewById(R.id.edtSearch);

        // The handler field is set by its initializer, which runs once super(context) returns, so
        // it is set when bindView runs after construction.
        findViewById(R.id.close).setOnClickListener(handler);
        findViewById(R.id.clearFilter).setOnClickListener(handler);
        findViewById(R.id.apply).setOnClickListener(handler);
    }

    private final View.OnClickListener handler = view -> {
        switch (view.getId()){
            case R.id.apply:
                updateFilter = true;
                filterContenitori = getFilterContenitori();
                break;
            case R.id.clearFilter:
                updateFilter = true;
                // Gives the same filter as spinner position 0 with an empty search text, and it
                // counts as an update.
                filterContenitori = new FilterContenitori("", StatoPreparazioneType.NOTFOUND, true);
                break;
            case R.id.close:
                // Closing reports no update and hands back the starting filter.
                updateFilter = false;
                filterContenitori = oldfilterContenitori;
                break;
        }
        dismiss();

    };

    private FilterContenitori getFilterContenitori() {
        // Trimmed, so a search text made only of spaces becomes empty.
        String descBarcode = edtSearch.getText().toString().trim();
        StatoPreparazioneType statoPreparazione;
        boolean onlyInterested = false;

        // Position 0 and any unmapped position fall to the default branch, which gives NOTFOUND
        // with onlyInterested true.
        switch (spnStato.getSelectedItemPosition()){
            case 1:
                statoPreparazione = StatoPreparazioneType.NOTFOUND;
                break;
            case 2:
                statoPreparazione = StatoPreparazioneType.VUOTA;
                break;
            case 3:
                statoPreparazione = StatoPreparazioneType.LIBERA;
                break;
            case 4:
                statoPreparazione = StatoPreparazioneType.LAVORAZIONE;
                break;
            case 5:
                statoPreparazione = StatoPreparazioneType.COMPLETA;
                break;
            default:
                onlyInterested = true;
                statoPreparazione = StatoPreparazioneType.NOTFOUND;
                break;
        }

        return new FilterContenitori(descBarcode, statoPreparazione, onlyInterested);
    }

    public FilterContenitori getFilter() {
        return filterContenitori;
    }

    public boolean isUpdateFilter() {
        return updateFilter;
    }
}
