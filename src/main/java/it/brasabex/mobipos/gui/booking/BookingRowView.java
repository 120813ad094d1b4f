/*
 * Builds the label cell for one table row of the booking calendar. It shows the table name in bold
 * on one line and, only when the table has a positive cover limit, a users icon with that limit
 * beneath it. The view is tagged with the table id so it can be found by tag. occupato is a plain
 * flag for callers; this class only stores it.
 */
package it.brasabex.mobipos.gui.booking;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.tavoli.Tavolo;

public class BookingRowView extends LinearLayout {
    private final Tavolo row;
    private final TextView txtMaxCoperti;
    private boolean occupato;

    public BookingRowView(Context context, int i, Tavolo tavolo, int width, int hight) {
        super(context);
        TextView lbView = new TextView(context);
        txtMaxCoperti = new TextView(context);
        setTag(tavolo.getId());
        setBackground(getResources().getDrawable(R.drawable.selector_calendar_booking, getContext().getTheme()));
        row = tavolo;

        LinearLayout linearLayout = new LinearLayout(getContext());

        setOrientation(VERTICAL);
        // Even indices are activated, which gives alternating row shading.
        setActivated(i % 2 == 0);

        setLayoutParams(new LayoutParams(width, hight, 0));

        lbView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

        lbView.setTextColor(Color.BLACK);
        txtMaxCoperti.setTextColor(Color.BLACK);
        lbView.setPadding(2, 2, 2, 2);
        txtMaxCoperti.setPadding(10, 2, 10, 2);

        lbView.setText(tavolo.getDescrizione());
        lbView.setMaxLines(1);

        // With no cover limit, the icon row is removed from the layout, so the name's weight gives
        // it the whole cell height.
        if (tavolo.getMaxCoperti() > 0)
            txtMaxCoperti.setText(String.valueOf(tavolo.getMaxCoperti()));
        else
            linearLayout.setVisibility(GONE);

        lbView.setGravity(Gravity.CENTER);
        lbView.setEllipsize(TextUtils.TruncateAt.END);
        lbView.setTypeface(Typeface.DEFAULT_BOLD);

        addView(lbView);

        ImageView imageView = new ImageView(getContext());
        // The icon side is half the row height, capped at 30: a 40-pixel row gives 20, and a
        // 100-pixel row gives 30.
        LayoutParams params = new LayoutParams(Math.min(30, hight / 2), Math.min(30, hight / 2), 0);
        imageView.setLayoutParams(params);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_users, getContext().getTheme()));
        imageView.setPadding(1, 1, 1, 1);

        linearLayout.setGravity(Gravity.CENTER);

        linearLayout.addView(imageView);
        linearLayout.addView(txtMaxCoperti);

        addView(linearLayout);
    }

    public Tavolo getTavolo() {
        return row;
    }

    public boolean isOccupato() {
        return occupato;
    }

    public void setOccupato(boolean isOccupato) {
        this.occupato = isOccupato;
    }
}
