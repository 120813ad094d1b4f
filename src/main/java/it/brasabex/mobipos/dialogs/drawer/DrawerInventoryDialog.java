/*
 * Shows a full-screen inventory panel for an automatic cash drawer and runs drawer operations from
 * it. onCreateView reads the PuntoCassa drawer configuration, attaches the matching DITab fragment
 * as a child and keeps it as drawerInterface. Every hardware request (inventory refresh, prelievo,
 * versamento, valigia transfer, stacker and valigia reset, removal except fondo) goes through that
 * interface, and its callbacks write the results back into the labels. Completed money operations
 * are stored as MovimentiCassa through DBHandler, may be printed through lunchSendTextMessage, and
 * usually end in a new inventory request. The flags stampaIventarioAfterInv and onlyValigia carry
 * a pending print from an operation to the next UpdateTotali, while updateIDialog and dismiss keep
 * TavoloActivity.saveDialog pointing at this dialog while it is in use.
 */
package it.brasabex.mobipos.dialogs.drawer;

import static it.brasabex.mobipos.evalue.DialogType.ERROR;
import static it.brasabex.mobipos.evalue.DialogType.INFO;
import static it.brasabex.mobipos.evalue.DialogType.SUCCESS;
import static it.brasabex.mobipos.evalue.PrelievoType.VUOTO;
import static it.brasabex.mobipos.models.model.ModelloCassetto.CASHMATIC;
import static it.brasabex.mobipos.models.model.ModelloCassetto.GLORY_CI10;
import static it.brasabex.mobipos.models.model.ModelloCassetto.VNE;
import static it.brasabex.utilslibrary.Utils.decimalFormat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.activities.TavoloActivity;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomPopupWindow;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.dialogs.custom.FragmentCustomDialog;
import it.brasabex.mobipos.dialogs.fiscal.CausaliDialog;
import it.brasabex.mobipos.dialogs.fiscal.MovimentiCassaDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.PrelievoType;
import it.brasabex.mobipos.evalue.TypeOperationStampaDrawer;
import it.brasabex.mobipos.evalue.ValigiaType;
import it.brasabex.mobipos.fragments.cashdrawer.DITabCashMatic;
import it.brasabex.mobipos.fragments.cashdrawer.DITabCima;
import it.brasabex.mobipos.fragments.cashdrawer.DITabGlory;
import it.brasabex.mobipos.fragments.cashdrawer.DITabPagAmico;
import it.brasabex.mobipos.fragments.cashdrawer.DITabSafeMoney;
import it.brasabex.mobipos.fragments.cashdrawer.DITabVne;
import it.brasabex.mobipos.interfaces.drawer.IDrawerInventory;
import it.brasabex.mobipos.interfaces.drawer.IOperationDrawer;
import it.brasabex.mobipos.loggers.OperationGloryLogger;
import it.brasabex.mobipos.models.Causale;
import it.brasabex.mobipos.models.MovimentiCassa;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.configurazione.drawer.AbstractDrawerConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.CashMaticConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.CimaConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.GloryConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import it.brasabex.mobipos.models.configurazione.drawer.PagamicoConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.SafeMoneyConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.VneConfiguration;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.drawers.StampaInfoDrawerWorker;
import it.brasabex.mobipos.workers.drawers.StampaInventarioDrawer;
import it.brasabex.mobipos.workers.drawers.StampaOperazioneCassaDrawer;
import it.brasabex.mobipos.workers.drawers.glory.UnLockOLockCassettoWorker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Meant to be built through instance(), which stores the cassiere and valigiaType in the arguments
 * that instaceDialog reads. If the arguments are missing, instaceDialog only logs the exception
 * and those fields stay null.
 */
public class DrawerInventoryDialog extends FragmentCustomDialog {

    /**
     * Fragment tag used by show(FragmentManager).
     */
    private static final String TAG = "dialog_drawer";
    private TextView txtValigia, txtTotInventario, txtTotaleBanconote, txtTotaleMonete, txtPzCassettoBanconote, txtPzCassettoMonete;
    private TextView txtPrelievoBanconote, txtPrelievoMonete, txtPzOverflow, txtPzValigia, txtTotaleFondo, txtTotVersamento;
    private TextView txtDiff, txtTotalePrelievoBanconote, txtTotalePrelievoMonete, txtTotalePrelievo;
    private LinearLayout llFondo, llVersamento;
    private Button btFunzioni, btAggiorna, btPredisponi, btStampa, btLenganda;
    /**
     * Progress dialog for the valigia flow. onCreateView creates it only when valigiaType is not
     * NESSUNA, and removedValigia replaces it on GLORY_CI10. It is handed to inventory refreshes
     * so that UpdateTotali can dismiss it when the new totals arrive.
     */
    private CustomProgressDialog pdValigia;
    /**
     * NESSUNA means no valigia flow is running. removedValigia does nothing while the field holds
     * NESSUNA, and updateClosePopUpValigia(true) sets it back to NESSUNA.
     */
    private ValigiaType valigiaType;
    private AbstractDrawerConfiguration configuration;
    private DBHandler dbHandler;
    /**
     * Last selection mode sent to PredisponePrelievo. VUOTO means nothing is selected, and both
     * the select-all toggle and the fondo question in the btSelezionaTutti handler test for it.
     */
    private PrelievoType prelievoType;
    private Cassiere cassiere;
    private PuntoCassa pc;
    /**
     * Shared by several click handlers. Each CausaliDialog dismiss listener reads this field, not
     * a local, so the field must still hold the dialog that is being dismissed when the listener
     * runs.
     */
    private CausaliDialog caugDialog;
    private ImageButton btClose, btMovCassa;

    /**
     * Assigned once in onCreateView to the same DITab object that is added as the child fragment.
     * Every drawer call in this class goes through it, so none of them may run before onCreateView
     * has completed.
     */
    private IDrawerInventory drawerInterface;

    /**
     * Set to true by updateClosePopUpValigia(false). While it is true, printValigia neither prints
     * nor changes pdValigia. updateClosePopUpValigia(true) clears it.
     */
    private boolean fullValigia;
    /**
     * Derived in updateTotaleSelezionati from the selected pieces. A snapshot is copied into each
     * new DialogOperation, where it gates btPrelievo and btValigia.
     */
    private boolean activePrelievo, activeValigia;
    /**
     * Pending print request. Operation callbacks set it, and the next UpdateTotali consumes and
     * clears it. DialogOperation's dismiss listener also checks it, so a refresh (and therefore
     * the print) starts when the menu closes.
     */
    private boolean stampaIventarioAfterInv;
    /**
     * Passed to StampaInventarioDrawer. launcStampaInventario resets it right after starting the
     * worker, so it affects a single print only.
     */
    private boolean onlyValigia;

