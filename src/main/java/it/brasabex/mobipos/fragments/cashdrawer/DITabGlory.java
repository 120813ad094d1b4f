/*
 * Shows the contents of a Glory cash unit as one DenominationView row per denomination, and runs
 * cash-outs and collects against it. AggiornaInventario either opens a session through OpenSession
 * and then loads, or loads directly through RequestInvetoryDrawer. The load sends a status request
 * and an inventory request, rebuilds the rows on the UI thread and reports totals to the listener.
 * The operator picks pieces per row through a shared calculator popup. PrelievoRequest,
 * CollectValigia and RimozioneTranneFondo then occupy the unit, send a cash-out or collect
 * request, release the unit and report through InventoryDrawerOperation. All of them share
 * denominationViews and the last gloryInventoryResponse, so an inventory load must come before any
 * operation, and CloseSessionGlory runs whenever the fragment stops or is destroyed.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.common.collect.Iterables;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCashOutRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCollectRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryInventoryRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOccupyRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOpenSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryReleaseRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryStatusRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryCashOutResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryCollectResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryInventoryResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryOccupyResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryOpenSessionResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryStatusResponse;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.PrelievoType;
import it.brasabex.mobipos.evalue.ValigiaType;
import it.brasabex.mobipos.gui.drawer.DenominationView;
import it.brasabex.mobipos.interfaces.drawer.IDrawerInventory;
import it.brasabex.mobipos.interfaces.drawer.IOperationDrawer;
import it.brasabex.mobipos.loggers.drawer.GloryLogger;
import it.brasabex.mobipos.models.configurazione.drawer.GloryConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import it.brasabex.mobipos.models.model.ModelloCassetto;
import it.brasabex.mobipos.quickaction3d.QuickActionCalculator;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.drawers.StampaFondoCassaDifferenze;
import it.brasabex.mobipos.workers.drawers.glory.CloseSessionGlory;
import it.brasabex.mobipos.workers.drawers.glory.GloryInsertCoinStartWorker;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;

import javax.xml.transform.TransformerException;

/**
 * The AsyncTask subclasses below are inner classes that read the fragment's fields directly, so
 * their callbacks act on whatever rows are loaded when they finish.
 */
public class DITabGlory extends Fragment implements IDrawerInventory {
    /**
     * Supplies the unit's address, credentials and model, and isFondoGlory. When isFondoGlory is
     * false, float counts are read from the database; when true, every row gets -1 as its float.
     */
    private final GloryConfiguration configuration;
    /**
     * A hidden edit field. setFocus moves focus onto it so that no denomination row keeps focus
     * after an action.
     */
    private EditText lossFocus;
    private QuickActionCalculator quickActionInput;
    private LinearLayout llBanconote, llMonete;
    private final Context mContext;
    private final DBHandler dbHandler;
    /**
     * Holds the rows in the order they were added. Each row's tag equals its index in this list,
     * and the popup click listener relies on that to find the row. The list is replaced only when
     * an inventory with result 0 arrives.
     */
    private ArrayList<DenominationView> denominationViews;
    /**
     * The last inventory response received. It is set for any non-null response, even one whose
     * result is an error, and StampaInventario and GetInvetory read it.
     */
    private GloryInventoryResponse gloryInventoryResponse;
    private TextView txtFondoB, txtFondoM;
    /**
     * Changed by RemoveValigia. When it is not NESSUNA, the inventory callback receives a null
     * dialog.
     */
    private ValigiaType valigiaType;
    /**
     * Stays null until AfterClickDenominatio is called, and until then updateTotaleSelezionati
     * reports nothing.
     */
    private InventoryDrawerUpdate inventoryDrawerUpdate;
    /**
     * When the calculator popup closes, row highlights are cleared and focus returns to the hidden
     * field.
     */
    QuickAction.OnDismissListener quickActionDismissListner = () -> {
        resetColorEditPrelievo();
        setFocus();
    };

    /**
     * Keeps the context and configuration and fetches the shared DBHandler. Views are built later,
     * in onCreateView.
     */
    public DITabGlory(Context context, GloryConfiguration configuration, ValigiaType valigiaType) {
        mContext = context;
        dbHandler = DBHandler.getInstance(context);
        this.configuration = configuration;
        this.valigiaType = valigiaType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // llSoldi1 receives the rows of device 1 and llSoldi2 receives the rows of every other
        // device.
        View v = inflater.inflate(R.layout.fg_drawer_inventory, container, false);
        lossFocus = v.findViewById(R.id.lossFocus);
        llBanconote = v.findViewById(R.id.llSoldi1);
        llMonete = v.findViewById(R.id.llSoldi2);
        txtFondoB = v.findViewById(R.id.txtFnd1);
        txtFondoM = v.findViewById(R.id.txtFnd2);
        // With isFondoGlory no float is read from the database, so both float labels are hidden.
        if (configuration.isFondoGlory()) {
            txtFondoB.setVisibility(View.GONE);
            txtFondoM.setVisibility(View.GONE);
        }
        // The row list starts empty, so totals and operations see no rows until an inventory load
        // succeeds.
        denominationViews = new ArrayList<>();
        quickActionInput = new QuickActionCalculator(mContext);

        // One popup serves every row. The touched row becomes its anchor, and the click listener
        // reads the anchor's tag to find which row to change.
        quickActionInput.setOnActionItemClickListener(quickActionClickListener);
        quickActionInput.setOnDismissListener(quickActionDismissListner);

        return v;
    }

