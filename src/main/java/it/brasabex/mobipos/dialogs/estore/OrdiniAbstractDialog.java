/*
 * Base for order-list dialogs shown as full-screen fragments with a transparent background and a
 * pop-up animation. Setup reads hasOrder, the cashier and the order source from the fragment
 * arguments, and onCreate loads the cash point and point of sale from the application. The two
 * emit methods log the request, store the chosen Deliverect or eStore order with the other one
 * cleared, raise the receipt flag and dismiss. The getters then expose that result.
 */
package it.brasabex.mobipos.dialogs.estore;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.dialogs.custom.FragmentCustomDialog;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.interfaces.dialog.IDialogOrdini;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.estore.deliverect.OrdineDeliverect;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

public abstract class OrdiniAbstractDialog extends FragmentCustomDialog implements IDialogOrdini {

    /**
     * Tag handed to the fragment manager by show(FragmentManager).
     */
    public static final String TAG = "ORDINI_ESTORE_DIALOG";

    protected Cassiere cassiere;
    protected IDialogOrdini dialogOrdine;

    protected PuntoCassa pc;
    protected PuntoVendita pv;

    protected boolean hasOrder;
    protected boolean emettiScontrinoFiscale;

    /**
     * After an emit call exactly one of these two is set, matching the kind of order chosen.
     */
    protected OrdineDeliverect selectedOrdineDeliverect;
    protected OrdineEstore selecteOrdineEstore;

    protected TipoOrdineCloud tipoOrdine;

    /**
     * Arguments are read after the superclass setup; any exception, such as missing arguments, is
     * logged, and the fields not yet assigned keep null or false.
     */
    @Override
    protected void instaceDialog() {
        try {
            super.instaceDialog();
            hasOrder = getArguments().getBoolean("hasOrder");
            cassiere = (Cassiere) getArguments().getSerializable("cassiere");
            tipoOrdine = (TipoOrdineCloud) getArguments().getSerializable("tipoOrdine");
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here, before the dialog is built, which DialogFragment requires for it
        // to take effect.
        setStyle(STYLE_NO_FRAME, R.style.DialogDrawer);

        pc = MobiPOSApplication.getPc(getContext());
        pv = MobiPOSApplication.getPv(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            // Fullscreen hides the status bar, and the soft keyboard starts hidden.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Needs cassiere to be set, since its id and name go into the log before any state changes.
     */
    public void emettiScontrinoDeliverectAndDismiss(OrdineDeliverect ordine) {
        MainLogger.getInstance(getContext()).writeLog("CASSIERE " + cassiere.getId() + " - " + cassiere.getNominativo() + " INIZIATA PROCEDURA PER TRASFORMARE L' ORDINE DELIVERECT num #" + ordine.getId() + " del " + DateController.toItalianPatternData(ordine.getDayDeliveryTime()) + " IN SCONTRINO.");

        this.selectedOrdineDeliverect = ordine;
        this.selecteOrdineEstore = null;
        this.emettiScontrinoFiscale = true;
        dismiss();
    }

    public void emettiScontrinoEstoreAndDismiss(OrdineEstore ordine) {
        MainLogger.getInstance(getContext()).writeLog("CASSIERE " + cassiere.getId() + " - " + cassiere.getNominativo() + " INIZIATA PROCEDURA PER TRASFORMARE L' ORDINE DELIVERY num #" + ordine.getId() + " del " + DateController.toItalianPatternData(ordine.getDataOrdine()) + " IN SCONTRINO.");

        this.selectedOrdineDeliverect = null;
        this.selecteOrdineEstore = ordine;
        this.emettiScontrinoFiscale = true;
        // The order and flag are stored before dismiss, so they are already in place when the
        // dismissal is handled.
        dismiss();
    }

    @Override
    public OrdineDeliverect getSelectedOrdineDeliverect() {
        return selectedOrdineDeliverect;
    }

    @Override
    public OrdineEstore getSelectedOrdineEstore() {
        return selecteOrdineEstore;
    }

    @Override
    public boolean isEmettiScontrinoFiscale() {
        return emettiScontrinoFiscale;
    }

    /**
     * Returns this when dialogOrdine points to itself, otherwise the answer comes from
     * dialogOrdine.getIDialog(); dialogOrdine must not be null here.
     */
    @Override
    public IDialogOrdini getIDialog() {
        return dialogOrdine == this ? this : dialogOrdine.getIDialog();
    }

    @Override
    public void show(FragmentManager manager) {
        super.show(manager, TAG);
    }
}
