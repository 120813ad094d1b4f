/*
 * Shows one denomination row of a drawer count. The row holds the drawer pieces and their value,
 * the float pieces and their value, an entry field for the new float count, the signed difference
 * against the float, and the amount left to archive. The constructor inflates the layout, fills it
 * through updateRow and prefills the field with the smaller of the drawer and float counts. Digits
 * then arrive through updatePezziFondo or appendPezziFondo rather than the soft keyboard. Each of
 * these calls updateTotaleFondo, which recomputes the totals and the difference from the field's
 * current text.
 */
package it.brasabex.mobipos.gui.drawer;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.cassetto.ItemGACassetto;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

public class ItemLayoutGADrawer extends LinearLayout implements View.OnTouchListener {

    private final ImageView imageView;
    private final TextView txtPezziInv;
    private final TextView txtTotaleInv;
    private final TextView txtPezziFon;
    private final TextView txtTotaleFon;
    private final EditText edtPezziFondoN;
    private final TextView txtTotaleFondoN;
    private final TextView txtDif;
    private final TextView txtTotaleArchi;
    /**
     * Source of the piece counts and the unit value; it is read on every refresh and never written
     * by this class.
     */
    private final ItemGACassetto itemGACassetto;
    private Context mContext;

    public ItemLayoutGADrawer(Context context, ItemGACassetto itemGACassetto) {
        super(context);
        this.mContext = context;
        this.itemGACassetto = itemGACassetto;
        LayoutInflater li = LayoutInflater.from(context);
        // Inflated with no parent and attached with addView at the end, so this LinearLayout wraps
        // the layout's root.
        View view = li.inflate(R.layout.layout_ga_drawer, null);
        imageView = view.findViewById(R.id.img);
        txtPezziInv = view.findViewById(R.id.txtPezziCassetto);
        txtTotaleInv = view.findViewById(R.id.txtTotaleCassetto);
        txtPezziFon = view.findViewById(R.id.txtPezziFondo);
        txtTotaleFon = view.findViewById(R.id.txtTotaleFondo);
        setOrientation(LinearLayout.VERTICAL);
        edtPezziFondoN = view.findViewById(R.id.edtPezziSelezionati);
        txtTotaleFondoN = view.findViewById(R.id.txtTotaleSelezionati);
        txtDif = view.findViewById(R.id.txtDif);
        txtTotaleArchi = view.findViewById(R.id.txtTotaleArchiviazione);

        edtPezziFondoN.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The soft keyboard stays hidden, so counts reach the field only through updatePezziFondo
        // and appendPezziFondo.
        edtPezziFondoN.setShowSoftInputOnFocus(false);
        edtPezziFondoN.setBackgroundColor(mContext.getResources().getColor(R.color.transparent, mContext.getTheme()));
        edtPezziFondoN.setOnFocusChangeListener(edtOnFocusChanged);
        // A float larger than the drawer count can't be fully prefilled, so the text turns red;
        // resetColor repeats the same check.
        if(itemGACassetto.getPzFondo() > itemGACassetto.getPzCassetto())
            edtPezziFondoN.setTextColor(mContext.getResources().getColor(R.color.Red, mContext.getTheme()));
        updateRow();
        // Runs after updateRow, so the unselectedDem background replaces the transparent one set
        // above.
        resetColor();

        addView(view);
    }

    /**
     * While the field has focus its background is selectedRow, and it returns to unselectedDem
     * when focus leaves.
     */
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

    public int getPezziFondo(){
        return itemGACassetto.getPzFondo();
    }

    /// Aggiorna i dati di una riga immettendo i valori dell'articolo in input.
    void updateRow(){
        imageView.setImageDrawable(mContext.getResources().getDrawable(itemGACassetto.getSrcImage(), mContext.getTheme()));
        txtPezziInv.setText(String.valueOf(itemGACassetto.getPzCassetto()));
        txtTotaleInv.setText(Utils.decimalFormat(itemGACassetto.getValue() * itemGACassetto.getPzCassetto()));
        txtPezziFon.setText(String.valueOf(itemGACassetto.getPzFondo()));
        txtTotaleFon.setText(Utils.decimalFormat(itemGACassetto.getValue() * itemGACassetto.getPzFondo()));
        txtPezziFon.setText(String.valueOf(itemGACassetto.getPzFondo()));
        txtTotaleFon.setText(Utils.decimalFormat(itemGACassetto.getValue() * itemGACassetto.getPzFondo()));
        /// Autocompilazione.
        updatePezziFondo(Math.min(itemGACassetto.getPzCassetto(), itemGACassetto.getPzFondo()));
        // Example: 10 drawer pieces and a float of 12 prefill 10, so setDiff receives 12 and 10
        // and shows a red (-2).
        setDiff(itemGACassetto.getPzFondo(), getPezziNFondo());
    }

