/*
 * Shows an automatic cash drawer's stock as one CimaDenominationView per denomination, split into
 * banknote and coin rows, and lets the operator pick piece counts through a calculator popup.
 * AggiornaInventario starts RequestInvetoryDrawer, which on a background thread fetches device
 * info, alert thresholds and the dispensable inventory, then rebuilds denominationViews and
 * reports totals to the caller's listener. Withdrawal, transfer and float removal run as
 * AsyncTasks that read those views and the shared deviceInfo, so they need a successful inventory
 * load first. Each change to the selection is summed per cash type and pushed to the
 * InventoryDrawerUpdate registered through AfterClickDenominatio.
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

import androidx.fragment.app.Fragment;

import com.google.common.collect.Iterables;

import it.brasabex.cimalibrary.denomination.CashMediaType;
import it.brasabex.cimalibrary.denomination.CimaDenomination;
import it.brasabex.cimalibrary.denomination.ICimaDenomination;
import it.brasabex.cimalibrary.evalue.BanknoteBagTypeEnum;
import it.brasabex.cimalibrary.evalue.CoinBagTypeEnum;
import it.brasabex.cimalibrary.model.DeviceInfo;
import it.brasabex.cimalibrary.model.TransferSource;
import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.DeviceAlertResponse;
import it.brasabex.cimalibrary.model.response.DeviceInfoResponse;
import it.brasabex.cimalibrary.model.response.InventoryResponse;
import it.brasabex.cimalibrary.model.response.TransferOperationStatus;
import it.brasabex.cimalibrary.model.response.WithdrawalOperationStatus;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.CimaDrawer;
import it.brasabex.cimalibrary.protocol.DefinationProtocol;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.PrelievoType;
import it.brasabex.mobipos.evalue.ValigiaType;
import it.brasabex.mobipos.gui.drawer.CimaDenominationView;
import it.brasabex.mobipos.interfaces.drawer.IDrawerInventory;
import it.brasabex.mobipos.interfaces.drawer.IOperationDrawer;
import it.brasabex.mobipos.loggers.drawer.CimaLogger;
import it.brasabex.mobipos.models.configurazione.drawer.CimaConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.quickaction3d.QuickActionCalculator;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.drawers.StampaFondoCassaDifferenze;
import it.brasabex.mobipos.workers.drawers.cima.VersamentoRequest;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Drawer-inventory screen for the CimaDrawer device; every request to the device goes through
 * cashRegister, and the views built from the last inventory hold the stock and selection state.
 */
public class DITabCima extends Fragment implements IDrawerInventory {

    /**
     * Context used for inflating views, resources, dialogs, the DB handler and the CIMA logger.
     */
    private final Context mContext;

    private final DBHandler dbHandler;

    /**
     * Drawer client built once from the configured IP, the cashier id and the app id; every
     * inventory, transfer and withdrawal request is sent through it.
     */
    private final CimaDrawer cashRegister;

    /**
     * When the calculator popup closes, it clears the highlight on every denomination and parks
     * focus on the hidden field.
     */
    private final QuickAction.OnDismissListener quickActionDismissListner = () -> {
        resetColorEditPrelievo();
        setFocus();
    };
    /**
     * Handles calculator keys for the denomination the popup is anchored to. Action 12 only closes
     * the popup, action 13 clears the selection, and any other id is taken as a digit to append.
     */
    private final QuickAction.OnActionItemClickListener quickActionClickListener = new QuickAction.OnActionItemClickListener() {
        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {
            // The anchor's tag is its index in denominationViews, set when the views are built
            // after an inventory load.
            CimaDenominationView denominazione = denominationViews.get((Integer) source.getAnchorView().getTag());
            int pezziOld = denominazione.getPezziSelezionati();
            setFocus();
            switch (actionId) {
                case 12: // close the calculator
                    source.dismiss();
                    if (pezziOld > 0) {
                        denominazione.resetColor();
                    }
                    break;
                case 13: // clear the selected pieces
                    denominazione.updatePezziPrelievo(0);
                    denominazione.resetColor();
                    break;
                default:
                    updatePezziInsert(denominazione, actionId);
            }
            // Recomputed after every key so the listener always sees the current selected amounts.
            updateTotaleSelezionati();
        }
    };
    /**
     * Touching a denomination refreshes totals, clears highlights and opens the calculator
     * anchored on it; returning false leaves the touch unconsumed so the view still handles it.
     */
    private final View.OnTouchListener edtOnTouchClickListner = (v, event) -> {
        updateTotaleSelezionati();
        resetColorEditPrelievo();
        setFocus();
        this.quickActionInput.show(v);
        return false;
    };

