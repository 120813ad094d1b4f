/*
 * Builds a payment-method tile: a vertical LinearLayout with an icon, a fixed two-line bold
 * description and a total label, all created in code around a FormePagamentoAbstract subtype. A
 * FormaPagamentoOne gets an open/closed background and a type-specific icon; updateOpen switches
 * that background between an accent selector and the primary selector. Any other subtype gets a
 * fixed secondary background and a generic icon. Clicks on the tile are forwarded to a handler set
 * with setHandler. The total is kept only as the label's text, so setTotale and getTotale go
 * through Utils formatting and parsing.
 */
package it.brasabex.mobipos.gui.distinta;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.formepagamento.FormaPagamentoOne;
import it.brasabex.mobipos.models.formepagamento.FormePagamentoAbstract;
import it.brasabex.utilslibrary.Utils;

public class FormePagamentoView<T extends FormePagamentoAbstract> extends LinearLayout implements View.OnClickListener {
    private final TextView txtTotale;
    /**
     * Affects the background only for FormaPagamentoOne tiles; it starts false, so a new tile
     * shows the primary selector.
     */
    private boolean isOpen;
    private View.OnClickListener handler;
    private final T formaPagamento;

    public FormePagamentoView(Context context, T formaPagamento) {
        super(context);

        this.formaPagamento = formaPagamento;

        isOpen = false;

        // The width of 145 and the 2 px margins are raw pixels, not converted from dp.
        LayoutParams p = new LayoutParams(145, LayoutParams.WRAP_CONTENT);
        p.setMargins(2, 2, 2, 2);
        setLayoutParams(p);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(LinearLayout.VERTICAL);

        ImageView image = new ImageView(context);

        if (formaPagamento instanceof FormaPagamentoOne) {
            // isOpen is already false at this point, so this applies the primary payment selector
            // background.
            updateFirstIsOpen();

            // Default icon, replaced below only when the id is 0 and tipo is 0 to 3; a non-zero id
            // or any other tipo keeps this one.
            image.setBackground(getResources().getDrawable(R.drawable.ic_custom_payment));

            if (formaPagamento.getId() == 0) {
                switch (formaPagamento.getTipo()) {
                    case 0:
                        image.setBackground(getResources().getDrawable(R.drawable.ic_cash, context.getTheme()));
                        break;
                    case 1:
                        image.setBackground(getResources().getDrawable(R.drawable.ic_credit_card, context.getTheme()));
                        break;
                    case 2:
                        image.setBackground(getResources().getDrawable(R.drawable.ic_paycheque, context.getTheme()));
                        break;
                    case 3:
                        image.setBackground(getResources().getDrawable(R.drawable.ic_ticket, context.getTheme()));
                        break;
                }
            }
        } else {
            setBackground(getResources().getDrawable(R.drawable.shape_secondary_payment_button, context.getTheme()));

            image.setBackground(getResources().getDrawable(R.drawable.ic_mypayments, context.getTheme()));
        }

        // TableRow.LayoutParams extends LinearLayout.LayoutParams, so it is accepted here; weight
        // 0 keeps the icon at its fixed 40x40 px size.
        LayoutParams pimage = new TableRow.LayoutParams(40, 40);
        pimage.setMargins(0, 5, 0, 0);
        pimage.weight = 0;

        image.setLayoutParams(pimage);

        addView(image);

        TextView txtName = new TextView(context);

        LayoutParams p1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        txtName.setLayoutParams(p1);
        txtName.setPadding(5, 0, 5, 0);
        txtName.setText(formaPagamento.getDescrizione());
        txtName.setTypeface(txtName.getTypeface(), Typeface.BOLD);
        txtName.setTextSize(14);
        txtName.setGravity(Gravity.CENTER);
        txtName.setTextColor(Color.WHITE);
        txtName.setMaxLines(2);
        // Fixing the description at exactly two lines keeps every tile the same height, whatever
        // the length of the text.
        txtName.setLines(2);

        addView(txtName);

        txtTotale = new TextView(context);

        LayoutParams p2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        txtTotale.setLayoutParams(p2);
        txtTotale.setText("");
        txtTotale.setGravity(Gravity.CENTER);
        txtTotale.setTextSize(16);
        txtTotale.setPadding(0, 0, 0, 5);
        txtTotale.setTextColor(Color.WHITE);

        addView(txtTotale);

        setOnClickListener(this);

        // A zero total is shown as an empty label rather than a formatted zero.
        setTotale(0);
    }

    @Override
    public void onClick(View view) {
        // With no handler set, clicks are ignored.
        if (handler != null)
            handler.onClick(view);
    }

    private void updateFirstIsOpen() {
        // Tiles of other subtypes keep the secondary background set in the constructor, so for
        // them updateOpen only records the flag.
        if (formaPagamento instanceof FormaPagamentoOne) {
            setBackground(getResources().getDrawable(isOpen ? R.drawable.accent_button_selector : R.drawable.shape_primary_payment_selector, getContext().getTheme()));
        }
    }

    public void updateOpen(boolean open) {
        isOpen = open;

        updateFirstIsOpen();
    }

    public void setHandler(View.OnClickListener handler) {
        this.handler = handler;
    }


    public double getTotale() {
        // Reads the total back from the displayed text, so it reflects whatever setTotale last
        // wrote.
        return txtTotale != null ? Utils.zeroIfNullOrEmpty(txtTotale.getText().toString()) : 0;
    }

    public void setTotale(double totale) {
        // For example, setTotale(0) clears the label, while any non-zero value is written with
        // Utils.decimalFormat.
        if (txtTotale != null)
            txtTotale.setText(totale == 0 ? "" : Utils.decimalFormat(totale));
    }

    public T getFormaPagamento() {
        return formaPagamento;
    }
}
