/*
 * Dispatches cash-drawer operations (payment, reset and withdrawal) to a background task chosen by
 * the drawer model in the point of sale's configuration. It also offers lookup helpers for device
 * states and denomination images, and JSON conversion of Glory denominations. Each dispatcher
 * reads the configuration and stops when it or its model is null. Otherwise it casts the
 * configuration to the model's subclass and starts the matching AsyncTask on the thread pool
 * executor, so the call returns at once and outcomes reach the caller only through the listener or
 * IOperation it passed in. Exceptions thrown while dispatching are logged through DebugLogger and
 * not rethrown, and the class keeps no fields of its own.
 */
package it.brasabex.mobipos.controllers;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import it.brasabex.automaticcash.protocol.acdenomination.IACDenomination;
import it.brasabex.cashlogy.CashlogyModels;
import it.brasabex.cashmaticalibray.maticdenomination.IMaticDenomination;
import it.brasabex.cimalibrary.denomination.ICimaDenomination;
import it.brasabex.ditronsafemoney.ditrondenomination.IDitronDenomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.IDenomination;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.configurazione.drawer.AbstractDrawerConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.CashLogyConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.CashMaticConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.CimaConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.GloryConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.PagamicoConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.SafeMoneyConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.VneConfiguration;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.drawers.automaticcash.PagamentoAutomaticCash;
import it.brasabex.mobipos.workers.drawers.automaticcash.PrelievoAutomatiCash;
import it.brasabex.mobipos.workers.drawers.cashmatic.PagamentoCashMatic;
import it.brasabex.mobipos.workers.drawers.cashmatic.PrelievoCashMatic;
import it.brasabex.mobipos.workers.drawers.cashmatic.ResetOperationCashMaticWorker;
import it.brasabex.mobipos.workers.drawers.cima.GenericOperationCimaWorker;
import it.brasabex.mobipos.workers.drawers.cima.PagamentoCima;
import it.brasabex.mobipos.workers.drawers.cima.PrelievoCima;
import it.brasabex.mobipos.workers.drawers.glory.PagamentoGlory;
import it.brasabex.mobipos.workers.drawers.glory.PrelievoGlory;
import it.brasabex.mobipos.workers.drawers.glory.ResetOperationGloryWorker;
import it.brasabex.mobipos.workers.drawers.logy.PagamentoCashLogy;
import it.brasabex.mobipos.workers.drawers.pagamico.PagamentoPagAmico;
import it.brasabex.mobipos.workers.drawers.pagamico.PrelievoPagAmico;
import it.brasabex.mobipos.workers.drawers.safemoney.PagamentoSafeMoney;
import it.brasabex.mobipos.workers.drawers.safemoney.PrelievoSafeMoney;
import it.brasabex.pagaamicolibrary.amicodenomination.IAmicoDenomination;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CassettoController {

    /**
     * Starts the payment task for the configured drawer model. The amounts passed on depend on the
     * model: Glory gets only totalTurn, LOGY gets both, and the others get only totalpayed. stampa
     * is forwarded as a print flag only to the Cashmatic, Cima, VNE and SafeMoney workers. The
     * method returns before the device finishes, and results arrive on listner.
     */
    public static void payment(Context context, Cassiere cassiere, ProgressCustomDialogCassetto dialogCassetto, double totalpayed, double totalTurn, PagamentoListner listner, boolean stampa) {
        try {
            // The configuration comes from the application's current point of sale, not from a
            // parameter as in launchPrelievoDrawer.
            AbstractDrawerConfiguration configuration = MobiPOSApplication.getPc(context).getDrawerConfiguration();
            // A missing configuration or model is the only failure reported to the caller
            // synchronously; exceptions raised further down are only logged.
            if (configuration == null || configuration.getModelloCassetto() == null) {
                listner.CassettoNonPronto();
                return;
            }
            // Models without a case here start no task and notify nothing.
            switch (configuration.getModelloCassetto()) {
                case GLORY_CI10:
                case GLORY_CI5:
                    // The cast throws ClassCastException if the stored configuration is a
                    // different subclass than the model implies; the catch below only logs it, so
                    // the listener hears nothing.
                    final GloryConfiguration gloryConnectionConfiguration = (GloryConfiguration) configuration;
                    new PagamentoGlory(context, gloryConnectionConfiguration, totalTurn, listner, dialogCassetto).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case CASHMATIC:
                    // Shows Utils.substract(totalTurn, totalpayed) in the dialog before the task
                    // starts. Glory and LOGY skip this step, and SafeMoney uses setImportInserted
                    // instead.
                    dialogCassetto.updateTotaleBanconote(Utils.substract(totalTurn, totalpayed));
                    // Printing is requested only when stampa is true and the dialog holds no
                    // printable invoice item. For example, stampa true with an item already set
                    // gives false, so the worker is told not to print.
                    boolean printInvoice = stampa && dialogCassetto.getItemInvoicePrintable() == null;
                    // The Cashmatic payment worker receives neither the configuration object nor
                    // the cashier.
                    new PagamentoCashMatic(context, totalpayed, listner, dialogCassetto, printInvoice).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case CIMA:
                    dialogCassetto.updateTotaleBanconote(Utils.substract(totalTurn, totalpayed));
                    final CimaConfiguration cimaConfiguration = (CimaConfiguration) configuration;
                    // Reassigns the parameter with the same rule as printInvoice; the change stays
                    // local to this call.
                    stampa = stampa && dialogCassetto.getItemInvoicePrintable() == null;
                    new PagamentoCima(context, cassiere, cimaConfiguration, totalpayed, listner, dialogCassetto, stampa).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case PAGAMICO:
                    dialogCassetto.updateTotaleBanconote(Utils.substract(totalTurn, totalpayed));
                    final PagamicoConfiguration pagamicoConfiguration = (PagamicoConfiguration) configuration;
                    new PagamentoPagAmico(context, pagamicoConfiguration, totalpayed, listner, dialogCassetto).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case VNE:
                    dialogCassetto.updateTotaleBanconote(Utils.substract(totalTurn, totalpayed));
                    stampa = stampa && dialogCassetto.getItemInvoicePrintable() == null;
                    new PagamentoAutomaticCash(context, totalpayed, cassiere, listner, dialogCassetto, stampa).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case LOGY:
                    final CashLogyConfiguration cashLogyConfiguration = (CashLogyConfiguration) configuration;
                    // Payments are pulled from the listener before the task starts; a listener
                    // that keeps the default UpdatePagamento supplies an empty list.
                    ArrayList<CashlogyModels.Payment> payments = listner.UpdatePagamento();
                    new PagamentoCashLogy(context, cashLogyConfiguration, totalTurn, totalpayed, listner, cassiere, payments, dialogCassetto).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case SAFE_MONEY:
                    double remaining = Utils.substract(totalTurn, totalpayed);
                    // SafeMoney receives the same difference through setImportInserted and gets
                    // stampa unchanged, without the invoice check used by the Cashmatic, Cima and
                    // VNE branches.
                    dialogCassetto.setImportInserted(remaining);
                    final SafeMoneyConfiguration safeMoneyConfiguration = (SafeMoneyConfiguration) configuration;
                    new PagamentoSafeMoney(context, cassiere, safeMoneyConfiguration, totalpayed, listner, dialogCassetto,stampa).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
            }
        } catch (Exception ex) {
            // Any exception, including a failed cast, is logged and swallowed, and the caller gets
            // no callback.
            DebugLogger.getInstance().writeException(ex);
        }
    }

    /**
     * Starts a drawer reset task for Glory (CI5 or CI10), Cima and Cashmatic. For every other
     * model, or when no configuration exists, it silently does nothing. No listener is taken, so
     * any outcome is handled inside the worker.
     */
    public static void launchResetDrawer(Context context, Cassiere cassiere) {
        try {
            AbstractDrawerConfiguration configuration = MobiPOSApplication.getPc(context).getDrawerConfiguration();
            if (configuration == null || configuration.getModelloCassetto() == null)
                return;
            switch (configuration.getModelloCassetto()) {
                case GLORY_CI5:
                case GLORY_CI10:
                    new ResetOperationGloryWorker(context, (GloryConfiguration) configuration).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case CIMA:
                    // Cima has no dedicated reset worker; its generic worker is told which feature
                    // to run through DrawerFeatures.RESET.
                    new GenericOperationCimaWorker(context, (CimaConfiguration) configuration, cassiere, CimaConfiguration.DrawerFeatures.RESET).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case CASHMATIC:
                    new ResetOperationCashMaticWorker(context, (CashMaticConfiguration) configuration, cassiere).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }

    /**
     * Starts a withdrawal of importo from the drawer of the given point of sale and reports the
     * outcome through operation.
     */
    public static void launchPrelievoDrawer(Context context, Cassiere cassiere, PuntoCassa pc, double importo, IOperation operation) {
        try {
            AbstractDrawerConfiguration configuration = pc.getDrawerConfiguration();
            // This check runs before the configuration check, so a zero amount completes at once
            // with (0, "") even when no drawer is configured. The comparison is exact, so a tiny
            // nonzero remainder such as 0.0000001 still goes to the device.
            if (importo == 0) {
                operation.completeOperation(0, "");
                return;
            }
            // With no configuration, or for a model without a case below such as LOGY, no task
            // starts and operation is never completed.
            if (configuration == null || configuration.getModelloCassetto() == null)
                return;

            switch (configuration.getModelloCassetto()) {
                case GLORY_CI5:
                case GLORY_CI10:
                    // Every withdrawal worker takes the model's configuration subclass; Cima, VNE
                    // and SafeMoney also receive the cashier.
                    new PrelievoGlory(context, (GloryConfiguration) configuration, importo, operation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case CIMA:
                    new PrelievoCima(context, (CimaConfiguration) configuration, cassiere, importo, operation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case CASHMATIC:
                    new PrelievoCashMatic(context, (CashMaticConfiguration) configuration, importo, operation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case PAGAMICO:
                    new PrelievoPagAmico(context, (PagamicoConfiguration) configuration, importo, operation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case VNE:
                    // Here VNE receives a VneConfiguration, whereas payment starts the VNE task
                    // without any configuration.
                    new PrelievoAutomatiCash(context, (VneConfiguration) configuration, cassiere, importo, operation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case SAFE_MONEY:
                    new PrelievoSafeMoney(context, (SafeMoneyConfiguration) configuration, cassiere, importo, operation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
            }
        } catch (Exception ex) {
            // Exceptions are only logged, and operation receives no completion.
            DebugLogger.getInstance().writeException(ex);
        }
    }

    // Maps a numeric Glory device state code to its state name
    public static String traduceStateDeviceGlory(int intStato) {
        // Codes 0 and 5000 both yield STATE_INITIALIZE, and any unlisted code yields an empty
        // string rather than null.
        switch (intStato) {
            case 0:
            case 5000:
                return "STATE_INITIALIZE";
            case 1000:
                return "STATE_IDLE";
            case 1500:
                return "STATE_IDLE_OCCUPY";
            case 2000:
                return "STATE_DEPOSIT_BUSY";
            case 2050:
                return "STATE_DEPOSIT_COUNTING";
            case 2055:
                return "STATE_DEPOSIT_END";
            case 2100:
                return "STATE_WAIT_STORE";
            case 2200:
                return "STATE_STORE_BUSY";
            case 2300:
                return "STATE_STORE_END";
            case 2500:
                return "STATE_WAIT_RETURN";
            case 2600:
                return "STATE_COUNT_BUSY";
            case 2610:
                return "STATE_COUNT_COUNTING";
            case 2700:
                return "STATE_REPLENISH_BUSY";
            case 3000:
                return "STATE_DISPENSE_BUSY";
            case 3100:
                return "STATE_WAIT_DISPENSE";
            case 4000:
                return "STATE_REFILL";
            case 4050:
                return "STATE_REFILL_COUNTING";
            case 4055:
                return "STATE_REFILL_END";
            case 6000:
                return "STATE_COLLECT_BUSY";
            case 6500:
                return "STATE_VERIFY_BUSY";
            case 6600:
                return "STATE_VERIFYCOLLECT_BUSY";
            case 7000:
                return "STATE_INVENTORY_CLEAR";
            case 7100:
                return "STATE_INVENTORY_ADJUST";
            case 8000:
                return "STATE_DOWNLOAD_BUSY";
            case 8100:
                return "STATE_LOG_READ_BUSY";
            case 9100:
                return "STATE_BUSY";
            case 9200:
                return "STATE_ERROR";
            case 9300:
                return "STATE_COM_ERROR";
            case 9400:
                return "STATE_WAIT_FOR_RESET";
            case 9500:
                return "STATE_CONFIG_ERROR";
            case 50000:
                return "STATE_LOCKED_BY_OTHER_SESSION";
            default:
                return "";

        }
    }

    /**
     * Maps an IDitronDenomination constant to its euro selector drawable; each getDrawableMoneta
     * overload does the same for another drawer library's denomination enum. The argument must not
     * be null, because switching on a null enum throws NullPointerException. Any constant without
     * a case gets ic_dialog_error.
     */
    public static int getDrawableMoneta(IDitronDenomination value) {
        switch (value) {
            case E001:
                return R.drawable.selector_euro_1;
            case E002:
                return R.drawable.selector_euro_2;
            case E005:
                return R.drawable.selector_euro_5;
            case E010:
                return R.drawable.selector_euro_10;
            case E020:
                return R.drawable.selector_euro_20;
            case E050:
                return R.drawable.selector_euro_50;
            case E100:
                return R.drawable.selector_euro_100;
            case E200:
                return R.drawable.selector_euro_200;
            case E500:
                return R.drawable.selector_euro_500;
            case E0D01:
                return R.drawable.selector_euro_1cent;
            case E0D02:
                return R.drawable.selector_euro_2cent;
            case E0D05:
                return R.drawable.selector_euro_5cent;
            case E0D10:
                return R.drawable.selector_euro_10cent;
            case E0D20:
                return R.drawable.selector_euro_20cent;
            case E0D50:
                return R.drawable.selector_euro_50cent;
            default:
                return R.drawable.ic_dialog_error;
        }
    }

    // Maps a Glory drawer mode code to its short label; unknown codes map to "V"
    public static String statoCassettoGlory(int mode) {
        switch (mode) {
            case 1:
                return "PV";
            case 2:
                return "D";
            case 3:
                return "PP";
            case 4:
                return "P";
            case 21:
                return "UM";
            default:
                return "V";
        }
    }

    /**
     * Same mapping for IAmicoDenomination; unlike the other overloads, this switch has no E500
     * case.
     */
    public static int getDrawableMoneta(IAmicoDenomination entry) {
        switch (entry) {
            case E001:
                return R.drawable.selector_euro_1;
            case E002:
                return R.drawable.selector_euro_2;
            case E005:
                return R.drawable.selector_euro_5;
            case E010:
                return R.drawable.selector_euro_10;
            case E020:
                return R.drawable.selector_euro_20;
            case E050:
                return R.drawable.selector_euro_50;
            case E100:
                return R.drawable.selector_euro_100;
            case E200:
                return R.drawable.selector_euro_200;
            case E0D01:
                return R.drawable.selector_euro_1cent;
            case E0D02:
                return R.drawable.selector_euro_2cent;
            case E0D05:
                return R.drawable.selector_euro_5cent;
            case E0D10:
                return R.drawable.selector_euro_10cent;
            case E0D20:
                return R.drawable.selector_euro_20cent;
            case E0D50:
                return R.drawable.selector_euro_50cent;
            default:
                return R.drawable.ic_dialog_error;
        }
    }

    /**
     * Same mapping for ICimaDenomination, from 1 cent up to E500.
     */
    public static int getDrawableMoneta(ICimaDenomination entry) {
        switch (entry) {
            case E001:
                return R.drawable.selector_euro_1;
            case E002:
                return R.drawable.selector_euro_2;
            case E005:
                return R.drawable.selector_euro_5;
            case E010:
                return R.drawable.selector_euro_10;
            case E020:
                return R.drawable.selector_euro_20;
            case E050:
                return R.drawable.selector_euro_50;
            case E100:
                return R.drawable.selector_euro_100;
            case E200:
                return R.drawable.selector_euro_200;
            case E500:
                return R.drawable.selector_euro_500;
            case E0D01:
                return R.drawable.selector_euro_1cent;
            case E0D02:
                return R.drawable.selector_euro_2cent;
            case E0D05:
                return R.drawable.selector_euro_5cent;
            case E0D10:
                return R.drawable.selector_euro_10cent;
            case E0D20:
                return R.drawable.selector_euro_20cent;
            case E0D50:
                return R.drawable.selector_euro_50cent;
            default:
                return R.drawable.ic_dialog_error;
        }
    }

    /**
     * Same mapping for IDenomination, the Glory enum that the JSON helpers below also use.
     */
    public static int getDrawableMoneta(IDenomination entry) {
        switch (entry) {
            case E001:
                return R.drawable.selector_euro_1;
            case E002:
                return R.drawable.selector_euro_2;
            case E005:
                return R.drawable.selector_euro_5;
            case E010:
                return R.drawable.selector_euro_10;
            case E020:
                return R.drawable.selector_euro_20;
            case E050:
                return R.drawable.selector_euro_50;
            case E100:
                return R.drawable.selector_euro_100;
            case E200:
                return R.drawable.selector_euro_200;
            case E500:
                return R.drawable.selector_euro_500;
            case E0D01:
                return R.drawable.selector_euro_1cent;
            case E0D02:
                return R.drawable.selector_euro_2cent;
            case E0D05:
                return R.drawable.selector_euro_5cent;
            case E0D10:
                return R.drawable.selector_euro_10cent;
            case E0D20:
                return R.drawable.selector_euro_20cent;
            case E0D50:
                return R.drawable.selector_euro_50cent;
            default:
                return R.drawable.ic_dialog_error;
        }
    }

    /**
     * Same mapping for IMaticDenomination.
     */
    public static int getDrawableMoneta(IMaticDenomination entry) {
        switch (entry) {
            case E001:
                return R.drawable.selector_euro_1;
            case E002:
                return R.drawable.selector_euro_2;
            case E005:
                return R.drawable.selector_euro_5;
            case E010:
                return R.drawable.selector_euro_10;
            case E020:
                return R.drawable.selector_euro_20;
            case E050:
                return R.drawable.selector_euro_50;
            case E100:
                return R.drawable.selector_euro_100;
            case E200:
                return R.drawable.selector_euro_200;
            case E500:
                return R.drawable.selector_euro_500;
            case E0D01:
                return R.drawable.selector_euro_1cent;
            case E0D02:
                return R.drawable.selector_euro_2cent;
            case E0D05:
                return R.drawable.selector_euro_5cent;
            case E0D10:
                return R.drawable.selector_euro_10cent;
            case E0D20:
                return R.drawable.selector_euro_20cent;
            case E0D50:
                return R.drawable.selector_euro_50cent;
            default:
                return R.drawable.ic_dialog_error;
        }
    }

    /**
     * Same mapping for IACDenomination.
     */
    public static int getDrawableMoneta(IACDenomination entry) {
        switch (entry) {
            case E001:
                return R.drawable.selector_euro_1;
            case E002:
                return R.drawable.selector_euro_2;
            case E005:
                return R.drawable.selector_euro_5;
            case E010:
                return R.drawable.selector_euro_10;
            case E020:
                return R.drawable.selector_euro_20;
            case E050:
                return R.drawable.selector_euro_50;
            case E100:
                return R.drawable.selector_euro_100;
            case E200:
                return R.drawable.selector_euro_200;
            case E500:
                return R.drawable.selector_euro_500;
            case E0D01:
                return R.drawable.selector_euro_1cent;
            case E0D02:
                return R.drawable.selector_euro_2cent;
            case E0D05:
                return R.drawable.selector_euro_5cent;
            case E0D10:
                return R.drawable.selector_euro_10cent;
            case E0D20:
                return R.drawable.selector_euro_20cent;
            case E0D50:
                return R.drawable.selector_euro_50cent;
            default:
                return R.drawable.ic_dialog_error;
        }
    }

    /**
     * Serializes Glory denominations into an array of objects with the keys DenominationValue,
     * Piece, Status and Category, the same keys jSonArrayToDenomination reads back. A null or
     * empty list gives an empty array, never null.
     */
    public static JSONArray denominationToJSonArray(ArrayList<Denomination> denominations) throws JSONException {
        JSONArray array = new JSONArray();
        if (denominations == null || denominations.isEmpty()) return array;
        for (Denomination denomination : denominations) {
            JSONObject json = new JSONObject();
            // Stores the enum's numeric value, which the reverse method turns back into a constant
            // through IDenomination.getEnumByValue.
            json.put("DenominationValue", denomination.getDenomination().getValue());
            json.put("Piece", denomination.getPiece());
            json.put("Status", denomination.getStatus());
            // A null category is written as an empty string, so after a round trip it comes back
            // as "" rather than null. Putting null would drop the key from the object, and
            // getString in the reverse method would then throw.
            json.put("Category", denomination.getCateogry() != null ? denomination.getCateogry() : "");
            array.put(json);
        }
        return array;
    }

    /**
     * Rebuilds Denomination objects from an array made by denominationToJSonArray; null or empty
     * input gives an empty list. Each element must carry all four keys, because getInt and
     * getString throw JSONException when a key is missing or cannot be coerced. In that case the
     * whole call fails instead of skipping the entry.
     */
    public static ArrayList<Denomination> jSonArrayToDenomination(JSONArray array) throws JSONException {
        ArrayList<Denomination> dens = new ArrayList<>();
        if (array == null || array.length() <= 0) return dens;
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            IDenomination type = IDenomination.getEnumByValue(json.getInt("DenominationValue"));
            int pezzi = json.getInt("Piece");
            int status = json.getInt("Status");
            String category = json.getString("Category");
            dens.add(new Denomination(type, pezzi, status, category));
        }
        return dens;
    }

    /**
     * Callbacks for a payment. payment itself calls only CassettoNonPronto and, for LOGY,
     * UpdatePagamento; the listener is then handed to each payment worker.
     */
    public interface PagamentoListner {
        void CompletePagamento(double importo, double resto);

        void ErrorPagamento(String errore, DialogType tipo, boolean resto);

        void RimuovereMonete();

        void CancelPagamento();

        void ResetCassetto(boolean operazioneRiuscita);

        void CassettoNonPronto();

        void ShowPopUpMessage(String messaggio, View.OnClickListener listener);

        /**
         * Only the LOGY branch of payment asks for these payments. The default lets other
         * implementers skip this method, and it builds a new empty list on each call.
         */
        default ArrayList<CashlogyModels.Payment> UpdatePagamento() {
            return new ArrayList<>();
        }
    }
}
