/*
 * Builds one drawer row for an IDitronDenomination, showing its dispensable and non-dispensable
 * piece counts, the inventory value, an optional fondo figure and an editable count of selected
 * pieces with their value. The constructor inflates the layout, fills it and picks one of three
 * states: no pieces (greyed with an overlay, input disabled), only non-dispensable pieces (input
 * disabled), or dispensable pieces (input enabled with touch and focus handlers). Callers change
 * the selected count through updatePezziPrelievo or appendPezziPrelievo, and both recompute the
 * shown total through updateTotalePrelievo. getPezziSelezionati and getTotaleSelezionati read
 * values back from the on-screen text. The setOnTouchListener and setOnFocusChangeListener
 * overrides attach to the quantity field, not the row, and replace the handlers the constructor
 * put there.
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

import it.brasabex.ditronsafemoney.ditrondenomination.DeviceType;
import it.brasabex.ditronsafemoney.ditrondenomination.IDitronDenomination;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.CassettoController;
import it.brasabex.utilslibrary.Utils;

public class SafeMoneyDenominationView extends LinearLayout implements View.OnTouchListener {
    /**
     * Sum of both counts, fixed at construction; zero selects the fully greyed state.
     */
    private final int pieceInventory;
    private final int pieceDispensable;
    private final int pieceNotDispensable;
    private final IDitronDenomination iDenomination;
    /**
     * Shown as text; -1 hides that text.
     */
    private final int fondo;
    private final EditText edtPezziSelezionati;
    private final TextView txtTotaleSelezionati;
    private Context mContext;
    /**
     * Highlights the quantity field with selectedRow while it has focus and restores unselectedDem
     * when focus leaves; installed only in the enabled state.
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
    public SafeMoneyDenominationView(Context context, IDitronDenomination iDenomination, int pieceNotDispensable, int pieceDispensable, int fondo) {
        super(context);

        mContext = context;
        this.iDenomination = iDenomination;
        this.pieceDispensable = pieceDispensable;
        // For example, 3 non-dispensable plus 7 dispensable gives an inventory of 10.
        this.pieceInventory = pieceNotDispensable + pieceDispensable;
        this.pieceNotDispensable = pieceNotDispensable;
        this.fondo = fondo;

        // Inflated without a parent, so the inflated root's own layout attributes are not applied;
        // the parameters set at the end of the constructor size the row instead.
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

        // The value is still written into the text below even when the view is hidden.
        if(fondo == -1)
            txtFondo.setVisibility(View.GONE);

        txtFondo.setText(String.valueOf(fondo));

        imageMoneta.setBackground(mContext.getResources().getDrawable(CassettoController.getDrawableMoneta(iDenomination), mContext.getTheme()));
        // Notes get a wide 87x47 dp image frame, and any other device type gets a square 50x50 dp
        // one.
        if (iDenomination.getDeviceType().equals(DeviceType.NOTE)) {
            frameImage.setLayoutParams(new LayoutParams(Utils.dpToPx(87), Utils.dpToPx(47)));
            imageMoneta.setLayoutParams(new FrameLayout.LayoutParams(Utils.dpToPx(87), Utils.dpToPx(47)));
        } else {
            frameImage.setLayoutParams(new LayoutParams(Utils.dpToPx(50), Utils.dpToPx(50)));
            imageMoneta.setLayoutParams(new FrameLayout.LayoutParams(Utils.dpToPx(50), Utils.dpToPx(50)));
        }

        txtPzNoErogabili.setText(String.valueOf(pieceNotDispensable));
        txtPzCassetto.setText(String.valueOf(pieceDispensable));
        // Inventory value is pieceInventory times the denomination value with no scaling, so 10
        // pieces of value 2 show 20 through Utils.decimalFormat.
        txtTotaleInventario.setText(Utils.decimalFormat((this.pieceInventory * iDenomination.getValue())));
        txtTotaleSelezionati.setText(Utils.decimalFormat(0d));
        edtPezziSelezionati.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Focus never opens the soft keyboard; appendPezziPrelievo and updatePezziPrelievo can
        // still write the text.
        edtPezziSelezionati.setShowSoftInputOnFocus(false);
        // Both disabled states keep this transparent background; only the enabled branch replaces
        // it with unselectedDem.
        edtPezziSelezionati.setBackgroundColor(mContext.getResources().getColor(R.color.transparent, mContext.getTheme()));


        // The three branches are exclusive and are checked in this order, so an empty inventory
        // wins even though its dispensable count is also zero.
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
            edtPezziSelezionati.setEnabled(false);
            txtFondo.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
        } else {
            oscureLayout.setVisibility(GONE);

            txtPzCassetto.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
            txtPzNoErogabili.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
            txtTotaleSelezionati.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
            txtTotaleInventario.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
            edtPezziSelezionati.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));
            edtPezziSelezionati.setBackgroundColor(getResources().getColor(R.color.unselectedDem, mContext.getTheme()));
            // A view holds a single touch listener, so a later call to setOnTouchListener replaces
            // this one.
            edtPezziSelezionati.setOnTouchListener(this);

            txtFondo.setTextColor(getResources().getColor(R.color.Black, mContext.getTheme()));

            edtPezziSelezionati.setOnFocusChangeListener(edtOnFocusChanged);
        }

        this.addView(rootView);
        // Reaches LinearLayout's own method, because this class's override only rewires the
        // quantity field.
        super.setOnTouchListener(null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        llMax.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The row fills its parent, with 5 dp gaps above and to the right.
        params.setMargins(0, Utils.dpToPx(5), Utils.dpToPx(5), 0);
        this.setLayoutParams(params);
    }

    public void resetColor() {
        // Disabled fields keep their transparent background.
        if (edtPezziSelezionati.isEnabled())
            edtPezziSelezionati.setBackgroundColor(getResources().getColor(R.color.unselectedDem, mContext.getTheme()));
    }

    /**
     * Only acts on an enabled field. Any nonzero count, negatives included, is written as text;
     * zero empties the field and resets its text colour to black. The total then follows pezzi, so
     * 4 pieces of value 5 show 20.
     */
    public void updatePezziPrelievo(int pezzi) {
        if (edtPezziSelezionati.isEnabled()) {
            if (pezzi != 0)
                edtPezziSelezionati.setText(String.valueOf(pezzi));
            else {
                edtPezziSelezionati.setText("");
                edtPezziSelezionati.setTextColor(Color.BLACK);
            }

            updateTotalePrelievo(pezzi);
        }
    }

    /**
     * Appends without an enabled check and then recomputes from the parsed field: text "1" with 2
     * appended becomes "12", with a total of 12 times the value.
     */
    public void appendPezziPrelievo(int pezzi) {
        edtPezziSelezionati.append(String.valueOf(pezzi));

        updateTotalePrelievo(getPezziSelezionati());
    }

    /**
     * Writes pezzi times the unscaled denomination value into the text that getTotaleSelezionati
     * later parses back.
     */
    public void updateTotalePrelievo(int pezzi) {
        txtTotaleSelezionati.setText(Utils.decimalFormat(pezzi * iDenomination.getValue()));
    }

    public IDitronDenomination getiDenomination() {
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
     * An overload taking an int, separate from View.setTag(Object). It stores the id on the
     * quantity field, which is the view the touch and focus listeners receive.
     */
    public void setTag(int idCassetto) {
        edtPezziSelezionati.setTag(idCassetto);
    }

    public void requestFocusEdit() {
        edtPezziSelezionati.requestFocus();
    }

    /**
     * Parses the displayed total instead of recomputing it, so the result depends on the format
     * written by updateTotalePrelievo; empty text gives 0.
     */
    public double getTotaleSelezionati() {
        if (!txtTotaleSelezionati.getText().toString().isEmpty())
            return Utils.zeroIfNullOrEmpty(txtTotaleSelezionati.getText().toString());

        return 0d;
    }

    /**
     * An empty field gives 0; digits beyond the int range make Integer.parseInt throw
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
        // listener is called on every event and must not be null. Returning false leaves the
        // EditText's own handling in place. This replaces this.onTouch, so the clearing that
        // onTouch does no longer runs.
        edtPezziSelezionati.setOnTouchListener((v, event) -> {
            listener.onTouch(v, event);
            return false;
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs for every MotionEvent of a touch, so each touch restarts the selection: the total
        // goes back to 0, and the field is highlighted, emptied and loses focus. Returning false
        // lets the EditText still process the event.
        if (v instanceof EditText) {
            updateTotalePrelievo(0);

            v.setBackgroundColor(mContext.getResources().getColor(R.color.selectedRow, mContext.getTheme()));
            ((TextView) v).setText("");

            v.clearFocus();

            return false;
        }

        // Any view that is not an EditText has the event consumed.
        return true;
    }

    public int getFondoCassa() {
        return fondo;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // Goes to the quantity field and replaces the highlight handler installed by the
        // constructor.
        edtPezziSelezionati.setOnFocusChangeListener(l);
    }
}
