/*
 * Shows a cash-drawer inventory tab and drives a cash device's operations through the PagAmico
 * library. An inventory request asks the device for its status and rebuilds one
 * AmicoDenominationView per denomination, placing each in a banknote row or a coin row, and it
 * stores the status in result, which StampaInventario reads later. The operator sets piece counts
 * through a calculator popup anchored to each row. Withdrawal and transfer tasks read those
 * selections and then clear them. Each device call runs in its own AsyncTask that opens a PagAmico
 * connection, shows a progress dialog and reports success or an error to a listener supplied by
 * the caller.
 */
package it.brasabex.mobipos.fragments.cashdrawer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.common.collect.Iterables;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.evalue.PrelievoType;
import it.brasabex.mobipos.evalue.ValigiaType;
import it.brasabex.mobipos.gui.drawer.AmicoDenominationView;
import it.brasabex.mobipos.interfaces.drawer.IDrawerInventory;
import it.brasabex.mobipos.loggers.drawer.PagaAmicoLogger;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import it.brasabex.mobipos.models.configurazione.drawer.PagamicoConfiguration;
import it.brasabex.mobipos.quickaction3d.QuickActionCalculator;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.pagaamicolibrary.amicodenomination.AmicoDenomination;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultAbstract;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultGeneric;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultPrelievo;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultSituazione;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultVersamento;
import it.brasabex.pagaamicolibrary.protocol.PagAmico;
import it.brasabex.pagaamicolibrary.protocol.TraduceError;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Implements IDrawerInventory so the hosting screen drives every operation through one interface;
 * StampaInventario needs AggiornaInventario to have received a status first, because it reads
 * result.
 */
public class DITabPagAmico extends Fragment implements IDrawerInventory {

    /**
     * Taken in the constructor rather than from the fragment, and used by every task for dialogs,
     * strings and the logger.
     */
    private final Context mContext;

    /**
     * Supplies the device address and port for each PagAmico connection, and the password sent
     * with withdrawals, transfers and resets.
     */
    private final PagamicoConfiguration configuration;
    /**
     * Rows in display order; each row's tag equals its index here, which is how the calculator
     * popup finds the row it was opened on. The list is replaced wholesale on every successful
     * inventory refresh.
     */
    private ArrayList<AmicoDenominationView> denominationViews;
    private LinearLayout llBanconote;
    private LinearLayout llMonete;
    /**
     * Hidden field that takes focus away from the denomination rows, so no row keeps the cursor
     * after a popup closes or an operation ends.
     */
    private EditText lossFocus;
    /**
     * Receives the running totals of selected pieces; it stays null until AfterClickDenominatio is
     * called, and until then updateTotaleSelezionati reports nothing.
     */
    private InventoryDrawerUpdate inventoryDrawerUpdate;
    /**
     * Set from any non-null status answer, whatever its result code, and read by StampaInventario;
     * null until the first such answer.
     */
    private PagAmicoResultSituazione result;

    private QuickActionCalculator quickActionInput;
    /**
     * When the calculator popup closes, all highlights are cleared and focus is parked on the
     * hidden field.
     */
    private final QuickAction.OnDismissListener quickActionDismissListner = () -> {
        resetColorEditPrelievo();
        setFocus();
    };

    /**
     * Routes calculator keys to the row the popup is anchored on, found by casting the anchor
     * view's tag to an index.
     */
    private final QuickAction.OnActionItemClickListener quickActionClickListener = new QuickAction.OnActionItemClickListener() {
        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {
            AmicoDenominationView view = denominationViews.get((int) source.getAnchorView().getTag());
            // Read before the switch so the close branch knows whether the row had a selection
            // before this key.
            int pezzi = view.getPezziSelezionati();
            setFocus();
            switch (actionId) {
                // Action id 13 clears the row's selection and its highlight.
                case 13:
                    view.updatePezziPrelievo(0);
                    view.resetColor();
                    break;
                // Action id 12 closes the popup and drops the highlight only when the row already
                // had pieces selected.
                case 12:
                    source.dismiss();
                    if (pezzi > 0) {
                        view.resetColor();
                    }
                    break;
                // Any other action id is passed on as the digit to append to the row's count.
                default:
                    updatePezziInsert(view, actionId);
                    break;
            }
            // Runs after every key so the host's totals follow each keystroke.
            updateTotaleSelezionati();
        }
    };

    /**
     * Touching a row refreshes the totals, clears earlier highlights and opens the calculator
     * anchored on that row; returning false leaves the touch unconsumed, so the view still handles
     * it.
     */
    private final View.OnTouchListener edtOnTouchClickListner = (v, event) -> {
        updateTotaleSelezionati();
        resetColorEditPrelievo();
        setFocus();
        quickActionInput.show(v);
        return false;
    };

