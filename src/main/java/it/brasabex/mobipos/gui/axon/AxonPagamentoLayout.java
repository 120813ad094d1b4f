/*
 * Builds one horizontal 45dp row for editing a payment entry: a row label, a payment-type spinner,
 * a description, a short description, an active checkbox, a DM code, eight flag checkboxes and a
 * position spinner, added in that order. The constructor fills the widgets from an AxonPagamento,
 * and getAxonPagamento reads every widget back into a new one, taking the row number from the
 * label. Two TextWatchers keep banned characters and words out of both descriptions by restoring
 * the previous text. The payment spinner's listener shows the position spinner only for payment
 * position 1.
 */
package it.brasabex.mobipos.gui.axon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.axon.AxonPagamento;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressLint("ViewConstructor")
public class AxonPagamentoLayout extends LinearLayout {

    private final TextView lbRow;
    private final EditText descrizione;
    private final EditText descBreve;
    private final EditText codDM;
    private final CheckBox flag1;
    private final CheckBox flag2;
    private final CheckBox flag3;
    private final CheckBox flag4;
    private final CheckBox flag5;
    private final CheckBox flag6;
    private final CheckBox flag7;
    private final CheckBox flag8;
    private final CheckBox flagAttivo;
    private final SpinnerView spnPagamento;
    private final SpinnerView spnPos;