    private LinearLayout llBanconote;
    private LinearLayout llMonete;
    /**
     * Rebuilt from scratch on every successful inventory load; the list order matches the view
     * tags.
     */
    private List<CimaDenominationView> denominationViews;
    /**
     * Stays null until AfterClickDenominatio is called; while null, selection totals are not
     * reported.
     */
    private InventoryDrawerUpdate inventoryDrawerUpdate;
    /**
     * Hidden edit field that takes focus so no denomination field keeps the cursor.
     */
    private EditText lossFocus;
    private QuickActionCalculator quickActionInput;
    /**
     * Null until the first inventory request gets a successful device-info reply; the transfer and
     * float-removal entry points dereference it.
     */
    private DeviceInfo deviceInfo;

    /**
     * Only builds the drawer client; the views and the calculator exist after onCreateView.
     */
    public DITabCima(Context c, Cassiere u, CimaConfiguration config) {
        this.mContext = c;
        this.dbHandler = DBHandler.getInstance(mContext);
        cashRegister = new CimaDrawer(mContext, config.getIp(), String.valueOf(u.getId()), config.getAppId());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Level labels are hidden and threshold labels shown, since each denomination here carries
        // an alert threshold rather than a fill level.
        View v = inflater.inflate(R.layout.fg_drawer_inventory, container, false);
        lossFocus = v.findViewById(R.id.lossFocus);
        llBanconote = v.findViewById(R.id.llSoldi1);
        llMonete = v.findViewById(R.id.llSoldi2);
        v.findViewById(R.id.txtLivelloB).setVisibility(View.GONE);
        v.findViewById(R.id.txtLivelloM).setVisibility(View.GONE);
        v.findViewById(R.id.txtSogliaB).setVisibility(View.VISIBLE);
        v.findViewById(R.id.txtSogliaM).setVisibility(View.VISIBLE);
        // Starts empty, so the operation methods find nothing to act on until an inventory load
        // fills it.
        denominationViews = new ArrayList<>();

        quickActionInput = new QuickActionCalculator(mContext);
        quickActionInput.setOnActionItemClickListener(quickActionClickListener);
        quickActionInput.setOnDismissListener(quickActionDismissListner);

        return v;
    }

    /**
     * Preselects pieces on every denomination. For SENZAFONDO it first checks that something
     * remains above the float and stops with an info message if nothing does.
     */
    @Override
    public void PredisponePrelievo(PrelievoType type) {
        int pezzi = 0;
        for (CimaDenominationView denominazione : denominationViews) {
            pezzi += denominazione.getPieceDispensabile();
            // Excluding the float subtracts it up to the dispensable pieces. For example, 10
            // dispensable with a float of 4 counts 6, while a float of 12 counts none.
            if (type.equals(PrelievoType.SENZAFONDO) && denominazione.getFondoCassa() >= 0) {
                pezzi -= (denominazione.getFondoCassa() > denominazione.getPieceDispensabile() ? denominazione.getPieceDispensabile() : denominazione.getFondoCassa());
            }
        }
        // Only SENZAFONDO is blocked on a zero count; TUTTO proceeds even when nothing is
        // dispensable and sets every count to 0.
        if (pezzi <= 0 && type.equals(PrelievoType.SENZAFONDO)) {
            MessageController.generateMessage(mContext, DialogType.INFO, R.string.cantSelectBanknoteCoins);
        } else {
            for (CimaDenominationView denominazione : denominationViews) {
                // TUTTO selects all dispensable pieces, SENZAFONDO selects dispensable minus float
                // (10 dispensable with a float of 4 selects 6), and any other type clears the
                // selection.
                pezzi = type.equals(PrelievoType.TUTTO) ? denominazione.getPieceDispensabile() :
                        type.equals(PrelievoType.SENZAFONDO) ? denominazione.getPieceDispensabile() - denominazione.getFondoCassa() : 0;
                denominazione.updatePezziPrelievo(pezzi);
            }
            updateTotaleSelezionati();
        }
    }

    @Override
    public void AggiornaInventario(CustomProgressDialog pd, InventoryDrawerListner listner, boolean ignoreBlockCount) {
        // The ignoreBlockCount flag has no effect here; the caller's progress dialog and listener
        // are handed to the background task.
        new RequestInvetoryDrawer(pd, listner).execute();
    }

    @Override
    public void AggiornaFocus() {
        setFocus();
    }

