/*
 * Builds a full-screen dialog that shows, for each cash point passed in, a description plus three
 * tappable amount cells (fondo, prelievi, versamenti) stacked in four parallel column layouts.
 * Tapping a cell copies the text of the running-total display into that cell and zeroes the
 * display. When the display is empty or zero, the tap shows an info message instead. Each cell's
 * tag holds its row index, which the shared handlers use to find it in the matching list. Buttons
 * clear every cell, zero the running total, or close the dialog, and callers read the entered
 * cells through the three list getters.
 */
package it.brasabex.mobipos.dialogs.distinta;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

class MovimentiCassaAltriPVDialog extends BasicDialog {
    /**
     * Kept by reference. Rows are built in this list's order, so row i of every column belongs to
     * its i-th element.
     */
    private final ArrayList<PuntoCassa> puntiCassa;
    private LinearLayout descrizioniLayout;
    private LinearLayout fondoLayout;
    private LinearLayout prelieviLayout;
    private LinearLayout versamentiLayout;
    /**
     * These three lists are parallel by index with puntiCassa. They stay null until onCreate
     * builds them.
     */
    private ArrayList<TextView> prelievi;
    private ArrayList<TextView> versamenti;
    private ArrayList<TextView> fondoCassa;
    private Button dClear;
    private Button reset;
    private Button confirm;
    private TextView dMyEuro;
    private TextView dTotalOnFly;

    /**
     * Returns the live list, not a copy, so its cells reflect later edits. It is null if called
     * before onCreate.
     */
    public ArrayList<TextView> getPrelievi() {
        return prelievi;
    }

    public ArrayList<TextView> getVersamenti() {
        return versamenti;
    }

    public ArrayList<TextView> getFondoCassa() {
        return fondoCassa;
    }