    /**
     * Both values come from the caller at construction; nothing here reads them back from fragment
     * arguments or saved state.
     */
    public DITabPagAmico(@NonNull Context mContext, PagamicoConfiguration configuration) {
        this.mContext = mContext;
        this.configuration = configuration;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared drawer inventory layout is reused, and its level and fund texts are hidden
        // below because this tab does not fill them.
        View v = inflater.inflate(R.layout.fg_drawer_inventory, container, false);

        lossFocus = v.findViewById(R.id.lossFocus);
        llBanconote = v.findViewById(R.id.llSoldi1);
        llMonete = v.findViewById(R.id.llSoldi2);

        v.findViewById(R.id.txtLivelloB).setVisibility(View.GONE);
        v.findViewById(R.id.txtLivelloM).setVisibility(View.GONE);
        v.findViewById(R.id.txtFnd1).setVisibility(View.GONE);
        v.findViewById(R.id.txtFnd2).setVisibility(View.GONE);

        // Starts empty; rows are added only when RequestInvetoryDrawer succeeds, so an operation
        // started before that finds no selections.
        denominationViews = new ArrayList<>();
        // The calculator has to exist before any row is touched, because the touch listener shows
        // it.
        quickActionInput = new QuickActionCalculator(mContext);
        quickActionInput.setOnActionItemClickListener(quickActionClickListener);
        quickActionInput.setOnDismissListener(quickActionDismissListner);
        return v;
    }

    private void updateTotaleSelezionati() {
        // Splits rows at a denomination value of 500, the same split used for the layouts and
        // withdrawals: 500 and above count as banknotes, lower values as coins. Pieces and amounts
        // are summed per group; for example, a 1000 row with 2 pieces selected and a 200 row with
        // 5 give 2 banknote pieces and 5 coin pieces.
        int pezzaPrelevatiB = denominationViews.stream().filter(x -> x.getiDenomination().getValue() >= 500).mapToInt(AmicoDenominationView::getPezziSelezionati).sum();
        double totalPrelevatiB = denominationViews.stream().filter(x -> x.getiDenomination().getValue() >= 500).mapToDouble(AmicoDenominationView::getTotaleSelezionati).sum();
        int pezziPrelevatiM = denominationViews.stream().filter(x -> x.getiDenomination().getValue() < 500).mapToInt(AmicoDenominationView::getPezziSelezionati).sum();
        double totalPrelevatiM = denominationViews.stream().filter(x -> x.getiDenomination().getValue() < 500).mapToDouble(AmicoDenominationView::getTotaleSelezionati).sum();
        // Totals are dropped while no listener is registered.
        if (inventoryDrawerUpdate != null)
            inventoryDrawerUpdate.UpdateDenomination(totalPrelevatiB, totalPrelevatiM, pezzaPrelevatiB, pezziPrelevatiM, false);
    }

    @Override
    public void PredisponePrelievo(PrelievoType type) {
        for (AmicoDenominationView view : denominationViews)
            view.updatePezziPrelievo(type.equals(PrelievoType.TUTTO) ? view.getPieceDispensable() : 0);
        updateTotaleSelezionati();
    }

    @Override
    public void AggiornaInventario(CustomProgressDialog pDialog, InventoryDrawerListner inventoryDrawerListner, boolean stampaInventario) {
        new RequestInvetoryDrawer(pDialog, inventoryDrawerListner).execute();
    }

    @Override
    public void AggiornaFocus() {
        setFocus();
    }

    @Override
    public void AfterClickDenominatio(InventoryDrawerUpdate inventoryDrawerUpdate) {
        this.inventoryDrawerUpdate = inventoryDrawerUpdate;
    }

    @Override
    public void TrasferisciValigia(InventoryDrawerOperation trasnferValigia) {
        // The selected banknotes are read when the task runs, not when this method is called.
        new TrasferisciRequest(trasnferValigia).execute();
    }

    @Override
    public void Prelievo(InventoryDrawerOperation trasnferValigia) {
        // The selection is read by the background task when it runs, and it is cleared once the
        // device has answered.
        new PrelievoRequest(trasnferValigia).execute();
    }

    @Override
    public void AzzeraStacker(InventoryDrawerOperation trasnferValigia) {
        new AzzeraBanconoteStacker(trasnferValigia).execute();
    }

    @Override
    public void AzzeraValigia(InventoryDrawerOperation trasnferValigia) {
        new AzzeraValigiaRequest(trasnferValigia).execute();
    }

    @Override
    public void RimuoviFondoCassa(InventoryDrawerOperation trasnferValigia) {
        new PredisponiFondoCassa(trasnferValigia).execute();
    }

    @Override
    public void Versamento(String operation, InventoryDrawerOperation inventoryDrawerOperation) {
        ConfirmDialog cd;
        if (operation.equals("VRS")) {
            cd = new ConfirmDialog(mContext, R.string.versamento, R.string.typeOfMoneyOperation);
            cd.setNegativeButton(R.string.banknote, view -> new OperationInsertWorker(inventoryDrawerOperation, "RB").execute(), R.drawable.accent_button_selector);
            cd.setCancelButton(R.string.coins, view -> new OperationInsertWorker(inventoryDrawerOperation, "RM").execute(), R.drawable.accent_button_selector);
        } else {
            cd = new ConfirmDialog(mContext, R.string.fondoCassa, R.string.typeOfMoneyOperation);
            cd.setNegativeButton(R.string.banknote, view -> new OperationInsertWorker(inventoryDrawerOperation, "R2").execute(), R.drawable.accent_button_selector);
            cd.setCancelButton(R.string.coins, view -> new OperationInsertWorker(inventoryDrawerOperation, "R3").execute(), R.drawable.accent_button_selector);
        }
        // The positive button is the one labelled cancel; it ends the flow through
        // CancelComunication without contacting the device.
        cd.setPositiveButton(R.string.cancel, view -> inventoryDrawerOperation.CancelComunication(mContext.getString(R.string.operationCancel)), R.drawable.secondary_button_selector);
        cd.show();
    }

