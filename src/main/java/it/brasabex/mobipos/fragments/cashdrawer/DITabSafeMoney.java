/*
 * Shows a cash device's inventory as one row per denomination, split into a banknote column and a
 * coin column, and sends inventory reads and withdrawals to the device through a SafeMoney client.
 * AggiornaInventario runs RequestInventory, which fetches the inventory, sorts it by descending
 * value, rebuilds every row with its saved float and reports totals to the caller's listener.
 * Touching a row opens a calculator popup whose buttons edit that row's selected pieces, and each
 * change pushes the selected totals to the listener registered through AfterClickDenominatio.
 * Prelievo runs PrelievoRequest, which sends every row with selected pieces, then clears all
 * selections and reports the dispensed amount. The row list and the stored inventory are shared
 * state, created in onCreateView and replaced by each successful inventory read.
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

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;

import it.brasabex.ditronsafemoney.ditrondenomination.DeviceType;
import it.brasabex.ditronsafemoney.ditrondenomination.DitronDenomination;
import it.brasabex.ditronsafemoney.protocol.SafeMoney;
import it.brasabex.ditronsafemoney.protocol.SafeMoneyRes;
import it.brasabex.ditronsafemoney.request.DPrelievoRequest;
import it.brasabex.ditronsafemoney.response.DInventoryResponse;
import it.brasabex.ditronsafemoney.response.DPrelievoResponse;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.PrelievoType;
import it.brasabex.mobipos.evalue.ValigiaType;
import it.brasabex.mobipos.gui.drawer.SafeMoneyDenominationView;
import it.brasabex.mobipos.interfaces.drawer.IDrawerInventory;
import it.brasabex.mobipos.loggers.drawer.SafeMoneyLogger;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import it.brasabex.mobipos.models.configurazione.drawer.SafeMoneyConfiguration;
import it.brasabex.mobipos.quickaction3d.QuickActionCalculator;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.drawers.safemoney.VersamentoSafeMoneyWorker;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Built directly with a context and a configuration, so both are held as final fields rather than
 * read from fragment arguments.
 */
public class DITabSafeMoney extends Fragment implements IDrawerInventory {

    //CLASSI SAFEMONEY
    private final SafeMoney cashRegister;

    //LINEARLAYOUT
    private LinearLayout llBanconote, llMonete;

    private final Context mContext;
    private final DBHandler dbHandler;

    //EDTTEXT
    private EditText lossFocus;

    //QUICKACTION
    private QuickActionCalculator quickActionInput;
    private final SafeMoneyConfiguration configuration;

    //ARRAY
    private ArrayList<SafeMoneyDenominationView> denominationViews;

    /**
     * Raw inventory returned by the last successful read, kept sorted by descending value. It
     * stays null until RequestInventory succeeds, and StampaInventario reads it directly.
     */
    private ArrayList<DitronDenomination> inventoryDitron;

    //DITRON BUTTON LISTNER
    private IDrawerInventory.InventoryDrawerUpdate inventoryDrawerUpdate;

