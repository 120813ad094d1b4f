/*
 * Edits the quantity of one variant, or flags a custom variant for deletion. Confirming writes the
 * chosen quantity straight into the VariantiIngredienti passed in. Cancelling leaves it as it was.
 * Deleting, after a yes in a confirmation dialog, sets a flag the caller reads through isDeleted.
 * The quantity controls and apply button are hidden for an unchecked variant, and the delete
 * section is shown only for custom variants.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.models.extra.VariantiIngredienti;

public class EditRowVarianteDialog extends BasicDialog {

    /**
     * Becomes true only through the yes button of the delete confirmation. It stays false after a
     * cancel or an apply.
     */
    private boolean deleted;

    private AppCompatButton btnMinus, btnPlus;
    private ImageButton btnAnnulla, btnApplica;
    private AppCompatButton btDelete;
    private AppCompatTextView txtNCoperti;
    private LinearLayout llQtaVar, llDeletePersonalizzata;

    private final VariantiIngredienti variante;

    public EditRowVarianteDialog(Context mContext, VariantiIngredienti variante) {
        super(mContext);
        this.variante = variante;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_edit_variante);

        txtNCoperti.setText(String.valueOf(variante.getQty()));

        View.OnClickListener listener = v -> {
            // The displayed text is parsed on every click and works as the running counter.
            int currentValue = Integer.parseInt(txtNCoperti.getText().toString());
            switch (v.getId()) {
                case R.id.btLess:
                    // The quantity never goes below 1.
                    if (currentValue > 1) currentValue--;
                    txtNCoperti.setText(String.valueOf(currentValue));
                    break;
                case R.id.btPlus:
                    currentValue++;
                    txtNCoperti.setText(String.valueOf(currentValue));
                    break;
                case R.id.editAnnulla:
                    dismiss();
                    break;
                case R.id.editSeleziona:
                    // Changes the caller's object directly; nothing is copied back afterwards.
                    variante.setQty(currentValue);
                    dismiss();
                    break;

                case R.id.btDelete:
                    // The dialog closes only after a yes; choosing cancel just closes the
                    // confirmation.
                    ConfirmDialog confDialog = new ConfirmDialog(getMContext(), R.string.warning, R.string.deleteVarPersonalizzata);
                    confDialog.setPositiveButton(R.string.yesDelete, v1 -> {
                                deleted = true;
                                dismiss();
                            }
                    );
                    confDialog.setNegativeButton(R.string.cancel, null);
                    confDialog.show();
                    break;
            }
        };

        btnMinus.setOnClickListener(listener);
        btnPlus.setOnClickListener(listener);
        btnApplica.setOnClickListener(listener);
        btnAnnulla.setOnClickListener(listener);
        btDelete.setOnClickListener(listener);

        if (!variante.isPersonalizzata())
            llDeletePersonalizzata.setVisibility(View.GONE);

        // An unchecked variant cannot have a quantity applied; only cancel, and delete for custom
        // variants, remain.
        if (!variante.isChecked()) {
            llQtaVar.setVisibility(View.GONE);
            btnApplica.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindView() {
        btnAnnulla = findViewById(R.id.editAnnulla);
        btnApplica = findViewById(R.id.editSeleziona);
        btnMinus = findViewById(R.id.btLess);
        btnPlus = findViewById(R.id.btPlus);
        txtNCoperti = findViewById(R.id.txtNConto);
        btDelete = findViewById(R.id.btDelete);
        llQtaVar = findViewById(R.id.llQtaVar);
        llDeletePersonalizzata = findViewById(R.id.llDeletePersonalizzata);
    }

    public boolean isDeleted() {
        return deleted;
    }
}
