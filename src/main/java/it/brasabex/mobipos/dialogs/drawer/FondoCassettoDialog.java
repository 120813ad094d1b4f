/*
 * Shows the cash-drawer float dialog. It embeds a drawer-specific tab chosen from the point of
 * sale's drawer model and asks that tab for the drawer inventory. It then shows counted pieces and
 * totals for the inventory, the current float, the new float, the amount to archive, the case and
 * the deposit. The tab reports back through two callbacks: the inventory callback after a request,
 * and the denomination callback after each change. Both end in updateTotaleNuovoFondo, which
 * recomputes the deposit and the float difference from the labels. Saving writes the inventory as
 * the new float to the database and marks the cash movement archive for update. When the inventory
 * sums above zero, it also asks for a reason and records a cash operation before closing.
 */
package it.brasabex.mobipos.dialogs.drawer;

import static it.brasabex.mobipos.evalue.DialogType.ERROR;
import static it.brasabex.mobipos.evalue.DialogType.WARNING;
import static it.brasabex.utilslibrary.Utils.decimalFormat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.FiscalController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.dialogs.fiscal.CausaliDialog;
import it.brasabex.mobipos.fragments.cashdrawer.GATabCima;
import it.brasabex.mobipos.fragments.cashdrawer.GATabGlory;
import it.brasabex.mobipos.interfaces.drawer.IGADrawer;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.configurazione.drawer.AbstractDrawerConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.CimaConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.GloryConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Objects;

public class FondoCassettoDialog extends DialogFragment {

    private static final String TAG = "dialog_fondo_drawer";
    private final AbstractDrawerConfiguration configuration;
    private final Cassiere cassiere;
    private final PuntoCassa pc;
    /**
     * Set in onCreateView to the same object as the embedded tab; every inventory request, float
     * preparation and inventory read goes through it.
     */
    private IGADrawer igaDrawer;
    private TextView txtPzInv, txtTotInv, txtPzFondo, txtTotFondo, txtPzNFondo, txtTotNFondo, txtValigia, txtVersamento, txtDif, txtArchiviare1, txtArchiviare2;
    private Button btAzzeraFondo, btPredisponiFondo;
    private ImageButton btClose, btSave;
    private Context mContext;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Becomes true as soon as Save is pressed, before the reason dialog appears and whether or not
     * a cash operation is then recorded; callers read it through isUpdateArchivio.
     */
    private boolean updateArchivio;

    private DBHandler dbHandler;

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * The drawer configuration reference is captured once here and drives the tab choice in
     * onCreateView.
     */
    public FondoCassettoDialog(Cassiere c, PuntoCassa pc) {
        this.cassiere = c;
        this.pc = pc;
        this.configuration = pc.getDrawerConfiguration();
    }

