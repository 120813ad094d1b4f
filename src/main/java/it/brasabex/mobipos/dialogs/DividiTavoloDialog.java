/*
 * Lets the user set how many bills (conti) a table is split into and saves the number to the
 * database. The current count lives only in the txtNConto text. It is seeded from the table's
 * nConto and parsed back on every click, and the minus and plus buttons change it one step at a
 * time, never below 1. Apply passes the count to DBHandler.updateContiTavolo. It logs and closes
 * on success, otherwise it shows an error and leaves the dialog open for another try.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;

/**
 * Dialog for splitting one table into several bills, tied to the cashier who is named in the log
 * entry.
 */
public class DividiTavoloDialog extends BasicDialog {

    //dialog fields
    private final Tavolo thisTavolo;
    private final Cassiere cassiere;
    private final DBHandler dbHandler;

    private Button btnMinus, btnPlus;
    private TextView txtNConto;
    private ImageButton btnAnnulla;
    private ImageButton btnApplica;

    /**
     * Constructor class
     *
     * @param context   context view
     * @param cassiere  cassiere that made action
     * @param thisTavolo tavolo
     */
    public DividiTavoloDialog(Context context, Cassiere cassiere, Tavolo thisTavolo) {
        super(context);
        this.thisTavolo = thisTavolo;
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_dividi_tavolo);
        txtNConto.setText(String.valueOf(thisTavolo.getnConto()));

        View.OnClickListener clickListener = view -> {
            // The text view is the only store of the count, so every click starts from the parsed
            // value shown on screen.
            int n = Integer.parseInt(txtNConto.getText().toString());
            switch (view.getId()) {
                case R.id.btLess:
                    // Minus stops at 1, so with 1 shown the value stays 1. Plus has no upper
                    // bound.
                    if (n > 1) {
                        n--;
                    }
                    txtNConto.setText(String.valueOf(n));
                    break;
                case R.id.btPlus:
                    n++;
                    txtNConto.setText(String.valueOf(n));
                    break;
                case R.id.editAnnulla:
                    dismiss();
                    break;
                case R.id.editSeleziona:
                    // Saves n for this table id and hall id. Only a true result logs the split and
                    // dismisses the dialog.
                    if (dbHandler.updateContiTavolo(thisTavolo.getId(), thisTavolo.getIdSala(), n)) {
                        MainLogger.getInstance(getMContext()).writeLog(cassiere, "DIVIDI TAVOLO : " + thisTavolo.getDescrizione() + "(" + thisTavolo.getId() + ") IN CONTI : " + n);
                        dismiss();
                    } else
                        MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
                    break;
            }
        };

        btnMinus.setOnClickListener(clickListener);
        btnPlus.setOnClickListener(clickListener);
        btnApplica.setOnClickListener(clickListener);
        btnAnnulla.setOnClickListener(clickListener);
    }

    @Override
    protected void bindView() {
        btnMinus = findViewById(R.id.btLess);
        btnPlus = findViewById(R.id.btPlus);
        txtNConto = findViewById(R.id.txtNConto);
        btnAnnulla = findViewById(R.id.editAnnulla);
        btnApplica = findViewById(R.id.editSeleziona);
    }
}
