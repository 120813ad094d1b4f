/*
 * Builds a payment tile for one FormePagamentoAbstract: a frame holding a vertical column (icon,
 * bold description, amount) with a second layout stacked over it that carries the disabled
 * drawable. Each constructor stores the form and width and then runs setContentFormaPagamento,
 * which dispatches on the runtime type. FormaPagamentoTwo gets the secondary background and a
 * satispay or generic icon, while FormaPagamentoOne gets the primary background and an icon chosen
 * from the view id. The amount text doubles as the button's money value, and startPayment,
 * successPayment, defaultPayment and resetPayment swap backgrounds through the stages of a
 * payment.
 */
package it.brasabex.mobipos.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.formepagamento.FormaPagamentoOne;
import it.brasabex.mobipos.models.formepagamento.FormaPagamentoTwo;
import it.brasabex.mobipos.models.formepagamento.FormePagamentoAbstract;
import it.brasabex.utilslibrary.Utils;

import org.apache.commons.lang3.StringUtils;

/**
 * Custom button that shows formaPagamento. The button can have an integer id used to identify the formaPagamento
 */
public class PaymentButton extends LinearLayout {
    /**
     * Custom Tag for credit ticket payments
     */
    public static final int ID_CREDITO_FATTURA = 4;
    /**
     * Custom Tag for satispay payments
     */
    public static final int ID_SATISPAY_ARGENTEA = 5;
    /**
     * Custom Tag for payme payments
     */
    public static final int ID_PAYME = 6;

    /**
     * Id that selects the gift icon for FormaPagamentoOne.
     */
    public static final int ID_GIFT_CARD = 7;

    /**
     * Id that selects the prepaid icon for FormaPagamentoOne.
     */
    public static final int ID_PREPAGATE = 8;
    /**
     * Custom Tag for normal payments
     */
    public static final int ID_CONTANTI = 0;
    /**
     * These ids, like those above, are matched against getId in the FormaPagamentoOne icon switch.
     * Any other id falls to the custom payment icon.
     */
    public static final int ID_CARTE = 1;
    public static final int ID_ASSEGNI = 2;
    public static final int ID_CREDITO = 3;
    /**
     * The width passed in by the caller. baseLayout uses it minus 4 as the tile width.
     */
    private final int dimension;
    private final FormePagamentoAbstract formaPamento;
    private TextView txtMoney;
    private ImageView imageView;
    /**
     * Stacked over llMain in the frame. Its enabled state drives the disabled drawable that
     * setEnabled toggles.
     */
    private LinearLayout llEnabled;
    private LinearLayout llMain;
    /**
     * Used to store the type of arrotondamento used with this payment
     */
    private int typeArrotondamento;
    /**
     * Keeps the disabled overlay off after a successful payment
     */
    private boolean success;

    /**
     * Constructor for a new paymentButton used only to print the formaPagamento
     *
     * @param context context
     * @param fp      formaPagamento to be shown
     */
    public PaymentButton(Context context, FormePagamentoAbstract fp, int dimension) {
        // No id is set here, so getId is View.NO_ID and a FormaPagamentoOne gets the custom
        // payment icon unless it is satispay.
        super(context);
        this.formaPamento = fp;
        this.dimension = dimension;
        //Inflate contents
        this.setContentFormaPagamento(context, fp);
    }


    /**
     * Constructor for a new paymentButton with a specific image and id
     *
     * @param context    context
     * @param fp         formaPagamento to be shown
     * @param imageResId image resource id
     * @param idTag      id integer tag associated with a payment, this has to be unique
     */
    public PaymentButton(Context context, int idTag, FormePagamentoAbstract fp, int imageResId, int dimension) {
        super(context);

        this.formaPamento = fp;
        this.dimension = dimension;
        // The id must be set before the content is built, because the FormaPagamentoOne branch
        // picks its icon from getId.
        this.setId(idTag);
        //Inflate contents
        this.setContentFormaPagamento(context, fp);
        // This must come after content setup, since imageView only exists once baseLayout has run.
        // It replaces whatever icon the content step chose.
        imageView.setImageDrawable(getResources().getDrawable(imageResId, context.getTheme()));
        imageView.setScaleType(ScaleType.FIT_CENTER);
    }


    /**
     * Constructor for a new paymentButton with a specific id
     *
     * @param context context
     * @param fp      formaPagamento to be shown
     * @param idTag   id integer tag associated with a payment, this has to be unique
     */
    public PaymentButton(Context context, int idTag, FormePagamentoAbstract fp, int dimension) {
        super(context);

        this.formaPamento = fp;
        this.dimension = dimension;
        this.setId(idTag);
        //Inflate contents
        this.setContentFormaPagamento(context, fp);
    }


