/*
 * Shows a menu dialog for the e-store's other sales channels. It reports whether the sales point
 * is open, lets the cashier open or close it, and opens product availability. On creation it marks
 * the status unknown and starts a background check. That check and the change request each post
 * JSON to the activation's web-service endpoint and reduce the outcome to one integer code: 200
 * for open, 503 for closed, -3 for no internet, other values for errors.
 * manageRemoteStatusResponse turns that code into the status row or a warning, and the change
 * dialog reads the shown status text to preselect the opposite state.
 */
package it.brasabex.mobipos.dialogs.estore.deliverect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomOperationDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONObject;

public class MenuEstoreOtherChannelsDialog extends BasicDialog {
    /**
     * Supplies the availability flags that decide which rows appear, and is the user recorded in
     * every log line the workers write.
     */
    private Cassiere cassiere;
    /**
     * Source of the web-service endpoint, the database name sent as authCode, and the sales point
     * id sent in both requests.
     */
    private final ActivationObject ao;

    private ImageButton closeButton;
    private ImageButton refreshStatusButton;
    private LinearLayout llProducts;
    private LinearLayout llShop;
    private LinearLayout llStatusPuntoVendita;
    private TextView txtStatusPuntoVendita;
    private ImageView iconStatusPuntoVendita;

    /**
     * Index 0 is the closed label and index 1 the open label. The code indexes both, so the array
     * needs at least two entries, and positions must match the IsActive values 0 and 1.
     */
    private final String [] statePV;

    public MenuEstoreOtherChannelsDialog(Context context, Cassiere cassiere, ActivationObject ao) {
        super(context);
        this.cassiere = cassiere;
        this.ao = ao;
        this.statePV = context.getResources().getStringArray(R.array.statoPV);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view fields used below are assigned in bindView, so they must already be set when
        // these lines run or the calls fail with a null reference.
        super.onCreate(savedInstanceState, R.layout.dialog_menu_estore_other_channels);

        closeButton.setOnClickListener(clickListenerEvent);
        refreshStatusButton.setOnClickListener(clickListenerEvent);
        llShop.setOnClickListener(clickListenerEvent);
        llShop.setVisibility(cassiere.isDeliverectShopAvailability() ? View.VISIBLE : View.GONE);
        llProducts.setOnClickListener(clickListenerEvent);
        llProducts.setVisibility(cassiere.isDeliverectProductsAvailability() ? View.VISIBLE : View.GONE);
        llStatusPuntoVendita.setVisibility(cassiere.isDeliverectShopAvailability() ? View.VISIBLE : View.GONE);
        iconStatusPuntoVendita.setVisibility(View.GONE);
        txtStatusPuntoVendita.setText("");

        // Disables both rows until the first check answers, so no change can be requested against
        // an unknown state.
        setUnknownStatus();

        (new CheckAvailabilityShopWorker(getMContext())).execute();
    }

    @Override
    protected void bindView() {
        txtStatusPuntoVendita = findViewById(R.id.textStatusPuntoVendita);
        closeButton = findViewById(R.id.close);
        llShop = findViewById(R.id.llShop);
        refreshStatusButton = findViewById(R.id.refreshStatus);
        llProducts = findViewById(R.id.llProducts);
        llStatusPuntoVendita = findViewById(R.id.llStatusPuntoVendita);
        iconStatusPuntoVendita = findViewById(R.id.iconStatusPuntoVendita);
    }

    /**
     * One listener serves all four clickable views and tells them apart by id. The final branch
     * handles the close button and any other view that shares this listener.
     */
    final View.OnClickListener clickListenerEvent = view -> {
        int id = view.getId();
        if (id == R.id.llProducts) {
            (new AvailabilityProductsOtherChannelsDialog(getMContext(), cassiere)).show();
            // Closes this menu once the products dialog is open, so the two dialogs are not
            // stacked.
            dismiss();
        } else if (id == R.id.llShop) {
            // Only reachable while llShop is enabled, which happens after a check or change has
            // returned a known state.
            changeStatusShopHandler();
        } else if (id == R.id.refreshStatus) {
            (new CheckAvailabilityShopWorker(getMContext())).execute();
        } else {
            dismiss();
        }
    };

    private void changeStatusShopHandler() {
        // spinner position -> value sent as IsActive (0 = closed, 1 = open)
        final int[] statePVValues = {0, 1};
        // Built on statePV, so spinner position 0 shows the closed label and position 1 the open
        // label, matching the indexes of statePVValues.
        ArrayAdapter<CharSequence> aa = new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item, statePV);
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        SpinnerView sp = new SpinnerView(getContext());
        sp.setLayoutParams(lp);
        sp.setAdapter(aa);
        TextView tv = new TextView(getContext());
        tv.setText(R.string.newStatePv);
        tv.setTextColor(Color.BLACK);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        tv.setTextColor(getMContext().getResources().getColor(R.color.WhiteSmoke, getTheme()));
        tv.setBackgroundColor(getMContext().getResources().getColor(R.color.colorPrimary, getTheme()));
        tv.setPadding(5, 5, 5, 5);
        tv.setTextSize(14);
        tv.setLayoutParams(lp);
        ll.addView(tv);
        ll.addView(sp);

