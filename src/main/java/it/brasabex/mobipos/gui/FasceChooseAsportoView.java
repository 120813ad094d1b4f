/*
 * Shows one time slot as a selectable card: the start–end time above a "count / capacity" label,
 * with the whole card clickable and tagged with the slot. updateShowOrdini loads the booked
 * quantity for a key from DBHandler, writes it into the label and colours the label
 * asportofuoriorario when it exceeds capacity. getCountMax then reports that quantity.
 */
package it.brasabex.mobipos.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.models.FasceAsporto;

public class FasceChooseAsportoView extends CardView {
    private final FasceAsporto fascia;
    private final TextView txtQtyFascia;
    private int countMax = 0;

    public FasceChooseAsportoView(Context mContext, FasceAsporto fascia, int largeda, @Nullable final OnClickListener callback) {
        super(mContext);
        this.fascia = fascia;

        LinearLayout llTesta = new LinearLayout(mContext);
        LinearLayout llBody = new LinearLayout(mContext);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        llBody.setLayoutParams(params);

        llBody.setOrientation(LinearLayout.VERTICAL);

        // The card is largeda wide and half as high, using integer division: 200 gives 200×100,
        // and 201 gives 201×100.
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(largeda, largeda / 2, 0);
        cardParams.setMargins(4, 4, 4, 4);
        this.setLayoutParams(cardParams);
        llTesta.setPadding(14, 4, 14, 4);

        TextView txtOraFascia = new TextView(mContext);

        txtOraFascia.setText(fascia.getOraInizio() + " - " + fascia.getOraFine());
        txtOraFascia.setTextSize(12f);
        txtOraFascia.setTextColor(getResources().getColor(R.color.colorAccent, mContext.getTheme()));
        txtOraFascia.setTypeface(null, Typeface.BOLD);
        txtOraFascia.setTextAlignment(TEXT_ALIGNMENT_CENTER);

        txtQtyFascia = new TextView(mContext);
        txtQtyFascia.setText(countMax + " / " + fascia.getQty());
        txtQtyFascia.setTextSize(12f);
        txtQtyFascia.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
        txtQtyFascia.setTypeface(null, Typeface.BOLD);
        txtQtyFascia.setTextAlignment(TEXT_ALIGNMENT_CENTER);

        llTesta.setGravity(Gravity.CENTER);
        // Unlike the column header in FasceAsportoView, the listener and the slot tag go on the
        // whole card.
        if (callback != null) {
            this.setOnClickListener(callback);
            this.setTag(fascia);
        }

        llTesta.setOrientation(LinearLayout.VERTICAL);
        llTesta.addView(txtOraFascia);
        llTesta.addView(txtQtyFascia);

        addView(llTesta);

        // Inside the card these are FrameLayout parameters, so the third argument is a gravity,
        // which the next line replaces with CENTER.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0);
        params.gravity = Gravity.CENTER;
        llTesta.setLayoutParams(params);
        // With capacity 0 there is no limit to show, so the counter is hidden, although
        // updateShowOrdini still updates its text.
        if (fascia.getQty() == 0)
            txtQtyFascia.setVisibility(GONE);
    }

    public void updateShowOrdini(String key) {
        countMax = DBHandler.getInstance(getContext()).getQtaProdottoProduzioneBy(fascia, key, 0);
        txtQtyFascia.setText(countMax + " / " + fascia.getQty());
        if (fascia.getQty() > 0 && countMax > fascia.getQty())
            txtQtyFascia.setTextColor(getResources().getColor(R.color.asportofuoriorario));
        else
            txtQtyFascia.setTextColor(getResources().getColor(R.color.Black));
    }

    /**
     * Returns 0 until updateShowOrdini has run, and after that the last quantity it loaded.
     */
    public int getCountMax() {
        return countMax;
    }
}
