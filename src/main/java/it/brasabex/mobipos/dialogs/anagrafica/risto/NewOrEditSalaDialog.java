/*
 * Shows a form to create or edit a Sala, with its description, cover charge (coperto), price list
 * (listino) and whether the cover charge is mandatory. onCreate loads the price lists from
 * DBHandler into the spinner and preselects the one matching the room. For an existing room it
 * also pre-fills the fields. Apply checks the input, writes the values into the same Sala object
 * passed to the constructor and dismisses. Close sets that reference to null, so after dismissal
 * the caller reads getSelectedSala and treats null as cancelled.
 */
package it.brasabex.mobipos.dialogs.anagrafica.risto;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import it.brasabex.guielementlibrary.EditDecimalText;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.utils.MessageException;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Classe NewOrEditSalaDialog
 * <p>
 * Dialog per la visualizzazione, modifica e creazione di una sala
 */

public class NewOrEditSalaDialog extends BasicDialog {

    private final Context mContext;
    private final DBHandler dbHandler;
    /**
     * Result of the dialog: the caller's Sala, changed in place on apply, or null after close.
     */
    private Sala selectedSala;
    /**
     * Kept in the same order as the spinner entries, so a spinner position indexes this list
     * directly.
     */
    private ArrayList<Listino> listini;

    private EditText editDescrizione;
    private EditDecimalText editCoperto;
    private ImageButton apply, close;
    private SpinnerView listino;
    private SpinnerView spinnerCopertoObbligatorio;
    private TextView t1;

    public NewOrEditSalaDialog(Context context, Sala sala) {
        super(context);
        mContext = context;
        this.selectedSala = sala;
        dbHandler = DBHandler.getInstance(context);
    }

    /**
     * Metodo che viene chiamato al momento della creazione del dialog<br><br>
     * Assegna i valori di default ai campi e lega listeners ai pulsanti del dialog
     * {@link View.OnClickListener}
     *
     * @param savedInstanceState bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_new_sala);

        // The room's current listino id is passed to the query that builds the price list choices.
        listini = dbHandler.getListini(selectedSala.getIdListino());
        ArrayList<String> descriptions = new ArrayList<>();
        // indexDefaultList stays 0 when no price list matches the room, so the first entry is
        // shown. Example: list ids 3, 5, 7 and a room with listino 5 give index 1.
        int indexDefaultList = 0, index = 0;
        for (Listino listino : listini) {
            descriptions.add(listino.getDescrizione());
            if (selectedSala != null && listino.getId() == selectedSala.getIdListino())
                indexDefaultList = index;
            index++;
        }

        listino.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each time a price list is chosen, the cover field takes that list's number of
                // decimals. Position i is valid here because descriptions were added in listini
                // order.
                editCoperto.setMaxDecimali(listini.get(i).getDecimali());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        listino.setAdapter(new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, descriptions));
        // The adapter must be set before setSelection, or there would be no entry to select.
        listino.setSelection(indexDefaultList);

        if (selectedSala != null) {
            t1.setText(R.string.gestSaleEdit);

            // With no price lists, the spinner has no valid position, so indexing listini would
            // fail.
            if (!listini.isEmpty())
                editCoperto.setMaxDecimali(listini.get(listino.getSelectedItemPosition()).getDecimali());

            editDescrizione.setText(selectedSala.getDescrizione());
            if (!listini.isEmpty())
                editCoperto.setText(Utils.customDecimalFormat(selectedSala.getCoperto(), listini.get(listino.getSelectedItemPosition()).getDecimali()));
            spinnerCopertoObbligatorio.setSelection(selectedSala.getCopertoObbligatorio() ? 1 : 0);
        }

        View.OnClickListener event = view -> {
            switch (view.getId()) {
                case R.id.apply:
                    try {
                        // Checks run in order: description, cover charge, then price list. The
                        // first failure is thrown as a MessageException, shown as a message, and
                        // the dialog stays open.
                        if (editDescrizione.getText().toString().trim().isEmpty())
                            throw new MessageException(mContext.getString(R.string.insertDescSalaValid), DialogType.INFO);
                        if (editCoperto.getText().toString().trim().isEmpty())
                            throw new MessageException(mContext.getString(R.string.insertCopertoSalaValid), DialogType.INFO);
                        if (listini.isEmpty())
                            throw new MessageException(mContext.getString(R.string.insertListinoValid), DialogType.INFO);
                        // The description is stored upper-cased with the device's default locale.
                        selectedSala.setDescrizione(editDescrizione.getText().toString().toUpperCase(Locale.getDefault()));
                        selectedSala.setCoperto(Utils.zeroIfNullOrEmpty(editCoperto.getText().toString()));
                        // The id is taken from the list entry at the spinner's current position,
                        // not from the value loaded at start.
                        selectedSala.setIdListino(listini.get(listino.getSelectedItemPosition()).getId());
                        selectedSala.setCopertoObbligatorio(spinnerCopertoObbligatorio.getSelectedItemPosition());
                        dismiss();
                    } catch (MessageException me) {
                        MessageController.generateMessage(mContext, me.getDialogType(), mContext.getString(R.string.warning), me.getMessage());
                    } catch (Exception ignored) {
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
                    }
                    break;
                case R.id.close:
                    // Null tells the caller that the dialog was cancelled.
                    selectedSala = null;
                    dismiss();
                    break;
            }
        };

        apply.setOnClickListener(event);
        close.setOnClickListener(event);
    }

    /**
     * Metodo che restituisce la sala inserita
     *
     * @return Sala {@link Sala}  inserita
     */
    public Sala getSelectedSala() {
        return selectedSala;
    }

    /**
     * Collega gli oggetti grafici ai valori
     */
    @Override
    protected void bindView() {
        // Fills the widget fields from the layout; onCreate uses them right after super.onCreate
        // with the layout.
        editDescrizione = findViewById(R.id.descrizione);
        editCoperto = findViewById(R.id.coperto);
        listino = findViewById(R.id.listino);
        spinnerCopertoObbligatorio = findViewById(R.id.spinnerCopertoObbligatorio);
        t1 = findViewById(R.id.t1);

        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
    }
}
