/*
 * Numeric entry dialog whose TypeCalculator sets both the title and the number of decimals. The
 * display starts with the previous value, the first calculator key clears it, cancel restores it,
 * and apply rounds the typed value and stores it. Close stores -1 instead. The caller reads
 * getPreviousValue after dismissal.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.TavoloActivity;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.utils.MessageException;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;

public class CalculatorDialog extends BasicDialog {
    private final TypeCalculator typeCalculator;
    private TextView display;
    private CalculatorView calculatorView;
    private ImageButton close;
    private Button cancel, apply;
    private double previousValue;
    private boolean reset;

    public CalculatorDialog(Context mContext, double pv, @NonNull TypeCalculator typeCalculator) {
        // -1 leaves the enum's own number of decimals unchanged.
        this(mContext, pv, typeCalculator, -1);
    }

    public CalculatorDialog(Context mContext, double pv, @NonNull TypeCalculator typeCalculator, int typeCalc) {
        super(mContext);
        this.previousValue = pv;
        this.typeCalculator = typeCalculator;
        this.reset = true;

        // setDecimali changes the enum constant itself, which is shared by the whole process, so
        // later dialogs of the same type keep this value.
        if (typeCalc >= 0) {
            this.typeCalculator.setDecimali(typeCalc);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_calculator);

        display.setText(Utils.customDecimalFormat(previousValue, this.typeCalculator.getDecimali()));

        final View.OnClickListener listener = view -> {
            switch (view.getId()) {
                case R.id.apply -> {
                    try {
                        if (display.getText().toString().trim().isEmpty())
                            throw new MessageException(getString(R.string.errorVal));

                        // Rounded half-up to the type's decimals: with 2 decimals, "3.456" becomes
                        // 3.46. A parse failure falls into the catch and is shown as a warning,
                        // with the dialog left open.
                        previousValue = Precision.round(Utils.zeroIfNullOrEmpty(display.getText().toString().trim()), typeCalculator.getDecimali(),  BigDecimal.ROUND_HALF_UP);
                        dismiss();
                    } catch (Exception e) {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, e.getMessage());
                    }
                }
                case R.id.cancel -> {
                    // Restores the last accepted value and re-arms reset, so the next key clears
                    // the display again.
                    display.setText(Utils.customDecimalFormat(previousValue, this.typeCalculator.getDecimali()));
                    reset = true;
                }
                case R.id.close -> {
                    // -1 marks a close without a value for the caller.
                    previousValue = -1; // Annullo tutto
                    dismiss();
                }
            }
        };

        calculatorView.setAPeso(this.typeCalculator.getDecimali());
        // While reset is true, the next calculator key first empties the display, so the shown
        // value is replaced rather than extended.
        calculatorView.addClickListner(view -> {
            if (reset) {
                this.display.setText("");
            }

            reset = false;
        });
        cancel.setOnClickListener(listener);
        apply.setOnClickListener(listener);
        close.setOnClickListener(listener);
    }

    public double getPreviousValue() {
        return previousValue;
    }

    @Override
    public void show() {
        // When hosted by TavoloActivity, the dialog also registers itself in that activity's
        // saveDialog field.
        super.show();
        if (getMContext() instanceof TavoloActivity)
            ((TavoloActivity) getMContext()).saveDialog = this;
    }

    @Override
    public void bindView() {
        display = findViewById(R.id.display);
        calculatorView = findViewById(R.id.calculatorView);
        close = findViewById(R.id.close);
        cancel = findViewById(R.id.cancel);
        apply = findViewById(R.id.apply);
        TextView screenTitle = findViewById(R.id.txtTitle);
        screenTitle.setText(this.typeCalculator.getTitle());
    }

    /**
     * Default decimals: 2 for MANCIA and VALOREROMANA, 0 for PRICE_PRODUCT, 3 for GENERIC and
     * GENERIC_QTA.
     */
    public enum TypeCalculator {
        MANCIA(2),
        PRICE_PRODUCT(0),
        VALOREROMANA(2),
        GENERIC(3),
        GENERIC_QTA(3);

        private int decimali;

        public int getDecimali() {
            return decimali;
        }

        public void setDecimali(int decimali) {
            this.decimali = decimali;
        }

        TypeCalculator(int decimali){
            this.decimali = decimali;
        }

        public int getTitle() {
            return switch (this) {
                case MANCIA -> R.string.digitValMancia;
                case PRICE_PRODUCT -> R.string.digitPriceProduct;
                case VALOREROMANA -> R.string.digitValRomana;
                case GENERIC_QTA -> R.string.digitQta;
                // GENERIC has no case of its own and gets the generic input title.
                default -> R.string.inputValueGeneric;
            };
        }
    }
}
