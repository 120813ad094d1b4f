/*
 * Collects and validates an administrative reference in a dialog: a description plus a code of at
 * most 20 characters. It edits a passed RiferimentoAmministrativo in place or creates a new one.
 * The apply button upper-cases both texts with the default locale. applyHandler then runs them
 * through Utils.fixFileName, writes them back into the form and checks them against the
 * riferimenti list for emptiness, length, duplicate description, duplicate code and a second
 * default. On success it dismisses, and getRiferimentoAmministrativo stays null when a new-entry
 * dialog is closed without applying.
 */
package it.brasabex.mobipos.dialogs.anagrafica.customer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.customer.RiferimentoAmministrativo;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class NewOrEditRiferimentoAmministrativoDialog extends BasicDialog {

    private final Context mContext;
    /**
     * Null means create mode. hasDescrizione, hasRiferimento and hasPredefinito read it to decide
     * whether the edited entry's own values are exempt.
     */
    private RiferimentoAmministrativo riferimento;
    private final ArrayList<RiferimentoAmministrativo> riferimenti;

    private EditText editDescrizione, editRiferimento;
    private SpinnerView spinnerPredefinito;
    private ImageButton close, apply;
    private TextView txtTitle;

    final View.OnClickListener clickHandler = (View view) -> {
        switch (view.getId()) {
            case R.id.apply:
                // Text is upper-cased before applyHandler, so stored values and duplicate checks
                // use the same case; spinner position 1 means default.
                applyHandler(editDescrizione.getText().toString().toUpperCase(Locale.getDefault()),
                        editRiferimento.getText().toString().toUpperCase(Locale.getDefault()), spinnerPredefinito.getSelectedItemPosition() == 1);
                break;
            case R.id.close:
                dismiss();
                break;
        }
    };

    public RiferimentoAmministrativo getRiferimentoAmministrativo() {
        return riferimento;
    }

    /**
     * In edit mode the passed object is updated in place on apply, so a caller holding the same
     * reference sees the new values.
     */
    public NewOrEditRiferimentoAmministrativoDialog(Context context, RiferimentoAmministrativo riferimento, ArrayList<RiferimentoAmministrativo> riferimenti) {
        super(context);
        this.mContext = context;
        this.riferimento = riferimento;
        this.riferimenti = riferimenti;
    }

    public NewOrEditRiferimentoAmministrativoDialog(Context context, ArrayList<RiferimentoAmministrativo> riferimenti) {
        this(context, null, riferimenti);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The widget fields assigned in bindView must be set by the time this returns, since the
        // following lines use them.
        super.onCreate(savedInstanceState, R.layout.dialog_riferimento_amministrativo);

        close.setOnClickListener(clickHandler);
        apply.setOnClickListener(clickHandler);
        populatesRiferimento();
    }

    private void populatesRiferimento() {
        if (riferimento != null) {
            editDescrizione.setText(riferimento.getDescrizione());
            editRiferimento.setText(riferimento.getRiferimento());
            spinnerPredefinito.setSelection(riferimento.isPredefinito() ? 1 : 0);
            txtTitle.setText(R.string.gestRifAmministrativoEdit);
        } else {
            // a new reference becomes the default one if none is set yet
            spinnerPredefinito.setSelection(!hasPredefinito() ? 1 : 0);
        }
    }

    /**
     * The parameters shadow the field of the same name, so the model object is reached as
     * this.riferimento. Validation is an else-if chain: only the first failing rule shows a
     * warning, and the dialog stays open. For example, a 21-character code is refused even when it
     * is not duplicated.
     */
    private void applyHandler(String descrizione, String riferimento, boolean predefinito) {
        descrizione = Utils.fixFileName(descrizione);
        riferimento = Utils.fixFileName(riferimento);

        // Writing the normalized text back shows the user what will be saved, even when a warning
        // keeps the dialog open.
        editDescrizione.setText(descrizione);
        editRiferimento.setText(riferimento);

        if (StringUtils.isEmpty(descrizione)) {
            MessageController.generateMessage(mContext, DialogType.WARNING, R.string.insertDescRifAmministrativoValid);
        } else if (StringUtils.isEmpty(riferimento) || riferimento.length() > 20) {
            MessageController.generateMessage(mContext, DialogType.WARNING, R.string.insertRifAmministrativoValid);
        } else if (hasDescrizione(descrizione)) {
            MessageController.generateMessage(mContext, DialogType.WARNING, R.string.alredyInsertDescRifAmministrati);
        } else if (hasRiferimento(riferimento)) {
            MessageController.generateMessage(mContext, DialogType.WARNING, R.string.alredyInsertRifAmministrativ);
        } else if (predefinito && hasPredefinito()) {
            MessageController.generateMessage(mContext, DialogType.WARNING, R.string.alredyExistPredefinitoRifAmministrati);
        } else {
            // Edit mode updates the caller's object; create mode builds a new one that
            // getRiferimentoAmministrativo then returns.
            if (this.riferimento != null) {
                this.riferimento.setDescrizione(descrizione);
                this.riferimento.setRiferimento(riferimento);
                this.riferimento.setPredefinito(predefinito);
            } else {
                this.riferimento = new RiferimentoAmministrativo(descrizione, riferimento, predefinito);
            }
            dismiss();
        }
    }

    @Override
    protected void bindView() {
        txtTitle = findViewById(R.id.title);
        editDescrizione = findViewById(R.id.editDescrizione);
        editRiferimento = findViewById(R.id.editRiferimentoAmministrativo);
        spinnerPredefinito = findViewById(R.id.spinnerPredefinito);

        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
    }

    /**
     * No parameter shadows the field here, so riferimento in the lambda is the edited entry.
     * Matches are case-insensitive, and in edit mode entries carrying the entry's current
     * description are skipped.
     */
    private boolean hasDescrizione(String descrizione) {
        if (riferimento != null)
            return riferimenti
                    .stream()
                    .anyMatch(amministrativo -> amministrativo.getDescrizione().equalsIgnoreCase(descrizione) &&
                            !amministrativo.getDescrizione().equalsIgnoreCase(riferimento.getDescrizione()));
        else
            return riferimenti
                    .stream()
                    .anyMatch(amministrativo -> amministrativo.getDescrizione().equalsIgnoreCase(descrizione));
    }

    /**
     * The parameter hides the field, hence this.riferimento for the edited entry. For example,
     * editing code AB1 and keeping AB1 is not a duplicate, while changing it to XY2, held by
     * another entry, is.
     */
    private boolean hasRiferimento(String riferimento) {
        if (this.riferimento != null)
            return riferimenti
                    .stream()
                    .anyMatch(amministrativo -> amministrativo.getRiferimento().equalsIgnoreCase(riferimento) &&
                            !amministrativo.getRiferimento().equalsIgnoreCase(this.riferimento.getRiferimento()));
        else
            return riferimenti
                    .stream()
                    .anyMatch(amministrativo -> amministrativo.getRiferimento().equalsIgnoreCase(riferimento));
    }

    /**
     * In edit mode this is false whenever the edited entry is already default, letting it keep the
     * flag. In create mode it is true if any entry is default, which also sets the spinner's
     * initial position.
     */
    private boolean hasPredefinito() {
        if (riferimento != null)
            return riferimenti
                    .stream()
                    .anyMatch(amministrativo -> amministrativo.isPredefinito() && !riferimento.isPredefinito());
        else
            return riferimenti
                    .stream()
                    .anyMatch(RiferimentoAmministrativo::isPredefinito);
    }

}
