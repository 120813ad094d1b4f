/*
 * Dialog that collects a new barcode and its quantity. On a valid apply it stores a Barcode and
 * dismisses, and the caller reads it through getBarcodeNew after dismissal. Close clears the
 * result, so a null result means nothing was added.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.products.Barcode;
import it.brasabex.utilslibrary.Utils;

public class BarcodeReaderDialog extends BasicDialog {
    private final DBHandler dbHandler;

    private ImageButton close, apply;
    private EditText barcode, qty;
    private Barcode barcodeNew;

    public BarcodeReaderDialog(Context mContext, DBHandler dbHandler) {
        super(mContext);
        this.dbHandler = dbHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_barcode_reader);

        final View.OnClickListener listener = view -> {
            switch (view.getId()) {
                case R.id.apply -> {
                    // The checks run in order: empty code, zero quantity, then a code already in
                    // the database. Each failure shows a warning and leaves the dialog open for
                    // correction.
                    if (barcode.getText().toString().trim().isEmpty()) {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.errorBarcodeRead);
                        return;
                    }

                    double finalQta = Utils.zeroIfNullOrEmpty(qty.getText().toString().trim());
                    // A quantity read as 0 is rejected the same as a typed "0".
                    if (finalQta == 0) {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.errorBarcodeQta);
                        return;
                    }

                    // Duplicate codes are looked up by the trimmed text, the same value that is
                    // stored below.
                    if (this.dbHandler.existsBarcode(barcode.getText().toString().trim())) {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.errorBarcodeExists);
                        return;
                    }

                    barcodeNew = new Barcode(barcode.getText().toString().trim(), Utils.zeroIfNullOrEmpty(qty.getText().toString().trim()));
                    dismiss();
                }
                case R.id.close -> {
                    barcodeNew = null;
                    dismiss();
                }
            }
        };

        close.setOnClickListener(listener);
        apply.setOnClickListener(listener);

        barcode.setNextFocusDownId(qty.getId());
        // After 200 ms the barcode field is emptied and focused, so it starts blank and ready for
        // input once the dialog is shown.
        barcode.postDelayed(this::barcodeRequestFocus, 200);
    }

    @Override
    protected void bindView() {
        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
        barcode = findViewById(R.id.barcode);
        qty = findViewById(R.id.qty);
    }

    private void barcodeRequestFocus() {
        barcode.setText("");
        barcode.requestFocus();
    }

    /**
     * Null until an apply passes every check, and null again after close.
     */
    public Barcode getBarcodeNew() {
        return barcodeNew;
    }
}
