/*
 * Shows one denomination held by a cash-handling device as a row inflated from
 * layout_denomination_view. The row shows the dispensable and non-dispensable piece counts, the
 * value of the whole inventory, and an editable count of pieces to withdraw with its value. The
 * constructor picks one of three states: no pieces at all (overlay shown, everything dimmed, field
 * disabled); pieces but none dispensable (field disabled and dimmed); or dispensable pieces (field
 * enabled, highlighted on focus and touch). The soft keyboard is suppressed, so the count changes
 * through appendPezziPrelievo and updatePezziPrelievo, each of which recomputes the withdrawal
 * value as pieces times value divided by 100. Touch events on the field pass through a wrapper
 * built by the setOnTouchListener override; that wrapper clears the field and then notifies
 * listeners.
 */
package it.brasabex.mobipos.gui.drawer;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.CassettoController;
import it.brasabex.pagaamicolibrary.amicodenomination.AmicoDenomination;
import it.brasabex.pagaamicolibrary.amicodenomination.IAmicoDenomination;
import it.brasabex.utilslibrary.Utils;

public class AmicoDenominationView extends LinearLayout implements View.OnTouchListener {
    /**
     * Fixed at construction; pieceInventory is the sum of the dispensable and non-dispensable
     * counts given to the constructor.
     */
    private final int pieceInventory, pieceNotDispensable, pieceDispensable;
    private final AmicoDenomination iDenomination;
    private final EditText edtPezziSelezionati;
    private final TextView txtTotaleSelezionati;
    private View.OnTouchListener handlerOnTouch;
    private final Context mContext;

    public AmicoDenominationView(Context context, AmicoDenomination denominations, int notErogabili, int erogabili) {
        super(context);
        mContext = context;

        iDenomination = denominations;
        pieceDispensable = erogabili;
        pieceInventory = erogabili + notErogabili;
        pieceNotDispensable = notErogabili;

        // Inflated with no parent, so the layout params of the XML root are not applied; this
        // view's own params are set at the end of the constructor.
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.layout_denomination_view, null);

        LinearLayout imageMoneta = rowView.findViewById(R.id.imageMoneta);
        TextView txtPzCassetto = rowView.findViewById(R.id.txtPzCassetto);
        TextView txtPzNoErogabili = rowView.findViewById(R.id.txtPzNoErogabili);
        TextView txtTotaleInventario = rowView.findViewById(R.id.txtTotaleInventario);
        rowView.findViewById(R.id.txtFondo).setVisibility(GONE);
        rowView.findViewById(R.id.txtLivello).setVisibility(GONE);
        edtPezziSelezionati = rowView.findViewById(R.id.edtPezziSelezionati);
        txtTotaleSelezionati = rowView.findViewById(R.id.txtTotaleSelezionati);

        LinearLayout oscureLayout = rowView.findViewById(R.id.oscureLayout);

        LinearLayout llMax = rowView.findViewById(R.id.llMax);

        FrameLayout frameImage = rowView.findViewById(R.id.frameImage);

        imageMoneta.setBackground(mContext.getResources().getDrawable(CassettoController.getDrawableMoneta(iDenomination.getDenomination()), mContext.getTheme()));

