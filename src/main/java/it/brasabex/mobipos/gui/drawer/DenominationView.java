/*
 * Builds one denomination row for a cash-drawer screen from an IDenomination, using the same
 * layout and the same three row states as CimaDenominationView. It receives the total inventory
 * and the dispensable count and derives the non-dispensable count from them. Face values are
 * scaled from hundredths, a drawer level text is shown, and no change value appears. The selected
 * count lives in the EditText, and updatePezziPrelievo and appendPezziPrelievo keep the total
 * label in step through updateTotalePrelievo.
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

import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.CassettoController;
import it.brasabex.utilslibrary.Utils;

/**
 * Registers itself on its own edit field only when the constructor finds dispensable pieces.
 */
public class DenominationView extends LinearLayout implements View.OnTouchListener{
    private final IDenomination iDenomination;
    private final TextView txtTotaleSelezionati;
    private final EditText edtPezziSelezionati;
    private final int pieceInventory;
    private final int pieceDispensable;
    /**
     * Never negative, because the constructor takes the absolute difference of inventory and
     * dispensable pieces.
     */
    private final int pieceNotDispensable;
    /**
     * -1 hides the float field and never turns the dispensable count red.
     */
    private final int fondoCassa;
    private Context mContext;

    /**
     * Optional edit handler; every touch path reads it on each event, so it may be set after
     * construction.
     */
    private OnTouchListener handlerOnTouch;

    /**
     * hasCassetti is used only to produce the level text through CassettoController;
     * pieceInventory and pieceDispensable are piece counts, not amounts.
     */
    public DenominationView(Context mContext, IDenomination iDenomination, int hasCassetti, int pieceInventory, int pieceDispensable, int fondoCassa, boolean insCassetti) {
        super(mContext);
        this.mContext = mContext;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.layout_denomination_view, null);

        this.iDenomination = iDenomination;
        this.pieceDispensable = pieceDispensable;
        this.pieceInventory = pieceInventory;
        // For example, inventory 20 and dispensable 15 give 5; if dispensable exceeds inventory,
        // as with 3 and 5, the result is still 2.
        this.pieceNotDispensable = Math.abs(pieceInventory - pieceDispensable);
        this.fondoCassa = fondoCassa;

        edtPezziSelezionati = view.findViewById(R.id.edtPezziSelezionati);
        txtTotaleSelezionati = view.findViewById(R.id.txtTotaleSelezionati);

        LinearLayout imageMoneta = view.findViewById(R.id.imageMoneta);
        TextView numeroPezziSuCassetto = view.findViewById(R.id.txtPzCassetto);
        TextView numeroPezziNoErogabili = view.findViewById(R.id.txtPzNoErogabili);
        TextView numeroPezziTotaliInventario = view.findViewById(R.id.txtTotaleInventario);
        TextView dimensioneFondoCassa = view.findViewById(R.id.txtFondo);
        // Unlike in the other row type, the level field stays visible here and carries the
        // controller's text.
        TextView livelloCassa = view.findViewById(R.id.txtLivello);
        LinearLayout oscureLayout = view.findViewById(R.id.oscureLayout);
        LinearLayout llMax = view.findViewById(R.id.llMax);
        FrameLayout frameLayout = view.findViewById(R.id.frameImage);
        ImageView imgVerify = view.findViewById(R.id.imgVerify);

        @SuppressLint("UseCompatLoadingForDrawables") Drawable drawable = mContext.getResources().getDrawable(CassettoController.getDrawableMoneta(iDenomination), mContext.getTheme());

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

        // Device ID 1 gets the wide 87x47 dp image; any other ID gets the 50x50 dp square.
        if (iDenomination.getDeviceID() == 1) {
            frameLayout.setLayoutParams(new LayoutParams(Utils.dpToPx(87f), Utils.dpToPx(47f)));
            imageMoneta.setLayoutParams(new FrameLayout.LayoutParams(Utils.dpToPx(87f), Utils.dpToPx(47f)));
        } else {
            frameLayout.setLayoutParams(new LayoutParams(Utils.dpToPx(50f), Utils.dpToPx(50f)));
            imageMoneta.setLayoutParams(new FrameLayout.LayoutParams(Utils.dpToPx(50f), Utils.dpToPx(50f)));
        }

        if(insCassetti) {
            imgVerify.setVisibility(VISIBLE);
        }

        livelloCassa.setText(CassettoController.statoCassettoGlory(hasCassetti));
        if(fondoCassa == -1) {
            dimensioneFondoCassa.setVisibility(GONE);
        }

        // Set even when hidden, so the field then holds -1.
        dimensioneFondoCassa.setText(String.valueOf(fondoCassa));
        numeroPezziNoErogabili.setText(String.valueOf(pieceNotDispensable));
        numeroPezziSuCassetto.setText(String.valueOf(pieceDispensable));
        // Face value is in hundredths: 20 pieces at 200 give 20 * 200 / 100 = 40.0. No rounding is
        // applied before formatting.
        numeroPezziTotaliInventario.setText(Utils.decimalFormat((double) pieceInventory * iDenomination.getValue() / 100.0));
        txtTotaleSelezionati.setText(Utils.decimalFormat(0.0));
        edtPezziSelezionati.setInputType(InputType.TYPE_CLASS_NUMBER);
        edtPezziSelezionati.setShowSoftInputOnFocus(false);
        // Transparent until the editable branch below gives the field its unselectedDem
        // background.
        edtPezziSelezionati.setBackgroundColor(mContext.getResources().getColor(R.color.transparent, mContext.getTheme()));

