package it.brasabex.mobipos.dialogs.fiscal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.gridlayout.widget.GridLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.controllers.PosController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.configurazione.pos.AbstractPosCF;
import it.brasabex.mobipos.models.configurazione.pos.ArgenteaCF;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.workers.epayments.argentea.ReallinamentoBPEWorker;

/**
 * Dialog che gestisce le operazioni del POS
 */
class OperationPosDialog extends BasicDialog {

    private final Cassiere cassiere;
    private GridLayout gridPos;
    private Button btChisuraPos;
    private Button btChiusuraBpe;
    private Button btRiallineaProg;
    private ImageButton btClose;
    private final PuntoCassa pc;
    private final AbstractPosCF posCF;

    /**
     * Costruttore con riferimento al punto cassa, alla configurazione del POS e al cassiere
     *
     * @param context  contesto di esecuzione
     * @param pc       punto cassa
     * @param posCF    configurazione del POS
     * @param cassiere cassiere
     */
    public OperationPosDialog(Context context, PuntoCassa pc, AbstractPosCF posCF, Cassiere cassiere) {
        super(context);
        this.cassiere = cassiere;
        this.posCF = posCF;
        this.pc = pc;
    }

    /**
     * Chiamato alla creazione del dialog
     *
     * @param savedInstanceState bundle degli altri elementi della classe che sono stati salvati
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_operation_pos);

        //Ipotizzo che la chiusura BPE non è visibile
        btChiusuraBpe.setVisibility(View.GONE);

        //Setto i parametri a visibili solo per la configurazione di Argentea
        if (posCF instanceof ArgenteaCF && ((ArgenteaCF) posCF).getPortaBPE() > 0) {
            //Verifico la presenza di e-value abilitato al BPE
            if (pc.getArgenteaAmoneyBPE() != null)
                btChiusuraBpe.setVisibility(View.VISIBLE);
        }

        //Se non è presente l'e-value BPE nascondo il riallineamento del progressivo
        if(pc.getArgenteaAmoneyBPE() == null){
            btRiallineaProg.setVisibility(View.GONE);
        }

        //Creo l'onclick listener
        View.OnClickListener onClickListener = view -> {

            // One confirm dialog is built for every click, including close, where it is never
            // shown.
            ConfirmDialog cd = new ConfirmDialog(getMContext());
            cd.setTitle(R.string.warning);
            cd.setNegativeButton(R.string.cancel, null);

            switch (view.getId()) {
                case R.id.btChiusuraBpe:
                    cd.setSubtitle(R.string.doCloseBPE);
                    // The final flag selects a BPE close (true) instead of a normal POS close
                    // (false).
                    cd.setPositiveButton(R.string.yesnext, view12 -> PosController.launchChiusura(getMContext(), cassiere, pc, posCF, true));
                    cd.show();
                    break;
                case R.id.btChiusuraPos:
                    cd.setSubtitle(R.string.doClosePos);
                    cd.setPositiveButton(R.string.yesnext, view12 -> PosController.launchChiusura(getMContext(), cassiere, pc, posCF, false));
                    cd.show();
                    break;
                case R.id.resetProgressivoArgentea:
                    cd.setSubtitle(R.string.doResetProgessivodematerilizzazione);
                    cd.setPositiveButton(R.string.yesnext, view12 -> new ReallinamentoBPEWorker(getMContext(), cassiere).execute());
                    cd.show();
                    break;
                case R.id.btClose:
                    dismiss();
                    break;
            }
        };

        //Assegno l'onClick listener ai bottoni
        btChisuraPos.setOnClickListener(onClickListener);
        btChiusuraBpe.setOnClickListener(onClickListener);
        btRiallineaProg.setOnClickListener(onClickListener);
        btClose.setOnClickListener(onClickListener);

        //Sistemo la griglia dei pulsanti
        MobiposController.RemoveFunctionByGrid(gridPos);
    }

    /**
     * Lega le viste
     */
    @Override
    protected void bindView() {
        gridPos = findViewById(R.id.gridPos);
        btChisuraPos = findViewById(R.id.btChiusuraPos);
        btChiusuraBpe = findViewById(R.id.btChiusuraBpe);
        btRiallineaProg = findViewById(R.id.resetProgressivoArgentea);
        btClose = findViewById(R.id.btClose);
    }
}
