/*
 * Collects a description, a quantity and a VAT rate for a generic sale line, and gives the result
 * back to the caller through getVenditaVoceGenerica and isDismiss once the dialog closes. The
 * starting line is either the caller's own object or the one stored under the VOCE_GENERICA
 * preference. reloadVoce fills the VAT spinner in the same order as the aliquote list, so a
 * spinner position can index that list directly. Confirming validates the input and updates or
 * creates the line. It then asks the database to insert the description if needed, and on success
 * may store its name as the new default before the dialog closes.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.anagrafica.risto.NewOrEditVoceGenericaDialog;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.AliquotaIva;
import it.brasabex.mobipos.models.vendite.VenditaVoceGenerica;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class RaggruppaVenditaVoceGenericaDialog extends BasicDialog {
    private final DBHandler dbHandler;
    /**
     * When true, onCreate hides the quantity row, the save checkbox and the list button.
     */
    private final boolean onlyAdd;
    private ImageButton close, btList;
    private ImageButton check;
    private EditText editQta;
    private CheckBox save;
    private EditText editDicitura;
    private ArrayList<AliquotaIva> aliquote;
    private SpinnerView spinnerAliquote;
    private LinearLayout llQty;
    /**
     * Set only by the close button, so the caller can tell a cancel apart from a confirm.
     */
    private boolean dismiss;
    /**
     * Result read by the caller; null after cancelling or after a failed insert.
     */
    private VenditaVoceGenerica venditaVoceGenerica;

    public RaggruppaVenditaVoceGenericaDialog(Context context) {
        super(context);
        dbHandler = DBHandler.getInstance(context);
        onlyAdd = false;
        // With no saved preference the lookup gets an empty string; what the database returns for
        // it decides whether fields start filled.
        String sVoceGenerica = (String) Utils.LoadPreferences("VOCE_GENERICA", context, "string", "");
        venditaVoceGenerica = dbHandler.getVoceGenerica(sVoceGenerica);
    }

    public RaggruppaVenditaVoceGenericaDialog(Context context, VenditaVoceGenerica voceGenerica, boolean onlyAdd) {
        super(context);
        this.onlyAdd = onlyAdd;
        dbHandler = DBHandler.getInstance(context);
        this.venditaVoceGenerica = voceGenerica;
    }

    @Override
    protected void bindView() {
        close = findViewById(R.id.close);
        check = findViewById(R.id.check);
        btList = findViewById(R.id.btList);
        spinnerAliquote = findViewById(R.id.spinnerAliquote);
        editDicitura = findViewById(R.id.editVoceGenerica);
        editQta = findViewById(R.id.editQta);
        save = findViewById(R.id.save);
        llQty = findViewById(R.id.llQty);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_raggruppa_vendita_voce_generica);

        // Must be loaded before reloadVoce and the confirm handler, which both index into this
        // list.
        aliquote = dbHandler.getAliquote();

        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.btList:
                    // After the picker closes, a chosen entry replaces the current line and
                    // reloadVoce refreshes the description and VAT selection; with no choice
                    // nothing changes.
                    NewOrEditVoceGenericaDialog newOrEditVoceGenericaDialog = new NewOrEditVoceGenericaDialog(getMContext(), null);
                    newOrEditVoceGenericaDialog.setOnDismissListener(dialog -> {
                        if (newOrEditVoceGenericaDialog.getSelected() != null) {
                            venditaVoceGenerica = newOrEditVoceGenericaDialog.getSelected();
                            reloadVoce();
                        }
                    });
                    newOrEditVoceGenericaDialog.show();
                    break;
                case R.id.close:
                    dismiss = true;
                    venditaVoceGenerica = null;
                    dismiss();
                    break;
                case R.id.check:
                    // Empty text becomes 0, which the check below rejects.
                    int qta = Utils.zeroIfNullOrEmptyToInt(editQta.getText().toString().trim());
                    // The regex drops every #, & and @, so "Bar&Co" ends as "BarCo" if the earlier
                    // helpers leave it unchanged.
                    String dicitura = Utils.fixStringAndAccents(StringUtils.capitalize(editDicitura.getText().toString().trim())).replaceAll("[#&@]", "");
                    // Checks run in this order and the first failure shows a message and keeps the
                    // dialog open.
                    if (dicitura.isEmpty()) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.insertDicitura);
                        return;
                    }
                    if (qta == 0) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.selectQtaValid);
                        return;
                    }
                    if (aliquote.isEmpty()) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.selectIvaValid);
                        return;
                    }
                    // An existing line is changed in place, so an object passed to the constructor
                    // is modified too.
                    if (venditaVoceGenerica == null)
                        venditaVoceGenerica = new VenditaVoceGenerica(dicitura, aliquote.get(spinnerAliquote.getSelectedItemPosition()), qta);
                    else {
                        venditaVoceGenerica.setQta(qta);
                        venditaVoceGenerica.setVoceGenerica(dicitura);
                        venditaVoceGenerica.setAliquotaIva(aliquote.get(spinnerAliquote.getSelectedItemPosition()));
                    }

                    //Insert voce generica if not exists
                    if (dbHandler.checkIsertVoceGenerica(venditaVoceGenerica)) {
                        //Salvo scelta
                        if (save.isChecked())
                            Utils.SavePreference("VOCE_GENERICA", venditaVoceGenerica.getVoceGenerica(), getMContext());
                    } else {
                        // On failure the result is cleared, so the caller gets null even though
                        // the dialog still closes.
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.warning, R.string.genericInsertError);
                        venditaVoceGenerica = null;
                    }
                // The confirm case has no break, so execution reaches here and the dialog closes
                // after every insert attempt.
                default:
                    dismiss();
            }
        };

        //Azioni conferma, chiudi e lista
        close.setOnClickListener(listener);
        check.setOnClickListener(listener);
        btList.setOnClickListener(listener);

        if (onlyAdd) {
            llQty.setVisibility(View.GONE);
            save.setVisibility(View.GONE);
            btList.setVisibility(View.GONE);
        }

        // Fills the spinner on the first show and preselects the stored line's VAT rate.
        reloadVoce();
    }

    private void reloadVoce() {
        ArrayList<String> strings = new ArrayList<>();
        int last = 0, i = 0;
        for (AliquotaIva iva : aliquote) {
            strings.add(iva.getDescrizione());
            // Picks the spinner index whose id matches the line's rate; with ids 1, 4, 7 and rate
            // id 4, last becomes 1. With no match it stays 0, and with several matches the last
            // one wins.
            if (venditaVoceGenerica != null && iva.getId() == venditaVoceGenerica.getAliquotaIva().getId())
                last = i;
            i++;
        }

        if (venditaVoceGenerica != null)
            editDicitura.setText(venditaVoceGenerica.getVoceGenerica());

        spinnerAliquote.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.simple_spinner_item, strings));
        // The adapter holds the descriptions in aliquote order, so this index also points into
        // aliquote.
        spinnerAliquote.setSelection(last);
    }

    public VenditaVoceGenerica getVenditaVoceGenerica() {
        return venditaVoceGenerica;
    }

    public boolean isDismiss() {
        return dismiss;
    }
}