    @Override
    public void StampaInventario(InventoryDrawerStampa inventoryDrawerStampa) {
        // Needs result from an earlier inventory request; while result is null the loop below
        // throws a NullPointerException.
        ArrayList<ItemDenominationStampa> valigia = new ArrayList<>();
        ArrayList<ItemDenominationStampa> cassa = new ArrayList<>();

        // Each non-dispensable entry is paired with the dispensable entry of the same value. The
        // bag line gets both counts added, while the drawer line gets only the dispensable count:
        // a 1000 entry with 4 non-dispensable and 6 dispensable pieces yields a drawer item (1000,
        // 6, "CA") and a bag item (1000, 10, "VA"). Only values present in the non-dispensable
        // list appear in either list.
        for (AmicoDenomination nonDispensbili : result.getNonDispensabili()) {
            AmicoDenomination dispensabili = null;
            for (AmicoDenomination dispensabile : result.getDispensabili()) {
                if (dispensabile.getDenomination().getValue() == nonDispensbili.getDenomination().getValue()) {
                    dispensabili = dispensabile;
                    break;
                }
            }

            String valigiaAndCassa;
            // The bag code follows the 500 split: lower values get "OF", the others "VA".
            if (nonDispensbili.getValue() < 500) {
                valigiaAndCassa = "OF";
            } else {
                valigiaAndCassa = "VA";
            }

            int pezziValigia = nonDispensbili.getPiece();

            if (dispensabili != null) {
                cassa.add(new ItemDenominationStampa(dispensabili.getValue(), dispensabili.getPiece(), "CA"));
                pezziValigia += dispensabili.getPiece();
            }

            valigia.add(new ItemDenominationStampa(nonDispensbili.getValue(), pezziValigia, valigiaAndCassa));

        }

        // Bag items are sorted by value, highest first; drawer items keep the order of the
        // non-dispensable list.
        valigia.sort((selection1, selection2) -> Double.compare(selection2.getValue(), selection1.getValue()));

        inventoryDrawerStampa.AfertCalucalteInventory(
                valigia,
                cassa
        );
    }

    @Override
    public ArrayList<ItemDenominationStampa> GetInvetory() {
        ArrayList<ItemDenominationStampa> selections = new ArrayList<>();
        for (AmicoDenominationView v : denominationViews) {
            if (v.getPieceDispensable() > 0)
                selections.add(new ItemDenominationStampa(v.getiDenomination().getValue(), v.getPieceDispensable(), "CA"));
        }
        return selections;
    }

    @Override
    public void RemoveValigia(ValigiaType valigiaType) {

    }

    /**
     * Clearing the text and turning off input before requesting focus stops the keyboard from
     * appearing while the hidden field holds focus.
     */
    private void setFocus() {
        lossFocus.setText("");
        lossFocus.setInputType(InputType.TYPE_NULL); //disable soft input
        lossFocus.requestFocus();
    }

    void resetColorEditPrelievo() {
        for (AmicoDenominationView v : denominationViews) {
            v.resetColor();
        }
    }

    /**
     * Builds the new count by writing the digit after the current count: with 3 selected, digit 5
     * gives 35. If that exceeds the dispensable pieces, say 20, the count is capped at 20;
     * otherwise the digit is appended. A zero typed while nothing is selected is ignored, so
     * counts never start with 0.
     */
    private void updatePezziInsert(@NonNull AmicoDenominationView v, int pezzi) {
        int selected = v.getPezziSelezionati();
        if (pezzi > 0 || selected > 0) {
            int numString = Integer.parseInt(selected + String.valueOf(pezzi));
            if (numString > v.getPieceDispensable())
                v.updatePezziPrelievo(v.getPieceDispensable());
            else {
                v.appendPezziPrelievo(pezzi);
            }
        }
        // Focus returns to the row's edit field so the next key continues the same entry.
        v.requestFocusEdit();
    }

    /**
     * Reads the device status and, on result 0, rebuilds every row and sends the totals to the
     * listener.
     */
    private class RequestInvetoryDrawer extends AsyncTask<Void, Void, PagAmicoResultAbstract> {

        private CustomProgressDialog pd;
        private final InventoryDrawerListner inventoryDrawerListner;
        private final PagAmico cash;

        public RequestInvetoryDrawer(CustomProgressDialog pd, InventoryDrawerListner inventoryDrawerListner) {
            this.pd = pd;
            this.inventoryDrawerListner = inventoryDrawerListner;
            // Each task opens its own PagAmico instance with the configured address, port and
            // logger.
            cash = new PagAmico(DITabPagAmico.this.configuration.getIp(), DITabPagAmico.this.configuration.getPorta(), PagaAmicoLogger.getInstance(DITabPagAmico.this.mContext));
        }

        @Override
        protected void onPreExecute() {
            // A dialog passed in by the caller is reused and shown only if it is not already
            // showing; otherwise a new one is created.
            if (pd == null)
                pd = new CustomProgressDialog(mContext);
            pd.setTitle(mContext.getResources().getString(R.string.waiting));
            pd.setMessage(R.string.loadingInventoryDrawer);
            if (!pd.isShowing()) {
                pd.show();
            }
        }