    /**
     * The SafeMoney client is created once per fragment from the configured address and
     * credentials, and is disconnected in onDestroy.
     */
    public DITabSafeMoney(Context context, SafeMoneyConfiguration configuration) {
        this.mContext = context;
        this.configuration = configuration;
        this.dbHandler = DBHandler.getInstance(context);
        this.cashRegister = new SafeMoney(configuration.getIp(), configuration.getUserName(), configuration.getPassword());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_drawer_inventory, container, false);
        //inizializzo le view
        lossFocus = view.findViewById(R.id.lossFocus);
        llBanconote = view.findViewById(R.id.llSoldi1);
        llMonete = view.findViewById(R.id.llSoldi2);
        // Both labels are hidden because this layout is shared and this tab does not fill them.
        view.findViewById(R.id.txtLivelloB).setVisibility(View.GONE);
        view.findViewById(R.id.txtLivelloM).setVisibility(View.GONE);
        //inizializzo la lista delle righe
        denominationViews = new ArrayList<>();
        //inizializzo quickaction
        quickActionInput = new QuickActionCalculator(mContext);
        //imposto il click del quick action
        quickActionInput.setOnActionItemClickListener(quickActionClickListener);
        //imposto la chiusura del quick action
        quickActionInput.setOnDismissListener(quickActionDismissListner);
        return view;
    }

    //DEFINISCO IL METODO ESEGUITO ALLA CHIUSURA DEL QUICKACTION
    private final QuickAction.OnDismissListener quickActionDismissListner = () -> {
        //AZZERO IL COLORE DELL'EDITTEXT
        resetColorEditPrelievo();
        //AGGIORNO IL FOCU
        setFocus();
    };

    //DEFINISCO IL METODO CLICCATO DAI BOTTONI DEL QUICKACTION
    private final QuickAction.OnActionItemClickListener quickActionClickListener = new QuickAction.OnActionItemClickListener() {
        @Override
        public void onItemClick(QuickAction quickAction, int pos, int action_id) {
            //recupero il pulsante
            View v = quickAction.getAnchorView();
            // The tag is the row's index in denominationViews, set when RequestInventory builds
            // the rows, so the anchor must be one of those rows.
            int id = (int) v.getTag();
            SafeMoneyDenominationView row = denominationViews.get(id);
            //recupero i pezzi selezionati della riga associata al click
            int pezzi = row.getPezziSelezionati();
            //aggiorno il focus
            setFocus();
            // Action 12 closes the popup and clears the highlight only when the row already has
            // pieces selected. Action 13 sets the row's withdrawal to zero. Any other id is
            // treated as a digit and appended to the row's count.
            switch (action_id) {
                case 12:
                    //chiusura del quickaction
                    quickAction.dismiss();
                    if (pezzi > 0) {
                        row.resetColor();
                    }
                    break;
                case 13:
                    //azzero l'edittext di prelievo
                    row.updatePezziPrelievo(0);
                    //azzero il colore
                    row.resetColor();
                    break;
                default:
                    updatePezziInsert(row, action_id);
                    break;
            }
            //AGGIORNO IL TOTALE
            updateTotaleSelezionati();
        }
    };

    //GESTISCO IL CLICK PER MOSTRARE IL QUICKACTION E AGGIORNARE IL TOTALE
    private final View.OnTouchListener edtOnTouchClickListner = (v, event) -> {
        //AGGIORNO IL TOTALE
        updateTotaleSelezionati();
        //AZZERO IL COLORE DELL'EDITTEXT
        resetColorEditPrelievo();
        //AGGIORNO IL FOCUS
        setFocus();
        //VISUALIZZO IL QUICKACTION
        quickActionInput.show(v);
        // Returning false lets the touch continue to the view's normal handling after the popup is
        // shown.
        return false;
    };

    /**
     * Sums pieces and amounts only over rows with a positive selection, grouped by device type.
     * Rows that are neither NOTE nor COIN are counted in neither group. Nothing is sent while no
     * listener has been registered.
     */
    private void updateTotaleSelezionati() {
        double totalSelezB = 0, totalSelezM = 0;
        int pzB = 0, pzM = 0;
        Predicate<SafeMoneyDenominationView> filterBanknote = denominationView -> denominationView.getiDenomination().getDeviceType().equals(DeviceType.NOTE);
        Collection<SafeMoneyDenominationView> dbsBanknotes = Collections2.filter(denominationViews, filterBanknote);
        for (SafeMoneyDenominationView denominationView : dbsBanknotes) {
            if (denominationView.getPezziSelezionati() > 0) {
                pzB += denominationView.getPezziSelezionati();
                totalSelezB += denominationView.getTotaleSelezionati();
            }
        }

        Predicate<SafeMoneyDenominationView> filterCoins = denominationView -> denominationView.getiDenomination().getDeviceType().equals(DeviceType.COIN);
        Collection<SafeMoneyDenominationView> dbsCoins = Collections2.filter(denominationViews, filterCoins);
        for (SafeMoneyDenominationView denominationView : dbsCoins) {
            if (denominationView.getPezziSelezionati() > 0) {
                pzM += denominationView.getPezziSelezionati();
                totalSelezM += denominationView.getTotaleSelezionati();
            }
        }
        if (inventoryDrawerUpdate != null)
            inventoryDrawerUpdate.UpdateDenomination(totalSelezB, totalSelezM, pzB, pzM, false);
    }

    /**
     * Fills every row's withdrawal count in one go. TUTTO takes all dispensable pieces, SENZAFONDO
     * takes dispensable pieces minus the saved float, and any other type clears the row.
     */
    @Override
    public void PredisponePrelievo(PrelievoType type) {
        int totPezzi = 0;
        for (SafeMoneyDenominationView denominationView : denominationViews) {
            totPezzi += denominationView.getPieceDispensable();
            // In SENZAFONDO mode the float is subtracted up to the dispensable pieces. For
            // example, 10 dispensable with a float of 4 counts as 6, while 3 dispensable with a
            // float of 4 counts as none.
            if (type.equals(PrelievoType.SENZAFONDO) && denominationView.getFondoCassa() >= 0)
                totPezzi -= denominationView.getFondoCassa() > denominationView.getPieceDispensable() ? denominationView.getPieceDispensable() : denominationView.getFondoCassa();
        }
        // Only SENZAFONDO is stopped with a message when no pieces remain above the float. TUTTO
        // goes on even when the total is zero.
        if (totPezzi <= 0 && type.equals(PrelievoType.SENZAFONDO)) {
            MessageController.generateMessage(mContext, DialogType.INFO, R.string.cantSelectBanknoteCoins);
            return;
        }

        for (SafeMoneyDenominationView denominationView : denominationViews)
            //IMPOSTO I PEZZI DI PRELIEVO DI OGNI RIGA
            denominationView.updatePezziPrelievo(type.equals(PrelievoType.TUTTO) ? denominationView.getPieceDispensable() : type.equals(PrelievoType.SENZAFONDO) ? denominationView.getPieceDispensable() - denominationView.getFondoCassa() : 0);

        //AGGIORNO IL TOTALE
        updateTotaleSelezionati();
    }

    @Override
    public void AggiornaInventario(CustomProgressDialog progressDialog, IDrawerInventory.InventoryDrawerListner inventoryDrawerListner, boolean ditron) {
        // Each call starts a new task, and the given dialog and listener are used only by that
        // task.
        new RequestInventory(progressDialog, inventoryDrawerListner).execute();
    }

    @Override
    public void AggiornaFocus() {
        setFocus();
    }

    @Override
    public void AfterClickDenominatio(IDrawerInventory.InventoryDrawerUpdate inventoryDrawerUpdate) {
        // Stored listener used by updateTotaleSelezionati, and it stays in place until replaced.
        this.inventoryDrawerUpdate = inventoryDrawerUpdate;
    }

    @Override
    public void Prelievo(IDrawerInventory.InventoryDrawerOperation inventoryDrawerOperation) {
        new PrelievoRequest(inventoryDrawerOperation).execute();
    }

    /**
     * Builds two print lists from the stored inventory. The cash list holds usable pieces marked
     * CA, and the inventory list holds inventory plus usable pieces.
     */
    @Override
    public void StampaInventario(IDrawerInventory.InventoryDrawerStampa inventoryDrawerStampa) {
        ArrayList<ItemDenominationStampa> itemListInventario = new ArrayList<>();
        ArrayList<ItemDenominationStampa> itemListCassa = new ArrayList<>();
        for (DitronDenomination itemInventario : inventoryDitron) {
            // The comparison is strict, so a value of 1000 gives OF while a value of exactly 500
            // gives VA.
            String tipo = itemInventario.getValue() > 500 ? "OF" : "VA";
            itemListCassa.add(new ItemDenominationStampa(itemInventario.getValue(), itemInventario.getPieceUsabili(), "CA"));
            itemListInventario.add(new ItemDenominationStampa(itemInventario.getValue(), itemInventario.getPieceInventario() + itemInventario.getPieceUsabili(), tipo));
        }
        // Only the inventory list is sorted here. The cash list keeps the order of
        // inventoryDitron, which RequestInventory has already sorted by descending value.
        Collections.sort(itemListInventario, (lhs, rhs) -> Double.compare(rhs.getValue(), lhs.getValue()));
        inventoryDrawerStampa.AfertCalucalteInventory(itemListInventario, itemListCassa);
    }

    @Override
    public ArrayList<ItemDenominationStampa> GetInvetory() {
        // Lists only denominations with dispensable pieces, using the on-screen rows rather than
        // the stored inventory, all marked CA.
        ArrayList<ItemDenominationStampa> itemList = new ArrayList<>();
        for (SafeMoneyDenominationView denominationView : denominationViews) {
            if (denominationView.getPieceDispensable() > 0)
                itemList.add(new ItemDenominationStampa(denominationView.getiDenomination().getValue(), denominationView.getPieceDispensable(), "CA"));
        }
        return itemList;
    }

    @Override
    public void Versamento(String idstazione, IDrawerInventory.InventoryDrawerOperation inventoryDrawerOperation) {
        // Hands the deposit to VersamentoSafeMoneyWorker together with this fragment's
        // configuration and the caller's callback.
        new VersamentoSafeMoneyWorker(getContext(), configuration, inventoryDrawerOperation).execute();
    }

    /**
     * Clears the lossFocus field, blocks its soft keyboard with TYPE_NULL and moves focus to it,
     * which takes focus away from the row fields after each popup action.
     */
    private void setFocus() {
        //AZZERO IL CAMPO EDTEXT VUOTO CHE PRENDERA' IL FOCUS
        lossFocus.setText("");
        //DISABILITO LA TASTIERA SOFTWARE
        lossFocus.setInputType(InputType.TYPE_NULL);
        //DICHIARO IL FOCUS MEDIANTE RICHIESTA
        lossFocus.requestFocus();
    }

    private void resetColorEditPrelievo() {
        for (SafeMoneyDenominationView denominationView : denominationViews) {
            //AZZERO IL COLORE DELL'EDITTEXT
            denominationView.resetColor();
        }
    }

    /**
     * Appends the digit in decimal form. Selected 1 and value 5 joins the text "1" and "5" into
     * 15. If 15 is more than 12 dispensable pieces, the row is set to 12; otherwise the digit is
     * appended. When both are zero nothing changes, so no leading zero is added. Clamping to
     * dispensable pieces keeps the joined number short.
     */
    private void updatePezziInsert(SafeMoneyDenominationView safeMoneyDenominationView, int value) {
        int pzSelez = safeMoneyDenominationView.getPezziSelezionati();
        if (value > 0 || pzSelez > 0) {
            int pezzi = Integer.parseInt(pzSelez + String.valueOf(value));
            if (pezzi > safeMoneyDenominationView.getPieceDispensable())
                safeMoneyDenominationView.updatePezziPrelievo(safeMoneyDenominationView.getPieceDispensable());
            else
                safeMoneyDenominationView.appendPezziPrelievo(value);
        }
        // Focus returns to the row's own field after every digit, including the clamped case.
        safeMoneyDenominationView.requestFocusEdit();
    }

    @Override
    public void RimuoviFondoCassa(InventoryDrawerOperation inventoryDrawerOperation) {

    }

    @Override
    public void RemoveValigia(ValigiaType valigiaType) {

    }

    @Override
    public void TrasferisciValigia(InventoryDrawerOperation inventoryDrawerOperation) {

    }

    @Override
    public void AzzeraValigia(InventoryDrawerOperation inventoryDrawerOperation) {
    }

    @Override
    public void AzzeraStacker(InventoryDrawerOperation inventoryDrawerOperation) {

    }


    //CLASSE DI REQUEST INVENTORY - INIZIO

    private class RequestInventory extends AsyncTask<Void, Void, SafeMoneyRes<DInventoryResponse>> {
        /**
         * Uses the caller's dialog when one is given, otherwise onPreExecute creates one. In
         * either case it is passed on to the listener with every outcome.
         */
        private CustomProgressDialog pd;
        private final IDrawerInventory.InventoryDrawerListner inventoryDrawerListner;

        public RequestInventory(CustomProgressDialog progressDialog, IDrawerInventory.InventoryDrawerListner inventoryDrawerListner) {
            pd = progressDialog;
            this.inventoryDrawerListner = inventoryDrawerListner;
        }

        @Override
        protected void onPreExecute() {
            if (pd == null) {
                pd = new CustomProgressDialog(mContext);
            }
            pd.setProgressType(CustomProgressDialog.ProgressType.CIRCLE);
            pd.setTitle(mContext.getResources().getString(R.string.waiting));
            pd.setMessage("Lettura inventario in corso");

            // A dialog supplied by the caller may already be open, so show is called only if it is
            // not.
            if (!pd.isShowing()) pd.show();
        }

        @Override
        protected SafeMoneyRes<DInventoryResponse> doInBackground(Void... voids) {
            // Any exception is logged and turned into null, which onPostExecute reports as a
            // connection error with the drawer.
            try {
                return cashRegister.inventario();
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(SafeMoneyRes<DInventoryResponse> res) {
            if (res != null) {
                // Logged for every response, whether or not the status is 200, and the response
                // body is read for its description.
                SafeMoneyLogger.getInstance(mContext).writeLog("Inventario - HTTP : " + res.getResChiamata() + " - RES " + res.getResponse().getResDesc());
                // Rows are rebuilt only on HTTP 200. Any other status keeps the old rows and
                // reports the code.
                if (res.getResChiamata() == 200) {
                    //RECUPERO L'INVENTARIO COMPRESO DI DENOMINAZIONE DELLE BANCONOTE E MONETE
                    inventoryDitron = res.getResponse().getInventory();

                    //REINIZIALIZZO LA LISTA DELLE RIGHE
                    denominationViews = new ArrayList<>();
                    //prima di iniziare a creare le righe elimino in caso quelle gia eseguite
                    llMonete.removeAllViews();
                    // Both columns are emptied before rebuilding so that repeated reads do not add
                    // duplicate rows. The following total update runs on the new empty list and
                    // sends zeros.
                    llBanconote.removeAllViews();
                    //AGGIORNO IL TOTALE
                    updateTotaleSelezionati();

                    //ORDINO LE DENOMINAZIONI PER VALORE DECRESCENTE
                    Collections.sort(inventoryDitron, (lhs, rhs) -> Double.compare(rhs.getValue(), lhs.getValue()));
                    //RECUPERO IL FONDO CASSA SALVATO
                    ArrayList<ItemDenominationStampa> dbFondoCassa = dbHandler.getFondoCassaCassettoAutomatico();
                    //RIEMPIO LE RIGHE
                    int pezziB = 0, pezziM = 0, pezziNonB = 0, pezziNonM = 0;
                    double totaleFondo = 0, totaleB = 0, totaleM = 0, invInizialeNonUtilizzabile = 0, invUtilizzabile = 0, inventario;
                    for (DitronDenomination denomination : inventoryDitron) {
                        Predicate<ItemDenominationStampa> predicate = param -> param.equalsValue(denomination.getValue());
                        // The saved float is matched by denomination value. A denomination with no
                        // saved entry falls back to a default item with 0 pieces.
                        int fondoCassa = Iterables.find(dbFondoCassa, predicate, new ItemDenominationStampa(0, 0, "")).getPezzi();
                        SafeMoneyDenominationView row = new SafeMoneyDenominationView(mContext, denomination.getDenomination(), denomination.getPieceInventario(), denomination.getPieceUsabili(), fondoCassa);
                        inventario = denomination.getValue() * fondoCassa;
                        totaleFondo += inventario;
                        row.setOnTouchListener(edtOnTouchClickListner);
                        denominationViews.add(row);
                        // The index is stored as the row's tag so that the popup click handler can
                        // find the row again.
                        int id = denominationViews.size() - 1;
                        denominationViews.get(id).setTag(id);
                        if (denomination.getDeviceType().equals(DeviceType.NOTE)) {
                            //AGGIUNGO LA RIGA TRA LE BANCONOTE O TRA LE MONETE
                            llBanconote.addView(denominationViews.get(id));
                            // Banknote rows add not-dispensable pieces to pezziB, dispensable
                            // pieces to pezziNonB, and inventory pieces times value to totaleB.
                            // Coin rows do the same for the M totals.
                            pezziB += denominationViews.get(id).getPieceNotDispensable();
                            pezziNonB += denominationViews.get(id).getPieceDispensable();
                            totaleB += denominationViews.get(id).getPieceInventory() * denomination.getValue();
                        } else {
                            llMonete.addView(denominationViews.get(id));
                            pezziM += denominationViews.get(id).getPieceNotDispensable();
                            pezziNonM += denominationViews.get(id).getPieceDispensable();
                            totaleM += denominationViews.get(id).getPieceInventory() * denomination.getValue();
                        }
                        // Across all rows, dispensable value and not-dispensable value are summed
                        // separately.
                        invInizialeNonUtilizzabile += row.getPieceDispensable() * denomination.getValue();
                        invUtilizzabile += denominationViews.get(id).getPieceNotDispensable() * denomination.getValue();
                    }
                    // The sixth argument after the grand total is the dispensable value minus the
                    // float value. One row of 20 with 5 dispensable pieces and a float of 2 gives
                    // 100 minus 40, so 60 is passed.
                    inventoryDrawerListner.UpdateTotali(pezziB, pezziNonB, totaleB, pezziM, pezziNonM, totaleM, totaleB + totaleM, totaleFondo, Utils.substract(invInizialeNonUtilizzabile, totaleFondo), invUtilizzabile, pd);
                } else {
                    // The dialog goes to the error callback as well, so the listener receives it
                    // on every path.
                    inventoryDrawerListner.ErrorComunication("Errore connessione risposta http (" + res.getResChiamata() + ")", false, pd);
                }
            } else {
                SafeMoneyLogger.getInstance(mContext).writeLog("EFFETTUATA RICHIESTA INVENTARIO - ERRORE");
                inventoryDrawerListner.ErrorComunication("Errore di connessione con il cassetto", false, pd);
            }
        }
    }

    //CLASSE DI REQUEST INVENTORY - FINE


    //CLASSI DI PRELIEVO - INIZIO


    private class PrelievoRequest extends AsyncTask<Void, Double, SafeMoneyRes<DPrelievoResponse>> {

        private CustomProgressDialog pd;

        /**
         * Sum of the selected amounts, built in the background and shown in the dialog through
         * publishProgress.
         */
        private double totPrelievo = 0;

        private final IDrawerInventory.InventoryDrawerOperation inventoryDrawerOperation;
        /**
         * One entry per selected row, holding the row's denomination, its selected pieces and 0.
         * The whole list is sent as a single withdrawal request.
         */
        private final ArrayList<DitronDenomination> denominationPrelievo;

        public PrelievoRequest(IDrawerInventory.InventoryDrawerOperation inventoryDrawerOperation) {
            this.inventoryDrawerOperation = inventoryDrawerOperation;
            this.denominationPrelievo = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is created for each withdrawal, unlike the inventory read, which can
            // reuse the caller's dialog.
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Erogazione monete");
            pd.setMessage("Calcolo monete...");
            pd.show();
        }

        @Override
        protected SafeMoneyRes<DPrelievoResponse> doInBackground(Void... voids) {
            try {
                //FACCIO UN GIRO TRA LE RIGHE E VEDO IL NUMERO DI PEZZI NELLE EDITTEXT
                //IN QUESTO MODO RECUPERO TUTTE LE DENOMINAZIONI SELEZIONATE DA EROGARE
                for (SafeMoneyDenominationView denominationView : denominationViews) {
                    if (denominationView.getPezziSelezionati() > 0) {
                        //AGGIUNGO LA DENOMINAZIONE
                        denominationPrelievo.add(new DitronDenomination(denominationView.getiDenomination(), denominationView.getPezziSelezionati(), 0));
                        //AGGIUNGO AL TOTALE DI PRELIEVO IL TOTALE DI DENOMINAZINE SELEZIONATO
                        totPrelievo += denominationView.getTotaleSelezionati();
                    }
                }
                //SE LA LISTA E' VUOTA NON INVIO NESSUNA RICHIESTA
                if (!denominationPrelievo.isEmpty()) {
                    //AGGIONRO LA LABEL DEL PRELIEVO
                    this.publishProgress(totPrelievo);
                    DPrelievoRequest prelievoReq = new DPrelievoRequest(denominationPrelievo);

                    return cashRegister.prelievo(prelievoReq);
                }
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            pd.setMessage("Erogazione di : " + Utils.decimalFormat(values[0]) + " €");
        }

        /**
         * Every row's highlight and selection are cleared, and the totals sent again, before the
         * result is looked at, so the selection is lost whether or not the withdrawal succeeded.
         */
        @Override
        protected void onPostExecute(SafeMoneyRes<DPrelievoResponse> res) {
            //AZZERO I TUTTI I COLORI BACKGROUND
            for (SafeMoneyDenominationView denominationView : denominationViews) {
                //AZZERO IL COLORE
                denominationView.resetColor();
                //AZzERO I PEZZI DEL PRELIEVO
                denominationView.updatePezziPrelievo(0);
            }
            //AGGIORNO I TOTALI DI PRELIEVO
            updateTotaleSelezionati();
            //CHIUDO IL DIALOG
            if (pd != null && pd.isShowing()) pd.dismiss();

            if (res != null) {
                switch (res.getResChiamata()) {
                    case 200:
                        // The dispensed amount is the sum of value times pieces over the returned
                        // denominations. Three pieces of 5 and two of 10 give 35.
                        double totaleErogato = 0;
                        for (DitronDenomination denomination : res.getResponse().getPrelevati())
                            totaleErogato += (denomination.getValue() * denomination.getPieceInventario());
                        // Success is reported only when the device result is 0 and something was
                        // dispensed. A zero result with nothing dispensed, or a nonzero result, is
                        // reported as an error with the code and description.
                        if (res.getResponse().getResult() == 0) {
                            if (totaleErogato > 0) {
                                inventoryDrawerOperation.CompleteComunicatoin(totaleErogato);
                            } else {
                                inventoryDrawerOperation.ErrorComunication("Nessun importo prelevato", true, null);
                            }
                        } else {
                            inventoryDrawerOperation.ErrorComunication("Verificare safemoney codice errore ( " + res.getResponse().getResult() + " ) - " + res.getResponse().getResDesc(), true, null);
                        }
                        break;
                    case 401:
                        // HTTP 401 and 403 get their own messages, and every other status shows
                        // its code.
                        inventoryDrawerOperation.ErrorComunication("Autenticazione fallita", false, null);
                        break;
                    case 403:
                        inventoryDrawerOperation.ErrorComunication("Verificare i parametri delle richiesta", false, null);
                        break;
                    default:
                        inventoryDrawerOperation.ErrorComunication("Errore connessione risposta http (" + res.getResChiamata() + ")", false, null);
                        break;
                }
                // The log is written after the callback for any status, reading the response
                // description.
                SafeMoneyLogger.getInstance(mContext).writeLog("Prelievo - HTTP : " + res.getResChiamata() + " - RES " + res.getResponse().getResDesc());
            } else {
                // A null result covers exceptions and an empty selection, and both are reported as
                // a connection error.
                inventoryDrawerOperation.ErrorComunication("Errore di connessione con il cassetto", true, null);
                SafeMoneyLogger.getInstance(mContext).writeLog("Prelievo - RESULT : null ");
            }
            //IMPOSTO IL FOCUS
            setFocus();
        }
    }

    //CLASSI DI PRELIEVO - FINE


    //METODI COMUNI - INIZIO


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The SafeMoney client opened in the constructor is closed when the fragment is destroyed.
        cashRegister.disconnect();
    }

    //METODI COMUNI - FINE

}