    /**
     * Sums selected pieces and selected amounts separately for banknotes and coins, four passes
     * over the views. The last argument reports whether a coin bag is fitted, which reads
     * deviceInfo, so while a callback is registered this needs a loaded inventory.
     */
    private void updateTotaleSelezionati() {
        int quantitaBanconote = denominationViews.stream().filter(v -> v.getiDenomination().getType().equals(CashMediaType.BANKNOTE)).mapToInt(CimaDenominationView::getPezziSelezionati).sum();
        double importoBanconote = denominationViews.stream().filter(v -> v.getiDenomination().getType().equals(CashMediaType.BANKNOTE)).mapToDouble(CimaDenominationView::getTotaleSelezionati).sum();
        int quantitaMonete = denominationViews.stream().filter(v -> v.getiDenomination().getType().equals(CashMediaType.COIN)).mapToInt(CimaDenominationView::getPezziSelezionati).sum();
        double importoMonete = denominationViews.stream().filter(v -> v.getiDenomination().getType().equals(CashMediaType.COIN)).mapToDouble(CimaDenominationView::getTotaleSelezionati).sum();
        if (inventoryDrawerUpdate != null) {
            inventoryDrawerUpdate.UpdateDenomination(importoBanconote, importoMonete, quantitaBanconote, quantitaMonete, !deviceInfo.getCoinsModule().getBag().equals(CoinBagTypeEnum.NONE));
        }
    }

    @Override
    public void AfterClickDenominatio(InventoryDrawerUpdate onAfterClick) {
        this.inventoryDrawerUpdate = onAfterClick;
    }

    /**
     * Empties the hidden field and sets its input type to none before taking focus, so focusing it
     * accepts no typed text.
     */
    private void setFocus() {
        lossFocus.setText("");
        lossFocus.setInputType(InputType.TYPE_NULL);
        lossFocus.requestFocus();
    }

    void resetColorEditPrelievo() {
        for (CimaDenominationView denominazione : denominationViews) {
            denominazione.resetColor();
        }
    }

    /**
     * Appends a calculator digit to the selected count in decimal, capped at the dispensable
     * pieces. With 1 selected, pressing 5 gives 15; if only 12 are dispensable the count becomes
     * 12.
     */
    private void updatePezziInsert(CimaDenominationView denominazione, int pezziInsert) {
        int pezziOld = denominazione.getPezziSelezionati();
        // A 0 pressed while nothing is selected changes nothing, so no leading zero is built up.
        if (pezziInsert > 0 || pezziOld > 0) {
            // The digit is joined as text and parsed back: old 0 and digit 5 give "05", which
            // parses as 5.
            if (Integer.parseInt(pezziOld + String.valueOf(pezziInsert)) > denominazione.getPieceDispensabile()) {
                denominazione.updatePezziPrelievo(denominazione.getPieceDispensabile());
            } else
                denominazione.appendPezziPrelievo(pezziInsert);
        }
        denominazione.requestFocusEdit();
    }

    /**
     * Transfers the selected pieces. If either module has no bag, it goes straight to the
     * cassette; otherwise a dialog asks, with the positive button for the cash drawer and the
     * negative button for the bag.
     */
    @Override
    public void TrasferisciValigia(InventoryDrawerOperation inventoryDrawerOperation) { //Apri maschera per scegliere la destinazione
        if (deviceInfo.getCoinsModule().getBag().equals(CoinBagTypeEnum.NONE) || deviceInfo.getBanknotesModule().getBag().equals(BanknoteBagTypeEnum.NONE)) {
            new TrasferInValigia(inventoryDrawerOperation, false, false).execute();
        } else {
            ConfirmDialog d = new ConfirmDialog(mContext, R.string.transfer, R.string.wheretransfer, true);
            d.setPositiveButton(R.string.cashDrawer, v -> new TrasferInValigia(inventoryDrawerOperation, false, false).execute());
            d.setNegativeButton(R.string.bag, v -> new TrasferInValigia(inventoryDrawerOperation, false, true).execute());
            d.activeCloseButton();
            d.show();
        }
    }

    /**
     * Dispenses the currently selected pieces of every denomination.
     */
    @Override
    public void Prelievo(InventoryDrawerOperation inventoryDrawerOperation) {

        new PrelievoRequest(inventoryDrawerOperation).execute();

    }

    @Override
    public void RemoveValigia(ValigiaType flow) {
        //Not Necessary
    }

