/*
 * Builds a fixed-height vertical tile for one Sala: a white description line and, when the coperti
 * count passed in is non-negative, a second dimmer line filled from the closedCoperti string. The
 * Sala is stored as the view's tag so click handlers can read it back. setActivated swaps the
 * background between the yellow selector and the default operatori selector.
 */
package it.brasabex.mobipos.gui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.utilslibrary.Utils;

/**
 * Custom linear to map salas located in the main page
 */
public class LinearSala extends LinearLayout {

    /**
     * Pass a negative coperti to hide the count line, and the tile then centres its single
     * description instead of bottom-aligning it.
     */
    public LinearSala(Context context, Sala sala, int coperti) {
        super(context);

        TextView textDescrizione = new TextView(context);
        TextView textCoperti = new TextView(context);

        // --- Linear layout ---
        //noinspection SuspiciousNameCombination
        LinearLayout.LayoutParams linearLayparams = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.dpToPx(50));

        // These margins are raw pixel values, unlike the dpToPx-converted height and text margins.
        linearLayparams.setMargins(2, 0, 2, 0);

        this.setLayoutParams(linearLayparams);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.BOTTOM);

        // --- Description Text View ---
        textDescrizione.setTextSize(16);
        textCoperti.setTextSize(11);

        this.setPadding(0, 0, 0, 0);

        // This is the same background setActivated(false) restores, so a new tile looks
        // deactivated.
        setBackground(getResources().getDrawable(R.drawable.operatori_selector, getContext().getTheme()));

        textDescrizione.setText(sala.getDescrizione());
        textDescrizione.setTextColor(Color.WHITE);

        LayoutParams textDescrizioneParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        textDescrizioneParams.setMargins(Utils.dpToPx(18), 0, Utils.dpToPx(18), 0);

        textDescrizione.setLayoutParams(textDescrizioneParams);

        // Listeners recover the Sala from the tag, so the tag must stay the Sala object.
        this.setTag(sala);

        this.addView(textDescrizione);

        // A count of 0 still shows the line. Only negatives such as -1 drop it.
        if (coperti >= 0) {
            LayoutParams textDescrizioneParams2 = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textDescrizioneParams2.setMargins(Utils.dpToPx(4), 0, Utils.dpToPx(4), 0);
            textCoperti.setLayoutParams(textDescrizioneParams2);
            textCoperti.setText(getResources().getString(R.string.closedCoperti, coperti));
            textCoperti.setTextColor(Color.WHITE);
            textCoperti.setGravity(Gravity.CENTER);
            textCoperti.setPadding(0, 0, 0, 2);
            textCoperti.setAlpha(0.8f);
            this.addView(textCoperti);
        }else{
            // With one child, centring keeps the description from sitting on the bottom edge of
            // the 50-dp tile.
            this.setGravity(Gravity.CENTER);
        }
    }

    /**
     * super runs first so the drawable state is updated. The whole background is then replaced, so
     * the active colour does not depend on the default selector's activated item.
     */
    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);

        if(activated)
            setBackground(getResources().getDrawable(R.drawable.yellow_balance_button_selector, getContext().getTheme()));
        else
            setBackground(getResources().getDrawable(R.drawable.operatori_selector, getContext().getTheme()));
    }
}
