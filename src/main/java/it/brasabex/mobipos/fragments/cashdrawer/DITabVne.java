/*
 * Shows the inventory of an automatic cash machine, reached at the configured IP address, and runs
 * operations on it. RequestInventory reads the machine state, stores the dispensable and stacker
 * lists, and rebuilds one denomination view per stacker entry: banknotes (value 500 and up) go in
 * one layout, coins in the other, and totals go to the listener. The user picks pieces per
 * denomination through a calculator popup on each view, or all at once through PredisponePrelievo,
 * and Prelievo sends that selection from a background task. StampaInventario, GetInvetory and the
 * float branch of Versamento read lists that the inventory task fills, so AggiornaInventario must
 * have completed first.
 */
package it.brasabex.mobipos.fragments.cashdrawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.common.collect.Iterables;

import it.brasabex.automaticcash.protocol.AutomaticCash;
import it.brasabex.automaticcash.protocol.acdenomination.ACDenomination;
import it.brasabex.automaticcash.protocol.acdenomination.IACDenomination;
import it.brasabex.automaticcash.protocol.models.DettaglioPagamento;
import it.brasabex.automaticcash.protocol.models.Hopper;
import it.brasabex.automaticcash.protocol.models.Ricilatore;
import it.brasabex.automaticcash.protocol.models.response.ACBasicResponse;
import it.brasabex.automaticcash.protocol.models.response.AcResPrelievoStart;
import it.brasabex.automaticcash.protocol.models.response.AcResStato;
import it.brasabex.automaticcash.protocol.models.response.polling.AcResPrelievoPoll;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.PrelievoType;
import it.brasabex.mobipos.evalue.ValigiaType;
import it.brasabex.mobipos.gui.drawer.VneDenominationView;
import it.brasabex.mobipos.interfaces.drawer.IDrawerInventory;
import it.brasabex.mobipos.loggers.drawer.AutomaticCashLogger;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import it.brasabex.mobipos.models.configurazione.drawer.VneConfiguration;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.quickaction3d.QuickActionCalculator;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.drawers.automaticcash.AzzeraOperationAutomaticCash;
import it.brasabex.mobipos.workers.drawers.automaticcash.AzzeraOperationAutomaticCash.AzzeraOperationType;
import it.brasabex.mobipos.workers.drawers.automaticcash.CancellaContenutoStackerAutomatic;
import it.brasabex.mobipos.workers.drawers.automaticcash.FondoCassaAutomaticCash;
import it.brasabex.mobipos.workers.drawers.automaticcash.VersamentoAutomaticCash;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

/**
 * Denomination values are integers that the code divides by 100 to get currency amounts, so 500 is
 * 5.00. Every split between banknotes and coins uses that 500 threshold.
 */
public class DITabVne extends Fragment implements IDrawerInventory {

    private final Cassiere cassiere;
    private final VneConfiguration configuration;
    private final Context mContext;
    private final DBHandler dbHandler;
    private LinearLayout llBanconote, llMonete;
    private EditText lossFocus;

    /**
     * Filled in stacker order, highest value first. Each view's tag is its index here, which lets
     * the popup find the view it was opened on.
     */
    private ArrayList<VneDenominationView> denominationViews;
    /**
     * Both stay null until the first successful inventory response, and each refresh replaces
     * them.
     */
    private ArrayList<ACDenomination> inventoryAC, dispensabileAC;
    /**
     * Stays null until AfterClickDenominatio sets it; before that, selection totals are computed
     * but not reported.
     */
    private IDrawerInventory.InventoryDrawerUpdate inventoryDrawerUpdate;
    private QuickActionCalculator quickActionInput;

    /**
     * Stores the context, the cashier and the configuration. Views and the popup are not built
     * until onCreateView.
     */
    public DITabVne(Context context, Cassiere cassiere, VneConfiguration configuration) {
        this.mContext = context;
        this.dbHandler = DBHandler.getInstance(context);
        this.cassiere = cassiere;
        this.configuration = configuration;
    }

    /**
     * Closing the popup without a choice clears the highlight on every view and moves focus back
     * to the hidden field.
     */
    private final QuickAction.OnDismissListener quickActionDismissListner = () -> {
        resetColorEditPrelievo();
        setFocus();
    };

