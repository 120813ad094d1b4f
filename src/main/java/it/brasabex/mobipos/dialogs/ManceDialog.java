/*
 * Lets the cashier choose a tip for a sale and shows the running totals. The grid adapter reports
 * each tap. Fixed and percentage tips update the totals at once, while a custom tip opens a
 * calculator and closes this dialog as soon as a positive amount is entered. Accept closes with
 * the selected tip, close leaves it null, and the caller reads getSelect after dismissal.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.AdapterMance;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.Mancia;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class ManceDialog extends BasicDialog {

    private final ArrayList<Mancia> mances;
    private final double totaleMance;
    private final double totale;
    private ImageButton btAccetta, btClose;
    private RecyclerView listMance;
    private Mancia select;
    private TextView txtMessage, txtTotale, txtTotMance, txtTotVendita;

    public ManceDialog(@NonNull Context mContext, ArrayList<Mancia> mances, double totale, double totaleMance) {
        super(mContext);
        this.mances = mances;
        this.totaleMance = totaleMance;
        this.totale = totale;
        select = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_mance);
        View.OnClickListener handlerClick = v -> {
            // The selection is reset on every button press, so pressing close yields null even
            // after a tip was tapped.
            select = null;
            switch (v.getId()) {
                case R.id.btAccetta:
                    select = ((AdapterMance) listMance.getAdapter()).getSelected();

                    // Accept with nothing selected warns and returns, keeping the dialog open.
                    if (select == null) {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.selectAMancia);
                        return;
                    }
                // Accept falls through to here on purpose, so a valid choice also dismisses.
                case R.id.btClose:
                    ManceDialog.this.dismiss();
                    break;
            }
        };
        btAccetta.setOnClickListener(handlerClick);
        btClose.setOnClickListener(handlerClick);
        txtMessage.setText(R.string.insertMance);
        // Starts with no new tip, so the totals show the sale plus tips already recorded.
        updateTotali(0);
        loadPage();
    }

    private void loadPage() {
        // Up to 4 columns; an empty tip list still gets 1 span, since GridLayoutManager rejects 0.
        listMance.setLayoutManager(new GridLayoutManager(getContext(), Math.max(1, Math.min(mances.size(), 4))));
        listMance.setAdapter(new AdapterMance(getContext(), mances, v -> {
            txtMessage.setText(R.string.insertMance);
            Mancia mancia = ((AdapterMance) listMance.getAdapter()).getSelected();
            if (mancia != null) {
                if (!mancia.getType().equals(Mancia.TypeInserimento.PERSONALIZZATO)) {
                    double value = mancia.getValore();

                    // Percentages apply to the sale total only: a value of 10 on a total of 45
                    // adds 4.5.
                    updateTotali(mancia.getType().equals(Mancia.TypeInserimento.PERCENTUALE) ? mancia.getValore() / 100 * totale : value);
                } else {
                    // The calculator for a custom tip starts at 0.
                    CalculatorDialog customMancia = new CalculatorDialog(getMContext(), 0.0d, CalculatorDialog.TypeCalculator.MANCIA);

                    customMancia.setOnDismissListener(dialogInterface -> {
                        if (customMancia.getPreviousValue() > 0) {
                            double customValue = customMancia.getPreviousValue();
                            if (customValue > 0) {
                                // Writes the entered amount into the list's own Mancia object,
                                // then selects it and closes without Accept being pressed.
                                mancia.setValore(customValue);

                                select = mancia;
                                ManceDialog.this.dismiss();
                            }
                        }
                    });
                    customMancia.show();
                    return;
                }
            } else {
                // Deselecting a tip drops the new amount back to 0.
                updateTotali(0);
            }
        }, totale));
    }

    private void updateTotali(double newMancia) {
        // The grand total is the sale plus earlier tips plus the new tip, for example 20 + 2 + 3 =
        // 25, with the currency symbol appended.
        txtTotale.setText(String.format("%s %s", Utils.decimalFormat(totale + totaleMance + newMancia), DigitUtils.currencySymbol()));
        txtTotMance.setText(Utils.decimalFormat(totaleMance + newMancia));
        txtTotVendita.setText(Utils.decimalFormat(totale));
    }

    public Mancia getSelect() {
        return select;
    }

    @Override
    public void bindView() {
        listMance = findViewById(R.id.gridMance);
        btAccetta = findViewById(R.id.btAccetta);
        btClose = findViewById(R.id.btClose);
        txtMessage = findViewById(R.id.txtMessage);
        txtTotale = findViewById(R.id.txtTotale);
        txtTotMance = findViewById(R.id.txtTotMance);
        txtTotVendita = findViewById(R.id.txtTotVendita);
    }
}
