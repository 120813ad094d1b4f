/*
 * Lets the cashier pick a cash-movement reason of one type and stamp it with a date and time.
 * Reasons of that type are loaded from the database into a spinner, and the list button opens
 * CausaliListDialog, reloading the spinner only when that dialog reports a creation. Apply copies
 * the picked date and time into the selected reason and dismisses. Close clears the selection, so
 * a caller reading getSelectedCausale after dismissal gets null unless Apply was used.
 */
package it.brasabex.mobipos.dialogs.fiscal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.Causale;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.utilslibrary.DateController;

import java.util.ArrayList;
import java.util.Calendar;

public class CausaliDialog extends BasicDialog {

    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    /**
     * Filters the reasons loaded from the database. The value FND also forces the date and time
     * panel to show.
     */
    private final String CausaleType;
    private ArrayList<Causale> causali;
    /**
     * Null until Apply succeeds, and reset to null by Close.
     */
    private Causale selectedCausale;

    // View
    private SpinnerView spinnerCausale;
    private DataTimePicker oraMovPicker, dataMovPicker;
    private ImageButton btList, apply;
    private ImageButton close;
    private LinearLayout llMovCassa;

    public CausaliDialog(Context context, Cassiere cassiere, String causaleType) {
        super(context);
        this.cassiere = cassiere;
        CausaleType = causaleType;
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_causali);

        // The date and time panel appears when the cashier may edit movement dates or the type is
        // FND.
        llMovCassa.setVisibility(cassiere.getEditDataOpCassa() || CausaleType.equalsIgnoreCase("FND") ? View.VISIBLE : View.GONE);

        dataMovPicker.setData(Calendar.getInstance().getTime());
        oraMovPicker.setData(Calendar.getInstance().getTime());

        // A date before now, or more than 10 days ahead, is reset to now. For example, picking a
        // date 12 days out resets the date, and the last check then finds it not after now, so the
        // time stays unchanged. A valid future date sets the time to 09:00.
        dataMovPicker.setOnDateSetListener((picker, year, month, dayOfMonth) -> {
            if (dataMovPicker.getData().before(Calendar.getInstance().getTime())) {
                MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.dataAntecedente);
                dataMovPicker.setData(Calendar.getInstance().getTime());
            }

            if (dataMovPicker.getData().after(DateController.appendsDay(Calendar.getInstance().getTime(), 10))) {
                MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.dataError);
                dataMovPicker.setData(Calendar.getInstance().getTime());
            }

            if (dataMovPicker.getData().after(Calendar.getInstance().getTime()))
                oraMovPicker.setData(DateController.getInstance(getContext()).toCurrentPatternHourNoSec("09:00"));
        });

        View.OnClickListener listener = view -> {
            switch (view.getId()) {
                case R.id.btList:
                    CausaliListDialog dialog = new CausaliListDialog(getContext(), CausaleType);
                    // Reloads only if the list dialog reports that a reason was created, keeping
                    // the current selection otherwise.
                    dialog.setOnDismissListener(di -> {
                        if (dialog.isCreated())
                            reloadCausali();
                    });
                    dialog.show();
                    break;
                case R.id.apply:
                    // Nothing is applied when the list is empty or null, since there is then no
                    // valid position to read.
                    int position = spinnerCausale.getSelectedItemPosition();
                    if (causali == null || position < 0 || position >= causali.size())
                        break;
                    selectedCausale = causali.get(position);
                    // The date is stored in display format and the time in international format.
                    selectedCausale.setDateMov(dataMovPicker.getDataFormatted());

                    String localHour = oraMovPicker.getDataInternational();
                    selectedCausale.setOra(localHour);
                    dismiss();
                    break;
                case R.id.close:
                    selectedCausale = null;
                    dismiss();
                    break;
            }
        };

        apply.setOnClickListener(listener);
        close.setOnClickListener(listener);
        btList.setOnClickListener(listener);

        reloadCausali();
    }

    private void reloadCausali() {
        ArrayList<String> ls = new ArrayList<>();
        causali = dbHandler.getCausali(CausaleType);
        if (causali != null && !causali.isEmpty()) {
            for (Causale causale : causali)
                ls.add(causale.getDescrizione());
        }

        spinnerCausale.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.simple_spinner_item, ls));
        // Preselects the last reason in the list, or position 0 when the database returned null.
        spinnerCausale.setSelection(causali != null ? causali.size() - 1 : 0);
    }

    @Override
    protected void bindView() {
        spinnerCausale = findViewById(R.id.spinnerCausale);
        oraMovPicker = findViewById(R.id.oraMovPicker);
        dataMovPicker = findViewById(R.id.dataMovPicker);
        btList = findViewById(R.id.btList);
        llMovCassa = findViewById(R.id.llMovCassa);
        apply = findViewById(R.id.apply);
        close = findViewById(R.id.close);
    }

    public Causale getSelectedCausale() {
        return selectedCausale;
    }
}
