/*
 * Loads the store's delivery products from the remote API and lets the cashier mark a single
 * product, or whole categories, as out of stock or back in stock for the delivery channel. The
 * parent dialog calls three hooks, getProductsWorker, updateOutOfStockProductStatus and
 * updateProcutsByCategory, and each one starts an AsyncTask. Each task shows a progress dialog,
 * checks connectivity, calls MobiAPIController with the endpoint, database name and store id from
 * the activation object, and acts on the resulting status code on the UI thread. The loaded
 * products go into an adapter that carries the long-click handler below, so a long press on a row
 * opens the snooze or unsnooze dialog.
 */
package it.brasabex.mobipos.dialogs.estore.mobipos;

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

public class AvailabilityDeliveryProductsDialog extends AvailabilityProductsGenericDialog {

    /**
     * Read once in the constructor and shared by all three workers, which take the web-service
     * endpoint, database name and store id from it for every request.
     */
    private final ActivationObject activationObject;

    public AvailabilityDeliveryProductsDialog(Context mContext, Cassiere cassiere) {
        super(mContext, cassiere, OutOfStock.TypeOfOperation.DELIVERY);
        this.activationObject = MobiPOSApplication.getAo(mContext);
    }

    @Override
    protected void updateOutOfStockProductStatus(JSONObject jProduct, OutOfStock.GenericOutOfStock genericOutOfStock, int position) {
        // Returns at once. The product's new state reaches the parent only through
        // manageUpdateOutOfStockResponseApi, which runs in the worker's onPostExecute after the
        // request ends.
        new UpdateOutOfStockProductStatusWorker(getMContext(), jProduct, genericOutOfStock, position).execute();
    }

    /**
     * Works on the adapter's selected item, not on the pressed view, and reads the row position
     * from the view's Integer tag. A missing flag or tag throws, and the catch below turns that
     * into the generic error message. It returns false, so the long click is not reported as
     * consumed.
     */
    private final View.OnLongClickListener handlerLong = view -> {
        try {
            JSONObject jObj = productsOtherChannelsAdapter.getSelectedItem();

            if (jObj != null) {
                int operationCode = jObj.getInt("outofstock_delivery");

                // A flag of 1 opens the unsnooze dialog. Any other value, including 0, opens the
                // snooze dialog.
                if (operationCode == 1) {
                    showUnsnoozeDialog(jObj, (Integer) view.getTag());
                } else {
                    showSnoozeDialog(jObj, (Integer) view.getTag());
                }
            } else {
                MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.selectedProduct);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
        }

        return false;
    };

    /**
     * Sends one product's new availability to the server and, on success, writes the result into
     * that product's JSON.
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
            // The dialog is always created here before doInBackground runs, so pd is never null in
            // onPostExecute.
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loading);
            pd.show();
        }

        @Override
        public Integer doInBackground(Void... args) {
            try {
                // When there is no connection, -3 is returned. No HTTP code takes that value, so
                // the response handlers can tell it apart from server replies.
                if (Utils.internetAvailability()) {
                    //richiesta al wsendpoint
                    HttpResponse result = new MobiAPIController(activationObject.getWSEndpoint(), activationObject.getDbName())
                            .updateMobiPOSDeliveryOutOfStockProductStatus(activationObject.getIdPuntoVendita(), jProduct.getLong("id"), genericOutOfStock.ordinal());
                    //analisi della risposta
                    if (result.getHttpCode() == HttpURLConnection.HTTP_OK) {
                        JSONObject jObj = result.getJsonObject();
                        // Only a 200 with a JSON body changes the product in place. The enum
                        // ordinal is stored as the flag, so the constant at ordinal 1 is the one
                        // the long-click handler treats as out of stock. The server's
                        // outOfStockDeliveryModified value is copied as given.
                        if (jObj != null) {
                            //aggiornamento dell'esito
                            jProduct.put("outofstock_delivery", genericOutOfStock.ordinal());
                            jProduct.put("outofstock_delivery_modified", jObj.getString("outOfStockDeliveryModified"));
                            //log
                            MainLogger.getInstance(mContext).writeLog(cassiere, "DELIVERY UPDATE OUT OF STOCK STATUS FOR PRODUCT " + jProduct.getString("codice") + " - SUCCESS!");
                        }
                    }

                    // Returns the real HTTP code even when it is not 200. A 200 with no JSON body
                    // is still passed on as 200, though the product is left unchanged.
                    return result.getHttpCode();
                } else {
                    return -3;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog(cassiere, "DELIVERY  UPDATE OUT OF STOCK STATUS - ECCEZIONE " + e.getMessage());
                // Any exception, including a missing JSON key, ends up as 500. The handler
                // therefore sees the same code for local failures and for server errors.
                return HttpURLConnection.HTTP_INTERNAL_ERROR;
            }
        }

        @Override
        public void onPostExecute(Integer response) {
            if (pd.isShowing())
                pd.dismiss();

            manageUpdateOutOfStockResponseApi(response, jProduct, position);
        }

    }

    @Override
    protected void getProductsWorker(String where) {
        new GetProductsWorker(getMContext(), where).execute();
    }

    /**
     * Fetches the delivery product list for the given where filter and puts it into the list view.
     * On failure it closes the dialog.
     */
    private class GetProductsWorker extends AsyncTask<Void, Integer, Integer> {

