/*
 * Offers a plus/minus counter for the number of covers (coperti) and returns the chosen value
 * through getQta. It reuses the table-splitting layout with a different title and message. The
 * count shown is parsed on each click, decreases no lower than 1 and increases without limit. Only
 * the apply button copies it into qta before dismissing, so after cancel getQta still returns the
 * value passed to the constructor.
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

public class EditCopertiDialog extends BasicDialog {
    private Button btnMinus, btnPlus;
    private TextView txtNConto, txtTitle, txtMessage;
    private ImageButton btnAnnulla;
    private ImageButton btnApplica;
    /**
     * Starts at the constructor value and is overwritten only by apply.
     */
    private int qta;

    /**
     * Constructor class
     *
     * @param context context view
     * @param qta     initial value
     */
    public EditCopertiDialog(Context context, int qta) {
        super(context);
        this.qta = qta;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is shared with DividiTavoloDialog; the title and message texts below are
        // replaced for covers.
        super.onCreate(savedInstanceState, R.layout.dialog_dividi_tavolo);
        txtMessage.setText(R.string.numberOfCoperti);
        txtTitle.setText(R.string.editCoperti);
        txtNConto.setText(String.valueOf(qta));

        View.OnClickListener clickListener = view -> {
            int n = Integer.parseInt(txtNConto.getText().toString());
            switch (view.getId()) {
                case R.id.btLess:
                    // With 1 shown, minus keeps it at 1; from 3, minus gives 2.
                    if (n > 1) {
                        n--;
                    }
                    txtNConto.setText(String.valueOf(n));
                    break;
                case R.id.btPlus:
                    n++;
                    txtNConto.setText(String.valueOf(n));
                    break;
                case R.id.editSeleziona:
                    // The missing break is needed: apply stores n and then shares the dismiss of
                    // the cancel case.
                    qta = n;
                    // falls through to dismiss
                case R.id.editAnnulla:
                    dismiss();
                    break;
            }
        };

        btnMinus.setOnClickListener(clickListener);
        btnPlus.setOnClickListener(clickListener);
        btnApplica.setOnClickListener(clickListener);
        btnAnnulla.setOnClickListener(clickListener);
    }

    /**
     * Get coperti
     *
     * @return coperti
     */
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