    /**
     * Action ids from the calculator popup: 12 closes it, 13 clears the selection, and any other
     * id is a digit typed into the piece count.
     */
    private final QuickAction.OnActionItemClickListener quickActionClickListener = new QuickAction.OnActionItemClickListener() {
        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {
            // The anchor's tag is the index set when the view was added, so this relies on that
            // tag staying equal to its list position.
            final VneDenominationView edtCommon = denominationViews.get((Integer) source.getAnchorView().getTag());
            int selPezzi = edtCommon.getPezziSelezionati();
            setFocus();
            switch (actionId) {
                // Closing keeps the typed count and clears only the highlight, and only when
                // something was selected.
                case 12:
                    source.dismiss();
                    if (selPezzi > 0) {
                        edtCommon.resetColor();
                    }
                    break;
                // Clears the selection, so the popup stays open with this denomination at zero
                // pieces.
                case 13:
                    edtCommon.updatePezziPrelievo(0);
                    edtCommon.resetColor();
                    break;
                // Appends the digit, capped at the dispensable pieces.
                default:
                    updatePezziInsert(edtCommon, actionId);
                    break;
            }
            // Runs for all three cases, so the banknote and coin totals always reflect the change
            // just made.
            updateTotaleSelezionati();
        }
    };

    /**
     * Each touch on a denomination view refreshes the totals, clears highlights and focus, then
     * opens the popup anchored to that view. Returning false leaves the touch event unconsumed.
     */
    private final View.OnTouchListener edtOnTouchClickListner = (view, event) -> {
        updateTotaleSelezionati();
        resetColorEditPrelievo();
        setFocus();
        quickActionInput.show(view);
        return false;
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout's level labels are hidden because this machine shows no fill levels.
        View vNewView = inflater.inflate(R.layout.fg_drawer_inventory, container, false);
        lossFocus = vNewView.findViewById(R.id.lossFocus);
        llBanconote = vNewView.findViewById(R.id.llSoldi1);
        llMonete = vNewView.findViewById(R.id.llSoldi2);
        vNewView.findViewById(R.id.txtLivelloB).setVisibility(View.GONE);
        vNewView.findViewById(R.id.txtLivelloM).setVisibility(View.GONE);
        // An empty list lets totals and selection code run before any inventory has loaded; they
        // report zeros.
        denominationViews = new ArrayList<>();
        quickActionInput = new QuickActionCalculator(mContext);
        quickActionInput.setOnActionItemClickListener(quickActionClickListener);
        quickActionInput.setOnDismissListener(quickActionDismissListner);
        return vNewView;
    }

    /**
     * Sends the current selection as one withdrawal. The views are read on the background thread,
     * and the result is sent to the operation callback together with the progress dialog.
     */
    private class PrelievoRequest extends AsyncTask<Void, Double, ACBasicResponse> {

        private final AutomaticCash cash;
        private final IDrawerInventory.InventoryDrawerOperation inventoryDrawerOperation;
        private CustomProgressDialog pd;
        private final ArrayList<ACDenomination> denominationPrelievo;
        /**
         * Sum of the selected amounts. It is shown while dispensing and passed to
         * CompleteComunicatoin on success.
         */
        private double totPrelievo = 0.0;

        public PrelievoRequest(IDrawerInventory.InventoryDrawerOperation inventoryDrawerOperation) {
            this.inventoryDrawerOperation = inventoryDrawerOperation;
            this.cash = new AutomaticCash(configuration.getIp());
            this.denominationPrelievo = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.dispensingCoinBanknote);
            pd.setMessage(R.string.calculateCoinBanknote);
            pd.show();
        }

