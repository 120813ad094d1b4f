/*
 * Asks for a reason text, suggesting reasons stored in DBHandler in an autocomplete field and
 * saving the confirmed text back through createMotivazione. The caller reads the outcome via
 * getMotivazione after dismissal. It is the typed text after confirm, null after close, and the
 * initial empty string if neither button dismissed the dialog.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.utils.MessageException;

public class MotivazioniDialog extends BasicDialog implements View.OnClickListener {
    //Variable di Selezione
    private String motivazione;
    //Vairbili UI
    private AppCompatAutoCompleteTextView edtMotivazione;
    private ImageButton btClose;
    private ImageButton btConferma;

    public MotivazioniDialog(Context mContext) {
        super(mContext);
        motivazione = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_motivazioni);

        btConferma.setOnClickListener(this);
        btClose.setOnClickListener(this);

        edtMotivazione.setAdapter(new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item,
                DBHandler.getInstance(getMContext()).getMotivazioniList()));
        // Any touch opens the suggestion list. Returning false lets the field still handle the
        // touch for focus and cursor placement.
        edtMotivazione.setOnTouchListener((v, event) -> {
            edtMotivazione.showDropDown();
            return false;
        });

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btCloseMot) {
            // Null marks a cancelled choice, distinct from the initial empty value.
            motivazione = null;
        } else if (id == R.id.btConfirmMot) {
            try {
                // Empty input is routed through MessageException to the catch, which shows the
                // message and returns before dismiss, so the dialog stays open. Confirmed text is
                // saved on every confirm, whether or not it was already in the list.
                if (edtMotivazione.getText().toString().isEmpty()) {
                    throw new MessageException(getString(R.string.insertErrMotivazione));
                }
                motivazione = edtMotivazione.getText().toString();
                DBHandler.getInstance(getMContext()).createMotivazione(motivazione);
            } catch (MessageException e) {
                MessageController.generateMessage(getMContext(), e.getDialogType(), e.getMessage());
                return;
            }
        }
        dismiss();
    }

    @Override
    public void bindView() {
        btConferma = (ImageButton) findViewById(R.id.btConfirmMot);
        btClose = (ImageButton) findViewById(R.id.btCloseMot);

        edtMotivazione = (AppCompatAutoCompleteTextView) findViewById(R.id.edtMotivazione);

    }

    public String getMotivazione() {
        return motivazione;
    }

}