    /**
     * Single listener passed to every AggiornaInventario call, including the first delayed one and
     * every retry. It turns drawer results into label updates and error dialogs.
     */
    private final IDrawerInventory.InventoryDrawerListner drawerInventoryLister = new IDrawerInventory.InventoryDrawerListner() {

        @Override
        public void UpdateTotali(int pzValigia, int pzBanconote, double totBanconote, double pzOverflow, int pzMonete, double totMonete, double totAggiornamento, double fondoCassa, double versamento, double totValigia, CustomProgressDialog pd) {
            // A fresh inventory replaces any earlier selection, so the selected piece counts go
            // back to 0. The selected money totals (txtTotalePrelievo and its two parts) are not
            // touched here.
            txtPrelievoBanconote.setText(String.valueOf(0));
            txtPrelievoMonete.setText(String.valueOf(0));
            txtTotaleBanconote.setText(decimalFormat(totBanconote));
            txtTotaleMonete.setText(decimalFormat(totMonete));
            txtPzCassettoMonete.setText(String.valueOf(pzMonete));
            txtPzCassettoBanconote.setText(String.valueOf(pzBanconote));
            txtPzOverflow.setText(pzOverflow % 1 == 0 ? String.valueOf((int)pzOverflow) : decimalFormat(pzOverflow));
            // For VNE the overflow value is shown with decimalFormat. For all other models it is
            // cast to int, which truncates it, so 7.9 is shown as "7".
            txtPzOverflow.setText(configuration.getModelloCassetto().equals(VNE)? decimalFormat(pzOverflow) : String.valueOf((int)pzOverflow));
            txtPzValigia.setText(String.valueOf(pzValigia));
            txtTotaleFondo.setText(decimalFormat(fondoCassa));
            // Negative versamento values are shown as zero. For example, -20 is displayed as
            // decimalFormat(0).
            txtTotVersamento.setText(decimalFormat(versamento > 0 ? versamento : 0));

            // If a fondo is present on a GloryConfiguration with isFondoGlory, or on any
            // CimaConfiguration, the valigia figure is derived from the inventory total instead of
            // using totValigia. For example, with a total of 500, a fondo of 200 and a versamento
            // of 50, Utils.substract receives 500 and 250.
            if (fondoCassa > 0 && ((configuration instanceof GloryConfiguration && ((GloryConfiguration) configuration).isFondoGlory()) || configuration instanceof CimaConfiguration)) {
                txtValigia.setText(decimalFormat(Utils.substract(totAggiornamento, fondoCassa + versamento)));
            } else
                txtValigia.setText(decimalFormat(totValigia));

            txtTotInventario.setText(decimalFormat(totAggiornamento));
            // The button label returns to selectAll after each refresh. prelievoType itself is
            // left unchanged.
            btPredisponi.setText(R.string.selectAll);

            // pd is null for manual refreshes, and it may already be closed.
            if (pd != null && pd.isShowing())
                pd.dismiss();

            OperationGloryLogger.getInstance(getContext()).writeLog(cassiere, "Richiesta inventario - Totale : " + Utils.decimalFormat(totBanconote + totMonete));

            // Consumes a pending print request. StampaInventario hands back the denomination
            // lists, which are printed with the current onlyValigia. The flag is cleared so the
            // print happens once per request.
            if (stampaIventarioAfterInv) {
                drawerInterface.StampaInventario((list, listFondo) -> launcStampaInventario(list, listFondo));
                stampaIventarioAfterInv = false;
            }

            // Re-registers this dialog in TavoloActivity.saveDialog after every result.
            updateIDialog();
        }

        @Override
        public void ErrorComunication(String error, boolean isRety, CustomProgressDialog pd) {

            // The progress dialog is closed first so that no spinner stays open over the error
            // prompt.
            if (pd != null && pd.isShowing())
                pd.dismiss();

            // Retryable errors offer a retry that repeats the inventory request with the same pd.
            // Other errors show a message whose close button dismisses the whole inventory dialog.
            if (isRety) {

                ConfirmDialog confirmDialog = new ConfirmDialog(DrawerInventoryDialog.this.getContext(), DrawerInventoryDialog.this.getResources().getString(R.string.warning), error);
                confirmDialog.setPositiveButton(R.string.retry, v -> launchRequestInvetory(pd));
                confirmDialog.setNegativeButton(R.string.cancel, null);
                confirmDialog.show();

            } else
                MessageController.generateMessage(DrawerInventoryDialog.this.getContext(), ERROR, error, v -> DrawerInventoryDialog.this.dismiss());

            updateIDialog();
        }

        @Override
        public void RemovedValigia(double total, CustomProgressDialog pb) {

        }

        @Override
        public void ShowPopUpMessage(String msg) {
            // The popup is anchored at the bottom-start corner of the root view, offset by 5 and
            // 50. getRootView needs this fragment's view to exist when this runs.
            new CustomPopupWindow(DrawerInventoryDialog.this.getContext(), getResources().getString(R.string.warning), msg, 15000, DialogType.WARNING)
                    .showAtLocation(getRootView(), Gravity.START | Gravity.BOTTOM, 5, 50);
        }
    };

