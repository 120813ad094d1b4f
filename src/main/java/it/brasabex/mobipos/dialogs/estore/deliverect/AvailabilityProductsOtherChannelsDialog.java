/*
 * Shows a store's products for the Deliverect channel and lets the cashier take a product off sale
 * or put it back. getProductsWorker starts a background fetch, and on success GetProductsWorker
 * builds the list adapter wired to the long-click handler. A long click on a product opens a
 * snooze or unsnooze dialog, chosen from the product's outOfStock state. Both dialogs end in
 * UpdateOutOfStockProductStatusWorker, which sends the new state to the API, rewrites the
 * product's outOfStock object in place and passes the HTTP code to the inherited
 * manageUpdateOutOfStockResponseApi. Both workers read the endpoint, database name, store id and
 * client id from the shared activation object.
 */
package it.brasabex.mobipos.dialogs.estore.deliverect;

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
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.CategoriaMerceologica;
import it.brasabex.mobipos.models.estore.deliverect.OutOfStock;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvailabilityProductsOtherChannelsDialog extends AvailabilityProductsGenericDialog {

    /**
     * Read once in the constructor; every API call made by either worker takes its endpoint,
     * database name, store id and client id from it.
     */
    private final ActivationObject ao;

    public AvailabilityProductsOtherChannelsDialog(Context context, Cassiere cassiere) {
        // Passes DELIVERECT to the base dialog as the type of operation.
        super(context, cassiere, OutOfStock.TypeOfOperation.DELIVERECT);
        this.ao = MobiPOSApplication.getAo(context);
    }

    @Override
    protected void getProductsWorker(String where) {
        // A new worker is built on each call, since an AsyncTask instance can be executed only
        // once.
        new GetProductsWorker(getMContext(), where).execute();
    }

    @Override
    protected void showSnoozeDialog(JSONObject jProduct, int position) {
        MarkProductOutOfStockDialog snoozeProductDialog = new MarkProductOutOfStockDialog(getMContext(), jProduct);
        // The listener runs on every dismissal, so the null check sends a request only when the
        // dialog was left holding an out-of-stock type.
        snoozeProductDialog.setOnDismissListener(dialogInterface -> {
            if (snoozeProductDialog.getTypeOfOutOfStock() != null) {
                new UpdateOutOfStockProductStatusWorker(getMContext(), jProduct,
                        snoozeProductDialog.getTypeOfOutOfStock(),
                        position).execute();
            }
        });
        snoozeProductDialog.show();
    }

    @Override
    protected void showUnsnoozeDialog(JSONObject jProduct, int position) throws Exception {
        ConfirmDialog unsnoozeProductDialog = new ConfirmDialog(getMContext(), getString(R.string.warning),
                getString(R.string.updateProductDisponibile, jProduct.getString("codice"),
                        jProduct.getString("titolo")));
        // Confirming starts the same worker as snoozing, with UNSNOOZE as the type.
        unsnoozeProductDialog.setPositiveButton(R.string.yesnext,
                view -> new UpdateOutOfStockProductStatusWorker(getMContext(), jProduct,
                        OutOfStock.TypeOfDeliverectOutOfStock.UNSNOOZE, position).execute());
        unsnoozeProductDialog.setNegativeButton(R.string.cancel, null);
        unsnoozeProductDialog.show();
    }

    @Override
    protected void updateProcutsByCategory(OutOfStock.GenericOutOfStock genericOutOfStock, ArrayList<CategoriaMerceologica> selectedCategories) {

    }

    @Override
    protected void updateOutOfStockProductStatus(JSONObject jProduct, OutOfStock.GenericOutOfStock genericOutOfStock, int position) {

    }

    /**
     * Returns false, so under the Android long-click contract the event is not reported as
     * consumed.
     */
    private final View.OnLongClickListener handler = view -> {
        try {
            final JSONObject jProduct = productsOtherChannelsAdapter.getSelectedItem();
            if (jProduct != null) {
                // A product with no outOfStock key counts as on sale and gets the snooze dialog.
                if (jProduct.has("outOfStock")) {
                    if (jProduct.getJSONObject("outOfStock").getBoolean("isOutOfStock")) {
                        showUnsnoozeDialog(jProduct, productsOtherChannelsAdapter.getListPosition());
                    } else {
                        showSnoozeDialog(jProduct, productsOtherChannelsAdapter.getListPosition());
                    }
                } else
                    showSnoozeDialog(jProduct, productsOtherChannelsAdapter.getListPosition());
            } else
                MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.selectedProduct);
        } catch (Exception e) {
            // Also catches a JSONException from getBoolean when outOfStock exists but has no
            // isOutOfStock key.
            DebugLogger.getInstance().writeException(e);
            MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
        }

        return false;
    };


    /*
    ############################
    # Workers
    ############################
     */


    private class UpdateOutOfStockProductStatusWorker extends AsyncTask<Void, Integer, Integer> {
        private final Context mContext;
        private final JSONObject jProduct;
        private final OutOfStock.TypeOfDeliverectOutOfStock typeOfDeliverectOutOfStock;
        private final int position;
        private CustomProgressDialog pd;

        public UpdateOutOfStockProductStatusWorker(Context mContext, JSONObject jProduct, OutOfStock.TypeOfDeliverectOutOfStock typeOfDeliverectOutOfStock, int position) {
            this.mContext = mContext;
            this.jProduct = jProduct;
            this.typeOfDeliverectOutOfStock = typeOfDeliverectOutOfStock;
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
                if (Utils.internetAvailability()) {
                    // The type goes to the server as its enum ordinal, so reordering the constants
                    // of TypeOfDeliverectOutOfStock changes what is sent.
                    HttpResponse httpResponse = new MobiAPIController(ao.getWSEndpoint(), ao.getDbName())
                            .updateDeliverectOutOfStockProductStatus(ao.getIdPuntoVendita(), jProduct.getString("codice"),
                                    typeOfDeliverectOutOfStock.ordinal(), ao.getClId());
                    if (httpResponse.getHttpCode() == 200) {
                        JSONObject jResponse = httpResponse.getJsonObject();
                        // The local product is rewritten only for a 200 with a body. getString
                        // throws if the body has no snoozeDate, and the catch then returns 500,
                        // although the server answered 200.
                        if (jResponse != null) {
                            String snoozeDate = jResponse.getString("snoozeDate");

                            JSONObject jOutOfStock = new JSONObject();
                            // The outOfStock object is rebuilt rather than edited, so a snoozeEnd
                            // left from an earlier snooze is dropped on UNSNOOZE.
                            switch (typeOfDeliverectOutOfStock) {
                                case UNSNOOZE:
                                    jOutOfStock.put("isOutOfStock", false);
                                    jProduct.put("outOfStock", jOutOfStock);
                                    break;
                                default:
                                    jOutOfStock.put("isOutOfStock", true);
                                    // An UNLIMITED snooze stores the localized no-limit text;
                                    // every other snooze stores the date returned by the server.
                                    jOutOfStock.put("snoozeEnd", typeOfDeliverectOutOfStock == OutOfStock.TypeOfDeliverectOutOfStock.UNLIMITED ? getString(R.string.noLimitTime) : snoozeDate);
                                    jProduct.put("outOfStock", jOutOfStock);
                                    break;
                            }

                            MainLogger.getInstance(mContext).writeLog(cassiere,
                                    "DELIVERECT UPDATE OUT OF STOCK STATUS FOR PRODUCT " + jProduct.getString("codice") + " - SUCCESS!");
                        }
                    }

                    // Any other HTTP code is returned unchanged. The codes -3 (no connectivity)
                    // and 500 (exception) are also handled by manageUpdateOutOfStockResponseApi.
                    return httpResponse.getHttpCode();
                } else
                    return -3;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog(cassiere,
                        "DELIVERECT UPDATE OUT OF STOCK STATUS - ECCEZIONE " + e.getMessage());
                return 500;
            }
        }

        @Override
        public void onPostExecute(Integer response_code) {
            if (pd.isShowing()) pd.dismiss();
            // jProduct was updated in place in the background, so the handler gets the new state
            // together with the row position it came from.
            manageUpdateOutOfStockResponseApi(response_code, jProduct, position);
        }
    }

    private class GetProductsWorker extends AsyncTask<Void, Integer, Integer> {
        private final Context mContext;
        private final String where;
        private CustomProgressDialog pd;
        /**
         * Starts as an empty array, so a failed fetch leaves an empty list rather than null.
         */
        private JSONArray jProducts;

        public GetProductsWorker(Context mContext, String where) {
            this.mContext = mContext;
            this.where = where;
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
        public Integer doInBackground(Void... voids) {
            try {
                if (Utils.internetAvailability()) {
                    HttpResponse httpResponse = new MobiAPIController(ao.getWSEndpoint(), ao.getDbName())
                            .getProductsOtherChannels(ao.getClId(), ao.getIdPuntoVendita(), where);
                    if (httpResponse.getHttpCode() == 200) {
                        // If the body is missing or has no "products" array, the exception is
                        // caught and the worker returns 500.
                        jProducts = httpResponse.getJsonObject().getJSONArray("products");
                        MainLogger.getInstance(mContext).writeLog(cassiere, "DELIVERECT GET PRODUCTS - SUCCESS!");
                    } else {
                        MainLogger.getInstance(mContext).writeLog(cassiere, "DELIVERECT GET PRODUCTS - FAILED");
                    }
                    // The adapter is built only for 200; any other HTTP code reaches the default
                    // branch of onPostExecute.
                    return httpResponse.getHttpCode();
                } else
                    return -3;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog(cassiere, "RECUPERO PRODOTTI DELIVERECT - ECCEZIONE " + e.getMessage());
                return 500;
            }
        }

        @Override
        public void onPostExecute(Integer response_code) {
            if (pd.isShowing()) pd.dismiss();
            // Unboxing is safe here because doInBackground returns a value on every path.
            switch (response_code) {
                case -3:
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.connectivity_check, view -> dismiss());
                    break;
                case 200:
                    if (jProducts != null && jProducts.length() > 0) {
                        // A new adapter is built on each successful fetch and given the handler,
                        // so long clicks on rows reach the snooze and unsnooze logic.
                        productsOtherChannelsAdapter = new AvaibilityProductsAdapter(getMContext(), jProducts, operation, handler);
                        listView.setAdapter(productsOtherChannelsAdapter);
                    } else
                        MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.noProductDisponibile, view -> dismiss());
                    break;
                default:
                    // Covers 500 from an exception and any HTTP code other than 200.
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.errorException, view -> dismiss());
                    break;
            }
        }
    }
}