    /**
     * Prefills each row's selection. TUTTO selects every dispensable piece, SENZAFONDO selects the
     * dispensable pieces minus the float, and any other type clears the row to zero.
     */
    @Override
    public void PredisponePrelievo(PrelievoType type) {
        // Counts the pieces that could be withdrawn. For SENZAFONDO, a row's float is subtracted
        // up to its dispensable pieces. Example: 8 dispensable with a float of 5 adds 3, while 4
        // dispensable with a float of 5 adds none.
        int piece = 0;
        for (DenominationView v : denominationViews) {
            piece += v.getPieceDispensable();
            // A float of -1, which rows get when the unit manages its own float, fails the >= 0
            // test, so nothing is subtracted for that row.
            if (type.equals(PrelievoType.SENZAFONDO) && v.getFondoCassa() >= 0)
                piece -= (v.getFondoCassa() > v.getPieceDispensable()) ? v.getPieceDispensable() : v.getFondoCassa();
        }
        // The check applies only to SENZAFONDO. TUTTO and other types go straight to filling the
        // rows, even when nothing is dispensable.
        if (piece <= 0 && type.equals(PrelievoType.SENZAFONDO)) {
            MessageController.generateMessage(mContext, DialogType.INFO, R.string.cantSelectBanknoteCoins);
            return;
        }

        for (DenominationView v : denominationViews)
            v.updatePezziPrelievo(
                    type.equals(PrelievoType.TUTTO) ? v.getPieceDispensable() :
                            (type.equals(PrelievoType.SENZAFONDO) ? v.getPieceDispensable() - v.getFondoCassa() : 0)
            );
        // Sends the new selected totals to the registered listener.
        updateTotaleSelezionati();
    }

    /**
     * When chiuso is true, a session is opened first and OpenSession chains into the inventory
     * load. Otherwise the inventory is requested within the current session. The same dialog and
     * listener pass through the whole chain.
     */
    @Override
    public void AggiornaInventario(CustomProgressDialog pd, InventoryDrawerListner inventoryDrawerListner, boolean chiuso) {
        if (chiuso) {
            (new OpenSession(pd, inventoryDrawerListner)).execute();
        } else {
            (new RequestInvetoryDrawer(pd, inventoryDrawerListner)).execute();
        }
    }


    @Override
    public void AggiornaFocus() {
        setFocus();
    }

    /**
     * Only stores the type. It takes effect at the next inventory load, where it decides whether
     * the dialog is handed to UpdateTotali.
     */
    @Override
    public void RemoveValigia(ValigiaType valigiaType) {
        this.valigiaType = valigiaType;
    }

    /**
     * Sends a status request and then an inventory request on a background thread, and rebuilds
     * the rows on the UI thread. Result 11 restarts the task with the same dialog.
     */
    private class RequestInvetoryDrawer extends AsyncTask<Void, Void, GloryInventoryResponse> {
        private GloryCashRegister cash;
        private CustomProgressDialog pd;
        private ArrayList<Denomination> denominationRequireVerify;
        private final InventoryDrawerListner inventoryDrawerListner;

        public RequestInvetoryDrawer(CustomProgressDialog pd, InventoryDrawerListner inventoryDrawerListner) {
            this.pd = pd;
            this.inventoryDrawerListner = inventoryDrawerListner;
        }

        @Override
        protected void onPreExecute() {
            // Reuses a dialog passed on from OpenSession or from an earlier run, and shows it only
            // if it is not already visible.
            if (pd == null) {
                pd = new CustomProgressDialog(mContext);
            }
            pd.setTitle(mContext.getResources().getString(R.string.waiting));
            pd.setMessage(R.string.loadingInventoryDrawer);
            if (!pd.isShowing())
                pd.show();
            // The register instance is looked up by the configured address before the background
            // work starts.
            cash = GloryCashRegister.getIstance(configuration.getIp());
        }

