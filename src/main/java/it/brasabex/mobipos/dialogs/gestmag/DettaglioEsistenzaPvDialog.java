/*
 * Shows the stock figures of a single ProductStock for one point of sale. The title names the
 * point of sale, and four text views show the preformatted strings for cloud stock, stock in sale,
 * stock not yet transmitted and availability. The stock is fixed at construction and only read in
 * onCreate; the cancel button dismisses the dialog.
 */
package it.brasabex.mobipos.dialogs.gestmag;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.models.products.ProductStock;

/**
 * Dialog used to show the details of a stock
 */

public class DettaglioEsistenzaPvDialog extends BasicDialog {


    private TextView esistenzaCloud, esistenzaInVendita, txtTitle, esistenza, esistenzaNotSync;
    private ImageButton annulla;
    private final ProductStock stock;

    public DettaglioEsistenzaPvDialog(Context context, ProductStock stock) {
        super(context);
        this.stock = stock;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dettaglio_esistenza_pv);

        annulla.setOnClickListener(v -> dismiss());

        // detailPvEsistenza is a format string that takes the stock's point of sale as its
        // argument.
        txtTitle.setText(getString(R.string.detailPvEsistenza, stock.getPuntoVendita()));
        // The getters already return display strings, so no number formatting happens here.
        esistenzaCloud.setText(stock.getEsistenzaStr());
        esistenzaInVendita.setText(stock.getEsistenzaInVenditaStr());
        esistenzaNotSync.setText(stock.getEsistenzaNonTrasmessaStr());
        esistenza.setText(stock.getDisponibilitaStr());
    }

    @Override
    protected void bindView() {
        esistenzaCloud = findViewById(R.id.esistenzaCloud);
        txtTitle = findViewById(R.id.txtTitle);
        esistenza = findViewById(R.id.esistenza);
        esistenzaNotSync = findViewById(R.id.esistenzaNotSync);
        esistenzaInVendita = findViewById(R.id.esistenzaInVendita);
        annulla = findViewById(R.id.annulla);
    }
}
