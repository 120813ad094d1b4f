/*
 * Builds a toolbar button for one TastoFunzione. It gets a selector background, wrap-width and
 * full-height sizing with 1px side margins, and the function's context-dependent description as
 * text. The TastoFunzione itself is stored as the tag, so a shared click handler can tell which
 * function was pressed.
 */
package it.brasabex.mobipos.gui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.users.TastoFunzione;

public class ButtonFunzione extends AppCompatButton {
    public ButtonFunzione(Context context, TastoFunzione tf) {
        super(context);
        setBackground(getResources().getDrawable(R.drawable.toolbar_function_selector,getContext().getTheme()));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        layoutParams.setMargins(1,0,1,0);
        this.setLayoutParams(layoutParams);
        // Padding and margins are raw pixels, while the text size of 14 is in scaled pixels.
        this.setPadding(15, 0, 15, 0);
        this.setText(tf.getDescrizione(context));
        this.setTextSize(14);
        this.setTextColor(getResources().getColor(R.color.WhiteSmoke, context.getTheme()));
        setTag(tf);
    }
}