        @Override
        protected PagAmicoResultAbstract doInBackground(Void... response) {
            try {
                // Any exception closes the connection and yields null, which onPostExecute reports
                // as a response error.
                return cash.controllatoStato();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                cash.disconnect();
                return null;
            }
        }

        @Override
        protected void onPostExecute(PagAmicoResultAbstract esito) {

            if (esito == null) {
                PagaAmicoLogger.getInstance(mContext).writeLog(null, "Paga Amico RESPONSE : null");
                // The caller's dialog is passed back with the error so the listener can close it.
                inventoryDrawerListner.ErrorComunication(mContext.getString(R.string.responseError), false, pd);
                return;
            }

            // controllatoStato's answer is treated as a status result, and it is stored before its
            // result code is checked.
            result = (PagAmicoResultSituazione) esito;

            PagaAmicoLogger.getInstance(mContext).writeLog(null, "Paga Amico RESPONSE : " + result.getFullResponse());
            switch (result.getResult()) {
                case 0:

                    // Replacing the list and clearing both layouts stops rows from being
                    // duplicated when the inventory is reloaded. The totals call that follows
                    // reports zeros to the host, because the new list is still empty.
                    denominationViews = new ArrayList<>();
                    llMonete.removeAllViews();
                    llBanconote.removeAllViews();

                    updateTotaleSelezionati();

                    // Non-dispensable entries are sorted by value, highest first, so rows appear
                    // in descending order in both layouts.
                    result.getNonDispensabili().sort((o1, o2) -> o2.getValue() - o1.getValue());

                    int pezziB = 0, pezziBDisp = 0, pezziMDisp = 0, pezziM = 0;
                    double valigiaB = 0, valigiaM = 0, totalNonDisp = 0;

                    for (AmicoDenomination denomination : result.getNonDispensabili()) {
                        // The dispensable entry with the same value supplies the row's drawer
                        // count and its stacker. The stacker is copied onto the denomination so
                        // that banknote withdrawals can send it back. With no match the row shows
                        // zero drawer pieces.
                        AmicoDenomination dispensabile = Iterables.find(result.getDispensabili(), d -> d.getValue() == denomination.getValue(), null);
                        int pezziCassa = 0;
                        if (dispensabile != null) {
                            pezziCassa = dispensabile.getPiece();
                            denomination.setStacker(dispensabile.getStacker());
                        }
                        // The row receives the non-dispensable count and the drawer count as
                        // separate values.
                        AmicoDenominationView view = new AmicoDenominationView(mContext, denomination, denomination.getPiece(), pezziCassa);
                        view.setOnTouchListener(edtOnTouchClickListner);
                        denominationViews.add(view);
                        // The tag equals the row's index in denominationViews; the calculator
                        // listener relies on this to find the row for its anchor.
                        int index = denominationViews.size() - 1;
                        denominationViews.get(index).setTag(index);
                        if (denomination.getValue() >= 500) {
                            llBanconote.addView(denominationViews.get(index));
                            pezziB += denominationViews.get(index).getPieceNotDispensable();
                            pezziBDisp += denominationViews.get(index).getPieceDispensable();
                            // Values are divided by 100 to get amounts: a row of value 2000 with 3
                            // inventory pieces adds 60.0 to the banknote bag total.
                            valigiaB += denominationViews.get(index).getPieceInventory() * (denominationViews.get(index).getiDenomination().getValue() / 100.0);
                        } else {
                            llMonete.addView(denominationViews.get(index));
                            pezziM += denominationViews.get(index).getPieceNotDispensable();
                            pezziMDisp += denominationViews.get(index).getPieceDispensable();
                            valigiaM += denominationViews.get(index).getPieceInventory() * (denominationViews.get(index).getiDenomination().getValue() / 100.0);
                        }
                        // The non-dispensable total spans banknotes and coins together.
                        totalNonDisp += denominationViews.get(index).getPieceNotDispensable() * (denominationViews.get(index).getiDenomination().getValue() / 100.0);
                    }


                    // The grand total is the device's dispensable total plus its bag total, not a
                    // sum over the rows.
                    inventoryDrawerListner.UpdateTotali(pezziB, pezziBDisp, valigiaB, pezziM, pezziMDisp, valigiaM, result.getTotalDispensabile() + result.getTotalValigia(), 0, 0, totalNonDisp, pd);
                    return;
                // Result -1 is reported as drawer not available; any other code is reported as a
                // generic error that includes the code.
                case -1:
                    inventoryDrawerListner.ErrorComunication(mContext.getString(R.string.drawerNotAvailable), false, pd);
                    return;
                default:
                    inventoryDrawerListner.ErrorComunication(mContext.getString(R.string.erroGenericDrawerStr, esito.getErrorCode()), false, pd);
            }
        }
    }

    /**
     * Withdraws the selected pieces, banknotes first and then coins, and reports the selected
     * total on success.
     */
    private class PrelievoRequest extends AsyncTask<Void, Double, PagAmicoResultAbstract> {

        private CustomProgressDialog pd;

