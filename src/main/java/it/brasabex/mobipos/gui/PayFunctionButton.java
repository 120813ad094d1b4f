/*
 * Builds a fixed-size vertical button for one payment-screen function chosen from FunctionPayment:
 * an icon over a label, or for CONTO_ROMANA a large per-person amount over the label. The
 * constructor picks the label and icon for each constant. setValue later puts the value in place
 * of the label for the three functions that show one, and marks the button activated while a
 * non-empty value is held. setCoperti takes the split-bill count and total, shows the per-person
 * amount and stores the count as the value.
 */
package it.brasabex.mobipos.gui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.utilslibrary.Utils;

public class PayFunctionButton extends LinearLayout {

    /**
     * The constructor switch handles every constant, but setValue only relabels
     * SCONTRINO_PARLANTE, ASSOCIA_CLIENTE and SERVIZIO.
     */
    public enum FunctionPayment {
        SCONTRINO_PARLANTE,
        CODICE_LOTTERIA,
        ASSOCIA_CLIENTE,
        FATTURA,
        DEMA_BUONI,
        DISP_BUONI,
        CONTO_ROMANA,
        VENDITA_GENERICA,
        SCONTO_EURO,
        SCONTO_PERCENTUALE,
        NOTE,
        SCDIGITALE,
        MANCE,
        SERVIZIO
    }

    /**
     * The label, always the last child, below the icon or the per-person amount.
     */
    private final TextView txt;
    /**
     * null until set, except that SERVIZIO starts at "" and setCoperti stores the count as a
     * decimal string, for example "3".
     */
    private String value;
    private final FunctionPayment functionPayment;
    /**
     * The default of 1 is what CONTO_ROMANA shows before any setCoperti call.
     */
    private int coperti = 1;
    /**
     * Created for every function but added to the layout only for CONTO_ROMANA.
     */
    private final TextView txtCoperti;

    /**
     * pdc is read only for FATTURA, where getFatturaProforma picks the proforma or fattura label.
     */
    public PayFunctionButton(Context context, FunctionPayment functionPayment, PuntoCassa pdc) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        LayoutParams layoutParams = new LayoutParams(Utils.dpToPx(90), Utils.dpToPx(85), 0);
        layoutParams.setMargins(Utils.dpToPx(1), Utils.dpToPx(1), Utils.dpToPx(1), Utils.dpToPx(1));

        this.setGravity(Gravity.CENTER);

        this.setLayoutParams(layoutParams);

        ImageView img = new ImageView(context);
        txtCoperti = new TextView(context);
        txt = new TextView(context);
        txt.setTextColor(getResources().getColor(R.color.WhiteSmoke, context.getTheme()));
        txtCoperti.setTextColor(getResources().getColor(R.color.WhiteSmoke, context.getTheme()));

        LayoutParams layoutImage = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
        txtCoperti.setLayoutParams(layoutImage);

        LayoutParams imgParam = new LayoutParams(Utils.dpToPx(35), Utils.dpToPx(35), 0);
        img.setLayoutParams(imgParam);

        LayoutParams txtParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
        txt.setLayoutParams(txtParam);
        txt.setPadding(Utils.dpToPx(1), Utils.dpToPx(0), Utils.dpToPx(1), Utils.dpToPx(0));
        txt.setGravity(Gravity.CENTER);
        txt.setTextSize(12);
        txtCoperti.setTextSize(16);

        // The image is added before the switch so it sits above the label, which is added after
        // the switch.
        addView(img);

        this.functionPayment = functionPayment;

