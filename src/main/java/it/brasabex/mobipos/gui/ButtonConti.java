/*
 * Card for one point-of-sale account, inflated from item_conto_pv into this layout, so the context
 * must be an Activity for the cast to work. The constructor fills in the account description and
 * the fidelity data. Tag and click listener are both routed to the inner card, so a click handler
 * that receives the card can read the ContiPuntoVendita from its tag.
 */
package it.brasabex.mobipos.gui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.ContiPuntoVendita;

public class ButtonConti extends LinearLayout {
    private final CardView cardView;
    private final LinearLayout llFidelity;

    public ButtonConti(Context context, LinearLayout.LayoutParams params, ContiPuntoVendita conti) {
        super(context);
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_conto_pv, this, true);
        cardView = view.findViewById(R.id.llConto);
        TextView numConto = view.findViewById(R.id.numConto);
        TextView txtFid = view.findViewById(R.id.txtFid);
        llFidelity = view.findViewById(R.id.llFidelity);
        numConto.setText(conti.getDescrizione());
        //If statement check if exist fidelity in order
        if (conti.getFidelity() == null) {
            llFidelity.setVisibility(GONE);
        } else {
            // Two-line label: surname and name on the first line, card number on the second.
            txtFid.setText(String.format("%s %s\n%s", conti.getFidelity().getCognome(), conti.getFidelity().getNome(), conti.getFidelity().getNumCard()));
        }
        // The card's activated state is true only when the account reports movements.
        cardView.setActivated(conti.isContainsMov());
        cardView.setLayoutParams(params);
        this.setTag(conti);
    }

    /**
     * The tag is kept on both this wrapper and the card, because listeners sit on the card (see
     * setOnClickListener) and receive the card as their view.
     */
    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        cardView.setTag(tag);
    }

    /**
     * The listener goes only on the card and not on this wrapper, so the clicked view is always
     * the card carrying the same tag.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        cardView.setOnClickListener(listener);
    }
}
