/*
 * Collects a free-text comment from the user and hands it back through getCommento once the dialog
 * closes. Confirming builds a Commento from the trimmed, upper-cased text and, when the save box
 * is ticked, also stores it through DBHandler before dismissing; cancelling clears the result.
 * Callers should read getCommento only after dismissal, treating null as no comment.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.Commento;

import java.util.Locale;

public class CommentoPersonalizzatoDialog extends BasicDialog {

    //Database
    private final DBHandler dbHandler;

    //ELEMENTI GRAFICI
    private ImageButton btnSeleziona, btnAnnulla;
    private EditText editCommentoPersonalizzato;
    private CheckBox chkSaveC;

    //DATI
    private Commento commento;

    public CommentoPersonalizzatoDialog(Context context) {
        super(context);
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void bindView() {
        btnAnnulla = findViewById(R.id.cAnnulla);
        btnSeleziona = findViewById(R.id.cSeleziona);
        editCommentoPersonalizzato = findViewById(R.id.editDescrizioneCommento);
        chkSaveC = findViewById(R.id.chkSaveC);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_commento_personalizzato);

        View.OnClickListener ocl = (v) -> {
            switch (v.getId()) {
                case R.id.cAnnulla:
                    commento = null;
                    dismiss();
                    break;
                case R.id.cSeleziona:
                    // Whitespace-only input counts as empty: an info message is shown and the
                    // dialog stays open, leaving commento as it was.
                    if (editCommentoPersonalizzato.getText().toString().trim().isEmpty()) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.errorDescCommento, null);
                        return;
                    }

                    // Id 0 and the text are fixed here; for example input "  senza sale " becomes
                    // "SENZA SALE", upper-cased with the device's default locale.
                    commento = new Commento(0, editCommentoPersonalizzato.getText().toString().trim().toUpperCase(Locale.getDefault()), true);

                    // Saving is optional; unticked, the comment is only returned to the caller.
                    // The DB call's result is not checked, so the dialog is dismissed either way.
                    if (chkSaveC.isChecked()) {
                        dbHandler.newCommentoPersonalizzato(commento);
                    }

                    dismiss();
                    break;
            }
        };

        btnAnnulla.setOnClickListener(ocl);
        btnSeleziona.setOnClickListener(ocl);
    }

    /**
     * Null if the dialog was cancelled or Seleziona was never accepted.
     */
    public Commento getCommento() {
        return commento;
    }
}