    public AxonPagamentoLayout(Context context, AxonPagamento axonPagamento) {
        super(context);
        lbRow = new TextView(context);
        descrizione = new EditText(context);
        descBreve = new EditText(context);
        codDM = new EditText(context);
        flag1 = new CheckBox(context);
        flag2 = new CheckBox(context);
        flag3 = new CheckBox(context);
        flag4 = new CheckBox(context);
        flag5 = new CheckBox(context);
        flag6 = new CheckBox(context);
        flag7 = new CheckBox(context);
        flag8 = new CheckBox(context);
        flagAttivo = new CheckBox(context);
        spnPagamento = new SpinnerView(context);
        spnPos = new SpinnerView(context);
        // Fixed widths add up to 760dp: a 40dp label, 170dp and 70dp spinners, three 80dp widgets
        // and eight 30dp flags. The description takes whatever width is left through its weight of
        // 1.
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(45),0));
        this.setGravity(Gravity.CENTER);

        lbRow.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(40), Utils.dpToPx(45),0));
        descrizione.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(45),1));
        descBreve.setLayoutParams(new LayoutParams(Utils.dpToPx(80), Utils.dpToPx(45), 0));
        codDM.setLayoutParams(new LayoutParams(Utils.dpToPx(80), Utils.dpToPx(45), 0));
        spnPagamento.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(170), LinearLayout.LayoutParams.WRAP_CONTENT, 0));
        spnPos.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(70), LinearLayout.LayoutParams.WRAP_CONTENT, 0));
        flag1.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(30), Utils.dpToPx(40), 0));
        flag2.setLayoutParams(new LayoutParams(Utils.dpToPx(30), Utils.dpToPx(40), 0));
        flag3.setLayoutParams(new LayoutParams(Utils.dpToPx(30), Utils.dpToPx(40), 0));
        flag4.setLayoutParams(new LayoutParams(Utils.dpToPx(30), Utils.dpToPx(40), 0));
        flag5.setLayoutParams(new LayoutParams(Utils.dpToPx(30), Utils.dpToPx(40), 0));
        flag6.setLayoutParams(new LayoutParams(Utils.dpToPx(30), Utils.dpToPx(40), 0));
        flag7.setLayoutParams(new LayoutParams(Utils.dpToPx(30), Utils.dpToPx(40), 0));
        flag8.setLayoutParams(new LayoutParams(Utils.dpToPx(30), Utils.dpToPx(40), 0));
        flagAttivo.setLayoutParams(new LayoutParams(Utils.dpToPx(80), Utils.dpToPx(40), 0));
        flagAttivo.setGravity(Gravity.CENTER);

        lbRow.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_contenuti));

        // Index 0 is a blank entry, so a stored position type of 0 shows an empty choice; indexes
        // 1 to 3 show their own number.
        spnPos.setAdapter(new ArrayAdapter<>(context, R.layout.simple_spinner_item, new ArrayList<>(Arrays.asList("", "1", "2", "3"))));
        spnPagamento.setAdapter(new ArrayAdapter<>(context, R.layout.simple_spinner_item, getResources().getStringArray(it.brasabex.mobipos.R.array.spinnerAxonPagamenti)));

        lbRow.setGravity(Gravity.CENTER);
        lbRow.setTextColor(getResources().getColor(R.color.Black, context.getTheme()));
        lbRow.setTypeface(null, Typeface.BOLD);

        descrizione.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        descrizione.setInputType(InputType.TYPE_CLASS_TEXT);
        descrizione.addTextChangedListener(new TextWatcher() {
            // Text as it was before the current edit. beforeTextChanged captures it so
            // onTextChanged can put it back.
            String oldS;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                oldS = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any forbidden content anywhere in the text rejects the edit. That means a slash,
                // a backslash, à or ì, or TOTALE, EURO or €; the words match in any letter case
                // because the check runs on the uppercased text. For example, typing "totale" is
                // undone at its last letter, leaving "total".
                if (charSequence.toString().contains("/") ||
                        charSequence.toString().contains("à") ||
                        charSequence.toString().contains("ì") ||
                        charSequence.toString().contains("\\") ||
                        charSequence.toString().toUpperCase().contains("TOTALE") ||
                        charSequence.toString().toUpperCase().contains("EURO") ||
                        charSequence.toString().toUpperCase().contains("€")) {
                    // Restoring oldS runs this watcher again, but the restored text passes the
                    // check, so the cycle stops there. The cursor is moved to the end so typing
                    // continues after the text.
                    descrizione.setText(oldS);
                    descrizione.setSelection(descrizione.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {/*Non utilizzato*/}
        });

        descBreve.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        descBreve.setInputType(InputType.TYPE_CLASS_TEXT);
        // Same rejection rule as the description, applied to the 4-character short description.
        descBreve.addTextChangedListener(new TextWatcher() {
            String oldS;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                oldS = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().contains("/") ||
                        charSequence.toString().contains("à") ||
                        charSequence.toString().contains("ì") ||
                        charSequence.toString().contains("\\") ||
                        charSequence.toString().toUpperCase().contains("TOTALE") ||
                        charSequence.toString().toUpperCase().contains("EURO") ||
                        charSequence.toString().toUpperCase().contains("€")) {
                    descBreve.setText(oldS);
                    descBreve.setSelection(descBreve.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {/*Non utilizzato*/}
        });

        spnPagamento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only payment position 1 shows the position spinner. INVISIBLE keeps its 70dp
                // slot, so the row does not shift, and the hidden spinner's value is still saved
                // by getAxonPagamento.
                spnPos.setVisibility((i == 1) ? VISIBLE : INVISIBLE);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {/*Non utilizzato*/}
        });


        lbRow.setText(String.valueOf(axonPagamento.getRow()));
        // The watchers are already attached, so loading runs the rejection check. A saved
        // description with forbidden content is replaced by the empty oldS and the row starts
        // blank.
        descrizione.setText(axonPagamento.getDescrizione().trim());
        descBreve.setText(axonPagamento.getDescrizioneBreve().trim());
        codDM.setText(String.valueOf(axonPagamento.getCodDM()));
        // The stored position type and payment are used directly as adapter indexes, with no range
        // check.
        spnPos.setSelection(axonPagamento.getPosTipo());
        spnPagamento.setSelection(axonPagamento.getPagamento());
        flagAttivo.setText(R.string.attivo);

        flag1.setChecked(axonPagamento.isFlag1());
        flag2.setChecked(axonPagamento.isFlag2());
        flag3.setChecked(axonPagamento.isFlag3());
        flag4.setChecked(axonPagamento.isFlag4());
        flag5.setChecked(axonPagamento.isFlag5());
        flag6.setChecked(axonPagamento.isFlag6());
        flag7.setChecked(axonPagamento.isFlag7());
        flag8.setChecked(axonPagamento.isFlag8());
        flagAttivo.setChecked(axonPagamento.isFlagAttivo());

        // flag8 shows the stored value but cannot be toggled, so getAxonPagamento always returns
        // the value that was loaded.
        flag8.setEnabled(false);

        addView(lbRow);
        addView(spnPagamento);
        addView(descrizione);
        addView(descBreve);
        addView(flagAttivo);
        addView(codDM);
        addView(flag1);
        addView(flag2);
        addView(flag3);
        addView(flag4);
        addView(flag5);
        addView(flag6);
        addView(flag7);
        addView(flag8);
        addView(spnPos);
    }

    public AxonPagamento getAxonPagamento() {
        // The DM code field has no numeric input type, so its text goes through
        // Utils.zeroIfNullOrEmptyToInt. Descriptions are trimmed, which matches the trimmed values
        // loaded in the constructor.
        return new AxonPagamento(getRow(),
                spnPagamento.getSelectedItemPosition(),
                spnPos.getSelectedItemPosition(),
                Utils.zeroIfNullOrEmptyToInt(codDM.getText().toString()),
                descrizione.getText().toString().trim(), descBreve.getText().toString().trim(),
                flag1.isChecked(), flag2.isChecked(), flag3.isChecked(), flag4.isChecked(), flag5.isChecked(),
                flag6.isChecked(), flag7.isChecked(), flag8.isChecked(),
                flagAttivo.isChecked());
    }

    public int getRow(){
        // Row number parsed back from the label that the constructor set from the model's row.
        return Utils.zeroIfNullOrEmptyToInt(lbRow.getText().toString());
    }
}
