/*
 * Builds one editable header row: a bold row-number label, a text field, an alignment spinner and
 * a text-size spinner, side by side at 45dp height. The constructor copies an AxonIntestazione
 * into these widgets, and getAxonIntestazione reads them back into a new AxonIntestazione, taking
 * the row number from the label text. The size spinner's listener sets the text field's length cap
 * to dimText, or half of it for size positions 2 and 3, so the allowed length follows the chosen
 * size.
 */
package it.brasabex.mobipos.gui.axon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.axon.AxonIntestazione;
import it.brasabex.utilslibrary.Utils;

@SuppressLint("ViewConstructor")
public class AxonIntestazioneLayout extends LinearLayout {

    private final TextView lbRow;
    private final EditText text;
    private final SpinnerView spnAlignament;
    private final SpinnerView spnTextSize;

    public AxonIntestazioneLayout(Context context, AxonIntestazione axonIntestazione, final int dimText) {
        super(context);
        lbRow = new TextView(context);
        text = new EditText(context);
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(45),0));
        this.setGravity(Gravity.CENTER);
        spnAlignament = new SpinnerView(context);
        spnTextSize = new SpinnerView(context);
        // One LayoutParams instance is shared by both spinners, so any change to it affects both:
        // 160dp wide with 5dp side margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dpToPx(160), LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        params.setMargins(Utils.dpToPx(5),0,Utils.dpToPx(5),0);

        lbRow.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(40), Utils.dpToPx(45),0));
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(45),1));
        spnAlignament.setLayoutParams(params);
        spnTextSize.setLayoutParams(params);

        lbRow.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_contenuti));
        spnAlignament.setAdapter(new ArrayAdapter<>(context, R.layout.simple_spinner_item, getResources().getStringArray(it.brasabex.mobipos.R.array.spinnerAllineamentoTesto)));
        spnTextSize.setAdapter(new ArrayAdapter<>(context, R.layout.simple_spinner_item, getResources().getStringArray(it.brasabex.mobipos.R.array.spnCaratterAxon)));
        // Starting cap of 48 characters, which stays until the size spinner's listener replaces
        // the filter.
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(48)});

        lbRow.setGravity(Gravity.CENTER);
        lbRow.setTextColor(getResources().getColor(R.color.Black, context.getTheme()));
        lbRow.setTypeface(null, Typeface.BOLD);

        text.setInputType(InputType.TYPE_CLASS_TEXT);
        // On losing focus the text is replaced by its Utils.fixStringSf20 form, so the field shows
        // the same cleaned text that getAxonIntestazione stores.
        text.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                text.setText(Utils.fixStringSf20(text.getText().toString()));
            }
        });

        lbRow.setText(String.valueOf(axonIntestazione.getRow()));
        text.setText(axonIntestazione.getText());
        // Saved indexes at or past the array length are skipped, so setSelection never gets a
        // position beyond the list; the spinner then keeps its default selection.
        if(axonIntestazione.getAlign() < getResources().getStringArray(it.brasabex.mobipos.R.array.spinnerAllineamentoTesto).length) spnAlignament.setSelection(axonIntestazione.getAlign());
        if(axonIntestazione.getTextStyle() < getResources().getStringArray(it.brasabex.mobipos.R.array.spnCaratterAxon).length) spnTextSize.setSelection(axonIntestazione.getTextStyle());

        spnTextSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 2 and 3 halve the limit. With dimText 48 the filter becomes 24, and
                // text already longer is cut to 24 characters, because a filter alone does not
                // shorten existing text. Switching back only raises the limit; text that was cut
                // is not restored.
                if(i == 2 || i == 3){
                    text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(dimText / 2)});
                    text.setText(Utils.substring(text.getText().toString(), dimText / 2));
                    // Puts the cursor back at the end after setText.
                    text.setSelection(text.getText().toString().length());
                }else{
                    text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(dimText)});
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {/*Non utilizzato*/}
        });

        addView(lbRow);
        addView(text);
        addView(spnAlignament);
        addView(spnTextSize);
    }

    public AxonIntestazione getAxonIntestazione() {
        // Trimmed and cleaned text. An empty result stores alignment and style 0 whatever the
        // spinners show, so a blank line always becomes (row, 0, 0, "").
        String s = Utils.fixStringSf20(text.getText().toString().trim());
        return (s.isEmpty()) ? new AxonIntestazione(getRow(), 0,0, s) :
                new AxonIntestazione(getRow(),
                        spnAlignament.getSelectedItemPosition(),
                        spnTextSize.getSelectedItemPosition(),
                        s);
    }

    public int getRow(){
        // Row number parsed back from the label that the constructor filled, through
        // Utils.zeroIfNullOrEmptyToInt.
        return Utils.zeroIfNullOrEmptyToInt(lbRow.getText().toString());
    }
}
