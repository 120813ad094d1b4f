/*
 * Shows one cash point as a fixed-width card with its description, its online or offline icon, an
 * enable/disable button and optional communication status. The constructors take either a
 * StatoComunicazioneSale, which implies online, or an explicit online flag with no status. The
 * online flag and forced state are stored and applied again in onAttachedToWindow, and
 * updatePcConnection changes them later. Taps on the button go to an external CustomClickListner
 * together with the card and its PuntoCassa, while taps on the card show any communication error.
 */
package it.brasabex.mobipos.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.evalue.CassaStateType;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.CustomClickListner;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.StatoComunicazioneSale;
import it.brasabex.utilslibrary.Utils;

public class PuntoCassaCard extends CardView implements View.OnClickListener {

    private final PuntoCassa pc;
    private final Button btEnable;
    private final TextView txtIsForce;
    private final ImageView imgPc;
    private CustomClickListner<PuntoCassaCard, PuntoCassa> handlerEnable;
    /**
     * Last known connection state, kept so onAttachedToWindow can apply it again and isOnline can
     * report it.
     */
    private boolean isOnline;
    private CassaStateType cassaStateType;

    /**
     * Having a status object implies the cash point is online.
     */
    public PuntoCassaCard(Context context, PuntoCassa pc, StatoComunicazioneSale sc, CassaStateType cassaStateType) {
        this(context, pc, sc, true, cassaStateType);
    }

    public PuntoCassaCard(Context context, PuntoCassa pc, boolean isOnline, CassaStateType cassaStateType) {
        this(context, pc, null, isOnline, cassaStateType);
    }

    public PuntoCassaCard(Context context, PuntoCassa pc, StatoComunicazioneSale sc, boolean isOnline, CassaStateType cassaStateType) {
        super(context);
        this.pc = pc;
        this.isOnline = isOnline;
        this.cassaStateType = cassaStateType;
        setForeground(getResources().getDrawable(R.drawable.selected_pc, context.getTheme()));
        // With a non-null root, View.inflate attaches the layout and returns the root, so v is
        // this card itself, and the click listener below covers the whole card.
        View v = inflate(context, R.layout.punto_cassa_view, PuntoCassaCard.this);
        setRadius(8);
        setElevation(4);
        // The card is 210 dp wide with zero weight, but the 10 margins are raw pixels and not dp.
        final LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(Utils.dpToPx(210), ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        lparams.setMargins(10, 10, 10, 10);
        setLayoutParams(lparams);

        final TextView txtDescPc = v.findViewById(R.id.descPc);
        final TextView txtStatus = v.findViewById(R.id.status);
        txtIsForce = v.findViewById(R.id.txtIsForce);
        btEnable = v.findViewById(R.id.btEnable);
        imgPc = v.findViewById(R.id.imgPc);
        final TextView txtNodoRecovery = v.findViewById(R.id.nodoRecovery);
        final ImageButton imgError = v.findViewById(R.id.imgError);
        txtDescPc.setText(pc.getDescrizione());
        if (sc != null) {
            // The error icon shows only when the status carries a non-empty message.
            imgError.setVisibility(!sc.getError().isEmpty() ? VISIBLE : GONE);
            switch (sc.getType()) {
                case NO_ERROR:
                    txtStatus.setText(R.string.statusCasseNoError);
                    break;
                case NO_CONNECTION:
                    txtStatus.setText(R.string.statusCasseNoConnection);
                    break;
                // An exception is shown with the same text as a missing connection.
                case EXCEPTION:
                    txtStatus.setText(R.string.statusCasseNoConnection);
                    break;
                case LOCKED_TAVOLO:
                    txtStatus.setText(R.string.statusCasseLockedTavolo);
                    break;
            }
            // A tap opens a warning only when there is an error text; otherwise it does nothing.
            v.setOnClickListener(v1 -> {
                if (!sc.getError().isEmpty()) {
                    MessageController.generateMessage(context, DialogType.WARNING, sc.getError());
                }
            });
        } else {
            txtStatus.setVisibility(GONE);
            imgError.setVisibility(GONE);
        }
        switch (cassaStateType) {
            case NONE:
                txtIsForce.setText("");
                break;
            case FORCE_ONLINE:
                txtIsForce.setText(R.string.force_online);
                break;
            case FORCE_OFFLINE:
                txtIsForce.setText(R.string.force_offline);
                break;
        }
        // INVISIBLE, unlike GONE, keeps the space, so recovery and normal cards keep the same
        // layout.
        txtNodoRecovery.setVisibility(pc.isNodeRecovery() ? VISIBLE : INVISIBLE);
        btEnable.setVisibility(pc.isNodeRecovery() ? INVISIBLE : VISIBLE);
        btEnable.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor never sets the icon or button text; they are applied here from the
        // stored state each time the card is attached.
        btEnable.setEnabled(!pc.isNodeRecovery());
        updatePcConnection(isOnline, cassaStateType);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // ViewGroup.setSelected passes the state to its children, so the button is reset to keep
        // it from looking selected with the card.
        btEnable.setSelected(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btEnable:
                // With no handler set, button taps are ignored.
                if (handlerEnable != null) {
                    handlerEnable.onClick(this, pc);
                }
                break;
        }
    }

    public void setHandlerEnabled(CustomClickListner<PuntoCassaCard, PuntoCassa> handlerEnable) {
        this.handlerEnable = handlerEnable;
    }

    /**
     * Online shows ic_pc and a "disable" label with the button not activated. Offline shows
     * ic_pc_offline, an "enable" label and an activated button. The values are stored for later
     * reattachment.
     */
    public void updatePcConnection(boolean isOnline, CassaStateType cassaStateType) {
        imgPc.setImageDrawable(getResources().getDrawable(isOnline ? R.drawable.ic_pc : R.drawable.ic_pc_offline, getContext().getTheme()));
        this.isOnline = isOnline;
        this.cassaStateType = cassaStateType;

        btEnable.setActivated(!isOnline);
        btEnable.setText(isOnline ? R.string.disable : R.string.enable);

        switch (cassaStateType) {
            case NONE:
                txtIsForce.setText("");
                break;
            case FORCE_ONLINE:
                txtIsForce.setText(R.string.force_online);
                break;
            case FORCE_OFFLINE:
                txtIsForce.setText(R.string.force_offline);
                break;
        }
    }

    /**
     * Returns the last value passed to a constructor or updatePcConnection.
     */
    public boolean isOnline() {
        return isOnline;
    }
}
