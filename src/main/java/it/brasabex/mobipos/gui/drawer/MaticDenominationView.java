/*
 * Shows one cash-machine denomination: its image, the dispensable and non-dispensable pieces, the
 * inventory value, and an entry field for the pieces to withdraw with their value. Denomination
 * values are in hundredths and are divided by 100 for display. The constructor picks one of three
 * states from the counts. With no inventory, the covering overlay shows and the field is disabled;
 * with no dispensable pieces, the field is greyed and disabled; otherwise the field is enabled and
 * wired to this view's touch and focus handlers. Counts then arrive through updatePezziPrelievo or
 * appendPezziPrelievo, and each refreshes the withdrawal total.
 */
package it.brasabex.mobipos.gui.drawer;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.cashmaticalibray.maticdenomination.IMaticDenomination;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.CassettoController;
import it.brasabex.utilslibrary.Utils;

public class MaticDenominationView extends LinearLayout implements View.OnTouchListener{

    private final IMaticDenomination iDenomination;
    private final EditText edtPezziSelezionati;
    private final TextView txtTotaleSelezionati;
    /**
     * Inventory is the sum of the other two counts and is fixed at construction.
     */
    private final int pieceInventory, pieceDispensable, pieceNotDispensable;
    private Context mContext;

    /**
     * The argument order is non-dispensable pieces first, then dispensable ones.
     */
    public MaticDenominationView(Context context, IMaticDenomination iDenomination, int pieceNotDispensable, int pieceDispensable) {
        super(context);
        this.mContext = context;
        this.iDenomination = iDenomination;
        this.pieceDispensable = pieceDispensable;
        this.pieceInventory = pieceNotDispensable + pieceDispensable;
        this.pieceNotDispensable = pieceNotDispensable;
        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.layout_denomination_view, null);
        LinearLayout imageMoneta = view.findViewById(R.id.imageMoneta);
        TextView txtPzCassetto = view.findViewById(R.id.txtPzCassetto);
        TextView txtPzNoErogabili = view.findViewById(R.id.txtPzNoErogabili);
        TextView txtTotaleInventario = view.findViewById(R.id.txtTotaleInventario);
        // This view hides the float and level columns of the inflated layout.
        view.findViewById(R.id.txtFondo).setVisibility(GONE);
        view.findViewById(R.id.txtLivello).setVisibility(GONE);
        edtPezziSelezionati = view.findViewById(R.id.edtPezziSelezionati);
        txtTotaleSelezionati = view.findViewById(R.id.txtTotaleSelezionati);
        LinearLayout oscureLayout = view.findViewById(R.id.oscureLayout);
        LinearLayout llMax = view.findViewById(R.id.llMax);
        FrameLayout frameImage = view.findViewById(R.id.frameImage);
        imageMoneta.setBackground(mContext.getResources().getDrawable(CassettoController.getDrawableMoneta(iDenomination), mContext.getTheme()));
        // Values of 500 and above get a wider 87x47 dp frame; smaller values get a 50x50 dp
        // square.
        if(iDenomination.getValue() >= 500){
            frameImage.setLayoutParams(new LayoutParams(Utils.dpToPx(87), Utils.dpToPx(47)));
            imageMoneta.setLayoutParams(new FrameLayout.LayoutParams(Utils.dpToPx(87), Utils.dpToPx(47)));
        }else{
            frameImage.setLayoutParams(new LayoutParams(Utils.dpToPx(50), Utils.dpToPx(50)));
            imageMoneta.setLayoutParams(new FrameLayout.LayoutParams(Utils.dpToPx(50), Utils.dpToPx(50)));
        }
        txtPzNoErogabili.setText(String.valueOf(pieceNotDispensable));
        txtPzCassetto.setText(String.valueOf(pieceDispensable));
        // Example: 7 pieces of value 200 display 7 * 200 / 100 = 14.0.
        txtTotaleInventario.setText(Utils.decimalFormat((double) pieceInventory * iDenomination.getValue() / 100d));
        txtTotaleSelezionati.setText(Utils.decimalFormat(0d));
        edtPezziSelezionati.setInputType(InputType.TYPE_CLASS_NUMBER);
        edtPezziSelezionati.setShowSoftInputOnFocus(false);
        edtPezziSelezionati.setBackgroundColor(mContext.getResources().getColor(R.color.transparent, mContext.getTheme()));
        // updatePezziPrelievo and resetColor skip a disabled field, so in the first two branches
        // these calls leave the field untouched.
        if(pieceInventory == 0){
            //Mancanza inventario per questa denominazione
            oscureLayout.setVisibility(VISIBLE);
            txtPzCassetto.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            txtPzNoErogabili.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            txtTotaleInventario.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            txtTotaleSelezionati.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            edtPezziSelezionati.setEnabled(false);
        }else if(pieceDispensable == 0){
            //Non erogabile
            oscureLayout.setVisibility(GONE);
            txtPzCassetto.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            txtPzNoErogabili.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
            txtTotaleSelezionati.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            txtTotaleInventario.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
            edtPezziSelezionati.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            edtPezziSelezionati.setEnabled(false);
        }else{
            oscureLayout.setVisibility(GONE);
            txtPzCassetto.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
            txtPzNoErogabili.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
            txtTotaleSelezionati.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
            txtTotaleInventario.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
            edtPezziSelezionati.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
            edtPezziSelezionati.setBackgroundColor(getResources().getColor(R.color.unselectedDem, mContext.getTheme()));
            // Only an enabled field gets this view's touch and focus handlers; a later call to
            // setOnTouchListener replaces this touch handler.
            edtPezziSelezionati.setOnTouchListener(this);
            edtPezziSelezionati.setOnFocusChangeListener(edtOnFocusChanged);
        }
        addView(view);
        // This clears only the row's own touch listener and skips the override below, so the
        // listener that may have been set in the enabled branch stays on the field.
        super.setOnTouchListener(null);
        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        llMax.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The row fills its parent with a 5 dp margin on the top and on the right.
        params.setMargins(0, Utils.dpToPx(5), Utils.dpToPx(5), 0);
        this.setLayoutParams(params);
    }

    private final View.OnFocusChangeListener edtOnFocusChanged = (view, focussed) -> {
        if(!focussed){
            TextView editText = (TextView) view;
            if (editText.getText().toString().isEmpty()) {
                editText.setText("");
            }
            view.setBackgroundColor(mContext.getResources().getColor(R.color.unselectedDem, mContext.getTheme()));
        }else{
            view.setBackgroundColor(mContext.getResources().getColor(R.color.selectedRow, mContext.getTheme()));
        }
    };

    public void resetColor() {
        if (edtPezziSelezionati.isEnabled()) {
            edtPezziSelezionati.setBackgroundColor(getResources().getColor(R.color.unselectedDem, mContext.getTheme()));
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(view instanceof EditText){
            // On a touch the total is reset to zero and the field is emptied; returning false lets
            // the EditText still handle the event.
            updateTotalePrelievo(0);
            view.setBackgroundColor(mContext.getResources().getColor(R.color.selectedRow, mContext.getTheme()));
            ((TextView) view).setText("");
            view.clearFocus();
            return false;
        }else{
            return true;
        }
    }

    public void updatePezziPrelievo(int buffer) {
        if (edtPezziSelezionati.isEnabled()) {
            if(buffer > 0){
                edtPezziSelezionati.setText(String.valueOf(buffer));
            }else{
                // Unlike the drawer row, zero or a negative buffer leaves the field empty rather
                // than showing 0, and the total is then computed from 0.
                edtPezziSelezionati.setText("");
                edtPezziSelezionati.setTextColor(Color.BLACK);
                buffer = 0;
            }
            updateTotalePrelievo(buffer);
        }
    }

    public void appendPezziPrelievo(int i) {
        // Appends without checking isEnabled, then recomputes from the parsed field; e.g. 1
        // followed by 2 gives 12, and at value 50 the total is 12 * 50 / 100 = 6.0.
        edtPezziSelezionati.append(String.valueOf(i));
        updateTotalePrelievo(getPezziSelezionati());
    }

    public void updateTotalePrelievo(int buffer) {
        txtTotaleSelezionati.setText(Utils.decimalFormat((double) buffer * iDenomination.getValue() / 100d));
    }

    public IMaticDenomination getiDenomination() {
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

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        // Replaces any touch handler on the field, including this view's own onTouch, with a
        // wrapper; a null listener throws NullPointerException on the first touch.
        edtPezziSelezionati.setOnTouchListener((view, motionEvent) ->{
            onTouchListener.onTouch(view, motionEvent);
            return false;
        });
    }

    /**
     * This overloads setTag(Object) rather than overriding it, so only the entry field is tagged
     * and the row keeps its own tag.
     */
    public void setTag(int x){
        edtPezziSelezionati.setTag(x);
    }

    public void requestFocusEdit() {
        edtPezziSelezionati.requestFocus();
    }

    public double getTotaleSelezionati() {
        // Reads back the displayed text instead of recomputing, so the result depends on
        // Utils.zeroIfNullOrEmpty accepting what Utils.decimalFormat wrote.
        return Utils.zeroIfNullOrEmpty(txtTotaleSelezionati.getText().toString());
    }

    public int getPezziSelezionati(){
        // Integer.parseInt throws NumberFormatException once the typed digits exceed the int
        // range.
        return !edtPezziSelezionati.getText().toString().isEmpty() ? Integer.parseInt(edtPezziSelezionati.getText().toString()) : 0;
    }

}
