/*
 * Edits the description of a Tavolo in a small dialog. When a table is passed in, the field is
 * pre-filled and the title switches to edit mode. Apply requires a non-blank description, writes
 * it upper-cased into the same Tavolo object and dismisses. Close nulls the reference, so the
 * caller's getSelectedTavolo returns null when the dialog was cancelled.
 */
package it.brasabex.mobipos.dialogs.anagrafica.risto;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.tavoli.Tavolo;

import java.util.Locale;

/**
 * Classe NewOrEditTavoloDialog
 *
 * Dialog per la modifica e creazione di un tavolo
 */

public class NewOrEditTavoloDialog extends BasicDialog {

    private final Context mContext;
    /**
     * Result of the dialog: the caller's Tavolo, changed in place on apply, or null after close.
     */
    private Tavolo selectedTavolo;

    private EditText editDescrizione;
    private ImageButton apply, close;
    private TextView t1;

    public NewOrEditTavoloDialog(Context context, Tavolo tavolo) {
        super(context);
        mContext = context;
        selectedTavolo = tavolo;
    }

    /**
     * Metodo che viene chiamato al momento della creazione del dialog<br><br>
     * Assegna i valori di default ai campi e lega listeners ai pulsanti del dialog
     * {@link View.OnClickListener}
     * @param savedInstanceState bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_new_tavolo);

        if (selectedTavolo != null) {
            // Pre-fills the field with the original description, which is what apply writes back.
            editDescrizione.setText(selectedTavolo.getDescrizioneOriginale());
            t1.setText(R.string.gestTavoliEdit);
        }

        View.OnClickListener event = view -> {
            switch (view.getId()) {
                case R.id.apply:
                    // A description of only spaces counts as empty: an info message is shown and
                    // the dialog stays open.
                    if (editDescrizione.getText().toString().trim().isEmpty())
                        MessageController.generateMessage(mContext, DialogType.INFO, R.string.warning, R.string.insertDescTavValid);
                    else {
                        // The value is written into the caller's object, so the caller sees the
                        // change without a copy.
                        selectedTavolo.setDescrizioneTavolo(editDescrizione.getText().toString().toUpperCase(Locale.getDefault()));
                        dismiss();
                    }
                    break;
                case R.id.close:
                    // Null signals to the caller that nothing is to be saved.
                    selectedTavolo = null;
                    dismiss();
                    break;
            }
        };

        apply.setOnClickListener(event);
        close.setOnClickListener(event);
    }

    /**
     * Restitusce il tavolo creato con il dialog
     * @return Tavolo
     */
    public Tavolo getSelectedTavolo() {
        return selectedTavolo;
    }

    @Override
    protected void bindView() {
        t1 = findViewById(R.id.t1);
        editDescrizione = findViewById(R.id.descrizione);

        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
    }
}
