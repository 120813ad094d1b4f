/*
 * Builds a horizontal tile for one Cassiere: a sex icon when the value is recognised, followed by
 * the bold name limited to two lines and ellipsized at the end. The width comes from the caller,
 * the height wraps its content, and the Cassiere is kept as the tag for click handlers.
 * setLoggedIn switches the background between the yellow selector and the default operatori
 * selector, the same pair LinearSala uses.
 */
package it.brasabex.mobipos.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.utilslibrary.Utils;

public class OperatoriLinear extends LinearLayout {

    /**
     * The width is used exactly as passed. The weight of 0 stops a parent LinearLayout from
     * stretching the tile.
     */
    public OperatoriLinear(Context context, Cassiere operatore, int width) {

        super(context);

        // --- Linear layout ---
        //noinspection SuspiciousNameCombination
        LayoutParams linearLayparams = new LayoutParams(width,
                LayoutParams.WRAP_CONTENT, 0);

        // The padding is raw pixels, not converted through dpToPx.
        this.setPadding(10, 10, 10, 10);
        this.setLayoutParams(linearLayparams);
        this.setOrientation(LinearLayout.HORIZONTAL);

        // --- Sex image ---
        ImageView sessoImage = new ImageView(context);

        //noinspection SuspiciousNameCombination
        int sizeImg = Utils.dpToPx(40);

        LayoutParams imageParams = new LayoutParams(sizeImg, sizeImg);

        sessoImage.setLayoutParams(imageParams);
        sessoImage.setVisibility(VISIBLE);
        sessoImage.setPadding(Utils.dpToPx(4), Utils.dpToPx(4), Utils.dpToPx(4), Utils.dpToPx(4));

        // Only the exact strings "M" and "F" pick an icon. Any other value, such as "m" or "",
        // sets the image to GONE so the name takes its space. A null value throws
        // NullPointerException, because a String switch needs a non-null operand.
        switch (operatore.getSex()) {
            case "M":
                sessoImage.setImageDrawable(getResources().getDrawable(R.drawable.male, getContext().getTheme()));

                break;
            case "F":
                sessoImage.setImageDrawable(getResources().getDrawable(R.drawable.female, getContext().getTheme()));
                break;
            default:
                sessoImage.setVisibility(View.GONE);
                break;
        }

        this.addView(sessoImage);

        // ---- Text view ---

        TextView nome = new TextView(context);

        nome.setTextColor(Color.WHITE);
        nome.setTextSize(14);

        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        textParams.gravity = Gravity.CENTER;

        nome.setLayoutParams(textParams);
        nome.setGravity(Gravity.CENTER);
        nome.setTypeface(nome.getTypeface(), Typeface.BOLD);
        nome.setMaxLines(2);
        nome.setEllipsize(TextUtils.TruncateAt.END);
        // The max width is 120 pixels, not dp. Together with two max lines and end ellipsizing, a
        // long name wraps once and is then cut with an ellipsis.
        nome.setMaxWidth(120);
        nome.setText(operatore.getNominativo());

        this.addView(nome);

        // Callers read the Cassiere back from this tag.
        this.setTag(operatore);

        setBackground(getResources().getDrawable(R.drawable.operatori_selector, getContext().getTheme()));

    }

    /**
     * Only the background changes here. Activated and selected states are left untouched.
     */
    public void setLoggedIn(boolean loggedIn){
        if(loggedIn)
            setBackground(getResources().getDrawable(R.drawable.yellow_balance_button_selector, getContext().getTheme()));
        else
            setBackground(getResources().getDrawable(R.drawable.operatori_selector, getContext().getTheme()));
    }
}