        CustomOperationDialog cod = new CustomOperationDialog(getMContext());
        cod.setView(ll);
        cod.setTitle(R.string.statePv);
        // preselect the state opposite to the one currently shown
        sp.setSelection(txtStatusPuntoVendita.getText().toString().equalsIgnoreCase(statePV[1]) ? 0 : 1);

        // The spinner position is read when the button is pressed, not when the dialog is built.
        // For example, if the status shows statePV[1], the spinner starts at 0, and pressing the
        // button sends IsActive 0.
        cod.setPositiveButton(R.string.changeStato, v -> (new ChangeStatusShopWorker(getMContext(), statePVValues[sp.getSelectedItemPosition()])).execute());
        cod.setNegativeButton(null);
        cod.show();
    }

    /**
     * Maps a worker's code to the UI. 200 and 503 are the values the workers use to encode open
     * and closed, and the other cases only show a warning, leaving the current status row as it
     * is.
     */
    private void manageRemoteStatusResponse(int responseCode) {
        switch (responseCode) {
            case HttpURLConnection.HTTP_UNAVAILABLE:
                setUnAvailableStatus();
                break;
            case HttpURLConnection.HTTP_OK:
                setAvailableStatus();
                break;
            // -3 is the workers' own marker for a failed internet check, not an HTTP status.
            case -3:
                MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.connectivity_check);
                break;
            // 403 is the same value as HttpURLConnection.HTTP_FORBIDDEN.
            case 403:
                MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.noAuth);
                break;
            default:
                MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.generic_error);
        }
    }

    /**
     * The literal "Unknown" never equals statePV[1] unless the resource says so, so a change
     * dialog opened in this state would preselect position 1.
     */
    public void setUnknownStatus() {
        txtStatusPuntoVendita.setText("Unknown");
        txtStatusPuntoVendita.setTextColor(getMContext().getResources().getColor(R.color.Black, getMContext().getTheme()));
        iconStatusPuntoVendita.setBackground(null);
        iconStatusPuntoVendita.setVisibility(View.GONE);
        // Disabling both rows is what keeps the products and shop actions closed while the state
        // is unknown.
        llProducts.setEnabled(false);
        llShop.setEnabled(false);
    }

    /**
     * Applied for code 200. It shows the open label and re-enables both rows that setUnknownStatus
     * disabled.
     */
    public void setAvailableStatus() {
        iconStatusPuntoVendita.setImageDrawable(getMContext().getDrawable(R.drawable.ic_green_circle));
        iconStatusPuntoVendita.setVisibility(View.VISIBLE);
        txtStatusPuntoVendita.setText(statePV[1]);
        txtStatusPuntoVendita.setTextColor(getMContext().getResources().getColor(R.color.success, getTheme()));
        llProducts.setEnabled(true);
        llShop.setEnabled(true);
    }

    /**
     * Applied for code 503. It shows the closed label and, like the open state, re-enables both
     * rows.
     */
    public void setUnAvailableStatus() {
        iconStatusPuntoVendita.setImageDrawable(getMContext().getDrawable(R.drawable.ic_red_circle));
        txtStatusPuntoVendita.setText(statePV[0]);
        iconStatusPuntoVendita.setVisibility(View.VISIBLE);
        txtStatusPuntoVendita.setTextColor(getMContext().getResources().getColor(R.color.DarkRed, getTheme()));
        llProducts.setEnabled(true);
        llShop.setEnabled(true);
    }

    /**
     * Asks the server for the current shop state and reports it through
     * manageRemoteStatusResponse. A new instance is created for each start, on opening and on
     * every refresh press.
     */
    private class CheckAvailabilityShopWorker extends AsyncTask<Void, Integer, Integer> {
        private final Context mContext;
        private CustomProgressDialog pd;

        public CheckAvailabilityShopWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            int responseCode;
            try {
                // The connectivity check comes before any request, so with no network nothing is
                // sent and the result is -3.
                if(Utils.internetAvailability()) {
                    JSONObject jsonObject = new JSONObject();
                    Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                    jsonObject.put("authCode", ao.getDbName());
                    // The sales point id is sent as a string, not as a JSON number.
                    jsonObject.put("IdPuntoVendita", String.valueOf(ao.getIdPuntoVendita()));
                    HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/estore/shop/status/get", jsonObject, headers);
                    if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
                        JSONObject responseObject = response.getJsonObject();
                        if(responseObject != null) {
                            // getInt throws JSONException when status is missing or not numeric.
                            // The catch below then turns that into 500 and the generic warning.
                            MainLogger.getInstance(mContext).writeLog(cassiere, "DELIVERECT CHECK SHOP STATUS - SUCCESS - STATUS IS NOW " + responseObject.getInt("status"));
                            // Any status other than 1 counts as closed. For example, a body
                            // {"status":0} gives 503 and then setUnAvailableStatus.
                            responseCode = responseObject.getInt("status") == 1 ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_UNAVAILABLE;
                        } else {
                            MainLogger.getInstance(mContext).writeLog(cassiere, "DELIVERECT CHECK SHOP STATUS - FAILED");
                            // A 200 without a JSON body gives no status: the generic warning.
                            responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
                        }
                    } else {
                        MainLogger.getInstance(mContext).writeLog(cassiere, "DELIVERECT CHECK SHOP STATUS - FAILED");
                        // As in the change worker, non-200 codes pass through unchanged, so a 403
                        // shows the no-authorization warning and other codes the generic one.
                        responseCode = response.getHttpCode();
                    }
                } else {
                    MainLogger.getInstance(mContext).writeLog(cassiere, "DELIVERECT CHECK SHOP STATUS - FAILED - NO INTERNET CONNECTION");
                    responseCode = -3;
                }
            } catch (Exception exc) {
                // Every failure inside the request, including JSON errors, ends here and becomes
                // 500, so onPostExecute always receives a code.
                DebugLogger.getInstance().writeException(exc);
                MainLogger.getInstance(mContext).writeLog(cassiere, " DELIVERECT CHECK SHOP STATUS - FAILED - EXCEPTION " + exc.getMessage());
                responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
            }
            return responseCode;
        }

        @Override
        protected void onPreExecute() {
            // Created on the UI thread before doInBackground starts, so pd is never null by the
            // time onPostExecute checks it.
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.checkingLoading);
            pd.show();
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            if(pd.isShowing())
                pd.dismiss();

            // onPostExecute runs on the UI thread, so the status views can be updated from here.
            manageRemoteStatusResponse(responseCode);
        }
    }

    /**
     * Sends the state chosen in the change dialog and, on success, updates the status row to that
     * state.
     */
    private class ChangeStatusShopWorker extends AsyncTask<Void, Integer, Integer> {
        private final Context mContext;
        /**
         * Only 0 or 1 reach this field, because the value comes from statePVValues indexed by the
         * spinner position.
         */
        private final int isActive;
        private CustomProgressDialog pd;

        public ChangeStatusShopWorker(Context mContext, int isActive) {
            this.mContext = mContext;
            this.isActive = isActive;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            int responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
            try {
                if(Utils.internetAvailability()) {
                    JSONObject jsonObject = new JSONObject();
                    Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                    jsonObject.put("authCode", ao.getDbName());
                    jsonObject.put("IdPuntoVendita", String.valueOf(ao.getIdPuntoVendita()));
                    // Sent as the string "0" or "1", matching how the id is sent.
                    jsonObject.put("IsActive", String.valueOf(isActive));
                    HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/estore/shop/status/change", jsonObject, headers);
                    if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
                        JSONObject responseObject = response.getJsonObject();
                        if(responseObject != null) {
                            MainLogger.getInstance(mContext).writeLog(cassiere, " DELIVERECT CHECK SHOP STATUS - SUCCESS - STATUS CHANGED TO " + isActive);
                            // The new state is taken from the requested isActive, not from the
                            // response body, which only has to be non-null. Sending 1 gives 200,
                            // shown as open.
                            responseCode = isActive == 1 ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_UNAVAILABLE;
                        } else
                            // A 200 without a JSON body confirms nothing: the generic warning.
                            responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
                    } else {
                        // Non-200 codes pass through unchanged, so a 403 shows the
                        // no-authorization warning and other codes the generic one.
                        responseCode = response.getHttpCode();
                    }
                } else {
                    // Same no-internet marker as the check worker, so both show the connectivity
                    // warning.
                    MainLogger.getInstance(mContext).writeLog(cassiere, " DELIVERECT CHECK SHOP STATUS - FAILED - NO INTERNET CONNECTION");
                    responseCode = -3;
                }
            } catch (Exception exc) {
                DebugLogger.getInstance().writeException(exc);
                // JSON building errors and request failures both become 500 and show the generic
                // warning.
                MainLogger.getInstance(mContext).writeLog(cassiere, " DELIVERECT CHECK SHOP STATUS - FAILED - EXCEPTION " + exc.getMessage());
                responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
            }
            return responseCode;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            // Uses its own loading message, so the user can tell a change apart from a status
            // check.
            pd.setMessage(R.string.changeStatoPvLoading);
            pd.show();
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            if(pd.isShowing())
                pd.dismiss();
            // The same dispatch as the check, so a successful change updates the status row
            // without a new check.
            manageRemoteStatusResponse(responseCode);
        }
    }
}
