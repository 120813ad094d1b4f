/*
 * Reads a QR code from a scanner that types into a text field and parses the text as a JSON
 * object, which the caller fetches with getJsonObject. Key presses build up the text until Enter
 * arrives or a watcher thread sees no key for about 50 seconds; either path calls completeRead.
 * The timeOut field is shared between the UI thread and the watcher: each key resets it to 0, each
 * 5-second tick adds one, and 100 marks the read as finished.
 */
package it.brasabex.mobipos.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.products.Barcode;
import it.brasabex.mobipos.utils.DebugLogger;

import org.json.JSONObject;

public class QRCodeAgenziaEntrateDialog extends BasicDialog {

    private final Barcode barcode = new Barcode("");
    private EditText txtReader;
    private LinearLayout linearLayout;
    private ImageButton close;
    /**
     * Counts 5-second ticks since the last key; 10 ticks end the wait, and 100 marks a read as
     * done or cancelled.
     */
    private int timeOut;
    private Thread checkEnter;
    private JSONObject jsonObject;

    public QRCodeAgenziaEntrateDialog(Context mContext) {
        super(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_qrcode_ae);
        linearLayout.setVisibility(View.GONE);
        // Cancel clears any parsed result, so getJsonObject returns null after closing this way.
        close.setOnClickListener(v -> {
            jsonObject = null;
            timeOut = 100;
            checkEnter.interrupt();
            this.dismiss();
        });


        checkEnter = new Thread(new ChecEnterRun());
        // Returning false lets the field still receive each key, so the text parsed later comes
        // from txtReader, while barcode keeps its own copy of key codes and characters.
        txtReader.setOnKeyListener((v, keyCode, event) -> {
            try {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!event.isCtrlPressed()) {
                        if (keyCode != KeyEvent.KEYCODE_ENTER) {
                            // Every key resets the idle count, so the 50 seconds run from the last
                            // key, not the first.
                            timeOut = 0;
                            // The watcher starts on the first key of a read; completeRead swaps in
                            // a fresh thread because a Thread cannot be started twice.
                            if (!checkEnter.isAlive())
                                checkEnter.start();

                            linearLayout.setVisibility(View.VISIBLE);
                            barcode.getKeyCodes().add(keyCode);
                            barcode.setBarcode(barcode.getBarcode() + (char) event.getUnicodeChar());
                        } else
                            completeRead();
                    }
                }
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }
            return false;
        });

        // The field is cleared and focused after 200 ms, and the soft keyboard is hidden.
        txtReader.postDelayed(this::barcodeRequestFocus, 200);

        InputMethodManager imm = (InputMethodManager) getMContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtReader.getWindowToken(), 0);
    }

    @Override
    protected void bindView() {
        linearLayout = findViewById(R.id.showProgress);
        close = findViewById(R.id.cancel);
        txtReader = findViewById(R.id.qrtxt);

    }

    private class ChecEnterRun implements Runnable {

        @Override
        public void run() {
            // At 5000 ms per tick, 10 ticks mean about 50 seconds without a key before the read is
            // forced to complete.
            while (timeOut < 10) {
                try {
                    Thread.sleep(5000);
                    timeOut++;
                } catch (InterruptedException e) {
                    // An interrupt does not stop the loop on its own; the timeOut of 100 set by
                    // completeRead or the close button is what ends it.
                    DebugLogger.getInstance().writeException(e);
                }
            }
            // 100 is the mark set by completeRead or the close button; it stops the thread from
            // completing a read that has already ended.
            if (timeOut < 100) {
                ((Activity) getMContext()).runOnUiThread(() -> {
                    if (timeOut < 100)
                        completeRead();
                });
            }
        }
    }


    /**
     * Sets the done mark first so the watcher cannot complete the same read again. An empty field
     * just ends the read; text that is not JSON shows a warning whose button clears the field for
     * a new scan.
     */
    private void completeRead() {
        try {

            timeOut = 100;
            MainLogger.getInstance(getMContext())
                    .writeLog("Letto QRCODE AE : "+txtReader.getText().toString());

            if (!txtReader.getText().toString().isEmpty()) {
                linearLayout.setVisibility(View.GONE);

                jsonObject = new JSONObject(txtReader.getText().toString());
                dismiss();
            }
        } catch (Exception ex) {
            linearLayout.setVisibility(View.GONE);

            MainLogger.getInstance(getMContext())
                    .writeLog("QR CODE AE - "+ex.getMessage());

            MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.formatNotrecognized,
                    v -> barcodeRequestFocus());
        } finally {
            // Stops the current watcher and prepares a new, unstarted one for the next key press.
            checkEnter.interrupt();
            checkEnter = new Thread(new ChecEnterRun());
        }
    }

    private void barcodeRequestFocus() {
        txtReader.setText("");
        txtReader.setInputType(InputType.TYPE_NULL);
        txtReader.requestFocus();
        barcode.setBarcode("");
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
