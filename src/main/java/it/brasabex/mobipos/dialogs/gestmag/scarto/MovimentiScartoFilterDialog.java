/*
 * Lets the user build a filter for scrap movements, or for warehouse movements when isMagazzino is
 * set. onCreate reads the cashiers and scrap reasons from the database and fills two spinners,
 * each starting with an "all" entry. It preselects the entries and dates from the filter passed
 * in. Apply builds a new filter from the current choices, clear resets it, and close only sets
 * annulla. After dismissal the caller reads getFilterItemMovimentiScarto() and isAnnulla().
 */
package it.brasabex.mobipos.dialogs.gestmag.scarto;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.filters.FilterItemMovimentiScarto;
import it.brasabex.mobipos.models.gestmag.scarto.ScartoCausale;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.utilslibrary.DateController;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Dialog to filter the scrap movements
 */
public class MovimentiScartoFilterDialog extends BasicDialog {

    private TextView txtTitle;
    private LinearLayout llScarto;
    private DataTimePicker daDataScarto, aDataScarto;
    private SpinnerView spinnerCausaliScarto, spinnerCassieri;
    private ImageButton clearFilter, apply, close;

    /**
     * True only after the close button. Apply and clear leave it false.
     */
    private boolean annulla;

    private ArrayList<ScartoCausale> causaliScarto;
    private ArrayList<Cassiere> cassieri;
    private final DBHandler dbHandler;

    /**
     * Starts as the filter passed in, so close hands back the original unchanged. Apply and clear
     * replace it before dismissing.
     */
    private FilterItemMovimentiScarto filterItemMovimentiScarto;
    private final boolean isMagazzino;
    private final boolean withPrint;

    public FilterItemMovimentiScarto getFilterItemMovimentiScarto() {
        return filterItemMovimentiScarto;
    }

    public MovimentiScartoFilterDialog(Context context, boolean isMagazzino, FilterItemMovimentiScarto filterItemMovimentiScarto, boolean withPrint) {
        super(context);
        this.filterItemMovimentiScarto = filterItemMovimentiScarto;
        this.dbHandler = DBHandler.getInstance(context);
        this.isMagazzino = isMagazzino;
        this.withPrint = withPrint;
    }

    public MovimentiScartoFilterDialog(Context context, FilterItemMovimentiScarto filterItemMovimentiScarto) {
        this(context, false, filterItemMovimentiScarto, false);
    }

    public MovimentiScartoFilterDialog(Context context, FilterItemMovimentiScarto filterItemMovimentiScarto, boolean withPrint) {
        this(context, false, filterItemMovimentiScarto, withPrint);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_movimenti_scarto_filter);

        // In plain scrap mode without printing, the title keeps the layout's default text.
        if (this.isMagazzino) {
            txtTitle.setText(R.string.searchMovMag);
        } else {
            if (this.withPrint) {
                txtTitle.setText(R.string.printMovScarto);
            }
        }

        // The scrap-specific section is hidden in warehouse mode.
        this.llScarto.setVisibility(this.isMagazzino ? View.GONE : View.VISIBLE);

