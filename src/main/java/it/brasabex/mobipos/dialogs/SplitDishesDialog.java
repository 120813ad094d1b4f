/*
 * Lets the user choose how many units of one restaurant order line to move into the bill, stepping
 * a counter between 1 and the line's quantity. Applying the full quantity updates the line itself,
 * while a smaller count is passed to the database handler to split the line. isComeFromCloseDialog
 * tells the caller whether cancel was pressed.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.models.MovimentoRisto;

public class SplitDishesDialog extends BasicDialog {

    private ImageButton btnClose, btnApply;
    private Button btnMinus, btnPlus;
    private TextView txtNCoperti, subPietanza;
    /**
     * True after cancel and false after apply; it stays false if the dialog closes without either
     * button.
     */
    private boolean ComeFromCloseDialog;
    private final MovimentoRisto movimentoRisto;
    private final DBHandler dbHandler;

    public SplitDishesDialog(Context mContext, MovimentoRisto item) {
        super(mContext);
        this.movimentoRisto = item;
        this.dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_scorpora_qta_pietanza);
        // The counter starts at the full quantity truncated to an int, so 3.0 shows 3.
        txtNCoperti.setText(String.valueOf((int) movimentoRisto.getQty()));
        subPietanza.setText(getString(R.string.showPietanza, movimentoRisto.getDescrizioneProdotto()));
        View.OnClickListener clickListener = view -> {
            // Only this dialog writes the counter text, so it always holds a whole number.
            final int nCoperti = Integer.parseInt(txtNCoperti.getText().toString().trim());
            switch (view.getId()) {
                case R.id.copertoAnnulla:
                    ComeFromCloseDialog = true;
                    dismiss();
                    break;
                case R.id.copertoSeleziona:
                    // Taking all units updates the existing movement instead of copying it; with
                    // quantity 3, a counter of 3 takes this path and a counter of 2 takes the
                    // split.
                    if (nCoperti == movimentoRisto.getQty()) {
                        dbHandler.updateInContoMovimentoRistoById(movimentoRisto, true);
                    } else {
                        dbHandler.copyMovRistoAndRemoveqta(movimentoRisto.getId(), nCoperti, 1);
                    }
                    ComeFromCloseDialog = false;
                    dismiss();
                    break;

                case R.id.btLessQta:
                    // The lower bound is 1: at 1 the value is left unchanged.
                    txtNCoperti.setText(String.valueOf(nCoperti > 1 ? nCoperti - 1 : nCoperti));
                    break;
                case R.id.btPlusQta:
                    // The upper bound is the line's quantity: with quantity 3 the counter stops at
                    // 3.
                    txtNCoperti.setText(String.valueOf(nCoperti < movimentoRisto.getQty() ? nCoperti + 1 : nCoperti));
                    break;

            }
        };
        btnClose.setOnClickListener(clickListener);
        btnApply.setOnClickListener(clickListener);
        btnMinus.setOnClickListener(clickListener);
        btnPlus.setOnClickListener(clickListener);
    }

    public boolean isComeFromCloseDialog() {
        return ComeFromCloseDialog;
    }

    @Override
    protected void bindView() {
        btnClose = findViewById(R.id.copertoAnnulla);
        subPietanza = findViewById(R.id.subPietanza);
        btnApply = findViewById(R.id.copertoSeleziona);
        btnMinus = findViewById(R.id.btLessQta);
        btnPlus = findViewById(R.id.btPlusQta);
        txtNCoperti = findViewById(R.id.txtNCoperti);
    }
}
