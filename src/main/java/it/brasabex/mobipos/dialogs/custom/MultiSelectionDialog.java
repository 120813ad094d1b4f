package it.brasabex.mobipos.dialogs.custom;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.MultiSelectionSpinner;
import it.brasabex.utilslibrary.interfaces.IString;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog personalizzato per consentire una selezione multipla di un insieme di elementi
 *
 * @param <T> Tipo di elemento contenuto nella selezione
 */
public abstract class MultiSelectionDialog<T> extends BasicDialog {

    protected MultiSelectionSpinner multiSelection;
    protected ArrayList<T> items, selected;

    protected ImageButton btnAnnulla, btnApplica;
    protected LinearLayout llView;
    protected TextView textViewTitle, txtMultiSection;

    public MultiSelectionDialog(Context context) {
        super(context);
    }

    /**
     * Metodo onCreate, imposta il layout del dialog e i listener sui pulsanti
     */
    @Override
    public void onCreate(Bundle savedInstanceStated) {
        super.onCreate(savedInstanceStated, R.layout.dialog_multi_section);

        // Applica first rebuilds the selection and then calls applica; annulla leaves an empty
        // selection and closes the dialog.
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.editAnnulla:
                    annulla()
                    ;
                    break;

                case R.id.editSeleziona:
                    setSelected();
                    applica();
                    break;
            }
        };

        // The buttons are assigned in bindView, which must run before this point, or these calls
        // fail with a NullPointerException.
        btnApplica.setOnClickListener(listener);
        btnAnnulla.setOnClickListener(listener);
    }

    @Override
    public void bindView() {
        btnAnnulla = findViewById(R.id.editAnnulla);
        btnApplica = findViewById(R.id.editSeleziona);
        multiSelection = findViewById(R.id.multiSelection);
        llView = findViewById(R.id.llView);
        textViewTitle = findViewById(R.id.txtTitle);
        txtMultiSection = findViewById(R.id.txtMultiSection);
    }

    /**
     * Metodo che imposta gli elementi corrispondenti agli oggetti da selezionare
     *
     * @param items Array degli oggetti da selezionare
     * @param mapto Implementatore dell'interfaccia per la conversione di generica in stringa
     */
    protected void setItems(ArrayList<T> items, IString<T> mapto) {
        this.items = items;
        // The labels keep the order of items, so an index chosen in the spinner maps straight back
        // to the same element. For example, with items [a, b, c], choosing index 2 yields c.
        String[] array = new String[items.size()];
        int index = 0;

        for (T obj : items) {
            array[index++] = mapto.mapto(obj);
        }

        multiSelection.setItems(array);
        // Every new item list starts with nothing selected.
        multiSelection.setSelection(new ArrayList<Integer>());
    }

    /**
     * Metodo che annulla la selezione
     */
    protected void annulla() {
        // After cancelling, getSelected returns an empty list rather than the previous choice.
        selected = new ArrayList<>();
        dismiss();
    }

    /**
     * Metodo che aggiunge un oggetto grafico all' interno del dialog
     *
     * @param view Oggetto grafico da aggiungere
     */
    protected void addView(View view) {
        llView.addView(view);
    }

    /**
     * Metodo che definisce gli oggetti selezionati all'interno di una collection;
     */
    protected void setSelected() {
        // The list is rebuilt from scratch each time, in the order the spinner reports the
        // indices. It stays null until applica or annulla is pressed.
        selected = new ArrayList<>();
        List<Integer> indices = multiSelection.getSelectedIndicies();

        for (int i : indices) {
            // This assumes setItems was called with the same list that fills the spinner; an index
            // outside items throws.
            selected.add(items.get(i));
        }
    }

    public ArrayList<T> getSelected() {
        return selected;
    }

    /**
     * Metodo astratto che rappresenta le operazioni da effettuare dopo la conferma della selezione
     */
    protected abstract void applica();
}
