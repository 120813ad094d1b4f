/*
 * Dialog showing one card per cash point with its room-sharing status, letting the user switch a
 * cash point's sharing on or off. Given a status map, it shows the current cash point first,
 * selected and with an empty status, then every cash point in the map. Without a map, it lists all
 * cash points from the database with their active-room check and selects the current one. Cards
 * are built on a background thread and added to the grid through a main-looper Handler, because
 * views may only be attached on the UI thread.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.gridlayout.widget.GridLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.gui.PuntoCassaCard;
import it.brasabex.mobipos.interfaces.CustomClickListner;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.StatoComunicazioneSale;
import it.brasabex.mobipos.models.filters.FiltroPuntoCassa;
import it.brasabex.mobipos.workers.risto.gestsale.UpdateStatoCondSaleWorker;

import java.util.HashMap;

public class StatusCasseDialog extends BasicDialog {
    private final PuntoCassa currentPc;
    private final DBHandler dbHandler;
    /**
     * Null selects the database mode; otherwise it holds the statuses from the last room sync, one
     * per remote cash point.
     */
    private final HashMap<PuntoCassa, StatoComunicazioneSale> statusCasse;
    private GridLayout gridCasse;

    public StatusCasseDialog(Context context, PuntoCassa thisPc) {
        // Passing no map makes the dialog list every cash point from the database.
        this(context, thisPc, null);
    }

    public StatusCasseDialog(Context context, PuntoCassa thisPc, HashMap<PuntoCassa, StatoComunicazioneSale> statusCasse) {
        super(context);
        this.currentPc = thisPc;
        this.statusCasse = statusCasse;
        dbHandler = DBHandler.getInstance(getContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_status_cassa);
        // Asks to disable an online card or enable an offline one, then runs
        // UpdateStatoCondSaleWorker requesting the opposite state. In the callback, a response of
        // -6 leaves the card's state as it was and any other response flips it. For an online
        // card, -6 gives (true == true), so it stays online; any other code gives false, so it
        // goes offline.
        final CustomClickListner<PuntoCassaCard, PuntoCassa> clickListner = (view, puntoCassa) -> {
            ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), getContext().getString(view.isOnline() ? R.string.disablePcTitle : R.string.activePcTitle), getContext().getString(view.isOnline() ? R.string.disablePcMessage : R.string.activePcMessage, puntoCassa.getDescrizione()));
            confirmDialog.setPositiveButton(R.string.yesnext, v -> new UpdateStatoCondSaleWorker(getContext(), currentPc, puntoCassa, !view.isOnline(), (response, message) -> {
                if(!message.isEmpty()) {
                    MessageController.generateMessage(getContext(), DialogType.WARNING, message);
                }
                view.updatePcConnection((response == -6) == view.isOnline(), dbHandler.getStateCassa(puntoCassa.getId()));
            }).execute());
            confirmDialog.setNegativeButton(R.string.cancel,null);
            confirmDialog.show();
        };

        Handler handler = new Handler(getContext().getMainLooper());
        Thread thread = new Thread(() -> {
            if(statusCasse != null) {
                PuntoCassaCard card = new PuntoCassaCard(getContext(), currentPc, new StatoComunicazioneSale(), dbHandler.getStateCassa(currentPc.getId()));
                card.setHandlerEnabled(clickListner);
                handler.post(() -> {
                    card.setSelected(true);
                    gridCasse.addView(card);
                });
                // HashMap key order is unspecified, so the remote cards can appear in any order.
                for (PuntoCassa puntoCassa : statusCasse.keySet()) {
                    PuntoCassaCard puntoCassaCard = new PuntoCassaCard(getContext(), puntoCassa, statusCasse.get(puntoCassa), dbHandler.getStateCassa(puntoCassa.getId()));
                    puntoCassaCard.setHandlerEnabled(clickListner);
                    handler.post(() -> gridCasse.addView(puntoCassaCard));
                }
            } else {
                for (PuntoCassa puntoCassa : dbHandler.getPuntiCassa(new FiltroPuntoCassa(0, 0, ""))) {
                    PuntoCassaCard card = new PuntoCassaCard(getContext(), puntoCassa, dbHandler.checkCassaActiveSala(puntoCassa.getId()), dbHandler.getStateCassa(puntoCassa.getId()));
                    card.setHandlerEnabled(clickListner);
                    handler.post(() -> {
                        card.setSelected(puntoCassa.getId() == currentPc.getId());
                        gridCasse.addView(card);
                    });
                }
            }
        });
        thread.start();
    }

    @Override
    protected void bindView() {
        gridCasse = findViewById(R.id.gridCasse);
        // The cancel button only dismisses; the dialog returns no result.
        findViewById(R.id.annulla).setOnClickListener(view -> dismiss());
    }
}
