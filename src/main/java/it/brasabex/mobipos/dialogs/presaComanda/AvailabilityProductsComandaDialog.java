/*
 * Manages out-of-stock flags for order-taking products: it loads products matching a where clause,
 * lets a long press on a row open a snooze or unsnooze dialog, and writes changes for single
 * products or whole categories. Each database step runs in an AsyncTask that shows a progress
 * dialog in onPreExecute, uses the shared DBHandler in doInBackground, and in onPostExecute closes
 * the progress dialog and hands a 200 or 500 style code to the inherited response handlers. The
 * long-press listener reads the adapter that GetProductsWorker installs, so products must be
 * loaded before a row can be acted on.
 */
package it.brasabex.mobipos.dialogs.presaComanda;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.AvaibilityProductsAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.AvailabilityProductsGenericDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.CategoriaMerceologica;
import it.brasabex.mobipos.models.estore.deliverect.OutOfStock;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvailabilityProductsComandaDialog extends AvailabilityProductsGenericDialog {

    /**
     * Obtained once from the singleton in the constructor and used from the background threads of
     * all three workers.
     */
    private final DBHandler dbHandler;

    /**
     * The row position comes from the view tag, so rows must carry an Integer tag; a missing or
     * other tag makes the cast fail and ends in the generic error message. A flag of 1 offers the
     * unsnooze dialog, any other value offers the snooze dialog.
     */
    private final View.OnLongClickListener handlerLong = v -> {
        try {
            JSONObject jProduct = productsOtherChannelsAdapter.getSelectedItem();
            if (jProduct != null) {
                if (jProduct.getInt("outofstock") == 1) {
                    showUnsnoozeDialog(jProduct, (int) v.getTag());
                } else {
                    showSnoozeDialog(jProduct, (int) v.getTag());
                }
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
        }
        // Returning false leaves the long click unconsumed.
        return false;
    };

    public AvailabilityProductsComandaDialog(Context context, Cassiere cassiere) {
        super(context, cassiere, OutOfStock.TypeOfOperation.PRESA_COMANDA);
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void updateOutOfStockProductStatus(JSONObject jProduct, OutOfStock.GenericOutOfStock genericOutOfStock, int position) {
        // Each of these overrides only starts its worker; the work and the handling of the outcome
        // happen in the nested classes below.
        new UpdateOutOfStockProductStatusWorker(getMContext(), jProduct, genericOutOfStock, position).execute();
    }

    @Override
    protected void getProductsWorker(String where) {
        new GetProductsWorker(getMContext(), where).execute();
    }

    @Override
    protected void updateProcutsByCategory(OutOfStock.GenericOutOfStock genericOutOfStock, ArrayList<CategoriaMerceologica> cat) {
        new UpdateOutOfStockProductStatusByCatWorker(getMContext(), genericOutOfStock, cat).execute();
    }

    /**
     * Writes one product's out-of-stock state and, on success, updates the same JSONObject so the
     * list row built from it reflects the change without reloading.
     */
    private class UpdateOutOfStockProductStatusWorker extends AsyncTask<Void, Integer, Integer> {

        private final Context mContext;
        private CustomProgressDialog pd;
        private final JSONObject jProduct;
        private final OutOfStock.GenericOutOfStock genericOutOfStock;
        private final int position;

        public UpdateOutOfStockProductStatusWorker(Context mContext, JSONObject jProduct, OutOfStock.GenericOutOfStock genericOutOfStock, int position) {
            this.mContext = mContext;
            this.jProduct = jProduct;
            this.genericOutOfStock = genericOutOfStock;
            this.position = position;
        }

        @Override
        public void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loading);
            pd.show();
        }

        @Override
        public Integer doInBackground(Void... voids) {
            try {
                // The JSON object is changed only when the database update reports success; a
                // false result returns 500 without touching it.
                if (dbHandler.updateOutOfStockProdottoPresaComanda(jProduct, genericOutOfStock)) {
                    // The stored flag is the enum ordinal, so reordering the constants of
                    // GenericOutOfStock would change the values written here and what the check
                    // for 1 in the long-press listener matches.
                    jProduct.put("outofstock", genericOutOfStock.ordinal());
                    jProduct.put("outofstock_modified", DateController.internToday());
                    MainLogger.getInstance(mContext).writeLog(cassiere, "PRESA COMANDA UPDATE OUT OF STOCK STATUS - " + jProduct.getString("codice") + " - " + jProduct.getString("descrizione") + "| OUT OF STOCK VALUE " + genericOutOfStock.ordinal());
                    return 200;
                }
                return 500;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog(cassiere, "PRESA COMANDA UPDATE OUT OF STOCK STATUS - ECCEZIONE " + e.getMessage());
                return 500;
            }
        }

        @Override
        public void onPostExecute(Integer result) {
            // The progress dialog is closed before the result is handed on, whether the update
            // succeeded or not.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            manageUpdateOutOfStockResponseApi(result, jProduct, position);
        }
    }

    /**
     * Loads the products for the given where clause and installs a new adapter for them, replacing
     * any earlier one.
     */
    private class GetProductsWorker extends AsyncTask<Void, Integer, Integer> {

        private final Context mContext;
        private final String where;
        private CustomProgressDialog pd;
        private JSONArray jProducts;

        public GetProductsWorker(Context mContext, String where) {
            this.mContext = mContext;
            this.where = where;
        }

        @Override
        public void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loading);
            pd.show();
        }

        @Override
        public Integer doInBackground(Void... voids) {
            try {
                jProducts = dbHandler.getOutOfStockProductsPresaComanda(where);
                return 200;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog(cassiere, "RECUPERO PRODOTTI PRESA COMANDA - ECCEZIONE " + e.getMessage());
                return 500;
            }
        }

        @Override
        public void onPostExecute(Integer result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // A failed load or an empty result closes the whole dialog once the user confirms the
            // message, since there is nothing to show.
            if (result != 200) {
                MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error, (View v) -> {
                    dismiss();
                });
                return;
            }
            if (jProducts == null || jProducts.length() <= 0) {
                MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.noProductDisponibile, (View v) -> {
                    dismiss();
                });
                return;
            }
            // The adapter receives handlerLong, which later reads its selected item through this
            // field.
            productsOtherChannelsAdapter = new AvaibilityProductsAdapter(getMContext(), jProducts, operation, handlerLong);
            listView.setAdapter(productsOtherChannelsAdapter);
        }
    }

    /**
     * Applies one out-of-stock state by category through the database and reports the count of
     * changed products it returns.
     */
    private class UpdateOutOfStockProductStatusByCatWorker extends AsyncTask<Void, Integer, Integer> {

        private final Context mContext;
        private CustomProgressDialog pd;

        private final OutOfStock.GenericOutOfStock genericOutOfStock;
        private final ArrayList<CategoriaMerceologica> cat;
        /**
         * Count returned by the database; stays 0 when the update call throws.
         */
        private int howMany;

        public UpdateOutOfStockProductStatusByCatWorker(Context mContext, OutOfStock.GenericOutOfStock genericOutOfStock, ArrayList<CategoriaMerceologica> cat) {
            this.mContext = mContext;
            this.genericOutOfStock = genericOutOfStock;
            this.cat = cat;
            howMany = 0;
        }

        @Override
        public void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loading);
            pd.show();
        }

        @Override
        public Integer doInBackground(Void... voids) {
            try {
                howMany = dbHandler.updateOutOfStockProdottoPresaComandaByCat(cat, genericOutOfStock);
                MainLogger.getInstance(mContext).writeLog(cassiere, "PRESA COMANDA UPDATE OUT OF STOCK STATUS - " + Utils.joinString(",", cat, CategoriaMerceologica::getDescrizione) + "| OUT OF STOCK VALUE " + genericOutOfStock.ordinal() + " | RESULT : " + howMany);
                // The result is 200 when at least one product changed; otherwise the count itself
                // is returned, so 0 means nothing was updated. For example a count of 4 gives 200
                // while howMany still carries 4 to onPostExecute.
                if (howMany > 0) {
                    return 200;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog(cassiere, "SELF-ORDERS UPDATE OUT OF STOCK STATUS - ECCEZIONE " + e.getMessage());
            }
            return howMany;
        }

        @Override
        public void onPostExecute(Integer result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Both the status code and the raw count are passed on, since the code alone does not
            // carry the number of changed products.
            manageUpdateOutOfStockResponseApiByCategory(result, howMany);
        }
    }
}