        // Values are in hundredths, as the division by 100 below shows. A value of 500 or more
        // (5.00 and up) gets the wide 87x47 dp banknote frame, and smaller values get a 50x50 dp
        // square.
        if (denominations.getValue() >= 500) {
            frameImage.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(87), Utils.dpToPx(47)));

            imageMoneta.setLayoutParams(new FrameLayout.LayoutParams(Utils.dpToPx(87), Utils.dpToPx(47)));
        } else {
            frameImage.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(50), Utils.dpToPx(50)));

            imageMoneta.setLayoutParams(new FrameLayout.LayoutParams(Utils.dpToPx(50), Utils.dpToPx(50)));
        }

        txtPzNoErogabili.setText(String.valueOf(notErogabili));
        txtPzCassetto.setText(String.valueOf(erogabili));
        // For example, a value of 200 with 3 dispensable and 2 non-dispensable pieces gives 200 *
        // 5 / 100 = 10.
        txtTotaleInventario.setText(Utils.decimalFormat(((double) denominations.getValue() * pieceInventory) / 100));
        txtTotaleSelezionati.setText(Utils.decimalFormat(0.0));

        edtPezziSelezionati.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Keeps the soft keyboard from opening when the field gains focus.
        edtPezziSelezionati.setShowSoftInputOnFocus(false);

        // Transparent by default; only the enabled state below replaces this with the unselected
        // colour.
        edtPezziSelezionati.setBackgroundColor(mContext.getResources().getColor(R.color.transparent, mContext.getTheme()));

        // With no pieces at all, the overlay covers the row and the field cannot be edited.
        if (pieceInventory == 0) {
            oscureLayout.setVisibility(View.VISIBLE);

            txtPzCassetto.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            txtPzNoErogabili.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            txtTotaleInventario.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            txtTotaleSelezionati.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));

            edtPezziSelezionati.setEnabled(false);
        } else {
            // Pieces exist but none can be dispensed, so the inventory stays readable while the
            // withdrawal side is dimmed and disabled.
            if (erogabili == 0) {
                oscureLayout.setVisibility(View.GONE);

                txtPzCassetto.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
                txtPzNoErogabili.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                txtTotaleSelezionati.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
                txtTotaleInventario.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));

                edtPezziSelezionati.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
                edtPezziSelezionati.setEnabled(false);
            } else {
                oscureLayout.setVisibility(View.GONE);

                txtPzCassetto.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                txtPzNoErogabili.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                txtTotaleSelezionati.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                txtTotaleInventario.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));

                edtPezziSelezionati.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));

                edtPezziSelezionati.setBackgroundColor(getResources().getColor(R.color.unselectedDem, mContext.getTheme()));

                edtPezziSelezionati.setOnTouchListener(this);

                // Swaps the field between the selected and unselected colours as focus moves
                // between rows.
                edtPezziSelezionati.setOnFocusChangeListener((view, b) -> {
                    if (!b) {
                        TextView txt = (TextView) view;

                        if (txt.getText().toString().isEmpty())
                            txt.setText("");

                        view.setBackgroundColor(mContext.getResources().getColor(R.color.unselectedDem, mContext.getTheme()));
                    } else
                        view.setBackgroundColor(mContext.getResources().getColor(R.color.selectedRow, mContext.getTheme()));
                });
            }
        }

        addView(rowView);

        // This calls the override below, which replaces the field's touch listener set above with
        // a wrapper. With this view passed, the wrapper still runs onTouch before the stored handlerOnTouch.
        setOnTouchListener(this);

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        llMax.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        p.setMargins(0, Utils.dpToPx(5), Utils.dpToPx(5), 0);

        setLayoutParams(p);
    }

    /**
     * Disabled fields keep their dimmed or transparent look.
     */
    public void resetColor() {
        if (edtPezziSelezionati.isEnabled())
            edtPezziSelezionati.setBackgroundColor(getResources().getColor(R.color.unselectedDem, mContext.getTheme()));
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touching the field starts a fresh entry: the count is cleared, its value is reset to 0
        // and the field is highlighted. Returning false leaves the event unconsumed, so the
        // field's own touch handling still runs.
        if (view instanceof EditText) {
            updateTotalePrelievo(0);

            view.setBackgroundColor(mContext.getResources().getColor(R.color.selectedRow, mContext.getTheme()));

            ((TextView) view).setText("");

            view.clearFocus();

            if (handlerOnTouch != null)
                handlerOnTouch.onTouch(view, motionEvent);

            return false;
        } else
            return true;
    }

    public void updatePezziPrelievo(int pezzi) {
        // Disabled rows ignore the request, so their withdrawal value stays as shown.
        if (edtPezziSelezionati.isEnabled()) {
            // A zero or negative count clears the field and is treated as 0; for example, -3
            // leaves the field empty and the withdrawal value at 0.
            if (pezzi > 0)
                edtPezziSelezionati.setText(String.valueOf(pezzi));
            else {
                edtPezziSelezionati.setText("");
                edtPezziSelezionati.setTextColor(Color.BLACK);
                pezzi = 0;
            }

            updateTotalePrelievo(pezzi);
        }
    }

    public void appendPezziPrelievo(int digit) {
        // Digits build up as text, for example "1" plus 5 becomes "15". The value is then
        // recomputed from the parsed count: 15 pieces of value 200 give 30.
        edtPezziSelezionati.append(String.valueOf(digit));

        updateTotalePrelievo(getPezziSelezionati());
    }

    public void updateTotalePrelievo(int pezziToWithDraw) {
        // For example, 4 pieces of value 50 give 4 * 50 / 100 = 2.
        txtTotaleSelezionati.setText(Utils.decimalFormat(((double) pezziToWithDraw * iDenomination.getValue()) / 100));
    }

    public IAmicoDenomination getiDenomination() {
        return iDenomination.getDenomination();
    }

    public AmicoDenomination getDenomination() {
        return iDenomination;
    }

    public int getPieceInventory() {
        return pieceInventory;
    }

    public int getPieceDispensable() {
        return pieceDispensable;
    }

    public int getPieceNotDispensable() {
        return pieceNotDispensable;
    }

    /**
     * An overload taking an int, separate from View.setTag(Object). It tags the edit field, which
     * is the view passed to touch listeners, rather than this row.
     */
    public void setTag(int id) {
        edtPezziSelezionati.setTag(id);
    }

    public void requestFocusEdit() {
        edtPezziSelezionati.requestFocus();
    }

    public double getTotaleSelezionati() {
        // Read back from the displayed text, so it matches the last updateTotalePrelievo call.
        return Utils.zeroIfNullOrEmpty(txtTotaleSelezionati.getText().toString());
    }

    public int getPezziSelezionati() {
        // Empty text counts as 0; text too long for an int makes Integer.parseInt throw
        // NumberFormatException.
        return !edtPezziSelezionati.getText().toString().isEmpty() ? Integer.parseInt(edtPezziSelezionati.getText().toString()) : 0;
    }

    // The listener is attached to the quantity field rather than to the whole view
    @Override
    public void setOnTouchListener(OnTouchListener handlerOnTouch) {
        // Each call installs a new wrapper in place of any earlier one. Android skips touch
        // listeners on disabled views, so the wrapper only fires on rows whose field was left
        // enabled.
        edtPezziSelezionati.setOnTouchListener((view1, motionEvent) -> {
            if (handlerOnTouch != null)
                handlerOnTouch.onTouch(view1, motionEvent);

            if (this.handlerOnTouch != null)
                this.handlerOnTouch.onTouch(view1, motionEvent);

            // Returning false leaves the event to the field's own handling.
            return false;
        });
    }
}