        // There are three exclusive states: no stock, stock with nothing dispensable, and
        // dispensable stock. Only the last keeps the field enabled and listening.
        if (pieceInventory == 0) {
            oscureLayout.setVisibility(VISIBLE);
            numeroPezziSuCassetto.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            numeroPezziNoErogabili.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            numeroPezziTotaliInventario.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            livelloCassa.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            dimensioneFondoCassa.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            txtTotaleSelezionati.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            edtPezziSelezionati.setEnabled(false);
        } else {
            // For example, inventory 6 and dispensable 0 (6 not dispensable): the counts stay
            // readable but the field is disabled.
            if (pieceDispensable == 0) {
                oscureLayout.setVisibility(GONE);
                numeroPezziSuCassetto.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
                numeroPezziNoErogabili.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                livelloCassa.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                dimensioneFondoCassa.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                txtTotaleSelezionati.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
                numeroPezziTotaliInventario.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                edtPezziSelezionati.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
                edtPezziSelezionati.setEnabled(false);
            } else {
                oscureLayout.setVisibility(GONE);
                numeroPezziSuCassetto.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                numeroPezziNoErogabili.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                livelloCassa.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                dimensioneFondoCassa.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                txtTotaleSelezionati.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                numeroPezziTotaliInventario.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                edtPezziSelezionati.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
                edtPezziSelezionati.setBackgroundColor(getResources().getColor(R.color.unselectedDem, mContext.getTheme()));
                // A tap first clears the field and zeroes the total through onTouch, then the edit
                // handler runs.
                edtPezziSelezionati.setOnTouchListener(this);
                edtPezziSelezionati.setOnFocusChangeListener(edtOnFocusChanged);
            }
        }

        // The dispensable count turns red when it is below the float. A float of -1 never
        // triggers this.
        if (fondoCassa > pieceDispensable) {
            numeroPezziSuCassetto.setTextColor(Color.RED);
        }

        addView(view);

        // For a disabled field this runs after the branches above and sets a wrapper that
        // forwards to the edit handler.
        if (!edtPezziSelezionati.isEnabled()) {
            setOnTouchListener(null);
        }

        // The row fills its parent, with 5 dp margins at the top and right.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        llMax.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        params.setMargins(0, Utils.dpToPx(5f), Utils.dpToPx(5f), 0);
        setLayoutParams(params);
    }

    /**
     * Undoes the selectedRow highlight on editable rows; disabled rows keep their transparent
     * background.
     */
    public void resetColor(){
        if (pieceDispensable > 0 && edtPezziSelezionati.isEnabled()) {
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
     * Only stored; the wrappers and onTouch read it on each event rather than capturing it.
     */
    public void setOnTouchListenerEdit(OnTouchListener onTouch){
        handlerOnTouch = onTouch;
    }

    /**
     * Ignored on a disabled field. Any count at or below zero clears the text and totals 0.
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
     * Appends the digits of pz even if the field is disabled, then totals the parsed text; for
     * example, "4" plus 0 becomes "40".
     */
    public void appendPezziPrelievo(int pz){
        edtPezziSelezionati.append("" + pz);
        updateTotalePrelievo(getPezziSelezionati());
    }

    /**
     * Uses the same hundredths scaling as the inventory value; for example, 3 pieces at 50 give
     * 1.5.
     */
    public void updateTotalePrelievo(int pz) {
        txtTotaleSelezionati.setText(Utils.decimalFormat(((double) pz) * iDenomination.getValue() / 100.0));
    }

    public IDenomination getiDenomination() {
        return iDenomination;
    }

    public int getPieceInventory() {
        return pieceInventory;
    }

    public int getPieceDispensable() {
        return pieceDispensable;
    }

    public int getPieceNotDispensable(){
        return pieceNotDispensable;
    }

    /**
     * An int overload that tags the edit field with the row position; a boxed Integer argument
     * would call the inherited View.setTag(Object) on the row instead.
     */
    public void setTag(int position) {
        edtPezziSelezionati.setTag(position);
    }

    public void requestFocusEdit() {
        edtPezziSelezionati.requestFocus();
    }

    /**
     * Read back from the label, so it reflects the most recent updateTotalePrelievo call.
     */
    public double getTotaleSelezionati(){
        return Utils.zeroIfNullOrEmpty(txtTotaleSelezionati.getText().toString());
    }

    /**
     * Empty text counts as 0; anything else is parsed as an int.
     */
    public int getPezziSelezionati(){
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
     * Returns -1 when no float is configured.
     */
    public int getFondoCassa(){
        return fondoCassa;
    }
}