    /**
     * The arguments are serialized into a Bundle so they survive fragment re-creation.
     * instaceDialog reads them back under the same keys.
     */
    public static DrawerInventoryDialog instance(Cassiere cassiere, ValigiaType valigiaType) {

        Bundle args = new Bundle();
        args.putSerializable("cassiere", cassiere);
        args.putSerializable("valigiaType", valigiaType);

        DrawerInventoryDialog fragment = new DrawerInventoryDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void instaceDialog() {
        // Any failure while reading the arguments is only logged. Later code such as onCreateView
        // calls methods on valigiaType and cassiere directly.
        try {
            super.instaceDialog();

            // Starts each instance with nothing selected, no active operations and no pdValigia.
            this.prelievoType = PrelievoType.VUOTO;
            this.pdValigia = null;
            this.activeValigia = this.activePrelievo = false;
            this.valigiaType = (ValigiaType) getArguments().getSerializable("valigiaType");
            this.cassiere = (Cassiere) getArguments().getSerializable("cassiere");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style has to be set here, before the dialog is created, for DialogFragment to apply
        // it.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogDrawer);
        dbHandler = DBHandler.getInstance(getContext());
        // pc supplies the drawer configuration and the ECR model id that are read later in
        // onCreateView and in lunchSendTextMessage.
        pc = MobiPOSApplication.getPc(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The buttons and labels are used right after this call, so the superclass must have
        // inflated the layout and run bindView by the time it returns.
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialog_drawer_inventory);

        this.configuration = pc.getDrawerConfiguration();
        FragmentManager fm = getChildFragmentManager();
        Fragment fragmentInterface;
        FragmentTransaction ft = fm.beginTransaction();

        // One listener serves every toolbar button and dispatches on the view id.
        View.OnClickListener listenerClick = v -> {

            switch (v.getId()) {

                case R.id.btAggiorna:
                    // A manual refresh passes no progress dialog.
                    launchRequestInvetory(null);
                    break;

                case R.id.btFunzioni:
                    // The dialog gets a snapshot of the current active flags. When it closes while
                    // an operation has left a pending print, a refresh starts so that UpdateTotali
                    // can run that print.
                    DialogOperation dialogOperation = new DialogOperation(getContext(), activePrelievo, activeValigia);
                    dialogOperation.setOnDismissListener(dialog -> {
                        if (stampaIventarioAfterInv)
                            launchRequestInvetory(null);
                    });
                    dialogOperation.show();
                    break;

                case R.id.btLegenda:
                    new DialogLegenda(getContext()).show();
                    break;

                case R.id.btMovCassa:
                    new MovimentiCassaDialog(getContext()).show();
                    break;

                case R.id.btSelezionaTutti:
                    // The fondo question can only apply when a stored fondo exists and nothing is
                    // selected yet.
                    ArrayList<ItemDenominationStampa> listDeno = dbHandler.getFondoCassaCassettoAutomatico();
                    boolean ask = listDeno != null && !listDeno.isEmpty() && prelievoType.equals(PrelievoType.VUOTO);

                    // CIMA, VNE and SAFE_MONEY keep ask as computed. The two Glory models also
                    // require isFondoGlory to be false, and every other model never asks. For
                    // example, GLORY_CI10 with isFondoGlory true goes straight to the plain
                    // toggle.
                    switch (configuration.getModelloCassetto()) {
                        case CIMA:
                        case VNE:
                        case SAFE_MONEY:
                            break;
                        case GLORY_CI5:
                        case GLORY_CI10:
                            ask &= !((GloryConfiguration) configuration).isFondoGlory();
                            break;
                        default:
                            ask = false;
                            break;
                    }

                    selectAllDialog(ask);
                    break;

                case R.id.btStampa:
                    // Prints the current inventory. onlyValigia is normally false at this point,
                    // because each print resets it.
                    drawerInterface.StampaInventario((list, listFondo) -> launcStampaInventario(list, listFondo));
                    break;

                case R.id.btnCloseDialog:
                    dismiss();
                    break;
            }
        };

        btLenganda.setOnClickListener(listenerClick);
        btStampa.setOnClickListener(listenerClick);
        btClose.setOnClickListener(listenerClick);
        btMovCassa.setOnClickListener(listenerClick);
        btFunzioni.setOnClickListener(listenerClick);
        btAggiorna.setOnClickListener(listenerClick);
        btPredisponi.setOnClickListener(listenerClick);

        // An ECR model id of 0 hides the print button.
        if (pc.getIdModelloEcr() == 0)
            btStampa.setVisibility(View.GONE);

        // Both rows start hidden, and the model switch below decides which of them to show.
        llFondo.setVisibility(View.GONE);
        llVersamento.setVisibility(View.GONE);
        // The functions menu is shown only if the cashier has at least one of the five permissions
        // that DialogOperation uses to show its buttons.
        btFunzioni.setVisibility(cassiere.getFunCassettoAvanzate() || cassiere.isPrelievo() || cassiere.isFondoCassa() || cassiere.isVersamento() || cassiere.isCassettoArchiviazione() ? View.VISIBLE : View.GONE);
        // The start margin, in dp, for the selected-piece labels. CIMA and SAFE_MONEY keep 45.
        int margin = 45;

        // Both Glory models and any model not listed below take the first branch, which casts
        // configuration to GloryConfiguration. There the margin is 92 when the fondo and
        // versamento rows are shown, and 47 when they stay hidden.
        switch (configuration.getModelloCassetto()) {
            case GLORY_CI5:
            case GLORY_CI10:
            default:
                if (!((GloryConfiguration) configuration).isFondoGlory()) {
                    llFondo.setVisibility(View.VISIBLE);
                    llVersamento.setVisibility(View.VISIBLE);
                    margin = 92;
                } else margin = 47;

                DITabGlory tabGlory = new DITabGlory(getContext(), (GloryConfiguration) configuration, valigiaType);
                fragmentInterface = tabGlory;
                drawerInterface = tabGlory;
                break;

            case CIMA:
                DITabCima tabCima = new DITabCima(getContext(), cassiere, (CimaConfiguration) configuration);
                fragmentInterface = tabCima;
                drawerInterface = tabCima;
                llFondo.setVisibility(View.VISIBLE);
                llVersamento.setVisibility(View.VISIBLE);
                btLenganda.setVisibility(View.GONE);
                break;

            case CASHMATIC:
                DITabCashMatic tabCashMatic = new DITabCashMatic(getContext(), (CashMaticConfiguration) configuration);
                fragmentInterface = tabCashMatic;
                drawerInterface = tabCashMatic;
                btLenganda.setVisibility(View.GONE);
                margin = 0;
                break;

            case PAGAMICO:
                DITabPagAmico tabPagAmico = new DITabPagAmico(getContext(), (PagamicoConfiguration) configuration);
                fragmentInterface = tabPagAmico;
                drawerInterface = tabPagAmico;
                btLenganda.setVisibility(View.GONE);
                margin = 0;
                break;

            // VNE shows only the fondo row.
            case VNE:
                llFondo.setVisibility(View.VISIBLE);
                DITabVne tabVne = new DITabVne(getContext(), cassiere, (VneConfiguration) configuration);
                fragmentInterface = tabVne;
                drawerInterface = tabVne;
                btLenganda.setVisibility(View.GONE);
                margin = 0;
                break;

            // SAFE_MONEY shows both rows and keeps the default margin.
            case SAFE_MONEY:
                llFondo.setVisibility(View.VISIBLE);
                DITabSafeMoney tabSafeMoney = new DITabSafeMoney(getContext(), (SafeMoneyConfiguration) configuration);
                fragmentInterface = tabSafeMoney;
                drawerInterface = tabSafeMoney;
                btLenganda.setVisibility(View.GONE);
                llVersamento.setVisibility(View.VISIBLE);
                break;
        }

        // commit() is asynchronous, so the tab is attached later, not by the time this line
        // returns.
        ft.add(R.id.fragmentContainerView, fragmentInterface).commit();
        // A single LayoutParams object, copied from txtPrelievoBanconote, is shared by both
        // piece-count labels so that they get the same start margin.
        LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(txtPrelievoBanconote.getLayoutParams());
        tp.setMarginStart(Utils.dpToPx(margin));

        txtPrelievoBanconote.setLayoutParams(tp);
        txtPrelievoMonete.setLayoutParams(tp);

        // A progress dialog exists only when a valigia flow was requested. On GLORY_CI10 it also
        // gets an unlock button that passes 1 for BANCONOTE and 2 for any other type.
        if (!valigiaType.equals(ValigiaType.NESSUNA)) {

            if (configuration.getModelloCassetto().equals(GLORY_CI10)) {
                pdValigia = new CustomProgressDialog(getContext());
                pdValigia.setActionButton(getResources().getString(R.string.sbloccaDrawer), v -> unLockOperation(valigiaType.equals(ValigiaType.BANCONOTE) ? 1 : 2, pdValigia));
            } else pdValigia = new CustomProgressDialog(getContext());
        }

        // Every label shows zero until the first UpdateTotali arrives.
        txtPrelievoBanconote.setText(String.valueOf(0));
        txtPrelievoMonete.setText(String.valueOf(0));
        txtTotaleBanconote.setText(Utils.decimalFormat(0.d));
        txtTotaleMonete.setText(Utils.decimalFormat(0.d));
        txtPzCassettoMonete.setText(String.valueOf(0));
        txtPzCassettoBanconote.setText(String.valueOf(0));
        txtPzOverflow.setText(String.valueOf(0));
        txtPzValigia.setText(String.valueOf(0));
        txtTotaleFondo.setText(Utils.decimalFormat(0.d));
        txtTotVersamento.setText(Utils.decimalFormat(0.d));
        txtValigia.setText(decimalFormat(0.d));
        txtTotalePrelievo.setText(decimalFormat(0.d));
        txtTotInventario.setText(decimalFormat(0.d));
        // The first refresh is posted 300 ms later on this thread's Handler, which gives the child
        // transaction time to run before the tab is asked for data. It is the only call that
        // passes true as the last argument; later refreshes pass false.
        new Handler().postDelayed(() -> drawerInterface.AggiornaInventario(pdValigia, drawerInventoryLister, true), 300);
        // From here on, every change to the selection in the tab is reported to
        // updateTotaleSelezionati.
        drawerInterface.AfterClickDenominatio(this::updateTotaleSelezionati);
        return view;
    }

    /**
     * Called by the tab whenever the selection changes. For example, 0 banknotes and 3 coins on a
     * model other than Glory gives activePrelievo true and activeValigia false. On Glory both
     * flags become true.
     */
    void updateTotaleSelezionati(double prelievobanconote, double prelievomonete, int pzBanconote, int pzMonete, boolean isGlory) {
        this.txtTotalePrelievo.setText(decimalFormat(prelievobanconote + prelievomonete));
        this.txtTotalePrelievoBanconote.setText(decimalFormat(prelievobanconote));
        this.txtTotalePrelievoMonete.setText(decimalFormat(prelievomonete));
        this.txtPrelievoBanconote.setText(String.valueOf(pzBanconote));
        this.txtPrelievoMonete.setText(String.valueOf(pzMonete));
        this.activePrelievo = pzBanconote > 0 || pzMonete > 0;
        this.activeValigia = pzBanconote > 0 || (isGlory && pzMonete > 0);
        // The difference is computed on the combined banknote and coin amount.
        updateTotaleDiff(prelievobanconote + prelievomonete);
    }

    /**
     * With ask true, the cashier chooses between TUTTO (yes) and SENZAFONDO (no). Otherwise the
     * button toggles between VUOTO and TUTTO.
     */
    void selectAllDialog(boolean ask) {
        if (ask) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), R.string.selectAll, R.string.selectFondoDrawer);
            confirmDialog.setPositiveButton(R.string.yes, v -> predisponiPrelievo(PrelievoType.TUTTO));
            confirmDialog.setNegativeButton(R.string.no, v -> predisponiPrelievo(PrelievoType.SENZAFONDO));
            confirmDialog.show();
        } else
            predisponiPrelievo(prelievoType.equals(PrelievoType.VUOTO) ? PrelievoType.TUTTO : PrelievoType.VUOTO);
    }

    /**
     * Compares the selected amount with the versamento currently shown in txtTotVersamento.
     */
    void updateTotaleDiff(double totPrelievo) {

        // The versamento is parsed back from the label that UpdateTotali wrote, so that label must
        // hold text that zeroIfNullOrEmpty can read.
        double diff = Utils.substract(totPrelievo, Utils.zeroIfNullOrEmpty(txtTotVersamento.getText().toString()));
        txtDiff.setVisibility(View.VISIBLE);

        // The difference is hidden both when it is zero and when nothing is selected. For example,
        // a selection of 120 against a versamento of 100, if substract returns 20, shows "(+20…)"
        // in black.
        if (diff == 0 || totPrelievo == 0) {
            txtDiff.setVisibility(View.INVISIBLE);
            return;
        }

        // A positive difference gets "+" and black text. Any other non-zero difference gets "-"
        // and red text, showing the absolute value.
        String operator = diff > 0 ? "+" : "-";
        int color = diff > 0 ? R.color.Black : R.color.Red;

        txtDiff.setText("(" + operator + Utils.decimalFormat(Math.abs(diff)) + ")");
        txtDiff.setTextColor(getResources().getColor(color, getContext().getTheme()));
    }

    /**
     * The mode is stored before the tab is told about it, and the button label then offers the
     * opposite action: selectAll after VUOTO, deselectAll otherwise.
     */
    void predisponiPrelievo(PrelievoType type) {
        prelievoType = type;
        drawerInterface.PredisponePrelievo(type);
        btPredisponi.setText(type.equals(VUOTO) ? R.string.selectAll : R.string.deselectAll);
    }

    /**
     * pd may be null. When one is given, UpdateTotali or ErrorComunication dismisses it.
     */
    public void launchRequestInvetory(CustomProgressDialog pd) {
        drawerInterface.AggiornaInventario(pd, drawerInventoryLister, false);
    }

    /**
     * Finishes a completed money operation. Either way it ends in an inventory refresh, after the
     * user closes the print result message or immediately when no ECR model is known.
     */
    public void lunchSendTextMessage(Causale cassa, double importo) {

        // Printing happens only when pc's ECR id resolves to a known ModelloEcr.
        if (ModelloEcr.getModelloByID(pc.getIdModelloEcr()) != null) {

            new StampaOperazioneCassaDrawer(getContext(), pc, cassa.getType(), String.valueOf(importo), cassa.getDescrizione(), new IOperationDrawer.InterfaceAfterStampa() {
                @Override
                public void CompleteOperation(String result) {
                    MessageController.generateMessage(getContext(), SUCCESS, result, v -> launchRequestInvetory(null));
                }

                @Override
                public void ErrorOperation(String error) {
                    MessageController.generateMessage(getContext(), ERROR, error, v -> launchRequestInvetory(null));
                }
            }).execute();
        } else launchRequestInvetory(null);
    }

    /**
     * Called back by StampaInventario with the denomination lists and the fondo lists to print.
     */
    public void launcStampaInventario(ArrayList<ItemDenominationStampa> list, ArrayList<ItemDenominationStampa> listFondoCassa) {

        // For VNE the overflow value is read back from its label and passed to the printer. All
        // other models pass 0.
        double tot = configuration.getModelloCassetto().equals(VNE) ? Utils.zeroIfNullOrEmpty(txtPzOverflow.getText().toString()) : 0;

        new StampaInventarioDrawer(getContext(), cassiere, list, listFondoCassa, onlyValigia, tot, new IOperationDrawer.InterfaceAfterStampa() {
            @Override
            public void CompleteOperation(String result) {
                MessageController.generateMessage(getContext(), SUCCESS, result);
            }

            @Override
            public void ErrorOperation(String error) {
                MessageController.generateMessage(getContext(), ERROR, error);
            }
        }).execute();

        // onlyValigia is reset as soon as the worker has been started, so it applies to one print
        // only.
        this.onlyValigia = false;
        updateIDialog();

        OperationGloryLogger.getInstance(getContext()).writeLog(cassiere, "Stampa inventario");
    }

    /**
     * Logs the operation type with its total and prints an info slip for it.
     */
    public void stampaValigia(double importoTot, TypeOperationStampaDrawer type) {
        OperationGloryLogger.getInstance(getContext()).writeLog(cassiere, type.toString() + " Totale : " + Utils.decimalFormat(importoTot));
        new StampaInfoDrawerWorker(getContext(), importoTot, 0, type).execute();
    }

    /**
     * Prints the removal slip only when there is an amount and the valigia is not flagged as full.
     * The progress dialog then asks for a new valigia and shows the amount with the currency
     * symbol.
     */
    public void printValigia(double importo) {

        if (importo > 0 && !fullValigia)
            new StampaInfoDrawerWorker(getContext(), importo, 0, TypeOperationStampaDrawer.RIMOZIONEVALIGIA).execute();

        if (pdValigia != null && pdValigia.isShowing() && !fullValigia) {
            pdValigia.setTitle(R.string.waitingNewBag);
            pdValigia.setMessage(getResources().getString(R.string.bagRemovedInsertNew, Utils.decimalFormat(importo), DigitUtils.currencySymbol()));
        }
    }

    /**
     * Called when a valigia is closed (chiudi true) or found full (chiudi false). In both cases
     * the tab's valigia state is first reset to NESSUNA.
     */
    public void updateClosePopUpValigia(boolean chiudi) {

        drawerInterface.RemoveValigia(ValigiaType.NESSUNA);

        if (chiudi) {
            valigiaType = ValigiaType.NESSUNA;
            fullValigia = false;
            // pdValigia is passed to the refresh so that UpdateTotali closes it when the totals
            // arrive.
            launchRequestInvetory(pdValigia);

        } else {
            fullValigia = true;

            if (pdValigia != null && pdValigia.isShowing()) {
                pdValigia.setTitle(R.string.removeBag);
                // The full-valigia warning is shown in red through HTML. On GLORY_CI10 the unlock
                // button is also disabled.
                pdValigia.setMessage(Html.fromHtml("<font color=\"#FF0000\">" + getResources().getString(R.string.bagInsertFull) + "</font>"));

                if (configuration.getModelloCassetto().equals(GLORY_CI10))
                    pdValigia.disableActionButton();
            }
        }
    }

    /**
     * Ignored while no valigia flow is active. Otherwise the tab gets the new type and the
     * inventory is refreshed with pdValigia.
     */
    public void removedValigia(ValigiaType t) {
        if (!valigiaType.equals(ValigiaType.NESSUNA)) {
            valigiaType = t;
            drawerInterface.RemoveValigia(t);

            // GLORY_CI10 gets a fresh progress dialog. Its unlock button reads valigiaType when
            // clicked, so it uses the type that was just stored.
            if (configuration.getModelloCassetto().equals(GLORY_CI10)) {
                pdValigia = new CustomProgressDialog(getContext());
                pdValigia.setActionButton(getResources().getString(R.string.sbloccaDrawer), v -> unLockOperation(this.valigiaType.equals(ValigiaType.BANCONOTE) ? 1 : 2, pdValigia));
            }

            launchRequestInvetory(pdValigia);
        }
    }

    /**
     * Moves the current selection to the valigia. causale may be null, as the VNE unload button
     * passes it.
     */
    private void operazioneTrasferimentoValigia(Causale causale) {
        // The selection total is cleared before the transfer starts.
        txtTotalePrelievo.setText(decimalFormat(0.d));
        drawerInterface.TrasferisciValigia(new IDrawerInventory.InventoryDrawerOperation() {
            @Override
            public void CompleteComunicatoin(double imp) {

                // The amount is printed and stored as a negative movement only when it is positive
                // and a causale exists. With a null causale the transfer is only logged.
                if (imp > 0 && causale != null) {
                    lunchSendTextMessage(causale, imp);
                    dbHandler.newMovimentoCassa(new MovimentiCassa(causale, cassiere.getId(), -imp), true);
                }

                OperationGloryLogger.getInstance(getContext()).writeLog(cassiere, "VALIGIA - Totale: " + decimalFormat(imp));

                // Outside VNE, a valigia-only print is queued for the next UpdateTotali.
                // lunchSendTextMessage starts that refresh when a positive amount was recorded.
                if (!configuration.getModelloCassetto().equals(VNE)) {
                    DrawerInventoryDialog.this.onlyValigia = true;
                    DrawerInventoryDialog.this.stampaIventarioAfterInv = true;
                }

                updateIDialog();
            }

            @Override
            public void ErrorComunication(String error, boolean isRetry, CustomProgressDialog pd) {

                if (pd != null && pd.isShowing())
                    pd.dismiss();

                updateIDialog();

                // A retry repeats the whole transfer with the same causale. A non-retryable error
                // shows a message whose close button refreshes the inventory with pd.
                if (isRetry) {

                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), getResources().getString(R.string.warning), error);
                    confirmDialog.setPositiveButton(R.string.retry, v -> operazioneTrasferimentoValigia(causale));
                    confirmDialog.setNegativeButton(R.string.cancel, null);
                    confirmDialog.show();

                } else
                    MessageController.generateMessage(getContext(), ERROR, error, v -> launchRequestInvetory(pd));
            }

            @Override
            public void CancelComunication(String info) {
                updateIDialog();
            }

            @Override
            public void PrintValigia() {
                DrawerInventoryDialog.this.onlyValigia = true;
                drawerInterface.StampaInventario((list, listFondo) -> launcStampaInventario(list, listFondo));
            }

            @Override
            public void UpdateFondoCassa(ArrayList<ItemDenominationStampa> listDeno) {

            }
        });
    }

    /**
     * Runs a versamento or, with tipo "FND", a fondo load. VNEType is passed through to the fondo
     * update: -1 from the CASHMATIC fondo and VRS paths, and the radio tag from DialogFondoCassa.
     */
    private void operazioneVersamento(final Causale causale, final String tipo, final int VNEType) {
        drawerInterface.Versamento(tipo, new IDrawerInventory.InventoryDrawerOperation() {
            @Override
            public void CompleteComunicatoin(double imp) {

                // A positive amount is printed and stored as a positive movement of type tipo,
                // using the causale's date and time. Zero or less only shows an info message.
                if (imp > 0) {
                    lunchSendTextMessage(causale, imp);
                    dbHandler.newMovimentoCassa(new MovimentiCassa(causale.getDescrizione(), causale.getDateMov(), causale.getOra(),
                            tipo, cassiere.getId(), imp), true);
                } else
                    MessageController.generateMessage(getContext(), INFO, R.string.noInsertedImporto);

                updateIDialog();
            }

            @Override
            public void ErrorComunication(String error, boolean isRetry, CustomProgressDialog pd) {

                // Only the retry branch closes pd here. The other branch hands pd to the refresh
                // started from the message, which then closes it.
                if (isRetry) {

                    if (pd != null && pd.isShowing())
                        pd.dismiss();

                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), getResources().getString(R.string.warning), error);
                    confirmDialog.setPositiveButton(R.string.retry, v -> operazioneVersamento(causale, tipo, VNEType));
                    confirmDialog.setNegativeButton(R.string.cancel, null);
                    confirmDialog.show();

                } else
                    MessageController.generateMessage(getContext(), ERROR, error, v -> launchRequestInvetory(pd));

                updateIDialog();
            }

            @Override
            public void CancelComunication(String info) {
                // A cancelled versamento shows the drawer's info text and refreshes when it is
                // closed.
                MessageController.generateMessage(getContext(), INFO, info, v -> launchRequestInvetory(null));
                updateIDialog();
            }

            @Override
            public void PrintValigia() {}

            @Override
            public void UpdateFondoCassa(ArrayList<ItemDenominationStampa> listDeno) {

                // The returned denominations are stored as fondo only for CIMA, SAFE_MONEY and the
                // two Glory models, and only when tipo is "FND" and the list is not empty. VNE,
                // CASHMATIC and PAGAMICO have no case, so nothing is stored for them.
                switch (configuration.getModelloCassetto()) {
                    case CIMA:
                    case SAFE_MONEY:
                    case GLORY_CI5:
                    case GLORY_CI10:
                        if (listDeno != null && !listDeno.isEmpty() && tipo.equalsIgnoreCase("FND")) {
                            dbHandler.updateFondoCassaCassettoAutomatico(listDeno, VNEType);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Withdraws the current selection. action is used only in the log line.
     */
    private void operazionePrelievo(final Causale causale, final String action) {
        // The selection total is cleared before the drawer starts paying out.
        txtTotalePrelievo.setText(decimalFormat(0.d));
        drawerInterface.Prelievo(new IDrawerInventory.InventoryDrawerOperation() {
            @Override
            public void CompleteComunicatoin(double imp) {
                // Unlike versamento, the amount is not checked here: it is always printed and
                // stored as a negative "PRL" movement, even when it is zero.
                lunchSendTextMessage(causale, imp);
                OperationGloryLogger.getInstance(getContext()).writeLog(cassiere, action + " - Totale: " + decimalFormat(imp));
                dbHandler.newMovimentoCassa(new MovimentiCassa(causale.getDescrizione(), causale.getDateMov(), causale.getOra(),
                        "PRL", cassiere.getId(), -imp), true);
                updateIDialog();
            }

            @Override
            public void ErrorComunication(String error, boolean isRetry, CustomProgressDialog pd) {

                if (pd != null && pd.isShowing())
                    pd.dismiss();

                updateIDialog();

                // A retry repeats the prelievo with the same causale and action. A non-retryable
                // error is shown as INFO and refreshes the inventory when it is closed.
                if (isRetry) {

                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), getResources().getString(R.string.warning), error);
                    confirmDialog.setPositiveButton(R.string.retry, v -> operazionePrelievo(causale, action));
                    confirmDialog.setNegativeButton(R.string.cancel, null);
                    confirmDialog.show();

                } else MessageController.generateMessage(getContext(), INFO, error, v -> launchRequestInvetory(null));
            }

            @Override
            public void CancelComunication(String info) {
                updateIDialog();
            }

            @Override
            public void PrintValigia() {}

            @Override
            public void UpdateFondoCassa(ArrayList<ItemDenominationStampa> listDeno) {

            }
        });
    }

    /**
     * Empties the stacker through the tab. On success VNE queues a valigia-only print, and the
     * refresh started from the success message consumes it.
     */
    private void azzeraStacker() {
        drawerInterface.AzzeraStacker(new IDrawerInventory.InventoryDrawerOperation() {
            @Override
            public void CompleteComunicatoin(double totale) {

                if (configuration.getModelloCassetto().equals(VNE)) {
                    DrawerInventoryDialog.this.onlyValigia = true;
                    DrawerInventoryDialog.this.stampaIventarioAfterInv = true;
                }

                MessageController.generateMessage(getContext(), SUCCESS, R.string.operationSuccess, v -> launchRequestInvetory(null));
            }

            @Override
            public void ErrorComunication(String error, boolean isRetry, CustomProgressDialog pd) {

                if (pd != null && pd.isShowing())
                    pd.dismiss();

                // A retry runs the same reset again. A non-retryable error refreshes with pd when
                // its message is closed.
                if (isRetry) {

                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), getResources().getString(R.string.warning), error);
                    confirmDialog.setPositiveButton(R.string.retry, v -> azzeraStacker());
                    confirmDialog.setNegativeButton(R.string.cancel, null);
                    confirmDialog.show();

                } else MessageController.generateMessage(getContext(), ERROR, error, v -> launchRequestInvetory(pd));
            }

            @Override
            public void CancelComunication(String info) {}

            @Override
            public void PrintValigia() {}

            @Override
            public void UpdateFondoCassa(ArrayList<ItemDenominationStampa> listDeno) {

            }
        });
    }

    /**
     * Works like azzeraStacker, but calls AzzeraValigia on the tab.
     */
    private void azzeraValigia() {
        drawerInterface.AzzeraValigia(new IDrawerInventory.InventoryDrawerOperation() {
            @Override
            public void CompleteComunicatoin(double totale) {

                if (configuration.getModelloCassetto().equals(VNE)) {
                    DrawerInventoryDialog.this.onlyValigia = true;
                    DrawerInventoryDialog.this.stampaIventarioAfterInv = true;
                }

                MessageController.generateMessage(getContext(), SUCCESS, R.string.operationSuccess, v -> launchRequestInvetory(null));
            }

            @Override
            public void ErrorComunication(String error, boolean isRetry, CustomProgressDialog pd) {

                if (pd != null && pd.isShowing())
                    pd.dismiss();

                if (isRetry) {

                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), getResources().getString(R.string.warning), error);
                    confirmDialog.setPositiveButton(R.string.retry, v -> azzeraValigia());
                    confirmDialog.setNegativeButton(R.string.cancel, null);
                    confirmDialog.show();

                } else MessageController.generateMessage(getContext(), ERROR, error, v -> launchRequestInvetory(pd));
            }

            @Override
            public void CancelComunication(String info) {}

            @Override
            public void PrintValigia() {}

            @Override
            public void UpdateFondoCassa(ArrayList<ItemDenominationStampa> listDeno) {

            }
        });
    }

    /**
     * Removes everything except the fondo through RimuoviFondoCassa. A positive amount is logged,
     * printed and stored as a negative "PRL" movement.
     */
    private void operazioneRimozioneTranneFondo(Causale causale) {
        drawerInterface.RimuoviFondoCassa(new IDrawerInventory.InventoryDrawerOperation() {
            @Override
            public void CompleteComunicatoin(double imp) {

                if (imp > 0) {
                    OperationGloryLogger.getInstance(getContext()).writeLog(cassiere, "Rimozione tutto tranne Fondo cassa - Totale: " + decimalFormat(imp));
                    lunchSendTextMessage(causale, imp);
                    dbHandler.newMovimentoCassa(new MovimentiCassa(causale.getDescrizione(), causale.getDateMov(), causale.getOra(),
                            "PRL", cassiere.getId(), -imp), true);
                } else
                    MessageController.generateMessage(getContext(), INFO, R.string.noTrasferdImporto);

                updateIDialog();
                // The print request is queued in every completed case. When imp is positive,
                // lunchSendTextMessage's refresh runs the print. When it is not, the print waits
                // for a later refresh.
                DrawerInventoryDialog.this.stampaIventarioAfterInv = true;
            }

            @Override
            public void ErrorComunication(String error, boolean isRetry, CustomProgressDialog pd) {

                if (pd != null && pd.isShowing())
                    pd.dismiss();

                updateIDialog();

                // Retryable errors repeat the removal with the same causale. Other errors are
                // shown as INFO, followed by a refresh without a progress dialog.
                if (isRetry) {

                    if (pd != null && pd.isShowing())
                        pd.dismiss();

                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), getResources().getString(R.string.warning), error);
                    confirmDialog.setPositiveButton(R.string.retry, v -> operazioneRimozioneTranneFondo(causale));
                    confirmDialog.setNegativeButton(R.string.cancel, null);
                    confirmDialog.show();

                } else
                    MessageController.generateMessage(getContext(), INFO, error, v -> launchRequestInvetory(null));
            }

            @Override
            public void CancelComunication(String info) {}

            @Override
            public void PrintValigia() {}

            @Override
            public void UpdateFondoCassa(ArrayList<ItemDenominationStampa> listDeno) {

            }
        });
    }

    /**
     * Unregisters the dialog from TavoloActivity before closing, so that saveDialog no longer
     * refers to it.
     */
    @Override
    public void dismiss() {
        if (getContext() instanceof TavoloActivity)
            ((TavoloActivity) getContext()).saveDialog = null;
        super.dismiss();
    }

    /**
     * type is 1 for the banknote drawer and 2 otherwise, as the log line shows. Each of the three
     * worker callbacks disables the action button, so the unlock can be started only once per
     * progress dialog.
     */
    private void unLockOperation(final int type, final CustomProgressDialog pb) {
        new UnLockOLockCassettoWorker(getContext(), type, true, new IOperationDrawer.InterfaceUnLockGlory() {
            @Override
            public void CompleteOperation() {
                pb.setTitle(R.string.waitingNewBag);
                pb.setMessage(R.string.bagRemovedInsertNewNoImporto);
                pb.disableActionButton();
                OperationGloryLogger.getInstance(getContext()).writeLog(cassiere, "Sblocco cassetto " + (type == 1 ? "BANCONOTE" : "MONETE"));
            }

            @Override
            public void ErrorOperation(String msg, boolean lock) {
                pb.setTitle(R.string.errorsbloccaDrawer);
                pb.setMessage(R.string.retrySbloccaDrawer);
                pb.disableActionButton();
            }

            @Override
            public void UpdateData() {
                pb.setTitle(R.string.waiting);
                pb.setMessage(R.string.loadingSbloccaDrawer);
                pb.disableActionButton();
            }
        }).execute();
    }

    /**
     * Reports DialogFragment.getShowsDialog(), which tells whether this fragment is set to display
     * as a dialog, not whether a window is currently visible.
     */
    @Override
    public boolean isShowing() {
        return getShowsDialog();
    }

    /**
     * Lets the tab restore its focus after one of the inner dialogs closes.
     */
    private void setFocus() {
        drawerInterface.AggiornaFocus();
    }

    /**
     * Needs this fragment's view to exist. The warning popup uses it as its anchor.
     */
    @Override
    public View getRootView() {
        return getView().getRootView();
    }

    @Override
    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    /**
     * Window settings are applied in onStart, when the dialog and its window already exist: popup
     * animation, full screen, hidden keyboard and a transparent background.
     */
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            dialog.getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Stores this dialog in TavoloActivity.saveDialog. Nothing happens when the context is any
     * other activity.
     */
    private void updateIDialog() {
        if (getContext() instanceof TavoloActivity)
            ((TavoloActivity) getContext()).saveDialog = this;
    }

    /**
     * The dialog is registered before it is shown. Every other show path passes through this
     * method.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        updateIDialog();
        super.show(fragmentManager, tag);
    }

    /**
     * Some fields differ from their ids: btLenganda is btLegenda and btPredisponi is
     * btSelezionaTutti.
     */
    @Override
    protected void bindView(View view) {

        txtValigia = view.findViewById(R.id.labelTotaleValigia);
        txtTotInventario = view.findViewById(R.id.labelTotaleInventario);
        txtTotaleBanconote = view.findViewById(R.id.labelTotaleBanconote);
        txtTotaleMonete = view.findViewById(R.id.labelTotaleMonete);
        txtPzCassettoBanconote = view.findViewById(R.id.lbTotPezziCassettoBanconote);
        txtPzCassettoMonete = view.findViewById(R.id.lbTotPezziCassettoMonete);
        txtPzOverflow = view.findViewById(R.id.labelTotaleOverFlow);
        txtPzValigia = view.findViewById(R.id.labelTotalePezziValigia);
        txtPrelievoBanconote = view.findViewById(R.id.labelTotalePezziPrelievoBanconote);
        txtPrelievoMonete = view.findViewById(R.id.labelTotalePezziPrelievoMonete);
        txtTotaleFondo = view.findViewById(R.id.labelTotaleFondo);
        llVersamento = view.findViewById(R.id.llVersamento);
        llFondo = view.findViewById(R.id.llFondo);
        txtTotVersamento = view.findViewById(R.id.labelTotaleVersamento);
        txtDiff = view.findViewById(R.id.txtDiffVers);
        txtTotalePrelievoMonete = view.findViewById(R.id.labelTotalePrelievoMonete);
        txtTotalePrelievoBanconote = view.findViewById(R.id.labelTotalePrelievoBanconote);
        txtTotalePrelievo = view.findViewById(R.id.labelTotalePrelievo);
        btClose = view.findViewById(R.id.btnCloseDialog);
        btMovCassa = view.findViewById(R.id.btMovCassa);
        btStampa = view.findViewById(R.id.btStampa);
        btFunzioni = view.findViewById(R.id.btFunzioni);
        btLenganda = view.findViewById(R.id.btLegenda);
        btAggiorna = view.findViewById(R.id.btAggiorna);
        btPredisponi = view.findViewById(R.id.btSelezionaTutti);
    }

    /**
     * Function menu opened from btFunzioni. Its buttons are filtered first by the cashier's
     * permissions, then by drawer model, and each action calls one of the outer operaziones.
     */
    class DialogOperation extends BasicDialog {

        private GridLayout gridLayout;
        private Button btPrelievo;
        private Button btVersamento;
        private Button btScaricaTutto;
        private Button btArchivia;
        private Button btSvuotaStacker;
        private Button btSvuotaValigia;
        private Button btFondoCassa;
        private Button btAzzeraFondo;
        private ImageButton btClose;

        /**
         * Snapshots taken when the menu is opened. btPrelievo and btValigia each set their own
         * flag to false on use, so a second press in the same menu only shows the info message.
         */
        boolean activePrelievo;
        boolean activeValigia;

        public DialogOperation(Context context, boolean activePrelievo, boolean activeValigia) {
            super(context);
            this.activePrelievo = activePrelievo;
            this.activeValigia = activeValigia;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState, R.layout.dialog_drawer_operation);

            // Each cashier permission hides the buttons that depend on it. Advanced drawer
            // functions control three buttons.
            if (!cassiere.isPrelievo())
                btPrelievo.setVisibility(View.GONE);

            if (!cassiere.isVersamento())
                btVersamento.setVisibility(View.GONE);

            if (!cassiere.isFondoCassa()) {
                btFondoCassa.setVisibility(View.GONE);
                btAzzeraFondo.setVisibility(View.GONE);
            }

            if (!cassiere.isCassettoArchiviazione()) {
                btArchivia.setVisibility(View.GONE);
                btScaricaTutto.setVisibility(View.GONE);
            }

            if (!cassiere.getFunCassettoAvanzate()) {
                btSvuotaValigia.setVisibility(View.GONE);
                btAzzeraFondo.setVisibility(View.GONE);
                btSvuotaStacker.setVisibility(View.GONE);
            }

            // GLORY_CI10 sets the archive label and then falls through to share the hiding rules
            // of GLORY_CI5. The fondo button is also hidden there when the fondo is handled by
            // Glory.
            switch (configuration.getModelloCassetto()) {
                case GLORY_CI10:
                    btArchivia.setText(R.string.archive);
                case GLORY_CI5:
                    btSvuotaStacker.setVisibility(View.GONE);
                    btSvuotaValigia.setVisibility(View.GONE);
                    btAzzeraFondo.setVisibility(View.GONE);

                    if (((GloryConfiguration) configuration).isFondoGlory())
                        btFondoCassa.setVisibility(View.GONE);
                    break;
                case PAGAMICO:
                    btAzzeraFondo.setText(R.string.prepareFondo);
                    btScaricaTutto.setVisibility(View.GONE);
                    break;
                case CASHMATIC:
                    btScaricaTutto.setText(R.string.archiveAllLessFondo);
                    btSvuotaStacker.setVisibility(View.GONE);
                    btSvuotaValigia.setVisibility(View.GONE);
                    btArchivia.setVisibility(View.GONE);
                    break;
                case CIMA:
                    btArchivia.setText(R.string.archive);
                    btSvuotaStacker.setVisibility(View.GONE);
                    btSvuotaValigia.setVisibility(View.GONE);
                    btAzzeraFondo.setText(R.string.prepareFondo);
                    break;
                case VNE:
                    btAzzeraFondo.setVisibility(View.GONE);
                    btArchivia.setVisibility(View.GONE);
                    // On VNE the three unload buttons get a delete icon and labels for clearing
                    // the stacker, the hopper and the whole content.
                    btSvuotaStacker.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete, 0, 0, 0);
                    btSvuotaValigia.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete, 0, 0, 0);
                    btScaricaTutto.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_delete, 0, 0, 0);
                    btSvuotaStacker.setText(R.string.clearStackerBanknote);
                    btSvuotaValigia.setText(R.string.clearHopperCoins);
                    btScaricaTutto.setText(R.string.clearContenutoCassa);
                    break;
            }

            // btArchivia is bound to R.id.btValigia and btScaricaTutto to R.id.btScarica, so those
            // ids are the cases that handle them.
            View.OnClickListener listener = v -> {
                switch (v.getId()) {

                    case R.id.btFondo:

                        // CASHMATIC picks an "FND" causale and loads the fondo through
                        // operazioneVersamento with VNEType -1. Every other model opens
                        // DialogFondoCassa.
                        if (configuration.getModelloCassetto().equals(CASHMATIC)) {
                            caugDialog = new CausaliDialog(getContext(), cassiere, "FND");
                            caugDialog.setOnDismissListener(dialog -> {
                                if (caugDialog.getSelectedCausale() != null)
                                    operazioneVersamento(caugDialog.getSelectedCausale(), "FND", -1);
                            });
                            OperationGloryLogger.getInstance(getContext()).writeLog(cassiere, "Iniziata operazione di fondo cassa ");
                            caugDialog.show();

                        } else new DialogFondoCassa(getContext()).show();
                        break;

                    case R.id.btAzzeraFondo:
                        ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), R.string.clearFondo, R.string.secureClearFondo);
                        confirmDialog.setPositiveButton(R.string.clear, v1 -> {
                            OperationGloryLogger.getInstance(getContext()).writeLog(cassiere, "INIZIATA PROCEDURA AZZERA FONDO CASSA GLORY");
                            // After confirmation the stored fondo is cleared. Result 0 shows
                            // success and refreshes, -4 and -6 show their own messages, and any
                            // other value shows nothing.
                            int result = dbHandler.azzeraFondoCassaAutomatico();

                            switch (result) {
                                case 0:
                                    OperationGloryLogger.getInstance(getContext()).writeLog(cassiere, "Azzerato fondo cassa ");
                                    MessageController.generateMessage(getContext(), SUCCESS, R.string.completedClearFondo, v2 -> launchRequestInvetory(null));
                                    break;

                                case -4:
                                    MessageController.generateMessage(getContext(), INFO, R.string.noFondoConfigured);
                                    break;

                                case -6:
                                    MessageController.generateMessage(getContext(), ERROR, R.string.errorDeleteFondo);
                                    break;
                            }
                        });
                        confirmDialog.setNegativeButton(R.string.cancel, null);
                        confirmDialog.show();
                        break;

                    // Closing the menu also gives focus back to the tab.
                    case R.id.close_reg_dialog:
                        dismiss();
                        setFocus();
                        break;

                    case R.id.btPrelievo:
                        // The prelievo needs a selection, as recorded by activePrelievo. The
                        // operation starts only if a causale was chosen when the CausaliDialog
                        // closes.
                        if (activePrelievo) {
                            activePrelievo = false;
                            caugDialog = new CausaliDialog(getContext(), cassiere, "PRL");
                            caugDialog.setOnDismissListener(dialog -> {
                                if (caugDialog.getSelectedCausale() != null) {
                                    operazionePrelievo(caugDialog.getSelectedCausale(), "PRL");
                                }
                            });
                            caugDialog.show();
                        } else MessageController.generateMessage(getContext(), INFO, R.string.disabledFuncSelectedCoinsBanknote);

                        // The menu closes right away, while the CausaliDialog it opened stays up.
                        dismiss();
                        setFocus();
                        break;

                    // VNE transfers without a causale. CASHMATIC asks for a "PRL" causale and then
                    // removes everything but the fondo. Every other model opens
                    // FondoCassettoDialog.
                    case R.id.btScarica:

                        switch (configuration.getModelloCassetto()) {
                            case VNE:
                                operazioneTrasferimentoValigia(null);
                                break;

                            case CASHMATIC:
                                caugDialog = new CausaliDialog(getContext(), cassiere, "PRL");
                                caugDialog.setOnDismissListener(dialog -> {
                                    if (caugDialog.getSelectedCausale() != null)
                                        operazioneRimozioneTranneFondo(caugDialog.getSelectedCausale());
                                });
                                caugDialog.show();
                                break;

                            default:
                                FondoCassettoDialog fondoCassettoFragment = FondoCassettoDialog.display(getChildFragmentManager(), cassiere, pc);
                                fondoCassettoFragment.setDismissListener(dialog -> {

                                    // When the archive was updated, the removal uses a "PRL"
                                    // causale built from the archiveAll text and today's date and
                                    // time.
                                    if (fondoCassettoFragment.isUpdateArchivio())
                                        operazioneRimozioneTranneFondo(new Causale("PRL", getContext().getString(R.string.archiveAll), DateController.todayFile("dd/MM/yyyy"), DateController.todayFile("HH:mm")));

                                    dismiss();
                                    setFocus();
                                });
                                break;
                        }
                        break;

                    case R.id.btSvuotaStacker:
                        azzeraStacker();
                        break;

                    case R.id.btSvuotaValigia:
                        azzeraValigia();
                        break;

                    // Requires a selection that includes banknotes, or coins on Glory, as recorded
                    // by activeValigia, and a chosen causale before transferring.
                    case R.id.btValigia:
                        if (activeValigia) {
                            activeValigia = false;
                            caugDialog = new CausaliDialog(getContext(), cassiere, "PRL");
                            caugDialog.setOnDismissListener(dialog -> {
                                if (caugDialog.getSelectedCausale() != null) {
                                    operazioneTrasferimentoValigia(caugDialog.getSelectedCausale());
                                }
                            });
                            caugDialog.show();
                        } else MessageController.generateMessage(getContext(), INFO, R.string.disabledFuncSelectedCoinsBanknote);
                        dismiss();
                        setFocus();
                        break;

                    // This button is not gated by a selection. The versamento starts only if a
                    // "VRS" causale is chosen.
                    case R.id.btVersamento:
                        caugDialog = new CausaliDialog(getContext(), cassiere, "VRS");
                        caugDialog.setOnDismissListener(dialog -> {
                            if (caugDialog.getSelectedCausale() != null) {
                                OperationGloryLogger.getInstance(getContext()).writeLog(cassiere, "Iniziata operazione di versamento");
                                operazioneVersamento(caugDialog.getSelectedCausale(), "VRS", -1);
                            }
                        });
                        caugDialog.show();
                        dismiss();
                        setFocus();
                        break;
                }
            };

            btSvuotaValigia.setOnClickListener(listener);
            btSvuotaStacker.setOnClickListener(listener);
            btClose.setOnClickListener(listener);
            btArchivia.setOnClickListener(listener);
            btScaricaTutto.setOnClickListener(listener);
            btVersamento.setOnClickListener(listener);
            btPrelievo.setOnClickListener(listener);
            btFondoCassa.setOnClickListener(listener);
            btAzzeraFondo.setOnClickListener(listener);
            MobiposController.RemoveFunctionByGrid(gridLayout);
        }

        @Override
        protected void bindView() {
            gridLayout = findViewById(R.id.gridFunction);
            btClose = findViewById(R.id.close_reg_dialog);
            btArchivia = findViewById(R.id.btValigia);
            btPrelievo = findViewById(R.id.btPrelievo);
            btVersamento = findViewById(R.id.btVersamento);
            btScaricaTutto = findViewById(R.id.btScarica);
            btFondoCassa = findViewById(R.id.btFondo);
            btAzzeraFondo = findViewById(R.id.btAzzeraFondo);
            btSvuotaValigia = findViewById(R.id.btSvuotaValigia);
            btSvuotaStacker = findViewById(R.id.btSvuotaStacker);
        }

        /**
         * Lets the cashier set the fondo with a movement date and time and a fondo type taken from
         * the tag of the chosen radio button.
         */
        class DialogFondoCassa extends BasicDialog {

            private DataTimePicker dataMovPicker;
            private DataTimePicker oraMovPicker;
            private RadioGroup radioGroup;
            private ImageButton btClose;
            private Button btConferma;

            public DialogFondoCassa(Context context) {
                super(context);
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState, R.layout.dialog_fondo_cassa_automatico);
                // Both pickers start at the current date and time.
                dataMovPicker.setData(Calendar.getInstance().getTime());
                oraMovPicker.setData(Calendar.getInstance().getTime());
                // A date earlier than now, or later than now plus 10 days, is reported and reset
                // to now. For example, a date 12 days ahead falls back to today.
                dataMovPicker.setOnDateSetListener((view, year, monthOfYear, dayOfMonth) -> {

                    if (dataMovPicker.getData().before(Calendar.getInstance().getTime())) {
                        MessageController.generateMessage(getContext(), INFO, R.string.warning, R.string.dataAntecedente);
                        dataMovPicker.setData(Calendar.getInstance().getTime());
                    }

                    if (dataMovPicker.getData().after(DateController.appendsDay(Calendar.getInstance().getTime(), 10))) {
                        MessageController.generateMessage(getContext(), INFO, R.string.warning, R.string.dataError);
                        dataMovPicker.setData(Calendar.getInstance().getTime());
                    }

                    // Any date after now moves the time picker to 09:00.
                    if (dataMovPicker.getData().after(Calendar.getInstance().getTime()))
                        oraMovPicker.setData(DateController.getInstance(getContext()).toCurrentPatternHourNoSec("09:00"));
                });

                // On VNE only the radio button tagged "3" stays visible, and it is pre-checked.
                if (configuration.getModelloCassetto().equals(VNE))
                    for (int i = 0; i < radioGroup.getChildCount(); i++)
                        if (radioGroup.getChildAt(i).getTag().equals("3")) {
                            radioGroup.getChildAt(i).setVisibility(View.VISIBLE);
                            ((RadioButton) radioGroup.getChildAt(i)).setChecked(true);
                        } else radioGroup.getChildAt(i).setVisibility(View.GONE);

                View.OnClickListener listener = view -> {
                    switch (view.getId()) {
                        case R.id.btConferma:
                            RadioButton button = findViewById(radioGroup.getCheckedRadioButtonId());
                            // The tag of the checked button becomes the type passed on as VNEType.
                            // Type 3 takes the fondo from the current inventory, and every other
                            // type goes straight to operazioneVersamento.
                            int type = Integer.parseInt(button.getTag().toString());
                            if (type == 3) {
                                // Without an inventory from the tab, type 3 does nothing, although
                                // the dialog still closes.
                                if (drawerInterface.GetInvetory() != null) {
                                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
                                    confirmDialog.setTitle(R.string.updateFondo);
                                    confirmDialog.setSubtitle(R.string.secureUpdateFondo);
                                    confirmDialog.setPositiveButton(R.string.yesnext, v -> {
                                        // The total is the sum of value / 100 × pieces, rounded
                                        // half-up to 2 decimals. For example, 4 pieces of value
                                        // 500 add 20.00.
                                        double tot = Precision.round(drawerInterface.GetInvetory().stream().mapToDouble(i -> i.getValue() / 100 * i.getPezzi()).sum(), 2, BigDecimal.ROUND_HALF_UP);

                                        // The inventory is stored as fondo with VNEType 0 before
                                        // any drawer call.
                                        dbHandler.updateFondoCassaCassettoAutomatico(drawerInterface.GetInvetory(), 0);
                                        Causale newCausale = new Causale("FND", button.getText().toString().toUpperCase(), dataMovPicker.getDataFormatted(), oraMovPicker.getDataInternational());

                                        // VNE sends the fondo through operazioneVersamento with
                                        // type 3. Its UpdateFondoCassa has no VNE case, so the
                                        // line above is the only fondo write for VNE.
                                        if (configuration.getModelloCassetto().equals(VNE)) {
                                            OperationGloryLogger.getInstance(getContext()).writeLog(cassiere, "Set fondo cassa (" + type + ")");
                                            operazioneVersamento(newCausale, "FND", type);
                                        } else {
                                            lunchSendTextMessage(newCausale, tot);
                                            // Outside VNE, the float set from inventory is stored
                                            // with the positive total as a "FND" movement.
                                            dbHandler.newMovimentoCassa(new MovimentiCassa(newCausale.getDescrizione(), newCausale.getDateMov(), newCausale.getOra(),
                                                    "FND", cassiere.getId(), tot), true);
                                        }
                                    });
                                    confirmDialog.setNegativeButton(R.string.cancel, null);
                                    confirmDialog.show();
                                }

                            } else {
                                // Types other than 3 go to the drawer with the radio type as
                                // VNEType. The drawer's UpdateFondoCassa callback stores the
                                // result for the models it covers.
                                Causale newCausale = new Causale("FND", button.getText().toString().toUpperCase(), dataMovPicker.getDataFormatted(), oraMovPicker.getDataInternational());
                                OperationGloryLogger.getInstance(getContext()).writeLog(cassiere, "Iniziata operazione di fondo cassa (" + type + ")");

                                operazioneVersamento(newCausale, "FND", type);
                            }
                            // falls through: confirming also closes the dialog
                        case R.id.close:
                            dismiss();
                            setFocus();
                            break;
                    }
                };

                btClose.setOnClickListener(listener);
                btConferma.setOnClickListener(listener);
            }

            @Override
            protected void bindView() {
                radioGroup = findViewById(R.id.radioGroup);
                btClose = findViewById(R.id.close);
                btConferma = findViewById(R.id.btConferma);
                dataMovPicker = findViewById(R.id.dataMovPicker);
                oraMovPicker = findViewById(R.id.oraMovPicker);
            }
        }
    }

    /**
     * Static legend dialog whose only behaviour is its close button.
     */
    class DialogLegenda extends BasicDialog {

        public DialogLegenda(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState, R.layout.dialog_legenda_livelli_glory);
        }

        @Override
        protected void bindView() {
            findViewById(R.id.btClose).setOnClickListener((v) -> dismiss());
        }
    }
}