    /**
     * FormaPagamentoTwo is tested first, so an object of both types gets the secondary layout. If
     * fpa is neither type nothing is built and the child-view fields stay null. getMoney and both
     * setMoney overloads check for that.
     */
    private void setContentFormaPagamento(Context context, @NonNull FormePagamentoAbstract fpa) {
        if (fpa instanceof FormaPagamentoTwo)
            this.setContentFormaPagamento(context, (FormaPagamentoTwo) fpa);
        else if (fpa instanceof FormaPagamentoOne)
            this.setContentFormaPagamento(context, (FormaPagamentoOne) fpa);
    }

    public int getTipoFormaPagamento() {
        return formaPamento.getTipo();
    }

    /**
     * Method used to set the basic layout of the button used to pay
     *
     * @param context application context
     * @param fpa     forma pagamento button presented
     */
    private void baseLayout(Context context, FormePagamentoAbstract fpa) {

        // The tile width is dimension minus 4 and the height wraps, so a dimension of 200 gives a
        // 196-pixel-wide tile.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimension - 4, LayoutParams.WRAP_CONTENT, 0);

        FrameLayout llContainer = new FrameLayout(context);
        llMain = new LinearLayout(context);
        llEnabled = new LinearLayout(context);

        llMain.setOrientation(LinearLayout.VERTICAL);

        layoutParams.setMargins(Utils.DPItoInt(2, context), Utils.DPItoInt(2, context), Utils.DPItoInt(2, context), Utils.DPItoInt(2, context));

        this.setLayoutParams(layoutParams);
        this.addView(llContainer);
        this.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // With weight 1 the frame takes the tile's spare space inside the outer LinearLayout.
        layoutParams1.weight = 1;
        llContainer.setLayoutParams(layoutParams1);
        llContainer.addView(llMain);
        // llEnabled is added after llMain, so the frame draws it on top as an overlay.
        llContainer.addView(llEnabled);
        llMain.setGravity(Gravity.CENTER);

        imageView = new ImageView(context);

        // 40 dp is converted to pixels with the display density, so at density 2.0 the icon is 80
        // px square.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(px, px);

        imageParams.setMargins(0, Utils.DPItoInt(5, context), 0, 0);
        imageParams.weight = 0;

        imageView.setLayoutParams(imageParams);
        llMain.addView(imageView);

        TextView txtDescrizione = new TextView(context);

        LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.DPItoInt(35, context));
        txtParam.weight = 0;

        txtDescrizione.setLayoutParams(txtParam);
        txtDescrizione.setText(fpa.getDescrizione());
        txtDescrizione.setTypeface(txtDescrizione.getTypeface(), Typeface.BOLD);
        txtDescrizione.setTextSize(12);
        txtDescrizione.setGravity(Gravity.CENTER);
        txtDescrizione.setTextColor(Color.WHITE);
        llMain.addView(txtDescrizione);


        txtMoney = new TextView(context);

        LinearLayout.LayoutParams txtParam2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        txtParam2.weight = 0;

        txtMoney.setLayoutParams(txtParam2);
        // The amount starts empty, so isTextEmpty is true until a non-zero amount is set.
        txtMoney.setText("");
        txtMoney.setGravity(Gravity.CENTER);
        txtMoney.setTextSize(16);
        txtMoney.setTypeface(null, Typeface.BOLD);
        txtMoney.setTextColor(Color.WHITE);
        llMain.addView(txtMoney);

