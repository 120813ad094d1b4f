/*
 * Shows and operates a CashMatic cash machine's inventory inside a drawer-inventory tab. It asks
 * the machine over the network for its dispensable and non-dispensable pieces and builds one
 * MaticDenominationView per dispensable denomination, placing values of 500 and above in the
 * banknote column and the rest in the coin column. The user picks pieces to withdraw through a
 * calculator popup anchored on each view, and changes push recomputed selected totals to the
 * InventoryDrawerUpdate registered through AfterClickDenominatio. Withdrawal, float loading and
 * banknote transfer each run as an AsyncTask with a CashMatic instance built from the
 * configuration's IP and password, while deposits go through PagamentoCashMatic; all report
 * through InventoryDrawerOperation. StampaInventario, GetInvetory and the withdrawal task read the
 * lists and views filled by a successful AggiornaInventario, so that refresh has to run first.
 */
package it.brasabex.mobipos.fragments.cashdrawer;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.common.collect.Iterables;

import it.brasabex.cashmaticalibray.interfaces.UpdateAmountInsert;
import it.brasabex.cashmaticalibray.maticdenomination.MaticDenomination;
import it.brasabex.cashmaticalibray.protocol.CashMatic;
import it.brasabex.cashmaticalibray.protocol.ResultTransaction;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.CassettoController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.PrelievoType;
import it.brasabex.mobipos.evalue.ValigiaType;
import it.brasabex.mobipos.gui.drawer.MaticDenominationView;
import it.brasabex.mobipos.interfaces.drawer.IDrawerInventory;
import it.brasabex.mobipos.loggers.drawer.CMProtocolLogger;
import it.brasabex.mobipos.loggers.drawer.CashMaticLogger;
import it.brasabex.mobipos.models.configurazione.drawer.CashMaticConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import it.brasabex.mobipos.quickaction3d.QuickActionCalculator;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.drawers.cashmatic.PagamentoCashMatic;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class DITabCashMatic extends Fragment implements IDrawerInventory {
    private final Context mContext;
    private final CashMaticConfiguration configuration;
    private final DBHandler dbHandler;
    private LinearLayout llBanconote, llMonete;
    /**
     * Hidden EditText whose input type is set to none; setFocus moves focus here so that no
     * denomination field holds focus and the soft keyboard stays closed.
     */
    private EditText lossFocus;
    /**
     * One view per dispensable denomination, in the order RequestInventory builds them; each
     * view's tag is its index in this list, which the popup listener uses to find it. The list is
     * replaced on every successful inventory refresh.
     */
    private ArrayList<MaticDenominationView> denominationViews;
    private QuickActionCalculator quickActionInput;
    /**
     * Set by AfterClickDenominatio and may be null, in which case selected totals are computed but
     * not reported.
     */
    private InventoryDrawerUpdate inventoryDrawerUpdate;
    /**
     * Non-dispensable and dispensable pieces per denomination as last read from the machine; both
     * stay null until the first RequestInventory succeeds, and they are assigned from its
     * background thread.
     */
    private ArrayList<MaticDenomination> inventoryMatic, dispensabileMatic;
    /**
     * When the calculator popup closes, selection highlights are cleared and focus returns to the
     * hidden field.
     */
    private final QuickAction.OnDismissListener quickActionDismissListner = () -> {
        resetColorEditPrelievo();
        setFocus();
    };

    /**
     * Default Method to create the fragment
     *
     * @param mContext      Context
     * @param configuration Configuration
     */
    public DITabCashMatic(Context mContext, CashMaticConfiguration configuration) {
        // The Context serves for views, resources and loggers, and the tasks cast it to Activity
        // to post work to the UI thread, so it has to be an Activity.
        this.mContext = mContext;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.configuration = configuration;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the shared drawer-inventory layout; its level and fund labels are hidden because
        // this tab never fills them.
        View view = inflater.inflate(R.layout.fg_drawer_inventory, container, false);
        lossFocus = view.findViewById(R.id.lossFocus);
        llBanconote = view.findViewById(R.id.llSoldi1);
        llMonete = view.findViewById(R.id.llSoldi2);
        view.findViewById(R.id.txtLivelloB).setVisibility(View.GONE);
        view.findViewById(R.id.txtLivelloM).setVisibility(View.GONE);
        view.findViewById(R.id.txtFnd1).setVisibility(View.GONE);
        view.findViewById(R.id.txtFnd2).setVisibility(View.GONE);
        // Starts empty so the totals and focus helpers can iterate it before the first inventory
        // arrives; RequestInventory replaces it.
        denominationViews = new ArrayList<>();
        // A single calculator popup serves all denomination views and is re-anchored on whichever
        // view is touched.
        quickActionInput = new QuickActionCalculator(mContext);
        quickActionInput.setOnActionItemClickListener(quickActionClickListener);
        quickActionInput.setOnDismissListener(quickActionDismissListner);
        return view;
    }

    /**
     * Update selected totals and notify the listener
     */
    private void updateTotaleSelezionati() {
        // Values of 500 and above count as banknotes and those below 500 as coins, the same split
        // used to place views in the two columns. Example: selections of 3 on value 1000 and 4 on
        // value 50 report 3 banknote pieces and 4 coin pieces, and each money total is the sum of
        // the views' getTotaleSelezionati.
        double totMoneySelected = denominationViews.stream().filter(p -> p.getiDenomination().getValue() >= 500).mapToDouble(MaticDenominationView::getTotaleSelezionati).sum();
        int piecesMoneySelected = denominationViews.stream().filter(p -> p.getiDenomination().getValue() >= 500).mapToInt(MaticDenominationView::getPezziSelezionati).sum();
        int coinPiecesSelected = denominationViews.stream().filter(p -> p.getiDenomination().getValue() < 500).mapToInt(MaticDenominationView::getPezziSelezionati).sum();
        double totCoinSelected = denominationViews.stream().filter(p -> p.getiDenomination().getValue() < 500).mapToDouble(MaticDenominationView::getTotaleSelezionati).sum();
        // Nothing is reported until a listener has been registered through AfterClickDenominatio.
        if (inventoryDrawerUpdate != null)
            inventoryDrawerUpdate.UpdateDenomination(
                    totMoneySelected,//Subtitle Money Selected
                    totCoinSelected,//SubTitle Coin Selected
                    piecesMoneySelected,//Counter Money Selected
                    coinPiecesSelected,//Counter Coin Selected
                    false//Update all money or only selected
            );
    }

    /**
     * Stacker reset, case reset, case removal and case transfer belong to IDrawerInventory but
     * have no action on this machine, and their operation callbacks are not invoked.
     */
    @Override
    public void AzzeraStacker(InventoryDrawerOperation operation) {
        //DO Nothing
    }

    @Override
    public void AzzeraValigia(InventoryDrawerOperation operation) {
        //DO Nothing
    }

    @Override
    public void RemoveValigia(ValigiaType valigia) {
        //Do nothing
    }

    @Override
    public void TrasferisciValigia(InventoryDrawerOperation operation) {
        //Do nothing
    }

    @Override
    public void PredisponePrelievo(PrelievoType prelievoType) {
        // TUTTO fills every view with all of its dispensable pieces; any other type clears the
        // selections. Example: a view with 7 dispensable pieces gets 7 under TUTTO and 0
        // otherwise.
        for (MaticDenominationView denominationView : denominationViews) {
            denominationView.updatePezziPrelievo(prelievoType.equals(PrelievoType.TUTTO) ? denominationView.getPieceDispensable() : 0);
        }
        // Totals are pushed once after all views are updated rather than once per view.
        updateTotaleSelezionati();
    }

    @Override
    public void AggiornaInventario(CustomProgressDialog pd, InventoryDrawerListner inventoryDrawerListner, boolean isHardware) {
        // The isHardware flag is ignored and the inventory is always fetched from the machine; a
        // null progress dialog is accepted because RequestInventory creates one.
        new RequestInventory(pd, inventoryDrawerListner).execute();
    }

    @Override
    public void AggiornaFocus() {
        setFocus();
    }

    @Override
    public void AfterClickDenominatio(InventoryDrawerUpdate update) {
        this.inventoryDrawerUpdate = update;
    }

    @Override
    public void Prelievo(InventoryDrawerOperation operation) {
        new PrelievoRequest(operation).execute();
    }

    @Override
    public void RimuoviFondoCassa(InventoryDrawerOperation operation) {
        // Removing the float is carried out as a banknote transfer on the machine, and the amount
        // reported comes from what the machine dispensed.
        new TrasferisciBanconoteRequest(operation).execute();
    }

    @Override
    public void Versamento(String operationType, InventoryDrawerOperation inventoryDrawerOperation) {
        // Only the code VRS starts a deposit; any other operation type loads the float through
        // FondoCassaRequest.
        if (operationType.equals("VRS")) {
            // The dialog starts with zero amounts, and lines from ShowPopUpMessage are appended to
            // its message while it is open.
            ProgressCustomDialogCassetto progressCustomDialogCassetto = new ProgressCustomDialogCassetto(mContext, 0.0, 0.0, false);
            progressCustomDialogCassetto.setMessage(R.string.insertMoneyAndCloseOperation);
            //Listener
            CassettoController.PagamentoListner pagamentoListner = new CassettoController.PagamentoListner() {
                @Override
                public void CompletePagamento(double totValue, double notAssigned) {
                    // A positive collected total completes the operation; zero or less is reported
                    // as a cancellation.
                    if (progressCustomDialogCassetto != null && progressCustomDialogCassetto.isShowing())
                        progressCustomDialogCassetto.dismiss();
                    if (totValue > 0)
                        inventoryDrawerOperation.CompleteComunicatoin(totValue);
                    else
                        inventoryDrawerOperation.CancelComunication(mContext.getResources().getString(R.string.operationCancel));
                }

                @Override
                public void ErrorPagamento(String message, DialogType dialogType, boolean closeProgress) {
                    if (progressCustomDialogCassetto != null && progressCustomDialogCassetto.isShowing())
                        progressCustomDialogCassetto.dismiss();
                    inventoryDrawerOperation.ErrorComunication(message, closeProgress, null);
                }

                @Override
                public void CancelPagamento() {
                    if (progressCustomDialogCassetto != null && progressCustomDialogCassetto.isShowing())
                        progressCustomDialogCassetto.dismiss();
                    inventoryDrawerOperation.CancelComunication(mContext.getResources().getString(R.string.operationCancel));
                }

                @Override
                public void CassettoNonPronto() {
                    // Here the dialog is closed, but no result reaches the operation listener.
                    if (progressCustomDialogCassetto != null && progressCustomDialogCassetto.isShowing())
                        progressCustomDialogCassetto.dismiss();
                }

                @Override
                public void ResetCassetto(boolean motivazioneNP) {
                    //Do Nothing
                }

                @Override
                public void ShowPopUpMessage(String messagge, View.OnClickListener onClickListener) {
                    // Machine messages are appended on new lines so earlier ones stay visible.
                    if (progressCustomDialogCassetto != null && progressCustomDialogCassetto.isShowing())
                        progressCustomDialogCassetto.setMessage(progressCustomDialogCassetto.getMessage() + "\n" + messagge);
                }

                @Override
                public void RimuovereMonete() {
                    //Do Nothing For CM
                }
            };
            // The deposit is logged before the payment task starts; PagamentoCashMatic then calls
            // back into the listener above.
            CashMaticLogger.getInstance(mContext).writeLog(null, "Operazione VERSAMENTO LANCIATO");
            PagamentoCashMatic pagam = new PagamentoCashMatic(mContext, 10000.0, pagamentoListner, progressCustomDialogCassetto, true);
            pagam.execute();
        } else
            new FondoCassaRequest(inventoryDrawerOperation).execute();
    }

    @Override
    public void StampaInventario(InventoryDrawerStampa inventoryDrawerStampa) {
        // Needs both lists from a successful inventory refresh. For each dispensable denomination
        // the non-dispensable count with the same value is added: value 1000 with 4 dispensable
        // and 2 non-dispensable pieces yields a VA item of 6 pieces and a CA item of 4.
        // Denominations present only in the non-dispensable list are not included.
        ArrayList<ItemDenominationStampa> items = new ArrayList<>(), itemsCA = new ArrayList<>();
        for (MaticDenomination id : dispensabileMatic) {
            MaticDenomination idInventory = null;
            for (MaticDenomination inventario : inventoryMatic) {
                if (inventario.getValue() == id.getValue()) {
                    idInventory = inventario;
                    break;
                }
            }
            // VA marks banknotes (500 and above) and OF marks coins, matching the column split on
            // screen.
            String type = id.getValue() >= 500 ? "VA" : "OF";
            itemsCA.add(new ItemDenominationStampa(id.getValue(), id.getPiece(), "CA"));
            items.add(new ItemDenominationStampa(id.getValue(), id.getPiece() + (idInventory != null ? idInventory.getPiece() : 0), type));
        }
        //Sort Items Descending
        items.sort((o1, o2) -> Double.compare(o2.getValue(), o1.getValue()));
        // Only the combined list is sorted here; itemsCA keeps the order of dispensabileMatic,
        // which RequestInventory has already sorted from highest to lowest value.
        inventoryDrawerStampa.AfertCalucalteInventory(items, itemsCA);
    }

    @Override
    public ArrayList<ItemDenominationStampa> GetInvetory() {
        // Lists only dispensable pieces, tagged CA, in dispensabileMatic order.
        ArrayList<ItemDenominationStampa> ca = new ArrayList<>();
        for (MaticDenomination id : dispensabileMatic)
            ca.add(new ItemDenominationStampa(id.getValue(), id.getPiece(), "CA"));
        return ca;
    }

    /**
     * Clears the hidden field, blocks its input type and gives it focus, so no denomination field
     * keeps focus and the soft keyboard is not shown.
     */
    private void setFocus() {
        //Setting for hide system keyboard
        lossFocus.setText("");
        lossFocus.setInputType(InputType.TYPE_NULL);
        lossFocus.requestFocus();
    }

    /**
     * Package-private; called by the popup dismiss listener and before each popup is shown.
     */
    void resetColorEditPrelievo() {
        for (MaticDenominationView denView : denominationViews)
            denView.resetColor();
    }

    /**
     * Treats each calculator key as a digit appended to the current selection. Example: current 1
     * and key 2 form 12; if the view has only 10 dispensable pieces the selection is capped at 10,
     * otherwise 2 is appended. When both the key and the current count are 0 nothing changes, so
     * leading zeros never build up.
     */
    private void updatePezziInsert(MaticDenominationView denominationView, int count) {
        int currentCount = denominationView.getPezziSelezionati();
        if (count > 0 || currentCount > 0) {
            int newValue = Integer.parseInt(currentCount + String.valueOf(count));
            if (newValue > denominationView.getPieceDispensable())
                denominationView.updatePezziPrelievo(denominationView.getPieceDispensable());
            else
                denominationView.appendPezziPrelievo(count);
        }
        // Focus goes back to the view's field in every case, including when the digit was ignored.
        denominationView.requestFocusEdit();
    }

    /**
     * Asyntask request Inventory to CashMatic
     */
    class RequestInventory extends AsyncTask<Void, Void, Byte> {

        /**
         * Supplied by the caller or created in onPreExecute; it is handed to the listener in
         * onPostExecute rather than dismissed here.
         */
        private CustomProgressDialog pd;
        private final InventoryDrawerListner inventoryDrawerListner;
        private CashMatic cashMatic;

        /**
         * Default Method to create the Async Task
         *
         * @param pd                    CustomProgressDialog
         * @param inventoryDrawerListner InventoryDrawerListner Listener
         */
        public RequestInventory(CustomProgressDialog pd, InventoryDrawerListner inventoryDrawerListner) {
            this.pd = pd;
            this.inventoryDrawerListner = inventoryDrawerListner;
        }

        @Override
        protected void onPreExecute() {
            //Setting and show Progress
            if (pd == null)
                pd = new CustomProgressDialog(mContext);
            // Title and message are reset even on a dialog supplied by the caller, and show is
            // skipped when it is already visible.
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingInventoryDrawer);
            if (!pd.isShowing())
                pd.show();
            //Create Instance CashMatic
            cashMatic = new CashMatic(configuration.getIp(), configuration.getPassword(), CMProtocolLogger.getInstance(mContext));
        }

        /**
         * Both inventory calls run on the worker thread, the non-dispensable list first. Any
         * exception from either is logged and becomes -14, while -16 is the value onPostExecute
         * checks for success.
         */
        @Override
        protected Byte doInBackground(Void... voids) {
            try {
                //Request inventory
                inventoryMatic = cashMatic.inventarioNotDispensabile().getMaticDenominations();
                dispensabileMatic = cashMatic.inventarioDispensabile().getMaticDenominations();
                //Return result
                return (byte) -16;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                //Error to return
                return (byte) -14;
            }
        }

        @Override
        protected void onPostExecute(Byte res) {
            // Any code other than -16 is reported as a response error, and the views from the
            // previous refresh stay in place.
            if (res == -16) {
                CashMaticLogger.getInstance(mContext).writeLog(null, "EFFETTUATA RICHIESTA INVENARIO - SUCCESS");
                // The old list and both columns are cleared before rebuilding, and totals are
                // pushed once with the empty list so the summary drops stale selections.
                denominationViews = new ArrayList<>();
                llMonete.removeAllViews();
                llBanconote.removeAllViews();
                updateTotaleSelezionati();
                //Calculation Inventory Element
                int pezziDispT = 0, pezziDisp = 0, pezziNonDispT = 0, pezziNonDisp = 0;
                double totMonete, totBanconote, totNonDispensabile;
                totMonete = totBanconote = totNonDispensabile = 0;

                /*
                 * Sort Items ordeing by value
                 */
                dispensabileMatic.sort((o1, o2) -> o2.getValue() - o1.getValue());
                // dispensabileMatic has just been sorted in place from highest to lowest value
                // (the comparator subtracts the first value from the second), so views appear in
                // descending order.
                for (MaticDenomination id : dispensabileMatic) {
                    MaticDenominationView denominationView;
                    // Iterables.find returns null when the machine reports no non-dispensable
                    // entry for this value, and the view then gets 0 such pieces.
                    MaticDenomination dn = Iterables.find(inventoryMatic, p -> p.getValue() == id.getValue(), null);
                    denominationView = new MaticDenominationView(mContext, id.getiMaticDenomination(), dn != null ? dn.getPiece() : 0, id.getPiece());
                    denominationView.setOnTouchListener(edtOnTouchClickListner);
                    // Values are divided by 100.0 to get each piece's amount: 5 pieces of value
                    // 500 add 25.0 to the banknote total.
                    if (id.getValue() >= 500) {
                        llBanconote.addView(denominationView);
                        pezziNonDispT += denominationView.getPieceNotDispensable();
                        pezziDispT += denominationView.getPieceDispensable();
                        totBanconote += denominationView.getPieceInventory() * (denominationView.getiDenomination().getValue() / 100.0);
                    } else {
                        llMonete.addView(denominationView);
                        pezziNonDisp += denominationView.getPieceNotDispensable();
                        pezziDisp += denominationView.getPieceDispensable();
                        totMonete += denominationView.getPieceInventory() * (denominationView.getiDenomination().getValue() / 100.0);
                    }
                    // The non-dispensable total covers both columns.
                    totNonDispensabile += denominationView.getPieceNotDispensable() * (denominationView.getiDenomination().getValue() / 100.0);
                    // The tag is the index the view will take in denominationViews, so it is read
                    // before add.
                    denominationView.setTag(denominationViews.size());
                    denominationViews.add(denominationView);
                }
                // The two 0D arguments are passed as zero, and pd goes along so the listener can
                // close it.
                inventoryDrawerListner.UpdateTotali(pezziNonDispT, pezziDispT, totBanconote, pezziNonDisp, pezziDisp, totMonete, totMonete + totBanconote, 0D, 0D, totNonDispensabile, pd);
            } else {
                CashMaticLogger.getInstance(mContext).writeLog(null, "EFFETTUATA RICHIESTA INVENTARIO - ERRORE");
                inventoryDrawerListner.ErrorComunication(mContext.getResources().getString(R.string.responseError), false, pd);
            }
        }
    }

    /**
     * Task for dispensing the selected denominations
     */
    class PrelievoRequest extends AsyncTask<Void, Double, ResultTransaction> {

        private CustomProgressDialog pd;
        /**
         * Filled in doInBackground from the views that have a selection; when nothing is selected
         * it stays empty and the task returns null.
         */
        private final ArrayList<MaticDenomination> denominationPrelievo;
        private final InventoryDrawerOperation inventoryDrawerOperation;
        /**
         * Sum of the selected totals; it is also the amount reported on success, rather than a
         * figure read back from the machine.
         */
        private double totPrelievo = 0;
        private CashMatic cashMatic;

        public PrelievoRequest(InventoryDrawerOperation inventoryDrawerOperation) {
            this.inventoryDrawerOperation = inventoryDrawerOperation;
            this.denominationPrelievo = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.dispensingCoinBanknote);
            pd.setMessage(R.string.calculateCoinBanknote);
            pd.show();
            cashMatic = new CashMatic(configuration.getIp(), configuration.getPassword(), CMProtocolLogger.getInstance(mContext));
        }

        @Override
        protected ResultTransaction doInBackground(Void... voids) {
            try {
                // Selections are read from the views when the worker runs, not when the task was
                // created.
                for (MaticDenominationView denView : denominationViews) {
                    if (denView.getPezziSelezionati() > 0) {
                        denominationPrelievo.add(new MaticDenomination(denView.getiDenomination(), denView.getPezziSelezionati()));
                        totPrelievo += denView.getTotaleSelezionati();
                    }
                }
                // With an empty selection no command is sent and null is returned, which
                // onPostExecute reports as errorReadResponse.
                if (!denominationPrelievo.isEmpty()) {
                    // The total is published first so the dialog shows the amount being dispensed
                    // while the machine works.
                    publishProgress(totPrelievo);
                    return cashMatic.prelievoInventario(denominationPrelievo);
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            // Formats the total with Utils.decimalFormat and the currency symbol into the
            // dispensingTotal string.
            pd.setMessage(mContext.getResources().getString(R.string.dispensingTotal, Utils.decimalFormat(values[0]), DigitUtils.currencySymbol()));
        }

        @Override
        protected void onPostExecute(ResultTransaction result) {
            // Every selection is cleared and every highlight reset whatever the outcome, so after
            // a failed withdrawal the pieces have to be chosen again.
            for (MaticDenominationView denView : denominationViews) {
                denView.resetColor();
                denView.updatePezziPrelievo(0);
            }
            updateTotaleSelezionati();
            if (pd != null && pd.isShowing())
                pd.dismiss();
            //OPERAZIONE
            if (result != null) {
                // Errors -85 and -84 are checked before the result code and mapped to the banknote
                // and coin drawer messages respectively.
                if (result.getError() == -85 || result.getError() == -84)
                    inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.errorMachineDrawer, result.getError() == -85 ? "Cassetto banconote in errore!" : "Cassetto monete in errore"), false, null);
                else
                    switch (result.getResult()) {
                        // -16 completes with the locally summed totPrelievo.
                        case -16:
                            inventoryDrawerOperation.CompleteComunicatoin(totPrelievo);
                            break;
                        case -14:
                            inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.generic_error), false, null);
                            break;
                        case -13:
                            inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.errorCheckSendParameter), false, null);
                            break;
                        case -12:
                            inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.errorSendManyData), false, null);
                            break;
                        case -11:
                            // Only this branch passes true as the second argument; every other
                            // branch passes false.
                            inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.errorCantUserCommand), true, null);
                            break;
                        case -9:
                            inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.errorReadCodMessage), false, null);
                            break;
                        default:
                            // Codes without a dedicated string are turned into text by
                            // ResultTransaction.traduceMessage.
                            inventoryDrawerOperation.ErrorComunication(ResultTransaction.traduceMessage(result.getResult()), false, null);
                            break;
                    }
            } else
                inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.errorReadResponse), false, null);
            // Focus returns to the hidden field after every outcome.
            setFocus();
        }
    }

    /**
     * Task to Request Trasferisci Banconote
     */
    class TrasferisciBanconoteRequest extends AsyncTask<Void, Void, ResultTransaction> {
        private final InventoryDrawerOperation inventoryDrawerTrasnferValigia;
        private final CashMatic cashMatic;
        private CustomProgressDialog pdc;

        /**
         * Default Method to create the banknote transfer task
         *
         * @param inventoryDrawerTrasnferValigia InventoryDrawerOperation Listner
         */
        public TrasferisciBanconoteRequest(InventoryDrawerOperation inventoryDrawerTrasnferValigia) {
            this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;
            // The CashMatic instance is built in the constructor, on the thread that creates the
            // task, not in onPreExecute.
            cashMatic = new CashMatic(configuration.getIp(), configuration.getPassword(), CMProtocolLogger.getInstance(mContext));
        }

        @Override
        protected void onPreExecute() {
            pdc = new CustomProgressDialog(mContext);
            pdc.setTitle(R.string.transferBankonte);
            pdc.setMessage(R.string.loadingRequest);
            pdc.show();
        }

        @Override
        protected void onPostExecute(ResultTransaction res) {
            if (pdc != null && pdc.isShowing()) pdc.dismiss();
            if (res != null) {
                CashMaticLogger.getInstance(mContext).writeLog(null, "Operazione Fondo cassa - RESULT : " + ResultTransaction.traduceMessage(res.getResult()));
                // Success reports getAmountDispense, the dispensed amount, whereas the float load
                // reports getAmount.
                if (res.getResult() == -16)
                    inventoryDrawerTrasnferValigia.CompleteComunicatoin(res.getAmountDispense());
                else
                    inventoryDrawerTrasnferValigia.ErrorComunication(ResultTransaction.traduceMessage(res.getResult()), false, null);
            } else {
                CashMaticLogger.getInstance(mContext).writeLog(null, "Operazione Fondo cassa - RESULT : NULL");
                inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getResources().getString(R.string.errorReadResponse), false, null);
            }
        }

        @Override
        protected ResultTransaction doInBackground(Void... voids) {
            try {
                // trasferisciBanconote runs on the worker thread with false as its first argument;
                // its startOperarition callback switches to the UI thread to change the dialog
                // text, which needs mContext to be an Activity.
                return cashMatic.trasferisciBanconote(false, new UpdateAmountInsert() {
                    @Override
                    public void startOperarition() {
                        ((Activity) mContext).runOnUiThread(() -> pdc.setMessage(R.string.loadingOperation));
                    }

                    @Override
                    public void updateStatusAmount(double insertAmount) {
                        //Do Nothing
                    }
                });
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            // An exception is logged and turned into null, which onPostExecute reports as
            // errorReadResponse.
            return null;
        }
    }

    /**
     * Fondo Cassa asynctask request
     */
    class FondoCassaRequest extends AsyncTask<Void, Void, ResultTransaction> {

        private final InventoryDrawerOperation inventoryDrawerTrasnferValigia;
        private final CashMatic cashMatic;
        /**
         * Kept in a field so the start callback can add the stop button to it and
         * TerminateFondoCassaRequest can reuse it.
         */
        private ProgressCustomDialogCassetto pdc;

        /**
         * Default Method to create the Fondo Cassa task
         *
         * @param inventoryDrawerOperation InventoryDrawerOperation Drawer operation
         */
        public FondoCassaRequest(InventoryDrawerOperation inventoryDrawerOperation) {
            this.inventoryDrawerTrasnferValigia = inventoryDrawerOperation;
            cashMatic = new CashMatic(configuration.getIp(), configuration.getPassword(), CMProtocolLogger.getInstance(mContext));
        }

        @Override
        protected void onPreExecute() {
            pdc = new ProgressCustomDialogCassetto(mContext);
            pdc.setTitle(R.string.insertBankCoin);
            pdc.setMessage(R.string.loadingRequest);
            pdc.show();
        }

        @Override
        protected void onPostExecute(final ResultTransaction res) {
            if (pdc != null && pdc.isShowing())
                pdc.dismiss();
            if (res != null) {
                // On success the inserted amount from getAmount is reported; in both branches the
                // log line is written after the listener call.
                if (res.getResult() == -16)
                    inventoryDrawerTrasnferValigia.CompleteComunicatoin(res.getAmount());
                else
                    inventoryDrawerTrasnferValigia.ErrorComunication(ResultTransaction.traduceMessage(res.getResult()), false, null);
                CashMaticLogger.getInstance(mContext).writeLog(null, "Operazione Fondo cassa - RESULT : " + ResultTransaction.traduceMessage(res.getResult()));
            } else {
                inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getResources().getString(R.string.errorReadResponse), false, null);
                CashMaticLogger.getInstance(mContext).writeLog(null, "Operazione Fondo cassa - RESULT : null ");
            }
        }

        @Override
        protected ResultTransaction doInBackground(Void... voids) {
            try {
                // fondoCassa keeps this worker busy until the operation ends; when it signals the
                // start, the UI thread adds a stop button and the insert-money prompt.
                return cashMatic.fondoCassa(new UpdateAmountInsert() {
                    @Override
                    public void startOperarition() {
                        ((Activity) mContext).runOnUiThread(() -> {
                            // The stop task shares this CashMatic instance and runs on
                            // THREAD_POOL_EXECUTOR because plain execute uses AsyncTask's serial
                            // executor, where it would wait behind this still-running task.
                            pdc.setBtOperation1(mContext.getString(R.string.drawerStopOperation), v -> new TerminateFondoCassaRequest(pdc, cashMatic, inventoryDrawerTrasnferValigia).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
                            pdc.setMessage(R.string.insertMoneyAndCloseOperation);
                        });
                    }

                    @Override
                    public void updateStatusAmount(double insertAmount) {
                        //Do Nothing
                    }
                });
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            // Any exception yields null, which onPostExecute reports as errorReadResponse.
            return null;
        }
    }

    /**
     * Finish the Fondo Cassa operation on the drawer
     */
    class TerminateFondoCassaRequest extends AsyncTask<Void, Void, Byte> {
        private final InventoryDrawerOperation inventoryDrawerTrasnferValigia;
        private final CashMatic cashMatic;
        private ProgressCustomDialogCassetto pdc;

        /**
         * Default Method to create the finish task
         *
         * @param pdc ProgressCustomDialogCassetto Progress
         */
        public TerminateFondoCassaRequest(ProgressCustomDialogCassetto pdc, CashMatic cashMatic, InventoryDrawerOperation inventoryDrawerTrasnferValigia) {
            // Receives the dialog and CashMatic of the running FondoCassaRequest, so the finish
            // command goes through the same instance.
            this.pdc = pdc;
            this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;
            this.cashMatic = cashMatic;
        }

        @Override
        protected void onPreExecute() {
            // A new dialog is made only when none was passed; title and message are reset either
            // way.
            if (pdc == null)
                pdc = new ProgressCustomDialogCassetto(mContext);
            pdc.setTitle(R.string.insertBankCoin);
            pdc.setMessage(R.string.loadingRequest);
            if (pdc != null && !pdc.isShowing())
                pdc.show();
        }

        @Override
        protected void onPostExecute(Byte res) {
            //Se risposta diversa da success
            if (res != -16) {
                // Only a failure is handled here: the error is reported and the stop button is
                // enabled again so the user can retry. On success this task does nothing, and the
                // dialog is left to FondoCassaRequest's onPostExecute.
                CashMaticLogger.getInstance(mContext).writeLog(null, "Operazione Fondo Cassa : Errore durante l'annullamento dell'operazione");
                inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getResources().getString(R.string.errorOnCompleteOperation), false, null);
                pdc.setBtOperation1Enable(true);
            }
        }

        @Override
        protected Byte doInBackground(Void... voids) {
            try {
                // Exceptions are logged and mapped to -14 so onPostExecute takes the failure
                // branch.
                return cashMatic.finishFondoCassa();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return (byte) -14;
            }
        }
    }

    /**
     * Inner Listener
     */
    QuickAction.OnActionItemClickListener quickActionClickListener = new QuickAction.OnActionItemClickListener() {
        // Finds the touched view through the popup anchor's tag, the index set in
        // RequestInventory. Action 12 closes the popup and clears the highlight when a selection
        // exists, action 13 zeroes the selection, and any other id is treated as a digit key for
        // updatePezziInsert.
        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {
            MaticDenominationView denominationView = denominationViews.get((Integer) source.getAnchorView().getTag());
            int currentOperation = denominationView.getPezziSelezionati();
            // Focus moves before the action is applied; for digit keys updatePezziInsert then
            // focuses the view's own field again.
            setFocus();
            switch (actionId) {
                case 12:
                    source.dismiss();
                    if (currentOperation > 0)
                        denominationView.resetColor();
                    break;
                case 13:
                    denominationView.updatePezziPrelievo(0);
                    denominationView.resetColor();
                    break;
                default:
                    updatePezziInsert(denominationView, actionId);
                    break;
            }
            // Totals are reported after every action, including a plain dismissal.
            updateTotaleSelezionati();
        }
    };

    /**
     * Inner OnTouch Listner*
     */
    private final View.OnTouchListener edtOnTouchClickListner = (view, motionEvent) -> {
        // Runs on each touch of a denomination view: it refreshes totals, clears highlights, hides
        // the keyboard and anchors the shared popup on the touched view. Returning false leaves
        // the event unconsumed, so the view still receives it.
        updateTotaleSelezionati();
        resetColorEditPrelievo();
        setFocus();
        quickActionInput.show(view);
        return false;
    };
}
