/*
 * Shows one cash denomination as a clickable tile: its image above a pieces label, with the piece
 * count and the total held in the TagliContanti model passed in. updatePezzi writes the count to
 * the model and then refreshes the label. Clicks are forwarded to the handler set with setHandler.
 */
package it.brasabex.mobipos.gui.distinta;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.TagliContanti;
import it.brasabex.utilslibrary.Utils;

public class TagliView extends LinearLayout implements View.OnClickListener {
    private final TagliContanti tagliContanti;
    private final TextView input;
    private View.OnClickListener handler;

    public TagliView(Context context, TagliContanti tagliContanti, int width) {
        super(context);

        this.tagliContanti = tagliContanti;

        setOrientation(LinearLayout.VERTICAL);

        LayoutParams p = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        // The margins are converted from dp, while the tile width is used exactly as the caller
        // passes it.
        p.setMargins(Utils.dpToPx(8), Utils.dpToPx(4), Utils.dpToPx(8), Utils.dpToPx(4));

        setLayoutParams(p);
        setGravity(Gravity.CENTER);

        ImageView image = new ImageView(context);

        image.setImageResource(tagliContanti.getDenominazione().getImage());

        // Banknotes get a wide 120x65 dp image, and coins a square 65x65 dp one.
        LayoutParams p1 = new LayoutParams(Utils.dpToPx(tagliContanti.getDenominazione().isBanconote() ? 120 : 65), Utils.dpToPx(65));

        image.setLayoutParams(p1);

        addView(image);

        input = new TextView(context);

        input.setTextSize(18);
        input.setTextColor(getResources().getColor(R.color.Black));
        input.setGravity(Gravity.CENTER);

        setOnClickListener(this);

        setClickable(true);

        // Shows the model's current count before the label is added, for example 3 followed by a
        // space and the pezziLower string.
        setTextInput();

        addView(input);
    }


    @Override
    public void onClick(View view) {
        // With no handler set, clicks are ignored.
        if (handler != null)
            handler.onClick(view);
    }

    private void setTextInput() {
        if (input != null)
            input.setText(String.format("%s %s", tagliContanti.getPezzi(), getResources().getString(R.string.pezziLower)));
    }

    public int getPezzi() {
        return tagliContanti.getPezzi();
    }

    public void updatePezzi(int pezzi) {
        // The model is updated first, so both the label and getTotale reflect the new count.
        tagliContanti.setPezzi(pezzi);

        setTextInput();
    }

    public void setHandler(View.OnClickListener handler) {
        this.handler = handler;
    }

    public double getTotale() {
        return tagliContanti.getTotale();
    }

    @Override
    public String getTag() {
        return tagliContanti.getDenominazione().getTag();
    }

    public String getStrPrint() {
        return tagliContanti.getDenominazione().getStrPrint();
    }
}
