/*
 * Builds a card for one order in an order list by filling one inflated item layout with the
 * delivery time, the display id, the customer name and phone, and icons for channel, order type
 * and payment. The constructor picks one of two createView overloads from the order's runtime
 * class. Both overloads write into the same mainView and leave the parsed time in oraConsegna,
 * which getOraConsegna returns afterwards. The order is stored as the card's tag so a click
 * handler can recover it.
 */
package it.brasabex.mobipos.gui.estore;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.estore.AbstractOrdine;
import it.brasabex.mobipos.models.estore.deliverect.OrdineDeliverect;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class ItemEstoreView extends CardView {

    /**
     * Inflated once in the constructor; whichever createView overload runs fills it and returns
     * it, and it becomes the card's only child.
     */
    private final View mainView;
    private final Context mContext;
    /**
     * Stays null when time parsing fails, because both overloads log the exception and carry on.
     */
    private Date oraConsegna;

    public ItemEstoreView(Context context, AbstractOrdine ordine) {
        super(context);
        this.mContext = context;
        // Inflated with no parent and attachToRoot false, so it joins the card only through
        // addView below; the context must be an Activity for the cast to work.
        mainView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_estore, null, false);
        ((ImageView) mainView.findViewById(R.id.imgNote)).setVisibility(View.GONE);

        // Any order that is not an OrdineEstore is cast to OrdineDeliverect, so another
        // AbstractOrdine subclass would fail with a ClassCastException here.
        if(ordine instanceof OrdineEstore)
            this.addView(createView((OrdineEstore) ordine));
        else
            this.addView(createView((OrdineDeliverect) ordine));

        //Setup layout
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        // Margins, padding, radius and elevation here are raw pixel values, not dp.
        params.setMargins(0, 4, 0, 4);
        setLayoutParams(params);
        setRadius(4f);
        setElevation(4f);
        mainView.setPadding(4, 0, 4, 0);
        this.setClickable(true);
        this.setTag(ordine);
    }

    private View createView(OrdineEstore ordineEstore)
    {
        String info = ordineEstore.getNome() + " " + ordineEstore.getCognome();
        if(!StringUtils.isEmpty(ordineEstore.getTelefono()))
            info += "\n" + ordineEstore.getTelefono();

        ((TextView) mainView.findViewById(R.id.txtOraConsegna)).setText(ordineEstore.getOraConsegna().substring(0, 5));

        try {
            // The same five characters are parsed with the international hour-minute pattern; if
            // parsing fails, oraConsegna is left unchanged.
            oraConsegna = DateController.getInternationalPatterHourNoSec().parse(ordineEstore.getOraConsegna().substring(0, 5));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

        ((TextView) mainView.findViewById(R.id.txtIdOrdine)).setText("# " + ordineEstore.getDisplayId());
        ((TextView) mainView.findViewById(R.id.txtInfo)).setText(info);
        ((ImageView) mainView.findViewById(R.id.imgCanale)).setImageDrawable(mContext.getDrawable(R.mipmap.ic_launcher));


        ImageView imgTipo = mainView.findViewById(R.id.imgTipo);
        // Delivery orders get the delivery icon; for other orders, getAlvolante 0 selects the
        // inloco icon and any other value selects alvolante.
        if(ordineEstore.getTipoConsegna() == OrdineEstore.ORDER_DELIVERY)
            imgTipo.setImageDrawable(mContext.getDrawable(R.drawable.delivery));
        else {
            if(ordineEstore.getAlvolante() == 0)
                imgTipo.setImageDrawable(mContext.getDrawable(R.drawable.inloco));
            else
                imgTipo.setImageDrawable(mContext.getDrawable(R.drawable.alvolante));
        }

        ImageView imgPagamento = mainView.findViewById(R.id.imgPagamento);
        // Although default is listed first, the named cases still match; any unlisted payment type
        // gets the cash icon, and AXERVE and STRIPE share the credit card icon.
        switch (ordineEstore.getTipoPagamento())
        {
            default:
                imgPagamento.setImageDrawable(mContext.getDrawable(R.drawable.cashes));
                break;
            case OrdineEstore.PAGAMENTO_PAYPAL:
                imgPagamento.setImageDrawable(mContext.getDrawable(R.drawable.paypal));
                break;
            case OrdineEstore.PAGAMENTO_AXERVE:
                imgPagamento.setImageDrawable(mContext.getDrawable(R.drawable.credit_card));
                break;
            case OrdineEstore.PAGAMENTO_SATISPAY:
                imgPagamento.setImageDrawable(mContext.getDrawable(R.drawable.satispay));
                break;
            case OrdineEstore.PAGAMENTO_STRIPE:
                imgPagamento.setImageDrawable(mContext.getDrawable(R.drawable.credit_card));
                break;
        }

        return mainView;
    }

    private View createView(OrdineDeliverect ordineDeliverect)
    {
        String info = ordineDeliverect.getCustomerDeliverect().getName();
        if(!StringUtils.isEmpty(ordineDeliverect.getCustomerDeliverect().getPhone()))
            info += "\n" + ordineDeliverect.getCustomerDeliverect().getPhone();

        TextView txtOra = mainView.findViewById(R.id.txtOraConsegna);
        // Delivery orders show the delivery time and every other order type shows the pickup time,
        // both in the device's current date pattern.
        if(ordineDeliverect.getOrderType() != OrdineDeliverect.OTypeDelivery)
            txtOra.setText(DateController.getInstance(mContext).toCurrentPattern(ordineDeliverect.getPickupTime()));
        else
            txtOra.setText(DateController.getInstance(mContext).toCurrentPattern(ordineDeliverect.getDeliveryTime()));

        // Round trip: the shown text is parsed back with the current pattern, reformatted without
        // seconds, then parsed again with the international hour-minute pattern, matching the
        // estore branch. If a step throws, the label and oraConsegna keep what earlier steps set.
        try {
            oraConsegna = DateController.getInstance(mContext).getCurrentPattern().parse(txtOra.getText().toString());
            txtOra.setText(DateController.getInstance(mContext).getCurrentPatternHourNoSec().format(oraConsegna));
            oraConsegna = DateController.getInternationalPatterHourNoSec().parse(txtOra.getText().toString());
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }

        ((TextView) mainView.findViewById(R.id.txtIdOrdine)).setText("# " + ordineDeliverect.getDisplayId());
        ((TextView) mainView.findViewById(R.id.txtInfo)).setText(info);
        ((ImageView) mainView.findViewById(R.id.imgCanale)).setImageDrawable(mContext.getDrawable((Integer) OrdineDeliverect.getDrawableChannel(ordineDeliverect.getChannelDeliverect())));

        ((ImageView) mainView.findViewById(R.id.imgTipo)).setImageDrawable(mContext.getDrawable(OrdineDeliverect.getDrawableOrderType(ordineDeliverect.getOrderType())));

        ((ImageView) mainView.findViewById(R.id.imgPagamento)).setImageDrawable(mContext.getDrawable(OrdineDeliverect.getDraweableOrderPaymentType(ordineDeliverect.getPaymentDeliverect().getPaymentType())));
        return mainView;
    }

    /**
     * Returns null when no parse succeeded.
     */
    public Date getOraConsegna() {
        return oraConsegna;
    }
}
