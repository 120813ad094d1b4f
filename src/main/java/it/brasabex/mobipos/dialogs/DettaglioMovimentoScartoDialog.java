/*
 * Shows a read-only detail of one waste (scarto) movement from the given HeaderScarto. It fills
 * the movement number, the date in the current pattern, the total quantity with three decimals,
 * the cashier name and a divided list of its rows. If the date cannot be formatted, the exception
 * is logged and the date field keeps its layout text while the rest is still filled. The close
 * button only dismisses.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.scarto.ScartoDetailAdapter;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.gestmag.scarto.HeaderScarto;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

/**
 * Dialog that displays a HeaderScarto; it holds no state beyond the header and its views.
 */
public class DettaglioMovimentoScartoDialog extends BasicDialog {
    //dialog fields
    private final HeaderScarto headerScarto;

    private RecyclerView listView;
    private TextView txtNumero, txtData, txtQtyTotale, txtCassiere;
    private ImageButton close;

    /**
     * Constructor class
     *
     * @param context      context view
     * @param headerScarto scarto
     */
    public DettaglioMovimentoScartoDialog(Context context, HeaderScarto headerScarto) {
        super(context);
        this.headerScarto = headerScarto;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_dettaglio_scarto);
        listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // Runs after bindView has assigned the views and after the divider decoration is added,
        // since it writes into those views.
        loadView();
    }

    @Override
    protected void bindView() {
        listView = findViewById(R.id.listView);
        txtNumero = findViewById(R.id.numero);
        txtData = findViewById(R.id.data);
        txtQtyTotale = findViewById(R.id.qtyTotale);
        txtCassiere = findViewById(R.id.cassiere);
        close = findViewById(R.id.close);
    }

    private void loadView() {
        txtNumero.setText(String.valueOf(headerScarto.getId()));
        // Formatting is wrapped on its own so a bad date does not stop the quantity, cashier and
        // rows from loading.
        try {
            txtData.setText(DateController.getInstance(getMContext()).toCurrentPattern(headerScarto.getData()));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(getMContext()).writeLog("DettaglioMovimentoScartoDialog - ERROR FORMATTING DATE TIME WASTE MOVEMENT " + e.getMessage());
        }
        // The quantity is shown with three decimals, e.g. 2.5 is shown as 2.500 under the format's
        // locale rules.
        txtQtyTotale.setText(Utils.threeDecimalFormat(headerScarto.getQtyTotale()));
        txtCassiere.setText(headerScarto.getNominativoCassiere());

        listView.setAdapter(new ScartoDetailAdapter(getMContext(), headerScarto.getRigheScarto()));

        close.setOnClickListener(v -> {
            dismiss();
        });
    }
}
