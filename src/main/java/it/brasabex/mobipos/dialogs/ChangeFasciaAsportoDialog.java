/*
 * Lets the user move an Asporto to another FasceAsporto time slot of the same day. 150 ms after
 * creation it computes a tile width, then a worker thread loads the PuntoCassa and the slots for
 * the Asporto's day of week. It posts a FasceChooseAsportoView for every slot except the current
 * one to the main thread. Tapping a tile opens a confirmation; confirming builds a new Asporto at
 * the slot's start time on the same delivery date, saves it with newUpdateAsporto and dismisses.
 * Callers read getNewAsporto afterwards, which is null if no slot was confirmed.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.gui.FasceChooseAsportoView;
import it.brasabex.mobipos.models.FasceAsporto;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.utils.MessageException;
import it.brasabex.utilslibrary.DateController;

import java.util.ArrayList;
import java.util.Date;

public class ChangeFasciaAsportoDialog extends BasicDialog {

    private ImageButton btClose;
    private LinearLayout llFasce;
    private final Asporto asporto;
    /**
     * Quantity being moved; it is added to a slot's current count to decide which confirmation
     * wording to show.
     */
    private final int qtaAsporto;
    /**
     * Null until a confirmation has parsed the new delivery time; set before the save is
     * attempted.
     */
    private Asporto newAsporto;
    private ArrayList<FasceAsporto> fasceAsportos;
    /**
     * Filled on the worker thread and passed to newUpdateAsporto when a change is saved.
     */
    private PuntoCassa pc;

    private final FasceAsporto fasciaCurrent;
    private final DBHandler dbHandler;

    public ChangeFasciaAsportoDialog(Context mContext, Asporto asporto, FasceAsporto fasciaCurrent, int qtaAsporto) {
        super(mContext);
        this.asporto = asporto;
        this.fasciaCurrent = fasciaCurrent;
        this.newAsporto = null;
        this.qtaAsporto = qtaAsporto;
        this.dbHandler = DBHandler.getInstance(mContext);
    }    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_change_fascia_asporto);

        btClose.setOnClickListener(v -> dismiss());
        
        // Bound to the main looper because the slot views are created from a background thread but
        // must be added on the UI thread.
        final Handler handler = new Handler(getContext().getMainLooper());
        
        // Delayed so the HorizontalScrollView parent has been measured before its width is read.
        llFasce.postDelayed(() -> {
            // Five tiles fit across the visible width, each 10 px narrower. For example, a 1000 px
            // scroller gives 1000/5 - 10 = 190 px per tile.
            int width = ((HorizontalScrollView) llFasce.getParent()).getWidth() / 5 - 10;

            View.OnClickListener listener = v -> {
                FasceChooseAsportoView asportoView = (FasceChooseAsportoView) v;

                FasceAsporto fascia = (FasceAsporto) v.getTag();
                
                String message = getContext().getString(R.string.confirmUpdateFasciaAsporto, fascia.getOraInizio(), fascia.getOraFine(), asporto.getDescrizione());
                // This only switches the message to the over-capacity wording; the change can
                // still be confirmed. For example, countMax 8 plus qtaAsporto 3 gives 11, which
                // exceeds a slot qty of 10.
                if ((asportoView.getCountMax() + qtaAsporto) > fascia.getQty()) {
                    message = getContext().getString(R.string.maxProductForFasciaConfirmUpdate, fascia.getOraInizio(), fascia.getOraFine(), asporto.getDescrizione());
                }
                    
                ConfirmDialog d = new ConfirmDialog(getContext(), getContext().getString(R.string.warning), message);
                d.setPositiveButton(R.string.confirm, vv -> { 
                    try {
                        // Combines the unchanged delivery date with the slot's start time, parsed
                        // without seconds and reformatted with the full international pattern for
                        // the new Asporto.
                        Date myDate = DateController.getInternationalPatterNoSec().parse(asporto.getDataConsegna() + " " + fascia.getOraInizio());
                        newAsporto = new Asporto(asporto, DateController.getInternationalPattern().format(myDate));
                        
                        // A failed save becomes a MessageException, so an error is shown and the
                        // dialog stays open for another choice.
                        if (!dbHandler.newUpdateAsporto(newAsporto, pc))
                            throw new MessageException(getContext().getString(R.string.generic_error), DialogType.ERROR);
                        
                        dismiss();
                    } catch (MessageException ex) {
                        MessageController.generateMessage(getContext(), ex.getDialogType(), ex.getMessage());
                    } catch (Exception ex) {
                        MessageController.generateMessage(getContext(), DialogType.WARNING, 
                                getContext().getString(R.string.errorExceptionMsg, ex.getMessage()));
                    }
                    });
                d.setNegativeButton(R.string.cancel, null);
                d.show();
            };

            new Thread(() -> {
                pc = MobiPOSApplication.getPc(getContext());
                
                // The slot list is kept in fasceAsportos; only slots for the Asporto's day of week
                // are requested, with the second argument set to true.
                fasceAsportos = dbHandler.getFasceAsporto(asporto.getDayOfWeek(), true);
                for (FasceAsporto f : fasceAsportos) {

                    // The current slot is identified by its start time alone, compared without
                    // regard to case.
                    if (f.getOraInizio().equalsIgnoreCase(fasciaCurrent.getOraInizio()))
                        continue;

                    // Each tile is posted separately, so tiles appear one by one while the loop
                    // continues in the background.
                    handler.post(() -> {
                        FasceChooseAsportoView ftsv = new FasceChooseAsportoView(getContext(), f, width, listener);
                        llFasce.addView(ftsv);
                        // Called after the tile is attached, with the delivery date so it can show
                        // the orders for that day.
                        ftsv.updateShowOrdini(asporto.getDataConsegna());
                    });
                }
            }).start();
        }, 150);
    }

    public Asporto getNewAsporto() {
        return newAsporto;
    }
    
    @Override
    public void bindView() {
        this.btClose = findViewById(R.id.btClose);
        this.llFasce = findViewById(R.id.llFasce);
    }
}
