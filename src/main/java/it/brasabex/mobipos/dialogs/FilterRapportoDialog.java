/*
 * Lets the user edit a financial-report filter in place. onCreate fills the cashier, waiter and
 * room spinners and two time pickers from the current FilterRapportoFinanziario. The confirm
 * button writes the chosen ids, times and movement type back into that same object, then closes
 * the dialog. Each spinner list starts with an "all" entry, so position 0 means no restriction and
 * each selected position indexes straight back into the list it was built from. Restaurant mode,
 * read from the activation object, decides whether waiters, rooms and the cashier/waiter radio
 * group are offered.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.FilterRapportoFinanziario;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.users.Cameriere;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class FilterRapportoDialog extends BasicDialog {
    private final Cassiere cassiere;
    /**
     * Mutated in place by the confirm button; the dialog returns nothing else.
     */
    private final FilterRapportoFinanziario filterRapportoFinanziario;
    private final DBHandler dbHandler;
    /**
     * Activation state: its restaurant-module flag and point-of-sale id decide which controls
     * appear and which rooms are loaded.
     */
    private final ActivationObject ao;
    private SpinnerView spinnerCassieri, spnTipoMov;
    private SpinnerView spinnerCamerieri;
    private ImageButton btClose;
    private Button btConferma;
    private DataTimePicker dataDalOra, dataAlOra;
    private TextView txtCassieri;
    private RadioGroup rdGroupoTipo;
    private SpinnerView spinnerSala;
    private LinearLayout llSalaSearch, llTipoMovSearch;

    public FilterRapportoDialog(Context context, Cassiere cassiere, FilterRapportoFinanziario filterRapportoFinanziario) {
        super(context);
        this.cassiere = cassiere;
        this.filterRapportoFinanziario = filterRapportoFinanziario;
        this.dbHandler = DBHandler.getInstance(context);
        this.ao = MobiPOSApplication.getAo(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Widget fields such as txtCassieri are only assigned in bindView, so they must be bound
        // by the time this call returns, before the lines below use them.
        super.onCreate(savedInstanceState, R.layout.dialog_filter_rapporto_f);
        // May be null; the list is then skipped, the cashier spinner stays empty and
        // positionSelect stays 0.
        ArrayList<Cassiere> cassieri = dbHandler.getCassieri(null);
        ArrayAdapter<String> cassieriAdapter;
        ArrayList<String> cassieriList = new ArrayList<>();

        ArrayList<Cameriere> camerieri;
        ArrayAdapter<String> cameriereAdapter;
        ArrayList<String> cameriereList = new ArrayList<>();

        ArrayList<Sala> sale;
        ArrayAdapter<String> salaAdapter;
        ArrayList<String> listSale = new ArrayList<>();

        // Holds the index of the entry whose id matches the stored filter, which is then passed to
        // each spinner's setSelection.
        int positionSelect = 0;
        if (ao.isModuloRistorazione()) {
            camerieri = dbHandler.getCamerieri();
            // Rooms are read for this point of sale and this cashier.
            sale = dbHandler.getAllSale(ao.getIdPuntoVendita(), cassiere);
            txtCassieri.setVisibility(View.GONE);
        } else {
            // Outside restaurant mode the waiter and room lists start empty, so their spinners
            // hold only the fixed entries added below. Only the cashier selector and its label are
            // shown.
            camerieri = new ArrayList<>();
            sale = new ArrayList<>();
            llSalaSearch.setVisibility(View.GONE);
            txtCassieri.setText(R.string.selectoperator);
            rdGroupoTipo.setVisibility(View.GONE);
            spinnerCassieri.setVisibility(View.VISIBLE);
            txtCassieri.setVisibility(View.VISIBLE);
        }
        if (cassieri != null) {
            // A placeholder with id 0 goes first, so position 0 means every cashier and position i
            // maps back to cassieri.get(i) in the confirm handler.
            cassieri.add(0, new Cassiere(0, getString(R.string.all)));
            //Aggiungo i cassieri allo spinner
            for (int i = 0; i < cassieri.size(); i++) {
                // If several ids matched, the last one would win; with no match the earlier value
                // is kept.
                if (filterRapportoFinanziario.getIdCassiere() == cassieri.get(i).getId()) {
                    positionSelect = i;
                }
                String name = cassieri.get(i).getNominativo();
                cassieriList.add(name);
            }
        }
        cassieriAdapter = new ArrayAdapter<>(getMContext(), R.layout.simple_spinner_item, cassieriList);
        spinnerCassieri.setAdapter(cassieriAdapter);
        spinnerCassieri.setSelection(positionSelect);

        // The waiter list also gets an "all" entry at position 0, keeping spinner positions and
        // list indexes aligned.
        camerieri.add(0, new Cameriere(getString(R.string.all)));
        for (int i = 0; i < camerieri.size(); i++) {
            if (filterRapportoFinanziario.getIdCameriere() == camerieri.get(i).getId()) {
                positionSelect = i;
            }
            cameriereList.add(camerieri.get(i).getNominativo());
        }
        cameriereAdapter = new ArrayAdapter<>(getMContext(), R.layout.simple_spinner_item, cameriereList);
        spinnerCamerieri.setAdapter(cameriereAdapter);
        spinnerCamerieri.setSelection(positionSelect);

        // Reset so that a room id with no match selects the "all" entry.
        positionSelect = 0;
        // Three fixed entries come before the database rooms: id 0 for all rooms, -1 for the
        // counter and -2 for take-away, so real rooms start at position 3. A filter with idSala
        // -2, for example, selects position 2.
        sale.add(0, new Sala(0, getString(R.string.all)));
        sale.add(1, new Sala(-1, getString(R.string.banco)));
        sale.add(2, new Sala(-2, getString(R.string.takeAway1)));
        for (int i = 0; i < sale.size(); i++) {
            if (filterRapportoFinanziario.getIdSala() == sale.get(i).getId()) {
                positionSelect = i;
            }
            listSale.add(sale.get(i).getDescrizione());
        }
        salaAdapter = new ArrayAdapter<>(getMContext(), R.layout.simple_spinner_item, listSale);
        spinnerSala.setAdapter(salaAdapter);
        spinnerSala.setSelection(positionSelect);

        dataAlOra.setData(filterRapportoFinanziario.getDataFine());
        dataDalOra.setData(filterRapportoFinanziario.getDataInizio());

        // Without the period permission on the cashier, both pickers show the stored times but
        // cannot be changed.
        if (!cassiere.getPeriodoRapportoFinanziario()) {
            dataAlOra.setEnabled(false);
            dataDalOra.setEnabled(false);
        }

        spinnerCassieri.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Picking a specific cashier puts the waiter spinner back on "all". Any callback
                // from that reset arrives with pos 0, which changes nothing, so the two listeners
                // do not keep resetting each other.
                if (pos > 0) {
                    spinnerCamerieri.setSelection(0, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerCamerieri.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The same rule the other way: a specific waiter clears the cashier choice.
                if (pos > 0) {
                    spinnerCassieri.setSelection(0, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        rdGroupoTipo.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            // Only one of the two spinners is visible at a time. The hidden one is returned to
            // "all", so its earlier choice is dropped on confirm.
            switch (checkedId) {
                case R.id.rdCamerieri:
                    spinnerCamerieri.setVisibility(View.VISIBLE);
                    spinnerCassieri.setVisibility(View.GONE);
                    spinnerCassieri.setSelection(0, true);
                    break;
                case R.id.rdCassieri:
                    spinnerCamerieri.setVisibility(View.GONE);
                    spinnerCamerieri.setSelection(0, true);
                    spinnerCassieri.setVisibility(View.VISIBLE);
                    break;
            }
        });

        // Checked after the listener above is set, so a change here also runs the show/reset
        // logic. A stored waiter id above 0 opens in waiter mode; anything else opens in cashier
        // mode.
        if (filterRapportoFinanziario.getIdCameriere() > 0) {
            rdGroupoTipo.check(R.id.rdCamerieri);
        } else {
            rdGroupoTipo.check(R.id.rdCassieri);
        }

        View.OnClickListener listener = view -> {
            try {
                switch (view.getId()) {
                    case R.id.btConferma:
                        Date dstart, dfine;
                        // The filter's date without time and the picker's time are joined with a
                        // space and parsed with a pattern without seconds, so only hour and minute
                        // come from this dialog. A parse failure reports the error and returns
                        // before the filter is changed.
                        try {
                            dstart = DateController.getInternationalPatterNoSec().parse(filterRapportoFinanziario.getTmpInizioNoOre() + " " + dataDalOra.getDataInternational());
                            dfine = DateController.getInternationalPatterNoSec().parse(filterRapportoFinanziario.getTmpFineNoOre() + " " + dataAlOra.getDataInternational());
                        } catch (ParseException ex) {
                            MessageController.generateMessage(getMContext(), DialogType.ERROR, getContext().getString(R.string.errorExceptionMsg, ex.getMessage()));
                            return;
                        }
                        // Equal start and end are accepted. Only a start strictly after the end is
                        // rejected, again leaving the filter as it was.
                        if (dstart.after(dfine)) {
                            MessageController.generateMessage(getMContext(), DialogType.ERROR, getContext().getString(R.string.errorInsertOra));
                            return;
                        }
                        // Movement type is stored as the spinner position, matching the
                        // setSelection at the end of onCreate.
                        filterRapportoFinanziario.setTypeOfMov(spnTipoMov.getSelectedItemPosition());
                        filterRapportoFinanziario.setDataInizio(dstart);
                        filterRapportoFinanziario.setDataFine(dfine);
                        // Marked as edited when any spinner is off "all" or either time differs
                        // from the full day, checked in both 24-hour and 12-hour text. A start of
                        // "00:00"/"12:00 AM" and an end of "23:59"/"11:59 PM" count as untouched.
                        // For example, 08:00 to 23:59 sets both flags, while default times with
                        // only a room chosen set edit but not dateIsEdit.
                        filterRapportoFinanziario.setEdit(spinnerCassieri.getSelectedItemPosition() > 0 || spinnerCamerieri.getSelectedItemPosition() > 0 || spinnerSala.getSelectedItemPosition() > 0 || (!dataDalOra.getDataFormatted().equalsIgnoreCase("00:00") && !dataDalOra.getDataFormatted().equalsIgnoreCase("12:00 AM")) || (!dataAlOra.getDataFormatted().equalsIgnoreCase("23:59") && !dataAlOra.getDataFormatted().equalsIgnoreCase("11:59 PM")));
                        filterRapportoFinanziario.setDateIsEdit((!dataDalOra.getDataFormatted().equalsIgnoreCase("00:00") && !dataDalOra.getDataFormatted().equalsIgnoreCase("12:00 AM")) || (!dataAlOra.getDataFormatted().equalsIgnoreCase("23:59") && !dataAlOra.getDataFormatted().equalsIgnoreCase("11:59 PM")));
                        // Each selected position indexes the list its adapter was built from, so
                        // choosing "all" stores that placeholder entry's id.
                        filterRapportoFinanziario.setIdCassiere(cassieri.get(spinnerCassieri.getSelectedItemPosition()).getId());
                        filterRapportoFinanziario.setIdCameriere(camerieri.get(spinnerCamerieri.getSelectedItemPosition()).getId());
                        filterRapportoFinanziario.setIdSala(sale.get(spinnerSala.getSelectedItemPosition()).getId());
                    // There is no break above: a successful confirm falls through and dismisses
                    // the dialog like the close button.
                    case R.id.btClose:
                        dismiss();
                        break;
                }
            } catch (Exception e) {
                // Any exception thrown while handling a click is logged and shown, and the dialog
                // stays open because dismiss is not reached.
                DebugLogger.getInstance().writeException(e);
                MessageController.generateMessage(getMContext(), DialogType.ERROR, getString(R.string.errorExceptionMsg, e.getMessage()));
            }
        };
        btClose.setOnClickListener(listener);
        btConferma.setOnClickListener(listener);

        // The movement-type row is visible only when cassiere.getAltro() is true; the stored
        // selection is restored either way.
        llTipoMovSearch.setVisibility(cassiere.getAltro() ? View.VISIBLE : View.GONE);
        spnTipoMov.setSelection(filterRapportoFinanziario.getTypeOfMov());
    }

    @Override
    protected void bindView() {
        // Assigns every widget field that onCreate relies on; a field missed here would be null
        // when onCreate uses it.
        spinnerCassieri = findViewById(R.id.spinnerCassiere);
        spinnerCamerieri = findViewById(R.id.spinnerCameriere);
        btClose = findViewById(R.id.btClose);
        btConferma = findViewById(R.id.btConferma);
        dataDalOra = findViewById(R.id.dataDalOra);
        dataAlOra = findViewById(R.id.dataAlOra);
        txtCassieri = findViewById(R.id.lbCassiere);
        rdGroupoTipo = findViewById(R.id.rdGroupoTipo);
        spinnerSala = findViewById(R.id.spinnerSala);
        llSalaSearch = findViewById(R.id.llSalaSearch);
        llTipoMovSearch = findViewById(R.id.llTipoMovSearch);
        spnTipoMov = findViewById(R.id.spnTipoMov);
    }
}
