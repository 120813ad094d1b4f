/*
 * Prepares a pre-bill print for one account of a table in a room. The cover count is loaded from
 * the database and can be adjusted with the plus and minus buttons, never going below 1. Print
 * loads the account's movements, groups them if the checkbox is ticked, marks the table with state
 * 2 both in memory and in the database, and builds an ItemPrecontoStampa. Cancel clears that item.
 * The caller reads getStampaPreconto after dismissal, and null means nothing is to be printed. The
 * Roman-split section is visible only when the PuntoCassa enables it.
 */
package it.brasabex.mobipos.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.models.ItemPrecontoStampa;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.Utils;

public class PrecontoDialog extends BasicDialog {

    private final Sala sala;
    private final int nConto;
    private final PuntoCassa pc;
    private final Tavolo tavolo;
    private final IBanco iBanco;
    private final MovTypeConto movTypeConto;
    private final DBHandler dbHandler;
    /**
     * Null until Print is pressed. It is reset to null by Cancel and stays null on any other
     * dismissal.
     */
    private ItemPrecontoStampa itemPrecontoStampa;
    private ImageButton btnClose;
    private Button btnPrintPreconto;
    private Button increaseCoperti, decreaseCoperti;
    private TextView txtCoperti;
    private LinearLayout llContoRomana;
    private CheckBox chkRaggruppaPietanzeVarianti;
    /**
     * Starts as an empty tree, so printing an account with no movements still builds the print
     * item with an empty tree rather than null.
     */
    private TreeNode<MovimentoRisto> thisMovimentiRisto;
    private TreeNode<MovimentoRisto> movimentiRisto;

    public PrecontoDialog(IBanco infoBanco, PuntoCassa pc, int nConto, Tavolo tavolo, Sala sala, MovTypeConto movTypeConto) {
        super(infoBanco.getMContext());
        this.nConto = nConto;
        this.iBanco = infoBanco;
        this.pc = pc;
        this.tavolo = tavolo;
        this.movTypeConto = movTypeConto;
        this.sala = sala;
        dbHandler = DBHandler.getInstance(infoBanco.getMContext());
        thisMovimentiRisto = new TreeNode<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_preconto);

        // A stored count of 0 is shown as 1, so the counter's lowest displayed value is 1.
        int coperti = dbHandler.getCopertiFromTavoloAndSala(tavolo.getId(), sala.getId(), nConto, false);
        if (coperti == 0) coperti = 1;
        txtCoperti.setText(String.valueOf(coperti));
        llContoRomana.setVisibility(View.GONE);
        if (pc.getContoRomana())
            llContoRomana.setVisibility(View.VISIBLE);
        View.OnClickListener listener = v -> {
            // The count is re-parsed from the text on every click. This dialog only ever writes
            // integer strings to that view.
            int indexC = Integer.parseInt(txtCoperti.getText().toString());

            switch (v.getId()) {
                case R.id.precAnnulla:
                    itemPrecontoStampa = null;
                    dismiss();
                    break;
                case R.id.button:
                    // Decrement stops at 1: 3 becomes 2, and 1 stays 1.
                    if (indexC > 1) txtCoperti.setText(String.valueOf(indexC - 1));
                    break;
                case R.id.button2:
                    txtCoperti.setText(String.valueOf(indexC + 1));
                    break;
                case R.id.buttonPrintPreconto:
                    // Assigns and tests in one step. When no movements come back,
                    // thisMovimentiRisto keeps its previous value, which is the empty tree on the
                    // first press.
                    if ((movimentiRisto = dbHandler.getMovimentBy(tavolo.getId(), sala.getId(), nConto, movTypeConto)) != null) {
                        raggruppaTavolo();
                    }
                    tavolo.setStato(2);
                    dbHandler.updateStatoTavolo(2, tavolo.getId(), nConto);
                    // The cover count comes from the text field, and an empty text becomes 0
                    // through zeroIfNullOrEmptyToInt.
                    itemPrecontoStampa =  new ItemPrecontoStampa(null, thisMovimentiRisto, iBanco.getNumTicket(),
                            tavolo.getnConto(), iBanco.getCassiere(), tavolo, sala,
                            iBanco.getCloudsOrdini(),
                            Utils.zeroIfNullOrEmptyToInt(txtCoperti.getText().toString().trim()), false);
                    dismiss();
                    break;
            }
        };
        btnClose.setOnClickListener(listener);
        btnPrintPreconto.setOnClickListener(listener);
        increaseCoperti.setOnClickListener(listener);
        decreaseCoperti.setOnClickListener(listener);

        chkRaggruppaPietanzeVarianti.setOnCheckedChangeListener((buttonView, isChecked) ->
                Utils.SavePreference("RAGGRUPPA_VARIANTI", isChecked, getMContext()));

        // The listener is already attached, so restoring a checked state here also fires it and
        // saves the value again.
        chkRaggruppaPietanzeVarianti.setChecked((boolean) Utils.LoadPreferences("RAGGRUPPA_PIETANZE", getMContext(),
                "boolean", false));
    }

    /**
     * The checkbox is read at print time, not when it is toggled. Unchecked means the loaded tree
     * is used unchanged.
     */
    private void raggruppaTavolo() {
        if (chkRaggruppaPietanzeVarianti.isChecked()) {
            thisMovimentiRisto = MobiposController.raggruppaMovimenti(movimentiRisto, true, iBanco.getDecimali());
        } else
            thisMovimentiRisto = movimentiRisto;
    }


    @Override
    public void bindView() {
        btnClose = findViewById(R.id.precAnnulla);
        btnPrintPreconto = findViewById(R.id.buttonPrintPreconto);
        chkRaggruppaPietanzeVarianti = findViewById(R.id.raggruppaPietanzeVarianti);
        increaseCoperti = findViewById(R.id.button2);
        decreaseCoperti = findViewById(R.id.button);
        txtCoperti = findViewById(R.id.txtNCoperti);
        llContoRomana = findViewById(R.id.llContoRomana);
    }

    public Tavolo getTavolo() {
        return tavolo;
    }

    /**
     * Null means the dialog was cancelled or closed without printing.
     */
    public ItemPrecontoStampa getStampaPreconto() {
        return itemPrecontoStampa;
    }
}