    public static FondoCassettoDialog display(FragmentManager fragmentManager, Cassiere c, PuntoCassa pc) {
        FondoCassettoDialog mfcd = new FondoCassettoDialog(c, pc);

        //Mostra DialogFragment
        mfcd.show(fragmentManager, TAG);
        return mfcd;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogDrawerFondo);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_drawer_fondo, container, false);

        // Not cancelable, so back presses and outside touches do not close it; closing goes
        // through the buttons and the callbacks below.
        setCancelable(false);

        // mContext is assigned here and used later by the communication callbacks and setDiff.
        dbHandler = DBHandler.getInstance(mContext = getContext());

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        Fragment tab;
        // GLORY_CI5 and GLORY_CI10 share the Glory tab, while CIMA gets the Cima tab, which also
        // needs the cashier; any other model dismisses at once and returns the bare view without
        // binding labels or buttons.
        switch (configuration.getModelloCassetto()) {
            case GLORY_CI5:
            case GLORY_CI10:
                igaDrawer = (IGADrawer) (tab = new GATabGlory(getContext(), (GloryConfiguration) configuration));
                break;
            case CIMA:
                igaDrawer = (IGADrawer) (tab = new GATabCima(getContext(), (CimaConfiguration) configuration, cassiere));
                break;
            default:
                dismiss();
                return v;
        }

        txtPzInv = (TextView) v.findViewById(R.id.txtPzInv);
        txtTotInv = (TextView) v.findViewById(R.id.txtEurInv);
        txtPzFondo = (TextView) v.findViewById(R.id.txtPzFon);
        txtTotFondo = (TextView) v.findViewById(R.id.txtEurFOn);
        txtPzNFondo = (TextView) v.findViewById(R.id.txtPzNFon);
        txtTotNFondo = (TextView) v.findViewById(R.id.txtEurNFondo);
        txtArchiviare1 = (TextView) v.findViewById(R.id.totArchiviare1);
        txtArchiviare2 = (TextView) v.findViewById(R.id.totArchiviare2);
        txtValigia = (TextView) v.findViewById(R.id.txtValigia);
        txtVersamento = (TextView) v.findViewById(R.id.txtVersamento);
        txtDif = (TextView) v.findViewById(R.id.txtTotDif);

        btAzzeraFondo = (Button) v.findViewById(R.id.btResetFondo);
        btPredisponiFondo = (Button) v.findViewById(R.id.btConfermaFondo);
        btClose = (ImageButton) v.findViewById(R.id.btCloseDrawer);
        btSave = (ImageButton) v.findViewById(R.id.btSaveDrawer);

        //Click
        View.OnClickListener handlerPredisponiFondo = view -> igaDrawer.PredisponiFondo(view.getId() == R.id.btResetFondo);
        btAzzeraFondo.setOnClickListener(handlerPredisponiFondo);
        btPredisponiFondo.setOnClickListener(handlerPredisponiFondo);

        // Close dismisses right away; Save first stores the float and may ask for a reason before
        // closing.
        View.OnClickListener closeSaveListener = view -> {
            if (view.getId() == R.id.btSaveDrawer) {
                ArrayList<ItemDenominationStampa> inventory = getInvetory();
                // Total value of the inventory: each item's value is divided by 100, multiplied by
                // its pieces and rounded half-up to two decimals before summing, e.g. value 200
                // with 3 pieces adds 6.00.
                double differenceValue = inventory.stream().mapToDouble(i -> Precision.round(i.getValue() / 100.0 * i.getPezzi(), 2, BigDecimal.ROUND_HALF_UP)).sum();

                //Aggiorna il fondo cassetto
                dbHandler.updateFondoCassaCassettoAutomatico(getInvetory(), 0);

                //semaforo per aggiornare l'archivio dei movimenti cassa
                updateArchivio = true;

                // A positive total opens the reason list for FND, and a zero or negative total
                // closes directly. After a reason is picked, the dialog closes only if the fiscal
                // controller reports the operation saved. Dismissing the reason list without a
                // choice leaves this dialog open, with the float already written.
                if (differenceValue > 0) {
                    CausaliDialog causaliDialog = new CausaliDialog(getContext(), cassiere, "FND");
                    causaliDialog.setOnDismissListener(dialogInterface -> {
                        if (causaliDialog.getSelectedCausale() != null) {
                            // The reason carries the unrounded total, while the amount string
                            // passed alongside is rounded to two decimals.
                            causaliDialog.getSelectedCausale().setImporto(differenceValue);
                            FiscalController.operationiCassa(mContext, pc.getModelloEcr(), pc, cassiere,
                                    causaliDialog.getSelectedCausale().getType(),
                                    String.valueOf(Precision.round(differenceValue, 2, BigDecimal.ROUND_HALF_UP)),
                                    "CONTANTI", causaliDialog.getSelectedCausale(), saved -> {
                                        if (saved)
                                            dismiss();
                                    });
                        }
                    });
                    causaliDialog.show();
                } else
                    dismiss();
            } else
                dismiss();
        };

        btClose.setOnClickListener(closeSaveListener);
        btSave.setOnClickListener(closeSaveListener);

        // commit adds the tab asynchronously, so the inventory request below is deferred rather
        // than issued in the same pass.
        transaction.add(R.id.fragmentContainerView, tab).commit();

        //postDelayed per aspettare 300 millis
        new Handler().postDelayed(() -> igaDrawer.RequestInventory(drawerOperation), 300);

        // Each denomination change in the tab reports the new float's pieces and total plus the
        // amount to archive, which refreshes the lower labels.
        igaDrawer.AfterClickDenominatio(this::updateTotaleNuovoFondo);


        return v;
    }

    /**
     * Deposit is the amount to archive plus the case amount parsed back from its label, e.g. 120
     * to archive and 30 in the case give 150; the difference compares the new float with the
     * current float label text.
     */
    private void updateTotaleNuovoFondo(int pezziNFondo, double totNFondo, double totArchiviare) {
        txtArchiviare1.setText(decimalFormat(totArchiviare));
        txtArchiviare2.setText(decimalFormat(totArchiviare));
        txtPzNFondo.setText(String.valueOf(pezziNFondo));
        txtTotNFondo.setText(decimalFormat(totNFondo));
        double totValigia = Utils.zeroIfNullOrEmpty(txtValigia.getText().toString());
        txtVersamento.setText(decimalFormat(totArchiviare + totValigia));
        setDiff(Utils.zeroIfNullOrEmpty(txtTotFondo.getText().toString()), totNFondo);
    }

    /**
     * Receives the outcome of RequestInventory from the tab, including each retry.
     */
    private final IGADrawer.InventoryDrawerOperation drawerOperation = new IGADrawer.InventoryDrawerOperation() {
        @Override
        public void CompleteComunicatoin(int pzInv, double totInv, int pzFondo, double totFondo, int pzNFondo, double totNFondo, double totArchiviare, double totValigia) {
            // Fills the inventory, current float and case labels first, because
            // updateTotaleNuovoFondo parses the case and float back from them.
            txtPzInv.setText(String.valueOf(pzInv));
            txtTotInv.setText(decimalFormat(totInv));
            txtPzFondo.setText(String.valueOf(pzFondo));
            txtTotFondo.setText(decimalFormat(totFondo));
            txtValigia.setText(decimalFormat(totValigia));

            updateTotaleNuovoFondo(pzNFondo, totNFondo, totArchiviare);
        }

        @Override
        public void ErrorComunication(String message, boolean showButtonRetry, CustomProgressDialog dialog) {
            // Closes the progress dialog supplied by the tab, if one is showing, before reporting
            // the error.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            // With retry, a confirmation offers to repeat the same request with this callback, and
            // cancel leaves the dialog open; without retry, the error message dismisses this
            // dialog when its button is clicked.
            if (showButtonRetry) {
                ConfirmDialog error = new ConfirmDialog(mContext, getResources().getString(R.string.warning), message);
                error.setPositiveButton(R.string.retry, view -> {
                    igaDrawer.RequestInventory(drawerOperation);
                });
                error.setNegativeButton(R.string.cancel, null);
                error.show();
            } else
                MessageController.generateMessage(mContext, ERROR, message, view -> dismiss());
        }

        @Override
        public void CancelComunication(String message) {
            // A cancelled communication only shows a warning; the dialog stays open.
            MessageController.generateMessage(mContext, WARNING, message);
        }
    };

    /**
     * A positive difference between new and old float is shown in green with a plus sign, and a
     * negative one in red with a minus and its absolute value; zero makes the label INVISIBLE, so
     * it keeps its space in the layout.
     */
    private void setDiff(double old, double computed) {
        double diff = Utils.substract(computed, old);
        txtDif.setVisibility(View.VISIBLE);
        if (diff != 0) {
            String sign = diff > 0 ? "+" : "-";
            int colorText = diff > 0 ? R.color.Green : R.color.Red;
            String messageResult = "(" + sign + decimalFormat(Math.abs(diff)) + ")";
            txtDif.setText(messageResult);
            txtDif.setTextColor(mContext.getResources().getColor(colorText, getContext().getTheme()));
        } else
            txtDif.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            // The animation, hidden keyboard and transparent background are applied here, once the
            // dialog window exists.
            Objects.requireNonNull(dialog.getWindow()).setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Forwards the dismissal to the listener given through setDismissListener, if any.
        super.onDismiss(dialog);

        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
    }

    public boolean isUpdateArchivio() {
        return updateArchivio;
    }

    /**
     * Reads the current inventory from the tab; on save it is queried twice, once for the total
     * and once for the database update.
     */
    public ArrayList<ItemDenominationStampa> getInvetory() {
        return igaDrawer.GetInvetory();
    }

}
