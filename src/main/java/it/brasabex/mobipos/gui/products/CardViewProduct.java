/*
 * Builds a product tile for the sales grid with a title, a price with currency and unit of
 * measure, and either the product's icon file or a coloured button styled from the product's
 * button settings. The layout is inflated into this LinearLayout. The inner CardView keeps the
 * product as its tag and receives the same click and long-click listeners set on the outer view.
 * The tile width comes from columnWidth split across numberColumn.
 */
package it.brasabex.mobipos.gui.products;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.UIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.evalue.VenditaProdottoType;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.products.Uom;
import it.brasabex.utilslibrary.Utils;

import java.io.File;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class CardViewProduct extends LinearLayout {

    /**
     * Kept as a field because the listener overrides forward to it after construction.
     */
    private final CardView llItemProdottoSezione;
    public CardViewProduct(Context context, Prodotto prodotto, int cifreDecimali, File iconFile, int columnWidth, int numberColumn) {
        super(context);

        View v = (((Activity) context).getLayoutInflater().inflate(R.layout.item_prodotto, this, true));
        llItemProdottoSezione = v.findViewById(R.id.llItemProdottoSezione);
        LinearLayout llPrezzo = v.findViewById(R.id.llPrezzo);
        LinearLayout itemProdotto = v.findViewById(R.id.itemProdotto);

        // For example, columnWidth 1000 px and 4 columns give 250 px minus dpToPx(10); the 5 dp
        // left and right margins fill the column again. numberColumn must be nonzero.
        LinearLayout.LayoutParams plckViewParams = new TableRow.LayoutParams(columnWidth / numberColumn - Utils.dpToPx(10.0f), TableRow.LayoutParams.WRAP_CONTENT);
        plckViewParams.setMargins(Utils.dpToPx(5f), Utils.dpToPx(4f), Utils.dpToPx(5f), Utils.dpToPx(4f));
        llItemProdottoSezione.setLayoutParams(plckViewParams);

        TextView titolo = v.findViewById(R.id.titolo);
        TextView prezzoLocale = v.findViewById(R.id.sovraprezzo);
        prezzoLocale.setTypeface(null, Typeface.BOLD);
        TextView uomView = v.findViewById(R.id.uom);
        TextView txtCurrency = v.findViewById(R.id.txtCurrency);
        uomView.setTypeface(null, Typeface.BOLD);

        // Lowercased in the default locale, then only the first letter is capitalised; "PIZZA
        // MARGHERITA" becomes "Pizza margherita".
        titolo.setText(StringUtils.capitalize(prodotto.getDescrizione().toLowerCase(Locale.getDefault())));
        txtCurrency.setText(DigitUtils.currencySymbol());
        // When no unit exists for the product id, umUom stays empty and no suffix is shown;
        // otherwise a code such as "kg" becomes "/kg".
        Uom uom = DBHandler.getInstance(context).getUomFromProductId(prodotto.getId());
        String umUom = "";
        if(uom != null)
            umUom = "/" + uom.getCodice();
        prezzoLocale.setText(Utils.customDecimalFormat(prodotto.getPrice(), cifreDecimali));

        // Zero-price and LIBERO products hide the whole price block, even though its texts were
        // set above.
        if(prodotto.getPrice() == 0 || prodotto.getTipoDiVendita().equals(VenditaProdottoType.LIBERO))
            llPrezzo.setVisibility(View.GONE);

        uomView.setText(umUom);

        ImageView icona = v.findViewById(R.id.icona);
        // With an existing icon file, Picasso loads it and the card keeps its layout defaults;
        // otherwise the icon is hidden and the tile is styled from the button settings.
        if(iconFile.exists())
        {
            Picasso.get().load(iconFile).into(icona);
        }else{
            icona.setVisibility(View.GONE);

            String foregroundColour;
            // An empty foreground colour falls back to black; any other value goes to
            // Color.parseColor, which throws IllegalArgumentException when it cannot parse it.
            if(StringUtils.isEmpty(prodotto.getPulsanteProdotto().getForegroundColour()))
                foregroundColour = "#000000";
            else
                foregroundColour = prodotto.getPulsanteProdotto().getForegroundColour();

            titolo.setTextColor(Color.parseColor(foregroundColour));
            txtCurrency.setTextColor(Color.parseColor(foregroundColour));
            uomView.setTextColor(Color.parseColor(foregroundColour));
            prezzoLocale.setTextColor(Color.parseColor(foregroundColour));

            llItemProdottoSezione.setRadius(0f);

            // Text is 13 sp, or 16 sp on 13-inch devices.
            int size = 13;

            if(Utils.is13Inch())
                size = 16;

            titolo.setTextSize(size);
            txtCurrency.setTextSize(size);
            uomView.setTextSize(size);
            prezzoLocale.setTextSize(size);
            titolo.setSingleLine(false);
            titolo.setMaxLines(2);

            itemProdotto.setPadding(Utils.dpToPx(12f) , Utils.dpToPx(4.0f), Utils.dpToPx(12f), Utils.dpToPx(4.0f));

            // For types -1 and 2, a one-character colour goes through UIController, BOOKMARK or
            // BOOKMARKS uses the "BM" style, and anything else leaves the background untouched.
            // Other types behave the same, except that other values are parsed as a colour and
            // painted on the card with a 4 dp radius.
            switch (prodotto.getPulsanteProdotto().getTipoPersonalizzazione()) {
                case -1:
                case 2:
                    if (prodotto.getPulsanteProdotto().getBackgroundColour().trim().length() == 1)
                        itemProdotto.setBackground(UIController.buttonCategoryByColor(getContext(), prodotto.getPulsanteProdotto().getBackgroundColour(), ""));
                    else if (prodotto.getPulsanteProdotto().getBackgroundColour().equalsIgnoreCase("BOOKMARKS") || prodotto.getPulsanteProdotto().getBackgroundColour().equalsIgnoreCase("BOOKMARK"))
                        itemProdotto.setBackground(UIController.buttonCategoryByColor(getContext(), "BM", ""));
                    break;
                default:
                    if (prodotto.getPulsanteProdotto().getBackgroundColour().trim().length() == 1)
                        itemProdotto.setBackground(UIController.buttonCategoryByColor(getContext(), prodotto.getPulsanteProdotto().getBackgroundColour(), ""));
                    else if (!prodotto.getPulsanteProdotto().getBackgroundColour().equalsIgnoreCase("BOOKMARKS") && !prodotto.getPulsanteProdotto().getBackgroundColour().equalsIgnoreCase("BOOKMARK")) {
                        llItemProdottoSezione.setRadius(Utils.dpToPx(4f));
                        llItemProdottoSezione.setCardBackgroundColor(Color.parseColor(prodotto.getPulsanteProdotto().getBackgroundColour()));
                    } else
                        itemProdotto.setBackground(UIController.buttonCategoryByColor(getContext(), "BM", ""));
                    break;
            }
        }
        // The tag sits on the inner card, because that is the view the forwarded listeners
        // receive.
        llItemProdottoSezione.setTag(prodotto);
    }

    /**
     * Forwards to the inner card as well, so taps on either view reach the handler.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        super.setOnClickListener(l);
        llItemProdottoSezione.setOnClickListener(l);
    }

    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        super.setOnLongClickListener(l);
        llItemProdottoSezione.setOnLongClickListener(l);
    }
}
