/*
 * Plain tile for a table or account label: a LinearLayout wrapping one full-size TextView with
 * bold, centered WhiteSmoke text of at most two lines. The tile is sized by the caller's layout
 * params and raised with elevation 4.
 */
package it.brasabex.mobipos.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.mobipos.R;

public class ButtonTavConti extends LinearLayout {
    public ButtonTavConti(Context context, String text, LinearLayout.LayoutParams params) {
        super(context);
        this.setLayoutParams(params);
        TextView textView = new TextView(context);
        // The text view fills the whole tile, so its gravity centers the label within the entire
        // button area.
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setText(text);
        textView.setTextColor(context.getResources().getColor(R.color.WhiteSmoke, context.getTheme()));
        textView.setTextSize(16);
        textView.setMaxLines(2);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setGravity(Gravity.CENTER);
        this.addView(textView);
        this.setElevation(4);
    }
}