    /**
     * Same destination choice as TrasferisciValigia, but each task is built with tranneFondo true,
     * so it moves whatever lies above the stored float rather than the selection.
     */
    @Override
    public void RimuoviFondoCassa(InventoryDrawerOperation inventoryDrawerOperation) {
        if (deviceInfo.getCoinsModule().getBag().equals(CoinBagTypeEnum.NONE) || deviceInfo.getBanknotesModule().getBag().equals(BanknoteBagTypeEnum.NONE)) {
            new TrasferInValigia(inventoryDrawerOperation, true, false).execute();
        } else {
            ConfirmDialog d = new ConfirmDialog(mContext, R.string.transfer, R.string.wheretransfer, true);
            d.setPositiveButton(R.string.cashDrawer, v -> new TrasferInValigia(inventoryDrawerOperation, true, false).execute());
            d.setNegativeButton(R.string.bag, v -> new TrasferInValigia(inventoryDrawerOperation, true, true).execute());
            d.activeCloseButton();
            d.show();
        }
    }

    /**
     * The flow argument is ignored; the deposit is handled entirely by VersamentoRequest on the
     * shared drawer client.
     */
    @Override
    public void Versamento(String flussoNonUsato, InventoryDrawerOperation inventoryDrawerOperation) {
        new VersamentoRequest(mContext, cashRegister, inventoryDrawerOperation).execute();
    }

    /**
     * Builds two print lists. fondo holds dispensable pieces coded "CA", and totale holds full
     * inventory pieces coded "OF" for coins and "VA" for banknotes; denominations with zero pieces
     * are left out of each.
     */
    @Override
    public void StampaInventario(InventoryDrawerStampa inventoryDrawerStampa) {
        ArrayList<ItemDenominationStampa> totale = new ArrayList<>();
        ArrayList<ItemDenominationStampa> fondo = new ArrayList<>();
        for (CimaDenominationView dv : denominationViews) {
            String denz = dv.getiDenomination().getType().equals(CashMediaType.COIN) ? "OF" : "VA";
            if (dv.getPieceDispensabile() > 0)
                fondo.add(new ItemDenominationStampa(dv.getiDenomination().getValue().doubleValue(), dv.getPieceDispensabile(), "CA"));
            if (dv.getPieceInventory() > 0) {
                totale.add(new ItemDenominationStampa(dv.getiDenomination().getValue().doubleValue(), dv.getPieceInventory(), denz));
            }
        }
        // Only totale is re-sorted, highest value first; fondo keeps view order, which already
        // runs from the highest value because the views are built from a list sorted that way.
        totale.sort((o1, o2) -> Double.compare(o2.getValue(), o1.getValue()));
        inventoryDrawerStampa.AfertCalucalteInventory(totale, fondo);
    }

    @Override
    public void AzzeraStacker(InventoryDrawerOperation inventoryDrawerOperation) {

    }

    @Override
    public void AzzeraValigia(InventoryDrawerOperation inventoryDrawerOperation) {

    }

    /**
     * Same dispensable list as the fondo list in StampaInventario, returned directly instead of
     * passed to a callback.
     */
    @Override
    public ArrayList<ItemDenominationStampa> GetInvetory() {
        ArrayList<ItemDenominationStampa> fondo = new ArrayList<>();
        for (CimaDenominationView dv : denominationViews) {
            if (dv.getPieceDispensabile() > 0)
                fondo.add(new ItemDenominationStampa(dv.getiDenomination().getValue().doubleValue(), dv.getPieceDispensabile(), "CA"));
        }
        return fondo;
    }


    /**
     * Loads the drawer state in three calls made in order on a background thread (device info,
     * alert thresholds, dispensable inventory), then rebuilds the denomination rows on the UI
     * thread.
     */
    private class RequestInvetoryDrawer extends AsyncTask<Void, Void, ApiResponse<DefaultResponse>> {
        private final InventoryDrawerListner inventoryDrawerListner;
        private CustomProgressDialog pd;
        /**
         * Per-denomination threshold counts from the alert check; stays empty when the alert reply
         * is not a DeviceAlertResponse.
         */
        private List<CimaDenomination> alertCima;


        public RequestInvetoryDrawer(CustomProgressDialog pd, InventoryDrawerListner inventoryDrawerListner) {
            this.pd = pd;
            this.inventoryDrawerListner = inventoryDrawerListner;
            this.alertCima = new ArrayList<>();
        }

        /**
         * Reuses the caller's dialog when one is passed and only shows it if it is not already
         * visible, so a dialog already on screen is not shown twice.
         */
        @Override
        protected void onPreExecute() {
            if (pd == null) {
                pd = new CustomProgressDialog(mContext);
            }
            pd.setTitle(mContext.getResources().getString(R.string.waiting));
            pd.setMessage(R.string.loadingInventoryDrawer);
            if (!pd.isShowing())
                pd.show();
        }

