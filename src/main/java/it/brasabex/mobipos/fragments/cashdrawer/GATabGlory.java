/*
 * Shows a cash drawer's inventory by denomination and lets the operator choose how many pieces of
 * each one stay in the drawer as float. RequestInventory starts an AsyncTask that sends a status
 * request, waits two seconds, and then sends an inventory request to the cash register at the
 * configured IP. When the result code is 0, it builds one row for each denomination that has float
 * or drawer pieces and reports the totals to the InventoryDrawerOperation listener. onCreateView
 * must run first, because it creates the row container, the focus-sink field and the calculator
 * popup that the rows use. Touching a row opens the calculator, whose keys edit that row's new
 * float count. Each edit recomputes the totals and pushes them to the InventoryDrawerUpdate
 * listener set through AfterClickDenominatio.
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

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryInventoryRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryStatusRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryInventoryResponse;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryResponse;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.gui.drawer.ItemLayoutGADrawer;
import it.brasabex.mobipos.interfaces.drawer.IGADrawer;
import it.brasabex.mobipos.loggers.drawer.GloryLogger;
import it.brasabex.mobipos.models.cassetto.ItemGACassetto;
import it.brasabex.mobipos.models.configurazione.drawer.GloryConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import it.brasabex.mobipos.quickaction3d.QuickActionCalculator;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

import javax.xml.transform.TransformerException;

public class GATabGlory extends Fragment implements IGADrawer{

    /**
     * Context given at construction and used for views, dialogs, string resources and the device
     * ID, instead of the fragment's host.
     */
    private final Context mContext;
    private DBHandler dbHandler;
    /**
     * Rows in display order. Each row's tag is its index in this list, which is how the calculator
     * handler finds the touched row. Replaced by a new list on every inventory load that returns
     * result code 0.
     */
    private ArrayList<ItemLayoutGADrawer> items;
    private LinearLayout listItem;
    /**
     * Field that takes focus away from the rows. setFocus clears it and sets its input type to
     * TYPE_NULL before focusing it.
     */
    private EditText lossFocus;
    /**
     * Most recent non-null inventory response, overwritten in onPostExecute.
     */
    private GloryInventoryResponse gloryInventoryResponse;

    /**
     * Recomputes totals, clears row highlighting and moves focus to the sink before showing the
     * calculator anchored on the touched view. Returning false lets the touch continue to the
     * view's own handling.
     */
    View.OnTouchListener edtOnTouchClickListner = (v, event) -> {
        updateTotaleSelezionati();
        resetColorEditPrelievo();
        setFocus();
        this.quickActionInput.show(v);
        return false;
    };

    public GATabGlory(Context context, GloryConfiguration configuration) {
        this.configuration = configuration;
        this.mContext = context;
        dbHandler = DBHandler.getInstance(mContext);
    }

    private QuickActionCalculator quickActionInput;
    /**
     * Action 13 sets the row's new float to 0. Action 12 dismisses the popup and resets the row
     * colour only when the count was above zero. Any other action id is passed to
     * updatePezziInsert as a digit to append. The anchor view's tag must be an Integer index into
     * items.
     */
    private final QuickAction.OnActionItemClickListener quickActionClickListener = new QuickAction.OnActionItemClickListener() {
        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {
            ItemLayoutGADrawer item = items.get((Integer) source.getAnchorView().getTag());
            // Read before any change, so case 12 sees the count as it was when the key was
            // pressed.
            int pezzi = item.getPezziNFondo();
            setFocus();
            switch (actionId) {
                case 13:
                    item.updatePezziFondo(0);
                    break;

                case 12:
                    source.dismiss();

                    if(pezzi > 0)
                        item.resetColor();

                    break;

                default:
                    updatePezziInsert(item, actionId);
                    break;
            }
            updateTotaleSelezionati();
        }
    };
    /**
     * On dismiss the highlight is cleared and focus goes to the sink, so no row keeps the editing
     * state.
     */
    private final QuickAction.OnDismissListener quickActionDismissListner = () -> {
        resetColorEditPrelievo();
        setFocus();
    };
    private final GloryConfiguration configuration;
    /**
     * Null until AfterClickDenominatio is called; while it is null, updateTotaleSelezionati
     * computes totals but notifies nobody.
     */
    private InventoryDrawerUpdate inventoryDrawerUpdate;

    @Override
    public void RequestInventory(InventoryDrawerOperation inventoryDrawerOperation) {
        // A null dialog makes onPreExecute create a fresh progress dialog.
        new RequestInvetoryDrawer(null, inventoryDrawerOperation).execute();
    }

    @Override
    public void AfterClickDenominatio(InventoryDrawerUpdate inventoryDrawerUpdate) {
        this.inventoryDrawerUpdate = inventoryDrawerUpdate;
    }

    @Override
    public void PredisponiFondo(boolean azzera) {
        if(azzera)
        {
            for(ItemLayoutGADrawer item : items)
                item.updatePezziFondo(0);
        }
        else
        {
            for(ItemLayoutGADrawer item : items)
                item.updatePezziFondo(Math.min(item.getPezziFondo(), item.getPezziCassetto()));
        }

        updateTotaleSelezionati();
    }

    @Override
    public ArrayList<ItemDenominationStampa> GetInvetory() {

        ArrayList<ItemDenominationStampa> itemDenominationStampas = new ArrayList<>();
        for(ItemLayoutGADrawer item : items)
            itemDenominationStampas.add(new ItemDenominationStampa(item.getIntValue(), item.getPezziNFondo(), item.getIntValue() >= 500 ? "device1" : "device2"));


        return itemDenominationStampas;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fd_drawer_fondo, container, false);
        // items stays empty until an inventory load succeeds, so PredisponiFondo and GetInvetory
        // work on no rows before then.
        items = new ArrayList<>();

        listItem = (LinearLayout) v.findViewById(R.id.listItem);
        lossFocus = (EditText) v.findViewById(R.id.lossFocus);

        quickActionInput = new QuickActionCalculator(mContext);
        quickActionInput.setOnActionItemClickListener(quickActionClickListener);
        quickActionInput.setOnDismissListener(quickActionDismissListner);

        return v;
    }

    /**
     * Appends a digit to the decimal text of the current count and checks the result against the
     * drawer count. With a count of 1 and 15 pieces in the drawer, key 2 gives 12, which is
     * appended; key 8 gives 18, which is capped to 15.
     */
    private void updatePezziInsert(ItemLayoutGADrawer item, int value) {

        int pzFondo = item.getPezziNFondo();

        // A 0 pressed on an empty count does nothing, so no leading zero is added.
        if(value > 0 || pzFondo > 0)
        {
            if(Integer.parseInt(pzFondo + String.valueOf(value)) > item.getPezziCassetto())
                item.updatePezziFondo(item.getPezziCassetto());
            else
                item.appendPezziFondo(value);
        }
        item.requestFocusEdit();
    }

    /**
     * Sums the pieces, the new float value and the amount to archive over all rows, then notifies
     * the update listener if one is set.
     */
    private void updateTotaleSelezionati() {
        double totaleN_Fondo = 0;
        double totaleDaArchiviare = 0;
        int pezziTotaliNFondo = 0;
        for(ItemLayoutGADrawer itemLayoutBCassettoCassa : items)
        {
            pezziTotaliNFondo += itemLayoutBCassettoCassa.getPezziNFondo();
            totaleN_Fondo += itemLayoutBCassettoCassa.getTotaleNFondo();
            totaleDaArchiviare += itemLayoutBCassettoCassa.getTotaleDaArchiviare();
        }


        if(this.inventoryDrawerUpdate != null)
            inventoryDrawerUpdate.UpdateDenomination(pezziTotaliNFondo, totaleN_Fondo, totaleDaArchiviare);
    }

    void resetColorEditPrelievo(){
        for(ItemLayoutGADrawer item : items) {
            item.resetColor();
        }
    }

    /**
     * Clears the sink's text and sets TYPE_NULL before requesting focus, so focus leaves the rows
     * without turning the sink into a text entry.
     */
    private void setFocus(){
        lossFocus.setText("");
        lossFocus.setInputType(InputType.TYPE_NULL);
        lossFocus.requestFocus();
    }

    /**
     * Fetches the inventory off the UI thread. pd is null on the first request and holds the
     * previous dialog when a result code 11 starts a retry.
     */
    private class RequestInvetoryDrawer extends AsyncTask<Void, Void, GloryInventoryResponse> {

        private CustomProgressDialog pd;
        private final InventoryDrawerOperation inventoryDrawerListner;
        private GloryCashRegister cash;

        public RequestInvetoryDrawer(CustomProgressDialog pd, InventoryDrawerOperation inventoryDrawerListner) {
            this.pd = pd;
            this.inventoryDrawerListner = inventoryDrawerListner;
        }

        @Override
        protected void onPreExecute() {
            if(pd == null)
                pd = new CustomProgressDialog(mContext);

            pd.setTitle(mContext.getResources().getString(R.string.waiting));
            pd.setMessage(R.string.loadingInventoryDrawer);
            if(!pd.isShowing())
                pd.show();

            cash = GloryCashRegister.getIstance(configuration.getIp());
        }

        @Override
        protected GloryInventoryResponse doInBackground(Void... voids) {

            GloryResponse gloryResponse;
            GloryInventoryResponse result;
            GloryInventoryRequest gloryInventoryRequest;
            try {
                GloryStatusRequest gloryStatusRequest = new GloryStatusRequest(Utils.getDeviceId(mContext), 1, 1);
                GloryLogger.getInstance(getContext()).writeLog(null, "GLORY REQUEST : " + gloryStatusRequest.getBodySoap());
                gloryResponse = cash.sendData(gloryStatusRequest);

                if(gloryResponse != null)
                    GloryLogger.getInstance(getContext()).writeLog(null, "GLORY RESPONSE : " + gloryResponse.getFullResponse());
                else
                    GloryLogger.getInstance(getContext()).writeLog(null, "GLORY RESPONSE : " + null);

                // Two-second pause between the status request and the inventory request.
                Thread.sleep(2000);

                gloryInventoryRequest = new GloryInventoryRequest(Utils.getDeviceId(mContext), GloryInventoryRequest.OPTION_ALL);
                GloryLogger.getInstance(getContext()).writeLog(null, "GLORY REQUEST : " + gloryInventoryRequest.getBodySoap());
                result = (GloryInventoryResponse) cash.sendData(gloryInventoryRequest);

            } catch (TransformerException | InterruptedException e) {
                result = null;
                DebugLogger.getInstance().writeException(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(GloryInventoryResponse gloryInventoryResponse) {
            if(gloryInventoryResponse == null)
            {
                GloryLogger.getInstance(getContext()).writeLog(null, "GLORY RESPONSE : " + null);
                inventoryDrawerListner.ErrorComunication(mContext.getString(R.string.errorResponse), false, pd);
            }
            else
            {
                GATabGlory.this.gloryInventoryResponse = gloryInventoryResponse;
                GloryLogger.getInstance(getContext()).writeLog(null, "GLORY RESPONSE : " + GATabGlory.this.gloryInventoryResponse.getFullResponse());
                // Old rows are removed before the result code is examined, so on an error result
                // the list stays empty.
                listItem.removeAllViews();
                switch (GATabGlory.this.gloryInventoryResponse.getResult()) {
                    case 0:

                        items = new ArrayList<>();
                        // Sorts the inventory by value, highest first: a value of 50 comes before
                        // 20.
                        GATabGlory.this.gloryInventoryResponse.getDeviceInvetoryDenominations().sort((denomination, t1) -> t1.getValue() - denomination.getValue());

                        // Stored float pieces for each denomination, read from the database.
                        ArrayList<ItemDenominationStampa> fondoCassaFisso = dbHandler.getFondoCassaCassettoAutomatico();

                        int pezziinCassetto = 0;
                        int pezziFondo = 0;
                        int pezziNFondo = 0;
                        double totaleCassetto = 0;
                        double totaleN_Fondo = 0;
                        double totaleFondo = 0;
                        double totaleDaArchiviare = 0;
                        double differenzaCassa = 0;
                        for(Denomination denomination :GATabGlory.this.gloryInventoryResponse.getDeviceInvetoryDenominations()) {
                            // Finds the dispensable entry with the same value, or null if there is
                            // none, in which case pzInB becomes 0.
                            Denomination denominationDispensable = Iterables.find(GATabGlory.this.gloryInventoryResponse.getDispensableInvetoryDenominations(),
                                    denomination1 -> denomination1.getValue() == denomination.getValue(),
                                    null);


                            // If no stored float matches, the default entry gives 0 float pieces.
                            ItemDenominationStampa data = Iterables.find(fondoCassaFisso,
                                    itemDenominationStampa -> itemDenominationStampa.getValue() == denomination.getValue(),
                                    new ItemDenominationStampa(0, 0, "0"));

                            int pzInB = denominationDispensable != null ? denominationDispensable.getPiece() : 0;

                            final ItemGACassetto itemBCassettoCassa = new ItemGACassetto(denomination.getDenomination(),  data.getPezzi(), pzInB);
                            // Adds the value of the pieces held by the device but not dispensable,
                            // even for denominations that get no row. For example, 10 device
                            // pieces, 8 dispensable and a value of 2 add 4.
                            differenzaCassa += (denomination.getPiece() - pzInB) * itemBCassettoCassa.getValue();

                            // A row is added only when the float or drawer count is above zero.
                            if(itemBCassettoCassa.getPzFondo() > 0 || itemBCassettoCassa.getPzCassetto() > 0)
                            {
                                final ItemLayoutGADrawer item = new ItemLayoutGADrawer(mContext, itemBCassettoCassa);
                                item.setOnTouchListener(edtOnTouchClickListner);

                                pezziinCassetto += pzInB;
                                pezziFondo += data.getPezzi();
                                pezziNFondo += item.getPezziNFondo();
                                totaleCassetto += (pzInB * itemBCassettoCassa.getValue());
                                totaleFondo += (data.getPezzi() * itemBCassettoCassa.getValue());
                                totaleN_Fondo += item.getPezziNFondo() * itemBCassettoCassa.getValue();

                                // The tag is set to items.size() before the add, so it equals the
                                // row's index in items.
                                item.setTag(items.size());
                                listItem.addView(item);

                                items.add(item);
                            }
                        }

                        // The amount to archive is the drawer total minus the new float total.
                        totaleDaArchiviare += Utils.substract(totaleCassetto, totaleN_Fondo);
                        inventoryDrawerListner.CompleteComunicatoin(pezziinCassetto, totaleCassetto, pezziFondo, totaleFondo, pezziNFondo, totaleN_Fondo, totaleDaArchiviare, differenzaCassa);
                        if(pd != null && pd.isShowing())
                            pd.dismiss();

                        break;

                    case 5: // cassetto non disponibile
                        // Result 5 passes the dialog to the listener and does not dismiss it here.
                        inventoryDrawerListner.ErrorComunication(mContext.getString(R.string.drawerNotAvailable), false, pd);
                        break;


                    case 11:
                        // Result 11 starts another request with the same dialog and listener, and
                        // this repeats until a different result arrives.
                        new RequestInvetoryDrawer(pd, inventoryDrawerListner).execute();
                        break;
                    case 3: // cassetto occupato
                    case 17: // cassetto occupato

                        // The busy and session error paths pass a null dialog to the listener, so
                        // the listener does not receive this task's dialog on those paths. Those
                        // paths dismiss it here.
                        if (pd != null && pd.isShowing())
                            pd.dismiss();
                        inventoryDrawerListner.ErrorComunication(mContext.getResources().getString(R.string.drawerBusy), false, null);

                        break;

                    // Result codes 20, 21 and 22 share the session-error message.
                    case 20:
                    case 21:
                    case 22:
                        if (pd != null && pd.isShowing())
                            pd.dismiss();
                        inventoryDrawerListner.ErrorComunication(mContext.getResources().getString(R.string.draweSessionError), false, null);
                        break;
                    default:
                        if (pd != null && pd.isShowing())
                            pd.dismiss();
                        // Any other result code is inserted into the generic drawer error message.
                        inventoryDrawerListner.ErrorComunication(mContext.getResources().getString(R.string.erroGenericDrawer, gloryInventoryResponse.getResult()), false, null);
                        break;
                }

            }
        }

    }
}
