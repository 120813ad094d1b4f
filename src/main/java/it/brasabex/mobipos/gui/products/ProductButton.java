/*
 * Builds a fixed-size product button as a LinearLayout holding one centred TextView. Its HTML text
 * shows the description and, for priced products that are not LIBERO, the price, currency symbol
 * and unit. The constructor computes the size with createParams and passes it to createView, which
 * applies it. Colours follow the product's button settings, and the product is stored as the tag
 * for click handlers.
 */
package it.brasabex.mobipos.gui.products;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.controllers.UIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.evalue.VenditaProdottoType;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.products.Uom;
import it.brasabex.utilslibrary.Utils;

import org.apache.commons.lang3.StringUtils;

public class ProductButton extends LinearLayout {

    private final Context mContext;
    private final int decimali;
    private final DBHandler dbHandler;
    private TextView textView;

    public ProductButton(Context context, Prodotto product, int decimali, int charW, int numberColumn) {
        super(context);
        this.mContext = context;
        this.decimali = decimali;
        // Used by createView to look up the product's unit of measure.
        this.dbHandler = DBHandler.getInstance(mContext);
        this.setTag(product);
        createView(product, createParams(charW, numberColumn));
    }

    void createView(Prodotto prodotto, TableRow.LayoutParams params)
    {
        String foregroundColour;
        if(StringUtils.isEmpty(prodotto.getPulsanteProdotto().getForegroundColour()))
            foregroundColour = "#000000";
        else
            foregroundColour = prodotto.getPulsanteProdotto().getForegroundColour();

        this.setLayoutParams(params);

        Uom uom = dbHandler.getUomFromProductId(prodotto.getId());
        String umUom = "";
        if(uom != null)
            umUom = "/" + uom.getCodice();

        StringBuilder sb = new StringBuilder();
        // The foreground colour is applied both through this span and through setTextColor below.
        sb.append("<span style=\"color:").append(foregroundColour).append("\">").append(prodotto.getDescrizione()).append("</span>");

        // The price uses decimali digits, then a space, the currency symbol and the unit suffix
        // such as "/kg", on a second line.
        if(prodotto.getPrice() != 0 && !prodotto.getTipoDiVendita().equals(VenditaProdottoType.LIBERO))
            sb.append("<br/><span style=\"color:").append(foregroundColour).append("\">").append(Utils.customDecimalFormat(prodotto.getPrice(), decimali)).append(" ").append(DigitUtils.currencySymbol()).append(umUom).append("</span>");

        textView = new TextView(mContext);

        textView.setText(Html.fromHtml(sb.toString()), TextView.BufferType.SPANNABLE);

        if(Utils.is13Inch())
            textView.setTextSize(16f);
        else
            textView.setTextSize(13f);

        textView.setTextColor(Color.parseColor(foregroundColour));
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Padding values are raw pixels.
        setPadding(14, 3, 14, 3);
        textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        textView.setGravity(Gravity.CENTER);

        // Same background rules as the icon-less product tile, except that a parsed hex colour is
        // painted directly on this layout.
        switch (prodotto.getPulsanteProdotto().getTipoPersonalizzazione()) {
            case -1:
            case 2:
                if (prodotto.getPulsanteProdotto().getBackgroundColour().trim().length() == 1)
                    setBackground(UIController.buttonCategoryByColor(getContext(), prodotto.getPulsanteProdotto().getBackgroundColour(), ""));
                else if (prodotto.getPulsanteProdotto().getBackgroundColour().equalsIgnoreCase("BOOKMARKS") || prodotto.getPulsanteProdotto().getBackgroundColour().equalsIgnoreCase("BOOKMARK"))
                    setBackground(UIController.buttonCategoryByColor(getContext(), "BM", ""));
                break;
            default:
                if (prodotto.getPulsanteProdotto().getBackgroundColour().trim().length() == 1)
                    setBackground(UIController.buttonCategoryByColor(getContext(), prodotto.getPulsanteProdotto().getBackgroundColour(), ""));
                else if (!prodotto.getPulsanteProdotto().getBackgroundColour().equalsIgnoreCase("BOOKMARKS") && !prodotto.getPulsanteProdotto().getBackgroundColour().equalsIgnoreCase("BOOKMARK"))
                    setBackgroundColor(Color.parseColor(prodotto.getPulsanteProdotto().getBackgroundColour()));
                else
                    setBackground(UIController.buttonCategoryByColor(getContext(), "BM", ""));
                break;
        }

        this.addView(textView);
        this.setElevation(4f);
    }

    private TableRow.LayoutParams createParams(int charW, int numberColumn)
    {
        // For example, charW 1000 and 4 columns give width 246; the height is 53 × 246 / 100 = 130
        // in integer division, or 86 with divisor 35 on 13-inch devices. The 2 px margin on each
        // side makes up the 4 subtracted.
        int width = charW / numberColumn - 4;
        int divisore = 53;

        if(Utils.is13Inch())
            divisore = 35;

        int height = divisore * width / 100;
        TableRow.LayoutParams params = new TableRow.LayoutParams(width, height, 0.0f);
        params.setMargins(2, 2, 2, 2);
        params.gravity = Gravity.CENTER;
        return params;
    }
}
