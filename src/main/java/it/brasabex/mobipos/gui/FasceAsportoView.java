/*
 * Builds one vertical column of a time-slot calendar. The column has a header with the slot's
 * start–end time and a "count / capacity" label, a two-pixel black divider, and a scrollable body
 * that fills the rest of the height. Order cards are first buffered through the addView overloads
 * and are only attached when updateView sorts each list by delivery time and appends it to the
 * body. The header count is raised by increseOrdiniInFascia or, for PRODOTTI_PRODUZIONE, reloaded
 * from DBHandler inside updateView, and it is highlighted once it exceeds the slot's capacity.
 * ordiniIsInFascia lets a caller decide which column an order falls into.
 */
package it.brasabex.mobipos.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.evalue.AsportoOrdinabileType;
import it.brasabex.mobipos.gui.estore.ItemEstoreView;
import it.brasabex.mobipos.models.FasceAsporto;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Comparator;

public class FasceAsportoView extends LinearLayout {

    private final LinearLayout llTesta, llBody;
    /**
     * Orders counted in this slot. It starts at 0, so the header first reads "0 / qty".
     */
    private int countGiorni;
    private final TextView txtQtyFascia;

    private final ArrayList<ItemEstoreView> itemEstoreViews;
    private final ArrayList<ItemCalendarTavoloView> itemTavoloView;
    private final FasceAsporto fascia;
    private final AsportoOrdinabileType ordinabileType;

