/*
 * Builds one denomination row for a cash-drawer screen by inflating a shared layout and filling it
 * with the withdrawable, loaded and total counts, the float, a signed change value and the value
 * selected for withdrawal. The constructor fixes the row's state once. A row with no pieces is
 * dimmed and disabled, a row with no withdrawable pieces is disabled, and only the remaining rows
 * accept edits. The selected piece count lives in the EditText and its money value in the total
 * label. Callers change the count through updatePezziPrelievo or appendPezziPrelievo, and both
 * recompute the label through updateTotalePrelievo.
 */
package it.brasabex.mobipos.gui.drawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.cimalibrary.denomination.CashMediaType;
import it.brasabex.cimalibrary.denomination.ICimaDenomination;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.CassettoController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import java.math.BigDecimal;

/**
 * Implements OnTouchListener so that editable rows can register the row itself on their edit
 * field; see onTouch.
 */
public class CimaDenominationView extends LinearLayout implements View.OnTouchListener {
    private final ICimaDenomination iDenomination;
    private final TextView txtTotaleSelezionati;
    private final EditText edtPezziSelezionati;
    /**
     * Withdrawable plus loaded pieces; zero selects the dimmed, disabled layout.
     */
    private final int pieceInventory;
    private final int pieceDispensabile;
    /**
     * Taken directly from numberLoaded, which the row shows in the not-dispensable field.
     */
    private final int pieceNotDispensable;
    /**
     * -1 means no float: the float field is hidden, and the value can never turn the withdrawable
     * count red.
     */
    private final int fondoCassa;
    private Context mContext;
    private final int stockIndex;

    /**
     * Extra handler from setOnTouchListenerEdit; may be null, and every touch path checks it when
     * the event arrives.
     */
    private OnTouchListener handlerOnTouch;