    public MovimentiCassaAltriPVDialog(Context mContext, ArrayList<PuntoCassa> puntiCassa) {
        super(mContext);
        this.puntiCassa = puntiCassa;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fields used right after this call (dMyEuro, the buttons, the four layouts) must
        // already be assigned by bindView when it returns, or the next lines throw.
        super.onCreate(savedInstanceState, R.layout.dialog_distinta_cassa_movimenti_cassa);
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dMyEuro.setText(DigitUtils.currencyName().toUpperCase());
        dTotalOnFly.setText(Utils.decimalFormat(0.00));
        //GENERATE PUNTI CASSA
        this.prelievi = new ArrayList<>();
        this.versamenti = new ArrayList<>();
        this.fondoCassa = new ArrayList<>();
        // Row index written into each cell's tag. For example, the third cash point's three cells
        // all get tag 2.
        int counter = 0;
        // One listener serves all three buttons and dispatches on view id. ddc_clear (the reset
        // field) zeroes every cell but leaves the total, ddc_p_cancel (the dClear field) zeroes
        // only the running total, and ddc_confirm just closes.
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.ddc_clear:
                    for (TextView item : versamenti)
                        item.setText(Utils.decimalFormat(0.00));
                    for (TextView item : prelievi)
                        item.setText(Utils.decimalFormat(0.00));
                    for (TextView item : fondoCassa)
                        item.setText(Utils.decimalFormat(0.00));
                    break;
                case R.id.ddc_confirm:
                    this.dismiss();
                    break;
                case R.id.ddc_p_cancel:
                    dTotalOnFly.setText(Utils.decimalFormat(0.00));
                    break;
            }
        };
        reset.setOnClickListener(listener);
        confirm.setOnClickListener(listener);
        dClear.setOnClickListener(listener);
        // A single LayoutParams instance is shared by every view created below. The 5-pixel side
        // margins apply to all of them.
        LinearLayout.LayoutParams lprams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lprams.setMargins(5, 0, 5, 0);
        // Each pass appends exactly one view to each of the four column layouts, which keeps the
        // columns row-aligned. An empty puntiCassa leaves all columns empty.
        for (PuntoCassa puntoCassa : puntiCassa) {
            TextView descrizione = new TextView(getMContext());
            descrizione.setLayoutParams(lprams);
            descrizione.setTextSize(22.00f);
            descrizione.setTextColor(Color.BLACK);
            descrizione.setText(puntoCassa.getDescrizione());
            descrizioniLayout.addView(descrizione);

            // This local name shadows the list field, so the list is reached through
            // this.fondoCassa a few lines below.
            TextView fondoCassa = new TextView(getMContext());
            fondoCassa.setLayoutParams(lprams);
            fondoCassa.setTextSize(18.00f);
            fondoCassa.setTextColor(Color.BLACK);
            fondoCassa.setBackground(getResources().getDrawable(R.drawable.display_lcd, getTheme()));
            fondoCassa.setTypeface(null);
            fondoCassa.setGravity(Gravity.START);
            fondoCassa.setPadding(5, 0, 5, 0);
            fondoCassa.setText(Utils.decimalFormat(0.00));
            fondoCassa.setTag(counter);
            // The handler fields are assigned during construction, so they are already non-null
            // here even though they are declared later in the class.
            fondoCassa.setOnClickListener(itemFondoCassaHandler);
            this.fondoCassa.add(fondoCassa);
            fondoLayout.addView(fondoCassa);

            TextView prelievi = new TextView(getMContext());
            prelievi.setLayoutParams(lprams);
            prelievi.setTextSize(18.00f);
            prelievi.setTextColor(Color.BLACK);
            prelievi.setBackground(getResources().getDrawable(R.drawable.display_lcd, getTheme()));
            prelievi.setTypeface(null);
            prelievi.setGravity(Gravity.START);
            prelievi.setPadding(5, 0, 5, 0);
            prelievi.setText(Utils.decimalFormat(0.00));
            prelievi.setTag(counter);
            prelievi.setOnClickListener(itemPrelieviHandler);
            this.prelievi.add(prelievi);
            prelieviLayout.addView(prelievi);

            TextView versamenti = new TextView(getMContext());
            versamenti.setLayoutParams(lprams);
            versamenti.setTextSize(18.00f);
            versamenti.setTextColor(Color.BLACK);
            versamenti.setGravity(Gravity.START);
            versamenti.setPadding(5, 0, 5, 0);
            versamenti.setBackground(getResources().getDrawable(R.drawable.display_lcd, getTheme()));
            versamenti.setTypeface(null);
            versamenti.setText(Utils.decimalFormat(0.00));
            versamenti.setTag(counter);
            versamenti.setOnClickListener(itemVersamentiHandler);
            this.versamenti.add(versamenti);
            versamentiLayout.addView(versamenti);
            counter++;
        }
    }

    /**
     * Finds the tapped cell by its tag index, then moves the running total into it.
     */
    private final View.OnClickListener itemFondoCassaHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView fondo = fondoCassa.get((Integer) v.getTag());
            // Compares the trimmed display text against the formatted zero string. A blank display
            // or one equal to that string is rejected, but a zero written in any other format
            // would pass.
            if (dTotalOnFly.getText().toString().trim().isEmpty() || dTotalOnFly.getText().toString().trim().equalsIgnoreCase(Utils.decimalFormat(0.0)))
                MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.op_5);
            else {
                // Copies the display text as-is, without parsing it. The display is then zeroed,
                // so a value must be re-entered before it can fill another cell.
                fondo.setText(dTotalOnFly.getText());
                dTotalOnFly.setText(Utils.decimalFormat(0.0));
            }
        }
    };

    private final View.OnClickListener itemVersamentiHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same move-and-reset logic as the fondo handler, applied to the versamenti list.
            TextView versato = versamenti.get((Integer) v.getTag());
            if (dTotalOnFly.getText().toString().trim().isEmpty() || dTotalOnFly.getText().toString().trim().equalsIgnoreCase(Utils.decimalFormat(0.00)))
                MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.op_5);
            else {
                versato.setText(dTotalOnFly.getText());
                dTotalOnFly.setText(Utils.decimalFormat(0.00));
            }
        }
    };

    private final View.OnClickListener itemPrelieviHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same move-and-reset logic, applied to the prelievi list.
            TextView prelievo = prelievi.get((Integer) v.getTag());
            if (dTotalOnFly.getText().toString().trim().isEmpty() || dTotalOnFly.getText().toString().trim().equalsIgnoreCase(Utils.decimalFormat(0.00)))
                MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.op_5);
            else {
                prelievo.setText(dTotalOnFly.getText());
                dTotalOnFly.setText(Utils.decimalFormat(0.00));
            }
        }
    };

    @Override
    protected void bindView() {
        descrizioniLayout = findViewById(R.id.l1);
        fondoLayout = findViewById(R.id.l2);
        prelieviLayout = findViewById(R.id.l3);
        versamentiLayout = findViewById(R.id.l4);
        dClear = findViewById(R.id.ddc_p_cancel);
        reset = findViewById(R.id.ddc_clear);
        confirm = findViewById(R.id.ddc_confirm);
        dMyEuro = findViewById(R.id.ddc_myeuro);
        dTotalOnFly = findViewById(R.id.ddc_totaleOnFly);
    }
}
