/*
 * Builds one drawer row for an IACDenomination whose value is in cents, showing its dispensable
 * and non-dispensable pieces, the inventory value, an optional fondo figure and an editable
 * selected count with its value. The constructor inflates the layout and chooses one of three
 * states by piece counts: empty with an overlay, non-dispensable only, or enabled with touch and
 * focus handlers. The methods that change the count share updateTotalePrelievo, which divides by
 * 100 to show currency units. getPezziSelezionati and getTotaleSelezionati parse the on-screen
 * text. The touch override rewires the quantity field rather than the row.
 */
package it.brasabex.mobipos.gui.drawer;

import android.annotation.SuppressLint;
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

import it.brasabex.automaticcash.protocol.acdenomination.IACDenomination;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.CassettoController;
import it.brasabex.utilslibrary.Utils;

public class VneDenominationView extends LinearLayout implements View.OnTouchListener {
    /**
     * Non-dispensable plus dispensable pieces; zero greys out the whole row.
     */
    private final int pieceInventory;
    private final int pieceDispensable;
    private final int pieceNotDispensable;
    private final IACDenomination iDenomination;
    private final int fondo;
    /**
     * Key passed in and returned unchanged by getChiave; nothing else in the row reads it.
     */
    private final String chiave;
    private final EditText edtPezziSelezionati;
    private final TextView txtTotaleSelezionati;
    private Context mContext;
    /**
     * Switches the quantity field between the selectedRow colour while focused and unselectedDem
     * otherwise; attached only when the row is enabled.
     */
    private final View.OnFocusChangeListener edtOnFocusChanged = (v, hasFocus) -> {
        if (!hasFocus) {
            if (((TextView) v).getText().toString().isEmpty())
                ((TextView) v).setText("");

            v.setBackgroundColor(mContext.getResources().getColor(R.color.unselectedDem, mContext.getTheme()));
        } else {
            v.setBackgroundColor(mContext.getResources().getColor(R.color.selectedRow, mContext.getTheme()));
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    public VneDenominationView(Context context, IACDenomination iDenomination, int pieceNotDispensable, int pieceDispensable, String chiave, int fondo) {
        super(context);

        mContext = context;
        this.iDenomination = iDenomination;
        this.pieceDispensable = pieceDispensable;
        // For example, 2 non-dispensable and 5 dispensable give an inventory of 7.
        this.pieceInventory = pieceNotDispensable + pieceDispensable;
        this.pieceNotDispensable = pieceNotDispensable;
        this.fondo = fondo;
        this.chiave = chiave;

        // Inflating with no parent drops the root's layout attributes, which is why explicit
        // parameters are set at the end.
        final View rootView = LayoutInflater.from(context).inflate(R.layout.layout_denomination_view, null);

        LinearLayout imageMoneta = rootView.findViewById(R.id.imageMoneta);
        TextView txtPzCassetto = rootView.findViewById(R.id.txtPzCassetto);
        TextView txtPzNoErogabili = rootView.findViewById(R.id.txtPzNoErogabili);
        TextView txtTotaleInventario = rootView.findViewById(R.id.txtTotaleInventario);
        rootView.findViewById(R.id.txtLivello).setVisibility(GONE);
        TextView txtFondo = rootView.findViewById(R.id.txtFondo);
        edtPezziSelezionati = rootView.findViewById(R.id.edtPezziSelezionati);
        txtTotaleSelezionati = rootView.findViewById(R.id.txtTotaleSelezionati);
        LinearLayout oscureLayout = rootView.findViewById(R.id.oscureLayout);
        LinearLayout llMax = rootView.findViewById(R.id.llMax);
        FrameLayout frameImage = rootView.findViewById(R.id.frameImage);

        // The image size below depends on the value, not on a device type.
        imageMoneta.setBackground(mContext.getResources().getDrawable(CassettoController.getDrawableMoneta(iDenomination), mContext.getTheme()));
        // Values are in cents: from 500 (5.00) upwards the denomination is a banknote
        if (iDenomination.getValue() >= 500) {
            frameImage.setLayoutParams(new LayoutParams(Utils.dpToPx(87), Utils.dpToPx(47)));
            imageMoneta.setLayoutParams(new FrameLayout.LayoutParams(Utils.dpToPx(87), Utils.dpToPx(47)));
        } else {
            frameImage.setLayoutParams(new LayoutParams(Utils.dpToPx(50), Utils.dpToPx(50)));
            imageMoneta.setLayoutParams(new FrameLayout.LayoutParams(Utils.dpToPx(50), Utils.dpToPx(50)));
        }

        // The text is still filled in after hiding.
        if(fondo == -1)
            txtFondo.setVisibility(View.GONE);

        txtFondo.setText(String.valueOf(fondo));

        txtPzNoErogabili.setText(String.valueOf(pieceNotDispensable));
        txtPzCassetto.setText(String.valueOf(pieceDispensable));
        // The cast to double before dividing keeps fractions: 7 pieces of 250 give 1750 / 100 =
        // 17.5.
        txtTotaleInventario.setText(Utils.decimalFormat((this.pieceInventory * (double) iDenomination.getValue())/100));
        txtTotaleSelezionati.setText(Utils.decimalFormat(0d));
        edtPezziSelezionati.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Focusing the field never raises the soft keyboard; the public methods write its text.
        edtPezziSelezionati.setShowSoftInputOnFocus(false);
        // Transparent unless the enabled branch switches it to unselectedDem.
        edtPezziSelezionati.setBackgroundColor(mContext.getResources().getColor(R.color.transparent, mContext.getTheme()));


        // Checked in order, so an empty inventory takes this branch even though its dispensable
        // count is also zero.
        if (pieceInventory == 0) {
            oscureLayout.setVisibility(VISIBLE);

            txtPzCassetto.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            txtPzNoErogabili.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            txtTotaleInventario.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            txtTotaleSelezionati.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            edtPezziSelezionati.setEnabled(false);
            txtFondo.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
        } else if (pieceDispensable == 0) {
            oscureLayout.setVisibility(GONE);

            txtPzCassetto.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            txtPzNoErogabili.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
            txtTotaleSelezionati.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            txtTotaleInventario.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
            edtPezziSelezionati.setTextColor(getResources().getColor(R.color.dimgray, mContext.getTheme()));
            txtFondo.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
            edtPezziSelezionati.setEnabled(false);
        } else {
            oscureLayout.setVisibility(GONE);

            txtPzCassetto.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
            txtPzNoErogabili.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
            txtTotaleSelezionati.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
            txtTotaleInventario.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
            edtPezziSelezionati.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
            edtPezziSelezionati.setBackgroundColor(getResources().getColor(R.color.unselectedDem, mContext.getTheme()));
            // Replaced if setOnTouchListener is called later, because the field keeps only one
            // touch listener.
            edtPezziSelezionati.setOnTouchListener(this);

            txtFondo.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));

            edtPezziSelezionati.setOnFocusChangeListener(edtOnFocusChanged);
        }

        this.addView(rootView);
        // Clears LinearLayout's own listener; the override in this class would only touch the
        // quantity field.
        super.setOnTouchListener(null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        llMax.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 5 dp margins on the top and right of a row that fills its parent.
        params.setMargins(0, Utils.dpToPx(5), Utils.dpToPx(5), 0);
        this.setLayoutParams(params);
    }

    public void resetColor() {
        // Leaves disabled fields transparent.
        if (edtPezziSelezionati.isEnabled())
            edtPezziSelezionati.setBackgroundColor(getResources().getColor(R.color.unselectedDem, mContext.getTheme()));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Fires on each MotionEvent, so every touch zeroes the total, highlights and empties the
        // field and drops its focus; returning false lets the EditText handle the event too.
        if (v instanceof EditText) {
            updateTotalePrelievo(0);

            v.setBackgroundColor(mContext.getResources().getColor(R.color.selectedRow, mContext.getTheme()));
            ((TextView) v).setText("");

            v.clearFocus();

            return false;
        }

        // Consumes the event for any view that is not an EditText.
        return true;
    }

    /**
     * Ignored when the field is disabled. A positive count is written; zero or a negative count
     * empties the field, sets black text and forces pezzi to 0, so -2 shows an empty field and a
     * total of 0.
     */
    public void updatePezziPrelievo(int pezzi) {
        if (edtPezziSelezionati.isEnabled()) {
            if(pezzi > 0) {
                edtPezziSelezionati.setText(String.valueOf(pezzi));
            } else {
                edtPezziSelezionati.setText("");
                edtPezziSelezionati.setTextColor(Color.BLACK);
                pezzi = 0;
            }

            updateTotalePrelievo(pezzi);
        }
    }

    /**
     * No enabled check: text "3" plus 0 becomes "30", and the total is recomputed from that parsed
     * value.
     */
    public void appendPezziPrelievo(int pezzi) {
        edtPezziSelezionati.append(String.valueOf(pezzi));

        updateTotalePrelievo(getPezziSelezionati());
    }

    /**
     * Converts cents for display: 3 pieces of 200 give 600 / 100 = 6.
     */
    public void updateTotalePrelievo(int pezzi) {
        txtTotaleSelezionati.setText(Utils.decimalFormat(pezzi * (double) iDenomination.getValue() / 100));
    }

    public IACDenomination getiDenomination() {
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
     * An int overload beside View.setTag(Object); the id lands on the quantity field passed to the
     * listeners.
     */
    public void setTag(int idCassetto) {
        edtPezziSelezionati.setTag(idCassetto);
    }

    public void requestFocusEdit() {
        edtPezziSelezionati.requestFocus();
    }

    /**
     * Parses the displayed total text and passes even empty text to Utils.zeroIfNullOrEmpty.
     */
    public double getTotaleSelezionati() {
        return Utils.zeroIfNullOrEmpty(txtTotaleSelezionati.getText().toString());
    }

    /**
     * Empty text yields 0; a number beyond the int range makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getPezziSelezionati() {
        if (!edtPezziSelezionati.getText().toString().isEmpty())
            return Integer.parseInt(edtPezziSelezionati.getText().toString());

        return 0;
    }

    // Forwards touches on the quantity field to the listener without consuming them
    @Override
    public void setOnTouchListener(View.OnTouchListener listener){
        // Wraps listener, which must be non-null, and always returns false so the EditText still
        // handles the event; this displaces this.onTouch and its clearing.
        edtPezziSelezionati.setOnTouchListener((v, event) -> {
            listener.onTouch(v, event);
            return false;
        });
    }

    public int getFondoCassa() {
        return fondo;
    }

    public String getChiave() {
        return chiave;
    }
}
