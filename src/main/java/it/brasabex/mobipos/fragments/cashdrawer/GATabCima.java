/*
 * Shows the dispensable inventory of a cash drawer reached through CimaDrawer and lets the cashier
 * set how many pieces of each denomination stay as float. RequestInventory runs an AsyncTask that
 * queries the drawer off the UI thread, then rebuilds one row per denomination, pairs it with the
 * float stored through DBHandler and reports the totals to an InventoryDrawerOperation listener.
 * Touching a row opens a calculator popup whose keys append digits to that row's float count,
 * capped at the pieces in the drawer, and totals then go to the InventoryDrawerUpdate listener set
 * by AfterClickDenominatio. onCreateView must run first, since it creates the row container, the
 * hidden focus field and the popup.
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

import it.brasabex.cimalibrary.denomination.CimaDenomination;
import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.InventoryResponse;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.CimaDrawer;
import it.brasabex.cimalibrary.protocol.DefinationProtocol;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.gui.drawer.ItemLayoutGADrawer;
import it.brasabex.mobipos.interfaces.drawer.IGADrawer;
import it.brasabex.mobipos.loggers.drawer.CimaLogger;
import it.brasabex.mobipos.models.cassetto.ItemGACassetto;
import it.brasabex.mobipos.models.configurazione.drawer.CimaConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.quickaction3d.QuickActionCalculator;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class GATabCima extends Fragment implements IGADrawer {
    /**
     * Null until AfterClickDenominatio is called, and updateTotaleSelezionati skips the
     * notification while it is null.
     */
    private InventoryDrawerUpdate inventoryDrawerUpdate;

    private LinearLayout listItem;
    /**
     * Rows in display order; each row's tag is its index in this list, which the popup click
     * handler uses to find the row again.
     */
    private ArrayList<ItemLayoutGADrawer> items;
    private QuickActionCalculator quickActionInput;
    /**
     * Hidden field that takes focus with input type none, pulling focus away from the rows' edit
     * fields.
     */
    private EditText lossFocus;

    private final Context mContext;
    private final CimaDrawer cashRegister;
    private final DBHandler dbHandler;

    /**
     * Returning false lets the touch continue to the view's own handling after the calculator is
     * shown anchored at the touched row.
     */
    private final View.OnTouchListener edtOnTouchClickListner = (view, event) -> {
        updateTotaleSelezionati();
        resetColorEditPrelievo();
        setFocus();
        quickActionInput.show(view);
        return false;
    };

    private final QuickAction.OnActionItemClickListener quickActionClickListener = new QuickAction.OnActionItemClickListener() {
        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {
            // Relies on the anchor row's tag being its position in items, as set when the rows are
            // built.
            ItemLayoutGADrawer itemGAV7Model = items.get((int) source.getAnchorView().getTag());
            int pezzi = itemGAV7Model.getPezziNFondo();
            setFocus();
            switch (actionId) {
                // Digit keys and any unlisted action id are all passed to updatePezziInsert as the
                // value to append.
                default:
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    updatePezziInsert(itemGAV7Model, actionId);
                    break;
                // Closes the popup and clears the row highlight, but only when the row already
                // holds float pieces.
                case 12:
                    source.dismiss();
                    if (pezzi > 0)
                        itemGAV7Model.resetColor();
                    break;
                // Clears this row's float count.
                case 13:
                    itemGAV7Model.updatePezziFondo(0);
                    break;
            }
            // Totals are recomputed after every key press so the listener always sees the current
            // float.
            updateTotaleSelezionati();
        }

    };

    /**
     * Closing the popup clears highlighting on all rows and moves focus to the hidden field.
     */
    private final QuickAction.OnDismissListener quickActionDismissListner = () -> {
        resetColorEditPrelievo();
        setFocus();
    };

    /**
     * The drawer client is built from the configured address, the cashier id as a string and the
     * app id.
     */
    public GATabCima(Context mContext, CimaConfiguration configuration, Cassiere cassiere) {
        this.mContext = mContext;
        this.cashRegister = new CimaDrawer(
                mContext,
                configuration.getIp(),
                String.valueOf(cassiere.getId()),
                configuration.getAppId()
        );
        dbHandler = DBHandler.getInstance(mContext);

    }

    @Override
    public void RequestInventory(InventoryDrawerOperation listner) {
        // Passing no dialog makes onPreExecute create one of its own.
        RequestInvetoryDrawer requestInvetoryDrawer = new RequestInvetoryDrawer(null, listner);
        requestInvetoryDrawer.execute();

    }

    @Override
    public void AfterClickDenominatio(InventoryDrawerUpdate listner) {
        this.inventoryDrawerUpdate = listner;
    }

    @Override
    public void PredisponiFondo(boolean azzera) {
        // With azzera every float count becomes zero; otherwise each is capped at the drawer
        // count, e.g. float 20 with 15 in the drawer becomes 15.
        if (azzera)
            for (ItemLayoutGADrawer item : items)
                item.updatePezziFondo(0);
        else
            for (ItemLayoutGADrawer item : items)
                item.updatePezziFondo(Math.min(item.getPezziFondo(), item.getPezziCassetto()));

        updateTotaleSelezionati();
    }

    @Override
    public ArrayList<ItemDenominationStampa> GetInvetory() {
        ArrayList<ItemDenominationStampa> list = new ArrayList<>();
        // One print entry per row; values of 500 and above are tagged "device1", lower values
        // "device2", e.g. 1000 goes to device1 and 200 to device2.
        for (ItemLayoutGADrawer item : items)
            list.add(new ItemDenominationStampa(item.getIntValue(), item.getPezziNFondo(), item.getIntValue() >= 500 ? "device1" : "device2"));
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fd_drawer_fondo, container, false);
        // Empty until an inventory has loaded, so actions taken before then act on no rows.
        items = new ArrayList<>();
        listItem = root.findViewById(R.id.listItem);
        lossFocus = root.findViewById(R.id.lossFocus);

        quickActionInput = new QuickActionCalculator(mContext);
        quickActionInput.setOnActionItemClickListener(quickActionClickListener);
        quickActionInput.setOnDismissListener(quickActionDismissListner);

        return root;
    }

    /**
     * The new count is the old count with the key appended as a digit: count 2 and key 5 give 25,
     * and if the drawer holds only 20 the row is set to 20 instead. A 0 key on an empty count
     * changes nothing, which avoids leading zeros.
     */
    private void updatePezziInsert(ItemLayoutGADrawer item, int action) {
        int pz = item.getPezziNFondo();
        if (action > 0 || pz > 0) {
            int pezzi = Integer.parseInt(pz + String.valueOf(action));
            if (pezzi > item.getPezziCassetto())
                item.updatePezziFondo(item.getPezziCassetto());
            else
                item.appendPezziFondo(action);
        }
        item.requestFocusEdit();
    }

    /**
     * Sums float pieces, float value and value to archive over all rows.
     */
    private void updateTotaleSelezionati() {
        int totalePzFondo = 0;
        double totaleNFondo = 0;
        double totaleCassetto = 0;

        for (ItemLayoutGADrawer item : items) {
            totalePzFondo += item.getPezziNFondo();
            totaleNFondo += item.getTotaleNFondo();
            totaleCassetto += item.getTotaleDaArchiviare();
        }
        if (inventoryDrawerUpdate != null)
            inventoryDrawerUpdate.UpdateDenomination(totalePzFondo, totaleNFondo, totaleCassetto);
    }

    void resetColorEditPrelievo() {
        for (ItemLayoutGADrawer item : items)
            item.resetColor();
    }

    /**
     * Clearing the text and setting input type none before requesting focus keeps the hidden field
     * empty and not editable.
     */
    private void setFocus() {
        lossFocus.setText("");
        lossFocus.setInputType(InputType.TYPE_NULL);
        lossFocus.requestFocus();
    }

    /**
     * onPreExecute shows the dialog on the UI thread, doInBackground queries the drawer, and
     * onPostExecute rebuilds the rows and reports to the listener.
     */
    private class RequestInvetoryDrawer extends AsyncTask<Void, Void, ApiResponse<DefaultResponse>> {
        private CustomProgressDialog pd;
        private final InventoryDrawerOperation inventoryDrawerListner;

        public RequestInvetoryDrawer(CustomProgressDialog pd, InventoryDrawerOperation inventoryDrawerListner) {
            this.pd = pd;
            this.inventoryDrawerListner = inventoryDrawerListner;
        }


        @Override
        protected void onPreExecute() {
            // Reuses a dialog handed in, else creates one, and shows it only if it is not already
            // visible.
            if (pd == null)
                pd = new CustomProgressDialog(mContext);
            pd.setTitle(mContext.getResources().getString(R.string.waiting));
            pd.setMessage(R.string.loadingInventoryDrawer);
            if (!pd.isShowing())
                pd.show();
        }

        @Override
        protected ApiResponse<DefaultResponse> doInBackground(Void... voids) {
            // Any exception is logged and turned into a null result, which onPostExecute reports
            // as a response error.
            try {
                return cashRegister.inventoryDispensabile();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ApiResponse<DefaultResponse> defaultResponseApiResponse) {
            if (defaultResponseApiResponse == null) {
                CimaLogger.getInstance(getContext()).writeLog(null, "GLORY RESPONSE : null");
                // The dialog is handed to the listener without being dismissed here.
                inventoryDrawerListner.ErrorComunication(mContext.getString(R.string.responseError), false, pd);
            } else {
                // Row views are removed for every non-null response, so an error status leaves the
                // list empty.
                listItem.removeAllViews();
                switch (DefinationProtocol.CodeReponse.getCode(defaultResponseApiResponse.getStatusCode())) {
                    case SUCCES:
                        InventoryResponse inventoryResponse = (InventoryResponse) defaultResponseApiResponse.getData();

                        items = new ArrayList<>();

                        // highest denomination first
                        inventoryResponse.getCimaDenominaDispensabile().sort((denomination1, denomination2) -> denomination2.getValue().compareTo(denomination1.getValue()));

                        // Float counts stored in the database, matched to drawer denominations by
                        // value.
                        ArrayList<ItemDenominationStampa> stampaValori = dbHandler.getFondoCassaCassettoAutomatico();

                        ItemLayoutGADrawer item;

                        int pezziPresentiCassetto = 0;
                        int pezziPresentiCassette = 0;
                        int pezziPresentiFondo = 0;

                        double valoreTotaleCassetto = 0.0;
                        double valoreTotaleCassette = 0.0;
                        double valoreTotaleFondo = 0.0;

                        double valoreCassette = 0.0;

                        for (CimaDenomination denomination : inventoryResponse.getCimaDenominaDispensabile()) {

                            int pezziPresenti = (denomination != null) ? denomination.getQuantita() : 0;
                            // Denominations with no stored entry fall back to a default item with
                            // 0 pieces.
                            int pezziTheoric = Iterables.find(stampaValori, stampa -> stampa.equalsValue(denomination.getValue().doubleValue()), new ItemDenominationStampa(0, 0, "")).getPezzi();

                            ItemGACassetto iCassetto = new ItemGACassetto(
                                    denomination.getDenomination(),
                                    pezziTheoric,
                                    pezziPresenti
                            );


                            // Pieces in the cassettes add to valoreCassette for every
                            // denomination, including ones that get no row.
                            CimaDenomination denominationCassetta = Iterables.find(inventoryResponse.getCimaDenominaCassette(), cassetta -> cassetta.getValue().equals(denomination.getValue()), null);

                            if (denominationCassetta != null)
                                valoreCassette += ((double) denominationCassetta.getQuantita() * denominationCassetta.getValue());

                            // Denominations with neither stored float nor pieces in the drawer get
                            // no row and add nothing to the totals below.
                            if (iCassetto.getPzFondo() > 0 || iCassetto.getPzCassetto() > 0) {
                                item = new ItemLayoutGADrawer(mContext, iCassetto);
                                item.setOnTouchListener(edtOnTouchClickListner);

                                // The "Cassette" totals count pieces in the drawer and the
                                // "Cassetto" totals count stored float: value 5 with 10 present
                                // and 4 stored adds 10 pieces and 50 to the first, 4 pieces and 20
                                // to the second.
                                pezziPresentiCassette += pezziPresenti;

                                pezziPresentiCassetto += pezziTheoric;

                                pezziPresentiFondo += item.getPezziNFondo();

                                valoreTotaleCassette += ((double) pezziPresenti * iCassetto.getValue());

                                valoreTotaleCassetto += ((double) pezziTheoric * iCassetto.getValue());

                                valoreTotaleFondo += ((double) item.getPezziNFondo() * iCassetto.getValue());

                                // The tag is set before the add, so it equals the row's index in
                                // items.
                                item.setTag(items.size());

                                listItem.addView(item);

                                items.add(item);
                            }
                        }


                        // Value to archive is derived with Utils.substract from the drawer value
                        // and the float value.
                        double valoreDaArchiviare = 0 + Utils.substract(valoreTotaleCassette, valoreTotaleFondo);

                        // Arguments go in the order drawer, stored float, current float, value to
                        // archive, then cassette value.
                        inventoryDrawerListner.CompleteComunicatoin(
                                pezziPresentiCassette, valoreTotaleCassette,
                                pezziPresentiCassetto, valoreTotaleCassetto,
                                pezziPresentiFondo, valoreTotaleFondo,
                                valoreDaArchiviare,
                                valoreCassette
                        );

                        // On success the dialog closes only after the listener has received the
                        // totals.
                        if (pd != null && pd.isShowing())
                            pd.dismiss();
                        break;
                    // A session error closes the dialog before reporting; other status codes close
                    // it and report a response error.
                    case AUTH_REQUIRED:
                        if (pd != null && pd.isShowing())
                            pd.dismiss();
                        inventoryDrawerListner.ErrorComunication(mContext.getString(R.string.draweSessionError), false, pd);
                        break;
                    default:
                        if (pd != null && pd.isShowing())
                            pd.dismiss();
                        inventoryDrawerListner.ErrorComunication(mContext.getString(R.string.responseError), false, pd);
                        break;
                }
            }
        }
    }
}