        // The overlay's selector shows the disabled look according to the enabled state setEnabled
        // gives llEnabled.
        llEnabled.setBackground(context.getResources().getDrawable(R.drawable.selector_back_disable, context.getTheme()));
    }

    private void setContentFormaPagamento(Context context, @NonNull FormaPagamentoTwo fpa) {

        baseLayout(context, fpa);

        if (fpa.isSatispay())
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_satispay, context.getTheme()));
        else
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_mypayments, context.getTheme()));


        imageView.setScaleType(ScaleType.FIT_CENTER);

        // The button tag is what defaultPayment, resetPayment and getDescrizioneForma read back.
        // The amount view carries the same form for code that only holds the TextView.
        txtMoney.setTag(fpa);
        this.setTag(fpa);
        this.setBackground(getResources().getDrawable(R.drawable.shape_secondary_payment_button, context.getTheme()));
    }

    private void setContentFormaPagamento(Context context, @NonNull FormaPagamentoOne fpa) {

        baseLayout(context, fpa);

        int res;

        // Both credit ids share the ticket icon.
        switch (getId()) {
            case ID_CONTANTI:
                res = R.drawable.ic_cash;
                break;

            case ID_CARTE:
                res = R.drawable.ic_credit_card;
                break;

            case ID_ASSEGNI:
                res = R.drawable.ic_paycheque;
                break;

            case ID_CREDITO:
            case ID_CREDITO_FATTURA:
                res = R.drawable.ic_ticket;
                break;

            case ID_SATISPAY_ARGENTEA:
                res = R.drawable.ic_satispay;

                break;

            case ID_PAYME:
                res = R.drawable.ic_payme;
                break;

            case ID_PREPAGATE:
                res = R.drawable.ic_prepagata;
                break;

            case ID_GIFT_CARD:
                res = R.drawable.ic_gift;
                break;


            default:

                res = R.drawable.ic_custom_payment;
                break;
        }

        // isSatispay overrides the id choice, so a satispay form built with ID_CONTANTI still
        // shows the satispay icon.
        if (fpa.isSatispay())
            res = R.drawable.ic_satispay;

        imageView.setImageDrawable(getResources().getDrawable(res, context.getTheme()));
        imageView.setScaleType(ScaleType.FIT_CENTER);

        txtMoney.setTag(fpa);
        this.setTag(fpa);
        this.setBackground(getResources().getDrawable(R.drawable.shape_primary_payment_selector, context.getTheme()));
    }

    public TextView getTextView() {
        return txtMoney;
    }

    /**
     * Reads the amount back from the displayed text, and returns 0 when no amount view was built.
     */
    public double getMoney() {
        if (txtMoney != null)
            return Utils.zeroIfNullOrEmpty(txtMoney.getText().toString());
        return 0.0d;
    }

    public void setMoney(double money) {
        if (txtMoney != null) {
            // Zero is shown as blank, not "0", so after setMoney(0.0) isTextEmpty is true. A value
            // such as 12.5 is shown through decimalFormat.
            if (money != 0.0d)
                txtMoney.setText(Utils.decimalFormat(money));
            else
                txtMoney.setText("");
        }
    }

    /**
     * The string is shown as given, with no decimalFormat applied.
     */
    public void setMoney(String money) {
        if (txtMoney != null)
            txtMoney.setText(money);
    }

    /**
     * Clearing success lets a later setEnabled(false) disable the overlay again.
     */
    public void startPayment() {
        success = false;
        setBackground(getResources().getDrawable(R.drawable.accent_button_selector, this.getContext().getTheme()));
    }

    /**
     * Once success is set, setEnabled keeps the overlay enabled even when the button itself is
     * disabled.
     */
    public void successPayment() {
        success = true;
        setBackground(getResources().getDrawable(R.drawable.shape_success_payment_selector, this.getContext().getTheme()));
    }

    /**
     * The background is chosen from the tag type, and the amount text is kept, unlike
     * resetPayment.
     */
    public void defaultPayment() {
        success = false;
        // A FormaPagamentoOne tag gets the primary selector, and any other tag, including
        // FormaPagamentoTwo, gets the secondary one.
        if (getTag() instanceof FormaPagamentoOne)
            setBackground(getResources().getDrawable(R.drawable.shape_primary_payment_selector, this.getContext().getTheme()));
        else
            setBackground(getResources().getDrawable(R.drawable.shape_secondary_payment_button, this.getContext().getTheme()));
    }

    /**
     * Clears the amount, then restores the same background defaultPayment picks.
     */
    public void resetPayment() {
        success = false;
        txtMoney.setText("");
        if (getTag() instanceof FormaPagamentoOne)
            setBackground(getResources().getDrawable(R.drawable.shape_primary_payment_selector, this.getContext().getTheme()));
        else
            setBackground(getResources().getDrawable(R.drawable.shape_secondary_payment_button, this.getContext().getTheme()));
    }

    /**
     * True when the amount text is "", for example after resetPayment or setMoney(0.0).
     */
    public boolean isTextEmpty() {
        return StringUtils.isEmpty(txtMoney.getText().toString());
    }

    /**
     * Only stored for callers to read back, and 0 until setTypeArrotondamento is called.
     */
    public int getTypeArrotondamento() {
        return this.typeArrotondamento;
    }

    public void setTypeArrotondamento(int typeArrotondamento) {
        this.typeArrotondamento = typeArrotondamento;
    }

    /**
     * Clickability follows enabled, while the overlay is enabled when either the button is enabled
     * or success is set. For example, after successPayment, setEnabled(false) leaves the overlay
     * enabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.setClickable(enabled);

        llEnabled.setEnabled(enabled || success);
    }

    public String getDescrizioneForma() {
        // This relies on the tag set during content setup. A tag of another type would throw
        // ClassCastException here.
        return ((FormePagamentoAbstract) this.getTag()).getDescrizione();
    }
}