        @Override
        protected ApiResponse<DefaultResponse> doInBackground(Void... args) {
            // Raw type because it holds first the device-info reply and then, on success, the
            // inventory reply.
            ApiResponse response;
            try {
                CimaLogger.getInstance(mContext).writeLog(null, "CIMA LAUNCH REQUEST DEVICE INFO ");
                response = cashRegister.getDeviceInfo();
                CimaLogger.getInstance(mContext).writeLog(null, "CIMA RESPONSE :" + response);
                // Only a successful device-info reply leads on to the other two calls; any other
                // reply is returned as it is, so its status code reaches the error switch in
                // onPostExecute.
                switch (DefinationProtocol.CodeReponse.getCode(response.getStatusCode())) {
                    case SUCCES:
                        // Written on the background thread and read later by UI-thread code such
                        // as updateTotaleSelezionati and the transfer entry points.
                        deviceInfo = ((DeviceInfoResponse) response.getData()).getDevice();
                        CimaLogger.getInstance(mContext).writeLog(null, "CIMA CHECK ALERT THRESHOLDS");
                        ApiResponse<DefaultResponse> responseAlert = cashRegister.checkAlertStock();
                        if (responseAlert.getData() instanceof DeviceAlertResponse) {
                            alertCima = ((DeviceAlertResponse) responseAlert.getData()).getCounting();
                        }
                        CimaLogger.getInstance(mContext).writeLog(null, "CIMA LAUNCH REQUEST INVENTORY");
                        response = cashRegister.inventoryDispensabile();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                // Any exception becomes null, which onPostExecute reports as a response error.
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(ApiResponse<DefaultResponse> res) {
            if (res == null) {
                CimaLogger.getInstance(mContext).writeLog(null, "CIMA RESPONSE NULL");
                inventoryDrawerListner.ErrorComunication(mContext.getResources().getString(R.string.responseError), false, pd);
                return;
            }
            CimaLogger.getInstance(mContext).writeLog(null, "CIMA RESPONSE :" + res);
            switch (DefinationProtocol.CodeReponse.getCode(res.getStatusCode())) {
                // The rows are rebuilt from scratch: a new list and emptied layouts keep repeated
                // refreshes from stacking duplicate rows, and the totals are first reported
                // against the empty list.
                case SUCCES:
                    InventoryResponse response = (InventoryResponse) res.getData();
                    denominationViews = new ArrayList<>();
                    llMonete.removeAllViews();
                    llBanconote.removeAllViews();
                    updateTotaleSelezionati();
                    // Sorting highest value first fixes the display order and the view tags.
                    response.getCimaDenominaDispensabile().sort((o1, o2) -> o2.getValue().compareTo(o1.getValue()));
                    List<ItemDenominationStampa> fondo = dbHandler.getFondoCassaCassettoAutomatico();
                    double totInventario = 0, totDispensabile = 0, totFondo = 0, totMonete = 0, totBanconote = 0;
                    double totNonDispBanconote = 0, totNonDispMonete = 0;
                    int nBanconote = 0, nMonete = 0, dMonete = 0, dBanconote = 0;
                    for (CimaDenomination ds : response.getCimaDenominaDispensabile()) {
                        // The cassette entry is matched by value; a denomination with no cassette
                        // entry gets 0 cassette pieces.
                        CimaDenomination dc = Iterables.find(response.getCimaDenominaCassette(), d -> d.getValue().equals(ds.getValue()), null);
                        // The float comes from the database by value; a denomination without a
                        // record falls back to a placeholder with 0 pieces.
                        int fondoCassa = Iterables.find(fondo, item -> item.equalsValue(ds.getValue().doubleValue()), new ItemDenominationStampa(0, 0, "")).getPezzi();
                        totFondo += fondoCassa * ds.getValue();
                        int maxDispensabile = 0;
                        if (alertCima != null && !alertCima.isEmpty()) {
                            // Threshold lookup runs only when alerts were returned; a denomination
                            // missing from them falls back to a placeholder with quantity 0.
                            maxDispensabile = Iterables.find(alertCima, d -> d.getValue().equals(ds.getValue()), new CimaDenomination(ICimaDenomination.E001, 0)).getQuantita();
                        }
                        CimaDenominationView dv = new CimaDenominationView(mContext, ds.getDenomination(), ds.getStockIndex(), ds.getQuantita(), dc != null ? dc.getQuantita() : 0, fondoCassa, maxDispensabile, false);
                        dv.setOnTouchListener(edtOnTouchClickListner);
                        if (ds.getType().equals(CashMediaType.BANKNOTE)) {
                            llBanconote.addView(dv);
                            // Not-dispensable and dispensable piece counts and amounts are kept
                            // per cash type for UpdateTotali.
                            nBanconote += dv.getPieceNotDispensable();
                            dBanconote += dv.getPieceDispensabile();
                            totBanconote += (dv.getPieceInventory() * dv.getiDenomination().getValue());
                            totNonDispBanconote += (dv.getPieceNotDispensable() * dv.getiDenomination().getValue());
                        } else {
                            llMonete.addView(dv);
                            nMonete += dv.getPieceNotDispensable();
                            dMonete += dv.getPieceDispensabile();
                            totMonete += (dv.getPieceInventory() * dv.getiDenomination().getValue());
                            totNonDispMonete += (dv.getPieceNotDispensable() * dv.getiDenomination().getValue());
                        }
                        totDispensabile += (dv.getPieceDispensabile() * dv.getiDenomination().getValue());
                        // The tag is the index this view gets on the next line; the calculator
                        // listener uses it to find the view again.
                        dv.setTag(denominationViews.size());
                        denominationViews.add(dv);
                    }
                    // The float total is applied to the dispensable total here, after the loop has
                    // summed every denomination.
                    totDispensabile = Utils.substract(totDispensabile, totFondo);
                    totInventario = (totMonete + totBanconote);
                    // Banknote counts, coin counts, inventory, float, dispensable and
                    // not-dispensable totals all go to the listener along with the dialog, which
                    // is left for the listener to handle.
                    inventoryDrawerListner.UpdateTotali(nBanconote, dBanconote, totBanconote, nMonete, dMonete, totMonete, totInventario, totFondo, totDispensabile, totNonDispBanconote + totNonDispMonete, pd);
                    break;
                case NOT_READY:
                    inventoryDrawerListner.ErrorComunication(mContext.getResources().getString(R.string.drawerNotReady), true, pd);
                    break;
                // Authentication and not-found codes share one message; other unlisted codes
                // trigger no callback.
                case AUTH_REQUIRED:
                case NOT_FOUND:
                    inventoryDrawerListner.ErrorComunication(mContext.getResources().getString(R.string.errorAuth), true, pd);
                    break;
                case ERROR:
                    inventoryDrawerListner.ErrorComunication(mContext.getResources().getString(R.string.generic_error), true, pd);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Moves pieces from the dispensable stock either to the bag or to the cassette. With
     * tranneFondo false it moves the current selection; with it true it moves everything above the
     * float stored in the database.
     */
    class TrasferInValigia extends AsyncTask<Void, Double, ApiResponse<DefaultResponse>> {
        private final InventoryDrawerOperation inventoryDrawerOperation;
        private final boolean tranneFondo, isBag;
        private final ArrayList<TransferSource> denominationPrelievo;
        /**
         * Denominations whose stored float exceeds the dispensable pieces, with the shortfall;
         * printed only after a completed float removal.
         */
        private final ArrayList<ItemDenominationStampa> difference;
        private CustomProgressDialog pd;
        /**
         * Amount computed from the request, then overwritten with the amount counted by the device
         * once the transfer completes.
         */
        private double totPrelievo = 0;

        public TrasferInValigia(InventoryDrawerOperation inventoryDrawerOperation, boolean tranneFondo, boolean isBag) {
            this.inventoryDrawerOperation = inventoryDrawerOperation;
            this.tranneFondo = tranneFondo;
            this.isBag = isBag;
            this.denominationPrelievo = new ArrayList<>();
            this.difference = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingStorage);
            pd.show();
        }

        @Override
        protected ApiResponse<DefaultResponse> doInBackground(Void... args) {
            // Returns null when the controller refuses the launch; onPostExecute repeats the same
            // check to choose between a status message and a communication error.
            if (!(isBag ? MobiPOSApplication.cimaController.launchTrasnferBag() : MobiPOSApplication.cimaController.launchTransferValigia()))
                return null;
            try {
                if (!tranneFondo) {
                    for (CimaDenominationView dv : denominationViews) {
                        // Banknotes join only when something is selected. The second clause admits
                        // every view when the destination is the bag and a coin bag is fitted, so
                        // coins move only in that case.
                        if ((dv.getTotaleSelezionati() > 0 && dv.getiDenomination().getType().equals(CashMediaType.BANKNOTE))
                                || (isBag && !deviceInfo.getCoinsModule().getBag().equals(CoinBagTypeEnum.NONE))) {
                            denominationPrelievo.add(new TransferSource(dv.getStockIndex(), dv.getPezziSelezionati()));
                            totPrelievo += dv.getTotaleSelezionati();
                        }
                    }
                } else {
                    List<ItemDenominationStampa> fondo = dbHandler.getFondoCassaCassettoAutomatico();
                    for (CimaDenominationView dv : denominationViews) {
                        if ((dv.getiDenomination().getType().equals(CashMediaType.BANKNOTE)) ||
                                (isBag && !deviceInfo.getCoinsModule().getBag().equals(CoinBagTypeEnum.NONE))) {
                            // Float lookup by value. With 10 dispensable: no record moves 10, a
                            // float of 4 moves 6, and a float of 12 moves 0 and records a
                            // shortfall of 2.
                            ItemDenominationStampa sd = Iterables.find(fondo, d -> d.equalsValue(dv.getiDenomination().getValue().doubleValue()), null);
                            int pezzi;
                            if (sd == null) {
                                pezzi = dv.getPieceDispensabile();
                            } else {
                                if (sd.getPezzi() > dv.getPieceDispensabile()) { //Se nel fondo ce ne sono di più
                                    difference.add(new ItemDenominationStampa(dv.getiDenomination().getValue().doubleValue(), sd.getPezzi() - dv.getPieceDispensabile(), ""));
                                    pezzi = 0;
                                } else {
                                    pezzi = dv.getPieceDispensabile() - sd.getPezzi();
                                }

                            }
                            // Denominations with nothing to move are left out of the request.
                            if (pezzi > 0) {
                                denominationPrelievo.add(new TransferSource(dv.getStockIndex(), pezzi));
                                totPrelievo += pezzi * dv.getiDenomination().getValue();
                            }
                        }
                    }
                }
                // Rounded to cents, half up, so summed doubles do not leave long fractional tails.
                totPrelievo = Precision.round(totPrelievo, 2, BigDecimal.ROUND_HALF_UP);
                CimaLogger.getInstance(mContext).writeLog(null, "CIMA LAUNCH TRASFERIMENTO");
                // The destination is the bag's or the cassette's stock index. An empty request
                // skips the device call and returns null, which is reported as a communication
                // error.
                return !denominationPrelievo.isEmpty() ? cashRegister.trasferimento(denominationPrelievo, isBag ? cashRegister.getStockIndexValigia() : cashRegister.getStockIndexCassetta()) : null;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ApiResponse<DefaultResponse> res) {
            // The dialog is dismissed before any result handling, so error messages are not hidden
            // behind it.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            CimaLogger.getInstance(mContext).writeLog(null, "CIMA RESPONSE : " + res);
            if (res != null) {
                switch (DefinationProtocol.CodeReponse.getCode(res.getStatusCode())) {
                    case SUCCES:
                        TransferOperationStatus status = (TransferOperationStatus) res.getData();
                        // Statuses other than FAULTED and COMPLETED produce no callback.
                        switch (status.getStatus()) {
                            case FAULTED:
                                inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.errorOnCompleteOperation), false, null);
                                break;
                            case COMPLETED:
                                // The shortfall report is printed only in float mode; its
                                // completion callback does nothing and only errors are shown.
                                if (!difference.isEmpty() && tranneFondo) {
                                    new StampaFondoCassaDifferenze(mContext, difference, new IOperationDrawer.InterfaceAfterStampa() {
                                        @Override
                                        public void CompleteOperation(String msg) {

                                        }

                                        @Override
                                        public void ErrorOperation(String error) {
                                            MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getResources().getString(R.string.warning), error);
                                        }
                                    }).execute();
                                }
                                // The reported amount is rebuilt from the counts the device
                                // returns, so it reflects what actually moved; a null or empty
                                // count reports 0.
                                ArrayList<CimaDenomination> prelevati = (ArrayList<CimaDenomination>) status.getCounting();
                                totPrelievo = 0;
                                if (prelevati != null && !prelevati.isEmpty()) {
                                    for (CimaDenomination val : prelevati) {
                                        totPrelievo += (val.getQuantita() * val.getValue());
                                    }
                                    totPrelievo = Precision.round(totPrelievo, 2, BigDecimal.ROUND_HALF_UP);
                                }
                                inventoryDrawerOperation.CompleteComunicatoin(totPrelievo);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        // Any non-success code gives one generic message that includes the status
                        // code.
                        inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.erroGenericDrawer, res.getStatusCode()), false, null);
                }
            } else {
                // A refused launch is explained by the controller's global status; otherwise a
                // null result means the request failed or was never sent.
                if (!(isBag ? MobiPOSApplication.cimaController.launchTrasnferBag() : MobiPOSApplication.cimaController.launchTransferValigia())) {
                    switch (MobiPOSApplication.cimaController.getGlobalStatus()) {
                        case OFFLINE:
                            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.drawerOffline);
                            break;
                        case BUSY:
                            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.drawerBusy);
                            break;
                        default:
                            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.disabledFunctionStorageDrawer);
                            break;
                    }
                } else {
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.errorCommunicationDrawer);
                }
            }
        }
    }

    /**
     * Dispenses the selected pieces through the drawer client. The whole selection is always sent
     * in one request and cleared once the reply arrives.
     */
    class PrelievoRequest extends AsyncTask<Void, Double, ApiResponse<DefaultResponse>> {
        private final InventoryDrawerOperation inventoryDrawerOperation;
        private final ArrayList<CimaDenomination> denominationPrelievo;
        private CustomProgressDialog pd;
        /**
         * Computed from the selection before the request and reported as it is on completion,
         * unlike the transfer task, which recounts from the device reply.
         */
        private double totPrelievo = 0;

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
        }

        @Override
        protected ApiResponse<DefaultResponse> doInBackground(Void... args) {
            try {
                if (!MobiPOSApplication.cimaController.launchPrelievo())
                    return null;
                CimaLogger.getInstance(mContext).writeLog(null, "CIMA LAUNCH PRELIEVO");
                for (CimaDenominationView dv : denominationViews) {
                    // Every denomination is sent, including those with 0 selected, so the list is
                    // empty only when no inventory has been loaded.
                    denominationPrelievo.add(new CimaDenomination(dv.getiDenomination(), dv.getPezziSelezionati()));
                    totPrelievo += dv.getTotaleSelezionati();
                }
                totPrelievo = Precision.round(totPrelievo, 2, BigDecimal.ROUND_HALF_UP);
                if (!denominationPrelievo.isEmpty()) {
                    // Publishing before the blocking call puts the total in the progress dialog
                    // while the drawer dispenses.
                    publishProgress(totPrelievo);
                    return cashRegister.prelievo(denominationPrelievo);
                } else
                    return null;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Double... val) {
            // Shows the total in decimal format with the currency symbol.
            pd.setMessage(mContext.getResources().getString(R.string.dispensingTotal, Utils.decimalFormat(val[0]), DigitUtils.currencySymbol()));
        }

        @Override
        protected void onPostExecute(ApiResponse<DefaultResponse> res) {
            // The selection is cleared and zero totals are reported before the result is examined,
            // whatever the outcome.
            for (CimaDenominationView dv : denominationViews) {
                dv.resetColor();
                dv.updatePezziPrelievo(0);
            }
            updateTotaleSelezionati();
            CimaLogger.getInstance(mContext).writeLog(null, "CIMA RESPONSE " + res);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (res != null) {
                switch (DefinationProtocol.CodeReponse.getCode(res.getStatusCode())) {
                    case SUCCES:
                        WithdrawalOperationStatus status = (WithdrawalOperationStatus) res.getData();
                        switch (status.getStatus()) {
                            case FAULTED:
                                // A faulted dispense passes true to ErrorComunication, where a
                                // faulted transfer passes false.
                                inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.errorOnCompleteOperation), true, null);
                                break;
                            case COMPLETED:
                                inventoryDrawerOperation.CompleteComunicatoin(totPrelievo);
                                break;
                            default:
                                break;
                        }
                        break;
                    case NOT_READY:
                        inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.drawerNotReady), true, null);
                        break;
                    case AUTH_REQUIRED:
                    case NOT_FOUND:
                        inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.errorAuth), true, null);
                        break;
                    case ERROR:
                        inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.generic_error), true, null);
                        break;
                    default:
                        break;
                }
            } else {
                // Same split as the transfer task: status-specific messages when the launch was
                // refused, a communication error otherwise.
                if (!MobiPOSApplication.cimaController.launchPrelievo()) {
                    switch (MobiPOSApplication.cimaController.getGlobalStatus()) {
                        case OFFLINE:
                            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.drawerOffline);
                            break;
                        case BUSY:
                            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.drawerBusy);
                            break;
                        default:
                            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.disabledFunctionPrelievoDrawer);
                            break;
                    }
                } else {
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.errorCommunicationDrawer);
                }
            }
            // Focus returns to the hidden field so no denomination field stays active after the
            // operation.
            setFocus();
        }
    }


}