        private final InventoryDrawerOperation inventoryDrawerOperation;
        /**
         * Sum of the selected amounts, shown in the dialog and passed to the listener on success.
         */
        private double totPrelievo = 0;
        private final ArrayList<AmicoDenomination> denominationPrelievoBanconto;
        private final ArrayList<AmicoDenomination> denominationPrelievoMonete;
        private final PagAmico cashRegister;

        public PrelievoRequest(InventoryDrawerOperation inventoryDrawerOperation) {
            this.inventoryDrawerOperation = inventoryDrawerOperation;
            this.denominationPrelievoBanconto = new ArrayList<>();
            this.denominationPrelievoMonete = new ArrayList<>();
            cashRegister = new PagAmico(DITabPagAmico.this.configuration.getIp(), DITabPagAmico.this.configuration.getPorta(), PagaAmicoLogger.getInstance(DITabPagAmico.this.mContext));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.dispensingCoinBanknote);
            pd.setMessage(R.string.calculateCoinBanknote);
            pd.show();
        }

        @Override
        protected PagAmicoResultAbstract doInBackground(Void... strings) {
            try {
                // Banknote entries carry the row's stacker; coin entries do not.
                for (AmicoDenominationView view : denominationViews) {
                    if (view.getPezziSelezionati() > 0) {
                        if (view.getiDenomination().getValue() >= 500) {
                            denominationPrelievoBanconto.add(new AmicoDenomination(view.getiDenomination(), view.getPezziSelezionati(), view.getDenomination().getStacker()));
                        } else {
                            denominationPrelievoMonete.add(new AmicoDenomination(view.getiDenomination(), view.getPezziSelezionati()));
                        }
                        totPrelievo += view.getTotaleSelezionati();
                    }
                }

                // Rounding to 2 decimals, half up, removes drift from summing doubles; for
                // example, 0.1 + 0.2 = 0.30000000000000004 becomes 0.30.
                totPrelievo = Precision.round(totPrelievo, 2, BigDecimal.ROUND_HALF_UP);

                String password = configuration.getPassword();
                PagAmicoResultAbstract resultNote = null;

                // Published before the device calls, so the dialog shows the amount being
                // dispensed while they run.
                publishProgress(totPrelievo);

                // A banknote failure is returned at once, and coins are then not attempted.
                if (!denominationPrelievoBanconto.isEmpty()) {
                    resultNote = cashRegister.prelievoBanconote(password, denominationPrelievoBanconto);
                    if (resultNote.getResult() != 0)
                        return resultNote;
                }

                // When coins are withdrawn, their result replaces the banknote result, which at
                // that point had succeeded.
                if (!denominationPrelievoMonete.isEmpty()) {
                    return cashRegister.prelievoMonete(password, denominationPrelievoMonete);
                }

                // Reached with only banknotes selected, or with nothing selected; in the second
                // case null leads to a read-response error.
                return resultNote;

            } catch (Exception e) {
                cashRegister.disconnect();
                DebugLogger.getInstance().writeException(e);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            pd.setMessage(mContext.getResources().getString(R.string.dispensingTotal, Utils.decimalFormat(values[0]), DigitUtils.currencySymbol()));
        }

        @Override
        protected void onPostExecute(PagAmicoResultAbstract paramsResult) {

            // Selections are cleared on every outcome, so after a failure the operator has to
            // enter them again to retry.
            for (AmicoDenominationView view : denominationViews) {
                view.resetColor();
                view.updatePezziPrelievo(0);
            }

            updateTotaleSelezionati();

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (paramsResult != null) {
                // Success needs both result 0 and a withdrawal result type; result 0 with any
                // other type is reported as an error.
                if (paramsResult.getResult() == 0) {
                    if (paramsResult instanceof PagAmicoResultPrelievo) {
                        inventoryDrawerOperation.CompleteComunicatoin(totPrelievo);
                    } else
                        inventoryDrawerOperation.ErrorComunication(mContext.getString(R.string.errorOnCompleteOperation), false, null);
                } else {
                    // For the message, TraduceError turns the operation and error code into
                    // readable text.
                    inventoryDrawerOperation.ErrorComunication(mContext.getString(R.string.errorOnCompleteOperation) + "\n" + TraduceError.erroCodePrelievo(paramsResult.getOperation(), paramsResult.getErrorCode()), false, null);
                }
                PagaAmicoLogger.getInstance(mContext).writeLog(null, "PRELIEVO - RESULT : " + paramsResult.getResult() + " : ERROR ? " + paramsResult.getErrorCode());
            } else {
                inventoryDrawerOperation.ErrorComunication(mContext.getString(R.string.errorReadResponse), false, null);
                PagaAmicoLogger.getInstance(mContext).writeLog(null, "PRELIEVO - RESULT : null ");
            }

            setFocus();
        }
    }

    /**
     * Moves the selected banknotes to the bag; selected coins are not sent.
     */
    private class TrasferisciRequest extends AsyncTask<Void, Double, PagAmicoResultAbstract> {

        private CustomProgressDialog pd;

        private final InventoryDrawerOperation inventoryDrawerOperation;
        private double totPrelievo = 0;
        private final ArrayList<AmicoDenomination> denominationPrelievoBanconto;
        private final PagAmico cashRegister;

