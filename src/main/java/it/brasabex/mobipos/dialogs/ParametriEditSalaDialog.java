/*
 * A settings dialog with six checkboxes, one for each display flag in a room's layout
 * configuration. On open, each box is preloaded from the Sala's layout flags. Save writes every
 * box back into the same Sala object as 1 or 0 and sets the edit result to true. Close leaves the
 * object alone and sets it to false. The caller reads isEdit after dismissal to learn whether the
 * flags were changed.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.models.Sala;

public class ParametriEditSalaDialog extends BasicDialog {

    /**
     * The caller's own Sala instance. Save changes its layout config in place, so the caller sees
     * the new flags without any return value.
     */
    private final Sala salaEdit;

    private CheckBox chkCoperti, chkTotale, chkUltOp, chkTimerApertura, chkConti, chkTurni;
    private ImageButton btClose, btConfirm;
    /**
     * Starts false, so a dismissal that does not go through Save also reports no change.
     */
    private boolean edit;

    public ParametriEditSalaDialog(Context context, Sala sala) {
        super(context);
        salaEdit = sala;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_parametri_sala);
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.btClose:
                    edit = false;
                    dismiss();
                    break;
                case R.id.btSave:
                    // Each flag is written as 1 when checked and 0 otherwise. All six are stored
                    // before dismiss, so a true isEdit means the object already holds the new
                    // values.
                    salaEdit.getCfLayout().setFlCoperti(chkCoperti.isChecked() ? 1 : 0);
                    salaEdit.getCfLayout().setFlTotale(chkTotale.isChecked() ? 1 : 0);
                    salaEdit.getCfLayout().setFlUltimoOp(chkUltOp.isChecked() ? 1 : 0);
                    salaEdit.getCfLayout().setFlApertura(chkTimerApertura.isChecked() ? 1 : 0);
                    salaEdit.getCfLayout().setFlConti(chkConti.isChecked() ? 1 : 0);
                    salaEdit.getCfLayout().setFlTurni(chkTurni.isChecked() ? 1 : 0);
                    edit = true;
                    dismiss();
                    break;
            }
        };
        //Set check conto
        chkCoperti.setChecked(salaEdit.getCfLayout().getFlCoperti() == 1);
        // The widgets used here are the fields assigned in bindView, so they must be bound before
        // this point or these calls fail on null.
        chkTotale.setChecked(salaEdit.getCfLayout().getFlTotale() == 1);
        chkUltOp.setChecked(salaEdit.getCfLayout().getFlUltimoOp() == 1);
        chkTimerApertura.setChecked(salaEdit.getCfLayout().getFlApertura() == 1);
        chkConti.setChecked(salaEdit.getCfLayout().getFlConti() == 1);
        chkTurni.setChecked(salaEdit.getCfLayout().getFlTurni() == 1);
        //Button
        btClose.setOnClickListener(listener);
        btConfirm.setOnClickListener(listener);
    }

    @Override
    protected void bindView() {
        chkCoperti = findViewById(R.id.chkCoperti);
        chkTotale = findViewById(R.id.chkTotale);
        chkUltOp = findViewById(R.id.chkUltOp);
        chkTimerApertura = findViewById(R.id.chkApertura);
        chkConti = findViewById(R.id.chkConti);
        chkTurni = findViewById(R.id.chkTurni);
        btClose = findViewById(R.id.btClose);
        btConfirm = findViewById(R.id.btSave);
    }

    /**
     * Meaningful only after the dialog is dismissed. It is true only when the last button pressed
     * was Save.
     */
    public boolean isEdit() {
        return edit;
    }
}
