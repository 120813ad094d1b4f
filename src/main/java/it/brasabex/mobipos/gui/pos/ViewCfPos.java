/*
 * Card for one configured POS terminal, showing its description and a logo chosen by model, with
 * brand colours for some models. Its width comes from xPos in dp minus margins. The caller's click
 * listener is set on the whole card, and getPos returns the terminal, so the listener can tell
 * which card was tapped.
 */
package it.brasabex.mobipos.gui.pos;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.configurazione.pos.AbstractPosCF;
import it.brasabex.utilslibrary.Utils;

public class ViewCfPos extends CardView {

    private final AbstractPosCF pos;
    private final ImageView imgPos;

    public ViewCfPos(Context context, AbstractPosCF posCF, int xPos, OnClickListener click) {
        super(context);

        // Inflating with this as root attaches the item layout directly to the card.
        View v = ViewCfPos.inflate(context, R.layout.item_cf_pos, this);
        setRadius(8);
        setElevation(4);
        // For example, xPos 200 gives a width of dpToPx(180); the 10 dp margin on each side brings
        // the total footprint back to 200 dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dpToPx(xPos - 20), LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        params.setMargins(Utils.dpToPx(10f), Utils.dpToPx(10f), Utils.dpToPx(10f), Utils.dpToPx(10f));
        setLayoutParams(params);
        TextView txtNome = v.findViewById(R.id.descPos);
        imgPos = v.findViewById(R.id.imgPos);

        this.pos = posCF;
        setOnClickListener(click);

        txtNome.setText(pos.getDescrizione());

        // NESSUNO and SUMUP keep the default card and text colours, APOLLO changes only the card
        // colour, and SATISPAY also sets the text to WhiteSmoke.
        switch (pos.getModello())
        {
            case NESSUNO:
                imgPos.setImageResource(R.drawable.ic_remove_20);
                break;
            case SUMUP:
                imgPos.setImageResource(R.drawable.sumup_logo);
                break;
            case APOLLO:
                imgPos.setImageResource(R.drawable.apollo_logo);
                setCardBackgroundColor(getResources().getColor(R.color.apolloColor));
                break;
            case SATISPAY:
                imgPos.setImageResource(R.drawable.ic_satispay);
                setCardBackgroundColor(getResources().getColor(R.color.satispayColor));
                txtNome.setTextColor(getResources().getColor(R.color.WhiteSmoke));
                break;
            // Any other model gets the generic POS icon, the accent colour and WhiteSmoke text.
            default:
                imgPos.setImageResource(R.drawable.ic_pos);
                setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                txtNome.setTextColor(getResources().getColor(R.color.WhiteSmoke));
                break;
        }
    }

    public AbstractPosCF getPos()
    {
        return pos;
    }
}