    private void setDiff(int nPezziFondo, int nPezziNFondo) {
        // The difference is positive when more pieces are entered than the float, and green; zero
        // hides the label instead of showing (+0).
        int diff = nPezziNFondo - nPezziFondo;
        String sign = "+";
        int color = R.color.Green;
        txtDif.setVisibility(View.VISIBLE);
        if(diff == 0){
            txtDif.setVisibility(View.INVISIBLE);
            return;
        }
        if(diff < 0) {
            sign = "-";
            color = R.color.Red;
        }
        txtDif.setText("(" + sign + Math.abs(diff) + ")");
        txtDif.setTextColor(mContext.getResources().getColor(color, mContext.getTheme()));
    }

    public void resetColor() {
        if (edtPezziFondoN.isEnabled()) {
            edtPezziFondoN.setBackgroundColor(getResources().getColor(R.color.unselectedDem, mContext.getTheme()));
        }
        if(itemGACassetto.getPzFondo() > itemGACassetto.getPzCassetto())
            edtPezziFondoN.setTextColor(mContext.getResources().getColor(R.color.Red, mContext.getTheme()));
    }

    private View.OnTouchListener handlerOnTouch;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Totals are recomputed before the text is cleared, so they still reflect the previous
        // entry; returning false lets the field go on handling the touch.
        if(view instanceof EditText){
            updateTotaleFondo();
            view.setBackgroundColor(mContext.getResources().getColor(R.color.selectedRow, mContext.getTheme()));
            ((TextView) view).setText("");
            view.clearFocus();
            if(handlerOnTouch != null) handlerOnTouch.onTouch(view, motionEvent);
            return false;
        }else{
            return true;
        }
    }

    public void setOnTouchListenerEdit(View.OnTouchListener onTouchListener) {
        handlerOnTouch = onTouchListener;
    }

    public void updatePezziFondo(int buffer) {
        if (edtPezziFondoN.isEnabled()) {

            // Zero or a negative buffer writes 0 and sets the text to black, which clears the red
            // set when the float exceeds the drawer.
            if(buffer > 0){
                edtPezziFondoN.setText(String.valueOf(buffer));
            }else{
                edtPezziFondoN.setText("0");
                edtPezziFondoN.setTextColor(Color.BLACK);
            }
            updateTotaleFondo();
        }
    }

    public  int getPezziCassetto(){
        return itemGACassetto.getPzCassetto();
    }

    public void appendPezziFondo(int i) {
        // An empty field or one holding 0 is replaced rather than appended to, so typing 5 after
        // the prefilled 0 gives 5, not 05; typing 5 after 3 gives 35.
        if(getPezziNFondo() == 0)
            edtPezziFondoN.setText(String.valueOf(i));
        else
            edtPezziFondoN.append(String.valueOf(i));
        updateTotaleFondo();
    }

    public void updateTotaleFondo() {
        // The archive label is hidden only while getTotaleDaArchiviare returns exactly 0.
        if(getTotaleDaArchiviare() == 0){
            txtTotaleArchi.setVisibility(View.INVISIBLE);
        }else{
            txtTotaleArchi.setVisibility(View.VISIBLE);
        }
        txtTotaleFondoN.setText(Utils.decimalFormat(getTotaleNFondo()));
        txtTotaleArchi.setText(Utils.decimalFormat(getTotaleDaArchiviare()));
        setDiff(itemGACassetto.getPzFondo(), getPezziNFondo());
    }

    public int getPezziNFondo() {
        return Utils.zeroIfNullOrEmptyToInt(edtPezziFondoN.getText().toString());
    }

    public double getTotaleNFondo() {
        // Rounded to two decimals half-up, e.g. 3 pieces of value 0.2 give 0.6 rather than the
        // floating-point product 0.6000000000000001.
        return Precision.round(getPezziNFondo() * itemGACassetto.getValue(), 2, BigDecimal.ROUND_HALF_UP);
    }

    public double getTotaleDaArchiviare() {
        // Passes the drawer total and the entered-pieces total to Utils.substract; with value 2,
        // 10 drawer pieces and 4 entered, the arguments are 20 and 8.
        return Utils.substract(itemGACassetto.getValue() * itemGACassetto.getPzCassetto(),
                getPezziNFondo() * itemGACassetto.getValue());
    }

    public int getIntValue() {
        // Scales the unit value by 100 and truncates toward zero, e.g. 0.5 gives 50.
        return (int) (itemGACassetto.getValue() * 100);
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        // The row itself gets no listener. The given one is wrapped onto the entry field and
        // followed by the one from setOnTouchListenerEdit, and it must be non-null or the first
        // touch throws NullPointerException.
        edtPezziFondoN.setOnTouchListener((view, motionEvent) ->{
            onTouchListener.onTouch(view, motionEvent);
            if(handlerOnTouch != null) handlerOnTouch.onTouch(view, motionEvent);
            return false;
        });
    }

    @Override
    public void setTag(Object tag){
        super.setTag(tag);
        // The field carries the same tag, so a listener that receives the field as its view can
        // tell which row was touched.
        edtPezziFondoN.setTag(tag);
    }

    public void requestFocusEdit() {
        edtPezziFondoN.requestFocus();
    }
}
