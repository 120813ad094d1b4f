/*
 * Collects and validates one customer delivery destination in a dialog. It either edits a
 * Destinazione passed in, changing it in place, or builds a new one. onCreate wires both buttons
 * to clickHandler and fills the form. Apply runs applyHandler, which checks the fields, the
 * uniqueness of the description and the single-default rule against the destinazioni list, then
 * dismisses. Afterwards the caller reads getDest: the edited or new object, or null when a
 * new-entry dialog was closed without applying.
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
import it.brasabex.mobipos.models.customer.Destinazione;
import it.brasabex.mobipos.utils.MessageException;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class NewOrEditDestinazioneDialog extends BasicDialog {

    private final Context mContext;
    /**
     * Null means create mode. It stays null unless applyHandler succeeds, and hasDescrizione and
     * hasPredefinito use it to tell the two modes apart.
     */
    private Destinazione dest;
    /**
     * Existing destinations, only read here for the duplicate-description and default checks.
     */
    private final ArrayList<Destinazione> destinazioni;

    private EditText editDescrizione, editIndirizzo, editCap, editCity, editProvincia;
    private SpinnerView spinnerPredefinito;
    private ImageButton close, apply;
    private TextView txtTitle;

    /**
     * Routes both buttons by view id; close dismisses without touching dest, so a new-entry dialog
     * then leaves getDest returning null.
     */
    final View.OnClickListener clickHandler = (View view) -> {
        switch (view.getId()) {
            case R.id.apply:
                applyHandler();
                break;
            case R.id.close:
                dismiss();
                break;
        }
    };

    public Destinazione getDest() {
        return dest;
    }

    /**
     * In edit mode dest is updated in place on apply, so a caller holding the same reference sees
     * the new values.
     */
    public NewOrEditDestinazioneDialog(Context context, Destinazione dest, ArrayList<Destinazione> destinazioni) {
        super(context);
        this.mContext = context;
        this.dest = dest;
        this.destinazioni = destinazioni;
    }

    public NewOrEditDestinazioneDialog(Context context, ArrayList<Destinazione> destinazioni) {
        this(context, null, destinazioni);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The widget fields assigned in bindView must be set by the time this returns, since the
        // following lines use them.
        super.onCreate(savedInstanceState, R.layout.dialog_destinazione);

        close.setOnClickListener(clickHandler);
        apply.setOnClickListener(clickHandler);
        populateDest();
    }

    private void populateDest() {
        if (dest != null) {
            editDescrizione.setText(dest.getDescrizione());
            editIndirizzo.setText(dest.getIndirizzo());
            editCap.setText(dest.getCap());
            editCity.setText(dest.getCitta());
            editProvincia.setText(dest.getProvincia());
            // Spinner position 1 stands for a default entry and 0 for a non-default one, the same
            // mapping applyHandler reads back.
            spinnerPredefinito.setSelection(dest.isPredefinito() ? 1 : 0);
            txtTitle.setText(R.string.gestDestinazioneEdit);
        } else {
            // a new destination becomes the default one if none is set yet
            spinnerPredefinito.setSelection(!hasPredefinito() ? 1 : 0);
        }
    }

    /**
     * Fields are checked in order, and the first failure throws a MessageException that is shown
     * as a warning while the dialog stays open. For example, an empty CAP reports only the CAP
     * message even when the city is empty too.
     */
    private void applyHandler() {
        try {
            String descrizione = editDescrizione.getText().toString();
            String adress = editIndirizzo.getText().toString();
            String cap = editCap.getText().toString();
            String city = editCity.getText().toString();
            String provincia = editProvincia.getText().toString();
            boolean predefinito = spinnerPredefinito.getSelectedItemPosition() == 1;

            if (StringUtils.isEmpty(descrizione))
                throw new MessageException(getString(R.string.insertRagioneSocialValid), DialogType.WARNING);

            if (StringUtils.isEmpty(adress))
                throw new MessageException(getString(R.string.insertAdressValid), DialogType.WARNING);

            if (StringUtils.isEmpty(cap))
                throw new MessageException(getString(R.string.insertCapValid), DialogType.WARNING);

            if (StringUtils.isEmpty(city))
                throw new MessageException(getString(R.string.insertCityValid), DialogType.WARNING);

            if (StringUtils.isEmpty(provincia))
                throw new MessageException(getString(R.string.insertProvinciaValid), DialogType.WARNING);

            // These checks run before dest is changed, so hasDescrizione and hasPredefinito still
            // compare against the entry's old description and default flag.
            if (hasDescrizione(descrizione))
                throw new MessageException(getString(R.string.alredyInsertRagioneDest), DialogType.WARNING);

            // Only choosing default is checked, and clearing it is always accepted. Editing the
            // current default passes because hasPredefinito then returns false, while making a
            // second entry default is refused.
            if (predefinito && hasPredefinito())
                throw new MessageException(getString(R.string.alredyExistPredefinitoDestinazione), DialogType.WARNING);

            if (dest != null) {
                dest.setDescrizione(descrizione);
                dest.setIndirizzo(adress);
                dest.setCap(cap);
                dest.setCitta(city);
                dest.setProvincia(provincia);
                dest.setPredefinito(predefinito);
            } else {
                dest = new Destinazione(0, predefinito, descrizione, adress, cap, provincia, city, "");
            }
            // Reached only when every check passed, so getDest now returns the saved values.
            dismiss();
        } catch (MessageException e) {
            MessageController.generateMessage(mContext, e.getDialogType(), e.getMessage());
        } catch (Exception e) {
            // Any other failure is reported as an error with its message inserted into the
            // errorExceptionMsg text, and the dialog stays open.
            MessageController.generateMessage(mContext, DialogType.ERROR, getString(R.string.errorExceptionMsg, e.getMessage()));
        }
    }

    @Override
    protected void bindView() {
        txtTitle = findViewById(R.id.title);
        editDescrizione = findViewById(R.id.editRagSociale);
        editIndirizzo = findViewById(R.id.editAdress);
        editCap = findViewById(R.id.editCap);
        editCity = findViewById(R.id.editCity);
        editProvincia = findViewById(R.id.editProvincia);
        spinnerPredefinito = findViewById(R.id.spinnerPredefinito);

        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
    }

    /**
     * Matches descriptions case-insensitively. In edit mode, entries whose description equals the
     * edited one's current description are skipped. So renaming "Sede" to "SEDE" is not flagged as
     * a duplicate of itself.
     */
    private boolean hasDescrizione(String descrizione) {
        if (dest != null)
            return destinazioni
                    .stream()
                    .anyMatch(destinazione -> destinazione.getDescrizione().equalsIgnoreCase(descrizione) &&
                    !destinazione.getDescrizione().equalsIgnoreCase(dest.getDescrizione()));
        else
            return destinazioni
                    .stream()
                    .anyMatch(destinazione -> destinazione.getDescrizione().equalsIgnoreCase(descrizione));
    }

    /**
     * In edit mode this returns false whenever the edited entry is already the default, so it can
     * keep that flag. Otherwise it is true if any listed entry is default, which also picks the
     * spinner's initial position for a new entry.
     */
    private boolean hasPredefinito() {
        if (dest != null)
            return destinazioni
                    .stream()
                    .anyMatch(destinazione -> destinazione.isPredefinito() && !dest.isPredefinito());
        else
            return destinazioni
                    .stream()
                    .anyMatch(Destinazione::isPredefinito);
    }

}