    public CimaDenominationView(Context context,
                                ICimaDenomination iDenomination,
                                int stockIndex,
                                int numberWithdrawns,
                                int numberLoaded,
                                int fondoCassa,
                                int change,
                                boolean insCassetti) {
        super(context);
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout root's own params are ignored; the view is
        // attached by addView further down and sized with explicit LayoutParams.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.layout_denomination_view, null);

        this.stockIndex = stockIndex;

        this.iDenomination = iDenomination;

        // For example, 12 withdrawable and 3 loaded give an inventory of 15, of which 12 are
        // dispensable and 3 are not.
        this.pieceNotDispensable = numberLoaded;

        this.pieceInventory = numberWithdrawns + numberLoaded;
        this.pieceDispensabile = numberWithdrawns;

        this.fondoCassa = fondoCassa;

        edtPezziSelezionati = view.findViewById(R.id.edtPezziSelezionati);
        txtTotaleSelezionati = view.findViewById(R.id.txtTotaleSelezionati);

        LinearLayout imageMoneta = view.findViewById(R.id.imageMoneta);
        TextView numeroPezziSuCassetto = view.findViewById(R.id.txtPzCassetto);
        TextView numeroPezziNoErogabili = view.findViewById(R.id.txtPzNoErogabili);
        TextView numeroPezziTotaliInventario = view.findViewById(R.id.txtTotaleInventario);
        TextView dimensioneFondoCassa = view.findViewById(R.id.txtFondo);
        TextView numeroPezziUgualeSoglia = view.findViewById(R.id.txtPzSoglia);
        View livelloCassa = view.findViewById(R.id.txtLivello);
        livelloCassa.setVisibility(GONE);
        LinearLayout oscureLayout = view.findViewById(R.id.oscureLayout);
        LinearLayout llMax = view.findViewById(R.id.llMax);
        FrameLayout frameLayout = view.findViewById(R.id.frameImage);
        ImageView imgVerify = view.findViewById(R.id.imgVerify);

        // The background image is chosen by CassettoController from the denomination.
        @SuppressLint("UseCompatLoadingForDrawables") Drawable drawable = mContext.getResources().getDrawable(CassettoController.getDrawableMoneta(iDenomination), mContext.getTheme());

        // Attached only on editable rows: it gives the field the selectedRow color while focused
        // and the unselectedDem color when focus leaves.
        View.OnFocusChangeListener edtOnFocusChanged = (view1, hasFocus) -> {
            if (!hasFocus) {
                TextView txtView = (TextView) view1;
                if (txtView.getText().toString().isEmpty()) {
                    txtView.setText("");
                }

                view1.setBackgroundColor(mContext.getResources().getColor(R.color.unselectedDem, mContext.getTheme()));
            } else {
                view1.setBackgroundColor(mContext.getResources().getColor(R.color.selectedRow, mContext.getTheme()));
            }
        };

        imageMoneta.setBackground(drawable);

        // Banknotes get an 87x47 dp image; every other media type gets a 50x50 dp square.
        if (iDenomination.getType().equals(CashMediaType.BANKNOTE)) {
            frameLayout.setLayoutParams(new LayoutParams(Utils.dpToPx(87f), Utils.dpToPx(47f)));
            imageMoneta.setLayoutParams(new FrameLayout.LayoutParams(Utils.dpToPx(87f), Utils.dpToPx(47f)));
        } else {
            frameLayout.setLayoutParams(new LayoutParams(Utils.dpToPx(50f), Utils.dpToPx(50f)));
            imageMoneta.setLayoutParams(new FrameLayout.LayoutParams(Utils.dpToPx(50f), Utils.dpToPx(50f)));
        }

        if(insCassetti) {
            imgVerify.setVisibility(VISIBLE);
        }

        // The text is still set below, so the hidden field holds -1.
        if(fondoCassa == -1) {
            dimensioneFondoCassa.setVisibility(GONE);
        }

        dimensioneFondoCassa.setText(String.valueOf(fondoCassa));
        // The change field is always visible; it stays blank when change is 0.
        numeroPezziUgualeSoglia.setVisibility(VISIBLE);
        numeroPezziNoErogabili.setText(String.valueOf(numberLoaded));
        numeroPezziSuCassetto.setText(String.valueOf(numberWithdrawns));
        // Inventory value is count times face value, rounded half-up to two decimals; for example,
        // 15 pieces at 0.50 give 7.50 before formatting.
        numeroPezziTotaliInventario.setText(Utils.decimalFormat(Precision.round(pieceInventory * iDenomination.getValue().doubleValue(), 2, BigDecimal.ROUND_HALF_UP)));
        txtTotaleSelezionati.setText(Utils.decimalFormat(0.0));
        // Numeric input only, and focusing the field does not open the soft keyboard.
        edtPezziSelezionati.setInputType(InputType.TYPE_CLASS_NUMBER);
        edtPezziSelezionati.setShowSoftInputOnFocus(false);
        // Transparent by default; only the editable branch below gives it the unselectedDem
        // background.
        edtPezziSelezionati.setBackgroundColor(mContext.getResources().getColor(R.color.transparent, mContext.getTheme()));

        // There are three exclusive states: no stock, stock with nothing withdrawable, and
        // withdrawable stock. Only the last keeps the field enabled and attaches the touch and
        // focus listeners.
        if (pieceInventory == 0) {
            oscureLayout.setVisibility(VISIBLE);
            numeroPezziSuCassetto.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            numeroPezziNoErogabili.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            numeroPezziTotaliInventario.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            dimensioneFondoCassa.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            txtTotaleSelezionati.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            edtPezziSelezionati.setEnabled(false);
        } else {
            // Pieces exist but none can be withdrawn, for example 0 withdrawable and 4 loaded; the
            // row stays readable but the field is disabled.
            if (numberWithdrawns == 0) {
                oscureLayout.setVisibility(GONE);
                numeroPezziSuCassetto.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
                numeroPezziNoErogabili.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                dimensioneFondoCassa.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                txtTotaleSelezionati.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
                numeroPezziTotaliInventario.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                edtPezziSelezionati.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
                edtPezziSelezionati.setEnabled(false);
            } else {
                oscureLayout.setVisibility(GONE);
                numeroPezziSuCassetto.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                numeroPezziNoErogabili.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                dimensioneFondoCassa.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                txtTotaleSelezionati.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                numeroPezziTotaliInventario.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                edtPezziSelezionati.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                edtPezziSelezionati.setBackgroundColor(getResources().getColor(R.color.unselectedDem, mContext.getTheme()));
                // The row handles touches itself, so a tap clears the field and zeroes the total
                // before the edit handler runs.
                edtPezziSelezionati.setOnTouchListener(this);
                edtPezziSelezionati.setOnFocusChangeListener(edtOnFocusChanged);
            }
        }

        String text = "";

        // Signed text: 3 gives "+3", -2 gives "-2", and 0 leaves the field blank.
        if (change != 0) {
            text = (change > 0 ? "+" : "") + change;
        }

        numeroPezziUgualeSoglia.setText(text);

        // The withdrawable count turns red when it is below the float. A float of -1 never
        // triggers this.
        if (fondoCassa > numberWithdrawns) {
            numeroPezziSuCassetto.setTextColor(Color.RED);
        }

        addView(view);

        // This runs after the branches above and gives the field of rows without withdrawable
        // pieces a wrapper that forwards to the edit handler; withdrawable rows keep their own
        // listener.
        if (pieceInventory == 0 || numberWithdrawns == 0) {
            setOnTouchListener(null);
        }

        // The row fills its parent, with 5 dp margins at the top and right.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        llMax.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        params.setMargins(0, Utils.dpToPx(5f), Utils.dpToPx(5f), 0);
        setLayoutParams(params);
    }

