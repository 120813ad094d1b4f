/*
 * Shows one department record as an editable form row and rebuilds a record from the edited
 * fields. The constructor inflates the row layout, fills both spinners from string arrays,
 * attaches a filter to the description field, and then copies each value of the given record into
 * the widgets. getAxonReparto later reads the widgets back, using getRow for the row number parsed
 * from the label. Spinner positions are zero-based while the stored VAT index is one-based, so the
 * two directions shift by one in opposite ways.
 */
package it.brasabex.mobipos.gui.axon;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.guielementlibrary.EditDecimalText;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.axon.AxonIva;
import it.brasabex.mobipos.models.axon.AxonReparto;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class AxonRepartoLayout extends LinearLayout {
    private final TextView lbRow;
    private final EditText descrizione, categoria;
    private final EditDecimalText prezzo1, prezzoMax, prezzo2;
    private final CheckBox flag1, flag2, flag3, flag4, flag5, flag6, flag7, flagOmaggio;
    private final SpinnerView spnIva, spnClassificazioni;

    public AxonRepartoLayout(Context context, AxonReparto repart) {
        super(context);
        View view = inflate(context, R.layout.item_row_ivareparti, this);
        lbRow = view.findViewById(R.id.lbRow);
        descrizione = view.findViewById(R.id.descrizione);
        prezzo1 = view.findViewById(R.id.prezzo1);
        prezzoMax = view.findViewById(R.id.prezzoMax);
        prezzo2 = view.findViewById(R.id.prezzo2);
        categoria = view.findViewById(R.id.categoria);
        flag1 = view.findViewById(R.id.flag1);
        flag2 = view.findViewById(R.id.flag2);
        flag3 = view.findViewById(R.id.flag3);
        flag4 = view.findViewById(R.id.flag4);
        flag5 = view.findViewById(R.id.flag5);
        flag6 = view.findViewById(R.id.flag6);
        flag7 = view.findViewById(R.id.flag7);
        flagOmaggio = view.findViewById(R.id.flagOmaggio);
        spnIva = view.findViewById(R.id.spnIva);
        spnClassificazioni = findViewById(R.id.spnClassificazioni);

        spnIva.setAdapter(new ArrayAdapter<>(context, R.layout.simple_spinner_item, getResources().getStringArray(R.array.spnAliquote)));
        spnClassificazioni.setAdapter(new ArrayAdapter<>(context, R.layout.simple_spinner_item, getResources().getStringArray(R.array.classificazione)));

        // The watcher is attached before the description is filled in, so the loaded description
        // passes through the same filter as typed input.
        descrizione.addTextChangedListener(new TextWatcher() {
            String oldText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                oldText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text containing a slash, a backslash, "à", "ì", "€", or the words TOTALE or EURO
                // in any letter case is rejected. The field goes back to the text captured in
                // beforeTextChanged, and the cursor moves to its end. The restoring setText fires
                // the watcher again, but with text that already passed the check.
                if (s.toString().contains("/") ||
                        s.toString().contains("à") || s.toString().contains("ì") || s.toString().contains("\\") ||
                        s.toString().toUpperCase().contains("TOTALE") || s.toString().toUpperCase().contains("EURO") || s.toString().toUpperCase().contains("€")) {
                    descrizione.setText(oldText);
                    descrizione.setSelection(descrizione.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lbRow.setText(String.valueOf(repart.getRow()));
        descrizione.setText(repart.getDescrizione());
        prezzo1.setText(Utils.decimalFormat(repart.getPrezzo1()));
        prezzo2.setText(Utils.decimalFormat(repart.getPrezzo2()));
        prezzoMax.setText(Utils.decimalFormat(repart.getPrezzoMax()));
        categoria.setText(String.valueOf(repart.getCategoria()));
        spnClassificazioni.setSelection(repart.getClassificazione());
        // The VAT index is stored one-based and the spinner is zero-based, so VAT 1 selects the
        // first entry of the aliquota array.
        spnIva.setSelection(repart.getIva() - 1);
        flag1.setChecked(repart.isFlag1());
        flag2.setChecked(repart.isFlag2());
        flag3.setChecked(repart.isFlag3());
        flag4.setChecked(repart.isFlag4());
        flag5.setChecked(repart.isFlag5());
        flag6.setChecked(repart.isFlag6());
        flag7.setChecked(repart.isFlag7());
        flagOmaggio.setChecked(repart.isFlagOmaggio());
        // This flag is shown but cannot be toggled here, and its loaded value is still returned by
        // getAxonReparto.
        flag6.setEnabled(false);
    }

    public AxonReparto getAxonReparto(ArrayList<AxonIva> listIva){
        // A category that reads as 0, such as an empty field, becomes 1, while "4" stays 4.
        int cat = (Utils.zeroIfNullOrEmptyToInt(categoria.getText().toString()) == 0 ? 1 : Utils.zeroIfNullOrEmptyToInt(categoria.getText().toString()));
        double prezzo_1 = Utils.zeroIfNullOrEmpty(prezzo1.getText().toString());
        double prezzo_2 = Utils.zeroIfNullOrEmpty(prezzo2.getText().toString());
        double prezzo_max = Utils.zeroIfNullOrEmpty(prezzoMax.getText().toString());

        // The nature is taken from listIva at the spinner position, so listIva must follow the
        // order of the aliquota array and be at least as long. Position 0 gives VAT 1 and the
        // nature of listIva.get(0).
        return new AxonReparto(getRow(), spnIva.getSelectedItemPosition() + 1, listIva.get(spnIva.getSelectedItemPosition()).getNatura(), spnClassificazioni.getSelectedItemPosition(),
                cat, descrizione.getText().toString(), prezzo_1, prezzo_2, prezzo_max, flag1.isChecked(),
                flag2.isChecked(), flag3.isChecked(), flag4.isChecked(), flag5.isChecked(), flag6.isChecked(),
                flag7.isChecked(), flagOmaggio.isChecked());
    }

    /**
     * The row number is kept only as the label text set in the constructor, so it is parsed back
     * from there.
     */
    public int getRow(){
        return Utils.zeroIfNullOrEmptyToInt(lbRow.getText().toString());
    }
}
