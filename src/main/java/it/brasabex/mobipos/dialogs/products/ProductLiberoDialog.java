/*
 * Asks for a free amount for a product through a calculator keypad and hands it back rounded to
 * the price list's decimals. The three buttons share one listener: clear empties the display,
 * cancel dismisses, and confirm runs completeOperation. completeOperation stores the amount in
 * prezzoTot and dismisses only when the entry is non-zero. The caller reads getPrezzoTot after
 * dismissal, and it stays 0.0 unless a confirm went through.
 */
package it.brasabex.mobipos.dialogs.products;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.ICustomDialog;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;

public class ProductLiberoDialog extends BasicDialog implements ICustomDialog
{
    private final Prodotto p;
    private ImageButton btnApply, btnClose;
    private Button btnCancel;
    private CalculatorView calculatorView;
    private boolean isEdited;
    private TextView txtDigitDisplay, txtDescProdotto;
    private double prezzoTot;
    private final Listino listino;

    public ProductLiberoDialog(Context context, Prodotto p, Listino listino) {
        super(context);
        this.listino = listino;
        this.p = p;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.dialog_prod_libero);

        txtDescProdotto.setText(p.getCodice() + " - " + p.getDescrizione());

        View.OnClickListener onClickListener = view -> {
            switch (view.getId()) {
                case R.id.importoCancel: {
                    txtDigitDisplay.setText("");
                    break;
                }
                case R.id.importoAnnulla: {
                    // Cancel dismisses without touching prezzoTot.
                    isEdited = false;
                    dismiss();
                    break;
                }
                case R.id.importoConferma: {
                    completeOperation();
                    break;
                }
            }
        };

        btnApply.setOnClickListener(onClickListener);
        btnClose.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);

        // The calculator is configured with the price list's decimal count.
        calculatorView.setAPeso(listino.getDecimali());

        // onLoad is empty here, so nothing is pre-filled.
        onLoad();
    }

    @Override
    public void bindView() {
        calculatorView = findViewById(R.id.calculatorView);
        txtDescProdotto = findViewById(R.id.txtDescProdotto);
        txtDigitDisplay = findViewById(R.id.txtDigit);
        btnCancel = findViewById(R.id.importoCancel);
        btnClose = findViewById(R.id.importoAnnulla);
        btnApply = findViewById(R.id.importoConferma);
    }

    /**
     * Shown when reading or rounding the entry throws.
     */
    protected void showDialogWrongFunction() {
        MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.not_valid_op);
    }

    public boolean isEdited() {
        return isEdited;
    }

    /**
     * 0.0 until a confirm succeeds.
     */
    public double getPrezzoTot() {
        return prezzoTot;
    }

    @Override
    public void onLoad() {}

    @Override
    public void completeOperation() {
        try {
            // The non-zero check runs on the unrounded value. With 2 decimals 3.456 is stored as
            // 3.46, while 0.004 passes the check and is stored as 0.00.
            if (Utils.zeroIfNullOrEmpty(txtDigitDisplay.getText().toString()) != 0.0) {
                prezzoTot = Precision.round(Utils.zeroIfNullOrEmpty(txtDigitDisplay.getText().toString()), listino.getDecimali(), BigDecimal.ROUND_HALF_UP);
                dismiss();
            } else {
                // A zero or empty display leaves the dialog open with an info message.
                MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.insertImporto);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            showDialogWrongFunction();
        }
    }
}