        private final Context mContext;
        private CustomProgressDialog pd;
        private final String where;
        private JSONArray jProducts;

        public GetProductsWorker(Context mContext, String where) {
            this.mContext = mContext;
            this.where = where;
            // Starts as an empty array, so a non-200 reply or a reply with no body leaves nothing
            // to show, never a stale list.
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
        public Integer doInBackground(Void... args) {
            try {
                if (Utils.internetAvailability()) {
                    //richiesta al wsendpoint
                    HttpResponse result = new MobiAPIController(activationObject.getWSEndpoint(), activationObject.getDbName())
                            .getProductsDelivery(activationObject.getIdPuntoVendita(), where);
                    //analisi della risposta
                    if (result.getHttpCode() == HttpURLConnection.HTTP_OK) {
                        JSONObject jObj = result.getJsonObject();

                        if (jObj != null) {
                            // getJSONArray throws when the products key is absent. The catch then
                            // reports 500 and not an empty list.
                            jProducts = jObj.getJSONArray("products");
                            MainLogger.getInstance(mContext).writeLog(cassiere, "DELIVERY GET PRODUCTS - SUCCESS!");
                        }
                    }

                    return result.getHttpCode();
                } else {
                    return -3;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog(cassiere, "RECUPERO PRODOTTI DELIVERY - ECCEZIONE " + e.getMessage());
                return HttpURLConnection.HTTP_INTERNAL_ERROR;
            }
        }

        @Override
        public void onPostExecute(Integer response) {
            if (pd.isShowing())
                pd.dismiss();

            // -3 shows the connectivity message. A 200 with at least one product installs a new
            // adapter. A 200 with no products, or any other code such as 404 or 500, shows a
            // message. Every message branch dismisses this dialog when the message is closed.
            switch (response) {
                case -3: {
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.connectivity_check, view -> dismiss());
                    break;
                }
                case HttpURLConnection.HTTP_OK: {
                    if (jProducts != null && jProducts.length() > 0) {
                        // Builds a new adapter on each load and hands it the parent's operation
                        // and this class's long-click handler. That handler reads the selection
                        // from whatever adapter is current.
                        productsOtherChannelsAdapter = new AvaibilityProductsAdapter(getMContext(), jProducts, operation, handlerLong);
                        listView.setAdapter(productsOtherChannelsAdapter);
                    } else {
                        MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.noProductDisponibile, view -> dismiss());
                    }
                    break;
                }
                default: {
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error, view -> dismiss());
                    break;
                }
            }
        }

    }

    @Override
    protected void updateProcutsByCategory(OutOfStock.GenericOutOfStock genericOutOfStock, ArrayList<CategoriaMerceologica> cat) {
        new UpdateOutOfStockProductStatusByCatWorker(getMContext(), genericOutOfStock, cat).execute();
    }

    /**
     * Changes the availability of every product in the chosen categories with a single request.
     * The server reports how many products were affected.
     */
    private class UpdateOutOfStockProductStatusByCatWorker extends AsyncTask<Void, Integer, Integer> {

        private final Context mContext;
        private CustomProgressDialog pd;
        private final OutOfStock.GenericOutOfStock genericOutOfStock;
        private final ArrayList<CategoriaMerceologica> cat;
        /**
         * Stays 0 unless a 200 reply carries countProd.
         */
        private int howMany;

        public UpdateOutOfStockProductStatusByCatWorker(Context mContext, OutOfStock.GenericOutOfStock genericOutOfStock, ArrayList<CategoriaMerceologica> cat) {
            this.mContext = mContext;
            this.genericOutOfStock = genericOutOfStock;
            this.cat = cat;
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
        public Integer doInBackground(Void... args) {
            try {
                // catToJsonArray turns the category list into the JSON array the API expects. The
                // enum ordinal is sent as the new state, as in the single-product worker.
                if (Utils.internetAvailability()) {
                    //richiesta al wsendpoint
                    HttpResponse result = new MobiAPIController(activationObject.getWSEndpoint(), activationObject.getDbName())
                            .updateMobiPOSDeliveryOutOfStockProductStatusByCat(activationObject.getIdPuntoVendita(), catToJsonArray(cat), genericOutOfStock.ordinal());
                    //analisi della risposta
                    if (result.getHttpCode() == HttpURLConnection.HTTP_OK) {
                        JSONObject jObj = result.getJsonObject();
                        // optInt yields 0 when countProd is missing, so the count can be 0 even
                        // though the call succeeded.
                        howMany = jObj.optInt("countProd");
                    }
                    return result.getHttpCode();
                } else {
                    return -3;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog(cassiere, "SELF-ORDERS UPDATE OUT OF STOCK STATUS - ECCEZIONE " + e.getMessage());
                return HttpURLConnection.HTTP_INTERNAL_ERROR;
            }
        }

        @Override
        public void onPostExecute(Integer response) {
            if (pd.isShowing())
                pd.dismiss();

            // The parent gets both the status code, -3, an HTTP code or 500, and the number of
            // products changed, and decides what to show the cashier.
            manageUpdateOutOfStockResponseApiByCategory(response, howMany);
        }

    }

}
