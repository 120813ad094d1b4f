/*
 * Builds one tile for a VAT entry. The left column holds a label with the rf30 string plus the row
 * number, above a decimal field for the rate. A 2dp separator follows, then a right column with a
 * blank accent-coloured label over the nature spinner. A TextWatcher on the rate field shows the
 * nature spinner only while the rate parses to zero. getAxonIva rebuilds an AxonIva from the
 * widgets, recovering the row number from the label text through getRow.
 */
package it.brasabex.mobipos.gui.axon;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.guielementlibrary.EditDecimalText;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.axon.AxonIva;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

public class AxonIvaLayout extends LinearLayout {
    private final TextView lbRow;
    private final EditDecimalText iva;
    private final SpinnerView spnNatura;


    public AxonIvaLayout(Context context, AxonIva axonIva, int columndDim) {
        super(context);
        // The tile is columndDim wide and columndDim/2.2 high, truncated to int: a width of 220
        // gives a height of 100, and 230 gives 104.
        LayoutParams params = new LayoutParams(columndDim,
                (int) (columndDim/2.2), 0);
        params.setMargins(Utils.dpToPx(1), Utils.dpToPx(1), Utils.dpToPx(1), Utils.dpToPx(1));
        this.setLayoutParams(params);
        this.setOrientation(HORIZONTAL);

        LinearLayout vert_right = new LinearLayout(context);
        vert_right.setOrientation(VERTICAL);
        LinearLayout vert_left = new LinearLayout(context);
        vert_left.setOrientation(VERTICAL);
        vert_right.setGravity(Gravity.CENTER);

        vert_right.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        vert_left.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

        lbRow = new TextView(context);
        TextView lbNatura = new TextView(context);
        iva = new EditDecimalText(context);
        spnNatura = new SpinnerView(context);
        lbRow.setBackgroundColor(getResources().getColor(R.color.colorAccent, context.getTheme()));
        lbNatura.setBackgroundColor(getResources().getColor(R.color.colorAccent, context.getTheme()));
        lbRow.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_contenuti));
        lbRow.setTextColor(getResources().getColor(R.color.WhiteSmoke, context.getTheme()));

        View view = new View(context);
        view.setLayoutParams(new LayoutParams(Utils.dpToPx(2), LayoutParams.MATCH_PARENT, 0));
        view.setBackgroundColor(getResources().getColor(R.color.WhiteSmoke, context.getTheme()));

        // Added before the rate text is set below, so that setText runs this watcher and the
        // spinner's first visibility already matches the loaded rate.
        iva.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {/*Non utilizzato*/}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {/*Non utilizzato*/}

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // A zero rate makes the nature choice visible; any other value hides it with
                    // INVISIBLE, which keeps its space so the tile layout does not shift. Parsing
                    // errors are caught and logged, and visibility is left as it was.
                    if(Utils.zeroIfNullOrEmpty(editable.toString()) == 0){
                        spnNatura.setVisibility(VISIBLE);
                    }else{
                        spnNatura.setVisibility(INVISIBLE);
                    }
                }catch (Exception ex){
                    DebugLogger.getInstance().writeException(ex);
                }
            }
        });

        lbRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.3f));
        lbRow.setText(context.getResources().getString(R.string.rf30) + " " + axonIva.getRow());
        lbRow.setGravity(Gravity.CENTER);
        iva.setText(Utils.decimalFormat(axonIva.getIva()));
        iva.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        spnNatura.setAdapter(new ArrayAdapter<>(context, R.layout.simple_spinner_item,
                context.getResources().getStringArray(R.array.spnNatura)));
        lbNatura.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.3f));

        // The stored nature is used directly as the adapter position, with no range check.
        spnNatura.setSelection(axonIva.getNatura());
        spnNatura.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
        LinearLayout midle = new LinearLayout(context);
        midle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
        midle.addView(spnNatura);

        vert_left.addView(lbRow);
        vert_left.addView(iva);

        vert_right.addView(lbNatura);
        vert_right.addView(midle);

        addView(vert_left);
        addView(view);
        addView(vert_right);
    }

    public AxonIva getAxonIva() {
        // The nature position is read even when the spinner is hidden, so a non-zero rate still
        // carries whatever nature was last selected.
        return new AxonIva(getRow(), spnNatura.getSelectedItemPosition(), Utils.zeroIfNullOrEmpty(iva.getText().toString()));
    }

    public int getRow(){
        // Keeps only digits and dots from the label. A label made of the prefix plus " 3" yields
        // "3", as long as the rf30 text itself contains no digits or dots.
        return Utils.zeroIfNullOrEmptyToInt(lbRow.getText().toString().replaceAll("[^\\d.]", "").trim());
    }
}