        /**
         * Builds one request entry per view with pieces selected, using the view's denomination,
         * its piece count and its name, and adds up their amounts. With nothing selected or an
         * exception, it returns null, which onPostExecute reports as a response error.
         */
        @Override
        protected ACBasicResponse doInBackground(Void... voids) {
            try {
                for (VneDenominationView temp : denominationViews)
                    if (temp.getPezziSelezionati() > 0) {
                        denominationPrelievo.add(new ACDenomination(temp.getiDenomination(), temp.getPezziSelezionati(), 0, temp.getiDenomination().getName()));
                        totPrelievo += temp.getTotaleSelezionati();
                    }
                if (!denominationPrelievo.isEmpty()) {
                    publishProgress(totPrelievo);
                    return cash.prelievo(denominationPrelievo, cassiere.getNominativo());
                }
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            pd.setMessage(mContext.getResources().getString(R.string.dispensingTotal,
                    Utils.decimalFormat(values[0]), DigitUtils.currencySymbol()));
        }

        /**
         * The selection on every view is cleared before the response is checked, so it is gone
         * whether the withdrawal worked or not.
         */
        @Override
        protected void onPostExecute(ACBasicResponse pres) {
            for (VneDenominationView temp : denominationViews) {
                temp.resetColor();
                temp.updatePezziPrelievo(0);
            }
            updateTotaleSelezionati();

            if (pres != null) {
                // A start response here means the withdrawal did not reach the polling stage; the
                // machine's message goes into the error text.
                if (pres instanceof AcResPrelievoStart) {
                    inventoryDrawerOperation.ErrorComunication(
                            mContext.getString(R.string.errorMachineDrawer, pres.getMess()),
                            false, pd);
                } else if (pres instanceof AcResPrelievoPoll) {
                    final AcResPrelievoPoll response = (AcResPrelievoPoll) pres;
                    final DettaglioPagamento dettaglioPagamento = response.getDettaglioPagamento();
                    // While still in progress with amount and inserted amount different, it is
                    // reported as pending. Otherwise it counts as done and the dialog is closed
                    // here, not by the callback.
                    if (response.isInCorso() && dettaglioPagamento.getImporto() != dettaglioPagamento.getImportoIserito()) {
                        inventoryDrawerOperation.ErrorComunication(
                                mContext.getString(R.string.operationInPending),
                                false, pd
                        );
                    } else {
                        inventoryDrawerOperation.CompleteComunicatoin(totPrelievo);
                        if (pd != null) {
                            pd.dismiss();
                        }
                    }
                } else {
                    // Any other response type is treated as a parameter error.
                    inventoryDrawerOperation.ErrorComunication(
                            mContext.getString(R.string.errorCheckSendParameter),
                            false, pd
                    );
                }
            } else {
                inventoryDrawerOperation.ErrorComunication(mContext.getString(R.string.errorResponse),
                        false, pd);
            }
            setFocus();
        }
    }

    /**
     * TUTTO selects every dispensable piece; SENZAFONDO selects dispensable minus the stored
     * float; any other type clears the selection. The first loop only decides whether SENZAFONDO
     * leaves anything to take.
     */
    @Override
    public void PredisponePrelievo(PrelievoType prelievoType) {
        int totCasetto = 0;
        for (VneDenominationView temp : denominationViews) {
            totCasetto += temp.getPieceDispensable();
            // Denominations with a negative float count with all their dispensable pieces and are
            // not reduced.
            if (prelievoType.equals(PrelievoType.SENZAFONDO)) {
                if (temp.getFondoCassa() < 0) {
                    continue;
                }
                // A denomination's float is subtracted up to the pieces the machine holds. If the
                // float exceeds what is dispensable, all its dispensable pieces are subtracted, so
                // the total cannot go below zero because of one short denomination.
                totCasetto -= temp.getFondoCassa() > temp.getPieceDispensable() ? temp.getPieceDispensable() : temp.getFondoCassa();
            }
        }

        // Example: dispensable 4 and 2, floats 5 and 2 gives 6 - 4 - 2 = 0, so it shows a message
        // and changes no selection.
        if (totCasetto <= 0 && prelievoType.equals(PrelievoType.SENZAFONDO)) {
            MessageController.generateMessage(mContext, DialogType.INFO, R.string.cantSelectBanknoteCoins);
            return;
        }

        for (VneDenominationView temp : denominationViews) {
            // Example for SENZAFONDO: 10 dispensable with a float of 4 selects 6 pieces.
            int pezzi = prelievoType.equals(PrelievoType.TUTTO) ? temp.getPieceDispensable() :
                    prelievoType.equals(PrelievoType.SENZAFONDO) ?
                            temp.getPieceDispensable() - temp.getFondoCassa() : 0;
            temp.updatePezziPrelievo(pezzi);
        }
        updateTotaleSelezionati();
    }

    /**
     * The revision flag is not used; the dialog passed in is reused by the inventory task.
     */
    @Override
    public void AggiornaInventario(CustomProgressDialog customProgressDialog, InventoryDrawerListner drawerInventoryStartup, boolean revision) {
        new RequestInventory(customProgressDialog, drawerInventoryStartup).execute();
    }