        public TrasferisciRequest(InventoryDrawerOperation inventoryDrawerOperation) {
            this.inventoryDrawerOperation = inventoryDrawerOperation;
            this.denominationPrelievoBanconto = new ArrayList<>();
            cashRegister = new PagAmico(DITabPagAmico.this.configuration.getIp(), DITabPagAmico.this.configuration.getPorta(), PagaAmicoLogger.getInstance(DITabPagAmico.this.mContext));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.transferBankonte);
            pd.setMessage(R.string.calculateBanknote);
            pd.show();
        }

        @Override
        protected PagAmicoResultAbstract doInBackground(Void... strings) {
            try {
                for (AmicoDenominationView view : denominationViews) {
                    if (view.getiDenomination().getValue() >= 500 && view.getPezziSelezionati() > 0) {
                        denominationPrelievoBanconto.add(new AmicoDenomination(view.getiDenomination(), view.getPezziSelezionati(), view.getDenomination().getStacker()));
                        // Only the banknotes sent to the bag count in the total; selected coins
                        // stay in the drawer.
                        totPrelievo += view.getTotaleSelezionati();
                    }
                }

                totPrelievo = Precision.round(totPrelievo, 2, BigDecimal.ROUND_HALF_UP);

                String password = configuration.getPassword();
                PagAmicoResultAbstract resultNote = null;

                // With no banknotes selected no request is sent, and resultNote stays null, which
                // onPostExecute reports as a read error.
                if (!denominationPrelievoBanconto.isEmpty()) {
                    resultNote = cashRegister.trasferisciBanconote(password, denominationPrelievoBanconto);
                }

                // Published after the transfer returns, so the dialog shows the total only once
                // the device has answered.
                publishProgress(totPrelievo);

                return resultNote;

            } catch (Exception e) {
                cashRegister.disconnect();
                DebugLogger.getInstance().writeException(e);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            pd.setMessage(mContext.getResources().getString(R.string.transferBagTotal, Utils.decimalFormat(values[0]), DigitUtils.currencySymbol()));
        }

        @Override
        protected void onPostExecute(PagAmicoResultAbstract paramsResult) {

            for (AmicoDenominationView view : denominationViews) {
                view.resetColor();
                view.updatePezziPrelievo(0);
            }

            updateTotaleSelezionati();

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (paramsResult != null) {
                if (paramsResult.getResult() == 0) {
                    // The transfer answer is checked against the same withdrawal result type that
                    // PrelievoRequest expects.
                    if (paramsResult instanceof PagAmicoResultPrelievo) {
                        inventoryDrawerOperation.CompleteComunicatoin(totPrelievo);
                    } else
                        inventoryDrawerOperation.ErrorComunication(mContext.getString(R.string.errorOnCompleteOperation), false, null);
                } else {
                    inventoryDrawerOperation.ErrorComunication(mContext.getString(R.string.errorOnCompleteOperation) + "\n" + TraduceError.erroCodePrelievo(paramsResult.getOperation(), paramsResult.getErrorCode()), false, null);
                }
                PagaAmicoLogger.getInstance(mContext).writeLog(null, "TRASFERIMENTO - RESULT : " + paramsResult.getResult() + " : ERROR ? " + paramsResult.getErrorCode());
            } else {
                inventoryDrawerOperation.ErrorComunication(mContext.getString(R.string.errorReadResponse), false, null);
                PagaAmicoLogger.getInstance(mContext).writeLog(null, "TRASFERIMENTO - RESULT : null ");
            }

            setFocus();
        }
    }

    /**
     * Sends azzerraCassettoBanconote with the configured password and reports 0 to the listener on
     * success.
     */
    private class AzzeraValigiaRequest extends AsyncTask<Void, Double, PagAmicoResultAbstract> {

        private CustomProgressDialog pd;

        private final InventoryDrawerOperation inventoryDrawerOperation;
        private final PagAmico cashRegister;

        public AzzeraValigiaRequest(InventoryDrawerOperation inventoryDrawerOperation) {
            this.inventoryDrawerOperation = inventoryDrawerOperation;
            cashRegister = new PagAmico(DITabPagAmico.this.configuration.getIp(), DITabPagAmico.this.configuration.getPorta(), PagaAmicoLogger.getInstance(DITabPagAmico.this.mContext));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingRequestResetBag);
            pd.show();
        }

        @Override
        protected PagAmicoResultAbstract doInBackground(Void... strings) {
            try {
                // On an exception the connection is closed, and the null result is reported as a
                // read-response error.
                return cashRegister.azzerraCassettoBanconote(configuration.getPassword());
            } catch (Exception e) {
                cashRegister.disconnect();
                DebugLogger.getInstance().writeException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(PagAmicoResultAbstract paramsResult) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (paramsResult != null) {
                if (paramsResult.getResult() == 0) {
                    // Success needs result 0 and a generic result type; the amount passed on
                    // completion is always 0.
                    if (paramsResult instanceof PagAmicoResultGeneric)
                        inventoryDrawerOperation.CompleteComunicatoin(0);
                    else
                        inventoryDrawerOperation.ErrorComunication(mContext.getString(R.string.errorOnCompleteOperation), false, null);
                } else {
                    inventoryDrawerOperation.ErrorComunication(mContext.getString(R.string.errorOnCompleteOperation) + "\n" + TraduceError.erroCodePrelievo(paramsResult.getOperation(), paramsResult.getErrorCode()), false, null);
                }
                PagaAmicoLogger.getInstance(mContext).writeLog(null, "AZZERO CASSETTO VALIGIA - RESULT : " + paramsResult.getResult() + " : ERROR ? " + paramsResult.getErrorCode());
            } else {
                inventoryDrawerOperation.ErrorComunication(mContext.getString(R.string.errorReadResponse), false, null);
                PagaAmicoLogger.getInstance(mContext).writeLog(null, "AZZERO CASSETTO VALIGIA - RESULT : null ");
            }

            setFocus();
        }
    }

