/*
 * Collects a barcode typed or scanned into one text field for a cloud order, with the title, hint
 * and an extra button chosen by TipoOrdineCloud. The value is read in doOperation, which runs from
 * the apply button or the Enter key. The caller inspects getRead and isOpenOrdiniDialog after
 * dismissal. A non-null read means a confirmed code, while openOrdiniDialog is true only when
 * btnSelfOrderBanco closed the dialog.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;

import org.apache.commons.lang3.StringUtils;

public class MobiOrdineBarcodeDialog extends BasicDialog {
    private final TipoOrdineCloud tipoOrdineCloud;

    private Button btApplica;
    private Button btnSelfOrderBanco;
    private TextView title;

    private ImageButton btClose;

    private EditText couponReader;

    private String read;
    private boolean openOrdiniDialog;

    public MobiOrdineBarcodeDialog(Context context, TipoOrdineCloud tipoOrdineCloud) {
        super(context);
        this.tipoOrdineCloud = tipoOrdineCloud;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_mobi_kiosk_barcode);

        View.OnClickListener handler = view -> {
            // Each click first clears the flag, so only the btnSelfOrderBanco branch leaves it
            // true.
            openOrdiniDialog = false;
            final int id = view.getId();

            if (id == R.id.btUtilizza) {
                doOperation();
            } else if (id == R.id.btnSelfOrderBanco) {
                read = null;
                openOrdiniDialog = true;
                dismiss();
            } else if (id == R.id.close) {
                read = null;
                dismiss();
            }
        };

        btnSelfOrderBanco.setOnClickListener(handler);
        // Only MENU_DIGITALE shows btnSelfOrderBanco and uses its own title and hint; every other
        // type gets the kiosk strings.
        btnSelfOrderBanco.setVisibility(tipoOrdineCloud == TipoOrdineCloud.MENU_DIGITALE ? View.VISIBLE : View.GONE);
        title.setText(tipoOrdineCloud == TipoOrdineCloud.MENU_DIGITALE ? R.string.readBarcodeMenuDigitale : R.string.readBarcodeKiosk);
        couponReader.setHint(tipoOrdineCloud == TipoOrdineCloud.MENU_DIGITALE ? R.string.inputBarcodeMenuDigitale : R.string.inputBarcodeKiosk);
        couponReader.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down of Enter triggers doOperation. Returning false lets the EditText
            // still process the key, so the release and other keys are handled normally.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                doOperation();
            }

            return false;
        });

        btClose.setOnClickListener(handler);
        btApplica.setOnClickListener(handler);

        // After 200 ms the field is emptied and focused, discarding anything typed before then.
        couponReader.postDelayed(this::barcodeRequestFocus, 200);
    }

    @Override
    protected void bindView() {
        btApplica = (Button) findViewById(R.id.btUtilizza);
        btnSelfOrderBanco = (Button) findViewById(R.id.btnSelfOrderBanco);
        title = (TextView) findViewById(R.id.title);
        btClose = (ImageButton) findViewById(R.id.close);
        couponReader = (EditText) findViewById(R.id.coupons);
    }

    private void barcodeRequestFocus() {
        couponReader.setText("");
        couponReader.requestFocus();
    }

    public boolean isOpenOrdiniDialog() {
        return openOrdiniDialog;
    }

    private void doOperation(){
        // The code is trimmed and upper-cased with the default locale, so " ab12 " becomes "AB12".
        // An empty result shows a warning and keeps the dialog open.
        read = couponReader.getText().toString().trim().toUpperCase();

        if (StringUtils.isEmpty(read)) {
            MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.errorBarcodeRead);
            return;
        }

        dismiss();
    }

    public String getRead() {
        return read;
    }
}