    @Override
    public void AggiornaFocus() {
        setFocus();
    }

    /**
     * Stores the callback that updateTotaleSelezionati reports to.
     */
    @Override
    public void AfterClickDenominatio(InventoryDrawerUpdate inventoryDrawerUpdate) {
        this.inventoryDrawerUpdate = inventoryDrawerUpdate;
    }

    /**
     * "VRS" starts a deposit with a progress dialog that begins at zero. Any other code sends the
     * stored float to the machine.
     */
    @Override
    public void Versamento(String tipoOperazione, InventoryDrawerOperation inventoryDrawerOperation) {
        if (tipoOperazione.equals("VRS")) {
            ProgressCustomDialogCassetto progressCustomDialogCassetto = new ProgressCustomDialogCassetto(mContext, 0.00, 0.00, false);
            progressCustomDialogCassetto.setMessage(R.string.insertMoneyAndCloseOperation);

            VersamentoAutomaticCash versamentoAutomaticCash = new VersamentoAutomaticCash(mContext, cassiere,
                    inventoryDrawerOperation, progressCustomDialogCassetto);
            versamentoAutomaticCash.execute();
        } else {
            // The list starts as a copy of the dispensable entries. The loop then appends one more
            // entry per dispensable denomination holding the stored float pieces, so the list ends
            // with twice as many entries as dispensableAC.
            ArrayList<ACDenomination> denominations = new ArrayList<>(dispensabileAC);
            ArrayList<ItemDenominationStampa> itemDenominationStampas = dbHandler.getFondoCassaCassettoAutomatico();
            for (ACDenomination it : dispensabileAC) {
                // A denomination missing from the stored float matches the default item, built
                // with zero pieces.
                int pezzi = Iterables.find(itemDenominationStampas, s -> s.equalsValue(it.getValue()),
                        new ItemDenominationStampa(0, 0, "")).getPezzi();
                denominations.add(new ACDenomination(it.getIACDenomination(), pezzi, 0, it.getName()));
            }
            new FondoCassaAutomaticCash(mContext, cassiere, denominations, inventoryDrawerOperation).execute();
        }
    }

    @Override
    public void RemoveValigia(ValigiaType valigiaType) {
        //Non faccio nulla
    }

    @Override
    public void RimuoviFondoCassa(InventoryDrawerOperation inventoryDrawerOperation) {
        //Non faccio nulla
    }

    /**
     * Sends whatever is selected in the views now, whether typed in or set by PredisponePrelievo.
     */
    @Override
    public void Prelievo(InventoryDrawerOperation inventoryDrawerOperation) {
        new PrelievoRequest(inventoryDrawerOperation).execute();
    }

    /**
     * Builds two lists from the last inventory. One has a line per stacker denomination holding
     * stacker pieces plus dispensable pieces of the same value. The other has a "CA" line per
     * matched dispensable entry.
     */
    @Override
    public void StampaInventario(InventoryDrawerStampa inventoryDrawerStampa) {
        final ArrayList<ItemDenominationStampa> temp = new ArrayList<>();
        final ArrayList<ItemDenominationStampa> fondo = new ArrayList<>();
        for (ACDenomination it : inventoryAC) {
            ACDenomination temp_di = null;
            for (ACDenomination di : dispensabileAC) {
                if (di.getValue() == it.getValue()) {
                    temp_di = di;
                    break;
                }
            }
            // The same 500 threshold as elsewhere separates coin lines ("OF") from banknote lines
            // ("VA").
            String tipo = it.getValue() < 500 ? "OF" : "VA";
            if (temp_di != null) {
                fondo.add(new ItemDenominationStampa(it.getValue(), temp_di.getPiece(), "CA"));
            }
            // Example: value 1000 with 3 pieces in the stacker and 5 dispensable gives a "VA" line
            // of 8 pieces and a "CA" float line of 5. Coins were added to the stacker list with
            // zero pieces, so their lines hold only the dispensable count.
            temp.add(new ItemDenominationStampa(it.getValue(), it.getPiece() + (temp_di != null ? temp_di.getPiece() : 0), tipo));
        }
        // Sorted by value, highest first. The float list keeps stacker order.
        temp.sort((s1, s2) -> Double.compare(s2.getValue(), s1.getValue()));
        inventoryDrawerStampa.AfertCalucalteInventory(temp, fondo);
    }