    /**
     * Sends aggiornaFondoCassa with the configured password; its result handling matches that of
     * AzzeraValigiaRequest.
     */
    private class PredisponiFondoCassa extends AsyncTask<Void, Double, PagAmicoResultAbstract> {

        private CustomProgressDialog pd;

        private final InventoryDrawerOperation inventoryDrawerOperation;
        private final PagAmico cashRegister;

        public PredisponiFondoCassa(InventoryDrawerOperation inventoryDrawerOperation) {
            this.inventoryDrawerOperation = inventoryDrawerOperation;
            cashRegister = new PagAmico(DITabPagAmico.this.configuration.getIp(), DITabPagAmico.this.configuration.getPorta(), PagaAmicoLogger.getInstance(DITabPagAmico.this.mContext));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingUpdatefondoCassa);
            pd.show();
        }

        @Override
        protected PagAmicoResultAbstract doInBackground(Void... strings) {
            try {
                return cashRegister.aggiornaFondoCassa(configuration.getPassword());
            } catch (Exception e) {
                cashRegister.disconnect();
                DebugLogger.getInstance().writeException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(PagAmicoResultAbstract paramsResult) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (paramsResult != null) {
                if (paramsResult.getResult() == 0) {
                    if (paramsResult instanceof PagAmicoResultGeneric) {
                        inventoryDrawerOperation.CompleteComunicatoin(0);
                    } else
                        inventoryDrawerOperation.ErrorComunication(mContext.getString(R.string.errorOnCompleteOperation), false, null);
                } else {
                    inventoryDrawerOperation.ErrorComunication(mContext.getString(R.string.errorOnCompleteOperation) + "\n" + TraduceError.erroCodePrelievo(paramsResult.getOperation(), paramsResult.getErrorCode()), false, null);
                }
                PagaAmicoLogger.getInstance(mContext).writeLog(null, "AGGIORNA FONDO CASSA - RESULT : " + paramsResult.getResult() + " : ERROR ? " + paramsResult.getErrorCode());
            } else {
                inventoryDrawerOperation.ErrorComunication(mContext.getString(R.string.errorReadResponse), false, null);
                PagaAmicoLogger.getInstance(mContext).writeLog(null, "AGGIORNA FONDO CASSA - RESULT : null ");
            }

            setFocus();
        }
    }

    /**
     * Sends azzerraCassettoBanconote with the configured password, as AzzeraValigiaRequest does,
     * but with its own dialog text and log label.
     */
    private class AzzeraBanconoteStacker extends AsyncTask<Void, Double, PagAmicoResultAbstract> {

        private CustomProgressDialog pd;

        private final InventoryDrawerOperation inventoryDrawerOperation;
        private final PagAmico cashRegister;

        public AzzeraBanconoteStacker(InventoryDrawerOperation inventoryDrawerOperation) {
            this.inventoryDrawerOperation = inventoryDrawerOperation;
            cashRegister = new PagAmico(DITabPagAmico.this.configuration.getIp(), DITabPagAmico.this.configuration.getPorta(), PagaAmicoLogger.getInstance(DITabPagAmico.this.mContext));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingRequestResetStakcer);
            pd.show();
        }

        @Override
        protected PagAmicoResultAbstract doInBackground(Void... strings) {
            try {
                return cashRegister.azzerraCassettoBanconote(configuration.getPassword());
            } catch (Exception e) {
                cashRegister.disconnect();
                DebugLogger.getInstance().writeException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(PagAmicoResultAbstract paramsResult) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if (paramsResult != null) {
                if (paramsResult.getResult() == 0) {
                    if (paramsResult instanceof PagAmicoResultGeneric)
                        inventoryDrawerOperation.CompleteComunicatoin(0);
                    else
                        inventoryDrawerOperation.ErrorComunication(mContext.getString(R.string.errorOnCompleteOperation), false, null);
                } else {
                    inventoryDrawerOperation.ErrorComunication(mContext.getString(R.string.errorOnCompleteOperation) + "\n" + TraduceError.erroCodePrelievo(paramsResult.getOperation(), paramsResult.getErrorCode()), false, null);
                }
                PagaAmicoLogger.getInstance(mContext).writeLog(null, "AZZERA BANCONOTE - RESULT : " + paramsResult.getResult() + " : ERROR ? " + paramsResult.getErrorCode());
            } else {
                inventoryDrawerOperation.ErrorComunication(mContext.getString(R.string.errorReadResponse), false, null);
                PagaAmicoLogger.getInstance(mContext).writeLog(null, "AZZERA BANCONOTE - RESULT : null ");
            }

            setFocus();
        }
    }