        switch (functionPayment) {
            case SCONTRINO_PARLANTE:
                txt.setText(R.string.pym_04);
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_fiscal_code, context.getTheme()));
                break;
            case CODICE_LOTTERIA:
                txt.setText(R.string.pym_06);
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_lotteria, context.getTheme()));
                break;
            case ASSOCIA_CLIENTE:
                txt.setText(R.string.pym_05);
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_cliente_color, context.getTheme()));
                break;
            case FATTURA:
                txt.setText(pdc.getFatturaProforma() ? R.string.proforma : R.string.fattura);
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_print_invoice, context.getTheme()));
                break;
            case DEMA_BUONI:
                txt.setText(R.string.buoniDematerializza);
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_buoni, context.getTheme()));
                break;
            case DISP_BUONI: {
                txt.setText(R.string.buoniCheckDisp);
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_buoni, context.getTheme()));
                break;
            }
            // The amount view is added and then the image is removed, so the children end as
            // amount then label, and the amount starts as "1".
            case CONTO_ROMANA:
                txt.setText(R.string.totAPersona);
                txtCoperti.setText(String.valueOf(coperti));
                addView(txtCoperti);
                removeView(img);
                break;
            case VENDITA_GENERICA:
                txt.setText(R.string.sellVoiceGeneric);
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_sign, context.getTheme()));
                break;
            case SCONTO_EURO:
                txt.setText(R.string.f9);
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_tag_euro, context.getTheme()));
                break;
            case SCONTO_PERCENTUALE:
                txt.setText(R.string.f8);
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_tag_perc, context.getTheme()));
                break;
            case NOTE:
                txt.setText(R.string.note);
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_note_white, context.getTheme()));
                break;
            case SCDIGITALE:
                txt.setText(R.string.scDigitale);
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_send_sc, context.getTheme()));
                break;
            case MANCE:
                txt.setText(R.string.mance);
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_mypayments, context.getTheme()));
                break;
            case SERVIZIO:
                // An empty value is formatted into the label and the result trimmed, so no
                // trailing space is left where the value would go.
                value = "";
                txt.setText(getContext().getString(R.string.servizioLowerValue, value).trim());
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_service, context.getTheme()));
                break;
        }

        setBackground(getResources().getDrawable(R.drawable.selector_function_payment, context.getTheme()));
        addView(txt);
    }

    /**
     * Callers get "" instead of null, and surrounding spaces are stripped, for example " 10 "
     * becomes "10".
     */
    public String getValue() {
        return value != null ? value.trim() : "";
    }

    /**
     * For functions other than the three handled below, only the stored value and the activated
     * state change and the label stays as built. A null value restores the default label. For
     * SERVIZIO that is servizioLower, not the formatted servizioLowerValue the constructor used.
     */
    public void setValue(String value) {
        this.value = value;

        switch (functionPayment) {
            case SCONTRINO_PARLANTE:
                if (value == null)
                    txt.setText(R.string.pym_04);
                else
                    txt.setText(value);
                break;
            case ASSOCIA_CLIENTE:
                if (value == null)
                    txt.setText(R.string.pym_05);
                else
                    txt.setText(value);
                break;
            case SERVIZIO:
                if (value == null)
                    txt.setText(R.string.servizioLower);
                else
                    txt.setText(getContext().getString(R.string.servizioLowerValue, value));
                break;
        }

        // The activated state follows the value: null or "" deactivates, while "5" activates.
        setActivated(!isValueEmpty());
    }

    public FunctionPayment getFunctionPayment() {
        return functionPayment;
    }

    public boolean isValueEmpty() {
        return value == null || value.isEmpty();
    }

    /**
     * With 4 coperti and a total of 100 the amount view shows the decimalFormat of 25.0. With 1, 0
     * or a negative count it is blanked, so total is never divided by zero. The value becomes the
     * count string in every case, but activated is not updated here.
     */
    public void setCoperti(int coperti, double total) {
        if (coperti > 1) {
            if (txtCoperti != null)
                txtCoperti.setText(String.valueOf(Utils.decimalFormat(total / coperti)));
        } else if (txtCoperti != null)
            txtCoperti.setText("");
        this.coperti = coperti;
        value = String.valueOf(coperti);
    }
}
