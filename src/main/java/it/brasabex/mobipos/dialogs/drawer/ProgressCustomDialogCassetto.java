/*
 * Progress dialog for cash-drawer operations with up to two action buttons. When an amount is due
 * or it was opened from a subtotal, it uses a payment view showing the amount inserted, the total
 * due and the change. Title, message and button settings are stored in fields and applied to the
 * views if these already exist. This lets the setters work both before the dialog is created and
 * while it is showing. The amount inserted is the starting amount plus two device counts, one for
 * banknotes and one for coins, each replaced rather than added to on update. While showing from a
 * table activity, the dialog registers itself there and clears that on dismissal.
 */
package it.brasabex.mobipos.dialogs.drawer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.TavoloActivity;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.dialog.IDialog;
import it.brasabex.mobipos.models.ItemInvoicePrintable;
import it.brasabex.mobipos.models.ItemPrecontoStampa;
import it.brasabex.utilslibrary.Utils;

public class ProgressCustomDialogCassetto extends CustomProgressDialog implements IDialog {
    private final Context mContext;
    private final double importToPaid;
    private final boolean openedFromSubtotale;
    private Button btOperation1, btOperation2;
    private TextView labelImportoInserito, labelImportoTotale, labelImportoResto;
    /**
     * Amount already inserted before the devices report; added to both device counts.
     */
    private double importInserted;
    /**
     * Sum of the two device counts only, kept current by updateTotaleInserted.
     */
    private double totalAmountInserted;
    /**
     * Latest banknote amount, set by updateTotaleBanconote.
     */
    private double amountInsertedDevice1;
    /**
     * Latest coin amount, set by updateTotaleMonete.
     */
    private double amountInsertedDevice2;
    private TextView title;
    private TextView message;
    private String titleMsg, messageMsg, messageOperation1, messageOperation2;
    private View.OnClickListener handlerOperation1, handlerOperation2;
    private boolean isPreconto;
    private boolean findError;
    /**
     * Starts at 1 and is changed only through its accessors.
     */
    private int numtransaction;
    private ItemInvoicePrintable itemInvoicePrintable;
    private ItemPrecontoStampa itemPrecontoStampa;

    /**
     * Zero due, zero inserted and not from a subtotal, so onCreate picks the plain progress
     * layout.
     */
    public ProgressCustomDialogCassetto(Context context) {
        this(context, 0, 0, false);
    }

