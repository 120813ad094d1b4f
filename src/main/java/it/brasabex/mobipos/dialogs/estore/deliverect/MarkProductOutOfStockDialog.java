/*
 * Lets the user pick how long a product stays out of stock by pressing one of eight duration
 * buttons. A tap on any button, or on close, goes through one shared listener that records the
 * chosen duration (or null) and dismisses the dialog. The caller reads the result with
 * getTypeOfOutOfStock after dismissal. The product JSON is used only to show its code and title in
 * the header.
 */
package it.brasabex.mobipos.dialogs.estore.deliverect;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.estore.deliverect.OutOfStock;
import it.brasabex.mobipos.utils.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkProductOutOfStockDialog extends BasicDialog {

    private ImageButton close;
    private Button one, two, four, six, twelve, twentyFour, endOfDay, unlimited;
    private TextView txtProdotto;
    /**
     * Product JSON read only in onCreate; it must contain "codice" and "titolo" string entries for
     * the header to be filled.
     */
    private final JSONObject jProduct;
    /**
     * Stays null until a click is handled, and is set back to null when the click does not come
     * from one of the eight duration buttons, as with close.
     */
    private OutOfStock.TypeOfDeliverectOutOfStock typeOfDeliverectOutOfStock;

    public MarkProductOutOfStockDialog(Context context, JSONObject jProduct) {
        super(context);
        this.jProduct = jProduct;
    }

    @Override
    protected void bindView() {
        close = findViewById(R.id.close);
        one = findViewById(R.id.one);
        two = findViewById(R.id.two);
        four = findViewById(R.id.four);
        twelve = findViewById(R.id.twelve);
        twentyFour = findViewById(R.id.twentyfour);
        endOfDay = findViewById(R.id.endOfDay);
        six = findViewById(R.id.six);
        unlimited = findViewById(R.id.unlimited);
        txtProdotto = findViewById(R.id.txtProdotto);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_mark_product_outofstock);
        close.setOnClickListener(clickListenerEvent);
        one.setOnClickListener(clickListenerEvent);
        two.setOnClickListener(clickListenerEvent);
        four.setOnClickListener(clickListenerEvent);
        six.setOnClickListener(clickListenerEvent);
        twelve.setOnClickListener(clickListenerEvent);
        twentyFour.setOnClickListener(clickListenerEvent);
        endOfDay.setOnClickListener(clickListenerEvent);
        unlimited.setOnClickListener(clickListenerEvent);

        // A missing or non-string "codice" or "titolo" entry is logged and reported with an error
        // message, but the dialog stays open and the buttons still work.
        try {
            txtProdotto.setText(
                    jProduct.getString("codice")
                            + " - " +
                            jProduct.getString("titolo")
            );
        } catch (JSONException e) {
            DebugLogger.getInstance().writeException(e);
            MessageController.generateMessage(
                    getMContext(),
                    DialogType.ERROR,
                    getString(R.string.warning),
                    getString(R.string.errorExceptionMsg, e.getMessage())
            );
        }
    }

    /**
     * As a field initializer this listener is created during construction, so it already exists
     * when onCreate attaches it to the buttons.
     */
    private final View.OnClickListener clickListenerEvent = view -> {

        switch (view.getId()) {
            case R.id.endOfDay:
                typeOfDeliverectOutOfStock = OutOfStock.TypeOfDeliverectOutOfStock.END_OF_DAY;
                break;

            case R.id.four:
                typeOfDeliverectOutOfStock = OutOfStock.TypeOfDeliverectOutOfStock.FOUR_HOURS;
                break;

            case R.id.one:
                typeOfDeliverectOutOfStock = OutOfStock.TypeOfDeliverectOutOfStock.ONE_HOUR;
                break;

            case R.id.six:
                typeOfDeliverectOutOfStock = OutOfStock.TypeOfDeliverectOutOfStock.SIX_HOURS;
                break;

            case R.id.twelve:
                typeOfDeliverectOutOfStock = OutOfStock.TypeOfDeliverectOutOfStock.TWELVE_HOURS;
                break;

            case R.id.twentyfour:
                typeOfDeliverectOutOfStock = OutOfStock.TypeOfDeliverectOutOfStock.TWENTYFOUR_HOURS;
                break;

            case R.id.two:
                typeOfDeliverectOutOfStock = OutOfStock.TypeOfDeliverectOutOfStock.TWO_HOURS;
                break;

            case R.id.unlimited:
                typeOfDeliverectOutOfStock = OutOfStock.TypeOfDeliverectOutOfStock.UNLIMITED;
                break;

            // Any other view id, including the close button, clears the choice, so closing reports
            // no duration to the caller.
            default:
                typeOfDeliverectOutOfStock = null;
                break;

        }

        // Every click dismisses the dialog, whether or not a duration was chosen.
        dismiss();
    };

    /**
     * Returns null when the dialog was closed without a duration button being pressed, so callers
     * must handle null before using the value.
     */
    public OutOfStock.TypeOfDeliverectOutOfStock getTypeOfOutOfStock() {
        return typeOfDeliverectOutOfStock;
    }
}