        @Override
        protected GloryInventoryResponse doInBackground(Void... voids) {
            GloryResponse response;
            try {
                // The status request comes first so that the denominations needing verification
                // are known when the rows are built. The check_glory_verify preference is stored
                // as true only when that list is non-empty.
                GloryStatusRequest request = new GloryStatusRequest(Utils.getDeviceId(mContext), 1, 1);
                GloryLogger.getInstance(getContext()).writeLog(null, "GLORY REQUEST : " + request.getBodySoap());
                response = cash.sendData(request);
                if (response != null) {
                    GloryLogger.getInstance(getContext()).writeLog(null, "GLORY RESPONSE : " + response.getFullResponse());
                    denominationRequireVerify = ((GloryStatusResponse) response).getDenominationsVerify();
                    Utils.SavePreference("check_glory_verify", denominationRequireVerify != null && !denominationRequireVerify.isEmpty(), mContext);
                } else {
                    GloryLogger.getInstance(getContext()).writeLog(null, "GLORY RESPONSE : null");
                }
                // Waits two seconds between the status and the inventory request. An interrupt
                // lands in the catch, the task returns null, and onPostExecute reports a response
                // error.
                Thread.sleep(2000);
                // OPTION_ALL requests the full inventory. onPostExecute reads both the device list
                // and the dispensable list from this one response.
                GloryInventoryRequest gloryInventoryRequest = new GloryInventoryRequest(Utils.getDeviceId(mContext), GloryInventoryRequest.OPTION_ALL);
                GloryLogger.getInstance(getContext()).writeLog(null, "GLORY REQUEST : " + gloryInventoryRequest.getBodySoap());
                return (GloryInventoryResponse) cash.sendData(gloryInventoryRequest);
            } catch (TransformerException | InterruptedException e) {
                DebugLogger.getInstance().writeException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(GloryInventoryResponse response) {
            // Null covers both a failed send and a caught exception. The listener receives the
            // responseError text with false.
            if (response == null) {
                GloryLogger.getInstance(getContext()).writeLog(null, "GLORY RESPONSE : null");
                inventoryDrawerListner.ErrorComunication(mContext.getResources().getString(R.string.responseError), false, pd);
                return;
            }
            // The response is stored before its result is checked, so the print and getter methods
            // also see an error response.
            gloryInventoryResponse = response;
            GloryLogger.getInstance(getContext()).writeLog(null, "GLORY RESPONSE : " + gloryInventoryResponse.getFullResponse());

            switch (gloryInventoryResponse.getResult()) {
                // Results 3 and 17 report drawerBusy with true as the second argument. Every other
                // error in this switch passes false.
                case 3:
                case 17:
                    inventoryDrawerListner.ErrorComunication(mContext.getResources().getString(R.string.drawerBusy), true, pd);
                    break;
                // For results 20, 21 and 22 the dialog is dismissed here, before the listener is
                // called.
                case 21:
                case 22:
                case 20:
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    inventoryDrawerListner.ErrorComunication(mContext.getResources().getString(R.string.draweSessionError), false, pd);
                    break;
                // Starts a new task with the same dialog and listener, which repeats the status
                // request, the wait and the inventory request. Each further result 11 repeats this
                // again.
                case 11:
                    (new RequestInvetoryDrawer(pd, inventoryDrawerListner)).execute();
                    break;
                case 5:
                    inventoryDrawerListner.ErrorComunication(mContext.getResources().getString(R.string.drawerNotAvailable), false, pd);
                    break;
                // On success, clears the row list and both containers and reports zero selections
                // before rebuilding.
                case 0:
                    denominationViews = new ArrayList<>();
                    llMonete.removeAllViews();
                    llBanconote.removeAllViews();

                    updateTotaleSelezionati();

                    // Sorts the denominations by value, largest first, so rows appear in an order
                    // such as 1000, 500, 200.
                    gloryInventoryResponse.getDeviceInvetoryDenominations().sort((denomination, t1) -> t1.getValue() - denomination.getValue());
                    double totDenomination = 0;
                    int pezziNoDispB = 0, pezziNoDispM = 0, pezziDispB = 0, pezziDispM = 0;
                    double totalInventoryB = 0, totalInventoryM = 0, totFondoCassa = 0, totaleInsertNoDisp = 0;
                    ArrayList<ItemDenominationStampa> listFondoCassa = new ArrayList<>();
                    // Float counts come from the database only when the unit does not manage its
                    // own float.
                    if (!configuration.isFondoGlory())
                        listFondoCassa = dbHandler.getFondoCassaCassettoAutomatico();

                    for (Denomination denomination : gloryInventoryResponse.getDeviceInvetoryDenominations()) {
                        // The dispensable entry with the same value supplies the dispensable count
                        // and replaces the status. With no match, the row has 0 dispensable pieces
                        // and keeps the device status.
                        Denomination denominationDisp = Iterables.find(gloryInventoryResponse.getDispensableInvetoryDenominations(), d -> d.getValue() == denomination.getValue(), null);
                        // -1 means that no float applies to the row, and the >= 0 test in
                        // PredisponePrelievo depends on it.
                        int pezziFondoCassa = -1;
                        if (!configuration.isFondoGlory()) {
                            // A value missing from the stored float gets a default item with 0
                            // pieces, so it adds nothing. Example: 4 pieces at value 500 add 4 *
                            // 500 / 100 = 20.0 to totFondoCassa.
                            ItemDenominationStampa fnd = Iterables.find(listFondoCassa, ita -> ita.getValue() == denomination.getValue(), new ItemDenominationStampa(0, 0, "0"));
                            pezziFondoCassa = fnd.getPezzi();
                            totFondoCassa += (double) pezziFondoCassa * denomination.getValue() / 100.;
                        }

                        // Flags the row when its value appears in the list from the status
                        // request. A null or empty list flags no row.
                        boolean reqVers = denominationRequireVerify != null && !denominationRequireVerify.isEmpty() && Iterables.find(denominationRequireVerify, d -> d.getValue() == denomination.getValue(), null) != null;
                        int status = denomination.getStatus();
                        int pezDisp = 0;
                        if (denominationDisp != null) {
                            pezDisp = denominationDisp.getPiece();
                            status = denominationDisp.getStatus();
                        }
                        DenominationView denominationView = new DenominationView(mContext, denomination.getDenomination(), status, denomination.getPiece(), pezDisp, pezziFondoCassa, reqVers);
                        denominationView.setOnTouchListener(edtOnTouchClickListner);
                        // Device 1 rows go to the first container and count toward the B totals.
                        // Every other device ID goes to the second container and the M totals.
                        // totaleInsertNoDisp adds up the not-dispensable amounts of both
                        // containers.
                        if (denomination.getDeviceID() == 1) {
                            llBanconote.addView(denominationView);
                            pezziNoDispB += denominationView.getPieceNotDispensable();
                            totaleInsertNoDisp += denominationView.getPieceNotDispensable() * (denominationView.getiDenomination().getValue() / 100.);
                            pezziDispB += denominationView.getPieceDispensable();
                            totalInventoryB += (denominationView.getPieceInventory() * (denominationView.getiDenomination().getValue() / 100.));
                        } else {
                            llMonete.addView(denominationView);
                            totaleInsertNoDisp += denominationView.getPieceNotDispensable() * (denominationView.getiDenomination().getValue() / 100.);
                            pezziNoDispM += denominationView.getPieceNotDispensable();
                            pezziDispM += denominationView.getPieceDispensable();
                            totalInventoryM += (denominationView.getPieceInventory() * (denominationView.getiDenomination().getValue() / 100.));
                        }
                        // Only dispensable pieces count toward totDenomination. Example: 10
                        // dispensable pieces at value 500 add 50.0.
                        totDenomination += denominationView.getPieceDispensable() * (denominationView.getiDenomination().getValue() / 100.);
                        // The tag is taken from the list size just before the row is added, so it
                        // equals the row's index in denominationViews.
                        denominationView.setTag(denominationViews.size());
                        denominationViews.add(denominationView);
                    }
                    // The dispensable total minus the float. With 50.0 dispensable and 20.0 float,
                    // tot is 30.0. With isFondoGlory the float total stays 0, so tot equals the
                    // dispensable total.
                    double tot = Utils.substract(totDenomination, totFondoCassa);

                    // When a bag type is set, the listener receives null instead of the dialog.
                    if (!valigiaType.equals(ValigiaType.NESSUNA))
                        pd = null;
                    // The unit's total amount is divided by 100, the same as the per-piece values.
                    inventoryDrawerListner.UpdateTotali(pezziNoDispB, pezziDispB, totalInventoryB, pezziNoDispM, pezziDispM, totalInventoryM, gloryInventoryResponse.getTotalAmountInvetory() / 100., totFondoCassa, tot, totaleInsertNoDisp, pd);
                    break;
                default:
                    // Any other result code is formatted into the erroGenericDrawer text.
                    inventoryDrawerListner.ErrorComunication(mContext.getResources().getString(R.string.erroGenericDrawer, gloryInventoryResponse.getResult()), false, pd);
                    break;
            }

        }
    }

    /**
     * Sends a cash-out of the pieces selected in every row, then clears all selections whatever
     * the outcome.
     */
    class PrelievoRequest extends AsyncTask<Void, Double, GloryResponse> {
        private final InventoryDrawerOperation inventoryDrawerOperation;
        private CustomProgressDialog pd;
        /**
         * The sum of the rows' selected totals, rounded half-up to two decimals. It is passed to
         * CompleteComunicatoin on success.
         */
        private double totPrelievo = 0;
        private GloryCashRegister cashRegister;
        private final ArrayList<Denomination> denominationPrelievo;

        public PrelievoRequest(InventoryDrawerOperation inventoryDrawerOperation) {
            this.inventoryDrawerOperation = inventoryDrawerOperation;
            denominationPrelievo = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A new dialog is created for each run. It shows the total through publishProgress and
            // is dismissed in onPostExecute.
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.dispensingCoin);
            pd.setMessage(R.string.calculateCoin);
            pd.show();
            cashRegister = GloryCashRegister.getIstance(configuration.getIp());
        }

        @Override
        protected GloryResponse doInBackground(Void... voids) {
            try {
                // Every row is added, even a row with zero pieces selected, so the list is empty
                // only when no rows are loaded.
                for (DenominationView denominationV : denominationViews) {
                    denominationPrelievo.add(new Denomination(denominationV.getiDenomination(), denominationV.getPezziSelezionati()));
                    totPrelievo += denominationV.getTotaleSelezionati();
                }
                // Rounding trims floating-point error from the sum. For example,
                // 30.000000000000004 becomes 30.0 before it is shown or reported.
                totPrelievo = Precision.round(totPrelievo, 2, BigDecimal.ROUND_HALF_UP);
                if (!denominationPrelievo.isEmpty()) {
                    publishProgress(totPrelievo);
                    GloryOccupyResponse occupyResponse = (GloryOccupyResponse) cashRegister.sendData(new GloryOccupyRequest(Utils.getDeviceId(mContext)));
                    // The cash-out goes ahead when occupy returns null, 0 or 4. Any other occupy
                    // result is returned unchanged, so onPostExecute can tell it apart by its
                    // type.
                    if (occupyResponse == null || (occupyResponse != null && occupyResponse.getResult() == 0) || occupyResponse.getResult() == 4) {
                        GloryCashOutRequest gloryCashOutRequest = new GloryCashOutRequest(Utils.getDeviceId(mContext), denominationPrelievo);
                        GloryLogger.getInstance(getContext()).writeLog(null, "GLORY REQUEST : " + gloryCashOutRequest.getBodySoap());
                        GloryCashOutResponse response = (GloryCashOutResponse) cashRegister.sendData(gloryCashOutRequest);
                        // The unit is released straight after the cash-out, before its result is
                        // examined, and the release response is not read.
                        cashRegister.sendData(new GloryReleaseRequest(Utils.getDeviceId(mContext)));
                        return response;
                    } else {
                        return occupyResponse;
                    }
                }
            } catch (Exception e) {
                // Any exception, including a failed cast of a response, ends as null. That null is
                // reported as errorOnCompleteOperation when rows were sent.
                DebugLogger.getInstance().writeException(e);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            // Runs on the UI thread with the rounded total, which is published before the occupy
            // request.
            pd.setMessage(mContext.getResources().getString(R.string.dispensingTotal, Utils.decimalFormat(values[0]), DigitUtils.currencySymbol()));
        }

        @Override
        protected void onPostExecute(GloryResponse response) {
            // Selections are cleared before the result is checked, so a failed cash-out also
            // discards the operator's choices.
            for (DenominationView v : denominationViews) {
                v.resetColor();
                v.updatePezziPrelievo(0);
            }

            updateTotaleSelezionati();

            if (pd != null && pd.isShowing())
                pd.dismiss();
            if (response == null) {
                if (denominationPrelievo.isEmpty()) {
                    inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.noTagliSelezionati), false, null);
                    GloryLogger.getInstance(getContext()).writeLog(null, "GLORY RESPONSE : NO TO COLLECT");
                } else {
                    inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.errorOnCompleteOperation), false, null);
                    GloryLogger.getInstance(getContext()).writeLog(null, "GLORY RESPONSE : null");
                }
            } else {
                GloryLogger.getInstance(getContext()).writeLog(null, "GLORY RESPONSE : " + response.getFullResponse());
                // An occupy response here means occupy returned a result other than 0 or 4, and
                // that result picks the message.
                if (response instanceof GloryOccupyResponse) {//Errore occupy
                    switch (response.getResult()) {
                        case 3:
                        case 17:
                            inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.drawerBusy), false, null);
                            break;
                        case 22:
                        case 21:
                        case 20:
                            inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.draweSessionError), false, null);
                            break;
                        default:
                            inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.erroGenericDrawer, response.getResult()), false, null);
                            break;
                    }
                } else if (response instanceof GloryCashOutResponse) {
                    switch (response.getResult()) {
                        // Only result 0 completes. It passes the rounded selected total, not an
                        // amount read from the response.
                        case 0:
                            inventoryDrawerOperation.CompleteComunicatoin(totPrelievo);
                            break;
                        case 3:
                        case 17:
                            inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.drawerBusy), false, null);
                            break;
                        case 22:
                        case 21:
                        case 20:
                            inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.draweSessionError), false, null);
                            break;
                        default:
                            inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.erroGenericDrawer, response.getResult()), false, null);
                            break;
                    }
                }
            }

            // Focus goes back to the hidden field after every outcome.
            setFocus();
        }
    }

    /**
     * Opens a session with the configured username and password. On result 0 or 20 it chains into
     * RequestInvetoryDrawer with the same dialog.
     */
    class OpenSession extends AsyncTask<Void, Void, GloryOpenSessionResponse> {

        private CustomProgressDialog pd;
        private final InventoryDrawerListner inventoryDrawerListner;

        public OpenSession(CustomProgressDialog pd, InventoryDrawerListner inventoryDrawerListner) {
            this.pd = pd;
            this.inventoryDrawerListner = inventoryDrawerListner;
        }

        @Override
        protected void onPreExecute() {
            // Creates a dialog when none was passed in. RequestInvetoryDrawer later reuses it.
            if (pd == null) {
                pd = new CustomProgressDialog(mContext);
            }
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingInventoryDrawer);
            pd.show();
        }

        @Override
        protected GloryOpenSessionResponse doInBackground(Void... voids) {
            GloryCashRegister cash = GloryCashRegister.getIstance(configuration.getIp());
            try {
                return (GloryOpenSessionResponse) cash.sendData(new GloryOpenSessionRequest(Utils.getDeviceId(mContext), configuration.getUsername(), configuration.getPassword()));
            } catch (TransformerException e) {
                DebugLogger.getInstance().writeException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(GloryOpenSessionResponse gloryOpenSessionResponse) {
            if (gloryOpenSessionResponse != null) {
                switch (gloryOpenSessionResponse.getResult()) {
                    // Result 20 is handled like 0, so the inventory load still runs.
                    case 20:
                    case 0:
                        (new RequestInvetoryDrawer(pd, inventoryDrawerListner)).execute();
                        break;
                    // Any other result, and also a null response, reports errorCommunicationDrawer
                    // with no dialog and then dismisses this one.
                    default:
                        inventoryDrawerListner.ErrorComunication(mContext.getResources().getString(R.string.errorCommunicationDrawer), false, null);
                        if (pd != null && pd.isShowing())
                            pd.dismiss();
                        break;
                }
            } else {
                inventoryDrawerListner.ErrorComunication(mContext.getResources().getString(R.string.errorCommunicationDrawer), false, null);
                if (pd != null && pd.isShowing())
                    pd.dismiss();
            }
        }
    }


    /**
     * Touching a row refreshes the totals, clears highlights, moves focus to the hidden field and
     * shows the popup anchored on that row. Returning false leaves the touch to the row as well.
     */
    private final View.OnTouchListener edtOnTouchClickListner = (view, motionEvent) -> {
        updateTotaleSelezionati();
        resetColorEditPrelievo();
        setFocus();
        quickActionInput.show(view);
        return false;
    };


    /**
     * Finds the row through the anchor's tag and applies the action. Id 13 clears the selection.
     * Id 12 closes the popup and clears the highlight only if pieces were selected. Any other id
     * is taken as a digit.
     */
    QuickAction.OnActionItemClickListener quickActionClickListener = new QuickAction.OnActionItemClickListener() {

        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {
            DenominationView denominationView = denominationViews.get((int) source.getAnchorView().getTag());
            // Read before any change, so case 12 sees the count as it was at the time of the
            // click.
            int actualPezziPrelievo = denominationView.getPezziSelezionati();
            setFocus();
            switch (actionId) {
                case 13:
                    denominationView.updatePezziPrelievo(0);
                    denominationView.resetColor();
                    break;
                case 12:
                    source.dismiss();
                    if (actualPezziPrelievo > 0) {
                        denominationView.resetColor();
                    }
                    break;
                default:
                    updatePezziInsert(denominationView, actionId);
                    break;
            }
            // Totals are pushed after every action, including a close.
            updateTotaleSelezionati();
        }
    };

    /**
     * Splits rows at value 500. Rows at or above it feed the first pair of totals and rows below
     * it feed the second, so rows of 1000 and 500 go one way and rows of 200 and 100 the other.
     * The last argument tells whether the model is GLORY_CI10.
     */
    private void updateTotaleSelezionati() {
        int pezziGrandi = denominationViews.stream().filter(de -> de.getiDenomination().getValue() >= 500).mapToInt(DenominationView::getPezziSelezionati).sum();
        double totGrandi = denominationViews.stream().filter(de -> de.getiDenomination().getValue() >= 500).mapToDouble(DenominationView::getTotaleSelezionati).sum();
        int pezziMonete = denominationViews.stream().filter(de -> de.getiDenomination().getValue() < 500).mapToInt(DenominationView::getPezziSelezionati).sum();
        double totMonete = denominationViews.stream().filter(de -> de.getiDenomination().getValue() < 500).mapToDouble(DenominationView::getTotaleSelezionati).sum();
        if (inventoryDrawerUpdate != null)
            inventoryDrawerUpdate.UpdateDenomination(totGrandi, totMonete, pezziGrandi, pezziMonete, configuration.getModelloCassetto().equals(ModelloCassetto.GLORY_CI10));
    }

    /**
     * Registers the receiver of the selection totals. Before this call, updateTotaleSelezionati
     * sends nothing.
     */
    @Override
    public void AfterClickDenominatio(InventoryDrawerUpdate inventoryDrawerUpdate) {
        this.inventoryDrawerUpdate = inventoryDrawerUpdate;
    }

    /**
     * Clears the hidden field, sets its input type to TYPE_NULL and gives it focus, which takes
     * focus away from the row edits.
     */
    private void setFocus() {
        lossFocus.setText("");
        lossFocus.setInputType(InputType.TYPE_NULL);
        lossFocus.requestFocus();
    }


    /**
     * The session is closed here and also in onStop, so a stop followed by a destroy starts two
     * CloseSessionGlory tasks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        (new CloseSessionGlory(getContext())).execute();
    }

    @Override
    public void onStop() {
        super.onStop();
        (new CloseSessionGlory(getContext())).execute();
    }

    /**
     * Clears the highlight on every row. It is used when the popup closes and when a row is
     * touched.
     */
    void resetColorEditPrelievo() {
        for (DenominationView view : denominationViews) {
            view.resetColor();
        }
    }

    /**
     * Appends the pressed digit to the row's count, capped at the row's dispensable pieces.
     * Example: with 3 selected and digit 5, the candidate is 35; with 20 dispensable the row is
     * set to 20, and with 40 dispensable it becomes 35. With 0 selected, a 0 digit is ignored, so
     * no leading zeros build up.
     */
    private void updatePezziInsert(DenominationView view, int value) {
        int actualPiece = view.getPezziSelezionati();
        if (value > 0 || actualPiece > 0) {
            if (Integer.parseInt(actualPiece + String.valueOf(value)) > view.getPieceDispensable())
                view.updatePezziPrelievo(view.getPieceDispensable());
            else
                view.appendPezziPrelievo(value);
        }
        // Focus returns to the row's edit after each digit.
        view.requestFocusEdit();
    }


    /**
     * Collects the pieces the operator selected in the qualifying rows; tranneFondo is false.
     */
    @Override
    public void TrasferisciValigia(final InventoryDrawerOperation inventoryDrawerOperation) {
        (new CollectValigia(inventoryDrawerOperation, false)).execute();
    }

    /**
     * Cash-out of the current row selections.
     */
    @Override
    public void Prelievo(final InventoryDrawerOperation inventoryDrawerOperation) {
        (new PrelievoRequest(inventoryDrawerOperation)).execute();
    }

    /**
     * When the unit manages its own float, RimozioneTranneFondo sends a collect with fixed
     * arguments and no list. Otherwise CollectValigia works out, row by row, the dispensable
     * pieces minus the stored float.
     */
    @Override
    public void RimuoviFondoCassa(final InventoryDrawerOperation inventoryDrawerOperation) {
        if (configuration.isFondoGlory())
            (new RimozioneTranneFondo(inventoryDrawerOperation)).execute();
        else
            (new CollectValigia(inventoryDrawerOperation, true)).execute();
    }

    /**
     * importo is not passed on. The insert worker receives only the context and the callback.
     */
    @Override
    public void Versamento(String importo, final InventoryDrawerOperation inventoryDrawerOperation) {
        (new GloryInsertCoinStartWorker(mContext, inventoryDrawerOperation)).execute();
    }

    @Override
    public void AzzeraValigia(InventoryDrawerOperation inventoryDrawerOperation) {
        // Do nothing
    }

    @Override
    public void AzzeraStacker(InventoryDrawerOperation inventoryDrawerOperation) {
        // Do nothing
    }

    /**
     * Builds two lists from the last inventory. The first has one item per device denomination,
     * labelled OF for device 2 and VA otherwise, sorted by value largest first. The second has one
     * CA item for each denomination that also has a dispensable entry. gloryInventoryResponse is
     * null until the first inventory response arrives.
     */
    @Override
    public void StampaInventario(InventoryDrawerStampa inventoryDrawerStampa) {
        ArrayList<ItemDenominationStampa> itemStampa = new ArrayList<>();
        ArrayList<ItemDenominationStampa> itemStampaCV = new ArrayList<>();
        for (Denomination denomination : gloryInventoryResponse.getDeviceInvetoryDenominations()) {
            Denomination denominationDisp = Iterables.find(gloryInventoryResponse.getDispensableInvetoryDenominations(), d -> d.getDenomination().getValue() == denomination.getDenomination().getValue(), null);

            String cassetto = denomination.getDeviceID() == 2 ? "OF" : "VA";
            if (denominationDisp != null)
                itemStampaCV.add(new ItemDenominationStampa(denominationDisp.getValue(), denominationDisp.getPiece(), "CA"));
            itemStampa.add(new ItemDenominationStampa(denomination.getValue(), denomination.getPiece(), cassetto));
        }
        itemStampa.sort((o1, o2) -> Double.compare(o2.getValue(), o1.getValue()));
        inventoryDrawerStampa.AfertCalucalteInventory(itemStampa, itemStampaCV);
    }


    /**
     * Returns dispensable counts only, as one CA item for each device denomination with a
     * dispensable match, in device-list order. Denominations without a match are left out.
     */
    @Override
    public ArrayList<ItemDenominationStampa> GetInvetory() {
        ArrayList<ItemDenominationStampa> listDenomination = new ArrayList<>();
        for (Denomination denomination : gloryInventoryResponse.getDeviceInvetoryDenominations()) {
            Denomination denominationDisp = Iterables.find(gloryInventoryResponse.getDispensableInvetoryDenominations(), d -> d.getDenomination().getValue() == denomination.getDenomination().getValue(), null);
            if (denominationDisp != null)
                listDenomination.add(new ItemDenominationStampa(denominationDisp.getValue(), denominationDisp.getPiece(), "CA"));
        }
        return listDenomination;
    }

    /**
     * Occupies the unit, sends a collect without a denomination list, then releases the unit. The
     * collected amount is read back from the response.
     */
    class RimozioneTranneFondo extends AsyncTask<Void, Double, GloryResponse> {
        private double totPrelievo = 0;
        private GloryCashRegister cashRegister;
        private CustomProgressDialog pd;
        private final InventoryDrawerOperation inventoryDrawerOperation;

        public RimozioneTranneFondo(InventoryDrawerOperation inventoryDrawerOperation) {
            this.inventoryDrawerOperation = inventoryDrawerOperation;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new CustomProgressDialog(mContext);
            cashRegister = GloryCashRegister.getIstance(configuration.getIp());
            pd.setTitle(R.string.prelievoWithoutFondo);
            pd.setMessage(R.string.loadingPrelievo);
            pd.show();
        }

        @Override
        protected GloryResponse doInBackground(Void... voids) {
            try {
                GloryOccupyResponse occupyResponse = (GloryOccupyResponse) cashRegister.sendData(new GloryOccupyRequest(Utils.getDeviceId(mContext)));
                if (occupyResponse == null || (occupyResponse != null && occupyResponse.getResult() == 0) || occupyResponse.getResult() == 4) {
                    // The first argument is 0 for GLORY_CI10 and 1 for every other model. The
                    // second argument is always 2.
                    GloryCollectRequest request = new GloryCollectRequest(Utils.getDeviceId(mContext), configuration.getModelloCassetto().equals(ModelloCassetto.GLORY_CI10) ? 0 : 1, 2);
                    GloryLogger.getInstance(getContext()).writeLog(null, "GLORY REQUEST : " + request.getBodySoap());
                    GloryCollectResponse response = (GloryCollectResponse) cashRegister.sendData(request);
                    cashRegister.sendData(new GloryReleaseRequest(Utils.getDeviceId(mContext)));
                    return response;
                } else {
                    return occupyResponse;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(GloryResponse response) {
            if (pd != null && pd.isShowing())
                pd.dismiss();
            if (response == null) {
                GloryLogger.getInstance(getContext()).writeLog(null, "GLORY RESPONSE : null");
                inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.errorOnCompleteOperation), false, null);
            } else {
                GloryLogger.getInstance(getContext()).writeLog(null, "GLORY RESPONSE : " + response.getFullResponse());
                if (response instanceof GloryOccupyResponse) {
                    switch (response.getResult()) {
                        case 3:
                        case 17:
                            inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.drawerBusy), false, null);
                            break;
                        case 21:
                        case 22:
                        case 20:
                            inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.draweSessionError), false, null);
                            break;
                        default:
                            inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.erroGenericDrawer, response.getResult()), false, null);
                            break;
                    }
                } else if (response instanceof GloryCollectResponse) {
                    switch (response.getResult()) {
                        case 0:
                        // Results 0 and 35 both complete. The total comes from the returned
                        // denominations: 3 pieces at 200 plus 2 at 1000 give 6.0 + 20.0 = 26.0. A
                        // null or empty list completes with 0.0.
                        case 35:
                            ArrayList<Denomination> denominations = ((GloryCollectResponse) response).getDenominations();
                            totPrelievo = 0.;
                            if (denominations != null && !denominations.isEmpty()) {
                                for (Denomination denomination : denominations) {
                                    totPrelievo += denomination.getPiece() * (denomination.getValue() / 100.);
                                }
                                totPrelievo = Precision.round(totPrelievo, 2, BigDecimal.ROUND_HALF_UP);
                            }
                            inventoryDrawerOperation.CompleteComunicatoin(totPrelievo);
                            break;
                        case 3:
                        case 17:
                            inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.drawerBusy), false, null);
                            break;
                        case 21:
                        case 22:
                        case 20:
                            inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.draweSessionError), false, null);
                            break;
                        default:
                            inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.erroGenericDrawer, response.getResult()), false, null);
                            break;
                    }
                }
            }

            setFocus();
        }
    }

    /**
     * Collects from rows of value 500 or more, or from every row on a GLORY_CI10. With tranneFondo
     * false it takes the operator's selections. With tranneFondo true it takes dispensable pieces
     * minus the stored float and records any shortfall.
     */
    class CollectValigia extends AsyncTask<Void, Double, GloryResponse> {
        private final IDrawerInventory.InventoryDrawerOperation inventoryDrawerOperation;
        private CustomProgressDialog pd;
        private double totPrelievo = 0;
        private GloryCashRegister cashRegister;
        private final ArrayList<Denomination> denominationPrelievo;
        /**
         * True for the float removal path and false for TrasferisciValigia.
         */
        private final boolean tranneFondo;
        /**
         * Records, per denomination, how far the stored float exceeds the dispensable pieces. It
         * is printed only when tranneFondo is true.
         */
        private final ArrayList<ItemDenominationStampa> difference;

        public CollectValigia(IDrawerInventory.InventoryDrawerOperation inventoryDrawerOperation, boolean tranneFondo) {
            this.tranneFondo = tranneFondo;
            this.inventoryDrawerOperation = inventoryDrawerOperation;
            denominationPrelievo = new ArrayList<>();
            difference = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new CustomProgressDialog(mContext);
            cashRegister = GloryCashRegister.getIstance(configuration.getIp());
            pd.setTitle(R.string.insertDrawer);
            pd.setMessage(R.string.calculateBanknote);
            pd.show();
        }

        @Override
        protected GloryResponse doInBackground(Void... voids) {
            try {
                // Loaded in both modes, although only the tranneFondo branch reads it.
                ArrayList<ItemDenominationStampa> listFondoCassa = dbHandler.getFondoCassaCassettoAutomatico();
                if (!tranneFondo) {
                    for (DenominationView denominationV : denominationViews) {
                        // Selected pieces are added even when they are zero, so any qualifying row
                        // makes the list non-empty and the request is sent.
                        if (denominationV.getiDenomination().getValue() >= 500 || configuration.getModelloCassetto().equals(ModelloCassetto.GLORY_CI10)) {
                            denominationPrelievo.add(new Denomination(denominationV.getiDenomination(), denominationV.getPezziSelezionati()));
                            totPrelievo += denominationV.getTotaleSelezionati();
                        }
                    }
                } else {
                    for (DenominationView denominationV : denominationViews) {
                        if (denominationV.getiDenomination().getValue() >= 500 || configuration.getModelloCassetto().equals(ModelloCassetto.GLORY_CI10)) {
                            ItemDenominationStampa item = Iterables.find(listFondoCassa, ita -> ita.getValue() == denominationV.getiDenomination().getValue(), null);
                            int pezziTrasferire = 0;
                            // No stored float exists for this value, so every dispensable piece is
                            // transferred.
                            if (item == null) {
                                pezziTrasferire = denominationV.getPieceDispensable();
                            } else {
                                // Example at value 500: a float of 10 with 7 dispensable records a
                                // shortfall of 3 and transfers nothing. A float of 10 with 12
                                // dispensable transfers 2, adding 2 * 500 / 100 = 10.0. Equal
                                // counts transfer nothing and record nothing.
                                if (item.getPezzi() > denominationV.getPieceDispensable()) {
                                    difference.add(new ItemDenominationStampa(denominationV.getiDenomination().getValue(), item.getPezzi() - denominationV.getPieceDispensable(), ""));
                                } else {
                                    pezziTrasferire = denominationV.getPieceDispensable() - item.getPezzi();
                                }
                            }
                            // Only rows with pieces to move enter the request, so the list can end
                            // up empty and be reported as noTagliSelezionati.
                            if (pezziTrasferire > 0) {
                                denominationPrelievo.add(new Denomination(denominationV.getiDenomination(), pezziTrasferire));
                                totPrelievo += (pezziTrasferire * (denominationV.getiDenomination().getValue())) / 100.;
                            }
                        }
                    }
                }

                totPrelievo = Precision.round(totPrelievo, 2, BigDecimal.ROUND_HALF_UP);
                if (!denominationPrelievo.isEmpty()) {
                    publishProgress(totPrelievo);
                    GloryOccupyResponse occupyResponse = (GloryOccupyResponse) cashRegister.sendData(new GloryOccupyRequest(Utils.getDeviceId(mContext)));
                    // Same occupy rule as the cash-out: null, 0 or 4 let the collect go ahead.
                    if (occupyResponse == null || (occupyResponse != null && occupyResponse.getResult() == 0) || occupyResponse.getResult() == 4) {
                        GloryCollectRequest request = new GloryCollectRequest(Utils.getDeviceId(mContext), denominationPrelievo);
                        GloryLogger.getInstance(getContext()).writeLog(null, "GLORY REQUEST : " + request.getBodySoap());
                        GloryCollectResponse response = (GloryCollectResponse) cashRegister.sendData(request);
                        cashRegister.sendData(new GloryReleaseRequest(Utils.getDeviceId(mContext)));
                        return response;
                    } else {
                        return occupyResponse;
                    }
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            pd.setMessage(mContext.getResources().getString(R.string.transferBagTotal, Utils.decimalFormat(values[0]), DigitUtils.currencySymbol()));
        }

        @Override
        protected void onPostExecute(GloryResponse response) {
            // Selections are cleared before the result is handled, whatever the result.
            for (DenominationView v : denominationViews) {
                v.resetColor();
                v.updatePezziPrelievo(0);
            }

            updateTotaleSelezionati();

            // The shortfall print starts before the collect result is handled and runs whatever
            // that result is. Only its error callback shows anything.
            if (!difference.isEmpty() && tranneFondo) {
                new StampaFondoCassaDifferenze(mContext, difference, new IOperationDrawer.InterfaceAfterStampa() {
                    @Override
                    public void ErrorOperation(String message) {
                        MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getResources().getString(R.string.warning), message);

                    }

                    @Override
                    public void CompleteOperation(String message) {

                    }
                }).execute();
            }

            if (pd != null && pd.isShowing())
                pd.dismiss();
            if (response == null) {
                if (denominationPrelievo.isEmpty()) {
                    inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.noTagliSelezionati), false, null);
                    GloryLogger.getInstance(getContext()).writeLog(null, "GLORY RESPONSE : NO TO COLLECT");
                } else {
                    inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.errorOnCompleteOperation), false, null);
                    GloryLogger.getInstance(getContext()).writeLog(null, "GLORY RESPONSE : null");
                }
            } else {
                GloryLogger.getInstance(getContext()).writeLog(null, "GLORY RESPONSE : " + response.getFullResponse());
                if (response instanceof GloryOccupyResponse) {//Errore occupy
                    switch (response.getResult()) {
                        case 3:
                        case 17:
                            inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.drawerBusy), false, null);
                            break;
                        case 22:
                        case 21:
                        case 20:
                            inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.draweSessionError), false, null);
                            break;
                        default:
                            inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.erroGenericDrawer, response.getResult()), false, null);
                            break;
                    }

                } else if (response instanceof GloryCollectResponse) {
                    switch (response.getResult()) {
                        // Only result 0 completes here. Unlike RimozioneTranneFondo, result 35
                        // falls through to the generic error.
                        case 0:
                            inventoryDrawerOperation.CompleteComunicatoin(totPrelievo);
                            break;
                        case 3:
                        case 17:
                            inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.drawerBusy), false, null);
                            break;
                        case 22:
                        case 21:
                        case 20:
                            inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.draweSessionError), false, null);
                            break;
                        default:
                            inventoryDrawerOperation.ErrorComunication(mContext.getResources().getString(R.string.erroGenericDrawer, response.getResult()), false, null);
                            break;
                    }
                }
            }
        }
    }
}
