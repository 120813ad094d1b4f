/*
 * Kiosk-channel version of the generic product availability dialog. The base class asks it to load
 * products, update one product's out-of-stock state, or update whole categories, and each request
 * starts its own AsyncTask. Each task shows a progress dialog, checks connectivity, and calls the
 * remote API with the endpoint, database and point of sale from the activation data. It returns
 * the HTTP code, -3 when offline, or 500 on any exception. onPostExecute passes that code to the
 * base-class handlers or, for loading, fills the list. A long press on a loaded product opens a
 * snooze or unsnooze dialog depending on its current kiosk state.
 */
package it.brasabex.mobipos.dialogs.kiosk;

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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvailabilityKioskProductsDialog extends AvailabilityProductsGenericDialog {

    /**
     * Supplies the web service endpoint, database name and point of sale id used by every API
     * call.
     */
    private final ActivationObject ao;

    //Handler to manage long touch on product item
    private final View.OnLongClickListener handlerLong = (View view) -> {
        // A stored kiosk flag of 1 means the product is already snoozed, so the unsnooze dialog is
        // offered. Any other value offers the snooze dialog.
        try {
            JSONObject temp = productsOtherChannelsAdapter.getSelectedItem();
            if (temp != null) {
                //Check if is already active snooze kiosk
                if ((temp.getInt("outofstock_kiosk")) == 1) {
                    showUnsnoozeDialog(temp, productsOtherChannelsAdapter.getListPosition());
                } else {
                    //In case not active snooze, with long touch on list item, show dialog to apply snooze
                    showSnoozeDialog(temp, productsOtherChannelsAdapter.getListPosition());
                }
            } else {
                MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.selectedProduct);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
        }
        // Returning false leaves the long click unconsumed, so the view may also deliver a normal
        // click.
        return false;
    };

    public AvailabilityKioskProductsDialog(Context context, Cassiere c) {
        super(context, c, OutOfStock.TypeOfOperation.KIOSK);
        this.ao = MobiPOSApplication.getAo(context);
    }

    /**
     * Each base-class request is delegated to a new worker, since an AsyncTask can only be
     * executed once.
     */
    @Override
    protected void updateOutOfStockProductStatus(JSONObject product, OutOfStock.GenericOutOfStock outOfStock, int position) {
        new UpdateOutOfStockProductStatusWorker(getMContext(), product, outOfStock, position).execute();
    }

    @Override
    protected void getProductsWorker(String where) {
        new GetProductsWorker(getMContext(), where).execute();
    }

    @Override
    protected void updateProcutsByCategory(OutOfStock.GenericOutOfStock outOfStock, ArrayList<CategoriaMerceologica> cat) {
        new UpdateOutOfStockProductStatusByCatWorker(this.getMContext(), outOfStock, cat).execute();
    }

    /**
     * Sends one product's new kiosk out-of-stock state and, on success, mirrors it into the
     * product's JSON so the row can be refreshed at its list position.
     */
    private class UpdateOutOfStockProductStatusWorker extends AsyncTask<Void, Integer, Integer> {
        private final Context mContext;
        private final JSONObject jProduct;
        private final OutOfStock.GenericOutOfStock genericOutOfStock;
        private final int position;

        private CustomProgressDialog pd;

        public UpdateOutOfStockProductStatusWorker(Context context, JSONObject jProduct, OutOfStock.GenericOutOfStock genericOutOfStock, int position) {
            this.mContext = context;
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
                if (Utils.internetAvailability()) {
                    MobiAPIController mac = new MobiAPIController(ao.getWSEndpoint(), ao.getDbName());
                    // The state is sent as the enum constant's ordinal, so the order of the
                    // GenericOutOfStock constants defines the values the server receives.
                    HttpResponse response = mac.updateKioskOutOfStockProductStatus(ao.getIdPuntoVendita(), jProduct.getLong("id"), genericOutOfStock.ordinal());

                    if (response.getHttpCode() == 200) {
                        JSONObject jResponse = response.getJsonObject();
                        if (jResponse != null) {
                            // The local JSON changes only on HTTP 200 with a body. On failure the
                            // row keeps its previous state.
                            jProduct.put("outofstock_kiosk", genericOutOfStock.ordinal());
                            jProduct.put("outofstock_kiosk_modified", jResponse.getString("outOfStockKioskModified"));
                            MainLogger.getInstance(mContext).writeLog(cassiere, "KIOSK UPDATE OUT OF STOCK STATUS FOR PRODUCT " + jProduct.getString("codice") + " - SUCCESS!");
                        }
                    }
                    // Non-200 codes are returned unchanged for the base-class handler to
                    // interpret.
                    return response.getHttpCode();
                } else {
                    // -3 marks "no internet" for the base-class handler.
                    return -3;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog(cassiere, "KIOSK UPDATE OUT OF STOCK STATUS - ECCEZIONE " + e.getMessage());
                // Any exception, including a missing JSON key, is reported as 500.
                return 500;
            }
        }

        @Override
        public void onPostExecute(Integer result) {
            if (pd.isShowing())
                pd.dismiss();
            manageUpdateOutOfStockResponseApi(result, jProduct, position);
        }
    }

    /**
     * Applies one out-of-stock state to every product in the given categories in a single request.
     * It reports how many products the server changed.
     */
    private class UpdateOutOfStockProductStatusByCatWorker extends AsyncTask<Void, Integer, Integer> {
        private final Context mContext;
        private final OutOfStock.GenericOutOfStock genericOutOfStock;
        private final ArrayList<CategoriaMerceologica> cat;
        /**
         * Number of products the server reports as updated. It stays 0 unless the call returns
         * 200.
         */
        private int howMany;

        private CustomProgressDialog pd;

        public UpdateOutOfStockProductStatusByCatWorker(Context context, OutOfStock.GenericOutOfStock genericOutOfStock, ArrayList<CategoriaMerceologica> cat) {
            this.mContext = context;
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
        public Integer doInBackground(Void... voids) {
            try {
                if (Utils.internetAvailability()) {
                    MobiAPIController mac = new MobiAPIController(ao.getWSEndpoint(), ao.getDbName());
                    // The categories are turned into a JSON array by catToJsonArray before
                    // sending; the state is again the enum ordinal.
                    HttpResponse response = mac.updateKioskOutOfStockProductStatusByCat(ao.getIdPuntoVendita(), catToJsonArray(cat), genericOutOfStock.ordinal());

                    if (response.getHttpCode() == 200) {
                        JSONObject jResponse = response.getJsonObject();
                        // optInt yields 0 when countProd is absent.
                        howMany = jResponse.optInt("countProd");
                    }
                    return response.getHttpCode();
                } else {
                    return -3;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog(cassiere, "SELF-ORDERS UPDATE OUT OF STOCK STATUS - ECCEZIONE " + e.getMessage());
                return 500;
            }
        }

        @Override
        public void onPostExecute(Integer result) {
            if (pd.isShowing())
                pd.dismiss();
            manageUpdateOutOfStockResponseApiByCategory(result, howMany);
        }
    }


    /**
     * Fetches the kiosk product list matching the where clause and shows it with the long-press
     * handler attached.
     */
    private class GetProductsWorker extends AsyncTask<Void, Integer, Integer> {
        private final Context mContext;
        private final String where;
        /**
         * Starts as an empty array, so any non-200 outcome leaves nothing to display.
         */
        private JSONArray jProducts;

        private CustomProgressDialog pd;

        public GetProductsWorker(Context context, String where) {
            this.mContext = context;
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
                    MobiAPIController mac = new MobiAPIController(ao.getWSEndpoint(), ao.getDbName());
                    HttpResponse response = mac.getProductsKiosk(ao.getIdPuntoVendita(), where);

                    if (response.getHttpCode() == 200) {
                        JSONObject jResponse = response.getJsonObject();
                        if (jResponse != null) {
                            // A 200 reply without a products array throws here, and the task then
                            // reports 500.
                            jProducts = jResponse.getJSONArray("products");
                            MainLogger.getInstance(mContext).writeLog(cassiere, "KIOSK GET PRODUCTS - SUCCESS!");
                        }
                    }
                    return response.getHttpCode();
                } else {
                    return -3;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog(cassiere, "RECUPERO PRODOTTI KIOSK - ECCEZIONE " + e.getMessage());
                return 500;
            }
        }

        @Override
        public void onPostExecute(Integer result) {
            if (pd.isShowing())
                pd.dismiss();

            // Every outcome other than a non-empty 200 shows a message whose callback dismisses
            // this dialog.
            switch (result) {
                case 200:
                    if (jProducts != null && jProducts.length() > 0) {
                        // A fresh adapter replaces any previous one on each load. It receives the
                        // base-class operation and handlerLong.
                        productsOtherChannelsAdapter = new AvaibilityProductsAdapter(getMContext(), jProducts, operation, handlerLong);
                        listView.setAdapter(productsOtherChannelsAdapter);
                    } else {
                        MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.noProductDisponibile, v -> dismiss());
                    }
                    break;
                case -3:
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.connectivity_check, v -> dismiss());
                    break;
                // Covers 500 from exceptions and any other HTTP code the server returns.
                default:
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error, v -> dismiss());
                    break;
            }
        }
    }
}
