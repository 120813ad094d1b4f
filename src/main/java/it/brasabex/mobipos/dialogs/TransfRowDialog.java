/*
 * Moves one order row to another account. It fills a grid with one button per account and marks
 * the row's current account as selected. A tap writes the chosen account id into the row and saves
 * it. Which accounts appear depends on the sales point: all accounts when they are shared,
 * otherwise the cashier's own, or those of id 0 when operator management is off. getContoSelected
 * returns the tapped account, or null if the dialog was closed with the cancel button without a
 * tap.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.gui.ButtonConti;
import it.brasabex.mobipos.models.ContiPuntoVendita;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.users.Cassiere;

import java.util.ArrayList;

public class TransfRowDialog extends BasicDialog {

    /**
     * ATTRIBUTI VARI
     */
    private TextView title;
    private GridLayout tableLayout;
    private ImageButton btnAnnulla;
    /**
     * Id of the account the row belongs to now; the button with this id is drawn selected.
     */
    private final int thisConto;
    private final DBHandler dbHandler;
    private final PuntoVendita pv;
    private final MovimentoRisto vr;
    private final Cassiere cassiere;
    private ContiPuntoVendita contoSelected;

    public TransfRowDialog(Context context, int conto, MovimentoRisto riga, Cassiere cassiere) {
        super(context);
        this.thisConto = conto;
        this.vr = riga;
        this.cassiere = cassiere;
        this.pv = MobiPOSApplication.getPv(context);
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_select_conto);
        title.setText(String.format("%s : %s", getString(R.string.dtc0), vr.getDescrizioneProdotto()));
        btnAnnulla.setOnClickListener(v -> dismiss());
        // createRows sizes its buttons from the grid's width, which is 0 before layout; the 200 ms
        // delay gives layout time to run first. With width 0 both sizes would come out as 0 or -4.
        new Handler().postDelayed(this::createRows, 200);
    }

    @Override
    protected void bindView() {
        title = findViewById(R.id.dtitle);
        tableLayout = findViewById(R.id.tableLayoutConti);
        btnAnnulla = findViewById(R.id.editAnnulla);
    }

    private final View.OnClickListener contiClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ContiPuntoVendita conto = (ContiPuntoVendita) view.getTag();
            // Set before the save, so it holds the tapped account even when the update fails and
            // the dialog stays open.
            contoSelected = conto;
            // The row object is changed before the save, so the caller's MovimentoRisto carries
            // the new account id whether or not the update succeeds.
            vr.setnConto(conto.getId());
            // Only a successful update closes the dialog; on failure the grid stays open so
            // another account can be tapped.
            if (!dbHandler.updateContoMovimentoRisto(vr))
                MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
            else
                dismiss();
        }
    };

    private ButtonConti buttonConto(ContiPuntoVendita conto, LinearLayout.LayoutParams params) {
        dbHandler.checkAndUpdateContoPV(conto);
        ButtonConti button = new ButtonConti(getMContext(), params, conto);
        button.setSelected(conto.getId() == thisConto);
        button.setOnClickListener(contiClickHandler);
        return button;
    }

    private void createRows() {
        // Each button fills one column minus its margins. For example, a width of 900 with 3
        // columns gives buttons 296 wide and 100 high, and the 2-pixel side margins make each slot
        // 300 wide.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tableLayout.getWidth() / tableLayout.getColumnCount() - 4, tableLayout.getWidth() / 9);
        params.setMargins(2, 3, 2, 3);
        tableLayout.setBackgroundColor(getResources().getColor(R.color.WhiteSmoke, getTheme()));
        // Shared accounts: all accounts of the sales point. Otherwise the cashier's accounts when
        // operator management is on, or those for cashier id 0.
        ArrayList<ContiPuntoVendita> contiPuntoVenditas = pv.getCondividiConti() ? dbHandler.getContiByPuntoVendita() : dbHandler.getContiByCassiere(pv.getGestioneOperatori() ? cassiere.getId() : 0);
        for (ContiPuntoVendita conto : contiPuntoVenditas) {
            tableLayout.addView(buttonConto(conto, params));
        }
    }

    public ContiPuntoVendita getContoSelected() {
        return contoSelected;
    }
}