    /**
     * Restores the unselected background after the selectedRow highlight set by onTouch or focus.
     * Disabled rows are left untouched because they never received that background.
     */
    public void resetColor() {
        if (pieceDispensabile > 0 && edtPezziSelezionati.isEnabled()) {
            edtPezziSelezionati.setBackgroundColor(getResources().getColor(R.color.unselectedDem, mContext.getTheme()));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view instanceof EditText) {
            updateTotalePrelievo(0);
            view.setBackgroundColor(mContext.getResources().getColor(R.color.selectedRow, mContext.getTheme()));
            ((TextView) view).setText("");
            view.clearFocus();
            if (handlerOnTouch != null) {
                handlerOnTouch.onTouch(view, motionEvent);
            }
            return false;
        }

        return true;
    }

    /**
     * Only stored: the touch paths read the field on each event, so it can be set before or after
     * construction.
     */
    public void setOnTouchListenerEdit(OnTouchListener onTouch) {
        handlerOnTouch = onTouch;
    }

    /**
     * Does nothing on a disabled field. A count of zero or less empties the field and totals 0;
     * for example, pz = -4 leaves the field blank and the total at 0.
     */
    public void updatePezziPrelievo(int pz) {
        if (edtPezziSelezionati.isEnabled()) {
            if (pz > 0) {
                edtPezziSelezionati.setText(String.valueOf(pz));
            } else {
                edtPezziSelezionati.setText("");
                edtPezziSelezionati.setTextColor(Color.BLACK);
                pz = 0;
            }

            updateTotalePrelievo(pz);
        }
    }

    /**
     * Adds the decimal digits of pz to the current text without checking whether the field is
     * enabled, then totals the parsed result; for example, "1" followed by 2 becomes "12".
     */
    public void appendPezziPrelievo(int pz) {
        edtPezziSelezionati.append("" + pz);
        updateTotalePrelievo(getPezziSelezionati());
    }

    /**
     * Multiplies the face value as a double without rounding; for example, 3 pieces at 0.50 give
     * 1.5 before formatting. onTouch passes 0 to clear the total.
     */
    public void updateTotalePrelievo(int pz) {
        txtTotaleSelezionati.setText(Utils.decimalFormat(pz * iDenomination.getValue().doubleValue()));
    }

    public ICimaDenomination getiDenomination() {
        return iDenomination;
    }

    public int getPieceInventory() {
        return pieceInventory;
    }

    public int getPieceDispensabile() {
        return pieceDispensabile;
    }

    public int getPieceNotDispensable() {
        return pieceNotDispensable;
    }

    /**
     * An int overload, not View.setTag(Object): it tags the edit field with the row position
     * rather than tagging the row. A boxed Integer argument would reach the inherited method
     * instead.
     */
    public void setTag(int position) {
        edtPezziSelezionati.setTag(position);
    }

    public void requestFocusEdit() {
        edtPezziSelezionati.requestFocus();
    }

    /**
     * Parses the label text back, so the result reflects the last updateTotalePrelievo call as
     * formatted by Utils.decimalFormat.
     */
    public double getTotaleSelezionati() {
        return Utils.zeroIfNullOrEmpty(txtTotaleSelezionati.getText().toString());
    }

    /**
     * An empty field counts as 0; any other text is parsed as an int.
     */
    public int getPezziSelezionati() {
        return !edtPezziSelezionati.getText().toString().isEmpty() ? Integer.parseInt(edtPezziSelezionati.getText().toString()) : 0;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        edtPezziSelezionati.setOnTouchListener((view, motionEvent) -> {
            if (l != null) {
                l.onTouch(view, motionEvent);
            }
            if (handlerOnTouch != null) {
                handlerOnTouch.onTouch(view, motionEvent);
            }
            return false;
        });
    }

    /**
     * Stored from the constructor and only returned here.
     */
    public int getStockIndex() {
        return stockIndex;
    }

    /**
     * Returns -1 when no float is configured.
     */
    public int getFondoCassa() {
        return fondoCassa;
    }
}