    /**
     * width is the column width in pixels; poss is the column's position and only picks the
     * alternating background.
     */
    public FasceAsportoView(Context mContext, FasceAsporto fascia, int width, int poss, @Nullable final OnClickListener callback, AsportoOrdinabileType ordinabileType) {
        super(mContext);
        this.setOrientation(VERTICAL);
        this.countGiorni = 0;
        this.fascia = fascia;
        this.ordinabileType = ordinabileType;

        llTesta = new LinearLayout(mContext);
        llBody = new LinearLayout(mContext);

        LinearLayout container = new LinearLayout(mContext);
        // Weight 1 lets the scrolling container take all the height left under the 50dp header and
        // the divider.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        container.setLayoutParams(params);
        container.setOrientation(VERTICAL);

        llBody.setOrientation(VERTICAL);

        ScrollView scrollView = new ScrollView(mContext);
        scrollView.setFillViewport(true);
        scrollView.addView(llBody);

        container.addView(scrollView);

        // Zero weight keeps the width fixed at width instead of stretching to share space with
        // sibling columns.
        this.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT, 0));
        llTesta.setPadding(14, 4, 14, 4);

        TextView txtOraFascia = new TextView(mContext);

        txtOraFascia.setText(fascia.getOraInizio() + " - " + fascia.getOraFine());
        txtOraFascia.setTextSize(12f);
        txtOraFascia.setTextColor(getResources().getColor(R.color.colorAccent, mContext.getTheme()));
        txtOraFascia.setTypeface(null, Typeface.BOLD);
        txtOraFascia.setTextAlignment(TEXT_ALIGNMENT_CENTER);

        txtQtyFascia = new TextView(mContext);
        txtQtyFascia.setText(countGiorni + " / " + fascia.getQty());
        txtQtyFascia.setTextSize(12f);
        txtQtyFascia.setTextColor(getResources().getColor(R.color.White, mContext.getTheme()));
        txtQtyFascia.setTypeface(null, Typeface.BOLD);
        txtQtyFascia.setTextAlignment(TEXT_ALIGNMENT_CENTER);

        llTesta.setGravity(Gravity.CENTER);
        if (callback != null) {
            llTesta.setOnClickListener(callback);
            // The slot itself is the tag, so one shared listener can tell which header was tapped.
            llTesta.setTag(fascia);
        }

        itemEstoreViews = new ArrayList<>();
        itemTavoloView = new ArrayList<>();

        llTesta.setBackground(getResources().getDrawable(R.drawable.selector_testata_calendar, mContext.getTheme()));
        // Odd positions get WhiteSmoke and even ones get WhiteSmokegray, so neighbouring columns
        // alternate.
        if (poss % 2 == 1)
            setBackgroundColor(mContext.getResources().getColor(R.color.WhiteSmoke, mContext.getTheme()));
        else
            setBackgroundColor(mContext.getResources().getColor(R.color.WhiteSmokegray, mContext.getTheme()));
        llTesta.setOrientation(VERTICAL);
        llTesta.addView(txtOraFascia);
        llTesta.addView(txtQtyFascia);

        llBody.setPadding(4, 0, 4, 4);
        // The body's parent is a ScrollView, which is a FrameLayout, so FrameLayout parameters are
        // used here and their third argument is a gravity, not a weight.
        llBody.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0));

        addView(llTesta);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpToPx(50), 0);
        params.gravity = Gravity.CENTER;
        llTesta.setLayoutParams(params);
        // A capacity of 0 means no limit: the counter is hidden, and increseOrdiniInFascia never
        // counts.
        if (fascia.getQty() == 0)
            txtQtyFascia.setVisibility(GONE);

        View view = new View(mContext);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 2, 0));
        view.setBackgroundColor(getResources().getColor(R.color.Black, mContext.getTheme()));
        addView(view);

        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        addView(container);
    }

    /**
     * ItemEstoreView is a View, so this overload is chosen over ViewGroup.addView for such
     * arguments and only buffers the card; nothing is shown until updateView runs.
     */
    public void addView(ItemEstoreView item) {
        itemEstoreViews.add(item);
    }

    public void addView(ItemCalendarTavoloView item) {
        itemTavoloView.add(item);
    }

    /**
     * Sorts each buffered list by getOraConsegna, appends the cards to the body in that order,
     * then refreshes the header counter. key is used only by the PRODOTTI_PRODUZIONE database
     * lookup.
     */
    public void updateView(String key) {
        if (!itemEstoreViews.isEmpty()) {
            itemEstoreViews.sort(Comparator.comparing(ItemEstoreView::getOraConsegna));
            addViewDelivery(itemEstoreViews);
        }
        if (!itemTavoloView.isEmpty()) {
            itemTavoloView.sort(Comparator.comparing(ItemCalendarTavoloView::getOraConsegna));
            addViewAporto(itemTavoloView);
        }
        updateShowOrdini(key);
    }

    public void addViewAporto(ArrayList<ItemCalendarTavoloView> items) {
        for (View v : items)
            llBody.addView(v);
    }

    public void addViewDelivery(ArrayList<ItemEstoreView> items) {
        for (View v : items)
            llBody.addView(v);
    }

    /**
     * Takes everything from index 10 onward as the time, strips the colons and compares it as an
     * integer, with both bounds inclusive. For example, text whose first ten characters are the
     * date and which ends in " 12:30" gives 1230, which lies inside a 1200–1300 slot. Text shorter
     * than ten characters, or with non-digits in that part, throws.
     */
    public boolean ordiniIsInFascia(String dateTimeOrdine) {
        String tmpTime = dateTimeOrdine.substring(10, dateTimeOrdine.length()).trim().replace(":", "");
        int time = Integer.parseInt(tmpTime);
        if (fascia.getOraInizioAsInteger() <= time && time <= fascia.getOraFineAsInteger()) {

            return true;
        }
        return false;
    }

    public View getTestata() {
        return llTesta;
    }

    /**
     * Counting is skipped for slots with capacity 0, so their count stays at 0.
     */
    public void increseOrdiniInFascia() {
        if (fascia.getQty() > 0)
            countGiorni++;
    }

    private void updateShowOrdini(String key) {
        // Only PRODOTTI_PRODUZIONE replaces the count with the database quantity for this slot and
        // key; for other types, the value built up by increseOrdiniInFascia is shown.
        switch (ordinabileType) {
            case PRODOTTI_PRODUZIONE:
                countGiorni = DBHandler.getInstance(getContext()).getQtaProdottoProduzioneBy(fascia, key, 0);
                break;
        }
        txtQtyFascia.setText(countGiorni + " / " + fascia.getQty());
        // The label is highlighted only when a nonzero capacity is exceeded. With capacity 10, a
        // count of 11 turns the background asportofuoriorario, while a count of 10 stays
        // transparent.
        if (fascia.getQty() > 0 && countGiorni > fascia.getQty())
            txtQtyFascia.setBackgroundColor(getResources().getColor(R.color.asportofuoriorario));
        else
            txtQtyFascia.setBackgroundColor(getResources().getColor(R.color.transparent));
    }
}