    /**
     * Returns only the dispensable pieces, one "CA" item per entry, in the order the machine
     * returned them, recycler first and then hopper.
     */
    @Override
    public ArrayList<ItemDenominationStampa> GetInvetory() {
        ArrayList<ItemDenominationStampa> temp = new ArrayList<>();
        for (ACDenomination it : dispensabileAC) {
            temp.add(new ItemDenominationStampa(it.getValue(), it.getPiece(), "CA"));
        }
        return temp;
    }

    /**
     * The confirm button starts a complete stacker clear and the cancel button a partial one; both
     * use the same operation class.
     */
    @Override
    public void AzzeraStacker(InventoryDrawerOperation inventoryDrawerOperation) {
        ConfirmDialog confirmDialog = new ConfirmDialog(mContext, R.string.clearStackerBanknote, R.string.clearOption, true);
        confirmDialog.setPositiveButton(R.string.clearOptionComplete, view -> new AzzeraOperationAutomaticCash(mContext, cassiere, inventoryDrawerOperation,
                AzzeraOperationType.AZZERASTACKER, true).execute());
        confirmDialog.setNegativeButton(R.string.clearOptionPartial, view -> new AzzeraOperationAutomaticCash(mContext, cassiere, inventoryDrawerOperation,
                AzzeraOperationType.AZZERASTACKER, false).execute());
        confirmDialog.show();
    }

    /**
     * Same pattern as AzzeraStacker, but the operation targets the hopper.
     */
    @Override
    public void AzzeraValigia(InventoryDrawerOperation inventoryDrawerOperation) {
        ConfirmDialog confirmDialog = new ConfirmDialog(mContext, R.string.clearHopperCoins, R.string.clearOption, true);
        confirmDialog.setPositiveButton(R.string.clearOptionComplete, view -> new AzzeraOperationAutomaticCash(mContext, cassiere, inventoryDrawerOperation,
                AzzeraOperationType.AZZERAHOPPER, true).execute());
        confirmDialog.setNegativeButton(R.string.clearOptionPartial, view -> new AzzeraOperationAutomaticCash(mContext, cassiere, inventoryDrawerOperation,
                AzzeraOperationType.AZZERAHOPPER, false).execute());
        confirmDialog.show();
    }

    /**
     * The cancel button sends 0 for coins and the confirm button sends 1 for banknotes.
     */
    @Override
    public void TrasferisciValigia(InventoryDrawerOperation inventoryDrawerOperation) {
        ConfirmDialog confirmDialog = new ConfirmDialog(mContext, R.string.clearContenutoCassa, R.string.clearContenutoCassaSure, true);
        confirmDialog.setNegativeButton(R.string.coins, view -> new CancellaContenutoStackerAutomatic(mContext, cassiere, inventoryDrawerOperation, 0).execute());
        confirmDialog.setPositiveButton(R.string.banknote, view -> new CancellaContenutoStackerAutomatic(mContext, cassiere, inventoryDrawerOperation, 1).execute());
        confirmDialog.show();
    }

    /**
     * Reads the machine state and, when both units report state 0, replaces the stored lists and
     * rebuilds every denomination view. Any other outcome goes to ErrorComunication and leaves the
     * earlier lists and views as they were.
     */
    @SuppressLint("StaticFieldLeak")
    private class RequestInventory extends AsyncTask<Void, Void, AcResStato> {

        private final AutomaticCash cash;
        private final InventoryDrawerListner inventoryDrawerListner;
        private CustomProgressDialog pd;

        public RequestInventory(CustomProgressDialog pd, InventoryDrawerListner inventoryDrawerListner) {
            this.pd = pd;
            this.cash = new AutomaticCash(configuration.getIp());
            this.inventoryDrawerListner = inventoryDrawerListner;
        }

        @Override
        protected void onPreExecute() {
            // Reuses the caller's dialog and only shows it when it is not already showing, so an
            // open dialog just gets a new title and message.
            if (pd == null) {
                pd = new CustomProgressDialog(mContext);
            }
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingInventoryDrawer);
            if (!pd.isShowing()) {
                pd.show();
            }
        }