    /**
     * Only starts an insertion. The amount is read later by TerminateOperationRequest, which
     * receives this task's PagAmico instance and dialog.
     */
    private class OperationInsertWorker extends AsyncTask<Void, Void, String> {

        private ProgressCustomDialogCassetto pdc;
        private final InventoryDrawerOperation inventoryDrawerTrasnferValigia;
        private final String operation;
        private final PagAmico cashAmico;

        public OperationInsertWorker(InventoryDrawerOperation inventoryDrawerTrasnferValigia, String operation) {
            this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;
            this.operation = operation;
            cashAmico = new PagAmico(DITabPagAmico.this.configuration.getIp(), DITabPagAmico.this.configuration.getPorta(), PagaAmicoLogger.getInstance(DITabPagAmico.this.mContext));
        }

        @Override
        protected void onPreExecute() {
            pdc = new ProgressCustomDialogCassetto(mContext);
            pdc.setTitle(R.string.insertBankCoin);
            pdc.setMessage(R.string.loadingRequest);
            pdc.show();
        }

        @Override
        protected void onPostExecute(String s) {
            // The stop button hands this task's connection to TerminateOperationRequest. Running
            // it on the thread pool keeps it from waiting behind tasks queued on AsyncTask's
            // default serial executor.
            pdc.setBtOperation1(mContext.getString(R.string.drawerStopOperation), view -> new TerminateOperationRequest(pdc, cashAmico, inventoryDrawerTrasnferValigia).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
            pdc.setMessage(mContext.getString(R.string.insertGenericAndCloseOperation, s));
        }

        @Override
        protected String doInBackground(Void... voids) {
            // On an exception, the label built so far is returned: R2 sets the banknote label
            // before its call, every other code returns an empty string, and the dialog still
            // switches to the stop prompt.
            String s = "";
            try {
                // R2 calls fondoBanconote, R3 calls fondoMonete and RB calls versamentoBanconote;
                // RM, and any other code, falls through to versamentoMonete.
                switch (operation) {
                    case "R2":
                        s = mContext.getString(R.string.banknote);
                        cashAmico.fondoBanconote();
                        return s;
                    case "R3":
                        cashAmico.fondoMonete();
                        return mContext.getString(R.string.coins);
                    case "RB":
                        cashAmico.versamentoBanconote();
                        return mContext.getString(R.string.banknote);
                    default:
                        cashAmico.versamentoMonete();
                        return mContext.getString(R.string.coins);
                }
            } catch (Exception e) {
                cashAmico.disconnect();
                DebugLogger.getInstance().writeException(e);
            }
            return s;
        }
    }

    /**
     * Completes the insertion opened by OperationInsertWorker and reports the amount the device
     * counted.
     */
    private class TerminateOperationRequest extends AsyncTask<Void, Void, PagAmicoResultAbstract> {

        private ProgressCustomDialogCassetto pdc;
        private final InventoryDrawerOperation inventoryDrawerTrasnferValigia;
        private final PagAmico cashAmico;

        public TerminateOperationRequest(ProgressCustomDialogCassetto pdc, PagAmico cashAmico, InventoryDrawerOperation inventoryDrawerTrasnferValigia) {
            this.pdc = pdc;
            this.inventoryDrawerTrasnferValigia = inventoryDrawerTrasnferValigia;
            this.cashAmico = cashAmico;
        }

        @Override
        protected void onPreExecute() {
            // The dialog from OperationInsertWorker is reused; a new one is created only when none
            // was passed in.
            if (pdc == null) {
                pdc = new ProgressCustomDialogCassetto(mContext);
            }

            pdc.setTitle(R.string.insertBankCoin);
            pdc.setMessage(R.string.calculateCoinBanknote);
            if (pdc != null && !pdc.isShowing())
                pdc.show();
        }

        @Override
        protected PagAmicoResultAbstract doInBackground(Void... voids) {
            try {
                return cashAmico.completaInserimento();
            } catch (Exception e) {
                cashAmico.disconnect();
                DebugLogger.getInstance().writeException(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(PagAmicoResultAbstract paramsResult) {

            if (pdc != null && pdc.isShowing()) {
                pdc.dismiss();
            }

            if (paramsResult != null) {
                if (paramsResult.getResult() == 0) {
                    // Success needs result 0 and a deposit result type, whose inserted amount goes
                    // to the listener.
                    if (paramsResult instanceof PagAmicoResultVersamento)
                        inventoryDrawerTrasnferValigia.CompleteComunicatoin(((PagAmicoResultVersamento) paramsResult).getAmountInserted());
                    else
                        inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getString(R.string.errorOnCompleteOperation), false, null);
                } else {
                    // Here a failure code gets only the generic message; it is not run through
                    // TraduceError as it is in the other tasks.
                    inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getString(R.string.errorOnCompleteOperation), false, null);
                }
                PagaAmicoLogger.getInstance(mContext).writeLog(null, "Operazione - RESULT : " + paramsResult.getErrorCode());
            } else {
                inventoryDrawerTrasnferValigia.ErrorComunication(mContext.getString(R.string.errorReadResponse), false, null);
                PagaAmicoLogger.getInstance(mContext).writeLog(null, "Operazione- RESULT : null ");
            }
        }
    }
}