    public ProgressCustomDialogCassetto(Context context, double importToPaid, double importInserted, boolean openedFromSubtotale) {
        super(context);
        this.mContext = context;
        messageMsg = titleMsg = messageOperation1 = messageOperation2 = "";
        handlerOperation1 = handlerOperation2 = null;
        totalAmountInserted = 0;
        this.importToPaid = importToPaid;
        this.openedFromSubtotale = openedFromSubtotale;
        this.importInserted = importInserted;
        this.amountInsertedDevice1 = this.amountInsertedDevice2 = 0;
        findError = false;
        numtransaction = 1;
        itemInvoicePrintable = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The plain layout is used only with nothing to pay and not from a subtotal; otherwise the
        // change layout shows inserted, total and change.
        if (this.importToPaid == 0 && !openedFromSubtotale) {
            if (this.importToPaid == 0) {
                setContentView(R.layout.dialog_progress_cassetto);
                this.message = findViewById(R.id.txtMessageProgress);
                if (!messageMsg.isEmpty()) {
                    message.setText(messageMsg);
                } else {
                    message.setVisibility(View.GONE);
                }
            }
        } else {
            setContentView(R.layout.dialog_progress_cassetto_change);
            labelImportoInserito = findViewById(R.id.labelImportoInserito);
            labelImportoTotale = findViewById(R.id.labelImportoTotale);
            labelImportoResto = findViewById(R.id.labelImportoResto);

            labelImportoInserito.setText(Utils.decimalFormat(importInserted + totalAmountInserted));
            labelImportoTotale.setText(Utils.decimalFormat(importToPaid));
            // The change is the amount already inserted minus the amount due, e.g. -25.00 for
            // 25.00 to pay with nothing inserted.
            labelImportoResto.setText(Utils.decimalFormat(importInserted + totalAmountInserted - importToPaid));
        }

        // Both layouts must provide the title view and the two buttons, since they are used here
        // without null checks.
        setCancelable(false);
        title = findViewById(R.id.txtTitleProgress);
        btOperation1 = findViewById(R.id.btOperation1);
        btOperation2 = findViewById(R.id.btOperation2);
        // Buttons start hidden and appear only if a handler was set before creation.
        btOperation1.setVisibility(View.GONE);
        btOperation2.setVisibility(View.GONE);
        // An empty title hides the title view; a later setTitle makes it visible again.
        if (!titleMsg.isEmpty()) {
            title.setText(titleMsg);
        } else {
            title.setVisibility(View.GONE);
        }
        if (handlerOperation1 != null) {
            btOperation1.setOnClickListener(handlerOperation1);
            btOperation1.setText(messageOperation1);
            btOperation1.setVisibility(View.VISIBLE);
        }
        if (handlerOperation2 != null) {
            btOperation2.setOnClickListener(handlerOperation2);
            btOperation2.setText(messageOperation2);
            btOperation2.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void setTitle(CharSequence s) {
        // s must not be null; before onCreate the text is only stored and gets applied there.
        this.titleMsg = s.toString();
        if (title != null) {
            title.setText(titleMsg);
            title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The message view exists only in the plain layout, so in the change layout the text is just
     * stored.
     */
    public void setMessage(CharSequence s) {
        this.messageMsg = s.toString();
        if (message != null) {
            message.setText(messageMsg);
            message.setVisibility(View.VISIBLE);
        }
    }

    public String getMessage() {
        return this.messageMsg;
    }

    public void setBtOperation1(int stringId, View.OnClickListener handler) {
        setBtOperation1(mContext.getString(stringId), handler);
    }

    /**
     * Stores the label and handler for onCreate and, once the views exist, shows the button at
     * once.
     */
    public void setBtOperation1(String message, View.OnClickListener handler) {
        this.handlerOperation1 = handler;
        this.messageOperation1 = message;
        if (btOperation1 != null) {
            btOperation1.setOnClickListener(handlerOperation1);
            btOperation1.setText(messageOperation1);
            btOperation1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the button but keeps its handler, so a later setBtOperation1 shows it again.
     */
    public void setBtOperation1Invisible() {
        if (btOperation1 != null)
            btOperation1.setVisibility(View.GONE);
    }

    public void setBtOperation2(int stringId, View.OnClickListener handler) {
        setBtOperation2(mContext.getString(stringId), handler);
    }

    public void setBtOperation2(String message, View.OnClickListener handler) {
        this.handlerOperation2 = handler;
        this.messageOperation2 = message;
        if (btOperation2 != null) {
            btOperation2.setOnClickListener(handlerOperation2);
            btOperation2.setText(messageOperation2);
            btOperation2.setVisibility(View.VISIBLE);
        }
    }

    public void setBtOperation1Enable(boolean enabled) {
        if (btOperation1 != null)
            btOperation1.setEnabled(enabled);
    }

    public void setBtOperation2Enable(boolean enabled) {
        if (btOperation2 != null)
            btOperation2.setEnabled(enabled);
    }

    /**
     * Recomputes the inserted total from both device counts; the labels exist only in the change
     * layout. For example, 10 inserted, banknotes 20 and coins 1.5 with 30 due show 31.5 inserted
     * and 1.5 change.
     */
    public void updateTotaleInserted() {
        totalAmountInserted = amountInsertedDevice1 + amountInsertedDevice2;
        if (labelImportoInserito != null) {
            labelImportoInserito.setText(Utils.decimalFormat(importInserted + totalAmountInserted));
            labelImportoResto.setText(Utils.decimalFormat(importInserted + totalAmountInserted - importToPaid));
        }
    }

    /**
     * Same change as shown on screen; negative while less than the due amount has been inserted.
     */
    public double getRestoCalcolato() {
        return importInserted + totalAmountInserted - importToPaid;
    }

    public boolean isOpentedFromSubTotale() {
        return openedFromSubtotale;
    }

    public double getTotalAmountInserted() {
        return this.totalAmountInserted;
    }

    /**
     * Replaces the coin count instead of adding to it, then refreshes the totals.
     */
    public void updateTotaleMonete(double amount) {
        amountInsertedDevice2 = amount;
        updateTotaleInserted();
    }

    public void updateTotaleBanconote(double amount) {
        amountInsertedDevice1 = amount;
        updateTotaleInserted();
    }

    /**
     * Changing the starting amount also refreshes the labels.
     */
    public void setImportInserted(double importInserted) {
        this.importInserted = importInserted;
        updateTotaleInserted();
    }

    public double getImportToPaid() {
        return this.importToPaid;
    }

    public double getImportInserted() {
        return this.importInserted;
    }

    @Override
    public void show() {
        // When shown from a table activity, stores this dialog in its saveDialog field; dismiss
        // clears it again.
        super.show();
        if (mContext instanceof TavoloActivity)
            ((TavoloActivity) mContext).saveDialog = this;
    }

    @Override
    public void dismiss() {
        // Clearing the preconto item also resets the preconto flag before the dialog closes.
        setItemPrecontoStampa(null);
        if (mContext instanceof TavoloActivity)
            ((TavoloActivity) mContext).saveDialog = null;
        super.dismiss();
    }

    public boolean isFindError() {
        return findError;
    }

    public void setFindError(boolean findError) {
        this.findError = findError;
    }

    public int getNumtransaction() {
        return numtransaction;
    }

    public void setNumtransaction(int numtransaction) {
        this.numtransaction = numtransaction;
    }

    public View getRootView() {
        return this.getWindow().getDecorView().getRootView();
    }

    /**
     * Triggers the first button's handler as if clicked, but only once the views exist.
     */
    public void performClickButton1() {
        if (btOperation1 != null)
            btOperation1.performClick();
    }

    public ItemInvoicePrintable getItemInvoicePrintable() {
        return itemInvoicePrintable;
    }

    public void setItemInvoicePrintable(ItemInvoicePrintable itemInvoicePrintable) {
        this.itemInvoicePrintable = itemInvoicePrintable;
    }

    public boolean isPreconto() {
        return isPreconto;
    }

    /**
     * A non-null item marks the dialog as preconto and null clears the flag; setPreconto can still
     * change the flag on its own.
     */
    public void setItemPrecontoStampa(ItemPrecontoStampa itemPrecontoStampa) {
        this.itemPrecontoStampa = itemPrecontoStampa;
        setPreconto(this.itemPrecontoStampa != null);
    }

    public void setPreconto(boolean preconto) {
        isPreconto = preconto;
    }

    public ItemPrecontoStampa getItemPrecontoStampa() {
        return itemPrecontoStampa;
    }


}