        @Override
        protected AcResStato doInBackground(Void... args) {
            try {
                return cash.statoCassetto(cassiere.getNominativo());
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(AcResStato result) {
            if (result != null) {
                final Hopper hopper = result.getHopper();
                final Ricilatore ricilatore = result.getRicilatore();
                // The recycler is checked before the hopper, so when both report errors only the
                // recycler message is shown.
                if (ricilatore.getStato() != 0) {
                    inventoryDrawerListner.ErrorComunication("Errore nel riciclatore \n"
                            + ricilatore.getMessagioStato(), false, pd);
                    return;
                }

                if (hopper.getStato() != 0) {
                    inventoryDrawerListner.ErrorComunication("Errore nel hopper \n"
                            + hopper.getMessagioStato(), false, pd);
                    return;
                }

                AutomaticCashLogger.getInstance(mContext).writeLog(cassiere,
                        "AutomaticCash - Operazione inventario");

                // Recycler dispensable pieces followed by hopper dispensable pieces; addAll
                // appends to the list the recycler returned.
                dispensabileAC = ricilatore.getDispensabile();
                dispensabileAC.addAll(hopper.getDispensabile());
                inventoryAC = ricilatore.getStacker();
                // Every coin denomination (value under 500) gets a zero-piece stacker entry, so
                // all coins get a view even when no coin is in the stacker.
                for (IACDenomination it : IACDenomination.values()) {
                    if (it.getValue() >= 500) {
                        continue;
                    }

                    inventoryAC.add(new ACDenomination(it, 0, 0));
                }

                // Clearing the list and both layouts first stops a refresh from duplicating views,
                // and the totals call reports zeros until the loop adds the new views.
                denominationViews = new ArrayList<>();
                llMonete.removeAllViews();
                llBanconote.removeAllViews();
                updateTotaleSelezionati();

                // Subtracting values sorts highest first, so each layout lists its largest
                // denomination at the top.
                inventoryAC.sort((s1, s2) -> s2.getValue() - s1.getValue());

                final ArrayList<ItemDenominationStampa> itemFondoCassa = dbHandler.getFondoCassaCassettoAutomatico();
                double totalTeoricoB = 0d;
                double totalFondoCassaFinal = 0.0;
                int totalePezziConfermatiB = 0, totalePezziDaInserireB = 0, totalePezziSelezionatiM = 0;
                double totalConfermatoFinalB = 0, totalSelezionatoFinalM = 0, totHopp = 0;
                for (final ACDenomination temp : inventoryAC) {
                    // First dispensable entry with the same value, or null. Without a match the
                    // view gets zero dispensable pieces and the stacker entry's name.
                    final ACDenomination di = Iterables.find(dispensabileAC, it -> it.getValue() == temp.getValue(), null);

                    int mPezziDis = 0;
                    String name = temp.getName();
                    if (di != null) {
                        mPezziDis = di.getPiece();
                        name = di.getName();
                    }

                    // Float pieces stored for this value; a value not stored counts as zero.
                    final int totalFondoCassa = Iterables.find(itemFondoCassa, s -> s.equalsValue(temp.getValue()), new ItemDenominationStampa(0, 0, "")).getPezzi();
                    // Converts to currency, for example 2000 becomes 20.0. Every amount in the
                    // totals below is pieces times this value.
                    final double valueE = temp.getValue() / 100.00;
                    totalFondoCassaFinal += totalFondoCassa * valueE;
                    final VneDenominationView vneDenominationView = new VneDenominationView(mContext, temp.getIACDenomination(), temp.getPiece(), mPezziDis, name, totalFondoCassa);
                    vneDenominationView.setOnTouchListener(edtOnTouchClickListner);
                    denominationViews.add(vneDenominationView);

                    // The view was just appended, so its index is size minus one; the tag lets the
                    // popup listener find it later.
                    final int pos = denominationViews.size() - 1;
                    denominationViews.get(pos).setTag(pos);
                    // Banknotes add to the pieces still to insert, the confirmed pieces and the
                    // inventory value; coins add to the selected pieces and their own inventory
                    // value.
                    if (temp.getValue() >= 500) {
                        llBanconote.addView(denominationViews.get(pos));
                        totalePezziDaInserireB += denominationViews.get(pos).getPieceNotDispensable();
                        totalePezziConfermatiB += denominationViews.get(pos).getPieceDispensable();
                        totalConfermatoFinalB += denominationViews.get(pos).getPieceInventory() * valueE;
                    } else {
                        llMonete.addView(denominationViews.get(pos));
                        totalePezziSelezionatiM += denominationViews.get(pos).getPieceDispensable();
                        totalSelezionatoFinalM += denominationViews.get(pos).getPieceInventory() * valueE;
                    }
                    // These two sums cover both banknotes and coins: totHopp uses the
                    // non-dispensable pieces and totalTeoricoB the dispensable ones.
                    totHopp += denominationViews.get(pos).getPieceNotDispensable() * valueE;
                    totalTeoricoB += denominationViews.get(pos).getPieceDispensable() * valueE;
                }

                // The grand total is banknote inventory value plus coin inventory value plus the
                // hopper stacker total divided by 100. The float total and the dispensable total
                // go to Utils.substract for the final difference.
                inventoryDrawerListner.UpdateTotali(totalePezziDaInserireB, totalePezziConfermatiB, totalConfermatoFinalB, result.getHopper().getTotalStacker() / 100.00,
                        totalePezziSelezionatiM, totalSelezionatoFinalM, totalConfermatoFinalB + totalSelezionatoFinalM + result.getHopper().getTotalStacker() / 100.00,
                        totalFondoCassaFinal, Utils.substract(totalTeoricoB, totalFondoCassaFinal), totHopp, pd);
            } else {
                AutomaticCashLogger.getInstance(mContext).writeLog(cassiere,
                        "AutomaticCash - Inventario errore");
                inventoryDrawerListner.ErrorComunication(mContext.getString(R.string.errorResponse), false, pd);
            }
        }
    }

    /**
     * Moves focus to the hidden field and empties it, taking focus off the denomination views.
     * TYPE_NULL stops that field from taking typed text.
     */
    private void setFocus() {
        lossFocus.setText("");
        lossFocus.setInputType(InputType.TYPE_NULL);
        lossFocus.requestFocus();
    }

    /**
     * Clears the highlight on every view; used before a new popup opens and when one is dismissed.
     */
    void resetColorEditPrelievo() {
        for (VneDenominationView vneDenominationView : denominationViews) {
            vneDenominationView.resetColor();
        }
    }

    /**
     * Splits the selection at value 500 into banknote and coin piece counts and amounts, then
     * reports them if a callback is registered.
     */
    private void updateTotaleSelezionati() {
        int pezzi1 = denominationViews.stream().filter(x -> x.getiDenomination().getValue() >= 500).mapToInt(VneDenominationView::getPezziSelezionati).sum();
        double tot1 = denominationViews.stream().filter(x -> x.getiDenomination().getValue() >= 500).mapToDouble(VneDenominationView::getTotaleSelezionati).sum();

        int pezzi2 = denominationViews.stream().filter(x -> x.getiDenomination().getValue() < 500).mapToInt(VneDenominationView::getPezziSelezionati).sum();
        double tot2 = denominationViews.stream().filter(x -> x.getiDenomination().getValue() < 500).mapToDouble(VneDenominationView::getTotaleSelezionati).sum();

        if (inventoryDrawerUpdate != null)
            inventoryDrawerUpdate.UpdateDenomination(tot1, tot2, pezzi1, pezzi2, false);
    }

    /**
     * Treats the action id as a digit typed after the current count: with 1 selected, pressing 2
     * means 12 pieces.
     */
    private void updatePezziInsert(VneDenominationView denominationView, int pezziDaInserire) {
        int pezzi = denominationView.getPezziSelezionati();
        // When both the count and the digit are zero nothing changes, so a leading zero cannot be
        // typed.
        if (pezziDaInserire > 0 || pezzi > 0) {
            pezzi = Integer.parseInt(pezzi + String.valueOf(pezziDaInserire));
            // Example with 15 dispensable: 1 then 2 makes 12 and the digit is appended; 1 then 8
            // makes 18, so the count is set to 15 instead.
            if (pezzi <= denominationView.getPieceDispensable())
                denominationView.appendPezziPrelievo(pezziDaInserire);
            else
                denominationView.updatePezziPrelievo(denominationView.getPieceDispensable());
        }
        // Focus goes back to the view's own field after each digit, whether or not the count
        // changed.
        denominationView.requestFocusEdit();
    }
}
