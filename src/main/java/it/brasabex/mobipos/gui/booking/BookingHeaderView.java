/*
 * Builds the header cell of one calendar hour column. It holds a table and cover count line, the
 * hour, four equal quarter-hour labels and a 2-pixel black rule. The cell is dim_cell wide with a
 * 1-pixel right gap, and the quarter labels share that width by weight. The counts live in the
 * BookingHeader model; updateCoperti and reset change the model and then rewrite the count line
 * from it, so after each call the text shows the model's totals.
 */
package it.brasabex.mobipos.gui.booking;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.booking.BookingHeader;
import it.brasabex.utilslibrary.DateController;

public class BookingHeaderView extends LinearLayout {
    private final BookingHeader header;
    private final TextView txtCoperti;

    public BookingHeaderView(Context context, BookingHeader header, int dim_cell) {
        super(context);
        LinearLayout linearLayout1 = new LinearLayout(context);
        LinearLayout linearLayout2 = new LinearLayout(context);
        this.header = header;

        setBackground(getResources().getDrawable(R.drawable.selector_calendar_booking, getContext().getTheme()));
        txtCoperti = new TextView(context);
        TextView lbOra = new TextView(context);

        setOrientation(LinearLayout.VERTICAL);
        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);

        LayoutParams layoutParams = new LayoutParams(dim_cell, LayoutParams.WRAP_CONTENT, 0);
        layoutParams.setMargins(0, 0, 1, 0);
        setLayoutParams(layoutParams);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
        linearLayout1.setLayoutParams(layoutParams);
        lbOra.setLayoutParams(layoutParams);
        txtCoperti.setLayoutParams(layoutParams);

        TextView txtMin1 = new TextView(context);
        TextView txtMin2 = new TextView(context);
        TextView txtMin3 = new TextView(context);
        TextView txtMin4 = new TextView(context);

        txtCoperti.setGravity(Gravity.CENTER);

        // Giving each quarter label weight 1 splits the row evenly, for example 25 pixels each in
        // a 100-pixel cell.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        txtMin1.setLayoutParams(layoutParams);
        txtMin2.setLayoutParams(layoutParams);
        txtMin3.setLayoutParams(layoutParams);
        txtMin4.setLayoutParams(layoutParams);

        txtMin1.setGravity(Gravity.CENTER);
        txtMin2.setGravity(Gravity.CENTER);
        txtMin3.setGravity(Gravity.CENTER);
        txtMin4.setGravity(Gravity.CENTER);

        txtMin1.setText("00");
        txtMin2.setText("15");
        txtMin3.setText("30");
        txtMin4.setText("45");

        txtMin1.setTextColor(Color.BLACK);
        txtMin2.setTextColor(Color.BLACK);
        txtMin3.setTextColor(Color.BLACK);
        txtMin4.setTextColor(Color.BLACK);

        txtCoperti.setText("T " + header.getNumTavoli() + " | C " + header.getNumCoperti());
        lbOra.setText(formatOra(getContext(), header.getOra()));
        lbOra.setTextSize(18);
        txtCoperti.setTextColor(Color.BLACK);
        lbOra.setTextColor(Color.BLACK);
        lbOra.setTypeface(Typeface.DEFAULT_BOLD);
        lbOra.setGravity(Gravity.CENTER);

        txtMin1.setBackground(getResources().getDrawable(R.drawable.selector_calendar_header_min_booking, getContext().getTheme()));
        txtMin2.setBackground(getResources().getDrawable(R.drawable.selector_calendar_header_min_booking, getContext().getTheme()));
        txtMin3.setBackground(getResources().getDrawable(R.drawable.selector_calendar_header_min_booking, getContext().getTheme()));
        txtMin4.setBackground(getResources().getDrawable(R.drawable.selector_calendar_header_min_booking, getContext().getTheme()));

        linearLayout1.addView(txtMin1);
        linearLayout1.addView(txtMin2);
        linearLayout1.addView(txtMin3);
        linearLayout1.addView(txtMin4);

        addView(txtCoperti);
        addView(lbOra);
        addView(linearLayout1);

        View view = new View(context);
        view.setBackgroundColor(Color.BLACK);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 2, 0));

        addView(view);
    }

    public BookingHeader getHeader() {
        return header;
    }

    /**
     * The counts are added to the totals rather than replacing them, so each booking must be
     * passed only once. Call reset to clear the totals before a recount.
     */
    public void updateCoperti(int tavoli, int coperti) {
        header.addNumCoperti(coperti);
        header.addNumTavoli(tavoli);

        txtCoperti.setText("T " + header.getNumTavoli() + " | C " + header.getNumCoperti());
    }

    public void reset() {
        header.resetNumTavoli();
        header.resetNumCoperti();
        txtCoperti.setText("T " + header.getNumTavoli() + " | C " + header.getNumCoperti());
    }

    /**
     * Produces an hour-only label with a leading space. In 12-hour mode, hours above 12 drop by 12
     * and hours from 12 on get PM: 13 gives " 01 PM", 12 gives " 12 PM" and 0 gives " 00 AM". In
     * 24-hour mode, 13 gives " 13".
     */
    private static String formatOra(Context ctx, int ora) {
        boolean ok24h = DateController.getInstance(ctx).is24Hour();
        return " " + String.format("%02d", (!ok24h && ora > 12 ? ora - 12 : ora)) + (!ok24h ? (ora >= 12 ? " PM" : " AM") : "");
    }
}
