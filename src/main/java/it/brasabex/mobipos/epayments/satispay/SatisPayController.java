/*
 * Builds JSON request bodies for a set of payment operations and exposes the relative endpoint
 * paths they go with. Every builder starts from baseOBJ, which holds the auth code and the sale
 * point id, then adds its own keys. Paths and bodies are exposed separately, and nothing here
 * sends a request or ties a body to a path. The class holds no state, so the builders can be
 * called in any order.
 */
package it.brasabex.mobipos.epayments.satispay;

import it.brasabex.utilslibrary.DateController;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SatisPayController {
    public static final String BASE_API_ENDPOINT = "/ws/punto-cassa-api.php/satispay";
    public static final String CREATE_PAYMENT = BASE_API_ENDPOINT + "/payment/create";
    public static final String UPDATE_PAYMENT = BASE_API_ENDPOINT + "/payment/update";
    public static final String GET_PAYMENT = BASE_API_ENDPOINT + "/payment/get";
    public static final String LIST_PAYMENTS = BASE_API_ENDPOINT + "/payment/all";
    /**
     * The constant name is sent as the paymentAction value by bodyRequestUpdatePayment, so
     * renaming a constant changes the value that is sent.
     */
    public enum PaymentAction {ACCEPT, CANCEL, CANCEL_OR_REFUND}

    /**
     * These are the JSON keys of the request bodies; changing one changes the body that every
     * builder using it emits.
     */
    private static final String STATUS_FILTER = "status";
    private static final String PARAM_AMOUNT = "amount";
    private static final String PARAM_EXPIRATION_DATE = "expirationDate";
    private static final String PARAM_AUTHCODE = "authCode";
    private static final String PARAM_IDPUNTOVENDITA = "IdPuntoVendita";
    private static final String PARAM_PAYMENT_ID = "paymentId";
    private static final String PARAM_PAYMENT_ACTION = "paymentAction";
    private static final String PARAM_LIMIT = "limit";
    private static final String PARAM_LIST_AFTER_ID = "startingAfter";


    /**
     * Common base of every body: a new object holding the auth code and the sale point id, stored
     * as an int.
     */
    private static JSONObject baseOBJ(String authcode, int idcostumer) throws JSONException {
        JSONObject object = new JSONObject();
        object.put(PARAM_AUTHCODE, authcode);
        object.put(PARAM_IDPUNTOVENDITA, idcostumer);
        return object;
    }


    /**
     * This overload passes an empty startAfterId, so no startingAfter key is sent, and fixes the
     * status filter to PENDING.
     */
    public static JSONObject bodyRequestList(String authCode, int costumerId, int limit) throws JSONException, UnsupportedEncodingException {
        return bodyRequestList(authCode, costumerId, limit, "", SatispayItem.PaymentStatus.PENDING);
    }


    /**
     * startAfterId must not be null, because isEmpty is called on it. An empty string leaves out
     * the startingAfter key; any other value is sent as the id to list after. The status is put as
     * the enum value itself.
     */
    public static JSONObject bodyRequestList(String authCode, int costumerId, int limit, String startAfterId,SatispayItem.PaymentStatus statusFilter) throws JSONException, UnsupportedEncodingException {
        JSONObject object = baseOBJ(authCode, costumerId);
        object.put(PARAM_LIMIT, limit);
        object.put(STATUS_FILTER, statusFilter);
        if (!startAfterId.isEmpty())
            object.put(PARAM_LIST_AFTER_ID, startAfterId);
        return object;
    }

    public static JSONObject bodyRequestUpdatePayment(String authCode, int costumerId, String paymentID, PaymentAction action) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = baseOBJ(authCode, costumerId);
        obj.put(PARAM_PAYMENT_ID, paymentID);
        obj.put(PARAM_PAYMENT_ACTION, action.toString());
        return obj;
    }

    public static JSONObject bodyRequestPayment(String authCode, int costumerId, String paymentID) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = baseOBJ(authCode, costumerId);
        obj.put(PARAM_PAYMENT_ID, paymentID);
        return obj;
    }

    public static JSONObject bodyCreatePayment(String authCode, int costumerId, double amount) throws JSONException {
        JSONObject object = baseOBJ(authCode, costumerId);
        // Converts euros to integer cents through text: 12.5 formats as "12,50" under the Italian
        // locale, the comma is stripped, and parseLong gives 1250. %.2f rounds to two decimals
        // first and adds no grouping separator, so 1234.5 gives 123450.
        object.put(PARAM_AMOUNT, Long.parseLong(String.format(Locale.ITALIAN, "%.2f", amount).replace(",", "")));
        // The expiration comes from DateController with 2 as its first argument, a pattern ending
        // in a literal 'Z', and the GMT zone passed in.
        object.put(PARAM_EXPIRATION_DATE, DateController.todayAndHourAddMin(2, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("Etc/GMT-0")));
        return object;
    }
}
