/*
 * Builds one horizontal legend row in one of two forms. The colour form shows a 40×40 card swatch
 * with a 1-pixel dimgray outline next to a 20sp label; its constructors resolve string resource
 * ids and then chain to the String version. The description form shows a bold, fixed-width
 * description beside a value.
 */
package it.brasabex.mobipos.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import it.brasabex.mobipos.R;
import it.brasabex.utilslibrary.Utils;

public class ItemLegenda extends LinearLayout {

    public ItemLegenda(Context mContext, int color, String testo) {
        this(mContext, color, testo, 0, null);
    }

    /**
     * Here testo is a string resource id. color is passed straight to setCardBackgroundColor, so
     * it must be a colour value, not a resource id.
     */
    public ItemLegenda(Context mContext, int color, int testo) {
        this(mContext, color, mContext.getResources().getString(testo), 0, null);
    }

    public ItemLegenda(Context mContext, int color, int testo, int tag, OnClickListener callback) {
        this(mContext, color, mContext.getResources().getString(testo), tag, callback);
    }

    public ItemLegenda(Context mContext, int color, String testo, int tag, OnClickListener callback) {
        super(mContext);
        this.setOrientation(HORIZONTAL);

        MaterialCardView circle = new MaterialCardView(mContext);
        circle.setCardBackgroundColor(color);
        circle.setClickable(false);
        circle.setStrokeWidth(1);
        circle.setStrokeColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
        circle.setLayoutParams(new LayoutParams(40, 40, 0));

        TextView txtTitle = new TextView(mContext);

        txtTitle.setTextSize(20f);
        txtTitle.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
        txtTitle.setPadding(10, 0, 10, 0);
        txtTitle.setText(testo);

        this.addView(circle);
        this.addView(txtTitle);

        // The margins (5 above and below) go on the row itself. The label gets its own parameters
        // without margins, so it fills the row height and can centre vertically.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0);
        layoutParams.setMargins(0, 5, 0, 5);
        txtTitle.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0));
        txtTitle.setGravity(Gravity.CENTER_VERTICAL);
        this.setLayoutParams(layoutParams);
        // The tag is set only together with a listener, so a listener reading getTag receives the
        // given int, boxed. Without a listener, tag is ignored.
        if (callback != null) {
            this.setOnClickListener(callback);
            this.setTag(tag);
        }
        // The row is clickable even without a listener, so it still handles touches itself rather
        // than passing them on.
        this.setClickable(true);
    }

    public ItemLegenda(Context mContext, String descrizione, String val) {
        super(mContext);
        this.setOrientation(HORIZONTAL);

        TextView txtDescrizione = new TextView(mContext);

        txtDescrizione.setTextSize(16f);
        txtDescrizione.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
        txtDescrizione.setPadding(10, 0, 10, 0);
        txtDescrizione.setText(descrizione);
        // The description is 240dp wide and 40 pixels high, so values line up across stacked rows
        // whatever the description length.
        txtDescrizione.setLayoutParams(new LayoutParams(Utils.dpToPx(240), 40, 0));
        txtDescrizione.setTypeface(Typeface.DEFAULT_BOLD);

        TextView valore = new TextView(mContext);

        valore.setTextSize(16f);
        valore.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
        valore.setPadding(10, 0, 10, 0);
        valore.setText(val);

        this.addView(txtDescrizione);
        this.addView(valore);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
        layoutParams.setMargins(0, 5, 0, 5);
        // The value fills the width left over after the description.
        valore.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
        valore.setGravity(Gravity.CENTER_VERTICAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setLayoutParams(layoutParams);
    }
}
