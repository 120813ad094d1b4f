/*
 * A quantity picker dialog: it shows a starting quantity, steps it up or down by a fixed multiple,
 * and when it closes leaves the result in qta for the caller to read through getQta. Cancelling
 * stores -1 and confirming stores the value shown on screen. The view fields are used right after
 * super.onCreate, so they must already be bound by then; bindView is where they are looked up.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;

public class EditQtaDialog extends BasicDialog {

    /**
     * Holds the starting quantity until the dialog closes, then the outcome: -1 after cancel, or
     * the confirmed count.
     */
    private int qta;
    private final int qtaMulty;

    private TextView txtTitle;
    private TextView txtMessage;
    private Button btnMinus, btnPlus;
    private TextView txtNConto;
    private ImageButton btnAnnulla, btnApplica;

    public EditQtaDialog(Context mContext, int qta, int qtaMulty) {
        super(mContext);
        this.qta = qta;
        this.qtaMulty = qtaMulty;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_dividi_tavolo);

        View.OnClickListener listener = v -> {
            // The value is read back from the TextView on every click, so the displayed text is
            // the only running counter.
            int currentValue = Integer.parseInt(txtNConto.getText().toString());
            switch (v.getId()) {
                case R.id.btLess:
                     // It only subtracts while the value is above the step, so it never reaches
                     // zero. With step 6: 12 becomes 6, 6 stays 6, and 8 becomes 2.
                     if(currentValue > qtaMulty) currentValue-=qtaMulty;
                    txtNConto.setText(String.valueOf(currentValue));
                    break;
                case R.id.btPlus:
                    currentValue+=qtaMulty;
                    txtNConto.setText(String.valueOf(currentValue));
                    break;
                case R.id.editAnnulla:
                    // Callers can tell a cancel by the -1.
                    qta = -1;
                    dismiss();
                    break;
                case R.id.editSeleziona:
                    qta = currentValue;
                    dismiss();
                    break;
            }
        };

        txtNConto.setText(String.valueOf(qta));
        txtTitle.setText(R.string.editQta);
        txtMessage.setText(R.string.quantita);

        btnMinus.setOnClickListener(listener);
        btnPlus.setOnClickListener(listener);
        btnApplica.setOnClickListener(listener);
        btnAnnulla.setOnClickListener(listener);
    }

    public int getQta() {
        return qta;
    }

    @Override
    protected void bindView() {
        txtTitle = findViewById(R.id.txtTitle);
        txtMessage = findViewById(R.id.txtMessage);
        btnMinus = findViewById(R.id.btLess);
        btnPlus = findViewById(R.id.btPlus);
        txtNConto = findViewById(R.id.txtNConto);
        btnAnnulla = findViewById(R.id.editAnnulla);
        btnApplica = findViewById(R.id.editSeleziona);
    }
}
