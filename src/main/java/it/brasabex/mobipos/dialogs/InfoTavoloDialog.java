/*
 * Shows a read-only summary of one table in one room: covers, total, last operation, account usage
 * and status, all queried from DBHandler when the dialog is created. A table with more than one
 * account shows how many of its accounts are occupied. A table with at most one account also lists
 * its movements in a RecyclerView built from a TreeNode of MovimentoRisto.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.movristo.RowRistoCustomAdapter;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.gui.TavoloLayout;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.Utils;

public class InfoTavoloDialog extends BasicDialog {
    private final Tavolo thisTavolo;
    private final Sala thisSala;
    private final PuntoCassa pc;
    private final DBHandler dbHandler;
    private TextView title;
    private LinearLayout llMovimenti;
    private TextView txtDescrizioneSala;
    private TextView txtDescrizioneTavolo;
    private TextView txtNumCoperti;
    private TextView txtNumConti;
    private TextView txtUltOp;
    private TextView txtStato;
    private TextView txtTotaleEuro;
    private RecyclerView listView;
    private ImageButton btnClose;

    public InfoTavoloDialog(Context context, Tavolo tavoloTMP, Sala salaTMP) {
        super(context);
        this.thisSala = salaTMP;
        this.thisTavolo = tavoloTMP;
        this.pc = MobiPOSApplication.getPc(context);
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_info_tavolo);
        // Hidden by default. Only the single-account branch below makes it visible, and that
        // visibility later decides whether movements are loaded.
        llMovimenti.setVisibility(View.GONE);
        title.setText(getString(R.string.detailTavolo, thisTavolo.getDescrizione(), thisSala.getDescrizione()));
        txtDescrizioneSala.setText(thisSala.getDescrizione());
        txtDescrizioneTavolo.setText(thisTavolo.getDescrizione());
        int nCoperti = dbHandler.getCopertiFromTavoloAndSala(thisTavolo.getId(), thisSala.getId(), 0, false);
        txtNumCoperti.setText(String.valueOf(nCoperti));
        double totale = dbHandler.getTotaleTavolo(thisTavolo.getId(), thisSala.getId(), 0);
        txtTotaleEuro.setText(Utils.decimalFormat(totale));
        txtUltOp.setText(dbHandler.getLastOperationFromTavoloAndSala(thisTavolo.getId(), thisSala.getId()));
        // Accounts are numbered 1 to getnConto(). For example, 3 accounts with accounts 1 and 3
        // occupied display "2/3".
        if (thisTavolo.getnConto() > 1) {
            int nContoAssegnato = 0;
            for (int i = 1; i <= thisTavolo.getnConto(); i++) {
                if (dbHandler.getOccupatoByTavoloSalaAndConto(thisTavolo.getId(), thisSala.getId(), i)) {
                    nContoAssegnato++;
                }
            }
            String temp = nContoAssegnato + "/" + thisTavolo.getnConto();
            txtNumConti.setText(temp);
        } else {
            // With one account or fewer, the plain count is shown and the movement section is
            // enabled.
            txtNumConti.setText(String.valueOf(thisTavolo.getnConto()));
            llMovimenti.setVisibility(View.VISIBLE);
        }
        txtStato.setText(thisTavolo.getNameStato(getMContext()));
        // The status text is coloured by the same mapping TavoloLayout uses for the table's
        // status.
        txtStato.setTextColor(TavoloLayout.translateTableStatus(thisTavolo.getStato()));
        btnClose.setOnClickListener(v -> dismiss());
        if (llMovimenti.getVisibility() == View.VISIBLE) {
            TreeNode<MovimentoRisto> movimentoRistoTree = dbHandler.getMovimentBy(thisTavolo);
            // A null or empty tree leaves the list without an adapter, so the section stays blank.
            if (movimentoRistoTree != null && !movimentoRistoTree.isEmpty()) {
                listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
                RowRistoCustomAdapter adapter = new RowRistoCustomAdapter(getMContext(), movimentoRistoTree);
                listView.setAdapter(adapter);
                listView.requestFocus();
            }
        }
    }


    @Override
    protected void bindView() {
        title = findViewById(R.id.title);
        llMovimenti = findViewById(R.id.llMovimenti);
        txtDescrizioneSala = findViewById(R.id.descSala);
        txtDescrizioneTavolo = findViewById(R.id.descTavolo);
        txtNumCoperti = findViewById(R.id.numCoperti);
        txtNumConti = findViewById(R.id.numConti);
        txtUltOp = findViewById(R.id.ultOperazione);
        txtStato = findViewById(R.id.statoTavolo);
        txtTotaleEuro = findViewById(R.id.totEuro);
        listView = findViewById(R.id.listView);
        // The close button is bound to the infoAnnulla view.
        btnClose = findViewById(R.id.infoAnnulla);
    }
}