        View.OnClickListener onClickListener = (View view) -> {
            int id = view.getId();
            switch (id) {
                case R.id.clearFilter:
                    // In warehouse mode clearing resets to a range from seven days before today to
                    // today; otherwise the filter becomes null, meaning no filter.
                    filterItemMovimentiScarto = this.isMagazzino ? new FilterItemMovimentiScarto(DateController.getInternationalPatternData().format(DateController.todayAppendsDay(-7)), DateController.internTodayDate()) : null;

                    dismiss();
                    break;
                case R.id.apply:
                    // Position 0 is the "all" entry, so position p maps to list index p - 1. For
                    // example, position 3 picks the third reason. The value 0 stands for "any".
                    int causaleScarto = spinnerCausaliScarto.getSelectedItemPosition() > 0 ? causaliScarto.get(spinnerCausaliScarto.getSelectedItemPosition() - 1).getId() : 0;
                    int idCassiere = spinnerCassieri.getSelectedItemPosition() > 0 ? cassieri.get(spinnerCassieri.getSelectedItemPosition() - 1).getId() : 0;

                    // Because before is strict, an equal start and end date passes. A reversed
                    // range shows an error and the dialog stays open.
                    if (aDataScarto.getData().before(daDataScarto.getData())) {
                        MessageController.generateMessage(this.getMContext(), DialogType.ERROR, R.string.errorInsertDate);
                        return;
                    }

                    filterItemMovimentiScarto = new FilterItemMovimentiScarto(daDataScarto.getDataInternational(), aDataScarto.getDataInternational(), causaleScarto, idCassiere);
                    dismiss();
                    break;
                case R.id.close:
                    annulla = true;
                    dismiss();
                    break;
            }
        };

        apply.setOnClickListener(onClickListener);
        close.setOnClickListener(onClickListener);
        clearFilter.setOnClickListener(onClickListener);

        // Both lists are read synchronously here, before the spinners are built. The apply handler
        // depends on their order matching the spinner entries.
        cassieri = this.dbHandler.getCassieri(null);
        causaliScarto = this.dbHandler.getCausaliScarto();

        ArrayList<String> items = new ArrayList<>();
        items.add(getString(R.string.all));
        // i is the spinner position of the current entry, offset by one for "all". pos ends at the
        // last matching cashier, or 0 when there is no filter or no match.
        int i = 1, pos = 0;
        for (Cassiere c : cassieri) {
            items.add(c.getId() + " - " + c.getNominativo());

            if (filterItemMovimentiScarto != null && filterItemMovimentiScarto.getIdCassiere() == c.getId()) {
                pos = i;
            }

            i++;
        }
        spinnerCassieri.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.simple_spinner_item, items));
        spinnerCassieri.setSelection(pos);

        items = new ArrayList<>();
        items.add(getString(R.string.all));
        i = 1;
        pos = 0;
        // Same position mapping as the cashier spinner, matching on the filter's reason id.
        for (ScartoCausale c : causaliScarto) {
            items.add(c.getDescrizione());

            if (filterItemMovimentiScarto != null && filterItemMovimentiScarto.getCausaleScarto() == (c.getId())) {
                pos = i;
            }

            i++;
        }
        spinnerCausaliScarto.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.simple_spinner_item, items));
        spinnerCausaliScarto.setSelection(pos);

        // Both pickers default to today. A non-empty date in the filter then replaces the default.
        aDataScarto.setData(Calendar.getInstance().getTime());
        daDataScarto.setData(Calendar.getInstance().getTime());

        if (filterItemMovimentiScarto != null) {
            if (!filterItemMovimentiScarto.getDal().trim().isEmpty()) {
                daDataScarto.setData(DateController.getInstance(getMContext()).toCurrentPatternData(filterItemMovimentiScarto.getDal()));
            }

            if (!filterItemMovimentiScarto.getAl().trim().isEmpty()) {
                aDataScarto.setData(DateController.getInstance(getMContext()).toCurrentPatternData(filterItemMovimentiScarto.getAl()));
            }
        }
    }

    @Override
    protected void bindView() {
        daDataScarto = findViewById(R.id.daDataScarto);
        aDataScarto = findViewById(R.id.aDataScarto);
        spinnerCausaliScarto = findViewById(R.id.spinnerCausaleScarto);
        spinnerCassieri = findViewById(R.id.spinnerCassiere);
        clearFilter = findViewById(R.id.clearFilter);
        apply = findViewById(R.id.apply);
        close = findViewById(R.id.close);
        llScarto = findViewById(R.id.llScarto);
        txtTitle = findViewById(R.id.title);
    }

    public boolean isAnnulla() {
        return annulla;
    }
}
