/*
 * Shows a dialog that creates a new Causale record or edits an existing one, depending on which
 * constructor is used. onCreate loads the layout, fills the fields in edit mode, and wires one
 * click listener to the confirm and close buttons. It also wires a type spinner whose positions
 * map to the codes PRL, VRS and FND through getPosCausale and getCausaleByPos. Confirm checks the
 * description, rejects duplicates found in the database, saves, and records the outcome in
 * created, which the caller reads through isCreated after the dialog is dismissed.
 */
package it.brasabex.mobipos.dialogs.anagrafica;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.guielementlibrary.SwitchView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.Causale;
import it.brasabex.mobipos.utils.MessageException;

import java.util.Locale;

public class NewCausaleDialog extends BasicDialog {

    private ImageButton btConfirm;
    private SwitchView swtPagaPrelievo;
    private ImageButton btClose;
    private SpinnerView spinTipCasuale;
    private EditText edtCausale;
    private TextView lbTitleEdit;

    private final DBHandler dbHandler;
    private final Causale causale;
    /**
     * Type code used only to preselect the spinner; in edit mode it is taken from the existing
     * Causale.
     */
    private final String tipoCausale;

    private boolean created;

    /**
     * New-record mode: causale stays null, and onCreate and the save path use that to tell a new
     * record from an edit.
     */
    public NewCausaleDialog(Context mContext, String tipoCausale) {
        super(mContext);
        this.tipoCausale = tipoCausale;
        this.causale = null;
        this.dbHandler = DBHandler.getInstance(mContext);
    }

    public NewCausaleDialog(Context mContext, Causale newCausale) {
        super(mContext);
        this.causale = newCausale;
        this.tipoCausale = newCausale.getType();
        this.dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_new_causale);
        // Edit mode disables the type spinner, so the saved type stays the one preselected from
        // the existing record.
        if (causale != null) {
            lbTitleEdit.setText(R.string.editCauasale);
            spinTipCasuale.setEnabled(false);
            edtCausale.setText(causale.getDescrizione());
            swtPagaPrelievo.setChecked(causale.isPagaPrelievo());
        }
        View.OnClickListener clickListener = view -> {
            // Reset on every click, so isCreated reflects only the latest press; pressing close
            // after a failed save leaves it false.
            created = false;
            switch (view.getId()) {
                case R.id.btCheck:
                    try {
                        // The text is trimmed and uppercased with the default locale before the
                        // empty check, so input of only spaces is rejected.
                        String descReason = edtCausale.getText().toString().trim().toUpperCase(Locale.getDefault());
                        if (descReason.isEmpty())
                            throw new MessageException(getContext().getString(R.string.errorDescReason), DialogType.WARNING);
                        String tipo = getCausaleByPos();
                        // Id 0L marks a new record, while edit mode reuses the existing id so
                        // newOrUpdateCausale updates that row; the switch is stored as 1 or 0.
                        Causale causale = new Causale(this.causale != null ? this.causale.getId() : 0L, tipo, descReason, this.swtPagaPrelievo.isChecked() ? 1 : 0);
                        if (dbHandler.existsCausale(causale))
                            throw new MessageException(getContext().getString(R.string.reasonAlreadyPresent), DialogType.WARNING);
                        boolean result = dbHandler.newOrUpdateCausale(causale);
                        if(!result) {
                            throw new MessageException(getContext().getString(R.string.generic_error), DialogType.WARNING);
                        } else {
                            created = true;
                        }
                    } catch (MessageException e) {
                        MessageController.generateMessage(getContext(), e.getDialogType(), e.getMessage());
                        return;
                    }
                // A successful save has no break, so control falls through to here and the dialog
                // is dismissed.
                case R.id.btClose:
                    dismiss();
                    break;
            }
        };
        spinTipCasuale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only position 0 (PRL) keeps the switch; for VRS or FND it is hidden and
                // unchecked, so those types are always saved with 0.
                swtPagaPrelievo.setVisibility((i == 0 ? View.VISIBLE : View.GONE));
                if (i != 0) {
                    swtPagaPrelievo.setChecked(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        btConfirm.setOnClickListener(clickListener);
        btClose.setOnClickListener(clickListener);
        // The listener is registered before this call, so the switch visibility follows the
        // preselected type.
        spinTipCasuale.setSelection(getPosCausale());
    }

    /**
     * Maps the type code to its spinner position, with PRL and any unknown code giving 0.
     * tipoCausale must be non-null, because a switch on a null String throws NullPointerException.
     */
    private int getPosCausale() {
        switch (tipoCausale) {
            case "VRS":
                return 1;
            case "FND":
                return 2;
            case "PRL":
            default:
                return 0;
        }
    }

    @Override
    protected void bindView() {
        this.btConfirm = ((ImageButton) findViewById(R.id.btCheck));
        this.swtPagaPrelievo = ((SwitchView) findViewById(R.id.swtPagaPrelievo));
        this.btClose = ((ImageButton) findViewById(R.id.btClose));
        this.spinTipCasuale = ((SpinnerView) findViewById(R.id.spinTipCasuale));
        this.lbTitleEdit = ((TextView) findViewById(R.id.lbTitleEdit));
        this.edtCausale = ((EditText) findViewById(R.id.edtCausale));
    }

    /**
     * Inverse of getPosCausale; any other position, such as the one reported when nothing is
     * selected, falls back to PRL.
     */
    private String getCausaleByPos() {
        switch (spinTipCasuale.getSelectedItemPosition()) {
            case 0:
                return "PRL";
            case 1:
                return "VRS";
            case 2:
                return "FND";
            default:
                return "PRL";
        }
    }

    public boolean isCreated() {
        return created;
    }

}
