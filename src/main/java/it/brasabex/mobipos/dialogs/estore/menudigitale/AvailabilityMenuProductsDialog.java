/*
 * Manages self-order menu availability for the current store. It loads the product list from the
 * remote API, shows it through an adapter whose long press opens the snooze or unsnooze dialog,
 * and sends out-of-stock changes either for one product or for a set of categories. The three
 * overridden hooks of the generic dialog each start a fresh AsyncTask worker. Each worker shows a
 * progress dialog, runs its HTTP call in the background and returns a status code: the HTTP code,
 * -3 without connectivity, or 500 on any exception. The worker then passes that code to the UI.
 * Endpoint, database name and store id all come from the activation object read in the
 * constructor.
 */
package it.brasabex.mobipos.dialogs.estore.menudigitale;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.AvaibilityProductsAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.dialogs.AvailabilityProductsGenericDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.CategoriaMerceologica;
import it.brasabex.mobipos.models.estore.deliverect.OutOfStock;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvailabilityMenuProductsDialog extends AvailabilityProductsGenericDialog {

    /**
     * Activation data is read once at construction, and every worker's MobiAPIController is built
     * from its endpoint and database name. Store changes made later are not seen by this dialog.
     */
    private final ActivationObject ao;

    /**
     * The adapter fires this on long press. It reads the adapter's current selection and uses the
     * clicked view's tag as the row index, which must be an Integer. Returning false leaves the
     * long click unconsumed.
     */
    private final View.OnLongClickListener handlerLong = view -> {
        try {
            JSONObject jProduct = productsOtherChannelsAdapter.getSelectedItem();
            if (jProduct != null) {
                // A value of 1 means the product is already out of stock, so the unsnooze dialog
                // opens. If the key is missing, getInt throws and the user gets the generic error
                // message.
                if (jProduct.getInt("outofstock_ristomenu") == 1) {
                    showUnsnoozeDialog(jProduct, (Integer) view.getTag());
                } else {
                    showSnoozeDialog(jProduct, (Integer) view.getTag());
                }
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            MessageController.generateMessage(getContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
        }
        return false;
    };

    public AvailabilityMenuProductsDialog(Context context, Cassiere cassiere) {
        // SELFORDER fixes the operation type held by the base dialog, and GetProductsWorker later
        // passes it to the adapter.
        super(context, cassiere, OutOfStock.TypeOfOperation.SELFORDER);
        this.ao = MobiPOSApplication.getAo(context);
    }

    @Override
    protected void updateOutOfStockProductStatus(JSONObject jProduct, OutOfStock.GenericOutOfStock genericOutOfStock, int modifiedIntex) {
        new UpdateOutOfStockProductStatusWorker(getMContext(), jProduct, genericOutOfStock, modifiedIntex).execute();
    }

    @Override
    protected void getProductsWorker(String search) {
        new GetProductsWorker(getMContext(), search).execute();
    }

    @Override
    protected void updateProcutsByCategory(OutOfStock.GenericOutOfStock genericOutOfStock, ArrayList<CategoriaMerceologica> catSel) {
        new UpdateOutOfStockProductStatusByCatWorker(getMContext(), genericOutOfStock, catSel).execute();
    }

    /**
     * Sends the new state of a single product. On success it writes the new state and modification
     * time into the same JSONObject it received. Anyone holding that reference sees the change
     * without reloading the list.
     */
    private class UpdateOutOfStockProductStatusWorker extends AsyncTask<Void, Integer, Integer> {

        private CustomProgressDialog pd;
        private final Context mContext;
        private final JSONObject jProduct;
        private final OutOfStock.GenericOutOfStock genericOutOfStock;
        /**
         * This is the row position of the product. It is passed unchanged to
         * manageUpdateOutOfStockResponseApi so the result can be tied to that row.
         */
        private final int modifiedIntex;

        public UpdateOutOfStockProductStatusWorker(Context mContext, JSONObject jProduct, OutOfStock.GenericOutOfStock genericOutOfStock, int modifiedIntex) {
            this.mContext = mContext;
            this.jProduct = jProduct;
            this.genericOutOfStock = genericOutOfStock;
            this.modifiedIntex = modifiedIntex;
        }

        @Override
        public void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loading);
            pd.show();
        }

        @Override
        public Integer doInBackground(Void... params) {
            int code;
            try {
                // -3 is this class's marker for "no connectivity". GetProductsWorker maps it to
                // the connectivity-check message.
                if (Utils.internetAvailability()) {
                    MobiAPIController mobiAPIController = new MobiAPIController(ao.getWSEndpoint(), ao.getDbName());
                    // The state travels as the ordinal of GenericOutOfStock, so the declaration
                    // order of that enum is what the server receives. Reordering its constants
                    // changes the values sent.
                    HttpResponse hResponse = mobiAPIController.updateMenuDigitaleOutOfStockProductStatus(ao.getIdPuntoVendita(), jProduct.getLong("id"), genericOutOfStock.ordinal());

                    code = hResponse.getHttpCode();
                    // Any non-200 code is returned as is, and the product object is left
                    // untouched. A 200 with a null body also returns 200 but skips the local
                    // update.
                    if (code == HttpURLConnection.HTTP_OK) {
                        JSONObject jData = hResponse.getJsonObject();
                        if (jData != null) {
                            // The stored ordinal is what the long-press handler compares with 1
                            // the next time this row is pressed.
                            jProduct.put("outofstock_ristomenu", genericOutOfStock.ordinal());
                            // getString throws if the response lacks this field. The result then
                            // becomes 500 even though the server already returned 200 for the
                            // change.
                            jProduct.put("outofstock_ristomenu_modified", jData.getString("outOfStockRistomenuModified"));
                            MainLogger.getInstance(mContext).writeLog(cassiere, "SELF-ORDERS UPDATE OUT OF STOCK STATUS FOR PRODUCT " + jProduct.getString("codice") + " - SUCCESS!");
                        }
                    }
                } else {
                    code = -3;
                }
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                // Every failure is reported as 500, whether it comes from the network, JSON
                // parsing or a missing key. Callers cannot tell these apart.
                code = HttpURLConnection.HTTP_INTERNAL_ERROR;
                MainLogger.getInstance(mContext).writeLog(cassiere, "SELF-ORDERS UPDATE OUT OF STOCK STATUS - ECCEZIONE " + ex.getMessage());
            }
            return code;
        }

        @Override
        public void onPostExecute(Integer result) {
            // The dialog is dismissed only if it is still showing, so a dialog already closed
            // elsewhere is not dismissed again.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            manageUpdateOutOfStockResponseApi(result, jProduct, modifiedIntex);
        }
    }

    /**
     * Applies one out-of-stock state to every product in the selected categories with a single
     * request. It reports back how many products the server changed.
     */
    private class UpdateOutOfStockProductStatusByCatWorker extends AsyncTask<Void, Integer, Integer> {

        private CustomProgressDialog pd;
        private final Context mContext;
        private final OutOfStock.GenericOutOfStock genericOutOfStock;
        private final ArrayList<CategoriaMerceologica> catSel;
        /**
         * Written on the background thread and read in onPostExecute. It stays 0 when the call
         * fails.
         */
        private int howMany;

        public UpdateOutOfStockProductStatusByCatWorker(Context mContext, OutOfStock.GenericOutOfStock genericOutOfStock, ArrayList<CategoriaMerceologica> catSel) {
            this.mContext = mContext;
            this.genericOutOfStock = genericOutOfStock;
            this.catSel = catSel;
            this.howMany = 0;
        }

        @Override
        public void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loading);
            pd.show();
        }

        @Override
        public Integer doInBackground(Void... params) {
            int code;
            try {
                if (Utils.internetAvailability()) {
                    MobiAPIController mobiAPIController = new MobiAPIController(ao.getWSEndpoint(), ao.getDbName());
                    // The selected categories go as one JSON array, and the state goes as the enum
                    // ordinal, as in the single-product worker.
                    HttpResponse hResponse = mobiAPIController.updateMenuDigitaleOutOfStockProductStatusByCat(ao.getIdPuntoVendita(), catToJsonArray(catSel), genericOutOfStock.ordinal());

                    code = hResponse.getHttpCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        // optInt yields 0 when countProd is absent, so a 200 without a count reads
                        // as zero products changed.
                        howMany = hResponse.getJsonObject().optInt("countProd");
                    }
                } else {
                    code = -3;
                }
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                code = HttpURLConnection.HTTP_INTERNAL_ERROR;
                MainLogger.getInstance(mContext).writeLog(cassiere, "SELF-ORDERS UPDATE OUT OF STOCK STATUS - ECCEZIONE " + ex.getMessage());
            }
            return code;
        }

        @Override
        public void onPostExecute(Integer result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            manageUpdateOutOfStockResponseApiByCategory(result, howMany);
        }
    }

    /**
     * Fetches the store's products that match the search text. On success it replaces the list
     * adapter. On any failure it shows a message whose button closes the whole dialog.
     */
    private class GetProductsWorker extends AsyncTask<Void, Integer, Integer> {

        private CustomProgressDialog pd;
        private final Context mContext;
        private final String search;
        private JSONArray jProducts;

        public GetProductsWorker(Context mContext, String search) {
            this.mContext = mContext;
            this.search = search;
            // Starts as an empty array so the length check in onPostExecute needs no special case
            // when a 200 response has no body.
            this.jProducts = new JSONArray();
        }

        @Override
        public void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loading);
            pd.show();
        }

        @Override
        public Integer doInBackground(Void... params) {
            int code;
            try {
                if (Utils.internetAvailability()) {
                    MobiAPIController mobiAPIController = new MobiAPIController(ao.getWSEndpoint(), ao.getDbName());
                    HttpResponse hResponse = mobiAPIController.getProductsMenuDigitale(ao.getIdPuntoVendita(), search);

                    code = hResponse.getHttpCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        JSONObject jData = hResponse.getJsonObject();
                        if (jData != null) {
                            // getJSONArray throws if the products key is missing. That becomes
                            // 500, and the user sees the generic error.
                            jProducts = jData.getJSONArray("products");
                            MainLogger.getInstance(mContext).writeLog(cassiere, "SELF-ORDERS GET PRODUCTS - SUCCESS!");
                        }
                    }
                } else {
                    code = -3;
                }
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                code = HttpURLConnection.HTTP_INTERNAL_ERROR;
                MainLogger.getInstance(mContext).writeLog(cassiere, "RECUPERO PRODOTTI SELF-ORDERS  - ECCEZIONE " + ex.getMessage());
            }
            return code;
        }

        @Override
        public void onPostExecute(Integer result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            switch (result) {
                case HttpURLConnection.HTTP_OK:
                    // A 200 with no products is treated as an error: "no product available" is
                    // shown and the dialog is dismissed.
                    if (jProducts != null && jProducts.length() > 0) {
                        // Each search builds a new adapter and stores it in the shared field. The
                        // long-press handler reads its selection from that field, so it always
                        // uses the latest list.
                        productsOtherChannelsAdapter = new AvaibilityProductsAdapter(getContext(), jProducts, operation, handlerLong);
                        listView.setAdapter(productsOtherChannelsAdapter);
                    } else {
                        MessageController.generateMessage(getContext(), DialogType.ERROR, R.string.warning, R.string.noProductDisponibile, view -> dismiss());
                    }
                    break;
                case -3:
                    MessageController.generateMessage(getContext(), DialogType.ERROR, R.string.warning, R.string.connectivity_check, view -> dismiss());
                    break;
                // This covers 500 from exceptions and every other non-200 HTTP code.
                default:
                    MessageController.generateMessage(getContext(), DialogType.ERROR, R.string.warning, R.string.generic_error, view -> dismiss());
                    break;
            }
        }
    }

}
