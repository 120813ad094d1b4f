/*
 * Lists the tiered prices of one price list in a RecyclerView, using AdapterPriceListino and
 * titling the dialog with the list's description. Select stores the adapter's chosen price and
 * Cancel stores -1, each then dismissing. The caller reads getPriceSelect afterwards.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.AdapterPriceListino;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.models.products.PriceListino;

public class PriceListiniScalareDialog extends BasicDialog {
    /**
     * The price list shown. It supplies both the title text and the adapter's rows.
     */
    private final PriceListino listiniOp;//List Object
    private RecyclerView listiniListView;
    private ImageButton btnCloseDialog, btnNextStep;
    private TextView titleListini;
    /**
     * Stays at the default 0.0 if the dialog is dismissed without either button, while -1 marks an
     * explicit cancel.
     */
    private double priceSelect;

    public PriceListiniScalareDialog(Context context, PriceListino l) {
        super(context);
        listiniOp=l;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_price_listini_scalare);
        titleListini.setText(getString(R.string.listScalare, listiniOp.getListino().getDescrizione()));
        //Create adapter
        AdapterPriceListino al = new AdapterPriceListino(getMContext(), listiniOp, null);
        listiniListView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        listiniListView.setAdapter(al);
        //Listener
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.listiniAnnulla:
                    priceSelect=-1;
                    dismiss();
                    break;
                case R.id.listiniSeleziona:
                    // Stores whatever getItemSelectd returns at the moment Select is pressed.
                    priceSelect=al.getItemSelectd();
                    dismiss();
                    break;
            }
        };
        btnCloseDialog.setOnClickListener(listener);
        btnNextStep.setOnClickListener(listener);
    }

    /**
     * Read after dismissal. -1 means cancelled and 0.0 means closed by other means.
     */
    public double getPriceSelect() {
        return priceSelect;
    }

    @Override
    public void bindView() {
        btnCloseDialog = findViewById(R.id.listiniAnnulla);
        btnNextStep = findViewById(R.id.listiniSeleziona);
        listiniListView = findViewById(R.id.listiniScalare);
        titleListini = findViewById(R.id.titleListini);
    }
}
